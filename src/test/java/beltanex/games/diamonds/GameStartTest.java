/*
 * Checks the game's start-up through Driver's static helpers: the intro dialog over the main menu,
 * the four menu buttons, the record store save and its reload, pause and resume, and events
 * reaching the current screen. Most tests reach the menu with its intro showing, act by tap or
 * key, and then poll with until, because the game reacts on its own threads. A finish followed by
 * a new launch serves as a restart: freshProcess clears the statics, so anything seen afterwards
 * must have come back from the save. tearDown calls finish, so each test ends with its activity
 * destroyed.
 */
package beltanex.games.diamonds;

import static beltanex.games.diamonds.Driver.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	@After
	public void tearDown() {
		finish();
	}

	/**
	 * Waits until the main menu is the current screen and a dialog is open over it, then returns
	 * that menu.
	 */
	static MainMenuScreen menuWithIntro() {
		launch();
		assertTrue(until(() -> canvas().screen instanceof MainMenuScreen && canvas().currentDialog != null));
		return (MainMenuScreen)canvas().screen;
	}

	/**
	 * CENTER picks the intro's selected option; the test then waits for the dialog to close.
	 */
	static void acceptIntro() {
		menuWithIntro();
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(until(() -> canvas().currentDialog == null));
	}

	@Test
	public void firstLaunchShowsSplashThenIntroWhoseAcceptCreatesTheSave() {
		launch();
		// Before the menu, the test expects a phase where no screen is set yet but the engine's
		// background already exists.
		assertTrue(until(() -> canvas().screen == null && activity.engine.background != null));
		menuWithIntro();
		assertEquals(1, canvas().currentDialog.dialogType);
		// There is no record before the intro is accepted and exactly one after. The tap at y 720
		// is near the bottom of the 800-pixel surface, where the test expects the dialog's button.
		assertEquals(0, RecordStore.countRecords("DIA2MYD"));
		tap(240, 720);
		assertTrue(until(() -> canvas().currentDialog == null));
		assertEquals(1, RecordStore.countRecords("DIA2MYD"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void exitOnTheFirstIntroEndsTheActivity() {
		menuWithIntro();
		// RIGHT then CENTER picks the intro's other option. On a first launch the test expects
		// this to end the activity without writing a save.
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(until(() -> activity.isFinishing()));
		assertEquals(0, RecordStore.countRecords("DIA2MYD"));
	}

	@Test
	public void withASaveTheIntroOffersOnlyOk() throws Exception {
		acceptIntro();
		finish();
		// After the restart a save exists, so the same RIGHT and CENTER are expected to just close
		// the intro.
		menuWithIntro();
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(until(() -> canvas().currentDialog == null));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void startOpensTheMap() {
		acceptIntro();
		// The menu buttons are tapped at y 342, 464, 586 and 708, each 122 pixels apart. Along
		// with the button labels, these tests show they are start, info, sound and exit.
		tap(240, 342);
		assertTrue(until(() -> canvas().screen instanceof MapScreen));
		assertEquals(102, activity.engine.state);
	}

	@Test
	public void infoShowsTheStoryWithClose() {
		acceptIntro();
		tap(240, 464);
		assertTrue(until(() -> canvas().currentDialog != null));
		assertEquals(4, canvas().currentDialog.dialogType);
		tap(240, 720);
		assertTrue(until(() -> canvas().currentDialog == null));
		assertTrue(canvas().screen instanceof MainMenuScreen);
	}

	@Test
	public void soundChoiceIsToggledAndSurvivesARestart() throws Exception {
		acceptIntro();
		// The mute state is read first, so the test works whichever way the sound starts.
		boolean muted = DiamondsGame.isMuted();
		tap(240, 586);
		assertTrue(until(() -> DiamondsGame.isMuted() != muted));
		// The label at index 2 names the new state: after unmuting it reads "Sound on".
		assertEquals(muted ? "Sound on" : "Sound off", GameStrings.mainMenuButtons[2]);
		finish();
		menuWithIntro();
		// The statics were cleared on relaunch, so the toggled value must come back from the save.
		assertTrue(DiamondsGame.isMuted() != muted);
	}

	@Test
	public void exitAsksFirstAndYesEndsTheActivity() {
		acceptIntro();
		tap(240, 708);
		assertTrue(until(() -> canvas().currentDialog != null && canvas().currentDialog.dialogType == 5));
		// CENTER on the default option closes the exit question without finishing; the extra idle
		// gives a late finish time to show.
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(until(() -> canvas().currentDialog == null));
		idle(300);
		assertFalse(activity.isFinishing());
		tap(240, 708);
		assertTrue(until(() -> canvas().currentDialog != null));
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(until(() -> activity.isFinishing()));
	}

	@Test
	public void dialogOptionsWrapAndLongTextScrolls() throws Exception {
		menuWithIntro();
		OptionDialog intro = canvas().currentDialog;
		// With two options, LEFT from 0 gives 1 and RIGHT from 1 returns to 0. The 400 ms idle
		// between them lets the first move settle.
		key(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(1, intro.getSelectedIndex());
		idle(400);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(0, intro.getSelectedIndex());
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		// One DOWN moves scrollOffset to -100, and one UP brings it back to 0.
		assertTrue(until(() -> (Integer)field(intro, "scrollOffset") == -100));
		key(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(until(() -> (Integer)field(intro, "scrollOffset") == 0));
	}

	@Test
	public void aScrolledDialogPaintsTheItemsBelowTheFirst() {
		menuWithIntro();
		// The intro's first item is reused, with a short text added after it, so the content is
		// taller than the dialog's view.
		Widget text = ((Widget[])field(canvas().currentDialog, "items"))[0];
		WrappedText last = new WrappedText(canvas(), 0, 0, OptionDialog.popupWidth(), "end", canvas().game.messageFont);
		OptionDialog dialog = OptionDialog.createDialog(canvas(), 0, -1, -1, new Widget[]{text, last}, OptionDialog.yesNoLabels, 0);
		canvas().setDialog(dialog);
		key(KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(until(() -> (Integer)field(dialog, "scrollOffset") == -100));
		// now is taken after the first step; the last widget's now passing it is what shows that
		// the widget was painted after scrolling.
		long stepped = dialog.now;
		// bottom is the lowest offset, view height minus content height, so it is negative while
		// the content is taller. DOWN is pressed until the offset reaches it, at most 20 times.
		int bottom = (Integer)field(dialog, "viewHeight") - (Integer)field(dialog, "contentHeight");
		for (int k = 0; k < 20 && (Integer)field(dialog, "scrollOffset") > bottom; ++k) {
			key(KeyEvent.KEYCODE_DPAD_DOWN);
			idle(400);
		}
		idle(300);
		assertTrue(last.now > stepped);
	}

	@Test
	public void progressIsReadBackOnTheNextLaunch() {
		acceptIntro();
		LevelProgress.world = 2;
		LevelProgress.level = 7;
		DiamondsGame.saveEveryLevel = true;
		DiamondsGame.tutorialShown[5] = true;
		// saveProgress is called directly, and the relaunch clears the statics. The test expects
		// world 2, level 7 to read back as level index 37, along with both flags.
		LevelProgress.saveProgress((DiamondsGame)activity.engine);
		finish();
		menuWithIntro();
		assertEquals(37, LevelProgress.getLevelIndex());
		assertTrue(DiamondsGame.saveEveryLevel && DiamondsGame.tutorialShown[5]);
	}

	@Test
	public void pauseStopsTheLoopAndDestroyWritesTheSave() throws Exception {
		acceptIntro();
		controller.pause();
		// The event is posted while paused, and the state stays 3. After resume, the test expects
		// the state to become 102.
		activity.engine.postEvent(11, Integer.valueOf(102));
		idle(300);
		assertEquals(3, activity.engine.state);
		controller.resume();
		assertTrue(until(() -> activity.engine.state == 102));
		// The difficulty is changed after resume, so only the write made by finish's destroy can
		// carry 4 into readSave.
		DiamondsGame.difficulty = 4;
		finish();
		DiamondsGame.difficulty = 0;
		activity.engine.readSave("DIA2MYD");
		assertEquals(4, DiamondsGame.difficulty);
	}

	@Test
	public void recordsWithoutTheTrailingFlagsKeepThem() throws Exception {
		// The record is written and read through a bare DiamondsGame, with no activity involved.
		DiamondsGame game = new DiamondsGame();
		DiamondsGame.skullDisabled = true;
		DiamondsGame.difficulty = 3;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		game.writeStateRecord("DIA2MYD", 1, out);
		byte[] full = out.toByteArray();
		DiamondsGame.skullDisabled = false;
		DiamondsGame.difficulty = 0;
		game.readStateRecord("DIA2MYD", 1, new ByteArrayInputStream(full));
		assertTrue(DiamondsGame.skullDisabled);
		assertEquals(3, DiamondsGame.difficulty);
		DiamondsGame.skullDisabled = false;
		// Cutting the last 8 bytes leaves skullDisabled at its current false while difficulty is
		// still read as 3, so difficulty sits before those bytes.
		game.readStateRecord("DIA2MYD", 1, new ByteArrayInputStream(full, 0, full.length - 8));
		assertFalse(DiamondsGame.skullDisabled);
		assertEquals(3, DiamondsGame.difficulty);
	}

	@Test
	public void eventsReachTheCurrentScreen() {
		acceptIntro();
		tap(240, 342);
		assertTrue(until(() -> canvas().screen instanceof MapScreen));
		// Event 17 with doneToken is expected to set tutorialShown[0], and event 11 with 3 to
		// bring back the main menu.
		activity.engine.postEvent(17, TutorialScreen.doneToken);
		assertTrue(until(() -> DiamondsGame.tutorialShown[0]));
		activity.engine.postEvent(11, Integer.valueOf(3));
		assertTrue(until(() -> canvas().screen instanceof MainMenuScreen));
	}
}
