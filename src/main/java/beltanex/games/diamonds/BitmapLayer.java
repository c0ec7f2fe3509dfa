package beltanex.games.diamonds;

import android.graphics.Bitmap;

/**
 * Touchable screen holding a drawing surface, two bitmaps and a shared lock object.
 */
public class BitmapLayer extends TouchableScreen {
	public Object lock=new Object();
	public Graphics sheet;
	public Bitmap mask;
	public Bitmap image;
}
