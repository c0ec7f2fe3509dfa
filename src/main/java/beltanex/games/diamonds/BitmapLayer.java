package beltanex.games.diamonds;

import android.graphics.Bitmap;

/**
 * Touchable screen holding a drawing surface, its bitmap, the next bitmap handed over by the
 * view, and a shared lock object.
 */
public class BitmapLayer extends TouchableScreen {
	public Object lock=new Object();
	public Graphics sheet;
	public Bitmap nextImage;
	public Bitmap image;
}
