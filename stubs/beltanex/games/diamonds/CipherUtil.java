// Stand-in: the app's decoder of its hidden billing key. It decodes nothing and hands the bytes
// through unchanged, so the key stays hidden and no purchase signature ever verifies.
package beltanex.games.diamonds;

final class CipherUtil {
	static byte[] toBytes(String text) {
		return text.getBytes();
	}

	static byte[] transform(byte[] data, byte[] key) {
		return data;
	}
}
