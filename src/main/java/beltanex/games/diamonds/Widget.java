/*
 * paint takes the engine time and a Graphics each frame: it saves the clip and translation, moves
 * the origin to x, y, lets the subclass draw in tick, and restores the saved state even if tick
 * throws. The time given to tick passes through toFrameTime. That value stands still while
 * openMenu's mark is set, and after closeMenu it subtracts the total paused time, so animations
 * resume where they stopped. Input reaches handleKey, handlePointer and handleMessage, which
 * return false unless a subclass consumes it.
 */
package beltanex.games.diamonds;

/**
 * Base of every drawn piece: a box at x, y on the canvas that is painted once a frame through
 * paint and takes keys, touches and messages. Full screens are 480 x 800.
 */
public abstract class Widget {
	public GameCanvas canvas;
	public int x;
	public int y;
	public int width;
	public int height;
	/**
	 * Time of the frame being drawn, on the widget's clock (see toFrameTime).
	 */
	public long now;
	public Graphics graphics;
	/**
	 * The whole widget must be drawn on its next paint.
	 */
	public boolean dirty = true;
	public Object changeToken = new Object();
	public boolean visible;
	public boolean loaded;
	/**
	 * Each entry is {clip x, y, width, height, translate x, y}, pushed by beginPaint.
	 */
	public int[][] clipStack = new int[8][6];
	/**
	 * Depth of clipStack; more than eight nested beginPaint calls without an endPaint overrun the
	 * array.
	 */
	public int clipDepth;
	/**
	 * -1 while the menu is closed; otherwise the engine time at which it opened.
	 */
	private long menuOpenedAt = -1L;
	/**
	 * Total engine time spent with the menu open, subtracted from every time.
	 */
	private long clockShift;

	public Widget(GameCanvas canvas, int width, int height) {
		this(canvas, 0, 0, width, height);
	}

	public Widget(GameCanvas canvas, int x, int y, int width, int height) {
		this.canvas = canvas;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	/**
	 * Draws the widget at x, y: keeps now and graphics for tick, and restores the clip and the
	 * translation afterwards.
	 */
	public void paint(long time, Graphics g) {
		this.now = toFrameTime(time);
		this.graphics = g;
		beginPaint();
		try {
			g.translate(x, y);
			tick();
		} finally {
			endPaint();
		}
	}

	/**
	 * Maps the engine's clock to the widget's: it stands still while the pause menu is open.
	 */
	public final long toFrameTime(long time) {
		// For example, a menu opened at 5000 and closed at 8000 makes clockShift 3000, so engine
		// time 9000 maps to 6000. While a menu is open, every time maps to the opening time minus
		// the earlier shift.
		return (menuOpenedAt >= 0L ? menuOpenedAt : time) - clockShift;
	}

	public final void openMenu() {
		// A second openMenu keeps the first mark, so the paused time counts from the first
		// opening.
		if (menuOpenedAt < 0L)
			menuOpenedAt = canvas.game.currentTime();
	}

	public final void closeMenu() {
		if (menuOpenedAt >= 0L) {
			clockShift += canvas.game.currentTime() - menuOpenedAt;
			menuOpenedAt = -1L;
		}
	}

	public final void beginPaint() {
		int[] saved = clipStack[clipDepth++];
		saved[0] = graphics.getClipLeft();
		saved[1] = graphics.getClipTop();
		saved[2] = graphics.getClipWidth();
		saved[3] = graphics.getClipHeight();
		saved[4] = graphics.getMatrixTranslateX();
		saved[5] = graphics.getMatrixTranslateY();
	}

	public final void endPaint() {
		int[] saved = clipStack[--clipDepth];
		// Translates by the difference between the saved origin and the current one, undoing every
		// translate made since the matching beginPaint.
		graphics.translate(saved[4] - graphics.getMatrixTranslateX(), saved[5] - graphics.getMatrixTranslateY());
		graphics.setClip(saved[0], saved[1], saved[2], saved[3]);
	}

	/**
	 * Undoes every translation made since paint began, back to the widget's origin.
	 */
	public final void resetTranslation() {
		// Entry 0 is the outermost save, so this assumes paint began at depth 0; x and y are added
		// back because paint translated by them after saving.
		int[] saved = clipStack[0];
		graphics.translate(saved[4] + x - graphics.getMatrixTranslateX(), saved[5] + y - graphics.getMatrixTranslateY());
	}

	public final void drawBackground() {
		// Colour 0 is black in the 0xRRGGBB form.
		graphics.setColor(0);
		graphics.fillRect(0, 0, width, height);
	}

	/**
	 * Draws one frame; returns whether the widget wants another.
	 */
	public abstract boolean tick();

	/**
	 * True while a dialog covers the widget, so it takes no input.
	 */
	public boolean isSuspended() {
		return canvas.isDialogShown();
	}

	public void onShow() {
		visible = true;
		loaded = true;
	}

	public void dispose() {
	}

	public boolean handleKey(int type, int key) {
		return false;
	}

	public boolean handlePointer(int type, int x, int y) {
		return false;
	}

	/**
	 * A message posted through the engine (event 17); true when it was used.
	 */
	public boolean handleMessage(Object message) {
		return false;
	}

	/**
	 * The open dialog was answered (event 18).
	 */
	public void onDialogResult(Object data) {
	}

	/**
	 * A purchase finished.
	 */
	public void onPurchaseResult(boolean ok) {
	}

	public void onPurchase(int product, boolean ok) {
	}
}
