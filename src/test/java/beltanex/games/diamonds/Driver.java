/*
 * Gives every test one shared controller and activity, held in static fields, and the helpers that
 * act on them. launch clears the game's statics, builds and resumes MActivity and makes the
 * surface callbacks by hand. touch, tap, drag and key send input and then idle in real time, so
 * the game's own threads can react before the next step. until polls a condition, saveFrame copies
 * the canvas bitmap, and finish tears the activity down. Every helper reads activity, so launch
 * must run first, and finish must run before the next launch.
 */
package beltanex.games.diamonds;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Plays the device's part for the game under Robolectric: launches MActivity, makes the surface
 * callbacks, idles the main looper while the game's threads run, and feeds the script named by
 * the system property "script" (tap X Y, drag X1 Y1 X2 Y2, key up|down|left|right|fire,
 * wait MS), saving the frame as target/frames/NN.png after each step. The tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Driver {
	/**
	 * Shared with the test classes through the static import; finish nulls it after destroying the
	 * activity.
	 */
	static ActivityController<MActivity> controller;
	/**
	 * The activity from the latest launch; canvas, touch and key reach the game through its
	 * gameView and engine.
	 */
	static MActivity activity;

	/**
	 * Starts the game as the launcher does and waits until it shows its first screen.
	 */
	static MActivity launch() {
		// The static state is cleared before the activity is built, so nothing from an earlier
		// launch in the same run reaches the new one.
		freshProcess();
		// The activity goes through create, start and resume, the same order the launcher gives
		// it.
		controller = Robolectric.buildActivity(MActivity.class).create().start().resume();
		activity = controller.get();
		// Robolectric's fake holder never calls its callbacks itself, so each registered callback
		// gets surfaceCreated and then surfaceChanged, the order a real surface uses. The game
		// therefore sees a 480 x 800 surface, and every tap coordinate in the tests falls inside
		// that size.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.gameView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 480, 800);
		}
		return activity;
	}

	/**
	 * A new process: the game's static state back to its defaults, as a restart would leave it.
	 */
	static void freshProcess() {
		GameActivity.assets = null;
		// Only these two classes are reset by reflection; GameActivity.assets is cleared by hand
		// just above.
		for (Class<?> type : new Class<?>[]{DiamondsGame.class, LevelProgress.class}) {
			for (java.lang.reflect.Field field : type.getDeclaredFields()) {
				try {
					// Instance fields are skipped, since field.get(null) and field.set(null, ...)
					// work only on statics.
					if (!java.lang.reflect.Modifier.isStatic(field.getModifiers()))
						continue;
					field.setAccessible(true);
					// Boolean arrays are cleared in place, so anything already holding the same
					// array object sees the change. Fields of any other type keep their values.
					if (field.getType() == boolean[].class)
						Arrays.fill((boolean[])field.get(null), false);
					else if (field.getType() == boolean.class)
						field.setBoolean(null, false);
					else if (field.getType() == int.class || field.getType() == long.class)
						field.set(null, field.getType() == int.class ? (Object)0 : (Object)0L);
				} catch (IllegalAccessException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	/**
	 * A private field's value, for state that the program keeps to itself.
	 */
	static Object field(Object owner, String name) {
		try {
			// getDeclaredField looks only at the owner's own class, so a field declared in a
			// superclass ends in the AssertionError below.
			java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static GameCanvas canvas() {
		return activity.engine.game;
	}

	/**
	 * Runs the main looper for ms milliseconds of real time.
	 */
	static void idle(long ms) {
		// The wait is measured in wall-clock time because the game's threads run outside the
		// looper and need real time to make progress.
		long end = System.currentTimeMillis() + ms;
		// The do-while makes at least one idle pass even when ms is zero or negative.
		do {
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Idles until the condition holds, at most 15 s.
	 */
	static boolean until(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			// On timeout it returns false instead of throwing, so the callers wrap it in
			// assertTrue.
			if (System.currentTimeMillis() > end)
				return false;
			idle(50);
		}
		// Once the condition holds, 100 ms more lets work that follows it settle before the caller
		// asserts.
		idle(100);
		return true;
	}

	static void touch(int action, int x, int y) {
		long t = SystemClock.uptimeMillis();
		// The event goes straight to the view's onTouchEvent, bypassing the window's dispatch.
		// Down time and event time are the same value.
		activity.gameView.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	static void tap(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		idle(80);
		touch(MotionEvent.ACTION_UP, x, y);
		idle(150);
	}

	static void drag(int x1, int y1, int x2, int y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		// There are five moves, at fifths of the way. For drag(0, 0, 100, 50) they go to (20, 10),
		// (40, 20), (60, 30), (80, 40) and (100, 50). The last one lands exactly on the end point
		// before UP is sent.
		for (int i = 1; i <= 5; ++i) {
			idle(40);
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		idle(150);
	}

	static void key(int keyCode) {
		// The activity's key handlers are called directly; the 80 ms between down and up gives the
		// game time to see the key held.
		activity.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle(80);
		activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		idle(150);
	}

	static void saveFrame(File file) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap frame;
		// The copy is made under the canvas lock, so the game thread cannot draw halfway through
		// it. PNG encoding happens after the lock is released.
		synchronized (canvas().lock) {
			frame = canvas().image.copy(Bitmap.Config.ARGB_8888, false);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			frame.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void finish() {
		// The null check means a second call, or a call without launch, does nothing.
		if (controller != null)
			controller.pause().stop().destroy();
		controller = null;
	}

	@Test
	public void run() throws Exception {
		launch();
		String script = System.getProperty("script");
		// When the script property is missing, the run just waits 5 s and saves one more frame.
		List<String> lines = script == null ? Arrays.asList("wait 5000") : Files.readAllLines(new File(script).toPath());
		int step = 0;
		idle(500);
		saveFrame(new File("target/frames/00.png"));
		for (String line : lines) {
			// Splitting on runs of whitespace after trim allows any spacing; a blank line gives a
			// single empty word, which goes to default.
			String[] w = line.trim().split("\\s+");
			switch (w[0]) {
			case "tap":
				tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
				break;
			case "drag":
				drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
				break;
			case "key":
				// The word's position in the list is added to KEYCODE_DPAD_UP, so up, down, left,
				// right and fire map to the five consecutive DPAD codes from UP to CENTER.
				key(Arrays.asList("up", "down", "left", "right", "fire").indexOf(w[1]) + KeyEvent.KEYCODE_DPAD_UP);
				break;
			case "wait":
				idle(Long.parseLong(w[1]));
				break;
			default:
				// continue skips the settle time and the frame, so unknown lines do not advance
				// the frame numbering.
				continue;
			}
			idle(600);
			// The pre-increment numbers frames from 01, after the 00 frame taken before the loop;
			// %02d pads to two digits.
			saveFrame(new File(String.format("target/frames/%02d.png", ++step)));
			System.out.println(String.format("frame %02d: %s", step, line.trim()));
		}
		finish();
	}
}
