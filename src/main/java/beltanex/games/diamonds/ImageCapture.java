/*
 * Reports whether the device has any camera and keeps the bitmap that the camera activity
 * returned, failing with MediaException when nothing usable came back.
 */
package beltanex.games.diamonds;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

/**
 * The J2ME camera snapshot: the picture that the camera activity (request code 4) returned.
 */
final class ImageCapture {
	static Bitmap snapshot;

	/**
	 * Non-null when the device has a camera.
	 */
	static Object isSupported() {
		// Returns Boolean.TRUE when any camera exists, otherwise null.
		return GameActivity.instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ? Boolean.TRUE : null;
	}

	/**
	 * Keeps the picture; a cancelled capture aborts.
	 */
	static void handleResult(int resultCode, Intent data, TouchableScreen screen) throws MediaException {
		// A result other than OK, a missing intent or missing extras all throw, and snapshot keeps
		// its previous value.
		if (resultCode != Activity.RESULT_OK || data == null || data.getExtras() == null)
			throw new MediaException();
		snapshot = (Bitmap)data.getExtras().get("data");
	}
}
