/*
 * Static store over the preferences field, which must be assigned before any call, because every
 * method reads it. Writes go through an Editor: setRecord commits synchronously and throws if the
 * commit fails. Reads decode the Base64 text back to bytes.
 */
package beltanex.games.diamonds;

import android.content.SharedPreferences;
import android.util.Base64;

/**
 * J2ME record stores kept in SharedPreferences: record id of store name is the key "name#id",
 * holding the bytes in Base64, and "name#" holds the number of records. Ids start at 1.
 */
public final class RecordStore {
	public static SharedPreferences preferences;

	/**
	 * Returns 0 for a store that was never written, because its count key is absent.
	 */
	public static int countRecords(String name) {
		return preferences.getInt(name + "#", 0);
	}

	public static byte[] getRecord(String name, int id) throws RecordStoreException {
		String data = preferences.getString(name + "#" + id, null);
		if (data == null)
			throw new InvalidRecordIdException(name + "#" + id);
		return Base64.decode(data, Base64.NO_WRAP);
	}

	/**
	 * Writes record id, which may be one past the last, and commits at once.
	 */
	public static void setRecord(String name, int id, byte[] data) throws RecordStoreException {
		int count = countRecords(name);
		// Ids must stay contiguous: with 3 records, ids 1 to 4 are accepted, and 4 appends a
		// record.
		if (id < 1 || id > count + 1)
			throw new InvalidRecordIdException(name + "#" + id);
		SharedPreferences.Editor editor = preferences.edit();
		// A null record is stored as zero bytes, so getRecord later returns an empty array for it.
		editor.putString(name + "#" + id, Base64.encodeToString(data == null ? new byte[0] : data, Base64.NO_WRAP));
		// The count only grows: rewriting id 2 of 3 leaves it at 3.
		editor.putInt(name + "#", Math.max(count, id));
		if (!editor.commit())
			throw new RecordStoreException("cannot write " + name);
	}

	public static void deleteRecordStore(String name) throws RecordStoreException {
		int count = countRecords(name);
		// A store with no records counts as missing, even if its name was used before.
		if (count == 0)
			throw new RecordStoreException(name + " not found");
		SharedPreferences.Editor editor = preferences.edit();
		// All record keys and the count key are removed in a single commit.
		for (int id = 1; id <= count; ++id)
			editor.remove(name + "#" + id);
		editor.remove(name + "#").commit();
	}
}
