/*
 * Robolectric tests that drive the running game with taps, drags, keys and waits, and read the
 * screens' private state by reflection through field, intField and set. Most tests start with
 * playing, which goes through the intro, map and task dialog to a live board. layout then sets a
 * known grid, so a chosen drag either makes a line or misses. Each step is guarded by until,
 * asserted true, on the game's state. tearDown calls finish after every test, while tests also
 * write static progress and option fields that the next playing call reads.
 */
package beltanex.games.diamonds;

import static beltanex.games.diamonds.Driver.*;
import static org.junit.Assert.*;

import android.view.KeyEvent;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
	@After
	public void tearDown() {
		finish();
	}

	/**
	 * Goes through Number, so int, short or byte fields all read.
	 */
	static int intField(Object owner, String name) {
		return ((Number)field(owner, name)).intValue();
	}

	static void set(Object owner, String name, Object value) throws Exception {
		// getDeclaredField looks only in the runtime class itself, so a field declared in a
		// superclass is not found.
		java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}

	static void answer(int option) {
		assertTrue(until(() -> canvas().currentDialog != null));
		// Option 0 is confirmed as it stands; option 1 takes one right move first, and the centre
		// key confirms.
		if (option == 1)
			key(KeyEvent.KEYCODE_DPAD_RIGHT);
		idle(300);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
	}

	static GemBoardScreen playing(int index) throws Exception {
		return playing(index, 0);
	}

	/**
	 * The board of the level with the given index at the given difficulty, its task dialog
	 * closed, tutorials already seen.
	 */
	static GemBoardScreen playing(int index, int difficulty) throws Exception {
		// The world and level come from the index: 18 becomes world 1, level 3.
		GameStartTest.acceptIntro();
		DiamondsGame.difficulty = difficulty;
		Arrays.fill(DiamondsGame.tutorialShown, true);
		LevelProgress.world = index / 15;
		LevelProgress.level = index % 15;
		// As in the other tests, 240, 342 opens the map and 420, 770 opens the current level.
		tap(240, 342);
		assertTrue(until(() -> canvas().screen instanceof MapScreen));
		tap(420, 770);
		assertTrue(until(() -> canvas().screen instanceof GemBoardScreen));
		GemBoardScreen board = (GemBoardScreen)canvas().screen;
		// Unlocked levels first show the booster panel (state 3) instead of the task dialog.
		assertTrue(until(() -> canvas().currentDialog != null || inState(board, 3)));
		if (inState(board, 3)) {
			// the booster panel of unlocked levels: take boosters until the backpack is full
			int[][] slots = (int[][])field(board, "busterSlotPos");
			// The bound of 7 ends the loop even if the backpack never fills.
			for (int k = 0; k < 7 && !(Boolean)field(board, "slotsFull"); ++k) {
				if (LevelProgress.isBonusUnlocked(k)) {
					tap(slots[k][0] + 20, slots[k][1] + 20);
					tap(slots[k][0] + 20, slots[k][1] + 20);
				}
			}
			tap(460, 770);
			assertTrue(until(() -> canvas().currentDialog != null));
		}
		// Type 17 is the task dialog, which must come up before the board runs.
		assertEquals(17, canvas().currentDialog.dialogType);
		answer(0);
		// Returns only when the board is running (state 1) with no dialog, so a test can drag at
		// once.
		assertTrue(until(() -> intField(board, "screenState") == 1 && canvas().currentDialog == null));
		return board;
	}

	/**
	 * Puts type (c + 2r) % 5 on every cell, then the given {column, row, type} cells: no line of
	 * three unless the changes make one. Type 1 at (5, 5), (5, 6) and (4, 7) leaves a move, so
	 * the board does not offer a reshuffle.
	 */
	static void layout(GemBoardScreen board, int[]... changes) {
		// The grid is built under board.lockObject, the same lock settled holds while it reads
		// cells.
		synchronized (board.lockObject) {
			// Along a row the types step by 1 and down a column by 2, so no three neighbours
			// match; row 2, for example, reads 4 0 1 2 3 4 0 1.
			for (int c = 0; c < 8; ++c)
				for (int r = 0; r < 8; ++r)
					board.cells[c][r] = new Gem((c + 2 * r) % 5, c, r);
			// With these spares, swapping (4, 7) and (5, 7) puts type 1 at (5, 7), which lines up
			// column 5 rows 5 to 7.
			for (int[] spare : new int[][]{{5, 5}, {5, 6}, {4, 7}})
				board.cells[spare[0]][spare[1]] = new Gem(1, spare[0], spare[1]);
			// Changes are applied last, so they override the spares too.
			for (int[] change : changes)
				board.cells[change[0]][change[1]] = new Gem(change[2], change[0], change[1]);
		}
	}

	static int centreX(int column) {
		// The grid starts at 8, 26 on screen, and the tap lands in the middle of the cell.
		return 8 + column * Gem.columnStep + Gem.cellSize / 2;
	}

	static int centreY(int row) {
		return 26 + row * Gem.rowStep + Gem.cellSize / 2;
	}

	static boolean settled(GemBoardScreen board) {
		synchronized (board.lockObject) {
			// Any null cell, type -1 or moving gem counts as unsettled.
			for (Gem[] column : board.cells)
				for (Gem gem : column)
					if (gem == null || gem.type == -1 || gem.isMoving())
						return false;
		}
		return true;
	}

	static int countEffect(GemBoardScreen board, int effect) {
		int count = 0;
		for (Gem[] column : board.cells)
			for (Gem gem : column)
				count += gem.effect == effect ? 1 : 0;
		return count;
	}

	@Test
	public void theMapTutorialEndsForGoodAndTheMapPansWithinItsEdges() throws Exception {
		GameStartTest.acceptIntro();
		tap(240, 342);
		assertTrue(until(() -> canvas().screen instanceof MapScreen));
		MapScreen map = (MapScreen)canvas().screen;
		assertNotNull(field(map, "dialog"));
		idle(1000);
		tap(460, 330);
		assertTrue(until(() -> DiamondsGame.tutorialShown[0]));
		assertTrue(until(() -> field(map, "dialog") == null));
		activity.engine.readSave("DIA2MYD");
		assertTrue(DiamondsGame.tutorialShown[0]);
		drag(100, 100, 400, 500);
		drag(100, 100, 400, 500);
		int[] offset = (int[])field(map, "mapOffset");
		assertEquals(0, offset[0]);
		assertEquals(0, offset[1]);
		drag(400, 500, 0, 0);
		drag(400, 500, 0, 0);
		drag(400, 500, 0, 0);
		offset = (int[])field(map, "mapOffset");
		assertEquals(480 - GameScreen.loadImage("map").getWidth(), offset[0]);
		assertEquals(800 - GameScreen.loadImage("map").getHeight(), offset[1]);
		tap(420, 770);
		assertTrue(until(() -> canvas().screen instanceof GemBoardScreen));
	}

	@Test
	public void theTutorialBoardLetsOnlyTheAskedSwapThrough() throws Exception {
		// Flag 0 skips the map tutorial, which the previous test ends, so the mascot tutorial on
		// the board is what runs here.
		GameStartTest.acceptIntro();
		DiamondsGame.tutorialShown[0] = true;
		tap(240, 342);
		assertTrue(until(() -> canvas().screen instanceof MapScreen));
		tap(420, 770);
		assertTrue(until(() -> canvas().screen instanceof GemBoardScreen));
		GemBoardScreen board = (GemBoardScreen)canvas().screen;
		assertTrue(until(() -> field(board, "mascot") != null));
		MascotTutorial mascot = (MascotTutorial)field(board, "mascot");
		assertEquals(1, mascot.mascotIndex);
		idle(800);
		mascot.gotoPage(2);
		assertTrue(until(() -> mascot.pageIndex == 2));
		idle(500);
		int type = board.cells[2][2].type;
		drag(centreX(1), centreY(3), centreX(2), centreY(3));
		assertTrue(until(() -> mascot.pageIndex == 3));
		assertEquals(type, board.cells[2][2].type);
		drag(centreX(1), centreY(2), centreX(2), centreY(2));
		assertTrue(until(() -> mascot.pageIndex == 4));
	}

	@Test
	public void aMatchScoresAndRefillsAndAMissBouncesBack() throws Exception {
		GemBoardScreen board = playing(1);
		int goal = intField(board, "scoreTarget");
		// Column 1 rows 0 and 1 become 4, and (0, 2) already holds 4, so the drag makes a
		// three-gem line, which the next assertion shows lowers scoreTarget by 10.
		layout(board, new int[]{1, 0, 4}, new int[]{1, 1, 4});
		drag(centreX(0), centreY(2), centreX(1), centreY(2));
		assertTrue(until(() -> intField(board, "scoreTarget") < goal && settled(board)));
		assertEquals(goal - 10, intField(board, "scoreTarget"));
		layout(board);
		// (3, 5) holds 3 and (4, 5) holds 4; the swap forms no line, so after the bounce both hold
		// their layout types again.
		drag(centreX(3), centreY(5), centreX(4), centreY(5));
		idle(1200);
		assertEquals((3 + 10) % 5, board.cells[3][5].type);
		assertEquals((4 + 10) % 5, board.cells[4][5].type);
		assertEquals(1, intField(board, "comboCount"));
	}

	@Test
	public void fourInALineMakeABombAndFiveALightningGem() throws Exception {
		GemBoardScreen board = playing(1);
		// Column 1 rows 0, 1 and 3 become 4 and row 4 becomes 0, so the drag makes exactly four in
		// a line (effect 1). The second layout leaves row 4 at its layout type 4, so the same drag
		// makes five (effect 2).
		layout(board, new int[]{1, 0, 4}, new int[]{1, 1, 4}, new int[]{1, 3, 4}, new int[]{1, 4, 0});
		drag(centreX(0), centreY(2), centreX(1), centreY(2));
		assertTrue(until(() -> countEffect(board, 1) > 0));
		assertTrue(until(() -> settled(board)));
		layout(board, new int[]{1, 0, 4}, new int[]{1, 1, 4}, new int[]{1, 3, 4});
		drag(centreX(0), centreY(2), centreX(1), centreY(2));
		assertTrue(until(() -> countEffect(board, 2) > 0));
	}

	@Test
	public void aRemovalHitsRopesThawsIceAndCuresItsNeighbours() throws Exception {
		GemBoardScreen board = playing(6);
		// The line clears column 1 rows 0 to 2: the roped (2, 0) and iced (2, 1) sit beside it and
		// the sick (0, 0) touches (1, 0). The rope drops from 3 to 2, the ice returns to savedType
		// 3, and the infection is cured.
		layout(board, new int[]{1, 0, 4}, new int[]{1, 1, 4});
		Gem rope = board.cells[2][0], ice = board.cells[2][1], sick = board.cells[0][0];
		rope.savedType = rope.type;
		rope.type = 11;
		rope.ropeCount = 3;
		ice.savedType = 3;
		ice.type = 14;
		sick.infect();
		drag(centreX(0), centreY(2), centreX(1), centreY(2));
		assertTrue(until(() -> settled(board)));
		assertEquals(2, rope.ropeCount);
		assertEquals(3, ice.type);
		assertFalse(sick.isSick());
		// the hammer hits both roped gems directly: each keeps its rope while ropes remain
		layout(board);
		Gem[] roped = {board.cells[0][6], board.cells[0][7]};
		for (Gem gem : roped) {
			gem.savedType = gem.type;
			gem.type = 11;
			gem.ropeCount = 3;
		}
		((int[])field(board, "busterCharges"))[0] = 0;
		int[] bounds = ((int[][])field(board, "busterBounds"))[0];
		tap(bounds[0] + 10, bounds[1] + 10);
		tap(centreX(0), centreY(7));
		tap(centreX(0), centreY(7));
		assertTrue(until(() -> !(Boolean)field(board, "pendingHammer") && settled(board)));
		for (Gem gem : roped) {
			assertEquals(11, gem.type);
			assertEquals(1, gem.ropeCount);
		}
	}

	@Test
	public void aGivenBusterChargesFromRemovalsAndFiresAtTheTappedTarget() throws Exception {
		GemBoardScreen board = playing(6);
		int[] charges = (int[])field(board, "busterCharges");
		// Buster 0 starts with 12 charges on this level, and the three-gem line takes it to 9 or
		// less.
		assertEquals(12, charges[0]);
		layout(board, new int[]{1, 0, 4}, new int[]{1, 1, 4});
		drag(centreX(0), centreY(2), centreX(1), centreY(2));
		assertTrue(until(() -> charges[0] <= 9 && settled(board)));
		assertNull(canvas().currentDialog);
		charges[0] = 0;
		int[] bounds = ((int[][])field(board, "busterBounds"))[0];
		tap(bounds[0] + 10, bounds[1] + 10);
		// The board waits for a target in actionMode 3 and returns to -1 after firing.
		assertEquals(3, intField(board, "actionMode"));
		assertTrue(GemBoardScreen.taskDone[1]);
		int goal = intField(board, "scoreTarget");
		tap(centreX(2), centreY(2));
		tap(centreX(2), centreY(2));
		assertTrue(until(() -> intField(board, "scoreTarget") < goal));
		assertEquals(-1, intField(board, "actionMode"));
	}

	@Test
	public void levelsAdvanceAcrossWorldsAndFallBackToCheckpoints() {
		// Index 14 leads to 15 across the world edge, and the last level wraps to 0. Checkpoints:
		// level 9 falls back to 7, level 13 falls back to 11, and 13 lies two levels short of the
		// next.
		LevelProgress.world = 0;
		LevelProgress.level = 14;
		LevelProgress.advanceLevel(null);
		assertEquals(15, LevelProgress.getLevelIndex());
		LevelProgress.world = 5;
		LevelProgress.level = 14;
		LevelProgress.advanceLevel(null);
		assertEquals(0, LevelProgress.getLevelIndex());
		LevelProgress.level = 9;
		LevelProgress.resetToCheckpoint();
		assertEquals(7, LevelProgress.level);
		assertTrue(LevelProgress.isCheckpoint());
		LevelProgress.level = 13;
		assertEquals(2, LevelProgress.levelsToNextCheckpoint());
		LevelProgress.resetToCheckpoint();
		assertEquals(11, LevelProgress.level);
	}

	@Test
	public void theHintIsOfferedForSaleUntilBought() throws Exception {
		// With hints locked, the tap opens dialog type 0, which option 1 closes; once
		// hintsUnlocked is set, the same tap opens no dialog and sets selActive.
		GemBoardScreen board = playing(1);
		tap(460, 770);
		assertTrue(until(() -> canvas().currentDialog != null && canvas().currentDialog.dialogType == 0));
		answer(1);
		assertTrue(until(() -> canvas().currentDialog == null));
		DiamondsGame.hintsUnlocked = true;
		tap(460, 770);
		idle(300);
		assertNull(canvas().currentDialog);
		assertTrue((Boolean)field(board, "selActive"));
	}

	static void menuItem(GemBoardScreen board, int item) throws Exception {
		// Rows start at y = 129 + gap and repeat every gap + 60; with a gap of 10, item 2 is
		// tapped at y = 129 + 10 + 140 + 30 = 309.
		int gap = intField(board, "menuGap");
		tap(24 + ((int[])field(board, "menuLeft"))[item] + 20, 120 + 9 + gap + item * (gap + 60) + 30);
	}

	static boolean inState(GemBoardScreen board, int state) {
		return intField(board, "screenState") == state;
	}

	@Test
	public void thePauseMenuStopsTheClockAndEachEntryDoesItsPart() throws Exception {
		// board.now stands still while dialog 15 is up, because Widget freezes its clock while the
		// menu is open. Item 3 toggles mute, item 2 reopens dialog 15, item 0 resumes play so now
		// moves on, and item 4 leads to the main menu.
		GemBoardScreen board = playing(3);
		tap(40, 770);
		assertTrue(until(() -> canvas().currentDialog != null && canvas().currentDialog.dialogType == 15));
		long frozen = board.now;
		idle(500);
		assertEquals(frozen, board.now);
		answer(0);
		assertTrue(until(() -> canvas().currentDialog == null));
		boolean muted = DiamondsGame.isMuted();
		menuItem(board, 3);
		assertTrue(DiamondsGame.isMuted() != muted);
		menuItem(board, 2);
		assertTrue(until(() -> canvas().currentDialog != null && canvas().currentDialog.dialogType == 15));
		answer(0);
		assertTrue(until(() -> canvas().currentDialog == null));
		menuItem(board, 0);
		assertTrue(until(() -> inState(board, 1)));
		idle(300);
		assertTrue(board.now > frozen);
		tap(40, 770);
		assertTrue(until(() -> canvas().currentDialog != null));
		answer(0);
		assertTrue(until(() -> canvas().currentDialog == null));
		menuItem(board, 4);
		assertTrue(until(() -> canvas().screen instanceof MainMenuScreen));
	}

	@Test
	public void aMistakeOnANoMistakeLevelEndsIt() throws Exception {
		// On level 18, one swap that forms no line brings dialog 18 and then the map.
		GemBoardScreen board = playing(18);
		layout(board);
		drag(centreX(3), centreY(5), centreX(4), centreY(5));
		assertTrue(until(() -> canvas().currentDialog != null && canvas().currentDialog.dialogType == 18));
		answer(0);
		assertTrue(until(() -> canvas().screen instanceof MapScreen));
	}

	@Test
	public void runningOutOfTimeEndsTheLevelAtTheCheckpoint() throws Exception {
		// Moving timerStart 200000 ms back passes level 2's 93000 ms limit. The dialogs 7, 18 and
		// 23 that follow lead to the map at level 0.
		GemBoardScreen board = playing(2);
		set(board, "timerStart", board.now - 200000L);
		assertTrue(until(() -> canvas().currentDialog != null && canvas().currentDialog.dialogType == 7));
		answer(1);
		assertTrue(until(() -> canvas().currentDialog != null && canvas().currentDialog.dialogType == 18));
		answer(0);
		assertTrue(until(() -> canvas().currentDialog != null && canvas().currentDialog.dialogType == 23));
		answer(1);
		assertTrue(until(() -> canvas().screen instanceof MapScreen));
		assertEquals(0, LevelProgress.level);
	}

	@Test
	public void theFinalGemLeadsThroughTheKeyScreenToTheNextLevel() throws Exception {
		// From level 1, the event passes through KeyBonusScreen and dialog 1, which leads to level
		// 2.
		GemBoardScreen board = playing(1);
		DiamondsGame.gameRated = true;
		activity.engine.postEvent(11, Integer.valueOf(103));
		assertTrue(until(() -> canvas().screen instanceof KeyBonusScreen));
		long end = System.currentTimeMillis() + 20000;
		while (!(canvas().currentDialog != null && canvas().currentDialog.dialogType == 1) && System.currentTimeMillis() < end)
			idle(200);
		answer(0);
		assertTrue(until(() -> canvas().screen instanceof MapScreen));
		assertEquals(2, LevelProgress.level);
	}

	@Test
	public void afterTheLastLevelTheGameReturnsToTheMainMenu() throws Exception {
		playing(89);
		activity.engine.postEvent(11, Integer.valueOf(103));
		assertTrue(until(() -> canvas().screen instanceof KeyBonusScreen));
		KeyBonusScreen key = (KeyBonusScreen)canvas().screen;
		long end = System.currentTimeMillis() + 60000;
		Object closed = null;
		while (!(canvas().screen instanceof MainMenuScreen) && System.currentTimeMillis() < end) {
			Object box = canvas().screen == key ? field(key, "messageBox") : null;
			if (canvas().currentDialog != null)
				answer(0);
			else if (box != null && box != closed) {
				// closed remembers the box already answered, so doneToken is posted only once for
				// each new message box.
				closed = box;
				activity.engine.postEvent(17, TutorialScreen.doneToken);
			}
			idle(300);
		}
		assertTrue(canvas().screen instanceof MainMenuScreen);
		// Finishing index 89 raises the difficulty to 1 and wraps the index to 0.
		assertEquals(1, DiamondsGame.difficulty);
		assertEquals(0, LevelProgress.getLevelIndex());
	}

	@Test
	public void aHigherDifficultyRaisesTheGoalsOfThisPlayOnly() throws Exception {
		GemBoardScreen board = playing(5, 1);
		// 200 * 170 / 100 = 340, 97500 * 85 / 100 = 82875, 11 * 120 / 100 = 13, and the LevelData
		// row itself stays unchanged.
		assertEquals(200 * 170 / 100, intField(board, "scoreTarget"));
		assertEquals(97500 * 85 / 100, ((LevelInfo)field(board, "levelInfo")).timeLimit);
		assertEquals(11 * 120 / 100, ((int[])field(board, "rewardCounts"))[0]);
		LevelInfo listed = LevelData.levels[0][5];
		assertEquals(200, listed.goalScore);
		assertEquals(97500, listed.timeLimit);
		assertEquals(11, listed.removalCounts[0]);
	}

	@Test
	public void levelsLoadAndMeetTheTutorialsTheyName() {
		LevelInfo[][] levels = LevelData.levels;
		assertEquals(6, levels.length);
		for (int world = 0; world < 6; ++world) {
			assertEquals(15, levels[world].length);
			for (int level = 0; level < 15; ++level) {
				LevelInfo info = levels[world][level];
				assertTrue(info.typeCount >= 3 && info.typeCount <= 8);
				assertTrue(info.goalScore > 0);
				// Each goal is compared with the goal of the previous index, across world edges
				// too, such as index 15 against 14.
				if (world * 15 + level > 0)
					assertTrue(info.goalScore > levels[(world * 15 + level - 1) / 15][(world * 15 + level - 1) % 15].goalScore);
			}
		}
		assertEquals(8, levels[0][0].typeCount);
		assertTrue(levels[0][2].timeLimit > 0);
		assertNotNull(levels[0][5].removalCounts);
		assertNotNull(levels[0][9].iceCells);
		assertNotNull(levels[0][12].rockCells);
		assertNotNull(levels[0][14].holes);
		assertNotNull(levels[2][4].ropeCells);
		assertNotNull(levels[3][0].walls);
		assertTrue(levels[3][1].walls.length >= 2);
		assertTrue(levels[4][11].walls.length >= 6);
		assertTrue(levels[3][2].spreadDelay > 0 && levels[3][4].spreadDelay > 0);
	}
}
