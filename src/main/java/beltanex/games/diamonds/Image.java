/*
 * Wraps a Bitmap with factories for blank, cropped and pixel-array images, plus size, pixel
 * readout and a Graphics bound to it.
 */
package beltanex.games.diamonds;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class Image {
	
	public Bitmap bitmap;

	public Image(Bitmap image) {
		bitmap = image;
	}

	public static Image createBlank(int width, int height) {
		return new Image(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
	}

	public static Image crop(Image source, int x, int width, int height) {
		// The crop always starts at row 0; only the column offset x is chosen.
		return new Image(Bitmap.createBitmap(source.bitmap, x, 0, width, height));
	}

	public static Image fromPixels(int[] rgb, int width, int height) {
		return new Image(Bitmap.createBitmap(rgb, width, height, Bitmap.Config.ARGB_8888));
	}
	
	public final int getHeight() {
		return bitmap.getHeight();
	}

	public final void readPixels(int[] dest, int scanlength, int width, int height) {
		bitmap.getPixels(dest, 0, scanlength, 0, 0, width, height);
	}

	public final int getWidth() {
		return bitmap.getWidth();
	}

	public final Graphics getGraphics() {
		// Each call makes a new Graphics and Canvas that draw straight into this bitmap, which
		// must be mutable as Canvas requires.
		return new Graphics(new Canvas(bitmap));
	}
	
}
