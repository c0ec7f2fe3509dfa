/*
 * Game-wide controller that builds the single current dialog, holds settings and purchases in
 * static fields, and keeps them in the "DIA2MYD" record store. loadGame reads the save, copies the
 * saved world and level into LevelProgress, fills the easing tables and waits on the background
 * image before it switches to screen 3. readStateRecord and writeStateRecord must keep the same
 * byte order. showDialog and queueDialog build a dialog only when none is current, and closeDialog
 * clears it so the next one can be built. Product code strings are matched to ids through the two
 * key maps.
 */
package beltanex.games.diamonds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class DiamondsGame extends GameScreen
{

	/**
	 * Id of the product last passed to buyProduct.
	 */
	public static int pendingProduct;
	/**
	 * Set when makeScreenState builds screen type 101, and cleared when releaseScreen runs in
	 * state 101.
	 */
	public GemBoardScreen activeScreen;
	/**
	 * While this is non-null, showDialog and queueDialog do nothing; closeDialog sets it back to
	 * null.
	 */
	public OptionDialog currentDialog;
	/**
	 * Booster chosen in dialog mode 5, taken from data[0]; it indexes GameStrings.bonusNames.
	 */
	public int boosterIndex;
	/**
	 * Two coordinates passed to KeyBonusScreen when screen type 103 is built.
	 */
	public int[] finalGemPos;
	/**
	 * The easing tables have 128 entries each, with values from 0 to 1024. They are allocated in
	 * the static block at the end of the class and filled in loadGame().
	 */
	public static final int[] quarticFade;
	public static final int[] linearFade;
	/**
	 * Set by option id 0 and stored as the first byte of the settings record.
	 */
	public static boolean hintsUnlocked = false;
	/**
	 * Extra booster slots; the special offer sets it to 4, and it is stored as a 4-byte int.
	 */
	public static int extraSlots = 0;
	/**
	 * One flag per booster, seven in all, each stored as one byte.
	 */
	public static boolean[] boosterBought = new boolean[7];
	/**
	 * When true, buildDialog leaves out the save-checkpoint line.
	 */
	public static boolean saveEveryLevel = false;
	public static int difficulty = 0;
	/**
	 * Thirty-three flags, each stored as one byte after the booster flags.
	 */
	public static final boolean[] tutorialShown = new boolean[33];
	/**
	 * This flag and the next two are stored only in the tail of newer records, so an older record
	 * leaves them unchanged.
	 */
	public static boolean skullDisabled = false;
	public static boolean offerBought = false;
	public static boolean gameRated = false;
	/**
	 * loadGame copies this field and savedWorld into LevelProgress after the save is read.
	 */
	public static int savedLevel = 0;
	public static int savedWorld = 0;
	/**
	 * Flipped by toggleSound and read through isMuted.
	 */
	private static boolean muted = false;
	public boolean saveOfferPending;
	/**
	 * Allocated with 128 entries in the second static block, and loadGame uses its length to bound
	 * the loop over all three easing tables.
	 */
	static int[] cubicFade;

	static 
	{
		// dialog modes that append the special offer text
		int[] offerModes = new int[5];
		offerModes[0] = 3;
		offerModes[1] = 5;
		offerModes[2] = 23;
		offerModes[3] = 21;
		offerModes[4] = 13;
	}

	/**
	 * Creates the two-entry gem position and the consumable and non-consumable code maps that
	 * findKey searches.
	 */
	public DiamondsGame()
	{
		this.finalGemPos = new int[2];
		this.consKeys = new ConsKeyMap();
		this.nonConsKeys = new NonConsKeyMap();
	}

	/**
	 * Builds the level-result dialog. It holds a centered title followed by either a task list and
	 * a near-miss message, or a task list with the save-checkpoint line before it. The checkpoint
	 * line is left out when every level saves or the level index is above 86. Check marks are
	 * shown only when isComplete is false. The first button reads "No" only for an incomplete
	 * almost-complete result and "OK" otherwise; the second button is always "Complete".
	 */
	private OptionDialog buildDialog(boolean isComplete, boolean almostComplete, int mode)
	{
		int dialogWidth = OptionDialog.popupWidth();
		WrappedText titleText = new WrappedText(this.game, dialogWidth / 2, 0, dialogWidth, LevelProgress.getLevelTitle(), this.rightBanner);
		// Checkpoint level for the message, shown one-based below.
		int saveLevel = LevelProgress.nextCheckpoint();
		String saveMessage;
		if (LevelProgress.isCheckpoint())
			saveMessage = "Level with save";
		else
		{
			StringBuilder sb = new StringBuilder().append("Level will be saved again: ");
			String displayLevel;
			// A next checkpoint of 0 puts the continent name first. For world 6 this is
			// continents[6 % 5 + 1] = continents[2], and the message ends with "1.".
			if (saveLevel == 0)
				displayLevel = GameStrings.continents[LevelProgress.world % 5 + 1] + " ";
			else
				displayLevel = "";
			
			saveMessage = sb.append(displayLevel).append(saveLevel + 1).append(".").toString();
		}

		WrappedText saveText = new WrappedText(this.game, dialogWidth / 2, 0, dialogWidth, saveMessage, this.leftBanner);
		titleText.alignment = 2;
		saveText.alignment = 2;
		
		Widget[] parts;

		if (almostComplete)
		{
			parts = new Widget[3];
			parts[0] = titleText;
			parts[1] = new TaskList(this.game, this, !isComplete);
			parts[2] = new WrappedText(this.game, 0, 0, dialogWidth, "It was so close! Maybe we complete all the tasks and move to the next level?", this.leftBanner);
		}
		else
		{
			if ((saveEveryLevel) || (LevelProgress.getLevelIndex() > 86))
			{
				parts = new Widget[2];
				parts[0] = titleText;
				parts[1] = new TaskList(this.game, this, !isComplete);
			}
			else
			{
				parts = new Widget[3];
				parts[0] = titleText;
				parts[1] = saveText;
				parts[2] = new TaskList(this.game, this, !isComplete);
			}
		}

		String[] buttons = new String[2];

		if (isComplete)
			buttons[0] = "OK";
		else
		{
			if (almostComplete)buttons[0] = "No";
			else {
				buttons[0] = "OK";
			}
		}

		buttons[1] = "Complete";
		return OptionDialog.createDialog(this.game, mode, -1, -1, parts, buttons, 0);
	}

	/**
	 * Applies the special offer: every booster, four extra backpack slots, a save after every level
	 * and no more skull. All of it is set before saveProgress, so the saved progress includes it.
	 */
	public static void applySpecialOffer(GemBoardScreen board)
	{
		extraSlots = 4;

		for (int i = 0; i < boosterBought.length; ++i) {
			boosterBought[i] = true;
		}
		saveEveryLevel = true;
		LevelProgress.saveProgress(null);
		skullDisabled = true;
		// With a board, every cell of the 8 by 8 grid whose type is 13 is replaced by a new gem.
		// This happens while holding the board's lock object, so it cannot interleave with other
		// code that synchronizes on that lock.
		if (board != null)
		{
			synchronized (board.lockObject)
			{
				for (int i = 0; i < 8; ++i) {
					for (int j = 0; j < 8; ++j)
						if (board.cells[i][j].type == 13)
							board.cells[i][j] = board.createGem(i, j);
				}
			}
			board.playSound(2);
			board.bonusCaught = true;
			board.ready = true;
		}
		// offerBought is set only after saveProgress has run.
		offerBought = true;
	}

	/**
	 * The rect is {left, top, right, bottom} and its edges count as inside: {0,0,10,10} contains
	 * (10,10) but not (11,5).
	 */
	public static boolean isInside(int[] rect, int x, int y) {
		return (x >= rect[0]) && (x <= rect[2]) && (y >= rect[1]) && (y <= rect[3]);
	}

	/**
	 * Nearest-neighbour resize of a row-major pixel array to maskWidth by maskHeight, done only
	 * when contentHeight is below 100; otherwise the source array itself is returned. Each target
	 * pixel copies the source pixel at the proportional row and column, so a 4-wide source shrunk
	 * to a width of 2 takes columns 0 and 2.
	 */
	public static final int[] scaleArray(int[] source, int sourceWidth, int sourceHeight, int contentHeight, int maskWidth, int maskHeight)
	{
		if (contentHeight < 100)
		{
			int[] target = new int[maskWidth * maskHeight];
			for (int row = 0; row < maskHeight; ++row)
			{
				// Because row is below maskHeight, the integer division keeps sourceRow below
				// sourceHeight; the same holds for sourceCol.
				int sourceRow = sourceHeight * row / maskHeight;
				for (int col = 0; col < maskWidth; ++col)
				{
					int sourceCol = sourceWidth * col / maskWidth;
					target[(row * maskWidth + col)] = source[(sourceCol + sourceRow * sourceWidth)];
				}
			}
			source = target;
		}

		return source;
	}

	/**
	 * Multiplies before dividing, so 7 percent of 50 gives 3 rather than 0, but a large value
	 * times percent can overflow int.
	 */
	public static final int percentOf(int value, int percent)
	{
		return percent * value / 100;
	}

	/**
	 * Builds the dialog for a mode, stores it in currentDialog and returns it. Modes 5, 7, 8, 11
	 * and 26 read an Integer from data[0]. Modes 3, 5, 13, 21 and 23 append the special offer
	 * text. A mode with no case, such as 27, returns currentDialog as it was.
	 */
	private OptionDialog createDialog(int mode, Object[] data)
	{
		switch (mode)
		{
		case 0:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "You got stuck? Don't worry. After activating \"Hint\" button you will know what to do. Activate? ", OptionDialog.yesNoLabels);
			break;
		case 1:
			int dialogWidth = OptionDialog.popupWidth();
			WrappedText titleText = new WrappedText(this.game, dialogWidth / 2, 0, dialogWidth, LevelProgress.getLevelTitle(), this.rightBanner);
			titleText.alignment = 2;

			// Mode 1 shows the level title, a star bar filled up to the level rating, and the
			// game-over text when the level index is 89.
			this.currentDialog = OptionDialog.createDialog(
				this.game, 
				mode, 
				-1, 
				-1, 
				new Widget[] { 
					titleText, 
					new StarsBar(this.game, dialogWidth, LevelProgress.getRating()), 
					new WrappedText(this.game, 
					0, 0, 
					dialogWidth, 
					LevelProgress.getLevelIndex() == 89 ? 
						"Congratulations! The game is over! Want to play again? This time it won't be so easy, promise :)" : 
						"Congratulations! You have moved to the next board!", 
						this.leftBanner) }, 
						OptionDialog.okLabels, 
						0);

			break;
		case 2:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "Great! Now you can use \"Hint\" button all you want ;)", OptionDialog.okLabels);
			break;
		case 3:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, new StringBuilder().append("More boosters = more fun. Add extra space for booster?").append(buildOfferText(mode)).toString(), OptionDialog.yesNoLabels);
			break;
		case 4:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "Now we're going to have fun. Extra space for booster is yours!", OptionDialog.okLabels);
			break;
		case 5:
			this.boosterIndex = ((Integer)data[0]).intValue();
			this.currentDialog = OptionDialog.showMessage(this.game, mode, new StringBuilder().append("Booster: \"").append(GameStrings.bonusNames[this.boosterIndex]).append("\" is currently unavailable. Do you want it?").append(buildOfferText(mode)).toString(), OptionDialog.yesNoLabels);
			break;
		case 6:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "OK. Now you can use the booster. ", OptionDialog.okLabels);
			break;
		case 7:
			// data[0] is halved before it is formatted: 60000 becomes 30000 ms and is shown as "30
			// sec.".
			this.currentDialog = OptionDialog.showMessage(this.game, mode, new StringBuilder().append("Oh no! The time ran out and it was so close! How about extra ").append(formatTime(((Integer)data[0]).intValue() * 50 / 100)).toString(), OptionDialog.yesNoLabels);
			break;
		case 8:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, new StringBuilder().append("Wonderful! Additional ").append(formatTime(((Integer)data[0]).intValue() * 50 / 100)).append(" will save my ass ;)").toString(), OptionDialog.okLabels);
			break;
		case 9:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "Poor diamonds, they're all sick. What now? Maybe we can give them an antidote?", OptionDialog.yesNoLabels);
			break;
		case 10:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "Done! All the diamonds are healthy again! ", OptionDialog.okLabels);
			break;
		case 11:
			StringBuilder sb = new StringBuilder();
			sb.append("Damn! I can't move anywhere. Maybe we'll reshuffle the whole level ");
			// An Integer 1 in data[0] adds the antidote clause; any other value leaves it out.
			sb.append(((Integer)data[0]).intValue() == 1 ? "and give antidote to the sick diamonds." : "");
			sb.append("?");
			this.currentDialog = OptionDialog.showMessage(this.game, mode, sb.toString(), OptionDialog.yesNoLabels);
			break;
		case 12:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "Yuppee! The level will be reshuffled!", OptionDialog.okLabels);
			break;
		case 13:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "Look out! Damaged devil skull can destroy us in a moment! Do you want to call the pathologist? " + buildOfferText(mode), OptionDialog.yesNoLabels);
			break;
		case 14:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "Pathologist has saved us! We won't meet the skull again on this level.", OptionDialog.okLabels);
			break;
		case 15:
		case 18:
			// Modes 15 and 18 both build the incomplete result; only mode 18 adds the near-miss
			// message and the "No" button.
			this.currentDialog = buildDialog(false, mode == 18, mode);
			break;
		case 16:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "All the tasks are completed. You can proceed to the next level. ", OptionDialog.okLabels);
			break;
		case 17:
			this.currentDialog = buildDialog(true, false, mode);
			break;
		case 19:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "Booster not ready! Do you want to use it now?", OptionDialog.yesNoLabels);
			break;
		case 20:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "OK, the booster is ready. Try to use it now!", OptionDialog.okLabels);
			break;
		case 21:
			// Distance to the next checkpoint: with 1 the text says "the next board", otherwise
			// for example "in 3 boards".
			int levels = LevelProgress.levelsToNextCheckpoint();
			
			StringBuilder sb2 = new StringBuilder();
			sb2.append("Game won't be saved until ");
			sb2.append(levels == 1 ? "the next board" : new StringBuilder().append("in ").append(levels).append(" boards").toString());
			sb2.append(". If you lose, you will go back to level: ").append(LevelProgress.previousCheckpoint() + 1).append(" . Enable save function for every level?");
			String saveMessage = sb2.toString();
			saveMessage = saveMessage + buildOfferText(mode);
			this.currentDialog = OptionDialog.showMessage(this.game, mode, saveMessage, OptionDialog.yesNoLabels);
			break;
		case 22:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "OK. From now on, game will be automatically saved after completing each level.", OptionDialog.okLabels);
			break;
		case 23:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "Cannot save the game. You will go back to board: " + (LevelProgress.previousCheckpoint() + 1) + " . Save now?" + buildOfferText(mode), OptionDialog.yesNoLabels);
			break;
		case 24:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "You're having big problems with sliding the stone to the bottom. Maybe I can help you and remove everything under it?", OptionDialog.yesNoLabels);
			break;
		case 25:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "You seem to have some problems :( How about we complete all the tasks and try another level? ", OptionDialog.yesNoLabels);
			break;
		case 26:
			StringBuilder sb3 = new StringBuilder();
			sb3.append("Damn! I can't move anywhere. Maybe we'll reshuffle the whole level ");
			sb3.append(((Integer)data[0]).intValue() == 1 ? "and give antidote to the sick diamonds." : "");
			sb3.append("? You can also use available boosters. What's your choice?");
			// Unlike mode 11, this mode offers the buttons Reshuffle and Boosters instead of yes
			// and no.
			this.currentDialog = OptionDialog.showMessage(this.game, mode, sb3.toString(), new String[] { "Reshuffle", "Boosters" });
			break;
		case 28:
			this.currentDialog = OptionDialog.showMessage(this.game, mode, "Since it looks like you are doing very good, why don't you recommend this game to others on Google Play. Five stars would be highly appreciated :)", new String[] { "Evaluate", "Later" });
		}

		return this.currentDialog;
	}
	
	/**
	 * Splits whole milliseconds into minutes and remaining seconds and drops any zero part. For
	 * example, 125000 gives "2 min. 5 sec.", 120000 gives "2 min. ", and anything under 1000 gives
	 * an empty string.
	 */
	public static final String formatTime(int milliseconds)
	{
		int seconds = milliseconds / 1000;
		int minutes = seconds / 60;
		seconds %= 60;

		StringBuilder sb = new StringBuilder();
		sb.append(minutes > 0 ? minutes + " min. " : "");
		sb.append(seconds > 0 ? seconds + " sec." : "");

		return sb.toString();
	}

	/**
	 * Starts with two line breaks and always lists the boosters line. It leaves out the per-level
	 * save line for modes 21 and 23, and the skull line for mode 13.
	 */
	private static String buildOfferText(int mode)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\n\nAttention. A special offer just for you! You get additionally:");
		sb.append("\n-all boosters and four extra spaces in the backpack for them!");
		if ((mode != 23) && (mode != 21))sb.append("\n-level save after completing each level!");
		if (mode != 13)sb.append("\n-no more skull!");
		return sb.toString();
	}

	public static boolean isMuted()
	{
		return muted;
	}

	/**
	 * Returns the id whose code string equals code exactly, or -1 when none matches. Consumable
	 * codes are searched before non-consumable ones, so "noncons_hint" gives 0.
	 */
	@Override
	public final int findKey(String code)
	{
		for (int i = 0; i < this.consKeys.size(); ++i)
		{
			int key = this.consKeys.keyAt(i);
			if (((String)this.consKeys.get(key)).compareTo(code) == 0) {
				return key;
			}
		}

		for (int i = 0; i < this.nonConsKeys.size(); ++i)
		{
			int key = this.nonConsKeys.keyAt(i);
			if (((String)this.nonConsKeys.get(key)).compareTo(code) == 0) {
				return key;
			}
		}

		return -1;
	}

	/**
	 * Id 0 unlocks the hints; ids 1, 2, 6 and 10 apply the special offer. Either way the
	 * record is written at once, and a failed write is ignored.
	 */
	@Override
	public final void setOption(int id, boolean selected)
	{
		switch (id)
		{
		case 0:
			hintsUnlocked = selected;
			try {
				writeSave("DIA2MYD"); } catch (RecordStoreException re) {
			}
			break;
		case 1:
		case 2:
		case 6:
		case 10:
			applySpecialOffer(null);
			try {
				writeSave("DIA2MYD"); } catch (RecordStoreException re) {
			}
			break;
		}
	}

	/**
	 * Does nothing while a dialog is current. Otherwise it builds the dialog and hands it to the
	 * game at once.
	 */
	public final void showDialog(int mode, Object[] extra)
	{
		if (this.currentDialog == null)
			this.game.setDialog(createDialog(mode, extra));
	}

	/**
	 * Reads the settings record (name "DIA2MYD", id 1) in the order writeStateRecord writes it:
	 * three flag bytes, four 4-byte ints, seven booster flags, 33 tutorial flags, then the
	 * optional tail. A flag is true only when its byte is exactly 1, so a byte past the end of the
	 * stream (-1) reads as false.
	 */
	@Override
	protected final void readStateRecord(String name, int id, ByteArrayInputStream stream) throws RecordStoreException
	{
		super.readStateRecord(name, id, stream);

		if ((name.equals("DIA2MYD")) && (id == 1))
		{
			hintsUnlocked = stream.read() == 1;
			saveEveryLevel = stream.read() == 1;
			muted = stream.read() == 1;
			difficulty = (int)GameScreen.readLong(stream, 4);
			savedWorld = (int)GameScreen.readLong(stream, 4);
			savedLevel = (int)GameScreen.readLong(stream, 4);
			extraSlots = (int)GameScreen.readLong(stream, 4);

			for (int i = 0; i < boosterBought.length; ++i) {
				boosterBought[i] = (stream.read() == 1);
			}

			for (int i = 0; i < tutorialShown.length; ++i) {
				tutorialShown[i] = (stream.read() == 1);
			}

			// older saves end here; newer ones carry a marker, a reserved value and three flags
			if ((stream.read() == -1) || (stream.available() <= 0))
			{
				return;
			}

			// The 4-byte reserved value is read and discarded; it is written as the bits of 0.0F.
			GameScreen.readLong(stream, 4);
			skullDisabled = (stream.read() == 1);
			offerBought = (stream.read() == 1);
			gameRated = (stream.read() == 1);
		}
	}

	/**
	 * Data written after the base class's bytes: offsets 0-2 are the flags, 3-18 are difficulty,
	 * world, level and extra slots, 19-25 are the boosters, and 26-58 are the tutorials. Offset 59
	 * is the marker 4, 60-63 are reserved, and 64-66 are the skull, offer and rated flags, for 67
	 * bytes in all.
	 */
	@Override
	protected final void writeStateRecord(String name, int id, ByteArrayOutputStream stream)
	{
		super.writeStateRecord(name, id, stream);

		if ((name.equals("DIA2MYD")) && (id == 1))
		{
			stream.write(hintsUnlocked ? 1 : 0);
			stream.write(saveEveryLevel ? 1 : 0);
			stream.write(muted ? 1 : 0);
			GameScreen.writeLong(stream, difficulty, 4);
			GameScreen.writeLong(stream, savedWorld, 4);
			GameScreen.writeLong(stream, savedLevel, 4);
			GameScreen.writeLong(stream, extraSlots, 4);

			for (int i = 0; i < boosterBought.length; ++i) {
				stream.write(boosterBought[i] ? 1 : 0);
			}

			for (int i = 0; i < tutorialShown.length; ++i) {
				stream.write(tutorialShown[i] ? 1 : 0);
			}

			// readStateRecord only checks that the marker is present and that more bytes follow;
			// it does not check its value.
			stream.write(4);
			GameScreen.writeLong(stream, Float.floatToIntBits(0.0F), 4);
			stream.write(skullDisabled ? 1 : 0);
			stream.write(offerBought ? 1 : 0);
			stream.write(gameRated ? 1 : 0);
		}
	}

	/**
	 * Saves the settings only when the base shutdown returns true. A failed write is ignored and
	 * true is still returned.
	 */
	@Override
	protected final boolean handleShutdown(Thread caller) {
		if (super.handleShutdown(caller)) {
			try {
				writeSave("DIA2MYD");
			}
			catch (RecordStoreException re) {
			}
			return true;
		}
		return false;
	}

	/**
	 * Uses the same guard as showDialog, but stores the dialog as the game's pending dialog
	 * instead of setting it now. Because createDialog sets currentDialog, any later show or queue
	 * call is ignored until closeDialog.
	 */
	public final void queueDialog(int mode, Object[] extra)
	{
		if (this.currentDialog == null) {
			this.game.pendingDialog = createDialog(mode, extra);
		}
	}

	/**
	 * After the settings store is cleared, appendRecord receives a one-entry array of byte arrays
	 * whose entry is null.
	 */
	@Override
	public final void clearRecord(String name) {
		super.clearRecord(name);

		if (name.equals("DIA2MYD"))
			appendRecord(name, new byte[1][]);
	}

	/**
	 * Switches on the current state, not on screenType. States 3, 102 and 103 return screenType
	 * without the base class, state 101 also drops activeScreen, and any other state goes to
	 * super.
	 */
	@Override
	protected final int releaseScreen(int screenType)
	{
		switch (this.state)
		{
		case 3:
		case 102:
		case 103:
			break;
		case 101:
			this.activeScreen = null;
			break;
		default:
			screenType = super.releaseScreen(screenType);
		}

		return screenType;
	}

	/**
	 * On an initialized game, a save that fails to read has its whole record store deleted, and
	 * loading goes on. Then it loads the splash image, restores the position, fills the easing
	 * tables, sizes a tile buffer and sets state 2. Finally it blocks until the background image
	 * is notified and switches to screen 3.
	 */
	@Override
	protected final void loadGame()
	{
		if (initialized)
		{
			try
			{
				readSave("DIA2MYD");
			}
			catch (RecordStoreException re)
			{
				try {
					RecordStore.deleteRecordStore("DIA2MYD");
				} catch (RecordStoreException deleteError) {
				}
			}
		}

		this.background = loadImage("splash");
		// This must follow readSave, because the position comes from the restored savedWorld and
		// savedLevel.
		LevelProgress.world = savedWorld;
		LevelProgress.level = savedLevel;

		// easing tables: t^4, t and t^3, scaled to 1024
		for (int i = 0; i < cubicFade.length; ++i)
		{
			// Example: entry 64 has t of about 0.504, giving 66, 516 and 131 in the three tables.
			// All three arrays must share cubicFade's length.
			float t = i / (cubicFade.length - 1.0F);
			DiamondsGame.quarticFade[i] = ((int)(t * (t * t * t) * 1024.0F));
			DiamondsGame.linearFade[i] = ((int)(i / (cubicFade.length - 1.0F) * 1024.0F));
			DiamondsGame.cubicFade[i] = ((int)(t * (t * t) * 1024.0F));
		}

		this.frameCount += 1;
		// Each tile is a quarter of the splash in each direction: an 800 by 480 image gives 200 by
		// 120 tiles and a buffer of 24000 ints.
		this.tileWidth = (this.background.bitmap.getWidth() >> 2);
		this.tileHeight = (this.background.bitmap.getHeight() >> 2);
		this.tilePixels = new int[this.tileWidth * this.tileHeight];
		this.state = 2;

		// Waits on the background's monitor until it is notified. An interrupt also ends the wait,
		// and in either case screen 3 follows.
		synchronized (this.background)
		{
			try
			{
				this.background.wait();
			}
			catch (InterruptedException e)
			{
			}
		}

		switchScreen(3);
	}

	/**
	 * Returns {screen, screen type as Integer} for types 3, 101, 102 and 103, and other types go
	 * to the base class. Building type 101 also stores the board in activeScreen.
	 */
	@Override
	protected final Object[] makeScreenState(int screenType)
	{
		Widget screen;
		switch (screenType)
		{
		case 3:
			screen = new MainMenuScreen(this);
			break;
		case 102:
			screen = new MapScreen(this.game, this);
			break;
		case 103:
			screen = new KeyBonusScreen(this.game, this, this.finalGemPos[0], this.finalGemPos[1]);
			break;
		case 101:
			screen = this.activeScreen = new GemBoardScreen(this.game, this);
			break;
		default:
			return super.makeScreenState(screenType);
		}

		return new Object[] { screen, new Integer(screenType) };
	}

	@Override
	public final void buyProduct(int product)
	{
		// The product is recorded before the base class starts the purchase.
		pendingProduct = product;
		super.buyProduct(product);
	}

	/**
	 * Products 0 to 11 get the retry prompt, and only products 0 and 1 get a leading space; any
	 * other id uses the base message.
	 */
	@Override
	protected final String getRetryMessage(int product)
	{
		switch (product)
		{
		case 0:
			return " The action was unsuccessful. Try again?";
		case 1:
			return " The action was unsuccessful. Try again?";
		case 2:
			return "The action was unsuccessful. Try again?";
		case 3:
			return "The action was unsuccessful. Try again?";
		case 4:
			return "The action was unsuccessful. Try again?";
		case 5:
			return "The action was unsuccessful. Try again?";
		case 6:
			return "The action was unsuccessful. Try again?";
		case 7:
		case 8:
			return "The action was unsuccessful. Try again?";
		case 9:
			return "The action was unsuccessful. Try again?";
		case 10:
			return "The action was unsuccessful. Try again?";
		case 11:
			return "The action was unsuccessful. Try again?";
		}

		return super.getRetryMessage(product);
	}

	/**
	 * Writes the named record and ignores a failure.
	 */
	public final void trySave(String name) {
		try {
			writeSave(name); } catch (RecordStoreException re) {
		}
	}

	/**
	 * When the base load succeeds, the settings record is cleared and written again from the
	 * current static fields. A failure is reported and turns the result into false.
	 */
	@Override
	public final boolean ensureLoaded()
	{
		if (super.ensureLoaded())
		{
			try
			{
				clearRecord("DIA2MYD");
				writeSave("DIA2MYD");
			}
			catch (RecordStoreException re)
			{
				reportFailure(re);
				return false;
			}

			return true;
		}
		return false;
	}

	public final void toggleSound()
	{
		// Toggles the sound and saves the setting at once.
		muted = !muted;
		try {
			writeSave("DIA2MYD"); } catch (RecordStoreException re) {
		}
	}

	/**
	 * Removes the game's dialog only if one is shown, but always clears currentDialog so the next
	 * showDialog or queueDialog can build one. With no current dialog it does nothing.
	 */
	public final void closeDialog()
	{
		if (this.currentDialog != null)
		{
			if (this.game.isDialogShown())this.game.setDialog(null);
			this.currentDialog = null;
		}
	}

	/**
	 * This static block runs after the first one, and these arrays must exist before loadGame()
	 * fills them.
	 */
	static 
	{
		cubicFade = new int[128];
		quarticFade = new int[128];
		linearFade = new int[128];
	}
}
