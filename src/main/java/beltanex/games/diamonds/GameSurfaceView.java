/*
 * Drawing surface for the game that forwards touch events to the current TouchableScreen and keeps
 * that screen informed of the surface size. The surface callbacks record width and height, and
 * resizeCurrentScreen tells the screen and, for a BitmapLayer, provides a backing bitmap of
 * exactly that size, handing it over through nextImage once a Graphics already exists.
 */
package beltanex.games.diamonds;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	public GameSurfaceView(Context context, AttributeSet attributes) {
		super(context, attributes);
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(this);
		// Until the first surfaceChanged the size comes from the default display.
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
	}

	/**
	 * The bitmap is sized from the activity's gameView fields, not the arguments, so callers
	 * update those fields first; e.g. a 480x800 layer image after rotation to 800x480 gets a new
	 * 800x480 bitmap.
	 */
	private static void resizeCurrentScreen(int width, int height) {
		if (ScreenManager.instance != null) {
			Screen screen = ScreenManager.instance.currentScreen;
			if (screen instanceof TouchableScreen) {
				TouchableScreen touchableScreen = (TouchableScreen) screen;
				touchableScreen.onResize(width, height);
				if (touchableScreen instanceof BitmapLayer) {
					BitmapLayer bitmapLayer = (BitmapLayer)touchableScreen;
					GameSurfaceView gameSurfaceView = GameActivity
							.instance.gameView;
					int gameAreaWidth = gameSurfaceView.width;
					int gameAreaHeight = gameSurfaceView.height;
					// A bitmap is created only when none exists or its size differs, so repeated
					// callbacks with the same size allocate nothing.
					if (bitmapLayer.image == null
							|| bitmapLayer.image.getWidth() != gameAreaWidth
							|| bitmapLayer.image.getHeight() != gameAreaHeight) {
						Bitmap bitmap = Bitmap.createBitmap(gameAreaWidth,
								gameAreaHeight, Bitmap.Config.ARGB_8888);
						// The first bitmap becomes the image with a new Graphics. Later bitmaps
						// are handed over through nextImage under the layer's lock instead of
						// replacing image.
						if (bitmapLayer.sheet == null) {
							bitmapLayer.image = bitmap;
							bitmapLayer.sheet = new Graphics(new Canvas(
									bitmapLayer.image));
						} else {
							synchronized (bitmapLayer.lock) {
								bitmapLayer.nextImage = bitmap;
							}
						}
					}
				}
			}
		}
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        Screen screen = ScreenManager.instance.currentScreen;
        boolean flag;
        // Returning false for a non-touchable screen tells Android this view does not want the
        // rest of the gesture.
        if(!(screen instanceof TouchableScreen))
        {
            flag = false;
        } else
        {
            TouchableScreen handler = (TouchableScreen)screen;
            // Other actions go to SurfaceView. Coordinates are truncated to int.
            switch(motionevent.getAction())
            {
            case MotionEvent.ACTION_DOWN:
                handler.onTouchDown((int)motionevent.getX(), (int)motionevent.getY());
                flag = true;
                break;

            case MotionEvent.ACTION_UP:
                handler.onTouchUp((int)motionevent.getX(), (int)motionevent.getY());
                flag = true;
                break;

            case MotionEvent.ACTION_MOVE:
                handler.onTouchMove((int)motionevent.getX(), (int)motionevent.getY());
                flag = true;
                break;

            default:
                flag = super.onTouchEvent(motionevent);
                break;
            }
        }
        return flag;
    }

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// While paused the new size is ignored, so width and height keep the last size seen while
		// running.
		if (!GameActivity.instance.paused) {
			this.width = width;
			this.height = height;
			resizeCurrentScreen(width, height);
		}
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder)
    {
        // surfaceReady is set before resizing and cleared in surfaceDestroyed, so it tracks
        // whether the surface currently exists.
        surfaceReady = true;
        resizeCurrentScreen(width, height);
    }

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceReady = false;
	}
	
	public SurfaceHolder surfaceHolder;
	
	public int width;
	public int height;

	public boolean surfaceReady;
}
