/*
 * Maps J2ME resource paths to Android asset names by dropping one leading '/', so "/img.png" opens
 * the asset "img.png". GameActivity.assets must be set first, and a missing asset returns null
 * instead of throwing.
 */
package beltanex.games.diamonds;

import java.io.IOException;
import java.io.InputStream;

/**
 * Opens the J2ME jar resources, which are the app's assets here.
 */
public final class ResourceLoader {
	/**
	 * Returns null when no asset has the name. A leading '/' is dropped.
	 */
	public static InputStream openResource(String name) {
		try {
			return GameActivity.assets.open(name.startsWith("/") ? name.substring(1) : name);
		} catch (IOException e) {
			return null;
		}
	}
}
