/*
 * Runs a background frame loop that first handles queued game events, then draws into a fixed 480
 * x 800 bitmap under the shared lock, and finally scales that bitmap onto the view's bitmap and
 * posts it to the surface. The screen and dialog fields are written by other threads and read once
 * per frame or input event. A pending dialog waits behind the open one. start and stop may be
 * called repeatedly; stop waits for the loop thread to end.
 */
package beltanex.games.diamonds;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;

/**
 * The LCDUI canvas: a frame loop that draws the splash until the first screen, then the current
 * screen and the dialog over it into a 480 x 800 frame, shows it scaled on the game view, and routes
 * touches and keys to the dialog if one is shown, else to the screen.
 */
public final class GameCanvas extends BitmapLayer implements Runnable {
	public static final OptionDialog NO_DIALOG = OptionDialog.createDialog(null, 0, -1, -1, null, null, 0);
	public final GameScreen game;
	/**
	 * Volatile because input threads and the loop thread both read it.
	 */
	public volatile Widget screen;
	public volatile OptionDialog currentDialog;
	/**
	 * Becomes current when the open dialog is closed with setDialog(null), or on the next frame if
	 * none is open.
	 */
	public OptionDialog pendingDialog;
	/**
	 * What the open dialog draws at its 0, 0: its part of the frame with its border on it.
	 */
	public Image background;
	/**
	 * The transition asked for by the screen being left; kept for the screens that set it.
	 */
	public int transition;
	/**
	 * All drawing and touch coordinates are in this 480 x 800 space, whatever the view's size.
	 */
	private final Bitmap frame = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
	private final Graphics frameGraphics = new Graphics(new Canvas(frame));
	private OptionDialog framedDialog;
	/**
	 * -1 means the splash has not been drawn yet.
	 */
	private long splashStart = -1L;
	/**
	 * The running loop thread; setting it to anything else ends run after its current pass.
	 */
	private volatile Thread loop;

	public GameCanvas(GameScreen game) {
		this.game = game;
	}

	final void start() {
		// Calling start while a loop runs does nothing.
		if (loop == null) {
			loop = new Thread(this);
			loop.start();
		}
	}

	final void stop() {
		Thread running = loop;
		loop = null;
		// The loop thread never joins itself, which would block forever; an interrupted join stops
		// waiting early.
		if (running != null && running != Thread.currentThread()) {
			try {
				running.join();
			} catch (InterruptedException e) {
			}
		}
	}

	final boolean isLoop() {
		return Thread.currentThread() == loop;
	}

	public final void run() {
		// After stop, a later start makes a fresh thread, because the old one leaves this loop.
		while (loop == Thread.currentThread()) {
			// Events go first, so a screen switch or dialog they cause appears in the same frame.
			game.dispatchEvents();
			synchronized (lock) {
				drawFrame(game.currentTime());
			}
			present();
			try {
				// The fixed 30 ms pause caps the loop at about 33 frames a second.
				Thread.sleep(30L);
			} catch (InterruptedException e) {
			}
		}
	}

	private void drawFrame(long now) {
		Graphics g = frameGraphics;
		g.setClip(0, 0, 480, 800);
		Widget current = screen;
		if (current == null) {
			Image splash = game.background;
			if (splash != null) {
				g.drawImageAligned(splash, 0, 0, 20);
				// the loading thread waits until the splash has been seen for a second
				if (splashStart < 0L)
					splashStart = now;
				else if (now - splashStart > 1000L)
					synchronized (splash) {
						splash.notifyAll();
					}
			}
			// Until a screen exists no dialog is drawn, even if one is set.
			return;
		}
		// Forcing dirty makes the screen repaint fully each frame, since the frame bitmap is
		// reused.
		current.dirty = true;
		current.paint(now, g);
		// A queued dialog is promoted here when nothing else is open.
		if (currentDialog == null && pendingDialog != null)
			setDialog(null);
		OptionDialog dialog = currentDialog;
		if (dialog != null) {
			// The framed background is rendered only when the dialog changes, not every frame.
			if (dialog != framedDialog) {
				framedDialog = dialog;
				background = OptionDialog.renderFrame(dialog, null);
			}
			dialog.dirty = true;
			dialog.paint(now, g);
		}
	}

	/**
	 * Scales the frame onto the view's bitmap and posts it to the surface when there is one.
	 */
	private void present() {
		synchronized (lock) {
			// A new view bitmap from nextImage is adopted here, under the lock, before anything is
			// drawn on it.
			if (nextImage != null) {
				image = nextImage;
				sheet = new Graphics(new Canvas(image));
				nextImage = null;
			}
			// Nothing is shown until a view bitmap exists.
			if (sheet == null)
				return;
			// The 480 x 800 frame is stretched to the full size of the view bitmap.
			sheet.canvas.drawBitmap(frame, null, new Rect(0, 0, image.getWidth(), image.getHeight()), null);
		}
		GameSurfaceView view = game.activity.gameView;
		if (view.surfaceReady) {
			SurfaceHolder holder = view.surfaceHolder;
			Canvas target = holder.lockCanvas();
			// lockCanvas can return null, for example while the surface is changing; that frame is
			// then skipped.
			if (target != null) {
				target.drawBitmap(image, 0, 0, null);
				holder.unlockCanvasAndPost(target);
			}
		}
	}

	/**
	 * Copies the region x, y, w, h of src, or of the current frame when src is null.
	 */
	public final Image createRegionImage(int x, int y, int w, int h, Image src) {
		Image region = Image.createBlank(w, h);
		// Drawing at -x, -y puts the wanted region at the origin; with x = 100 and w = 50 the
		// pixels from 100 to 149 land in the copy.
		region.getGraphics().canvas.drawBitmap(src == null ? frame : src.bitmap, -x, -y, null);
		return region;
	}

	final void setScreen(Widget next) {
		screen = next;
		if (next != null)
			next.onShow();
	}

	/**
	 * Shows the dialog, or with null closes the open one and shows the queued one.
	 */
	public final void setDialog(OptionDialog dialog) {
		// Passing null both closes the open dialog and promotes the queued one, which may itself
		// be null.
		if (dialog == null) {
			dialog = pendingDialog;
			pendingDialog = null;
		}
		currentDialog = dialog;
	}

	public final boolean isDialogShown() {
		return currentDialog != null;
	}

	public final boolean isReady() {
		return screen != null;
	}

	private void pointer(int type, int x, int y) {
		GameSurfaceView view = game.activity.gameView;
		// A touch at x = 120 on a 240 pixel wide view becomes 240; Math.max guards against a view
		// that has not been measured yet.
		x = x * 480 / Math.max(1, view.width);
		y = y * 800 / Math.max(1, view.height);
		OptionDialog dialog = currentDialog;
		Widget current = screen;
		if (dialog != null)
			dialog.handlePointer(type, x - dialog.x, y - dialog.y);
		else if (current != null)
			current.handlePointer(type, x, y);
	}

	private void key(int type, int code) {
		OptionDialog dialog = currentDialog;
		Widget current = screen;
		if (dialog != null)
			dialog.handleKey(type, code);
		else if (current != null)
			current.handleKey(type, code);
	}

	public final void onTouchDown(int x, int y) {
		// Pointer types are 0 for down, 1 for move and 2 for up.
		pointer(0, x, y);
	}

	public final void onTouchMove(int x, int y) {
		pointer(1, x, y);
	}

	public final void onTouchUp(int x, int y) {
		pointer(2, x, y);
	}

	public final void keyPressed(int code) {
		// Key types are 0 for press and 1 for release.
		key(0, code);
	}

	public final void keyReleased(int code) {
		key(1, code);
	}
}
