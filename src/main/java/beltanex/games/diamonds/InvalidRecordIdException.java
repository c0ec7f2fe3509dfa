/*
 * Checked exception that RecordStore throws when a record key is absent or when an id is outside
 * the range it can write.
 */
package beltanex.games.diamonds;

/**
 * The record asked for does not exist in its store.
 */
public final class InvalidRecordIdException extends RecordStoreException {
	public InvalidRecordIdException(String message) {
		super(message);
	}
}
