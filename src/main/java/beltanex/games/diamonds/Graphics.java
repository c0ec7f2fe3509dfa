/*
 * Draws onto an Android Canvas through a small integer-based API. A single Paint holds the current
 * color and style. Clips are set, narrowed and read back from the canvas, and images are drawn at
 * anchor points built from bit flags. drawImageTransformed maps a sub-rectangle of an image
 * through a mirror and a rotation, then places it under the canvas's current matrix. The Matrix
 * and array scratch fields are static, so all instances reuse them on each call.
 */
package beltanex.games.diamonds;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

public final class Graphics {
	
	// reusable objects to conserve memory
	private static final Matrix canvasMatrix = new Matrix();
	private static final Matrix valuesMatrix = new Matrix();
	private static final float[] matrixValues = new float[9];
	/**
	 * Used only by drawImageTransformed, which reaches it as this.transform because its parameter
	 * of the same name hides it.
	 */
	private static final Matrix transform = new Matrix();
	private static final Matrix savedMatrix = new Matrix();
	private Rect clipBounds = new Rect();

	public static void reset() {
	}

	// Canvas to which all drawing is mapped.
    public Canvas canvas;
    // current default drawing settings
	public Paint paint;

	public Graphics(Canvas _canvas) {
		canvas = _canvas;
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
	}
	
	public final void setColor(int color) {
		// The top byte of color is ignored and alpha is always 255; for example 0x80FF8000 sets
		// red 255, green 128, blue 0, fully opaque.
		paint.setARGB(255, (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
	}
	
	public final void translate(int translateX, int translateY) {
		canvas.translate(translateX, translateY);
	}
	
	/**
	 * REPLACE discards the previous clip rather than intersecting with it. Canvas.clipRegion does
	 * nothing on current Android, so the clip is dropped by restoring the canvas and set again under
	 * the same matrix. For example, after translate(10, 0), setClip(0, 0, 5, 5) clips device x 10..15.
	 */
	public final void setClip(int clipX, int clipY, int clipWidth, int clipHeight) {
		canvas.getMatrix(canvasMatrix);
		canvas.restoreToCount(1);
		// This save leaves a level that the next setClip can restore away again.
		canvas.save();
		canvas.setMatrix(canvasMatrix);
		canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight);
	}
	
	public final void drawCenteredText(String text, int y) {
		Paint.Align target = paint.getTextAlign();
		paint.setTextAlign(Paint.Align.CENTER);
		// The text is centered on x 240 whatever the canvas width or translation; the previous
		// alignment is put back afterwards.
		canvas.drawText(text, 240f, y, paint);
		paint.setTextAlign(target);
	}
	
	public final void drawImageAligned(Image image, int x, int y, int align) {
		// calculate effective origin from anchor point (8 right, 1 horizontal center, 32 bottom, 2 vertical center)
		if ( (align & 8) != 0 )
			x -= image.bitmap.getWidth();
		else if ( (align & 1) != 0 )
			x -= image.bitmap.getWidth() >> 1;
		// Vertical anchoring is independent of horizontal. For example a 20x10 image with align
		// 1|2 at (100, 50) is drawn from (90, 45).
		if ( (align & 32) != 0 )
			y -= image.bitmap.getHeight();
		else if ( (align & 2) != 0 )
			y -= image.bitmap.getHeight() >> 1;
		// draw the image
		canvas.drawBitmap(image.bitmap, x, y, paint);
	}

	public final void drawImageTransformed(Image image, int clipX, int clipY, int clipWidth, int clipHeight, int transform, int anchorX, int anchorY, int anchor) {
		// initialize the Matrix
		this.transform.reset();
		canvas.getMatrix(savedMatrix);
		// horizontally flipped
		if ( transform == 2 || transform == 7 || transform == 1 || transform == 4 ) {
	    	// Codes 2, 7, 1 and 4 mirror first, and the clip moves to the mirrored side: with
	    	// width 100, clipX 10 and clipWidth 20, clipX becomes 70.
	    	this.transform.postScale(-1, 1);
			this.transform.postTranslate(image.bitmap.getWidth(), 0);
			clipX = image.bitmap.getWidth() - (clipX + clipWidth);
		}
		// rotated by 90 degrees
		if ( transform == 5 || transform == 7 ) {
			// Rotating maps (x, y) to (h - y, x), so the new clipX comes from clipY, the new clipY
			// is the old (possibly mirrored) clipX, and width and height swap.
			this.transform.postRotate(90);
			this.transform.postTranslate(image.bitmap.getHeight(), 0);
			int temp = image.bitmap.getHeight() - (clipY + clipHeight);
			clipY = clipX;
			clipX = temp;
			temp = clipWidth;
			clipWidth = clipHeight;
			clipHeight = temp;
		}
		// rotated by 180 degrees
		else if ( transform == 3 || transform == 1 ) {
			// Both axes reverse, so each clip edge is measured from the opposite side, without
			// swapping sizes.
			this.transform.postRotate(180);
			this.transform.postTranslate(image.bitmap.getWidth(), image.bitmap.getHeight());
			clipX = image.bitmap.getWidth() - (clipX + clipWidth);
			clipY = image.bitmap.getHeight() - (clipY + clipHeight);
		}
		// rotated by 270 degrees
		else if ( transform == 6 || transform == 4 ) {
			// Maps (x, y) to (y, w - x): clipX takes clipY, clipY is measured from the right edge,
			// and the sizes swap again.
			this.transform.postRotate(270);
			this.transform.postTranslate(0, image.bitmap.getWidth());
			int temp = image.bitmap.getWidth() - (clipX + clipWidth);
			clipX = clipY;
			clipY = temp;
			temp = clipWidth;
			clipWidth = clipHeight;
			clipHeight = temp;
		}
		// calculate effective origin from anchor point
		if ( (anchor & 8) != 0 )
			anchorX -= clipWidth;
		else if ( (anchor & 1) != 0 )
			anchorX -= clipWidth >> 1;
		if ( (anchor & 32) != 0 )
			anchorY -= clipHeight;
		else if ( (anchor & 2) != 0 )
			anchorY -= clipHeight >> 1;
		// translate matrix to absolute position in image and on canvas
		this.transform.postTranslate(anchorX - clipX, anchorY - clipY);
		// incorporate translation from original matrix
		this.transform.postConcat(savedMatrix);
		// draw the image
		canvas.save();
		// This clip is set under the saved matrix, before setMatrix, so it bounds the destination
		// rectangle in the caller's coordinates; restore then drops both the clip and the matrix.
		canvas.clipRect(anchorX, anchorY, anchorX + clipWidth, anchorY + clipHeight, Region.Op.INTERSECT);
		canvas.setMatrix(this.transform);
		canvas.drawBitmap(image.bitmap, 0, 0, paint);
		canvas.restore();
	}

	public final void drawPixels(int[] pixels, int offset, int scanlength, int x, int y, int width, int height) {
		Paint.Style olds = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawBitmap(pixels, offset, scanlength, x, y, width, height, true, paint);
		paint.setStyle(olds);
	}
	
	public final int getClipLeft() {
		// Bounds come back in the canvas's current local coordinates, after translation.
		canvas.getClipBounds(clipBounds);
		return clipBounds.left;
	}

	public final void drawMarker(int x, int y) {
		Paint.Style olds = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(new RectF(x, y, x + 7, y + 7), 7, 7, paint);
		paint.setStyle(olds);
	}

	public final void intersectClip(int clipX, int clipY, int clipWidth, int clipHeight) {
		// Unlike setClip, this can only shrink the current clip, and it keeps earlier saves.
		canvas.clipRect(clipX, clipY, clipX + clipWidth, clipY + clipHeight, Region.Op.INTERSECT);
	}

	public final int getClipTop() {
		canvas.getClipBounds(clipBounds);
		return clipBounds.top;
	}

	public final void fillRect(int x, int y, int width, int height) {
		Paint.Style olds = paint.getStyle();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + width, y + height, paint);
		paint.setStyle(olds);
	}

	public final int getClipWidth() {
		canvas.getClipBounds(clipBounds);
		return clipBounds.right - clipBounds.left;
	}
	
	public final int getClipHeight() {
		canvas.getClipBounds(clipBounds);
		return clipBounds.bottom - clipBounds.top;
	}

	public final int getMatrixTranslateX() {
		canvas.getMatrix(valuesMatrix);
		valuesMatrix.getValues(matrixValues);
		// Only the translation part is read, truncated to int; any scale or rotation in the matrix
		// is ignored.
		return (int)matrixValues[Matrix.MTRANS_X];
	}
	
	public final int getMatrixTranslateY() {
		canvas.getMatrix(valuesMatrix);
		valuesMatrix.getValues(matrixValues);
		return (int)matrixValues[Matrix.MTRANS_Y];
	}

}
