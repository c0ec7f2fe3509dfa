/*
 * Coordinates the game's lifetime: the first resume builds the shared font, the canvas and its
 * frame loop, and starts loadGame on a separate thread, while pause and later resumes only stop
 * and restart the loop. Other threads hand work to the loop through the event queue; switchScreen
 * and the retry dialog logic run there, so screen changes never overlap a frame. Subclasses supply
 * the screens, the save records and the purchase start. The static helpers handle asset loading,
 * byte packing, image slicing, dimming and scroll bars.
 */
package beltanex.games.diamonds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

/**
 * The engine (the J2ME MIDlet): started and stopped by GameActivity, it owns the GameCanvas, makes
 * the screens, dispatches events, keeps the saves in RecordStore and runs purchases.
 */
public abstract class GameScreen {
	/**
	 * One generator is shared by all randomInt calls.
	 */
	private static final Random random = new Random();
	public GameActivity activity;
	/**
	 * Labels of the input screens' dialogs; the others stay unset.
	 */
	public String positiveLabel = "OK";
	public String negativeLabel = "Cancel";
	public String settingOne;
	public String settingTwo;
	public String settingThree;
	public String settingFour;
	public String settingFive;
	public String settingSix;
	public String settingSeven;
	public String settingEight;
	public String settingNine;
	public String chooseNumberTitle = "Choose a number";
	public String noNumberTitle = "No number";
	public String noNumberMessage = "This contact has no phone number.";
	public String pickAgainLabel = "Pick again";
	public String extra;
	public boolean soundEnabled;
	public boolean musicEnabled;
	public boolean skipNextResume;
	public BitmapFont font;
	public BitmapFont buttonFont;
	public BitmapFont messageFont;
	public BitmapFont titleFont;
	public BitmapFont digitFont;
	public BitmapFont leftBanner;
	public BitmapFont rightBanner;
	public GameCanvas game;
	/**
	 * The splash, shown by the canvas until the first screen.
	 */
	public Image background;
	/**
	 * Type of the current screen; 2 while the splash shows.
	 */
	public int state;
	public int frameCount;
	public int tileWidth;
	public int tileHeight;
	public int[] tilePixels;
	/**
	 * A save exists.
	 */
	public boolean initialized;
	/**
	 * The intro was prepared (active) and accepted (ready).
	 */
	public boolean active;
	public boolean ready;
	public SparseArray consKeys;
	/**
	 * handlePurchase sets an option for a paid product only when this array has an entry for it.
	 */
	public SparseArray nonConsKeys;
	/**
	 * Holds {Integer type, data} pairs; every access synchronizes on the vector itself.
	 */
	private final Vector events = new Vector();
	/**
	 * The open "try again" dialog; event 18 checks for it before other dialog handling.
	 */
	private OptionDialog retryDialog;
	/**
	 * The product a retry buys again; buyProduct and failed purchases both set it.
	 */
	private int retryProduct;

	/**
	 * The first call starts the game: the canvas, the fonts and the loading thread.
	 */
	public void resume() throws RecordStoreException {
		if (game == null) {
			// A save is taken to exist when the preferences store holds any entry.
			initialized = !RecordStore.preferences.getAll().isEmpty();
			Image strip = loadImage("font");
			// One BitmapFont object fills every font role.
			font = buttonFont = messageFont = titleFont = digitFont = leftBanner = rightBanner = new BitmapFont(strip, (String)null, strip.getWidth() / 112);
			game = new GameCanvas(this);
			// The canvas is shown and its loop started before loading begins, so the splash can
			// appear while loadGame runs.
			ScreenManager.instance.setScreen(game);
			game.start();
			new Thread() {
				public void run() {
					loadGame();
				}
			}.start();
		} else {
			// Later calls only restart the frame loop stopped by pause.
			game.start();
		}
	}

	public void pause() {
		if (game != null)
			game.stop();
	}

	public void destroy() throws RecordStoreException {
		// The result of handleShutdown is not acted on here.
		handleShutdown(Thread.currentThread());
	}

	/**
	 * Stops the frame loop; true when there is a save to write.
	 */
	protected boolean handleShutdown(Thread caller) {
		pause();
		return initialized;
	}

	/**
	 * Loads the save and shows the first screen; runs once, on its own thread.
	 */
	protected abstract void loadGame();

	public boolean activate() {
		ready = true;
		return true;
	}

	/**
	 * The intro was accepted: the save is created if there is none.
	 */
	public boolean acceptIntro() {
		ensureLoaded();
		// activate runs only when a save exists, so ready becomes true only in that case.
		return initialized && activate();
	}

	/**
	 * True when no save exists yet, so the caller must create it.
	 */
	public boolean ensureLoaded() {
		return !initialized;
	}

	protected void reportFailure(Exception e) {
		e.printStackTrace();
	}

	public long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Queues an event for the frame loop: 10 exit, 11 switch to screen (Integer) data, 17 message
	 * to the screen, 18 the open dialog was answered.
	 */
	public void postEvent(int type, Object data) {
		synchronized (events) {
			events.addElement(new Object[]{new Integer(type), data});
		}
	}

	/**
	 * Events are popped one at a time under the lock but handled outside it, so handlers can post
	 * new events; those are handled in the same call.
	 */
	final void dispatchEvents() {
		while (true) {
			Object[] event;
			synchronized (events) {
				if (events.isEmpty())
					return;
				event = (Object[])events.firstElement();
				events.removeElementAt(0);
			}
			// The screen is read per event, so an event after a switch sees the new screen.
			Widget screen = game.screen;
			switch (((Integer)event[0]).intValue()) {
			case 10:
				// finish must run on the UI thread, so it is posted there from the loop.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.finish();
					}
				});
				break;
			case 11:
				switchScreen(((Integer)event[1]).intValue());
				break;
			case 17:
				if (screen != null)
					screen.handleMessage(event[1]);
				break;
			case 18:
				if (retryDialog != null && game.currentDialog == retryDialog) {
					// Index 0 of the yes/no dialog means try again.
					boolean again = retryDialog.getSelectedIndex() == 0;
					retryDialog = null;
					game.setDialog(null);
					if (again)
						buyProduct(retryProduct);
					else if (screen != null)
						screen.onPurchaseResult(false);
				} else if (screen != null) {
					// Any other dialog answer goes to the current screen with its data.
					screen.onDialogResult(event[1]);
				}
				break;
			}
		}
	}

	/**
	 * Runs on the frame loop, between two frames; from any other thread it is queued there.
	 */
	public void switchScreen(int type) {
		if (!game.isLoop()) {
			// Calls from other threads are queued as event 11 and run on the loop later.
			postEvent(11, new Integer(type));
			return;
		}
		// The outgoing screen's hook may redirect the switch to another type.
		type = releaseScreen(type);
		// The old screen is disposed before the new one is made.
		if (game.screen != null)
			game.screen.dispose();
		Object[] made = makeScreenState(type);
		// The type returned by the factory, not the one asked for, becomes state.
		state = ((Integer)made[1]).intValue();
		game.setScreen((Widget)made[0]);
	}

	/**
	 * Called before the current screen (state) is left; returns the type to go to.
	 */
	protected int releaseScreen(int screenType) {
		if (state == 2)
			background = null;
		return screenType;
	}

	/**
	 * Returns {screen, Integer type}; DiamondsGame makes every screen the game has.
	 */
	protected Object[] makeScreenState(int screenType) {
		throw new IllegalArgumentException("no screen " + screenType);
	}

	/**
	 * Starts buying product; the answer comes back through handlePurchase.
	 */
	public void buyProduct(int product) {
		// Remembered so that the retry dialog can buy the same product again.
		retryProduct = product;
		startPurchase(product);
	}

	protected void startPurchase(int product) {
	}

	/**
	 * result is {Integer product, Boolean paid}. A failed purchase asks whether to try again.
	 */
	public void handlePurchase(Object[] result) {
		int product = ((Integer)result[0]).intValue();
		if (((Boolean)result[1]).booleanValue()) {
			// Products listed in nonConsKeys stay owned, so they are recorded as a set option.
			if (nonConsKeys.get(product) != null)
				setOption(product, true);
			if (game.screen != null)
				game.screen.onPurchaseResult(true);
		} else {
			retryProduct = product;
			// The failed product is remembered and a yes/no dialog is shown; its answer returns as
			// event 18.
			game.setDialog(retryDialog = OptionDialog.showMessage(game, 0, getRetryMessage(product), OptionDialog.yesNoLabels));
		}
	}

	public abstract int findKey(String code);

	public abstract void setOption(int id, boolean selected);

	protected String getRetryMessage(int product) {
		return "The action was unsuccessful. Try again?";
	}

	public void writeSave(String name) throws RecordStoreException {
		// At least record 1 is written, and every existing record is rewritten in order from 1.
		int count = Math.max(1, RecordStore.countRecords(name));
		for (int id = 1; id <= count; ++id) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			writeStateRecord(name, id, stream);
			RecordStore.setRecord(name, id, stream.toByteArray());
		}
		initialized = true;
	}

	public void readSave(String name) throws RecordStoreException {
		int count = RecordStore.countRecords(name);
		if (count == 0)
			throw new RecordStoreException(name + " not found");
		for (int id = 1; id <= count; ++id)
			readStateRecord(name, id, new ByteArrayInputStream(RecordStore.getRecord(name, id)));
	}

	public void clearRecord(String name) {
		try {
			// A store that does not exist is not an error here.
			RecordStore.deleteRecordStore(name);
		} catch (RecordStoreException e) {
		}
	}

	/**
	 * Adds the records after the last one; a null record is stored empty.
	 */
	public void appendRecord(String name, byte[][] records) {
		try {
			for (int i = 0; i < records.length; ++i)
				RecordStore.setRecord(name, RecordStore.countRecords(name) + 1, records[i]);
		} catch (RecordStoreException e) {
			// A failure stops the appending; records already written stay.
			reportFailure(e);
		}
	}

	protected void readStateRecord(String name, int id, ByteArrayInputStream stream) throws RecordStoreException {
	}

	protected void writeStateRecord(String name, int id, ByteArrayOutputStream stream) {
	}

	/**
	 * Big-endian, bytes long. A stream that ends early reads as 0xFF bytes.
	 */
	public static long readLong(ByteArrayInputStream stream, int bytes) {
		long value = 0L;
		for (int i = 0; i < bytes; ++i)
			value = value << 8 | (stream.read() & 0xFF);
		return value;
	}

	public static void writeLong(ByteArrayOutputStream stream, long value, int bytes) {
		// The most significant byte goes first; 258 with bytes = 2 writes 0x01 then 0x02, and
		// higher bits beyond bytes are lost.
		for (int i = bytes - 1; i >= 0; --i)
			stream.write((int)(value >> (i << 3)));
	}

	/**
	 * Loads the asset name.png.
	 */
	public static Image loadImage(String name) {
		try {
			InputStream in = GameActivity.assets.open(name + ".png");
			try {
				return new Image(BitmapFactory.decodeStream(in));
			} finally {
				// The asset stream is closed even if decoding throws.
				in.close();
			}
		} catch (IOException e) {
			// A missing asset becomes an unchecked exception, so callers need not handle it.
			throw new RuntimeException("missing image " + name, e);
		}
	}

	public static int randomInt(int bound) {
		// bound must be positive, or Random.nextInt throws.
		return random.nextInt(bound);
	}

	/**
	 * Cuts the image into 3 x 3 tiles, row by row: corners 0, 2, 6, 8, edges 1, 3, 5, 7, centre 4.
	 * Corners are a quarter of the image wide and high, and the middle tiles twice that, as the
	 * frames tile them in steps of twice the corner size.
	 */
	public static Image[] makeNineSlices(Image image) {
		int w = image.getWidth() >> 2;
		int h = image.getHeight() >> 2;
		Image[] tiles = new Image[9];
		for (int i = 0; i < 9; ++i)
			tiles[i] = new Image(Bitmap.createBitmap(image.bitmap, i % 3 == 0 ? 0 : i % 3 * 2 * w - w, i / 3 == 0 ? 0 : i / 3 * 2 * h - h, i % 3 == 1 ? w << 1 : w, i / 3 == 1 ? h << 1 : h));
		return tiles;
	}

	/**
	 * A copy of the image at half brightness.
	 */
	public static Image dimmed(Image image) {
		int w = image.getWidth();
		int h = image.getHeight();
		int[] pixels = new int[w * h];
		image.readPixels(pixels, w, w, h);
		for (int i = 0; i < pixels.length; ++i)
			pixels[i] = pixels[i] & 0xFF000000 | pixels[i] >> 1 & 0x7F7F7F;
		return Image.fromPixels(pixels, w, h);
	}

	/**
	 * Scroll bar colours {top, bottom} by style: 1 idle, 2 dragged.
	 */
	public static int[][] createPalettes() {
		return new int[][]{{0x808080, 0x404040}, {0xA8D8F0, 0x5088B0}, {0xFFE080, 0xC09020}};
	}

	public static void drawSlicedBox(Graphics g, int totalHeight, int viewHeight, int offset, int x, int[][] palettes, int style) {
		drawScrollBar(g, totalHeight, viewHeight, offset, x, palettes[style][0], palettes[style][1]);
	}

	/**
	 * An 8 pixel wide bar at x whose thumb shows which part of totalHeight the view covers.
	 */
	public static void drawScrollBar(Graphics g, int totalHeight, int viewHeight, int offset, int x, int colorTop, int colorBottom) {
		// With totalHeight 1600 and viewHeight 800 the thumb is 400 pixels; it never goes below 8.
		int thumb = Math.max(8, viewHeight * viewHeight / totalHeight);
		// An offset of 400 out of the 800 pixels that can scroll puts the thumb top at 400 · 400 /
		// 800 = 200.
		int top = offset * (viewHeight - thumb) / Math.max(1, totalHeight - viewHeight);
		g.setColor(0x202020);
		g.fillRect(x, 0, 8, viewHeight);
		g.setColor(colorTop);
		g.fillRect(x, top, 8, thumb >> 1);
		g.setColor(colorBottom);
		// The thumb is split into two colour halves; an odd height gives its extra pixel to the
		// bottom half.
		g.fillRect(x, top + (thumb >> 1), 8, thumb - (thumb >> 1));
	}
}
