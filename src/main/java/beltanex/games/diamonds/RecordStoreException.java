/*
 * Base checked exception for record-store failures; InvalidRecordIdException is the subclass for
 * missing or out-of-range ids.
 */
package beltanex.games.diamonds;

/**
 * A record store could not be read or written (the J2ME RMS error).
 */
public class RecordStoreException extends Exception {
	public RecordStoreException(String message) {
		super(message);
	}
}
