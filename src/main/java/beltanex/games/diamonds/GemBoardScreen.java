/*
 * Runs one level of an 8 by 8 match-three board. The constructor loads images and builds the level
 * through loadLevel, then either shows a buster picker (screen state 3) or drops the gems straight
 * into play. tick() drives every frame: it draws the menu, the picker or the play HUD, and under
 * lockObject it draws the cells, slides and explosions. Whenever nothing is animating and ready is
 * set, it finds runs of three or more, removes and scores them through removeGem, explodeCell and
 * comboBonus, and refills columns with dropGems. handlePointer turns presses, drags and releases
 * into swaps, buster use and menu choices, while onDialogResult and onPurchase route dialog
 * buttons and purchase results back into the board. screenState (0 loading, 1 play, 2 intro fall,
 * 3 picker, 4 menu) decides which path tick and handlePointer take.
 */
package beltanex.games.diamonds;

import java.util.Vector;

public final class GemBoardScreen extends Widget
{
	/**
	 * One description per task of the current level, built by loadLevel in the same order as
	 * taskTypes; being static, it holds the texts of the level loaded last.
	 */
	public static String[] taskTexts;
	/**
	 * Completion flag per task, parallel to taskTexts; checkTasks and markBonusTask set entries
	 * and clearTaskDone resets the first level-specific one.
	 */
	public static boolean[] taskDone;

	/**
	 * Starting charge of each buster id 0 to 6. Each removed gem of the id's type in
	 * busterGemTypes lowers a slot's charge by one, the buster can be used once the charge reaches
	 * 0, and using it resets the charge to this cost.
	 */
	private static int[] busterCost =
	{
		12, 10, 8, 12, 18, 29, 16
	};
	/**
	 * Ping-pong frame order through frames 0 to 5 and back; busterFrame steps through these ten
	 * entries every 70 ms, so one full cycle takes 700 ms.
	 */
	private static int[] animFrames =
	{
		0, 1, 2, 3, 4, 5, 4, 3,
		2, 1
	};
	/**
	 * Gem type whose removal charges each buster id, read in removeGem.
	 */
	private static int[] busterGemTypes =
	{
		1, 3, 0, 4, 2, 7, 6
	};
	/**
	 * expVert frame for the row and column blast, picked by remaining*5/bonusDuration: with the
	 * full 480 ms left, index 5 shows frame 0, and near the end index 0 shows frame 5.
	 */
	private static int[] bonusAnimOrder =
	{
		5, 4, 3, 2, 1, 0
	};
	/**
	 * Length in milliseconds of the row and column blast animation, started as blastEndTime = now
	 * + bonusDuration.
	 */
	private static int bonusDuration = 480;
	/**
	 * wowImages frame per step of the first banner, indexed by remaining*10/bonusTimeA; at the
	 * very start index 10 shows frame 0, and over the last half (indices 0 to 4) frame 6 is held.
	 */
	private static int[] bonusFrameOrderA =
	{
		6, 6, 6, 6, 6, 5, 4, 3,
		2, 1, 0
	};
	/**
	 * superImages frame per step of the second banner, indexed by remaining*7/bonusTimeB, ending
	 * on frame 3 held for the last five steps.
	 */
	private static int[] bonusFrameOrderB =
	{
		3, 3, 3, 3, 3, 2, 1, 0
	};
	/**
	 * Display times in milliseconds of the two banners started by checkBonusGoals.
	 */
	private static int bonusTimeA = 880;
	private static int bonusTimeB = 640;
	/**
	 * Fixed gem types handed out one by one by createGem while the popup with index 1 is on
	 * screen, so the tutorial's refills are the same every time.
	 */
	private static final int[] gemSpawnSequence =
	{
		0, 2, 1, 3, 5, 4, 5, 3,
		0, 1, 2, 3, 4, 5, 0, 1
	};

	/**
	 * Row of the selected cell; it is only read while selCol is not -1.
	 */
	private int selRow;
	/**
	 * Number of match groups found in the current scan; a new group takes this as its id before it
	 * is raised.
	 */
	private int matchGroupCount;
	/**
	 * Shared blink clock for the marker drawn on charged-up buster slots, flipped every 600 ms in
	 * tick.
	 */
	private long busterBlinkTime;
	private boolean busterBlink;
	private int busterH;
	private int busterW;
	/**
	 * Hit rectangle of each bottom buster slot as left, top, right, bottom, built by setupBusters;
	 * the right edge includes the gap to the next slot.
	 */
	private int[][] busterBounds;
	/**
	 * Set when the gem-type buster (mode 0) is confirmed; on the next idle frame tick explodes
	 * every gem of actionGemType.
	 */
	private boolean pendingMatchUse;
	/**
	 * Cell chosen for the row-and-column blast (mode 4); a tap on the same cell confirms it, a tap
	 * elsewhere moves it.
	 */
	private int targetRow;
	private int targetCol;
	/**
	 * Set on confirming the blast; tick then explodes the whole targetRow and targetCol once the
	 * board is idle.
	 */
	private boolean pendingBlast;
	private long blastEndTime;
	private Image pauseButton;
	/**
	 * Points still needed for the score task. It starts at the goal and addScore lowers it, so 0
	 * or less means the task is met; its value is stored in LevelProgress.score when the level
	 * ends.
	 */
	private int scoreTarget;
	/**
	 * Score drawn on screen; tick moves it toward scoreTarget by a tenth of the gap per frame.
	 */
	private int scoreShown;
	private String scoreText;
	/**
	 * Time of the last sickness spread step, compared with levelInfo.spreadInterval.
	 */
	private long lastSpreadTime;
	/**
	 * When the sickness begins: -1 while waiting for dialog 17 to schedule it, a future time after
	 * that, and 0 once it has begun or when the level has none.
	 */
	private long infectionStart;
	/**
	 * Time of the last player activity on the board; tick starts idle flashes and sparkles 5
	 * seconds after it.
	 */
	private long idleStart;
	/**
	 * Keeps tick from starting two idle flash waves in a row.
	 */
	private boolean hintShown;
	/**
	 * Number of cells of each gem type, recounted every frame by tick and read by createGem to
	 * favour scarce types.
	 */
	private int[] typeCounts;
	/**
	 * True when the hint stored in hintPos touches a type-13 gem, which lets noteCandidate replace
	 * it with any ordinary candidate.
	 */
	private boolean preferFlag;
	private Image[][] busterFrames;
	private long animTime;
	/**
	 * Points scored since the board last settled; checkBonusGoals reads it for level goals and
	 * banners and then clears it.
	 */
	private int roundScore;
	private boolean selBlinkOn;
	private boolean selActive;
	private long selBlinkTime;
	/**
	 * True once the picker's slots are filled as far as allowed; only then is the accept button
	 * drawn and active.
	 */
	private boolean slotsFull;
	private int panelW;
	private int panelH;
	private int panelX;
	private int panelY;
	private Image panelImage;
	private Image[][] busterAnimA;
	private Image[][] busterAnimB;
	/**
	 * Top-left corner of each of the seven picker icons, three in the top row and four below, set
	 * by layoutBoard.
	 */
	private int[][] busterSlotPos;
	/**
	 * Buster id highlighted in the picker; a second tap on it adds it to the loadout or takes it
	 * out.
	 */
	private int selectedBuster;
	/**
	 * Number of picker slots currently holding a buster id.
	 */
	private int busterCount;
	private int busterLabelX;
	private int busterLabelY;
	private int textY;
	private WrappedText busterText;
	private boolean menuOpen;
	private Image hintButton;
	/**
	 * menuRect, primaryRect and bannerRect are tap areas stored as left, top, right, bottom,
	 * padded by 2 pixels: menuRect covers the bottom-left button, primaryRect the bottom-right
	 * one, and bannerRect the timer bar row.
	 */
	private int[] menuRect;
	private int[] primaryRect;
	private int[] bannerRect;
	private LevelInfo levelInfo;
	/**
	 * Milliseconds given back to the clock; the time left is timeLimit minus (now - timerStart -
	 * bonusTimer).
	 */
	private int bonusTimer;
	private int bonusTimerShown;
	private int rewardGap;
	private int rewardTextWidth;
	/**
	 * Gems of each tracked type still to remove, parallel to rewardLabels, rewardTypes and
	 * rewardIcons; only types with a positive count in the level are tracked.
	 */
	private int[] rewardCounts;
	private String[] rewardLabels;
	private int[] rewardTypes;
	private Image[] rewardIcons;
	/**
	 * wowShown and superShown mark whichever banner tick draws until bonusEndTime; the first one
	 * wins when both are set.
	 */
	private boolean superShown;
	private boolean wowShown;
	private long bonusEndTime;
	/**
	 * Each flash flag here makes one HUD element blink for a tutorial: the phase flips every 600
	 * ms while the flag is set and is forced back to visible when it is cleared.
	 */
	private boolean busterFlash;
	private boolean busterFlashPhase;
	private long busterFlashTimer;
	private boolean rewardFlash;
	private boolean rewardFlashPhase;
	private long rewardTimer;
	private boolean timerFlashActive;
	private boolean timerFlashPhase;
	private long timerFlashTimer;
	private boolean scoreFlash;
	private boolean scoreFlashPhase;
	private long scoreFlashTimer;
	/**
	 * Darkened copy of the screen with the menu frame drawn on it, built once by tick when the
	 * menu opens.
	 */
	private Image menuBuffer;
	private Image menuSelImage;
	private int menuButtonH;
	private int menuButtonW;
	private int menuCapW;
	/**
	 * Pixels of the menu button image, read once and cut into three equal slices for each menu
	 * item.
	 */
	private int[] menuPixels;
	private int[] menuItemW;
	/**
	 * Tells tick to build menuBuffer on its next frame.
	 */
	private boolean menuPending;
	/**
	 * Record whether the pending exit is a quit or a restart, read when dialog 23 or purchase 10
	 * finishes.
	 */
	private boolean quitRequested;
	private boolean restartRequested;
	/**
	 * Set before leaving the screen; tick then returns at once.
	 */
	private boolean leaving;
	/**
	 * Bottom slot tapped last, which purchase 9 makes ready.
	 */
	private int busterIndex;
	private int menuGap;
	private String[] menuLabels;
	private int[] menuLeft;
	/**
	 * Tutorial popup on screen, or null; while it exists handlePointer passes touches to it first
	 * and the level timer is held.
	 */
	private MascotTutorial mascot;
	/**
	 * Number of possible moves counted by the last findMatches.
	 */
	private int matchCount;
	/**
	 * Lets dropGems recolour a falling gem to keep a move available; rolled in loadLevel and
	 * forced on by purchase 5.
	 */
	private boolean luckyRoll;
	/**
	 * Time of the last successful swap; swaps within 2000 ms of it raise comboCount.
	 */
	private long lastSwapTime;
	/**
	 * Time of the last combo step-down in tick.
	 */
	private long lastComboDecay;
	private int comboTextWidth;
	/**
	 * Set when a bomb effect goes off so the next dropGems plays sound 3 instead of sound 2.
	 */
	private boolean bombSoundFlag;
	/**
	 * Keeps dialog 26 from being offered again after it has been shown; cleared when a buster is
	 * used or purchase 5 succeeds.
	 */
	private boolean noBusterAlert;
	/**
	 * True once a press has turned into a drag, so its release is not treated as a tap.
	 */
	private boolean dragStarted;
	/**
	 * Kind of each task: 0 score, 1 time limit, 2 removal counts, and 100 or more a level-specific
	 * text from GameStrings.taskDescriptions.
	 */
	private int[] taskTypes;
	/**
	 * When the current popup opened; the timer is held at this instant and the popup's open time
	 * is added to bonusTimer when it closes.
	 */
	private long popupOpenTime;
	/**
	 * Swallows the next sound 2 so it doesn't follow a special sound.
	 */
	private boolean suppressNext;
	/**
	 * Set when a scoring pass starts slide copies; the refill then waits until every slide has
	 * ended.
	 */
	private boolean pendingRefresh = false;
	/**
	 * Asks tick to scan the board for matches on the next frame with nothing moving.
	 */
	public boolean ready = false;
	/**
	 * Column of the selected cell, or -1 for none.
	 */
	private int selCol = -1;
	/**
	 * Starts true: levels with a spread delay set it false in loadLevel until infectionStart
	 * arrives, and on other levels the first frame that finds no sick cell turns it off.
	 */
	private boolean infectionActive = true;
	private int screenState = 0;
	private int busterFrame = 0;
	/**
	 * Armed buster id, or -1: ids 0, 3 and 4 wait for taps on the board, while 1, 2 and 6 act on
	 * the next idle frame.
	 */
	private int actionMode = -1;
	/**
	 * Gem type targeted by buster 0, or -1.
	 */
	private int actionGemType = -1;
	/**
	 * Set when the 3 by 3 target is confirmed; tick then explodes that area.
	 */
	private boolean pendingHammer = false;
	/**
	 * Start of the level timer, or -1 before enterIdle; the bar only counts down once it is set.
	 */
	private long timerStart = -1L;
	private int bonusState = -1;
	/**
	 * Menu row under the current press, or -1 when the press landed between rows.
	 */
	private int menuIndex = 0;
	/**
	 * Guards the board arrays shared by handlePointer, the purchase handlers and tick's board
	 * pass.
	 */
	public Object lockObject = new Object();
	/**
	 * Guards the switch from the picker to play against tick drawing the picker.
	 */
	private Object stateLock = new Object();
	/**
	 * Guards closing the menu against tick drawing it.
	 */
	private Object menuLock = new Object();
	/**
	 * Multiplier applied to every score in addScore; quick successive swaps raise it and it falls
	 * by one every 2 seconds without a swap.
	 */
	private int comboCount = 1;
	private String comboText = "x1";
	/**
	 * Milliseconds without any pointer event before tick offers a hint dialog.
	 */
	private int idleTimeout = 20000;
	/**
	 * Time of the last pointer event, or -1 before any; tick also resets it after each idle offer.
	 */
	private long lastInputTime = -1L;
	/**
	 * Where the current press started, used to tell taps from drags; -1 before any press.
	 */
	private int pressX = -1;
	private int pressY = -1;
	private boolean touchDown = false;
	/**
	 * Position in gemSpawnSequence, raised before each tutorial spawn.
	 */
	private int spawnIndex = -1;
	/**
	 * True once the type-10 gem has been created; createGem makes only one per level.
	 */
	private boolean typeTenSpawned = false;
	/**
	 * Type of the last plain spawn, which the balancing rule tries not to repeat.
	 */
	private int lastSpawnType = -1;
	/**
	 * Set once a type-13 gem has been caught or bought off on certain levels; createGem then stops
	 * spawning new ones.
	 */
	public boolean bonusCaught = false;
	/**
	 * True while a type-13 gem is on the board; it blocks new ones and makes findMatches rank
	 * hints next to it lower.
	 */
	private boolean bombSpawned = false;
	/**
	 * Consecutive plain random spawns; after three in a row the next spawn uses the balancing
	 * rule.
	 */
	private int randomStreak = 0;
	/**
	 * Swap attempts made since the type-10 gem appeared; at 40, tick checks whether it is still
	 * above the bottom row.
	 */
	private int moveCounter = 0;
	/**
	 * Set by checkTasks once every counted task is met; createGem then spawns the type-10 gem, and
	 * checkTasks stops re-checking.
	 */
	private boolean allTasksDone = false;
	/**
	 * Bombs created on levels 27 and 55, whose task needs ten.
	 */
	private int bombsCreated = 0;
	/**
	 * Scratch list of up to four neighbour positions filled by spreadTrigger.
	 */
	private int[][] neighbors;
	/**
	 * FloatingText messages shown one at a time when no popup is up; guarded by msgLock.
	 */
	private Vector messages;
	private Object msgLock;
	/**
	 * Level index from LevelProgress, compared with fixed numbers to enable tutorials and
	 * level-specific tasks.
	 */
	private int levelNumber;
	public DiamondsGame app;
	private Image bgImage;
	private Image selImage;
	private Image selGemImage;
	private Image timerBar;
	private int timerBarW;
	private int timerBarH;
	/**
	 * The board, indexed [column][row] with row 0 at the top; after loadLevel every cell holds a
	 * Gem, and an empty cell is a Gem of type -1.
	 */
	public final Gem[][] cells;
	/**
	 * Copy of a special gem falling off the bottom of each column, or null.
	 */
	private Gem[] fallingGems;
	/**
	 * Copies sliding toward a group's centre while the original cells are cleared; an entry is
	 * nulled once its slide ends.
	 */
	private Gem[][] movingGems;
	/**
	 * Every cell's type as it was when the current scan began, so removals during the scan don't
	 * change which runs are found.
	 */
	private int[][] gemTypes;
	/**
	 * Every cell's effect taken with gemTypes; explodeAt only sets off a bomb or lightning whose
	 * effect was already there when the scan began, so a special gem made in this scan waits for a
	 * later one.
	 */
	private int[][] gemFlags;
	/**
	 * Floating score shown at a cell, dropped once now reaches its startTime.
	 */
	private FloatingScore[][] explosions;
	/**
	 * Points per cell during a scan; the first cell of each group collects the group's total.
	 */
	private int[][] gemScores;
	/**
	 * End time of the small explosion drawn at each cell, or 0.
	 */
	private long[][] gemExplodeTimes;
	/**
	 * End time of the large bomb explosion drawn at each cell, or 0.
	 */
	private long[][] bonusExplodeTimes;
	/**
	 * Group id of each cell in the current scan, -1 for none.
	 */
	private int[][] matchGroup;
	/**
	 * Size of each group, indexed by group id.
	 */
	private int[] groupSize;
	/**
	 * Gem type each grouped cell had, used to restore it before its effect fires and to give the
	 * slide copies their type.
	 */
	private int[][] groupType;
	/**
	 * Eight -1 values copied over the per-scan rows to reset them.
	 */
	private int[] zeroRow;
	/**
	 * Two indicator frames: frame 0 is drawn under each buster as the empty bar, and frame 1 over
	 * it, cropped to the charge gained.
	 */
	private Image[] busterIndicators;
	private int busterIndHalfH;
	private int busterIndW;
	private Image busterReady;
	/**
	 * Charge left per bottom slot; 0 or less means the buster is ready.
	 */
	private int[] busterCharges;
	/**
	 * Columns with an emptied cell that dropGems must shift and refill.
	 */
	private boolean[] columnDirty;
	/**
	 * Combo stamp last given to each column, so cascades in the same columns get a rising
	 * multiplier.
	 */
	private int[] groupStamp;
	/**
	 * Columns touched by the group being scored, turned into stamps in groupStamp after each
	 * group.
	 */
	private boolean[] columnScored;
	/**
	 * Ring of seven multiplier counters, one per combo stamp modulo 7.
	 */
	private int[] comboSlots;
	/**
	 * Latest combo stamp, raised once per scoring pass whose groups include a gem with its moving
	 * flag set.
	 */
	private int comboSlotsCount;
	/**
	 * First and last rows of each column not taken by a hole, set in loadLevel; falls and refills
	 * stay inside this range.
	 */
	private int[] colStart;
	private int[] colEnd;
	/**
	 * Column and row of the current hint, both Integer.MAX_VALUE when findMatches found none.
	 */
	private int[] hintPos;
	/**
	 * Centre of the 3 by 3 hammer area used by buster 3.
	 */
	private int[] targetCell;
	/**
	 * boardX and boardY are the board's width and height after the (8, 26) translation, while
	 * boardRight and boardBottom are its screen-space right and bottom edges used to map touches.
	 */
	private int boardX;
	private int boardY;
	private int boardRight;
	private int boardBottom;
	private Image[] wowImages;
	private Image[] superImages;
	private int[] wowPos;
	private int[] superPos;
	private Image expSheetSmall;
	private int expFrameW;
	private int expFrameH;
	private Image expSheetBig;
	private int expBigFrameW;
	private int expBigFrameH;
	private Image[] expVert;
	private Image expVertCen;
	/**
	 * Even share of the 64 cells per gem type; createGem favours types below it.
	 */
	private int targetShare;
	private Image[] cornerImages;
	/**
	 * Width of one slice of the nine-slice frame, which is also its border thickness.
	 */
	int tileSize;
	private int menuPanelW;
	private int menuPanelH;
	private int menuX;
	private int menuY;
	private BitmapFont font;
	private SoundPlayer sound;
	/**
	 * Buster id per slot, -1 for an empty one; setupBusters packs it down to the chosen ids, and
	 * it is empty on levels without busters.
	 */
	private int[] busterSlots;

	public GemBoardScreen(GameCanvas engine, DiamondsGame game)
	{
		// 480 by 800 is the layout size; fixed coordinates such as 673 for the buster row and 626
		// for the reward row assume it.
		super(engine, 480, 800);
		neighbors = new int[4][2];
		messages = new Vector();
		msgLock = new Object();
		levelNumber = LevelProgress.getLevelIndex();
		app = game;
		bgImage = DiamondsGame.loadImage("bck" + LevelProgress.world);
		selImage = DiamondsGame.loadImage("gSel");
		selGemImage = DiamondsGame.loadImage("gbckSel");
		timerBar = DiamondsGame.loadImage("timeBelk");
		timerBarW = timerBar.bitmap.getWidth();
		timerBarH = timerBar.bitmap.getHeight();

		// buster selection comes before the board
		boolean savedGame = LevelProgress.isUnlocked();

		// Picker screens label the two bottom buttons ACCEPT and MORE, play screens PAUSE and
		// HINT.
		loadButtons(savedGame ? 3 : 1);
		cells = new Gem[8][8];
		fallingGems = new Gem[8];
		movingGems = new Gem[8][8];
		gemTypes = new int[8][8];
		gemFlags = new int[8][8];
		explosions = new FloatingScore[8][8];
		gemScores = new int[8][8];
		gemExplodeTimes = new long[8][8];
		bonusExplodeTimes = new long[8][8];
		matchGroup = new int[8][8];
		// Room for 21 group ids in one scan.
		groupSize = new int[21];
		groupType = new int[8][8];
		zeroRow = new int[8];

		// Reset template copied over the per-scan rows with System.arraycopy.
		for (int i = 0; i < 8; i++)
		{
			zeroRow[i] = -1;
		}
		busterIndicators = Gem.splitFrames("busterInd", 2);
		busterIndHalfH = (busterIndicators[0].bitmap.getHeight() >> 1);
		busterIndW = busterIndicators[0].bitmap.getWidth();
		busterReady = DiamondsGame.loadImage("busterReady");
		busterCharges = new int[4];

		columnDirty = new boolean[8];
		groupStamp = new int[8];
		columnScored = new boolean[8];
		comboSlots = new int[8];
		comboSlotsCount = 0;
		colStart = new int[8];
		colEnd = new int[8];
		hintPos = new int[2];
		targetCell = new int[2];
		// Gem assets must be loaded before loadLevel, which creates gems and reads Gem.gemFrames
		// for the reward icons.
		Gem.loadAssets(game);

		// The board is drawn translated by (8, 26), so adding those offsets gives its screen
		// edges; boardX and boardY also serve as the clip size and as the box in which the banners
		// are centred.
		boardX = Gem.columnStep * 8 - 9;
		boardY = (Gem.rowStep * 8) - 10;
		boardRight = (boardX + 8);
		boardBottom = (boardY + 26);

		wowImages = Gem.splitFrames("wow", 7);
		superImages = Gem.splitFrames("super", 4);
		// Halving the space left around the first frame centres the banner in the board box.
		wowPos = new int[]
		{
			(boardX - wowImages[0].bitmap.getWidth()) >> 1, (boardY - wowImages[0].bitmap.getHeight()) >> 1
		};
		superPos = new int[]
		{
			(boardX - superImages[0].bitmap.getWidth()) >> 1, (boardY - superImages[0].bitmap.getHeight()) >> 1
		};
		expSheetSmall = DiamondsGame.loadImage("expS");
		// Each explosion sheet holds eight frames side by side; tick shows one per 45 ms across a
		// 360 ms explosion.
		expFrameW = expSheetSmall.bitmap.getWidth() / 8;
		expFrameH = expSheetSmall.bitmap.getHeight();
		expSheetBig = DiamondsGame.loadImage("expB");
		expBigFrameW = expSheetBig.bitmap.getWidth() / 8;
		expBigFrameH = expSheetBig.bitmap.getHeight();

		// Runs after Gem.loadAssets and before targetShare, which divides by levelInfo.typeCount.
		loadLevel(LevelProgress.world, LevelProgress.level);

		expVert = new Image[6];
		expVertCen = DiamondsGame.loadImage("expVertCen");
		for (int i = 0; i < 6; i++)
		{
			expVert[i] = DiamondsGame.loadImage("expVert" + i);
		}

		// With 6 gem types each is expected on 64 / 6 = 10 cells.
		targetShare = 64 / levelInfo.typeCount;

		FloatingScore.initStatics(Gem.cellSize, Gem.rowStep, game);
		cornerImages = DiamondsGame.makeNineSlices(DiamondsGame.loadImage("dc"));
		tileSize = cornerImages[0].bitmap.getWidth();

		// A picker level builds the picker first and sets busterSlots there; otherwise levels 6
		// and 7 get buster id 3 in one fixed slot, and all other levels play without busters.
		if (savedGame)
		{
			layoutBoard();
		}
		else
		{
			if (levelNumber == 6 || levelNumber == 7)
			{
				busterSlots = new int[]
				{
					3
				};
				setupBusters();
			}
			else
			{
				busterSlots = new int[0];
			}
		}

		// For the 480 by 800 layout the menu panel is 432 by 560 at (24, 120).
		menuPanelW = (int) (width * 0.9);
		menuPanelH = (int) (height * 0.7);
		menuX = (width - menuPanelW) / 2;
		menuY = (height - menuPanelH) / 2;
		font = game.font;
		ready = true;
		// playSound ids index this list in order, so id 2 is the sound played by dropGems and id 4
		// the one played when the type-10 gem appears.
		sound = new SoundPlayer(new String[]
		{
			"sswok", "sswfail", "sexl", "sexlb", "sfg", "seg", "sfig", "std", "ssk", "sf", "sbr"
		});
		// Measures "x1" so tick can right-align the combo text from the first frame.
		setComboText(1);
	}

	/**
	 * Sets off the bomb or lightning of a grouped cell whose effect was there when the scan began,
	 * returning the extra points from its blast; cells without one return 0 and are left alone.
	 */
	private int explodeCell(int col, int row, long when, int mode)
	{
		int add = 0;
		if (gemFlags[col][row] != 0)
		{
			// removeGem has already turned the cell to -1 during the scan, and explodeAt returns 0
			// for -1, so the group's type is put back first.
			cells[col][row].setType(groupType[col][row]);
			add = explodeAt(col, row, when, 0, mode);
		}
		return add;
	}

	/**
	 * Clears one cell according to its effect and returns scoreVal plus any blast points; an empty
	 * cell or another effect returns 0, and mode is passed on to removeGem. A bomb or lightning
	 * only goes off when gemFlags holds the same effect.
	 */
	private int explodeAt(int col, int row, long delay, int scoreVal, int mode)
	{
		if (cells[col][row].type == -1)
		{
			scoreVal = 0;
		}
		else
		{
			switch (cells[col][row].effect)
			{
			// A plain gem is removed and scoreVal comes back unchanged, which is how each
			// neighbour hit by a bomb counts 50.
			case 0: // NORMAL
				removeGem(col, row, delay, mode);
				columnScored[col] = true;
				break;
			// Worked example: a bomb with eight plain neighbours returns scoreVal + 8 * 50 =
			// scoreVal + 400; a neighbour that is itself a primed bomb chains its own blast.
			case 1: // BOMB
				if (gemFlags[col][row] == 1)
				{
					// The effect is cleared before the recursive call so the cell is removed as a
					// plain gem instead of going off again.
					setGemState(col, row, 0);
					explodeAt(col, row, 0L, 0, mode);
					// End time of the large explosion, drawn by tick from the eight-frame sheet.
					bonusExplodeTimes[col][row] = delay;
					bombSoundFlag = true;
					int bombScore = 0;
					if (col > 0)
					{
						// Each of the up to eight neighbours is worth 50 and is removed with mode
						// 2, which removes it even when tickRope() leaves it ropes. Edge checks keep
						// the 3x3 inside the 8x8 board.
						bombScore += explodeAt(col - 1, row, 0L, 50, 2);
						if (row > 0)
							bombScore += explodeAt(col - 1, row - 1, 0L, 50, 2);
						if (row < 7)
							bombScore += explodeAt(col - 1, row + 1, 0L, 50, 2);
					}
					if (col < 7)
					{
						bombScore += explodeAt(col + 1, row, 0L, 50, 2);
						if (row > 0)
							bombScore += explodeAt(col + 1, row - 1, 0L, 50, 2);
						if (row < 7)
							bombScore += explodeAt(col + 1, row + 1, 0L, 50, 2);
					}
					if (row > 0)
						bombScore += explodeAt(col, row - 1, 0L, 50, 2);
					if (row < 7)
						bombScore += explodeAt(col, row + 1, 0L, 50, 2);
					scoreVal += bombScore;
				}
				else
				{
					scoreVal = 0;
				}
				break;
			case 2: // LIGHTNING
				// Removes every cell of the lightning gem's type anywhere on the board at 100
				// points each, using mode 3.
				if (gemFlags[col][row] == 2)
				{
					// Read before the self-removal below, which sets this cell's type to -1.
					int targetType = cells[col][row].type;
					int sparkScore = 0;
					setGemState(col, row, 0);
					explodeAt(col, row, delay, 0, mode);
					for (int w = 0; w < 8; w++)
					{
						for (int h = 0; h < 8; h++)
						{
							if (cells[w][h].type == targetType)
								sparkScore += explodeAt(w, h, delay, 100, 3);
						}
					}
					scoreVal += sparkScore;
				}
				else
				{
					scoreVal = 0;
				}
				break;
			default:
				scoreVal = 0;
				break;
			}
		}
		return scoreVal;
	}

	/**
	 * Builds a button image whose width is the text width plus 130, from three equal slices of the
	 * source pixels: the left third as the left end, the middle third tiled under a clip, and the
	 * right third as the right end. First it copies in the part of bgImage the button will cover,
	 * the bottom-left corner for wide buttons and the bottom-right otherwise, matching where tick
	 * draws them with anchors 36 and 40.
	 */
	private Image makeButton(String text, int[] px, int w, int h, boolean wide)
	{
		int corner = w / 3;
		int txtW = app.font.stringWidth(text) + 130;
		Image img = Image.createBlank(txtW, h);
		Graphics g = img.getGraphics();
		g.drawImageAligned(bgImage, wide ? 0 : txtW, h, wide ? 36 : 40);
		g.drawPixels(px, 0, w, 0, 0, corner, h);
		g.setClip(corner, 0, txtW - (corner << 1), h);
		for (int x = corner; x < txtW - corner; x += corner)
		{
			g.drawPixels(px, corner, w, x, 0, corner, h);
		}
		g.setClip(0, 0, txtW, h);
		g.drawPixels(px, corner << 1, w, txtW - corner, 0, corner, h);
		// Minus binds tighter than shift, so h - lineHeight >> 1 is (h - lineHeight) / 2, which
		// centres the text vertically; for example 70 and 30 give 20.
		app.font.drawString(g, text, txtW >> 1, h - app.font.lineHeight >> 1, 2);
		return img;
	}

	/**
	 * Puts a copy of the cell in movingGems that slides toward the target cell with the group's
	 * type while the real cell is being removed; its small explosion is cancelled so only the
	 * slide shows. isLocked and tick's tied flag wait on these copies.
	 */
	private void startMoveAnim(int col1, int row1, int col2, int row2, int type)
	{
		movingGems[col1][row1] = cells[col1][row1].copy();
		movingGems[col1][row1].startMoveTo(cells[col2][row2], now);
		movingGems[col1][row1].setType(type);
		gemExplodeTimes[col1][row1] = 0L;
	}

	/**
	 * Starts the swap animation of two neighbouring gems. Only when save is true (the swap makes a
	 * line) are the two cells exchanged and a scan requested; otherwise the combo resets and sound
	 * 1 plays. Direction codes are 1 left, 2 right, 4 up and 8 down, as handlePointer passes them.
	 */
	private void swapGems(int col1, int row1, int col2, int row2, int dir, boolean save)
	{
		// During the first tutorial only the scripted swap is accepted; any other moves the popup
		// to its retry page and returns without animating.
		if (mascot != null && mascot.mascotIndex == 1)
		{
			switch (mascot.pageIndex)
			{
			case 2:
			case 3:
				if (row1 == 2 && row2 == 2 && (col1 == 1 && col2 == 2 || col1 == 2 && col2 == 1))
				{
					mascot.gotoPage(4); //OK
					break;
				}
				mascot.gotoPage(3); //WRONG
				return;
			case 5:
			case 6:
				if (row1 == 2 && row2 == 2 && (col1 == 2 && col2 == 3 || col1 == 3 && col2 == 2))
				{
					mascot.gotoPage(7); //OK
					break;
				}
				mascot.gotoPage(6); //WRONG
				return;
			case 7:
			case 8:
				if (col1 == 1 && col2 == 1 && (row1 == 4 && row2 == 5 || row1 == 5 && row2 == 4))
				{
					mascot.gotoPage(9); //OK
					break;
				}
				mascot.gotoPage(8); //WRONG
				return;
			default:
				break;
			}
		}
		Gem g1 = cells[col1][row1];
		Gem g2 = cells[col2][row2];
		long when = now;
		g1.startSwap(dir, save, when);
		// The second gem moves the opposite way: 1 and 4 are doubled to 2 and 8, while 2 and 8 are
		// halved to 1 and 4.
		g2.startSwap((dir != 2 && dir != 8) ? dir << 1 : dir >> 1, save, when);
		if (save)
		{
			Gem tmp = cells[col1][row1];
			cells[col1][row1] = cells[col2][row2];
			cells[col2][row2] = tmp;
			// Makes tick scan for matches once the swap animation ends.
			ready = true;
			// Successful swaps within 2 seconds of the last one raise the combo; on level 65 a
			// combo of 5 completes its level task.
			if (now - lastSwapTime <= 2000L)
			{
				comboCount++;
				if (levelNumber == 65 && comboCount >= 5 && markBonusTask())
				{
					checkTasks();
				}
				setComboText(comboCount);
			}
			lastSwapTime = now;
			playSound(0);
		}
		else
		{
			comboCount = 1;
			setComboText(comboCount);
			comboText = "x1";
			playSound(1);
		}
		// Once the type-10 gem exists, each swap attempt counts toward the 40-swap check in tick.
		if (typeTenSpawned)
		{
			moveCounter++;
		}
	}

	/**
	 * Offers a found move to the hint. An ordinary candidate wins when it lies higher (smaller
	 * row) than the stored one or the stored one touches a type-13 gem; a special candidate is
	 * kept only when nothing is stored yet or it lies higher than a stored special one. For
	 * example, with an ordinary hint at row 5 stored, a special one at row 2 is ignored.
	 */
	private void noteCandidate(int col, int row, boolean special)
	{
		if (special)
		{
			if (hintPos[1] == Integer.MAX_VALUE || (preferFlag && hintPos[1] > row))
			{
				hintPos[0] = col;
				hintPos[1] = row;
				preferFlag = true;
			}
		}
		else if (hintPos[1] > row || preferFlag)
		{
			hintPos[0] = col;
			hintPos[1] = row;
			preferFlag = false;
		}
	}

	/**
	 * Queues a floating message under msgLock; tick draws the first queued one until it finishes
	 * and then removes it.
	 */
	private void addMessage(String text)
	{
		synchronized (msgLock)
		{
			messages.addElement(new FloatingText(this, text));
		}
	}

	/**
	 * Draws a nine-slice frame of the given size from cornerImages: corners 0, 2, 6 and 8, edges
	 * 1, 7, 3 and 5, and centre 4, each edge and the centre tiled in steps of two tile widths
	 * inside a clip so partial tiles are cut off. The clip is left on the centre area when it
	 * returns.
	 */
	void drawFrame(Graphics g, int width, int height)
	{
		int ts2 = tileSize << 1;
		int right = width - tileSize;
		int bottom = height - tileSize;
		int midW = width - ts2;
		int midH = height - ts2;
		g.drawImageAligned(cornerImages[0], 0, 0, 20);
		g.drawImageAligned(cornerImages[2], right, 0, 20);
		g.drawImageAligned(cornerImages[6], 0, height - tileSize, 20);
		g.drawImageAligned(cornerImages[8], right, height - tileSize, 20);
		g.setClip(tileSize, 0, midW, tileSize);
		for (int x = tileSize; x < right; x += ts2)
			g.drawImageAligned(cornerImages[1], x, 0, 20);
		g.setClip(tileSize, bottom, midW, tileSize);
		for (int x = tileSize; x < right; x += ts2)
			g.drawImageAligned(cornerImages[7], x, bottom, 20);
		g.setClip(0, tileSize, tileSize, midH);
		for (int y = tileSize; y < bottom; y += ts2)
			g.drawImageAligned(cornerImages[3], 0, y, 20);
		g.setClip(right, tileSize, tileSize, midH);
		for (int y = tileSize; y < bottom; y += ts2)
			g.drawImageAligned(cornerImages[5], right, y, 20);
		g.setClip(tileSize, tileSize, midW, midH);
		for (int x = tileSize; x < right; x += ts2)
		{
			for (int y = tileSize; y < bottom; y += ts2)
			{
				g.drawImageAligned(cornerImages[4], x, y, 20);
			}
		}
	}

	/**
	 * Fills a grid from a text layout: '<', then for each column eight digits 0 to 7 giving the
	 * types from row 0 down, then '|'. For example "<05142150|" makes column 0 rows 0 to 7 types
	 * 0, 5, 1, 4, 2, 1, 5, 0. Any format problem, including running off the end of the text,
	 * becomes an Error carrying the text still unread.
	 */
	private static void loadBoard(Gem[][] g, String boardStr)
	{
		try
		{
			if (boardStr.charAt(0) != '<')
			{
				throw new Exception("missing '<' as first char in board string");
			}
			boardStr = boardStr.substring(1);
			for (int w = 0; w < 8; w++)
			{
				for (int h = 0; h < 8; h++)
				{
					int type = boardStr.charAt(h) - 48;
					if (type < 0 || type >= 8)
					{
						throw new Exception("illegal gem at w,h=" + w + "," + h);
					}
					g[w][h] = new Gem(type, w, h);
				}
				if (boardStr.charAt(8) != '|')
				{
					throw new Exception("missing '|' as last char of board string column part, w=" + w);
				}
				// Drops the eight digits and the '|' so the next column starts at index 0.
				boardStr = boardStr.substring(9);
			}
		}
		catch (Exception excp)
		{
			throw new Error("fillBoardWithGems: " + excp.getMessage() + " (boardString=" + boardStr + ")");
		}
	}

	/**
	 * Tells whether swapping two horizontal neighbours (col1 left of col2, same row) makes a line:
	 * t1 landing at col2 with two of its kind above or below it or two more to its right, or t2
	 * landing at col1 with two above or below or two more to its left. handlePointer passes the
	 * result to swapGems as save.
	 */
	private boolean wouldMatch(int col1, int row1, int col2, int row2)
	{
		int t1 = cells[col1][row1].type;
		int t2 = cells[col2][row2].type;
		boolean result = hasRowMatch(col2, row2, t1);
		result |= (col2 < 6 && cells[col2 + 1][row2].type == t1 && cells[col2 + 2][row2].type == t1);
		result |= hasRowMatch(col1, row1, t2);
		result |= (col1 > 1 && cells[col1 - 1][row2].type == t2 && cells[col1 - 2][row2].type == t2);
		return result;
	}

	/**
	 * Nearest-neighbour resize of a pixel array to 40 by 40: output pixel (x, y) takes source
	 * pixel (x*srcW/40, y*srcH/40), so from a 60 by 60 source, output (10, 10) reads (15, 15).
	 */
	private static int[] scaleTo40(int[] src, int srcW, int srcH)
	{
		int[] out = new int[1600];
		for (int y = 0; y < 40; y++)
		{
			int srcY = (y * srcH) / 40;
			for (int x = 0; x < 40; x++)
			{
				out[y * 40 + x] = src[x * srcW / 40 + srcW * srcY];
			}
		}
		return out;
	}

	/**
	 * Centres the chosen buster's name over the panel and wraps its description inside the panel's
	 * borders, starting at textY.
	 */
	private void showItemInfo(int index)
	{
		busterLabelX = panelX + ((panelW - app.font.stringWidth(GameStrings.bonusNames[index])) >> 1);
		busterText = new WrappedText(canvas, panelX + tileSize, textY, panelW - (tileSize << 1), GameStrings.bonusDescriptions[index], app.font);
	}

	/**
	 * Removes one gem for a match or blast: counts it against the removal task and buster charges,
	 * turns the cell to -1 with its explosion time, marks the column for dropGems, and calls
	 * tickRope, cure and thawIfIce on its four neighbours. Hole cells (type 15) and the type-10
	 * gem are skipped entirely.
	 */
	private void removeGem(int col, int row, long delay, int mode)
	{
		Gem gem = cells[col][row];
		if (gem.type != 15 && gem.type != 10)
		{
			// Only the first tracked entry for this type is lowered; rewardTypes lists each type
			// once, so this is that type's counter.
			for (int i = 0; i < rewardTypes.length; i++)
			{
				if (rewardTypes[i] == gem.type && rewardCounts[i] > 0)
				{
					rewardCounts[i]--;
					rewardLabels[i] = "" + rewardCounts[i];
					break;
				}
			}
			if (busterSlots.length > 0)
			{
				for (int i = 0; i < busterSlots.length; i++)
				{
					// Every slot charged by this type loses one; reaching exactly 0 plays sound
					// 10, and going below is clamped to 0 so the slot stays ready.
					if (busterSlots[i] != -1 && busterGemTypes[busterSlots[i]] == gem.type)
					{
						if (--busterCharges[i] < 0)
						{
							busterCharges[i] = 0;
						}
						else if (busterCharges[i] == 0)
						{
							playSound(10);
						}
					}
				}
			}
			// A gem survives while tickRope() leaves it ropes, unless mode is 2, which always
			// removes it. Removing it also hits, cures and unlocks its four neighbours.
			if (gem.tickRope() || gem.type != 11 || mode == 2)
			{
				// A type-13 gem removed here earns 1000 points through onBonusTrigger.
				if (gem.type == 13)
				{
					onBonusTrigger(2, true);
				}
				// With type -1, a later explodeAt on this cell in the same pass returns 0.
				gem.type = -1;
				gemExplodeTimes[col][row] = delay;
				columnDirty[col] = true;
				// A type-13 neighbour queues dialog 13 through onBonusTrigger when mode is 0; with
				// any other mode that call does nothing.
				if (col > 0)
				{
					cells[col - 1][row].tickRope();
					cells[col - 1][row].cure();
					cells[col - 1][row].thawIfIce();
					if (cells[col - 1][row].type == 13)
						onBonusTrigger(mode, false);
				}
				if (col < 7)
				{
					cells[col + 1][row].tickRope();
					cells[col + 1][row].cure();
					cells[col + 1][row].thawIfIce();
					if (cells[col + 1][row].type == 13 && mode == 0)
						onBonusTrigger(mode, false);
				}
				if (row > 0)
				{
					cells[col][row - 1].tickRope();
					cells[col][row - 1].cure();
					cells[col][row - 1].thawIfIce();
					if (cells[col][row - 1].type == 13 && mode == 0)
						onBonusTrigger(mode, false);
				}
				if (row < 7)
				{
					cells[col][row + 1].tickRope();
					cells[col][row + 1].cure();
					cells[col][row + 1].thawIfIce();
					if (cells[col][row + 1].type == 13 && mode == 0)
						onBonusTrigger(mode, false);
				}
			}
			// Levels 46 and 71 check after each removal whether any type-8 cell is left.
			if (levelNumber != 46 && levelNumber != 71)
			{
				return;
			}
			// the task is done once no wall is left on the board
			boolean found = false;
			search:
			for (int i = 0; i < 8; i++)
			{
				for (int j = 0; j < 8; j++)
				{
					if (cells[i][j].type == 8)
					{
						found = true;
						break search;
					}
				}
			}
			if (!found && markBonusTask())
				checkTasks();
		}
	}

	/**
	 * Reacts to a type-13 gem: event 0 queues dialog 13; otherwise, when the gem itself was
	 * cleared or fell off (fromBlast true), it pays 1000 points, allows a new one to spawn, and
	 * counts as caught on levels 1 and 54, where level 54 also completes its task.
	 */
	private void onBonusTrigger(int eventType, boolean fromBlast)
	{
		if (eventType == 0)
		{
			app.queueDialog(13, null);
		}
		else if (fromBlast)
		{
			addScore(1000);
			bombSpawned = false;
			if (levelNumber == 1)
				bonusCaught = true;
			if (levelNumber == 54 && markBonusTask())
			{
				checkTasks();
				bonusCaught = true;
			}
		}
	}

	/**
	 * Stops tick by setting leaving and brings up end dialog 18: at once when timeUp is true,
	 * queued otherwise.
	 */
	private void endGame(boolean timeUp)
	{
		leaving = true;
		app.closeDialog();
		if (timeUp)
		{
			app.showDialog(18, null);
		}
		else
		{
			app.queueDialog(18, null);
		}
	}

	/**
	 * Tells whether type placed at (col, row) would sit in a vertical line of three in its column:
	 * between two of that type, below two, or above two; edge checks keep row - 2 and row + 2 on
	 * the board.
	 */
	private boolean hasRowMatch(int col, int row, int type)
	{
		return ((row > 0 && row < 7 && cells[col][row - 1].type == type && cells[col][row + 1].type == type) || (row > 1 && cells[col][row - 1].type == type && cells[col][row - 2].type == type) || (row < 6 && cells[col][row + 1].type == type && cells[col][row + 2].type == type));
	}

	/**
	 * Vertical counterpart of wouldMatch for neighbours in one column with row1 above row2: t1
	 * landing at row2 with two of its kind beside it or two more below, or t2 landing at row1 with
	 * two beside it or two more above.
	 */
	private boolean wouldMatchSwap(int col1, int row1, int col2, int row2)
	{
		int t1 = cells[col1][row1].type;
		int t2 = cells[col2][row2].type;
		boolean result = hasColumnMatch(col2, row2, t1);
		result |= (row2 < 6 && cells[col2][row2 + 1].type == t1 && cells[col2][row2 + 2].type == t1);
		result |= hasColumnMatch(col1, row1, t2);
		result |= (row1 > 1 && cells[col1][row1 - 1].type == t2 && cells[col1][row1 - 2].type == t2);
		return result;
	}

	/**
	 * Makes the two bottom buttons from the gameButton pixels and sets the three tap rectangles;
	 * an scrId other than 1 or 3 leaves the button images unchanged.
	 */
	private void loadButtons(int scrId)
	{
		Image demo = GameScreen.loadImage("gameButton");
		int w = demo.bitmap.getWidth();
		int h = demo.bitmap.getHeight();
		int[] px = new int[w * h];
		// Reads the whole image into px with a row stride of w, the layout makeButton slices by
		// thirds.
		demo.readPixels(px, w, w, h);
		switch (scrId)
		{
		case 1:
			pauseButton = makeButton("PAUSE", px, w, h, true);
			hintButton = makeButton("HINT", px, w, h, false);
			break;
		case 3:
			hintButton = makeButton("ACCEPT", px, w, h, false);
			pauseButton = makeButton("MORE", px, w, h, true);
			break;
		default:
			break;
		}
		// Each rectangle reaches 2 pixels past the button and past the screen edge so taps right
		// at the edge still count.
		primaryRect = new int[]
		{
			width - hintButton.bitmap.getWidth() - 2, height - hintButton.bitmap.getHeight() - 2, width + 2, height + 2
		};
		menuRect = new int[]
		{
			-2, height - pauseButton.bitmap.getHeight() - 2, pauseButton.bitmap.getWidth() + 2, height + 2
		};
		bannerRect = new int[]
		{
			0, GameLayout.timerBarPosition[1], width, GameLayout.timerBarPosition[1] + timerBarH
		};
		System.gc();
	}

	/**
	 * Selects a cell with a marker that blinks every 700 ms in tick; used for hints and the
	 * tutorial.
	 */
	private void setSelection(int col, int row)
	{
		selActive = true;
		selBlinkTime = now;
		selBlinkOn = true;
		selCol = col;
		selRow = row;
	}

	/**
	 * Leaves the level: when progress isn't saved after every level and this level isn't a
	 * checkpoint, dialog 23 asks first, and its answer is handled in onDialogResult case 23 or by
	 * purchase 10; otherwise it returns to the menu at once.
	 */
	private void requestExit(boolean quit)
	{
		restartRequested = false;
		quitRequested = quit;
		if (!DiamondsGame.saveEveryLevel && !LevelProgress.isCheckpoint())
		{
			app.closeDialog();
			app.showDialog(23, null);
		}
		else
		{
			gotoMenu(false);
		}
	}

	/**
	 * Horizontal counterpart of hasRowMatch: type at (col, row) would sit between, right of, or
	 * left of two of that type in its row.
	 */
	private boolean hasColumnMatch(int col, int row, int type)
	{
		return ((col > 0 && col < 7 && cells[col - 1][row].type == type && cells[col + 1][row].type == type) || (col > 1 && cells[col - 1][row].type == type && cells[col - 2][row].type == type) || (col < 6 && cells[col + 1][row].type == type && cells[col + 2][row].type == type));
	}

	/**
	 * Puts id in the first empty picker slot while fewer than the owned number of slots are used.
	 * The picker counts as full when the used count reaches the owned slots, the unlocked busters
	 * or four; with every owned slot already used, it offers more slots instead.
	 */
	private void addBuster(int id)
	{
		if (busterCount < LevelProgress.getBonusCount())
		{
			for (int i = 0; i < busterSlots.length; i++)
			{
				if (busterSlots[i] == -1)
				{
					busterSlots[i] = id;
					busterCount++;
					if (busterCount == LevelProgress.getBonusCount() || busterCount == LevelProgress.countUnlockedBonuses() || busterCount == 4)
					{
						slotsFull = true;
					}
					return;
				}
			}
			return;
		}
		showNoMoreSlots();
	}

	/**
	 * Gives the cell an effect (1 bomb, 2 lightning) with its sound. Levels 27 and 55 count bombs
	 * toward their task and level 40 completes its task on a lightning gem; suppressNext keeps the
	 * drop sound that follows from playing over this one.
	 */
	private void setGemState(int col, int row, int state)
	{
		if (state == 1)
		{
			if (levelNumber == 27)
			{
				countBombs();
			}
			else if (levelNumber == 55)
			{
				countBombs();
			}
			playSound(6);
			suppressNext = true;
		}
		else if (state == 2)
		{
			playSound(5);
			suppressNext = true;
		}
		if (levelNumber == 40 && state == 2 && markBonusTask())
		{
			checkTasks();
		}
		cells[col][row].effect = state;
	}

	/**
	 * Leaves for another screen, 3 when restarting and 102 otherwise, after closing any dialog;
	 * leaving stops tick first.
	 */
	private void gotoMenu(boolean restart)
	{
		restartRequested = false;
		leaving = true;
		canvas.transition = 2;
		app.closeDialog();
		app.switchScreen(restart ? 3 : 102);
	}

	/**
	 * True while a slide copy is active in any cell below (x, y) in the same column; swaps from
	 * such cells are refused.
	 */
	private boolean isLocked(int x, int y)
	{
		for (int i = y + 1; i < 8; i++)
		{
			if (movingGems[x][i] != null)
				return true;
		}
		return false;
	}

	/**
	 * Gives ms back to a timed level. The clamp keeps elapsed time from going negative: 10 s into
	 * a 60 s level, adding 60000 caps bonusTimer at 10000, so the bar shows the full limit and no
	 * more.
	 */
	private void addBonusTime(int ms)
	{
		if (levelInfo.timeLimit != -1)
		{
			bonusTimer += ms;
			if (now - timerStart - bonusTimer < 0L)
			{
				bonusTimer = (int) (now - timerStart);
			}
		}
	}

	/**
	 * Opens tutorial popup scrId in a box two thirds of the screen wide at the right edge and
	 * height/3 - height/20 tall; for 480 by 800 that is 320 by 226 at x 160 and, unless overrideY
	 * is given, y 573. Because / binds tighter than <<, width / 3 << 1 is (width / 3) * 2.
	 */
	private void showPopup(int scrId, int overrideY)
	{
		popupOpenTime = now;
		mascot = new MascotTutorial(canvas, width - (width / 3 << 1), overrideY == -1 ? height - (height / 3 - height / 20) - 1 : overrideY, width / 3 << 1, height / 3 - height / 20,
				new Integer(scrId), app.font);
	}

	/**
	 * Keeps the combo label and its pixel width in step; tick right-aligns the label by that
	 * width.
	 */
	private void setComboText(int mult)
	{
		comboText = "x" + mult;
		comboTextWidth = app.font.stringWidth(comboText);
	}

	/**
	 * True when any of the four orthogonal neighbours is a type-13 gem; findMatches uses it to
	 * rank hints.
	 */
	private boolean adjacentToBomb(int col, int row)
	{
		return ((col > 0 && cells[col - 1][row].type == 13) || (col < 7 && cells[col + 1][row].type == 13) || (row > 0 && cells[col][row - 1].type == 13) || (row < 7 && cells[col][row + 1].type == 13));
	}

	/**
	 * Scales amount by comboCount, adds it to roundScore and takes it off scoreTarget, then
	 * re-checks the tasks; for example 70 points at combo 3 lowers the target by 210.
	 */
	private final void addScore(int amount)
	{
		int multiplied = comboCount * amount;
		roundScore += multiplied;
		scoreTarget -= multiplied;
		checkTasks();
	}

	/**
	 * If (col, row) is sick, infects one random orthogonal neighbour for which isGem holds and
	 * returns true; it returns false when the cell isn't sick or has no such neighbour, so tick's
	 * search moves on.
	 */
	private boolean spreadTrigger(int col, int row)
	{
		boolean success = false;
		if (cells[col][row].isSick())
		{
			int count = 0;
			if (col > 0 && cells[col - 1][row].isGem())
			{
				neighbors[count][0] = col - 1;
				neighbors[count++][1] = row;
			}
			if (col < 7 && cells[col + 1][row].isGem())
			{
				neighbors[count][0] = col + 1;
				neighbors[count++][1] = row;
			}
			if (row > 0 && cells[col][row - 1].isGem())
			{
				neighbors[count][0] = col;
				neighbors[count++][1] = row - 1;
			}
			if (row < 7 && cells[col][row + 1].isGem())
			{
				neighbors[count][0] = col;
				neighbors[count++][1] = row + 1;
			}
			if (count != 0)
			{
				int idx = DiamondsGame.randomInt(count);
				cells[neighbors[idx][0]][neighbors[idx][1]].infect();
				success = true;
			}
		}
		return success;
	}

	/**
	 * Points for a group of count gems: 10 for 3, 70 for 4, 500 for 5, 2000 for 6, 10000 for 7 and
	 * 80000 for 8; larger groups score 0 here.
	 */
	private static int comboBonus(int count)
	{
		int result;
		switch (count)
		{
		case 3:
			result = 10;
			break;
		case 4:
			result = 70;
			break;
		case 5:
			result = 500;
			break;
		case 6:
			result = 2000;
			break;
		case 7:
			result = 10000;
			break;
		case 8:
			result = 80000;
			break;
		default:
			result = 0;
			break;
		}
		return result;
	}

	/**
	 * Plain gem types are 0 to 7; specials use 8 and above and -1 is empty.
	 */
	private boolean isNormalGem(int col, int row)
	{
		return (cells[col][row].type < 8 && cells[col][row].type >= 0);
	}

	/**
	 * True for a plain gem whose drawn y is still above its column's first playable row, that is,
	 * one still falling in from above; dropGems recolours only such gems.
	 */
	private boolean isMovable(int col, int row)
	{
		return (cells[col][row].y < colStart[col] * Gem.rowStep && cells[col][row].type < 8 && cells[col][row].type != -1);
	}

	/**
	 * Lays out the buster picker: a framed panel over the area above the timer bar, four empty
	 * loadout slots, bright and dimmed frames for the seven busters, and their positions in a row
	 * of three above a row of four.
	 */
	private void layoutBoard()
	{
		int absTop = GameLayout.timerBarPosition[1] + timerBar.bitmap.getHeight();

		panelW = (int) (width * 0.9);
		// The panel is 90 percent of the width and of the height down to the timer bar's bottom
		// edge, centred in that area.
		panelH = (int) (absTop * 0.9);
		panelX = (width - panelW) >> 1;
		panelY = (absTop - panelH) >> 1;

		panelImage = Image.createBlank(panelW, panelH);
		Graphics g = panelImage.getGraphics();
		// Copies the matching part of the background into the panel so the frame's transparent
		// parts show it.
		g.drawImageAligned(bgImage, -panelX, -panelY, 20);
		drawFrame(g, panelW, panelH);
		System.gc();

		int frameW = tileSize << 1;
		busterSlots = new int[4];

		for (int i = 0; i < 4; i++)
		{
			busterSlots[i] = -1;
		}
		busterAnimA = new Image[7][6];
		for (int i = 0; i < 7; i++)
		{
			busterAnimA[i] = Gem.splitFrames("buster" + i, 6);
		}

		busterAnimB = new Image[7][6];
		for (int i = 0; i < 7; i++)
		{
			for (int j = 0; j < 6; j++)
			{
				// Dimmed copies are drawn for busters that aren't unlocked.
				busterAnimB[i][j] = DiamondsGame.dimmed(busterAnimA[i][j]);
			}
		}
		busterW = busterAnimA[0][0].bitmap.getWidth();
		busterH = busterAnimA[0][0].bitmap.getHeight();
		busterSlotPos = new int[7][2];

		// Splits the leftover width into four equal gaps around three icons (five around four in
		// the second row); for example a 432 panel, 18-pixel tiles and 100-pixel icons give (432 -
		// 36 - 300) / 4 = 24.
		int hSpacing = (panelW - frameW - busterW * 3) / 4;
		int bottomMargin = 15;
		int topY = panelY + tileSize + (app.font.lineHeight << 1);
		int startX = panelX + tileSize;
		int x = startX + hSpacing;

		for (int i = 0; i < 3; i++)
		{
			busterSlotPos[i][0] = x;
			busterSlotPos[i][1] = topY;
			x += busterW + hSpacing;
		}

		// The second row sits the icon height plus 30 pixels below the first.
		int midY = topY + (busterH + 30);
		hSpacing = (panelW - frameW - busterW * 4) / 5;
		x = startX + hSpacing;
		for (int i = 3; i < 7; i++)
		{
			busterSlotPos[i][0] = x;
			busterSlotPos[i][1] = midY;
			x += busterW + hSpacing;
		}

		// The name label and description follow below the second row, each after a 15-pixel
		// margin.
		busterLabelY = midY + bottomMargin + busterH;
		textY = busterLabelY + app.font.lineHeight + bottomMargin;
		showItemInfo(0);
	}

	/**
	 * Builds the level from LevelData: scales a copy by difficulty, sets up the tasks and removal
	 * counters, then fills cells with the listed holes, walls, rockCells, ropeCells and iceCells,
	 * one ready-made move, and random gems that form no line.
	 */
	private void loadLevel(int world, int checkpoint)
	{
		// levelInfo is a copy of the entry in LevelData.levels, so the scaling below leaves the
		// entry as listed for the next play.
		LevelInfo listed = LevelData.levels[world][checkpoint];
		levelInfo = new LevelInfo(listed.goalScore, listed.timeLimit, listed.spreadDelay, listed.spreadInterval, listed.typeCount,
				listed.removalCounts == null ? null : (int[])listed.removalCounts.clone(), listed.holes, listed.walls, listed.rockCells, listed.ropeCells, listed.iceCells);

		// Each difficulty step cuts the spread timings and time limit by 15 percent and raises the
		// goal by 70 and removal counts by 20 percent; at difficulty 2 a 100000 ms limit becomes
		// 70000 and a goal of 1000 becomes 2400.
		if (DiamondsGame.difficulty > 0)
		{
			if (levelInfo.spreadDelay != -1L)
			{
				levelInfo.spreadDelay = levelInfo.spreadDelay * (100 - DiamondsGame.difficulty * 15) / 100L;
				levelInfo.spreadInterval = levelInfo.spreadInterval * (100 - DiamondsGame.difficulty * 15) / 100;
			}
			if (levelInfo.timeLimit != -1)
			{
				levelInfo.timeLimit = levelInfo.timeLimit * (100 - DiamondsGame.difficulty * 15) / 100;
			}
			levelInfo.goalScore = levelInfo.goalScore * (DiamondsGame.difficulty * 70 + 100) / 100;

			if (levelInfo.removalCounts != null)
			{
				for (int i = 0; i < levelInfo.removalCounts.length; i++)
				{
					if (levelInfo.removalCounts[i] > 0)
					{
						levelInfo.removalCounts[i] = levelInfo.removalCounts[i] * (DiamondsGame.difficulty * 20 + 100) / 100;
					}
				}
			}
		}

		scoreTarget = scoreShown = levelInfo.goalScore;
		scoreText = "" + scoreTarget;

		// At difficulty 0 the roll succeeds on 11 to 99, 89 times in 100; each step lowers the bar
		// by 4, so at difficulty 2 it succeeds 97 times in 100.
		luckyRoll = DiamondsGame.randomInt(100) > 10 - (DiamondsGame.difficulty << 2);
		Vector tasks = new Vector();
		if (levelInfo.goalScore > 0)
			tasks.addElement(new Integer(0));
		if (levelInfo.timeLimit != -1)
			tasks.addElement(new Integer(1));
		if (levelInfo.removalCounts != null)
			tasks.addElement(new Integer(2));

		// Level-specific tasks follow the standard ones with codes 100, 101 and so on;
		// markBonusTask only ever marks code 100.
		int standardCount = tasks.size();
		if (GameStrings.taskDescriptions[world][checkpoint].length > 0)
		{
			for (int i = 0; i < GameStrings.taskDescriptions[world][checkpoint].length; i++)
			{
				tasks.addElement(new Integer(i + 100));
			}
		}
		taskTypes = new int[tasks.size()];
		GemBoardScreen.taskTexts = new String[tasks.size()];
		taskDone = new boolean[tasks.size()];
		for (int i = 0; i < taskTypes.length; i++)
		{
			taskTypes[i] = ((Integer) tasks.elementAt(i)).intValue();
			switch (taskTypes[i])
			{
			case 0:
				taskTexts[i] = "Get " + levelInfo.goalScore + " points";
				break;
			case 1:
				taskTexts[i] = "Get part of stone in  " + DiamondsGame.formatTime(levelInfo.timeLimit);
				break;
			case 2:
				taskTexts[i] = "Remove given number of stones ";
				break;
			default:
				taskTexts[i] = GameStrings.taskDescriptions[world][checkpoint][taskTypes[i] - 100];
				break;
			}
		}
		// On these levels the first level-specific task starts done; on level 49 tick clears it
		// and ends the game once more than four cells are sick.
		if (levelNumber == 18 || levelNumber == 37 || levelNumber == 62 || levelNumber == 78 || levelNumber == 49)
		{
			taskDone[standardCount] = true;
		}

		// removalCounts is indexed by gem type; only positive entries get a counter, a label and a
		// 40 by 40 icon.
		int[] rewards = levelInfo.removalCounts == null ? new int[]
		{
			0, 0, 0, 0, 0, 0, 0, 0
		} : levelInfo.removalCounts;
		int nonZero = 0;
		for (int i = 0; i < rewards.length; i++)
		{
			if (rewards[i] > 0)
				nonZero++;
		}

		rewardTextWidth = app.font.stringWidth("00");
		rewardCounts = new int[nonZero];
		rewardLabels = new String[nonZero];
		rewardTypes = new int[nonZero];
		rewardIcons = new Image[nonZero];
		int idx = 0;
		for (int i = 0; i < rewards.length; i++)
		{
			if (rewards[i] > 0)
			{
				rewardCounts[idx] = rewards[i];
				rewardLabels[idx] = "" + rewardCounts[idx];
				rewardTypes[idx] = i;
				int w = Gem.gemFrames[i].bitmap.getWidth();
				int h = Gem.gemFrames[i].bitmap.getHeight();
				int[] px = new int[w * h];
				Gem.gemFrames[i].readPixels(px, w, w, h);
				rewardIcons[idx] = Image.fromPixels(scaleTo40(px, w, h), 40, 40);
				idx++;
			}
		}

		// Spreads the counters over 480 pixels with equal gaps; for example two counters with
		// 30-pixel text give (480 - 140) / 3 = 113. With no counters the divisor is 1, so it can't
		// divide by zero.
		rewardGap = (480 - (rewardTextWidth + 40) * nonZero) / (nonZero + 1);
		typeCounts = new int[levelInfo.typeCount];

		// The first tutorial level uses a fixed board; colStart stays 0 and colEnd is set to 7 for
		// every column.
		if (world == 0 && checkpoint == 0 && !DiamondsGame.tutorialShown[1])
		{
			loadBoard(cells, "<05142150|12440230|44322501|34231032|45520243|50541432|55034420|72023531|");
			for (int i = 0; i < 8; i++)
			{
				colEnd[i] = 7;
			}
		}
		else
		{
			// Levels with spreading sickness start it later: onDialogResult case 17 replaces
			// infectionStart = -1 with a time spreadDelay ahead.
			if (levelInfo.spreadDelay != -1L)
			{
				infectionStart = -1L;
				infectionActive = false;
			}
			int typeId;
			// Holes go in first so the scan below can find each column's playable range; walls and
			// the other fixed cells are placed after it and don't change that range.
			if (levelInfo.holes != null)
			{
				for (int i = 0; i < levelInfo.holes.length; i++)
				{
					int[] coord = levelInfo.holes[i];
					cells[coord[0]][coord[1]] = new Gem(15, coord[0], coord[1]);
				}
			}
			// colStart is the first row from the top that isn't a hole and colEnd the last from
			// the bottom; a column with holes in rows 0 and 1 gets colStart 2, and one with no
			// holes gets 0 and 7.
			for (int i = 0; i < 8; i++)
			{
				int top = 0;
				for (; cells[i][top] != null && top < 7; top++)
					;
				colStart[i] = top;
				int bottom = 7;
				for (; cells[i][bottom] != null && bottom > 0; bottom--)
					;
				colEnd[i] = bottom;
			}
			if (levelInfo.walls != null)
			{
				for (int i = 0; i < levelInfo.walls.length; i++)
				{
					int[] coord = levelInfo.walls[i];
					cells[coord[0]][coord[1]] = new Gem(8, coord[0], coord[1]);
				}
			}
			if (levelInfo.rockCells != null)
			{
				for (int i = 0; i < levelInfo.rockCells.length; i++)
				{
					int[] coord = levelInfo.rockCells[i];
					cells[coord[0]][coord[1]] = new Gem(9, coord[0], coord[1]);
				}
			}
			if (levelInfo.ropeCells != null)
			{
				for (int i = 0; i < levelInfo.ropeCells.length; i++)
				{
					int[] coord = levelInfo.ropeCells[i];
					// A rope cell keeps a random plain type in savedType and shows type 11 with
					// ropeCount 3.
					cells[coord[0]][coord[1]] = new Gem(DiamondsGame.randomInt(levelInfo.typeCount), coord[0], coord[1]);
					Gem gem = cells[coord[0]][coord[1]];
					if (gem.type < 8)
					{
						gem.savedType = gem.type;
						gem.type = 11;
						gem.ropeCount = 3;
					}
				}
			}
			if (levelInfo.iceCells != null)
			{
				for (int i = 0; i < levelInfo.iceCells.length; i++)
				{
					int[] coord = levelInfo.iceCells[i];
					// An ice cell likewise keeps its type in savedType and shows type 14.
					cells[coord[0]][coord[1]] = new Gem(DiamondsGame.randomInt(levelInfo.typeCount), coord[0], coord[1]);
					Gem gem = cells[coord[0]][coord[1]];
					if (gem.type < 8)
					{
						gem.savedType = gem.type;
						gem.type = 14;
					}
				}
			}
			// Collects every cell still unset; the loop below tries them in random order.
			Vector empty = new Vector();
			for (int w = 0; w < 8; w++)
			{
				for (int h = 0; h < 8; h++)
				{
					if (cells[w][h] == null)
					{
						empty.addElement(new int[]
						{
							w, h
						});
					}
				}
			}
			// place one ready-made move: a gem plus two of its kind in a line
			int emptyCount = empty.size();
			for (int i = 0; i < emptyCount; i++)
			{
				Vector slots = new Vector();
				int pick = DiamondsGame.randomInt(empty.size());
				int col = ((int[]) empty.elementAt(pick))[0];
				int row = ((int[]) empty.elementAt(pick))[1];
				empty.removeElementAt(pick);
				// Layouts 0 to 3 put the pair in the row above or below, reaching left (0, 1) or
				// right (2, 3); layouts 4 to 7 put it in the column to the left or right, reaching
				// up (4, 5) or down (6, 7). In each pair the second is tried only when the first
				// doesn't fit.
				if (col > 1)
				{
					if (row > 0 && cells[col][row - 1] == null && cells[col - 1][row - 1] == null && cells[col - 2][row - 1] == null)
					{
						slots.addElement(new Integer(0));
					}
					else if (row < 7 && cells[col][row + 1] == null && cells[col - 1][row + 1] == null && cells[col - 2][row + 1] == null)
					{
						slots.addElement(new Integer(1));
					}
				}
				if (col < 6)
				{
					if (row > 0 && cells[col][row - 1] == null && cells[col + 1][row - 1] == null && cells[col + 2][row - 1] == null)
					{
						slots.addElement(new Integer(2));
					}
					else if (row < 7 && cells[col][row + 1] == null && cells[col + 1][row + 1] == null && cells[col + 2][row + 1] == null)
					{
						slots.addElement(new Integer(3));
					}
				}
				if (row > 1)
				{
					if (col > 0 && cells[col - 1][row] == null && cells[col - 1][row - 1] == null && cells[col - 1][row - 2] == null)
					{
						slots.addElement(new Integer(4));
					}
					else if (col < 7 && cells[col + 1][row] == null && cells[col + 1][row - 1] == null && cells[col + 1][row - 2] == null)
					{
						slots.addElement(new Integer(5));
					}
				}
				if (row < 6)
				{
					if (col > 0 && cells[col - 1][row] == null && cells[col - 1][row + 1] == null && cells[col - 1][row + 2] == null)
					{
						slots.addElement(new Integer(6));
					}
					else if (col < 7 && cells[col + 1][row] == null && cells[col + 1][row + 1] == null && cells[col + 1][row + 2] == null)
					{
						slots.addElement(new Integer(7));
					}
				}
				if (slots.size() == 0)
					continue;

				// Worked example for layout 0 at (5, 4): the gem goes to (5, 4) and its pair to
				// (4, 3) and (3, 3), so swapping (5, 4) up with (5, 3) completes row 3.
				int gemType = DiamondsGame.randomInt(levelInfo.typeCount);
				int slot = ((Integer) slots.elementAt(DiamondsGame.randomInt(slots.size()))).intValue();
				cells[col][row] = new Gem(gemType, col, row);
				switch (slot)
				{
				case 0:
					cells[col - 1][row - 1] = new Gem(gemType, col - 1, row - 1);
					cells[col - 2][row - 1] = new Gem(gemType, col - 2, row - 1);
					break;
				case 1:
					cells[col - 1][row + 1] = new Gem(gemType, col - 1, row + 1);
					cells[col - 2][row + 1] = new Gem(gemType, col - 2, row + 1);
					break;
				case 2:
					cells[col + 1][row - 1] = new Gem(gemType, col + 1, row - 1);
					cells[col + 2][row - 1] = new Gem(gemType, col + 2, row - 1);
					break;
				case 3:
					cells[col + 1][row + 1] = new Gem(gemType, col + 1, row + 1);
					cells[col + 2][row + 1] = new Gem(gemType, col + 2, row + 1);
					break;
				case 4:
					cells[col - 1][row - 1] = new Gem(gemType, col - 1, row - 1);
					cells[col - 1][row - 2] = new Gem(gemType, col - 1, row - 2);
					break;
				case 5:
					cells[col + 1][row - 1] = new Gem(gemType, col + 1, row - 1);
					cells[col + 1][row - 2] = new Gem(gemType, col + 1, row - 2);
					break;
				case 6:
					cells[col - 1][row + 1] = new Gem(gemType, col - 1, row + 1);
					cells[col - 1][row + 2] = new Gem(gemType, col - 1, row + 2);
					break;
				case 7:
					cells[col + 1][row + 1] = new Gem(gemType, col + 1, row + 1);
					cells[col + 1][row + 2] = new Gem(gemType, col + 1, row + 2);
					break;
				default:
					break;
				}
				// Only one ready-made move is placed, in the first random empty cell that has room
				// for one.
				break;
			}
			// Remaining cells take random types, rerolled while they would complete a line of
			// three with cells already set; cells to the left and above are always set by now, so
			// only those to the right and below need null checks.
			for (int w = 0; w < 8; w++)
			{
				for (int h = 0; h < 8; h++)
				{
					if (cells[w][h] == null)
					{
						do
						{
							typeId = DiamondsGame.randomInt(levelInfo.typeCount);
						}
						while ((h > 1 && cells[w][h - 1].type == typeId && cells[w][h - 2].type == typeId) || (h < 6 && cells[w][h + 1] != null && cells[w][h + 1].type == typeId && cells[w][h + 2] != null
								&& cells[w][h + 2].type == typeId) || (w > 0 && w < 7 && cells[w - 1][h].type == typeId && cells[w + 1][h] != null && cells[w + 1][h].type == typeId)
								|| (h > 0 && h < 7 && cells[w][h - 1].type == typeId && cells[w][h + 1] != null && cells[w][h + 1].type == typeId) || (w > 1 && cells[w - 1][h].type == typeId && cells[w - 2][h].type == typeId)
								|| (w < 6 && cells[w + 1][h] != null && cells[w + 1][h].type == typeId && cells[w + 2][h] != null && cells[w + 2][h].type == typeId));
						cells[w][h] = new Gem(typeId, w, h);
					}
				}
			}
		}
	}

	/**
	 * Offers more slots (dialog 3) unless all four are already owned.
	 */
	private void showNoMoreSlots()
	{
		if (LevelProgress.getBonusCount() < 4)
		{
			app.showDialog(3, null);
		}
	}

	/**
	 * Cures every cell and stops the spread; used when the sickness is bought off or before a
	 * bought shuffle.
	 */
	private void clearSelections()
	{
		synchronized (lockObject)
		{
			for (int w = 0; w < 8; w++)
			{
				for (int h = 0; h < 8; h++)
				{
					cells[w][h].cure();
				}
			}
		}
		infectionActive = false;
	}

	/**
	 * Re-evaluates the tasks, assuming all are met until one isn't; once they are, allTasksDone
	 * stays set and later calls return at once. The time task (code 1) is always marked not done
	 * and never blocks completion. The score task is met at scoreTarget 0 or less, the removal
	 * task when every counter is 0, and level-specific tasks only when taskDone was set elsewhere.
	 * Sound 7 plays only for progress short of completing everything.
	 */
	private void checkTasks()
	{
		if (!allTasksDone)
		{
			allTasksDone = true;
			boolean changed = false;
			for (int i = 0; i < taskTypes.length; i++)
			{
				switch (taskTypes[i])
				{
				case 0:
					if (scoreTarget <= 0)
					{
						if (!taskDone[i])
						{
							taskDone[i] = true;
							addMessage("Task " + (i + 1) + " completed!");
							changed = true;
						}
					}
					else
					{
						allTasksDone = false;
					}
					break;
				case 1:
					taskDone[i] = false;
					break;
				case 2:
					if (!taskDone[i])
					{
						taskDone[i] = false;
						boolean remaining = false;
						for (int j = 0; j < rewardCounts.length; j++)
						{
							if (rewardCounts[j] > 0)
							{
								allTasksDone = false;
								remaining = true;
								break;
							}
						}
						if (!remaining)
						{
							taskDone[i] = true;
							addMessage("Task " + (i + 1) + " completed!");
							changed = true;
						}
					}
					break;
				default:
					allTasksDone &= taskDone[i];
					break;
				}
			}
			if (changed && !allTasksDone)
			{
				playSound(7);
			}
		}
	}

	/**
	 * Marks the first task with code 100 done and queues its message; returns true only when it
	 * wasn't done before, so callers run checkTasks once per completion.
	 */
	private boolean markBonusTask()
	{
		boolean changed = false;
		for (int i = 0; i < taskTypes.length; i++)
		{
			if (taskTypes[i] == 100)
			{
				if (!taskDone[i])
				{
					taskDone[i] = true;
					addMessage("Task " + (i + 1) + " completed!");
					changed = true;
				}
				break;
			}
		}
		return changed;
	}

	/**
	 * Counts a created bomb toward the ten needed on levels 27 and 55, completing the task on the
	 * tenth and otherwise showing how many remain, for example 7 after the third.
	 */
	private void countBombs()
	{
		if (++bombsCreated >= 10)
		{
			if (markBonusTask())
			{
				checkTasks();
			}
		}
		else
		{
			addMessage("Bombs to create:  " + (10 - bombsCreated) + ".");
		}
	}

	/**
	 * Counts the available moves and picks a hint: for each plain gem it tries swapping with the
	 * plain gem below and with the one to its right, counting every line of three that swap would
	 * complete. A swap completing two lines counts twice, so the result is at least the number of
	 * moves; tick treats 0 as none left and dropGems acts on 2 or fewer. While a type-13 gem is on
	 * the board, a move whose line touches one goes to noteCandidate as special.
	 */
	private int findMatches()
	{
		matchCount = 0;
		hintPos[1] = Integer.MAX_VALUE;
		hintPos[0] = Integer.MAX_VALUE;
		preferFlag = false;
		for (int x = 0; x < 8; x++)
		{
			for (int y = 0; y < 8; y++)
			{
				int t1 = cells[x][y].type;
				if (t1 < 0 || t1 >= 8)
					continue;
				if (y < 7)
				{
					int t2 = cells[x][y + 1].type;
					if (t2 >= 0 && t2 < 8 && t1 != t2)
					{
						// t2 moving up to y joins t2 gems at y-1 and y-2: up stops at the first
						// other type, so y - up >= 3 needs both; y = 4 with t2 at rows 3 and 2
						// stops up at 1, giving 3.
						if (y > 1)
						{
							int up = y - 1;
							while (up >= 0 && t2 == cells[x][up].type)
								up--;
							if (y - up >= 3)
							{
								matchCount++;
								boolean spider = false;
								if (bombSpawned)
								{
									for (int i = y; i > up; i--)
									{
										if (adjacentToBomb(x, i))
										{
											spider = true;
											break;
										}
									}
								}
								noteCandidate(x, y + 1, spider);
							}
						}
						// t2 moving up to y with its kind beside it in row y: left and right
						// extend from x over neighbours of type t2, so right - left >= 2 means at
						// least two of them.
						int left;
						int right;
						if (x > 0)
						{
							left = x;
							while (left > 0 && t2 == cells[left - 1][y].type)
								left--;
						}
						else
							left = x;
						if (x < 7)
						{
							right = x;
							while (right < 7 && t2 == cells[right + 1][y].type)
								right++;
						}
						else
							right = x;
						if (right - left >= 2)
						{
							matchCount++;
							boolean spider = false;
							if (bombSpawned)
							{
								for (int i = left; i <= right; i++)
								{
									if (adjacentToBomb(i, y))
									{
										spider = true;
										break;
									}
								}
							}
							noteCandidate(x, y + 1, spider);
						}
						// t1 moving down to y+1 joins its kind at y+2 and y+3; y < 5 keeps y+3 on
						// the board.
						if (y < 5)
						{
							int down = y + 2;
							while (down < 8 && t1 == cells[x][down].type)
								down++;
							if (down - y >= 4)
							{
								matchCount++;
								boolean spider = false;
								if (bombSpawned)
								{
									for (int i = y + 1; i < down; i++)
									{
										if (adjacentToBomb(x, i))
										{
											spider = true;
											break;
										}
									}
								}
								noteCandidate(x, y, spider);
							}
						}
						// t1 moving down to row y+1 with two of its kind beside that cell.
						if (x > 0)
						{
							left = x;
							while (left > 0 && t1 == cells[left - 1][y + 1].type)
								left--;
						}
						else
							left = x;
						if (x < 7)
						{
							right = x;
							while (right < 7 && t1 == cells[right + 1][y + 1].type)
								right++;
						}
						else
							right = x;
						if (right - left >= 2)
						{
							matchCount++;
							boolean spider = false;
							if (bombSpawned)
							{
								for (int i = left; i <= right; i++)
								{
									if (adjacentToBomb(i, y + 1))
									{
										spider = true;
										break;
									}
								}
							}
							noteCandidate(x, y, spider);
						}
					}
				}
				// The same four checks for a swap with the right-hand neighbour, with rows and
				// columns exchanged.
				if (x < 7)
				{
					int t2 = cells[x + 1][y].type;
					if (t2 >= 0 && t2 < 8 && t1 != t2)
					{
						if (x > 1)
						{
							int left2 = x - 1;
							while (left2 >= 0 && t2 == cells[left2][y].type)
								left2--;
							if (x - left2 >= 3)
							{
								matchCount++;
								boolean spider = false;
								if (bombSpawned)
								{
									int i = left2 + 1;
									while (i <= x && !adjacentToBomb(i, y))
										i++;
									spider = i <= x;
								}
								noteCandidate(x + 1, y, spider);
							}
						}
						int top;
						int bot;
						if (y > 0)
						{
							top = y;
							while (top > 0 && t2 == cells[x][top - 1].type)
								top--;
						}
						else
							top = y;
						if (y < 7)
						{
							bot = y;
							while (bot < 7 && t2 == cells[x][bot + 1].type)
								bot++;
						}
						else
							bot = y;
						if (bot - top >= 2)
						{
							matchCount++;
							boolean spider = false;
							if (bombSpawned)
							{
								for (int i = top; i <= bot; i++)
								{
									if (adjacentToBomb(x, i))
									{
										spider = true;
										break;
									}
								}
							}
							noteCandidate(x + 1, y, spider);
						}
						if (x < 5)
						{
							int right2 = x + 2;
							while (right2 < 8 && t1 == cells[right2][y].type)
								right2++;
							if (right2 - x >= 4)
							{
								matchCount++;
								boolean spider = false;
								if (bombSpawned)
								{
									for (int i = x + 1; i < right2; i++)
									{
										if (adjacentToBomb(i, y))
										{
											spider = true;
											break;
										}
									}
								}
								noteCandidate(x, y, spider);
							}
						}
						if (y > 0)
						{
							top = y;
							while (top > 0 && t1 == cells[x + 1][top - 1].type)
								top--;
						}
						else
							top = y;
						if (y < 7)
						{
							bot = y;
							while (bot < 7 && t1 == cells[x + 1][bot + 1].type)
								bot++;
						}
						else
							bot = y;
						if (bot - top >= 2)
						{
							matchCount++;
							boolean spider = false;
							if (bombSpawned)
							{
								for (int i = top; i <= bot; i++)
								{
									if (adjacentToBomb(x + 1, i))
									{
										spider = true;
										break;
									}
								}
							}
							noteCandidate(x, y, spider);
						}
					}
				}
			}
		}
		return matchCount;
	}

	/**
	 * Draws the popup each frame, ignoring drawing exceptions, and when it finishes opens what
	 * follows it (dialog 17 after popup 4, play after the listed popups) and credits its open time
	 * to bonusTimer, so time spent reading isn't taken off the clock.
	 */
	private void updatePopup()
	{
		if (mascot != null)
		{
			mascot.dirty = true;
			try
			{
				mascot.draw(graphics, now);
			}
			catch (Exception excp)
			{
			}
			if (mascot.isFinished())
			{
				if (mascot.mascotIndex == 4)
				{
					app.queueDialog(17, null);
				}
				else if (mascot.mascotIndex == 7 || mascot.mascotIndex == 8 || mascot.mascotIndex == 12 || mascot.mascotIndex == 13 || mascot.mascotIndex == 15 || mascot.mascotIndex == 17 || mascot.mascotIndex == 22 || mascot.mascotIndex == 25 || mascot.mascotIndex == 6 || mascot.mascotIndex == 30)
				{
					enterIdle();
				}
				if (now - popupOpenTime > 0L)
				{
					addBonusTime((int) (now - popupOpenTime));
				}
				mascot.dispose();
				mascot = null;
			}
		}
	}

	/**
	 * Starts the intro fall: each column's gems are placed above the board with setCell and fall
	 * into their rows, and tick waits in state 2 for the fall to end. For a full column y is 0 - 7
	 * - 1 = -8, so row 0 starts at -8 and row 7 at -1.
	 */
	private void enterPlay()
	{
		loadButtons(1);
		synchronized (lockObject)
		{
			for (int x = 0; x < 8; x++)
			{
				int y = colStart[x] - (colEnd[x] - colStart[x]) - 1;
				int i = 0;
				for (int ly = colStart[x]; ly <= colEnd[x]; ly++, i++)
				{
					cells[x][ly].setCell(cells[x][ly].column, y + i);
					cells[x][ly].startFall(ly, now);
				}
			}
		}
		// Under stateLock so tick's picker drawing can't interleave with this switch.
		synchronized (stateLock)
		{
			screenState = 2;
		}
	}

	/**
	 * Starts play proper: the board accepts input, the timer starts now, and no bonus time carries
	 * over.
	 */
	private void enterIdle()
	{
		screenState = 1;
		timerStart = now;
		bonusTimerShown = 0;
		bonusTimer = 0;
	}

	/**
	 * Runs when the board settles without a match: awards the level tasks that need a given chain
	 * score, starts a banner for a big chain (2000 or more for the first, 600 or more for the
	 * second), then clears roundScore. For example, a chain worth 750 shows the second banner for
	 * 640 ms.
	 */
	private void checkBonusGoals()
	{
		if (levelNumber == 10 && roundScore > 700)
		{
			if (markBonusTask())
				checkTasks();
		}
		else if (levelNumber == 23 && roundScore > 1000)
		{
			if (markBonusTask())
				checkTasks();
		}
		else if (levelNumber == 41 && roundScore > 400)
		{
			if (markBonusTask())
				checkTasks();
		}
		else if (levelNumber == 68 && roundScore > 1300)
		{
			if (markBonusTask())
				checkTasks();
		}
		else if (levelNumber == 81 && roundScore > 1500 && markBonusTask())
		{
			checkTasks();
		}
		if (bonusState == -1)
		{
			if (roundScore >= 2000)
			{
				wowShown = true;
				superShown = false;
				bonusEndTime = now + bonusTimeA;
				roundScore = 0;
			}
			else if (roundScore >= 600)
			{
				superShown = true;
				bonusEndTime = now + bonusTimeB;
				roundScore = 0;
			}
		}
		roundScore = 0;
	}

	/**
	 * Shuffles every non-hole, non-empty cell by pairing them at random and swapping each pair
	 * with an animation; with an odd count one cell stays put. It then clears actionMode and asks
	 * tick to rescan.
	 */
	private void shuffleBoard()
	{
		Vector remaining = new Vector();
		for (int x = 0; x < 8; x++)
		{
			for (int y = 0; y < 8; y++)
			{
				if (cells[x][y].type != 15 && cells[x][y].type != -1)
					remaining.addElement(cells[x][y]);
			}
		}
		do
		{
			int idx1 = DiamondsGame.randomInt(remaining.size());
			Gem g1 = (Gem) remaining.elementAt(idx1);
			remaining.removeElementAt(idx1);
			idx1 = DiamondsGame.randomInt(remaining.size());
			Gem g2 = (Gem) remaining.elementAt(idx1);
			remaining.removeElementAt(idx1);
			g1.startMoveTo(g2, now);
			g2.startMoveTo(g1, now);
			cells[g1.column][g1.row] = g2;
			cells[g2.column][g2.row] = g1;
		}
		while (remaining.size() > 1);
		actionMode = -1;
		ready = true;
	}

	/**
	 * Starts a diagonal flash wave: cell (x, y) flashes 50 * (x + 7 - y) ms from now for 600 ms,
	 * so (0, 7) goes first and (7, 0) 700 ms later. Special gems, gems in another state and gems
	 * still flashing are skipped.
	 */
	private void igniteBonus()
	{
		for (int x = 0; x < 8; x++)
		{
			int offset = x * 50;
			for (int y = 7; y >= 0; y--)
			{
				Gem gem = cells[x][y];
				long t = now;
				long delay = offset;
				if (gem.state == 0 && gem.type < 8 && gem.flashEnd < t)
				{
					gem.flashStart = t + delay;
					gem.flashEnd = gem.flashStart + 600L;
				}
				offset += 50;
			}
		}
	}

	/**
	 * Shifts gems down over the empty cells of each dirty column, refills the top with createGem
	 * and plays the blast or drop sound. On easy levels it may then recolour one gem still falling
	 * in from above to keep a move available.
	 */
	private void dropGems()
	{
		boolean any = false;
		for (int x = 0; x < 8; x++)
		{
			if (!columnDirty[x])
				continue;
			long t = now;
			int holes = 0;
			// Walking up from the bottom, holes counts the empty cells seen so far, and each gem
			// falls by that many rows.
			for (int y = 7; y >= colStart[x]; y--)
			{
				int g = cells[x][y].type;
				if (g == -1)
				{
					holes++;
					continue;
				}
				if (holes <= 0)
					continue;
				// A gem that moved stays referenced from its old cell until something overwrites
				// it; here those stale references below the fixed cell are replaced by new empty
				// gems.
				if (g == 8 || g == 15 || g == 14)
				{
					// fixed cells stop the fall; the holes below them stay empty
					for (int k = y + 1; k <= y + holes; k++)
					{
						if (cells[x][k].type != -1)
							cells[x][k] = new Gem(-1, x, k);
					}
					holes = 0;
				}
				else
				{
					cells[x][y].startFall(y + holes, t);
					// The old cell still points at the same gem; the next gem above or the refill
					// overwrites it.
					cells[x][y + holes] = cells[x][y];
				}
			}
			// New gems start as many rows above the top as there are holes and fall into place:
			// with 2 holes and colStart 0 they start at rows -2 and -1 and land in rows 0 and 1.
			int startY = colStart[x];
			for (int i = 0; i < holes; i++)
			{
				cells[x][startY] = createGem(x, startY - holes);
				cells[x][startY].startFall(startY, t);
				startY++;
			}
			// The board must be scanned again once the fall ends.
			ready = true;
			any = true;
		}
		if (bombSoundFlag)
		{
			playSound(3);
			bombSoundFlag = false;
		}
		else if (any)
		{
			playSound(2);
		}
		// on easy starts, recolour a falling gem so that a move stays possible
		if ((levelNumber < 4 || luckyRoll) && findMatches() <= 2)
		{
			// Looks for the first gem still above the board that can take a type completing a
			// one-swap move: with (x, y + 2) and (x, y + 3) of type T, making (x, y) T lets a swap
			// of (x, y) and (x, y + 1) complete a line. Most branches stop after their first
			// recolour.
			for (int x = 0; x < 8; x++)
			{
				for (int y = 0; y < 8; y++)
				{
					if (!isMovable(x, y) || !isNormalGem(x, y))
						continue;
					if (y + 3 <= colEnd[x])
					{
						if (isNormalGem(x, y + 3) && isNormalGem(x, y + 1) && cells[x][y + 3].type == cells[x][y + 2].type)
						{
							cells[x][y].setType(cells[x][y + 3].type);
							return;
						}
						if (isMovable(x, y + 1) && y == 0 && isNormalGem(x, y + 3))
						{
							cells[x][y].setType(cells[x][y + 3].type);
							continue;
						}
					}
					if (y + 1 <= colEnd[x] && isNormalGem(x, y + 1))
					{
						if (x + 2 < 8 && isNormalGem(x + 1, y + 1) && cells[x + 1][y + 1].type == cells[x + 2][y + 1].type)
						{
							cells[x][y].setType(cells[x + 1][y + 1].type);
							return;
						}
						if (x - 2 >= 0 && isNormalGem(x - 1, y + 1) && cells[x - 1][y + 1].type == cells[x - 2][y + 1].type)
						{
							cells[x][y].setType(cells[x - 1][y + 1].type);
							return;
						}
					}
					if (y - 3 >= colStart[x] && isNormalGem(x, y - 3) && isNormalGem(x, y - 1) && cells[x][y - 3].type == cells[x][y - 2].type)
					{
						cells[x][y].setType(cells[x][y - 3].type);
						return;
					}
					if (y - 1 >= colStart[x] && isNormalGem(x, y - 1))
					{
						if (x + 2 < 8 && isNormalGem(x + 1, y - 1) && cells[x + 1][y - 1].type == cells[x + 2][y - 1].type)
						{
							cells[x][y].setType(cells[x + 1][y - 1].type);
							return;
						}
						if (x - 2 >= 0 && isNormalGem(x - 1, y - 1) && cells[x - 1][y - 1].type == cells[x - 2][y - 1].type)
						{
							cells[x][y].setType(cells[x - 1][y - 1].type);
							return;
						}
					}
					if (x + 3 < 8)
					{
						if (isNormalGem(x + 3, y) && isNormalGem(x + 1, y) && cells[x + 3][y].type == cells[x + 2][y].type)
						{
							cells[x][y].setType(cells[x + 3][y].type);
							return;
						}
						if (isMovable(x + 1, y) && x == 0 && isNormalGem(x + 3, y))
						{
							cells[x][y].setType(cells[x + 3][y].type);
						}
					}
					if (x + 1 < 8 && isNormalGem(x + 1, y))
					{
						if (y + 2 < colEnd[x] && isNormalGem(x + 1, y + 1) && cells[x + 1][y + 1].type == cells[x + 1][y + 2].type)
						{
							cells[x][y].setType(cells[x + 1][y + 1].type);
							return;
						}
						if (y - 2 >= colStart[x] && isNormalGem(x + 1, y - 1) && cells[x + 1][y - 1].type == cells[x + 1][y - 2].type)
						{
							cells[x][y].setType(cells[x + 1][y - 1].type);
							return;
						}
					}
					if (x - 3 >= 0 && isNormalGem(x - 3, y) && isNormalGem(x - 1, y) && cells[x - 3][y].type == cells[x - 2][y].type)
					{
						cells[x][y].setType(cells[x - 3][y].type);
						return;
					}
					if (x - 1 >= 0 && isNormalGem(x - 1, y))
					{
						if (y + 2 < colEnd[x] && isNormalGem(x - 1, y + 1) && cells[x - 1][y + 1].type == cells[x - 1][y + 2].type)
						{
							cells[x][y].setType(cells[x - 1][y + 1].type);
							return;
						}
						if (y - 2 >= colStart[x] && isNormalGem(x - 1, y - 1) && cells[x - 1][y - 1].type == cells[x - 1][y - 2].type)
						{
							cells[x][y].setType(cells[x - 1][y - 1].type);
							return;
						}
					}
					if (y + 1 <= colEnd[x] && isMovable(x, y + 1) && y - 1 >= colStart[x] && isNormalGem(x, y - 1))
					{
						cells[x][y].setType(cells[x][y - 1].type);
					}
					else if (x + 1 < 8 && isMovable(x + 1, y) && x - 1 >= 0 && isNormalGem(x - 1, y))
					{
						cells[x][y].setType(cells[x - 1][y].type);
					}
				}
			}
		}
	}

	/**
	 * Turns the chosen slots into the play layout: drops empty entries, loads each buster's
	 * frames, spaces the hit boxes evenly across 480 pixels at y 673 and sets each charge to its
	 * cost. With two 100-pixel icons the gap is (480 - 200) / 3 = 93, so the boxes start at 93 and
	 * 286.
	 */
	private void setupBusters()
	{
		int valid = 0;
		for (int i = 0; i < busterSlots.length; i++)
		{
			if (busterSlots[i] != -1)
				valid++;
		}
		int[] packed = new int[valid];
		int idx = 0;
		for (int i = 0; i < busterSlots.length; i++)
		{
			if (busterSlots[i] != -1)
			{
				packed[idx++] = busterSlots[i];
			}
		}
		busterSlots = packed;
		busterBounds = new int[valid][4];
		busterFrames = new Image[valid][6];
		Image sheet = DiamondsGame.loadImage("buster0");
		int sw = sheet.bitmap.getWidth();
		busterH = sheet.bitmap.getHeight();
		// Every buster sheet is taken to be the size of buster0, six frames wide.
		busterW = sw / 6;
		int gap = 480 - busterW * valid;
		gap = gap / (valid + 1);
		int x = gap;
		for (int i = 0; i < busterSlots.length; i++)
		{
			int bid = busterSlots[i];
			busterFrames[i] = Gem.splitFrames("buster" + bid, 6);
			busterBounds[i][0] = x;
			busterBounds[i][1] = 673;
			x += busterW + gap;
			busterBounds[i][2] = x;
			busterBounds[i][3] = busterH + 673;
			busterCharges[i] = busterCost[bid];
		}
	}

	/**
	 * Plays a sound unless muted; a pending suppressNext eats exactly one sound 2. Sound 4 first
	 * replaces everything queued in the player with a single SoundRequest(-1, 0), wakes the player
	 * and waits 30 ms.
	 */
	public final void playSound(int sndId)
	{
		if (!DiamondsGame.isMuted())
		{
			if (suppressNext && sndId == 2)
			{
				suppressNext = false;
			}
			else
			{
				if (sndId == 4)
				{
					SoundPlayer player = sound;
					synchronized (player.queueLock)
					{
						player.queue.removeAllElements();
						player.queue.addElement(new SoundRequest(-1, 0));
					}
					synchronized (player.waitLock)
					{
						player.waitLock.notifyAll();
					}
					try
					{
						Thread.sleep(30L);
					}
					catch (Exception ignore)
					{
					}
				}
				sound.playSound(sndId);
			}
		}
	}

	/**
	 * Applies a finished purchase. On success each product gets its effect and follow-up dialog;
	 * on failure the time, sickness, shuffle and product 6 offers end the game, a failed product 8
	 * leaves the level, a failed product 10 returns to the checkpoint, and anything else just
	 * closes the dialog.
	 */
	@Override
	public final void onPurchase(int product, boolean ok)
	{
		if (ok)
		{
			switch (product)
			{
			case 0:
				DiamondsGame.hintsUnlocked = true;
				try
				{
					app.writeSave("DIA2MYD");
				}
				catch (RecordStoreException excp)
				{
				}
				app.closeDialog();
				app.showDialog(2, null);
				break;
			case 1:
				DiamondsGame.applySpecialOffer(this);
				try
				{
					app.writeSave("DIA2MYD");
				}
				catch (RecordStoreException excp)
				{
				}
				app.closeDialog();
				app.showDialog(4, null);
				// Reopens the picker's accept step, since more slots may now be free.
				slotsFull = false;
				changeToken = new Object();
				break;
			case 2:
				DiamondsGame.applySpecialOffer(this);
				app.clearRecord("DIA2MYD");
				app.closeDialog();
				app.showDialog(6, null);
				// The bought buster goes into the first empty picker slot.
				addBuster(app.boosterIndex);
				break;
			case 3:
				// Gives back half the limit, for example 45000 ms on a 90000 ms level.
				addBonusTime((levelInfo.timeLimit * 50) / 100);
				app.closeDialog();
				app.showDialog(8, new Object[]
				{
					new Integer(levelInfo.timeLimit)
				});
				break;
			case 4:
				clearSelections();
				app.closeDialog();
				app.showDialog(10, null);
				break;
			case 5:
				app.closeDialog();
				app.showDialog(12, null);
				luckyRoll = true;
				noBusterAlert = false;
				break;
			case 6:
				app.closeDialog();
				app.showDialog(14, null);
				if (levelNumber == 54 && markBonusTask())
				{
					checkTasks();
					bonusCaught = true;
				}
				break;
			case 7:
				app.closeDialog();
				app.showDialog(16, null);
				break;
			case 8:
				LevelProgress.advanceLevel(app);
				gotoMenu(false);
				break;
			case 9:
				app.closeDialog();
				// Makes the slot tapped last ready at once.
				busterCharges[busterIndex] = 0;
				app.showDialog(20, null);
				break;
			case 10:
				DiamondsGame.applySpecialOffer(this);
				app.clearRecord("DIA2MYD");
				// With no restart or quit requested the level counts as passed; otherwise progress
				// is only saved.
				if (!restartRequested && !quitRequested)
				{
					LevelProgress.advanceLevel(app);
				}
				else
				{
					LevelProgress.saveProgress(app);
				}
				gotoMenu(restartRequested);
				break;
			case 11:
				app.closeDialog();
				// Clears every cell below the type-10 gem in its column so it can fall out; mode 2
				// removes cells even when ropes remain.
				synchronized (lockObject)
				{
					// clear the column below the exit gem
					search:
					for (int x = 0; x < 8; x++)
					{
						for (int y = 0; y < 8; y++)
						{
							if (cells[x][y].type == 10)
							{
								long expl = now + 360L;
								for (int ly = y + 1; ly <= colEnd[x]; ly++)
								{
									explodeAt(x, ly, expl, 20, 2);
								}
								break search;
							}
						}
					}
					dropGems();
				}
				break;
			default:
				break;
			}
		}
		else if (DiamondsGame.pendingProduct != 5 && DiamondsGame.pendingProduct != 3 && DiamondsGame.pendingProduct != 4 && DiamondsGame.pendingProduct != 6)
		{
			if (DiamondsGame.pendingProduct == 8)
			{
				requestExit(false);
			}
			else if (DiamondsGame.pendingProduct == 10)
			{
				LevelProgress.resetToCheckpoint();
				gotoMenu(restartRequested);
			}
			else
			{
				app.closeDialog();
			}
		}
		else
		{
			endGame(true);
		}
	}

	@Override
	public final void onPurchaseResult(boolean ok)
	{
		// Resumes the product recorded in DiamondsGame.pendingProduct.
		onPurchase(DiamondsGame.pendingProduct, ok);
	}

	/**
	 * Turns touches into play: type 0 is a press, 1 a move and 2 a release, at screen pixels (x,
	 * y). A visible popup sees the touch first, and the board only gets it when the popup accepts
	 * it and its current page is marked in nextDisabled. Always returns false.
	 */
	@Override
	public final boolean handlePointer(int type, int x, int y)
	{
		lastInputTime = now;
		if (mascot != null)
		{
			if (!mascot.handlePointer(type, x - mascot.x, y - mascot.y))
				return false;
			if (mascot.nextDisabled == null || !mascot.nextDisabled[mascot.pageIndex])
				return false;
		}
		switch (screenState)
		{
		case 1:
			// Touches in the board's screen band; x is clamped to the board, so a touch just past
			// a side edge maps to the edge column. With a column step of 56, x 120 gives column
			// (120 - 8) / 56 = 2.
			if (y >= 26 && y < boardBottom)
			{
				if (x < 8)
					x = 8;
				else if (x >= boardRight)
					x = boardRight - 1;
				int c = (x - 8) / Gem.columnStep;
				int r = (y - 26) / Gem.rowStep;
				boolean exitTapped = false;
				synchronized (lockObject)
				{
					// An armed buster takes releases on the board: a tap on a new cell moves the
					// target, a second tap on the same target confirms it.
					if (actionMode != -1)
					{
						if (type == 2)
						{
							switch (actionMode)
							{
							case 0:
								int nt = cells[c][r].type;
								// Buster 0 only accepts plain types used in this level; a tap on
								// anything else is ignored.
								if (nt >= 0 && nt < levelInfo.typeCount)
								{
									if (actionGemType == nt)
									{
										pendingMatchUse = true;
										actionMode = -1;
									}
									else
									{
										actionGemType = nt;
									}
								}
								else
								{
									return false;
								}
								break;
							case 3:
								if (c == targetCell[0] && r == targetCell[1])
								{
									pendingHammer = true;
									actionMode = -1;
									if (mascot != null)
									{
										mascot.nextPage();
									}
								}
								else
								{
									targetCell[0] = c;
									targetCell[1] = r;
								}
								break;
							case 4:
								if (c == targetCol && r == targetRow)
								{
									pendingBlast = true;
									// Starts the 480 ms blast animation drawn at the end of tick.
									blastEndTime = now + bonusDuration;
									actionMode = -1;
								}
								else
								{
									targetCol = c;
									targetRow = r;
								}
								break;
							default:
								break;
							}
						}
					}
					else
					{
						switch (type)
						{
						case 0:
							pressX = x;
							pressY = y;
							touchDown = true;
							dragStarted = false;
							break;
						// A move becomes a drag once it strays more than 9 pixels from the press
						// on either axis, and the gem under the press is swapped with its
						// neighbour in the main direction. dx and dy are press minus current, so a
						// drag of 30 pixels right and 5 down gives dx -30 and dy 0 (under the
						// threshold), which means right.
						case 1:
							if (dragStarted)
								break;
							if (!touchDown)
							{
								pressX = x;
								pressY = y;
								touchDown = true;
							}
							idleStart = now;
							if (pressX == -1)
								break;
							int dx = 0;
							int dy = 0;
							if (Math.abs(pressX - x) > 9)
								dx = pressX - x;
							if (Math.abs(pressY - y) > 9)
								dy = pressY - y;
							if (dx == 0 && dy == 0)
								break;
							dragStarted = true;
							// The dragged gem is the one under the press, not the one under the
							// finger now.
							selCol = (pressX - 8) / Gem.columnStep;
							selRow = (pressY - 26) / Gem.rowStep;
							if (isLocked(selCol, selRow) || !cells[selCol][selRow].canSwap())
							{
								selCol = -1;
								break;
							}
							selActive = false;
							// The diagonals split the directions: when |dx| beats |dy|, a negative
							// dx is right and a positive one left; otherwise a positive dy (finger
							// moved up) is up and a negative one down.
							if (dy > dx && dy < -dx)
							{
								if (selCol < 7 && cells[selCol + 1][selRow].canSwap() && !isLocked(selCol + 1, selRow))
								{
									swapGems(selCol, selRow, selCol + 1, selRow, 2, wouldMatch(selCol, selRow, selCol + 1, selRow));
								}
							}
							else if (dy < dx && dy > -dx)
							{
								if (selCol > 0 && cells[selCol - 1][selRow].canSwap() && !isLocked(selCol - 1, selRow))
								{
									swapGems(selCol, selRow, selCol - 1, selRow, 1, wouldMatch(selCol - 1, selRow, selCol, selRow));
								}
							}
							else if (dy > dx && dy > -dx)
							{
								if (selRow > 0 && cells[selCol][selRow - 1].canSwap() && !isLocked(selCol, selRow - 1))
								{
									swapGems(selCol, selRow, selCol, selRow - 1, 4, wouldMatchSwap(selCol, selRow - 1, selCol, selRow));
								}
							}
							else if (dy < dx && dy < -dx && selRow < 7 && cells[selCol][selRow + 1].canSwap() && !isLocked(selCol, selRow + 1))
							{
								swapGems(selCol, selRow, selCol, selRow + 1, 8, wouldMatchSwap(selCol, selRow, selCol, selRow + 1));
							}
							// Clears the selection after any drag so the next tap starts fresh.
							if (selCol != -1)
								selCol = -1;
							break;
						// A release that ends no drag is a tap: the first tap selects, a tap on an
						// orthogonal neighbour swaps with it, a tap on the same cell unselects,
						// and any other cell becomes the new selection. Tapping the type-10 gem
						// brings up dialog 24.
						case 2:
							touchDown = false;
							if (dragStarted)
							{
								dragStarted = false;
								break;
							}
							if (isLocked(c, r) || !cells[c][r].canSwap())
								break;
							if (selCol == -1)
							{
								selCol = c;
								selRow = r;
								selActive = false;
								if (cells[c][r].type == 10)
									exitTapped = true;
								break;
							}
							idleStart = now;
							int xDiff = selCol - c;
							int yDiff = selRow - r;
							if (Math.abs(xDiff) + Math.abs(yDiff) == 1)
							{
								if (xDiff == 1)
								{
									if (cells[selCol - 1][selRow].canSwap() && !isLocked(selCol - 1, selRow))
									{
										swapGems(selCol, selRow, selCol - 1, selRow, 1, wouldMatch(selCol - 1, selRow, selCol, selRow));
									}
								}
								else if (xDiff == -1)
								{
									if (cells[selCol + 1][selRow].canSwap() && !isLocked(selCol + 1, selRow))
									{
										swapGems(selCol, selRow, selCol + 1, selRow, 2, wouldMatch(selCol, selRow, selCol + 1, selRow));
									}
								}
								else if (yDiff == 1)
								{
									if (cells[selCol][selRow - 1].canSwap() && !isLocked(selCol, selRow - 1))
									{
										swapGems(selCol, selRow, selCol, selRow - 1, 4, wouldMatchSwap(selCol, selRow - 1, selCol, selRow));
									}
								}
								else if (cells[selCol][selRow + 1].canSwap() && !isLocked(selCol, selRow + 1))
								{
									swapGems(selCol, selRow, selCol, selRow + 1, 8, wouldMatchSwap(selCol, selRow, selCol, selRow + 1));
								}
								selCol = -1;
							}
							else if (selCol == c && selRow == r)
							{
								if (selActive)
								{
									selActive = false;
								}
								else
								{
									selCol = -1;
									if (cells[c][r].type == 10)
										exitTapped = true;
								}
							}
							else
							{
								selCol = c;
								selRow = r;
								selActive = false;
							}
							break;
						default:
							break;
						}
						// During the first tutorial the scripted gem stays selected on pages 3 and
						// 6.
						if (mascot != null && mascot.mascotIndex == 1)
						{
							if (mascot.pageIndex == 3)
							{
								if (!selActive)
									setSelection(1, 2);
							}
							else if (mascot.pageIndex == 6 && !selActive)
							{
								setSelection(3, 2);
							}
						}
					}
				}
				// Shown only after lockObject is released.
				if (exitTapped)
				{
					app.showDialog(24, null);
				}
				break;
			}
			// Outside the board a press only clears touchDown, so the release that follows is
			// handled as a button tap below.
			if (type == 0)
			{
				touchDown = false;
				break;
			}
			if (type == 2 && !touchDown)
			{
				// Buster taps: tapping the armed buster disarms it and leaves it ready, tapping a
				// ready one arms it and restarts its charge, and tapping one still charging offers
				// dialog 19.
				if (busterSlots.length > 0)
				{
					boolean handled = false;
					busters:
					for (int i = 0; i < busterBounds.length; i++)
					{
						// The eighth tutorial moves on at any tap while its popup is up.
						if (mascot != null && !DiamondsGame.tutorialShown[8] && mascot.mascotIndex == 8)
						{
							mascot.nextPage();
						}
						if (!DiamondsGame.isInside(busterBounds[i], x, y) || mascot != null)
						{
							continue;
						}
						busterIndex = i;
						int busterId = busterSlots[i];
						if (actionMode == busterId)
						{
							actionMode = -1;
							busterCharges[i] = 0;
						}
						else if (actionMode == -1 && busterId != -1)
						{
							if (busterCharges[i] > 0)
							{
								app.showDialog(19, null);
							}
							else
							{
								noBusterAlert = false;
								busterCharges[i] = busterCost[busterSlots[i]];
								switch (busterId)
								{
								case 0:
									// pick a random gem type from random position
									int attempts = 0;
									do
									{
										actionGemType = cells[DiamondsGame.randomInt(8)][DiamondsGame.randomInt(8)].type;
										attempts++;
									}
									while ((actionGemType < 0 || actionGemType >= levelInfo.typeCount) && attempts < 100);
									// After 100 random cells without a plain level type it falls
									// back to any type of the level.
									if (attempts >= 100)
									{
										actionGemType = DiamondsGame.randomInt(levelInfo.typeCount);
									}
									break;
								// The hammer target starts in cell (4, 4); on level 6 the first
								// use also shows popup 9 once and completes the level task.
								case 3:
									targetCell[0] = 4;
									targetCell[1] = 4;
									if (levelNumber == 6)
									{
										if (!DiamondsGame.tutorialShown[9] && !DiamondsGame.offerBought)
										{
											showPopup(9, -1);
										}
										if (markBonusTask())
										{
											checkTasks();
										}
									}
									break;
								case 4:
									targetRow = DiamondsGame.randomInt(8);
									targetCol = DiamondsGame.randomInt(8);
									break;
								case 5:
									// Buster 5 adds 60 seconds at once and isn't armed.
									addBonusTime(60000);
									handled = true;
									break busters;
								default:
									break;
								}
								// Ids 1, 2 and 6 are carried out by tick on the next idle frame;
								// 0, 3 and 4 wait for target taps.
								actionMode = busterId;
								selCol = -1;
							}
						}
						handled = true;
						break;
					}
					if (handled)
					{
						break;
					}
				}
				if (mascot == null)
				{
					if (DiamondsGame.isInside(primaryRect, x, y))
					{
						if (DiamondsGame.hintsUnlocked)
						{
							// The hint selects the cell findMatches stored in hintPos.
							setSelection(hintPos[0], hintPos[1]);
						}
						else
						{
							app.showDialog(0, null);
						}
					}
					else if (DiamondsGame.isInside(menuRect, x, y))
					{
						// Opens the menu: the button pixels are read once, tick builds the dimmed
						// backdrop on its next frame, and each item gets its label width plus 160
						// and is centred in the panel.
						openMenu();
						if (menuPixels == null)
						{
							Image scroll = GameScreen.loadImage("menuButton");
							menuButtonH = scroll.bitmap.getHeight();
							menuButtonW = scroll.bitmap.getWidth();
							menuCapW = menuButtonW / 3;
							menuPixels = new int[menuButtonH * menuButtonW];
							scroll.readPixels(menuPixels, menuButtonW, menuButtonW, menuButtonH);
						}
						menuPending = true;
						screenState = 4;
						GameStrings.menuLabels[GameStrings.menuLabels.length - 2] = DiamondsGame.isMuted() ? "Sound off".toUpperCase() : "Sound on".toUpperCase();
						String[] labels = GameStrings.menuLabels;
						menuLabels = labels;
						menuLeft = new int[menuLabels.length];
						menuItemW = new int[menuLeft.length];
						for (int k = 0; k < labels.length; k++)
						{
							String txt = labels[k];
							// The "on" label is measured as "off", the longer one, so toggling
							// sound doesn't change the button's width.
							if (txt.compareTo("Sound on".toUpperCase()) == 0)
							{
								txt = "Sound off".toUpperCase();
							}
							menuItemW[k] = font.stringWidth(txt) + 160;
							menuLeft[k] = (menuPanelW - menuItemW[k]) >> 1;
						}
						// Equal gaps above, between and below the items inside the panel minus its
						// 9-pixel insets; for example a 560 panel with 5 items of 60 gives (560 -
						// 300 - 18) / 6 = 40.
						menuGap = (menuPanelH - labels.length * menuButtonH - 18) / (labels.length + 1);
					}
					else if (DiamondsGame.isInside(bannerRect, x, y))
					{
						app.showDialog(15, null);
					}
				}
			}
			break;
		case 3: // select buster items
			if (type == 2)
			{
				// The test is strict, so a tap exactly on an icon's edge misses it.
				for (int k = 0; k < 7; k++)
				{
					int[] bp = busterSlotPos[k];
					if (x <= bp[0] || x >= bp[0] + busterW || y <= bp[1] || y >= bp[1] + busterH)
						continue;
					// The first tap on an icon selects it and shows its description; the second
					// adds it to the loadout or takes it out, or for a locked buster offers it for
					// purchase through dialog 5.
					if (selectedBuster == k)
					{
						if (LevelProgress.isBonusUnlocked(k))
						{
							boolean found = false;
							for (int j = 0; j < busterSlots.length; j++)
							{
								if (busterSlots[j] == k)
								{
									busterSlots[j] = -1;
									busterCount--;
									found = true;
									slotsFull = false;
									break;
								}
							}
							if (!found)
							{
								addBuster(k);
								if (mascot != null && mascot.mascotIndex == 11 && mascot.pageIndex == 2)
								{
									mascot.nextPage();
								}
							}
							dirty = true;
						}
						else
						{
							app.showDialog(5, new Object[]
							{
								new Integer(k)
							});
						}
					}
					else
					{
						selectedBuster = k;
						showItemInfo(k);
						dirty = true;
						if (mascot != null && mascot.mascotIndex == 11 && mascot.pageIndex == 1)
						{
							mascot.nextPage();
						}
					}
					break;
				}
				// MORE offers more slots; ACCEPT, once the picker is full, frees the picker images
				// and starts play.
				if (DiamondsGame.isInside(menuRect, x, y))
				{
					showNoMoreSlots();
				}
				else if (DiamondsGame.isInside(primaryRect, x, y) && slotsFull)
				{
					// Under stateLock so tick never draws the picker with these fields null.
					synchronized (stateLock)
					{
						panelImage = null;
						busterAnimA = null;
						busterAnimB = null;
						busterSlotPos = null;
						busterText = null;
						System.gc();
						setupBusters();
						enterPlay();
					}
				}
			}
			break;
		case 4: // menu
			// Coordinates are taken inside the panel's 9-pixel inset, and the row index shifts by
			// half a gap so each row's hit area is centred on its button: with gap 40 and button
			// 60, ay 130 gives (130 - 20) / 100 = 1.
			int ay = y - (menuY + 9);
			int ax = x - (menuX + 9);
			if (ay >= 0 && ay <= menuPanelH - 18 && ax >= 0 && ax <= menuPanelW - 18)
			{
				int s = (ay - (menuGap >> 1)) / (menuGap + menuButtonH);
				switch (type)
				{
				// The press picks an item; the release then triggers the item under the release,
				// provided the press landed on one.
				case 0:
					if (s >= 0 && s <= menuLabels.length - 1)
					{
						menuIndex = s;
					}
					else
					{
						menuIndex = -1;
					}
					menuOpen = true;
					break;
				case 2:
					if (menuIndex != -1)
					{
						switch (s)
						{
						// Closes the menu under menuLock so tick doesn't draw it while its images
						// are being dropped.
						case 0:
							synchronized (menuLock)
							{
								screenState = 1;
								closeMenu();
								menuSelImage = null;
								menuBuffer = null;
								menuItemW = null;
								System.gc();
							}
							break;
						case 1:
							requestExit(true);
							break;
						case 2:
							app.showDialog(15, null);
							break;
						case 3:
							app.toggleSound();
							// Index length - 2 is the sound item, relabelled to match the new
							// state.
							menuLabels[menuLabels.length - 2] = DiamondsGame.isMuted() ? "Sound off".toUpperCase() : "Sound on".toUpperCase();
							break;
						case 4:
							// Restart goes through the same save question as requestExit, with
							// restartRequested telling the outcome to restart.
							restartRequested = true;
							if (!DiamondsGame.saveEveryLevel && !LevelProgress.isCheckpoint())
							{
								app.closeDialog();
								app.showDialog(23, null);
							}
							else
							{
								gotoMenu(true);
							}
							break;
						default:
							break;
						}
					}
					menuOpen = false;
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Reacts to tutorial events. A new page starts or stops the blinking of the HUD element it
	 * explains and sets the scripted selection; the end of a tutorial stops all blinking, starts
	 * play for tutorials 1 and 5, records it as shown, saves and slides the popup out. The
	 * superclass result is returned only on the branches that copy it, and the state token always
	 * gives false.
	 */
	@Override
	public final boolean handleMessage(Object event)
	{
		boolean result = false;
		boolean handled = super.handleMessage(event);
		if (event != TutorialScreen.stateToken)
		{
			if (event == TutorialScreen.pageToken)
			{
				int phase = mascot.pageIndex;
				if (mascot.mascotIndex == 1)
				{
					if (phase == 4)
					{
						scoreFlash = true;
						scoreFlashPhase = false;
						scoreFlashTimer = now;
						result = handled;
					}
					else
					{
						scoreFlash = false;
						if (phase == 2 || phase == 3)
						{
							setSelection(1, 2);
							result = handled;
						}
						else if (phase == 5 || phase == 6)
						{
							setSelection(3, 2);
							result = handled;
						}
						else
						{
							selCol = -1;
							selActive = false;
						}
					}
				}
				else if (mascot.mascotIndex == 5)
				{
					if (phase == 1)
					{
						timerFlashActive = true;
						timerFlashPhase = false;
						timerFlashTimer = now;
					}
				}
				else if (mascot.mascotIndex == 7)
				{
					if (phase == 1)
					{
						rewardFlash = true;
						rewardFlashPhase = false;
						rewardTimer = now;
					}
				}
				else if (mascot.mascotIndex == 8)
				{
					if (phase == 0)
					{
						busterFlash = true;
						busterFlashPhase = false;
						busterFlashTimer = now;
					}
					else
					{
						busterFlash = false;
					}
				}
			}
			else if (event == TutorialScreen.doneToken)
			{
				timerFlashActive = false;
				rewardFlash = false;
				busterFlash = false;
				if (mascot.mascotIndex == 1 || mascot.mascotIndex == 5)
				{
					enterIdle();
				}
				DiamondsGame.tutorialShown[mascot.mascotIndex] = true;
				try
				{
					app.writeSave("DIA2MYD");
				}
				catch (RecordStoreException excp)
				{
				}
				mascot.slideOut();
			}
			else
			{
				result = handled;
			}
		}
		return result;
	}

	/**
	 * Drops the images and tells the sound player to close, waking it so it sees the flag.
	 */
	@Override
	public final void dispose()
	{
		menuSelImage = null;
		menuBuffer = null;
		menuItemW = null;
		menuPixels = null;
		timerBar = null;
		hintButton = null;
		pauseButton = null;
		expVertCen = null;
		busterReady = null;
		expSheetSmall = null;
		expSheetBig = null;
		selImage = null;
		selGemImage = null;
		bgImage = null;
		busterFrames = null;
		rewardIcons = null;
		busterIndicators = null;
		expVert = null;
		superImages = null;
		wowImages = null;
		if (this.sound != null)
		{
			SoundPlayer player = this.sound;
			synchronized (player.waitLock)
			{
				player.closing = true;
				player.waitLock.notifyAll();
			}
		}
		this.sound = null;
		System.gc();
	}

	/**
	 * Picks the next gem for a refill: the tutorial's fixed sequence first, then the type-10 gem
	 * once all tasks are met, then occasional specials, and otherwise a plain type chosen at
	 * random or to balance the board.
	 */
	public final Gem createGem(int col, int row)
	{
		int attempts = 0;
		if (mascot != null && mascot.mascotIndex == 1)
		{
			// the tutorial spawns a fixed sequence
			spawnIndex++;
			if (spawnIndex < gemSpawnSequence.length)
			{
				int idx = gemSpawnSequence[spawnIndex];
				typeCounts[idx]++;
				return new Gem(idx, col, row);
			}
		}
		Gem result;
		if (allTasksDone && !typeTenSpawned)
		{
			typeTenSpawned = true;
			playSound(4);
			suppressNext = true;
			result = new Gem(10, col, row);
		}
		else
		{
			// One spawn in five, where LevelProgress allows it, rolls for a special: a type-13 gem
			// on a roll of exactly 20 (on levels 1, 54 and 84 on any roll above 70) unless one is
			// out, one was caught or DiamondsGame.skullDisabled is set, or a type-9 cell from
			// level 12 on a roll below 5, below 2 from level 30.
			if (DiamondsGame.randomInt(100) < 20 && LevelProgress.isBonusAllowed())
			{
				int rolledSpecial = DiamondsGame.randomInt(100);
				if (!bombSpawned && !bonusCaught && !DiamondsGame.skullDisabled && (rolledSpecial == 20 || (levelNumber == 54 || levelNumber == 84 || levelNumber == 1) && rolledSpecial > 70))
				{
					if (!DiamondsGame.tutorialShown[10])
						showPopup(10, -1);
					bombSpawned = true;
					playSound(8);
					return new Gem(13, col, row);
				}
				if (levelNumber >= 12 && rolledSpecial < (levelNumber >= 30 ? 2 : 5))
				{
					return new Gem(9, col, row);
				}
			}
			int type;
			// A plain random pick happens on 51 rolls in 100 and at most three times in a row;
			// otherwise the balancing rule below decides.
			if (DiamondsGame.randomInt(100) <= 50 && randomStreak <= 2)
			{
				randomStreak++;
				type = DiamondsGame.randomInt(levelInfo.typeCount);
			}
			else
			{
				// favour the type that is most under-represented on the board
				randomStreak = 0;
				int bestDeficit = Integer.MIN_VALUE;
				type = 0;
				for (int i = 0; i < typeCounts.length; i++)
				{
					if (targetShare - typeCounts[i] > bestDeficit)
					{
						bestDeficit = targetShare - typeCounts[i];
						type = i;
					}
				}
				// With no type more than 3 short, or the neediest being the last spawned, it falls
				// back to a random type other than the last, giving up after 100 tries. For
				// example, with a share of 10 and counts 12, 9, 10, 4, type 3 is 6 short and is
				// picked unless it was the last.
				if (bestDeficit <= 3 || lastSpawnType == type)
				{
					do
					{
						type = DiamondsGame.randomInt(levelInfo.typeCount);
						attempts++;
					}
					while (lastSpawnType == type && attempts < 100);
				}
			}
			lastSpawnType = type;
			result = new Gem(type, col, row);
		}
		return result;
	}

	/**
	 * Undoes the first level-specific task (code 100), as tick does on level 49 when the game is
	 * lost.
	 */
	public final void clearTaskDone()
	{
		for (int i = 0; i < taskTypes.length; i++)
		{
			if (taskTypes[i] == 100)
			{
				taskDone[i] = false;
			}
		}
	}

	/**
	 * Handles the button chosen in the current dialog: most offer dialogs buy their product on
	 * button 0 (15, 17 and 18 on button 1) and otherwise close, while declining the time-out,
	 * sickness, no-move and type-13 offers ends the game.
	 */
	@Override
	public final void onDialogResult(Object data)
	{
		if (app.currentDialog != null)
		{
			int result = app.currentDialog.getSelectedIndex();
			switch (app.currentDialog.dialogType)
			{
			case 0:
				if (result == 0)
				{
					app.buyProduct(0);
				}
				else
				{
					app.closeDialog();
				}
				break;
			case 2:
			case 4:
			case 6:
			case 8:
			case 10:
			case 20:
				app.closeDialog();
				break;
			case 3:
				if (result == 0)
				{
					app.buyProduct(1);
				}
				else
				{
					app.closeDialog();
				}
				break;
			case 5:
				if (result == 0)
				{
					app.buyProduct(2);
				}
				else
				{
					app.closeDialog();
				}
				break;
			case 7:
				if (result == 0)
				{
					app.buyProduct(3);
				}
				else
				{
					endGame(true);
				}
				break;
			case 9:
				if (result == 0)
				{
					app.buyProduct(4);
				}
				else
				{
					endGame(true);
				}
				break;
			case 11:
				if (result == 0)
				{
					app.buyProduct(5);
				}
				else
				{
					endGame(true);
				}
				break;
			case 12:
				// Arms the shuffle, which tick runs on its next idle frame, after curing the board
				// if the sickness is spreading.
				actionMode = 6;
				if (infectionActive)
				{
					clearSelections();
				}
				app.closeDialog();
				break;
			case 13:
				if (result == 0)
				{
					app.buyProduct(6);
				}
				else
				{
					endGame(true);
				}
				break;
			case 14:
				app.closeDialog();
				DiamondsGame.applySpecialOffer(this);
				try
				{
					app.writeSave("DIA2MYD");
				}
				catch (RecordStoreException excp)
				{
				}
				break;
			case 15:
				if (result == 1)
				{
					app.buyProduct(7);
				}
				else
				{
					app.closeDialog();
				}
				break;
			case 16:
				LevelProgress.advanceLevel(app);
				gotoMenu(false);
				break;
			case 17:
				if (result == 1)
				{
					app.buyProduct(7);
					break;
				}
				// Unless the player buys from this dialog, the level's first-time popup opens,
				// placed just above the reward row at y 626 or above the timer bar on level 2, or
				// else play starts. Then the sickness is scheduled spreadDelay ms ahead on levels
				// still waiting for it.
				if (levelNumber == 2 && !DiamondsGame.tutorialShown[5])
				{
					showPopup(5, GameLayout.timerBarPosition[1] - height / 3 - height / 20);
				}
				else if (!DiamondsGame.tutorialShown[7] && levelNumber == 5)
				{
					showPopup(7, 626 - height / 3 - height / 20);
					screenState = 1;
				}
				else if (!DiamondsGame.tutorialShown[8] && levelNumber == 6 && !DiamondsGame.offerBought)
				{
					showPopup(8, 626 - height / 3 - height / 20);
					busterFlash = true;
					busterFlashPhase = false;
					busterFlashTimer = now;
					screenState = 1;
				}
				else if (!DiamondsGame.tutorialShown[6] && levelNumber == 3)
				{
					showPopup(6, 626 - height / 3 - height / 20);
					screenState = 1;
				}
				else if (!DiamondsGame.tutorialShown[30] && levelNumber == 89)
				{
					showPopup(30, 626 - height / 3 - height / 20);
					screenState = 1;
				}
				else if (!DiamondsGame.tutorialShown[12] && levelNumber == 9)
				{
					showPopup(12, -1);
					screenState = 1;
				}
				else if (!DiamondsGame.tutorialShown[13] && levelNumber == 12)
				{
					showPopup(13, -1);
					screenState = 1;
				}
				else if (!DiamondsGame.tutorialShown[15] && levelNumber == 14)
				{
					showPopup(15, -1);
					screenState = 1;
				}
				else if (!DiamondsGame.tutorialShown[17] && levelNumber == 18)
				{
					showPopup(17, -1);
					screenState = 1;
				}
				else if (!DiamondsGame.tutorialShown[22] && levelNumber == 34)
				{
					showPopup(22, -1);
					screenState = 1;
				}
				else if (!DiamondsGame.tutorialShown[25] && levelNumber == 45)
				{
					showPopup(25, -1);
					screenState = 1;
				}
				else
				{
					enterIdle();
				}
				app.closeDialog();
				if (infectionStart == -1L)
				{
					infectionStart = now + levelInfo.spreadDelay;
				}
				break;
			case 18:
				if (result == 1)
				{
					app.buyProduct(8);
				}
				else
				{
					requestExit(false);
				}
				break;
			case 19:
				if (result == 0)
				{
					app.buyProduct(9);
				}
				else
				{
					app.closeDialog();
				}
				break;
			case 23:
				if (result == 0)
				{
					app.buyProduct(10);
				}
				else
				{
					LevelProgress.resetToCheckpoint();
					gotoMenu(restartRequested);
				}
				break;
			case 24:
				if (result == 0)
				{
					app.buyProduct(11);
				}
				else
				{
					app.closeDialog();
				}
				break;
			case 25:
				if (result == 0)
				{
					app.buyProduct(7);
				}
				else
				{
					app.closeDialog();
				}
				break;
			case 26:
				if (result == 0)
				{
					app.buyProduct(5);
				}
				else
				{
					app.closeDialog();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Draws one frame and advances the game; once leaving is set it does nothing.
	 */
	@Override
	public final boolean tick()
	{
		if (leaving)
			return false;
		graphics.setClip(0, 0, width, height);

		// The menu covers the whole frame; screenState is checked again inside menuLock because
		// handlePointer may close the menu in between.
		if (screenState == 4)
		{
			synchronized (menuLock)
			{
				if (screenState == 4)
				{
					// Builds the backdrop once from the current screen, darkened with a fill at
					// alpha 128, with the panel frame on top; opening the menu also queues dialog
					// 15.
					if (menuPending)
					{
						menuPending = false;
						menuSelImage = GameScreen.loadImage("menuButtonSel");
						menuBuffer = canvas.createRegionImage(0, 0, width, height, null);
						Graphics g = menuBuffer.getGraphics();
						g.setColor(Integer.MIN_VALUE);
						g.paint.setAlpha(128);
						g.fillRect(0, 0, width, height);
						g.paint.setAlpha(255);
						g.translate(menuX, menuY);
						drawFrame(g, menuPanelW, menuPanelH);
						g.translate(-menuX, -menuY);
						app.queueDialog(15, null);
					}
					graphics.drawImageAligned(menuBuffer, 0, 0, 20);
					graphics.translate(menuX, menuY);
					// Items start one gap plus the 9-pixel inset below the panel top and sit one
					// gap plus one button height apart, as handlePointer's row formula assumes.
					int y = menuGap + 9;
					for (int k = 0; k < menuLabels.length; k++)
					{
						// Each item is the left third of the button pixels, the middle third tiled
						// under a clip, and the right third.
						graphics.drawPixels(menuPixels, 0, menuButtonW, menuLeft[k], y, menuCapW, menuButtonH);
						beginPaint();
						graphics.setClip(menuLeft[k] + menuCapW, 0, menuItemW[k] - (menuCapW << 1), height);
						for (int x = menuLeft[k] + menuCapW; x < menuLeft[k] + menuItemW[k] - menuCapW; x += menuCapW)
						{
							graphics.drawPixels(menuPixels, menuCapW, menuButtonW, x, y, menuCapW, menuButtonH);
						}
						endPaint();
						graphics.drawPixels(menuPixels, menuCapW << 1, menuButtonW, menuLeft[k] + menuItemW[k] - menuCapW, y, menuCapW, menuButtonH);
						font.drawString(graphics, menuLabels[k], menuPanelW / 2, y + 23, 2);
						// The pressed item gets the selection image on its left and a transformed
						// copy on its right.
						if (menuIndex == k && menuOpen)
						{
							graphics.drawImageAligned(menuSelImage, menuLeft[k] - 23, y - 3, 20);
							graphics.drawImageTransformed(menuSelImage, 0, 0, menuSelImage.getWidth(), menuSelImage.getHeight(), 2, menuLeft[k] + menuItemW[k] + 23, y - 3, 24);
						}
						y += menuGap + menuButtonH;
					}
					graphics.translate(-menuX, -menuY);
				}
				return false;
			}
		}

		if (dirty)
		{
			graphics.drawImageAligned(bgImage, 0, 0, 20);
		}

		// Waits for loading to finish, then goes to the picker or starts the intro fall.
		if (screenState == 0)
		{
			if (loaded)
			{
				if (LevelProgress.isUnlocked())
				{
					screenState = 3;
				}
				else
				{
					enterPlay();
				}
			}
			return true;
		}
		if (screenState == 3) // busters
		{
			synchronized (stateLock)
			{
				if (screenState == 3)
				{
					graphics.drawImageAligned(panelImage, panelX, panelY, 20);
					if (LevelProgress.canAddBonus())
					{
						graphics.drawImageAligned(pauseButton, 0, height, 36);
					}
					if (slotsFull)
					{
						graphics.drawImageAligned(hintButton, width, height, 40);
					}
					app.font.drawString(graphics, "Empty slots left: " + (LevelProgress.getBonusCount() - busterCount), width >> 1, panelY + tileSize, 2);
					// Frames advance every 70 ms, so one animFrames cycle takes 700 ms.
					if (now - animTime > 70L)
					{
						animTime = now;
						if (++busterFrame > 9)
						{
							busterFrame = 0;
						}
					}
					for (int i = 0; i < 7; i++)
					{
						graphics.drawImageAligned(LevelProgress.isBonusUnlocked(i) ? busterAnimA[i][animFrames[busterFrame]] : busterAnimB[i][animFrames[busterFrame]], busterSlotPos[i][0], busterSlotPos[i][1], 20);
						if (i == selectedBuster)
						{
							graphics.drawImageAligned(selImage, busterSlotPos[i][0] + (busterW >> 1), busterSlotPos[i][1] + (busterH >> 1), 3);
						}
					}
					app.font.drawString(graphics, GameStrings.bonusNames[selectedBuster], busterLabelX, busterLabelY, 0);
					busterText.dirty = true;
					busterText.paint(now, graphics);
					// The loadout row is spaced the way setupBusters will space it.
					int space = (480 - busterCount * busterW) / (busterCount + 1);
					int x = space;
					for (int i = 0; i < busterSlots.length; i++)
					{
						if (busterSlots[i] != -1)
						{
							graphics.drawImageAligned(busterAnimA[busterSlots[i]][animFrames[busterFrame]], x, 673, 20);
							x += busterW + space;
						}
					}
				}
				// First-time picker popups: at most one opens, the first whose level and unlock
				// conditions match.
				if (mascot == null && !DiamondsGame.offerBought)
				{
					if (!DiamondsGame.tutorialShown[11])
					{
						showPopup(11, -1);
					}
					else if (!DiamondsGame.tutorialShown[14] && LevelProgress.getBonusCount() < 4 && levelNumber >= 14)
					{
						showPopup(14, -1);
					}
					else if (!DiamondsGame.tutorialShown[18] && levelNumber == 20 && LevelProgress.isBonusUnlocked(0))
					{
						showPopup(18, -1);
					}
					else if (!DiamondsGame.tutorialShown[20] && levelNumber == 30 && LevelProgress.isBonusUnlocked(5))
					{
						showPopup(20, -1);
					}
					else if (!DiamondsGame.tutorialShown[24] && levelNumber == 45 && LevelProgress.isBonusUnlocked(4))
					{
						showPopup(24, -1);
					}
					else if (!DiamondsGame.tutorialShown[21] && LevelProgress.getBonusCount() < 4 && levelNumber == 31)
					{
						showPopup(21, -1);
					}
					else if (!DiamondsGame.tutorialShown[27] && LevelProgress.getBonusCount() == 4 && levelNumber == 47)
					{
						showPopup(27, -1);
					}
					else if (!DiamondsGame.tutorialShown[29] && levelNumber == 61 && LevelProgress.isBonusUnlocked(6))
					{
						showPopup(29, -1);
					}
				}
				updatePopup();
				return true;
			}
		}

		if (mascot == null)
		{
			graphics.drawImageAligned(pauseButton, 0, height, 36);
			graphics.drawImageAligned(hintButton, width, height, 40);
		}

		int tw = timerBarW;
		// The time left is held at popupOpenTime while a popup is up. The bar shows that share of
		// its width: 15000 of 60000 ms left on a 400-pixel bar draws 100 pixels, and at 0 time-out
		// dialog 7 is queued.
		if (levelInfo.timeLimit != -1 && timerStart != -1L)
		{
			if (bonusTimer > bonusTimerShown)
			{
				bonusTimerShown += (bonusTimer - bonusTimerShown) / 10;
				if (bonusTimerShown > bonusTimer)
					bonusTimerShown = bonusTimer;
			}
			int timeLeft = (int) (levelInfo.timeLimit - ((mascot == null ? now : popupOpenTime) - timerStart - bonusTimer));
			if (timeLeft > 0)
			{
				tw = (timeLeft * timerBarW) / levelInfo.timeLimit;
				if (tw > timerBarW)
					tw = timerBarW;
			}
			else
			{
				tw = 0;
				app.queueDialog(7, new Object[]
				{
					new Integer(levelInfo.timeLimit)
				});
			}
		}
		// While a tutorial points at it the timer bar blinks every 600 ms; the score, reward row
		// and busters follow the same pattern below.
		if (timerFlashActive)
		{
			if (now - timerFlashTimer > 600L)
			{
				timerFlashPhase = !timerFlashPhase;
				timerFlashTimer = now;
			}
		}
		else
		{
			timerFlashPhase = true;
		}

		if (timerFlashPhase)
		{
			graphics.drawImageTransformed(timerBar, 0, 0, tw, timerBarH, 0, GameLayout.timerBarPosition[0], GameLayout.timerBarPosition[1], 20);
		}

		// The shown score moves a tenth of the way to the target each frame, at least 1: from 1000
		// toward 500 it shows 950, then 905. It never shows below 0, even when the target is.
		if (scoreShown != scoreTarget)
		{
			int delta = (scoreShown - scoreTarget) / 10;
			scoreShown -= (delta <= 0 ? 1 : delta);
			if (scoreShown < 0)
			{
				scoreShown = 0;
			}
			scoreText = "" + scoreShown;
		}
		if (scoreFlash)
		{
			if (now - scoreFlashTimer > 600L)
			{
				scoreFlashPhase = !scoreFlashPhase;
				scoreFlashTimer = now;
			}
		}
		else
		{
			scoreFlashPhase = true;
		}
		if (scoreFlashPhase)
		{
			app.font.drawString(graphics, scoreText, GameLayout.scoreTextPosition[0], GameLayout.scoreTextPosition[1], 0);
		}

		// Two seconds after the last swap the combo falls by one, then by one more every further 2
		// seconds.
		if (now - lastSwapTime > 2000L && comboCount > 1 && now - lastComboDecay > 2000L)
		{
			comboCount--;
			setComboText(comboCount);
			lastComboDecay = now;
		}

		if (DiamondsGame.tutorialShown[6] || levelNumber >= 3)
		{
			// Right-aligned so the combo sits as far inside the bar's right end as the score sits
			// inside its left end.
			app.font.drawString(graphics, comboText, GameLayout.timerBarPosition[0] + timerBarW - (GameLayout.scoreTextPosition[0] - GameLayout.timerBarPosition[0]) - comboTextWidth, GameLayout.scoreTextPosition[1], 0);
		}

		if (rewardFlash)
		{
			if (now - rewardTimer > 600L)
			{
				rewardFlashPhase = !rewardFlashPhase;
				rewardTimer = now;
			}
		}
		else
		{
			rewardFlashPhase = true;
		}
		if (rewardFlashPhase)
		{
			// Each reward is a 40-pixel icon at y 626 followed by its count, the count centred on
			// the icon's height.
			int prevEnd = rewardGap + 0;
			for (int k = 0; k < rewardCounts.length; k++)
			{
				graphics.drawImageAligned(rewardIcons[k], prevEnd, 626, 20);
				int textX = prevEnd + 40;
				app.font.drawString(graphics, rewardLabels[k], textX, (40 - app.font.lineHeight) / 2 + 626, 0);
				prevEnd = rewardTextWidth + rewardGap + textX;
			}
		}

		if (busterSlots.length > 0)
		{
			if (busterFlash)
			{
				if (now - busterFlashTimer > 600L)
				{
					busterFlashPhase = !busterFlashPhase;
					busterFlashTimer = now;
				}
			}
			else
			{
				busterFlashPhase = true;
			}

			if (busterFlashPhase)
			{
				if (now - animTime > 70L)
				{
					animTime = now;
					if (++busterFrame > 9)
					{
						busterFrame = 0;
					}
				}
				for (int i = 0; i < busterFrames.length; i++)
				{
					graphics.drawImageAligned(busterFrames[i][animFrames[busterFrame]], busterBounds[i][0], busterBounds[i][1], 20);
					// The indicator is centred under each buster 50 pixels down and its filled
					// part grows as the charge falls: cost 12, charge 3 and an 80-pixel bar give
					// 80 - 80 * 3 / 12 = 60 pixels.
					int indicatorX = busterBounds[i][0] + ((busterW - busterIndW) >> 1);
					graphics.drawImageAligned(busterIndicators[0], indicatorX, busterBounds[i][1] + 50, 20);
					if (busterCharges[i] <= 0)
					{
						// All ready slots blink together on one shared clock.
						if (now > busterBlinkTime)
						{
							busterBlinkTime = now + 600L;
							busterBlink = !busterBlink;
						}
						graphics.drawImageAligned(busterIndicators[1], indicatorX, busterBounds[i][1] + 50, 20);
						if (busterBlink)
						{
							graphics.drawImageAligned(busterReady, busterIndW + indicatorX, busterBounds[i][1] + 50 + busterIndHalfH, 3);
						}
					}
					else
					{
						int offset = busterIndW - busterIndW * busterCharges[i] / busterCost[busterSlots[i]];
						graphics.drawImageTransformed(busterIndicators[1], 0, 0, offset, busterIndicators[1].getHeight(), 0, indicatorX, busterBounds[i][1] + 50, 20);
					}
				}
			}
		}

		// waitingAnim stays true only if nothing moved this frame, tied is set while slide copies
		// run, and moving and danger count infectable and sick cells.
		boolean waitingAnim = true;
		boolean tied = false;
		int moving = 0;
		int danger = 0;

		beginPaint();
		// Board drawing uses board coordinates from here on.
		graphics.translate(8, 26);

		synchronized (lockObject)
		{
			if (selCol != -1)
			{
				if (selActive)
				{
					if (now - selBlinkTime > 700L)
					{
						selBlinkOn = !selBlinkOn;
						selBlinkTime = now;
					}
				}
				else
				{
					selBlinkOn = true;
				}
				if (selBlinkOn)
					graphics.drawImageAligned(selImage, selCol * Gem.columnStep + Gem.cellHalf, selRow * Gem.rowStep + Gem.cellHalf, 3);
			}
			// After 5 s idle, three tries in ten start a flash wave (never twice running) and
			// retry 2.5 s later; otherwise one random gem sparkles and the next try comes 1.25 s
			// later.
			if (now - idleStart > 5000L)
			{
				if (DiamondsGame.randomInt(100) > 70 && !hintShown)
				{
					igniteBonus();
					hintShown = true;
					idleStart = now - 2500L;
				}
				else
				{
					hintShown = false;
					cells[DiamondsGame.randomInt(8)][DiamondsGame.randomInt(8)].startSparkle(now);
					idleStart = now - 1250L;
				}
			}
			// typeCounts is rebuilt every frame for createGem.
			for (int i = 0; i < typeCounts.length; i++)
			{
				typeCounts[i] = 0;
			}
			for (int x = 0; x < 8; x++)
			{
				for (int ly = 0; ly < 8; ly++)
				{
					if (cells[x][ly] != null)
					{
						int tid = cells[x][ly].getDisplayType();
						if (tid < levelInfo.typeCount && tid != -1)
						{
							typeCounts[tid]++;
						}
					}
					// highlight the cells the active buster will hit
					if (actionMode == 0 ? actionGemType == cells[x][ly].type
							: actionMode == 3 ? targetCell[0] >= x - 1 && targetCell[0] <= x + 1 && targetCell[1] >= ly - 1 && targetCell[1] <= ly + 1
							: actionMode == 4 && (x == targetCol || ly == targetRow))
					{
						graphics.drawImageAligned(selGemImage, cells[x][ly].x + Gem.cellHalf, cells[x][ly].y + Gem.cellHalf, 3);
					}
					// Running slide copies mark the frame busy and hold back the refill; finished
					// ones are dropped.
					if (movingGems[x][ly] != null)
					{
						if (movingGems[x][ly].isMoving())
						{
							movingGems[x][ly].draw(graphics, now);
							waitingAnim = false;
							tied = true;
						}
						else
							movingGems[x][ly] = null;
					}
				}
			}
			if (selActive && selBlinkOn)
				graphics.drawImageAligned(selGemImage, selCol * Gem.columnStep + Gem.cellHalf, selRow * Gem.rowStep + Gem.cellHalf, 3);

			// cell animation
			for (int x = 0; x < 8; x++)
			{
				// Gems for which isAbove(clipTop) holds are drawn clipped from clipTop down,
				// hiding their part above it while they fall in.
				int clipTop = colStart[x] * Gem.columnStep;
				for (int ly = 0; ly < 8; ly++)
				{
					Gem gem = cells[x][ly];
					boolean clipped = false;
					if (gem.isAbove(clipTop))
					{
						clipped = true;
						graphics.setClip(0, clipTop, boardX, boardY);
					}
					gem.draw(graphics, now);
					if (gem.isMoving())
					{
						waitingAnim = false;
					}
					if (clipped)
					{
						// Restores the full-screen clip, expressed in board coordinates.
						graphics.setClip(-8, -26, width, height);
					}
					if (infectionActive)
					{
						if (cells[x][ly].isGem())
						{
							moving++;
						}
						else if (cells[x][ly].isSick())
						{
							danger++;
						}
					}
				}
			}

			// falling gems
			int finishX = -(expFrameW - Gem.cellSize >> 1);
			for (int x = 0; x < 8; x++)
			{
				if (fallingGems[x] != null)
				{
					fallingGems[x].draw(graphics, now);
					// A special gem has finished falling off the board: the type-10 gem ends the
					// level, posting its screen position, the score and the elapsed time, and a
					// type-13 gem earns its 1000 points.
					if (!fallingGems[x].isFalling())
					{
						if (fallingGems[x].type == 10)
						{
							app.finalGemPos[0] = fallingGems[x].x + 8;
							app.finalGemPos[1] = fallingGems[x].y + 26;
							LevelProgress.score = scoreTarget;
							LevelProgress.offset = now - timerStart;
							app.postEvent(11, new Integer(103));
						}
						else if (fallingGems[x].type == 13)
						{
							if (levelNumber == 84)
							{
								if (markBonusTask())
								{
									checkTasks();
								}
								bonusCaught = true;
							}
							onBonusTrigger(2, true);
						}
						fallingGems[x] = null;
					}
				}
				// Explosion frames are centred on the cell, offset by -(frameW - cellSize) / 2 on
				// each axis, since minus binds tighter than >>.
				int vertFinishY = -(expFrameH - Gem.cellSize >> 1);
				for (int y = 0; y < 8; y++)
				{
					if (gemExplodeTimes[x][y] > now)
					{
						long animEnd = gemExplodeTimes[x][y];
						if (now >= animEnd)
						{
							gemExplodeTimes[x][y] = 0L;
						}
						else
						{
							// Eight frames over 360 ms, 45 ms each: with 200 ms left, frame (360 -
							// 200) / 45 = 3 is shown.
							int frame = (int) ((360L - (animEnd - now)) / 45L);
							graphics.drawImageTransformed(expSheetSmall, frame * expFrameW, 0, expFrameW, expFrameH, 0, finishX, vertFinishY, 20);
						}
					}
					vertFinishY += Gem.rowStep;
				}
				finishX += Gem.columnStep;
			}

			// bonus explosions (sheet animation)
			finishX = -(expBigFrameW - Gem.cellSize >> 1);
			for (int x = 0; x < 8; x++)
			{
				int finishY = -(expBigFrameH - Gem.cellSize >> 1);
				for (int y = 0; y < 8; y++)
				{
					if (bonusExplodeTimes[x][y] > now)
					{
						long animEnd = bonusExplodeTimes[x][y];
						if (now >= animEnd)
						{
							bonusExplodeTimes[x][y] = 0L;
						}
						else
						{
							int frame = (int) ((360L - (animEnd - now)) / 45L);
							graphics.drawImageTransformed(expSheetBig, frame * expBigFrameW, 0, expBigFrameW, expBigFrameH, 0, finishX, finishY, 20);
						}
					}
					if (explosions[x][y] != null)
					{
						if (now >= explosions[x][y].startTime)
						{
							explosions[x][y] = null;
						}
						else
						{
							explosions[x][y].draw(graphics, now);
						}
					}
					finishY += Gem.rowStep;
				}
				finishX += Gem.columnStep;
			}

			// When slides held the refill back, it runs once they have all ended.
			if (!tied && pendingRefresh)
			{
				dropGems();
				pendingRefresh = false;
				waitingAnim = false;
			}

			// spreading infection
			if (infectionActive)
			{
				// While the infection is active, infectable and infected cells are counted each
				// frame. With no infectable cells left, dialog 9 is queued. Otherwise the infection
				// spreads once per spreadInterval.
				if (danger > 0)
				{
					// On level 49 more than four sick cells loses the level.
					if (levelNumber == 49 && danger > 4)
					{
						clearTaskDone();
						endGame(false);
					}
					// With sick cells but nothing left to infect, dialog 9 is queued.
					if (moving == 0)
					{
						app.queueDialog(9, null);
					}
					else if (now - lastSpreadTime > levelInfo.spreadInterval)
					{
						// From a random cell the search walks up its column and on to the previous
						// column, wrapping around, until a sick cell infects a neighbour or it
						// comes back to the start.
						int startX = DiamondsGame.randomInt(8);
						int startY = DiamondsGame.randomInt(8);
						int x = startX;
						int y = startY;
						while (!spreadTrigger(x, y))
						{
							if (--y < 0)
							{
								y = 7;
								if (--x < 0)
									x = 7;
							}
							if (startX == x && startY == y)
								break;
						}
						lastSpreadTime = now;
						ready = true;
					}
				}
				else
				{
					infectionActive = false;
				}
			}
			else if (infectionStart > 0L && infectionStart <= now)
			{
				// Starts the sickness: up to 100 random cells within the columns' playable ranges
				// are tried until one takes the infection.
				lastSpreadTime = now;
				infectionStart = 0L;
				infectionActive = true;
				int attempts = 0;
				int x;
				int y;
				do
				{
					x = DiamondsGame.randomInt(8);
					y = colStart[x] + DiamondsGame.randomInt(colEnd[x] - colStart[x]);
					attempts++;
				}
				while (!cells[x][y].infect() && attempts < 100);
				if (levelNumber == 47 && !DiamondsGame.tutorialShown[26])
				{
					showPopup(26, -1);
				}
			}
			// Banner frames are picked from the time left, so the animation keeps a fixed speed
			// whatever the frame rate.
			if (wowShown)
			{
				if (now < bonusEndTime)
				{
					int grp = (int) (bonusEndTime - now);
					int idx = grp * 10 / bonusTimeA;
					graphics.drawImageAligned(wowImages[bonusFrameOrderA[idx]], wowPos[0], wowPos[1], 20);
				}
				else
				{
					wowShown = false;
					bonusState = -1;
				}
			}
			else if (superShown)
			{
				if (now < bonusEndTime)
				{
					int grp = (int) (bonusEndTime - now);
					int idx = grp * 7 / bonusTimeB;
					graphics.drawImageAligned(superImages[bonusFrameOrderB[idx]], superPos[0], superPos[1], 20);
				}
				else
				{
					superShown = false;
					bonusState = -1;
				}
			}
			if (waitingAnim)
			{
				// The intro fall has ended: flash the board, then show the first-level tutorial
				// popup or start dialog 17.
				if (screenState == 2)
				{
					igniteBonus();
					if (!DiamondsGame.tutorialShown[1] && levelNumber == 0)
					{
						showPopup(1, -1);
						screenState = 1;
					}
					else if (!DiamondsGame.tutorialShown[4] && levelNumber == 1)
					{
						showPopup(4, -1);
						screenState = 1;
					}
					else if (mascot == null)
					{
						app.queueDialog(17, null);
					}
				}
				else if (ready)
				{
					// The board is idle and needs a scan: every line is found, removed and scored,
					// and the board refilled.
					ready = false;
					long timeP3 = now + 360L;
					boolean matched = false;
					boolean fell = false;
					pendingRefresh = false;
					matchGroupCount = 0;
					// Snapshots of types and effects, plus cleared group grids, let the scan see
					// the board as it was before any removal.
					for (int x = 0; x < 8; x++)
					{
						System.arraycopy(zeroRow, 0, matchGroup[x], 0, 8);
						System.arraycopy(zeroRow, 0, groupType[x], 0, 8);
						System.arraycopy(zeroRow, 0, gemScores[x], 0, 8);
						for (int ly = 0; ly < 8; ly++)
						{
							gemTypes[x][ly] = cells[x][ly].type;
							gemFlags[x][ly] = cells[x][ly].getEffect();
						}
					}
					for (int x = 0; x < 8; x++)
					{
						for (int ly = 0; ly < 8; ly++)
						{
							int type = gemTypes[x][ly];
							// special gems leave the board at the bottom of their column
							if (ly == colEnd[x] && (type == 13 || type == 9 || type == 10))
							{
								// The type-10 gem plays sound 9 as it starts to fall off, and
								// suppressNext stops the drop sound from following it.
								if (type == 10)
								{
									playSound(9);
									suppressNext = true;
								}
								fallingGems[x] = cells[x][ly].copy();
								fallingGems[x].startFall(colEnd[x] + 1, now);
								cells[x][ly].type = -1;
								columnDirty[x] = true;
								fell = true;
							}
							// Each plain gem starts a downward run and a rightward run, and runs
							// of 3 or more form or join a group. A run crossing cells of another
							// group takes that group's id, and cells already counted lower mult,
							// so a 4-run found from row 0 scores 70 while its 3-long tail found
							// from row 1 adds nothing.
							if (type >= 0 && type < 8)
							{
								int currentId = matchGroupCount;
								int mult = 0;
								if (ly < 6)
								{
									// A run containing a gem with its moving flag set removes its
									// cells with mode 0, any other run with mode 1.
									boolean inBomb = cells[x][ly].moving;
									int countH;
									for (countH = ly + 1; countH < 8 && type == gemTypes[x][countH]; countH++)
									{
										inBomb |= cells[x][countH].moving;
									}
									if (countH - ly >= 3)
									{
										mult = countH - ly + 0;
										for (int ci = ly; ci < countH; ci++)
										{
											if (matchGroup[x][ci] != -1 && matchGroup[x][ci] != currentId)
											{
												currentId = matchGroup[x][ci];
												for (int k = ci - 1; k >= ly; k--)
												{
													matchGroup[x][k] = currentId;
												}
												mult--;
											}
											else if (matchGroup[x][ci] == currentId)
											{
												mult--;
											}
											else
											{
												matchGroup[x][ci] = currentId;
												groupType[x][ci] = type;
												removeGem(x, ci, timeP3, inBomb ? 0 : 1);
											}
										}
										matched = true;
									}
								}
								if (x < 6)
								{
									boolean inBomb = cells[x][ly].moving;
									int countW;
									for (countW = x + 1; countW < 8 && type == gemTypes[countW][ly]; countW++)
									{
										inBomb |= cells[countW][ly].moving;
									}
									if (countW - x >= 3)
									{
										mult = countW - x + mult;
										for (int ci = x; ci < countW; ci++)
										{
											if (matchGroup[ci][ly] != -1 && matchGroup[ci][ly] != currentId)
											{
												currentId = matchGroup[ci][ly];
												for (int k = ci - 1; k >= x; k--)
												{
													matchGroup[k][ly] = currentId;
												}
												mult--;
											}
											else if (matchGroup[ci][ly] == currentId)
											{
												mult--;
											}
											else
											{
												matchGroup[ci][ly] = currentId;
												groupType[ci][ly] = type;
												removeGem(ci, ly, timeP3, inBomb ? 0 : 1);
											}
										}
										matched = true;
									}
								}
								// New cells open a group or enlarge the one joined; the run's
								// first cell holds comboBonus of the group's size so far.
								if (mult > 0)
								{
									if (currentId == matchGroupCount)
									{
										groupSize[currentId] = mult;
										matchGroupCount++;
										gemScores[x][ly] = comboBonus(mult);
									}
									else
									{
										groupSize[currentId] = mult + groupSize[currentId];
										gemScores[x][ly] = comboBonus(groupSize[currentId]);
									}
								}
							}
						}
					}
					// Levels 11 and 87 complete their task on a group of at least 5 or 6 gems
					// respectively.
					if (matched)
					{
						if (levelNumber == 11 || levelNumber == 87)
						{
							for (int i = 0; i < matchGroupCount; i++)
							{
								if ((levelNumber == 11 && groupSize[i] >= 5 || levelNumber == 87 && groupSize[i] >= 6) && markBonusTask())
								{
									checkTasks();
								}
							}
						}
						// Scores groups in id order; ids were handed out in this same
						// column-by-column order, so the first cell met with the next id is that
						// group's first cell.
						int group = 0;
						boolean comboStarted = false;
						for (int x = 0; x < 8; x++)
						{
							for (int y = 0; y < 8; y++)
							{
								if (matchGroup[x][y] == group)
								{
									int type = groupType[x][y];
									int num = groupSize[group];
									int maxStamp = 0;
									boolean horizontalRun = false;
									boolean unswapped = true;
									int score;
									boolean verticalRun;
									int centerX;
									int centerY;
									// A group with a horizontal run: each cell's effect fires,
									// vertical arms above or below slide onto the run's row, and
									// the group's best bonus collects at its first cell.
									if (x < 7 && matchGroup[x + 1][y] == group)
									{
										score = 0;
										centerX = -1;
										unswapped = true;
										maxStamp = 0;
										int ci;
										for (ci = x; ci < 8 && matchGroup[ci][y] == group; ci++)
										{
											columnScored[ci] = true;
											maxStamp = maxStamp < groupStamp[ci] ? groupStamp[ci] : maxStamp;
											score = explodeCell(ci, y, timeP3, cells[ci][y].moving ? 0 : 1) + score;
											if (cells[ci][y].moving)
											{
												centerX = ci;
												unswapped = false;
											}
											if (gemScores[ci][y] > gemScores[x][y])
												gemScores[x][y] = gemScores[ci][y];
											if (y > 0 && matchGroup[ci][y - 1] == group)
											{
												pendingRefresh = true;
												for (int ly = y - 1; ly >= 0 && matchGroup[ci][ly] == group; ly--)
												{
													startMoveAnim(ci, ly, ci, y, type);
													score += explodeCell(ci, ly, timeP3, cells[ci][ly].moving ? 0 : 1);
													if (gemScores[ci][ly] > gemScores[x][y])
														gemScores[x][y] = gemScores[ci][ly];
												}
												centerX = ci;
											}
											if (y < 7 && matchGroup[ci][y + 1] == group)
											{
												pendingRefresh = true;
												for (int ly = y + 1; ly < 8 && matchGroup[ci][ly] == group; ly++)
												{
													startMoveAnim(ci, ly, ci, y, type);
													score += explodeCell(ci, ly, timeP3, cells[ci][ly].moving ? 0 : 1);
													if (gemScores[ci][ly] > gemScores[x][y])
														gemScores[x][y] = gemScores[ci][ly];
												}
												centerX = ci;
											}
										}
										int numX = ci - x;
										if (num >= 4)
										{
											// four makes a bomb, five or more a lightning gem
											int nBombType = num == 4 ? 1 : 2;
											pendingRefresh = true;
											int center;
											// The special gem forms at the cell with the moving
											// flag or in the middle, so a run of 5 from x 2
											// centres on 4. The other cells slide to it and the
											// centre keeps the group's type.
											if (centerX == -1)
											{
												center = x + numX / 2;
											}
											else
											{
												center = centerX;
											}
											for (int k = x; k < x + numX; k++)
											{
												if (k != center)
												{
													startMoveAnim(k, y, center, y, type);
												}
												else
												{
													gemExplodeTimes[k][y] = 0L;
												}
											}
											cells[center][y].setType(type);
											setGemState(center, y, nBombType);
											// The centre cell isn't empty any more, so its column
											// needs dropGems only if another cell in it still is.
											columnDirty[center] = false;
											for (int i = 0; i < 8; i++)
											{
												if (cells[center][i].type == -1)
												{
													columnDirty[center] = true;
													break;
												}
											}
										}
										verticalRun = false;
										centerY = -1;
										horizontalRun = true;
									}
									else if (y < 7 && matchGroup[x][y + 1] == group)
									{
										// A vertical group mirrors the horizontal case, with
										// horizontal arms sliding into the column.
										maxStamp = groupStamp[x] > 0 ? groupStamp[x] : 0;
										columnScored[x] = true;
										score = 0;
										unswapped = true;
										centerY = -1;
										int ly;
										for (ly = y; ly < 8 && matchGroup[x][ly] == group; ly++)
										{
											score += explodeCell(x, ly, timeP3, cells[x][ly].moving ? 0 : 1);
											if (cells[x][ly].moving)
											{
												unswapped = false;
												centerY = ly;
											}
											if (gemScores[x][ly] > gemScores[x][y])
												gemScores[x][y] = gemScores[x][ly];
											if (x > 0 && matchGroup[x - 1][ly] == group)
											{
												pendingRefresh = true;
												for (int cx = x - 1; cx >= 0 && matchGroup[cx][ly] == group; cx--)
												{
													columnScored[cx] = true;
													startMoveAnim(cx, ly, x, ly, type);
													score += explodeCell(cx, ly, timeP3, cells[cx][ly].moving ? 0 : 1);
													if (gemScores[cx][ly] > gemScores[x][y])
														gemScores[x][y] = gemScores[cx][ly];
												}
												centerY = ly;
											}
											if (x < 7 && matchGroup[x + 1][ly] == group)
											{
												pendingRefresh = true;
												for (int cx = x + 1; cx < 8 && matchGroup[cx][ly] == group; cx++)
												{
													columnScored[cx] = true;
													startMoveAnim(cx, ly, x, ly, type);
													score += explodeCell(cx, ly, timeP3, cells[cx][ly].moving ? 0 : 1);
													if (gemScores[cx][ly] > gemScores[x][y])
														gemScores[x][y] = gemScores[cx][ly];
												}
												centerY = ly;
											}
										}
										int numY = ly - y;
										if (num >= 4)
										{
											int nBombType = num == 4 ? 1 : 2;
											pendingRefresh = true;
											int center;
											if (centerY == -1)
											{
												center = y + numY / 2;
											}
											else
											{
												center = centerY;
											}
											for (int k = y; k < y + numY; k++)
											{
												if (k != center)
												{
													startMoveAnim(x, k, x, center, type);
												}
												else
												{
													gemExplodeTimes[x][k] = 0L;
												}
											}
											cells[x][center].setType(type);
											setGemState(x, center, nBombType);
										}
										verticalRun = true;
										centerX = -1;
									}
									else
									{
										score = 0;
										verticalRun = false;
										centerX = -1;
										centerY = -1;
									}
									// A group containing a gem with the moving flag starts a new
									// stamp at multiplier 1; a cascade group adds one to the
									// counter of the newest stamp among its columns, so the next
									// cascade in those columns scores x2, then x3.
									int multiplier = 1;
									if (!unswapped)
									{
										if (!comboStarted)
										{
											comboStarted = true;
											comboSlotsCount++;
											comboSlots[comboSlotsCount % 7] = 1;
										}
									}
									else
									{
										multiplier = ++comboSlots[maxStamp % 7];
									}
									for (int i = 0; i < 8; i++)
									{
										if (columnScored[i])
										{
											groupStamp[i] = comboSlotsCount;
											columnScored[i] = false;
										}
									}
									// The group's bonus plus its blasts, times the cascade
									// multiplier; addScore then applies comboCount, which the
									// floating score also shows.
									gemScores[x][y] = score + gemScores[x][y];
									gemScores[x][y] = multiplier * gemScores[x][y];
									addScore(gemScores[x][y]);
									if (verticalRun)
									{
										if (centerY == -1)
										{
											centerY = y + groupSize[group] / 2;
										}
										explosions[x][centerY] = new FloatingScore(gemScores[x][y] * comboCount, x, centerY, now);
									}
									else if (horizontalRun)
									{
										if (centerX == -1)
										{
											centerX = x + groupSize[group] / 2;
										}
										explosions[centerX][y] = new FloatingScore(gemScores[x][y] * comboCount, centerX, y, now);
									}
									group++;
								}
								// Clears the moving flag of every cell visited.
								cells[x][y].moving = false;
							}
						}
					}
					else
					{
						// No line and no move left: dialog 26 points to a ready buster other than
						// id 5, once; otherwise dialog 11 is queued. Both are told whether the
						// sickness is spreading.
						if (findMatches() <= 0 && !noBusterAlert)
						{
							boolean hasBusters = false;
							for (int i = 0; i < busterSlots.length; i++)
							{
								if (busterSlots[i] != -1 && busterSlots[i] != 5 && busterCharges[i] <= 0)
								{
									hasBusters = true;
								}
							}
							if (hasBusters)
							{
								noBusterAlert = true;
								app.queueDialog(26, new Object[]
								{
									new Integer(infectionActive ? 1 : 0)
								});
							}
							else
							{
								app.queueDialog(11, new Object[]
								{
									new Integer(infectionActive ? 1 : 0)
								});
							}
						}
						checkBonusGoals();
						// After 40 swaps with the type-10 gem still above the bottom row, dialog
						// 24 offers to clear its way.
						if (moveCounter >= 40)
						{
							moveCounter = 0;
							boolean exitBlocked = false;
							search:
							for (int x = 0; x < 8; x++)
							{
								for (int y = 0; y < 8; y++)
								{
									if (cells[x][y].type == 10)
									{
										if (y < 7)
										{
											exitBlocked = true;
										}
										break search;
									}
								}
							}
							if (exitBlocked)
							{
								app.queueDialog(24, null);
							}
						}
					}
					// Refills at once unless slides are pending, in which case the refill waits
					// for them.
					if ((matched || fell) && !pendingRefresh)
					{
						dropGems();
					}
				}
				else if (!pendingMatchUse && actionMode != 1)
				{
					// Armed buster effects run only on an idle board. Buster 2 blasts up to ten
					// random swappable cells at 20 points each, giving up after 1000 tries.
					if (actionMode == 2)
					{
						actionMode = -1;
						int count = 0;
						int thisScore = 0;
						long shufFinish = now + 360L;
						int tries = 0;
						do
						{
							int x = DiamondsGame.randomInt(8);
							int y = DiamondsGame.randomInt(8);
							if (cells[x][y].canSwap() && cells[x][y].type != 13)
							{
								int nw = explodeAt(x, y, shufFinish, 20, 1);
								explosions[x][y] = new FloatingScore(comboCount * nw, x, y, now);
								thisScore = nw + thisScore;
								count++;
							}
							tries++;
						}
						while (count < 10 && tries < 1000);
						addScore(thisScore);
						dropGems();
					}
					else if (actionMode == 6)
					{
						shuffleBoard();
					}
					else if (pendingHammer)
					{
						pendingHammer = false;
						int thisScore = 0;
						long hamFinish = now + 360L;
						// The hammer blasts the 3 by 3 around its target, skipping cells off the
						// board.
						for (int x = targetCell[0] - 1; x <= targetCell[0] + 1; x++)
						{
							for (int y = targetCell[1] - 1; y <= targetCell[1] + 1; y++)
							{
								if (x < 8 & x >= 0 && y >= 0 && y < 8)
								{
									thisScore = explodeAt(x, y, hamFinish, 20, 1) + thisScore;
								}
							}
						}
						explosions[targetCell[0]][targetCell[1]] = new FloatingScore(comboCount * thisScore, targetCell[0], targetCell[1], now);
						addScore(thisScore);
						dropGems();
					}
					else if (pendingBlast)
					{
						pendingBlast = false;
						int thisScore = 0;
						// The blast takes the whole row and column; when the row pass has emptied
						// the crossing cell, the column pass scores 0 for it.
						for (int x = 0; x < 8; x++)
						{
							thisScore += explodeAt(x, targetRow, 0L, 20, 1);
						}
						for (int ly = 0; ly < 8; ly++)
						{
							thisScore = explodeAt(targetCol, ly, 0L, 20, 1) + thisScore;
						}
						explosions[targetCol][targetRow] = new FloatingScore(comboCount * thisScore, targetCol, targetRow, now);
						addScore(thisScore);
						dropGems();
					}
					else if (mascot == null && typeTenSpawned && !DiamondsGame.tutorialShown[2])
					{
						showPopup(2, -1);
					}
				}
				else
				{
					// The gem-type buster (every gem of actionGemType) and buster 1 (every gem
					// with an effect) explode all matching cells at 20 points each.
					int thisScore = 0;
					long powerFinish = now + 360L;
					for (int x = 0; x < 8; x++)
					{
						for (int ly = 0; ly < 8; ly++)
						{
							if ((pendingMatchUse && cells[x][ly].type == actionGemType) || (actionMode == 1 && cells[x][ly].getEffect() != 0))
							{
								int nw = explodeAt(x, ly, powerFinish, 20, 1);
								explosions[x][ly] = new FloatingScore(comboCount * nw, x, ly, now);
								thisScore = nw + thisScore;
							}
						}
					}
					addScore(thisScore);
					actionGemType = -1;
					pendingMatchUse = false;
					actionMode = -1;
					dropGems();
				}
			}
		}

		// row and column blast animation
		if (now < blastEndTime)
		{
			// The blast animation plays on after the board pass: drawn along the column,
			// transformed along the row, with a centre image.
			int remaining = (int) (blastEndTime - now);
			int frameIdx = bonusAnimOrder[remaining * 5 / bonusDuration];
			Image frame = expVert[frameIdx];
			int halfW = frame.getWidth() - Gem.cellSize >> 1;
			boolean fullSize = frameIdx == 5;
			int y = fullSize ? boardY - frame.getHeight() >> 1 : targetRow * Gem.rowStep + (Gem.cellSize >> 1) - (frame.getHeight() >> 1);
			int x = fullSize ? boardY - frame.getHeight() >> 1 : targetCol * Gem.columnStep + (Gem.cellSize >> 1) - (frame.getHeight() >> 1);
			graphics.drawImageAligned(frame, targetCol * Gem.columnStep - halfW, y, 20);
			graphics.drawImageTransformed(frame, 0, 0, frame.getWidth(), frame.getHeight(), 5, x, targetRow * Gem.rowStep - halfW, 20);
			graphics.drawImageAligned(expVertCen, targetCol * Gem.columnStep + (Gem.cellSize >> 1), targetRow * Gem.rowStep + (Gem.cellSize >> 1), 3);
		}

		endPaint();
		updatePopup();

		// Messages wait while a popup is up.
		if (mascot == null)
		{
			synchronized (msgLock)
			{
				if (messages.size() > 0)
				{
					FloatingText msg = (FloatingText) messages.firstElement();
					msg.drawFrame(graphics, now);
					if (msg.isFinished())
					{
						messages.removeElementAt(0);
					}
				}
			}
		}

		// offer a hint after a long pause
		if (now - lastInputTime > idleTimeout && lastInputTime != -1L)
		{
			if (mascot == null && screenState == 1)
			{
				if (!DiamondsGame.hintsUnlocked)
				{
					app.queueDialog(0, null);
				}
				else
				{
					app.queueDialog(25, null);
				}
			}
			// Resetting the clock repeats the offer after every further 20 s without input.
			lastInputTime = now;
		}

		return true;
	}
}
