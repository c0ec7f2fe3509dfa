/*
 * Draws the main menu: a background, a column of buttons stretched from a three-part button image
 * to fit each label, marks beside the focused button, and sparks at random points. Buttons are
 * stacked from y = 250 with an equal gap above, between and below them, and indexAt and isOverItem
 * map a pointer y back to a button using the same spacing. The sound action is toggled in place,
 * while other actions, selection and dialogs go through MenuScreen.
 */
package beltanex.games.diamonds;

public final class MainMenuScreen extends MenuScreen {
	private DiamondsGame game;
	private String[] buttonNames;
	private long timer;
	private Image[] sparks;
	private int sparkPos;
	private int[][] sparkPoints;
	private int sparkId = -1;
	private Image bck;
	private int[] btnPix;
	private int btnHeight;
	private int btnWidth;
	private int sliceWidth;
	private int[] xCoords;
	private int[] buttonWidths;
	private Image img;
	private int xc;
	private int gap;

	public MainMenuScreen(DiamondsGame g) {
		// Action ids, one per button; id 5 is the sound toggle handled in mainAction.
		super(g.game, new int[]{0, 1, 5, 4});
		
		this.game = g;
		// This is the shared array itself, so the labels written below also change
		// GameStrings.mainMenuButtons. The second-to-last entry follows isMuted.
		buttonNames = GameStrings.mainMenuButtons;
		
		buttonNames[0] = LevelProgress.getLevelIndex() == 0 ? "Start" : "Continue";
		buttonNames[buttonNames.length - 2] = DiamondsGame.isMuted() ? "Sound off" : "Sound on";
		sparks = Gem.splitFrames("spark", 10);
		timer = System.currentTimeMillis();
		bck = GameScreen.loadImage("menuBck");
		Image button = GameScreen.loadImage("menuButton");
		btnHeight = button.bitmap.getHeight();
		btnWidth = button.bitmap.getWidth();
		sliceWidth = btnWidth / 3;
		btnPix = new int[btnHeight * btnWidth];
		button.readPixels(btnPix, btnWidth, btnWidth, btnHeight);
		xCoords = new int[buttonNames.length];
		buttonWidths = new int[buttonNames.length];
		// Four extra rows beyond the buttons hold fixed spark points.
		sparkPoints = new int[buttonNames.length + 4][2];
		xc = width >> 1;
		// Spreads the free height below 250 into equal gaps: with 800 px and four 80 px buttons,
		// (800 - 250 - 320) / 5 = 46.
		gap = (height - 250 - (buttonNames.length * btnHeight)) / (buttonNames.length + 1);
		int y = gap + 250;
		int w = sparks[0].bitmap.getWidth();
		int h = sparks[0].bitmap.getHeight();
		
		for(int i = 0; i < buttonNames.length; i++) {
			// Each button is its label width plus 160 px, centred; its spark point sits 40 px
			// inside the right end and is centred on the button's height.
			buttonWidths[i] = game.font.stringWidth(buttonNames[i]) + 160;
			xCoords[i] = width - buttonWidths[i] >> 1;
			sparkPoints[i][0] = xCoords[i] + buttonWidths[i] - 40 - (w >> 1);
			sparkPoints[i][1] = (btnHeight >> 1) + y - (h >> 1);
			y += gap + btnHeight;
		}
		
		// fixed extra spark positions
		sparkPoints[buttonNames.length][0] = 124;
		sparkPoints[buttonNames.length][1] = 27;
		
		sparkPoints[buttonNames.length + 1][0] = 249;
		sparkPoints[buttonNames.length + 1][1] = 24;
		
		sparkPoints[buttonNames.length + 2][0] = 38;
		sparkPoints[buttonNames.length + 2][1] = 83;
		
		sparkPoints[buttonNames.length + 3][0] = 389;
		sparkPoints[buttonNames.length + 3][1] = 77;
		
		img = GameScreen.loadImage("menuButtonSel");
	}

	@Override
	public final int indexAt(int _y) {
		// With gap 46 and 80 px buttons, y = 300 gives (300 - 250 - 23) / 126 = 0, the first
		// button.
		return (_y - 250 - (gap >> 1)) / (gap + btnHeight);
	}

	@Override
	public final void mainAction() {
		// The sound button relabels itself at once and drops focus instead of running the base
		// action.
		if(actions[focusIndex] == 5) {
			activeIndex = focusIndex;
			game.toggleSound();
			buttonNames[buttonNames.length - 2] = DiamondsGame.isMuted() ? "Sound off" : "Sound on";
			focusIndex = -1;
		} else {
			super.mainAction();
		}
	}

	@Override
	public final void dispose() {
		buttonNames = null;
		btnPix = null;
		img = null;
		buttonWidths = null ;
		xCoords = null ;
		sparkPoints = null;
		bck = null ;
		sparks = null;
		super.dispose();
		System.gc();
	}

	@Override
	public final void confirm() {
		// Sets transition 3 before switching to screen 102.
		canvas.transition = 3;
		game.switchScreen(102);
	}

	@Override
	public final void onDialogResult(Object data) {
		// Dialog 0 closes the dialog and then does what confirm does; any other dialog goes to
		// MenuScreen.
		if(dialog == null) return;
		
		switch(dialog.dialogType) {
		case 0: //exit
			canvas.setDialog(null);
			confirm();
			break;
		
		default: super.onDialogResult(data);
		}
	}

	@Override
	public final boolean isOverItem(int _y, int index) {
		// Each band covers a button plus one gap, starting half a gap above the button;
		// neighbouring bands share their edge row, so a y on that row matches two indices.
		int top = (gap >> 1) + 250 + ((btnHeight + gap) * (index));
		int bottom = top + btnHeight + gap;
		return _y >= top && _y <= bottom;
	}

	@Override
	public final boolean tick() {
		
		// A negative now resets the position and translation before drawing.
		if(now < 0) {
			visible = true;
			Math.max(0, (int) (-now));
			x = 0;
			y = 0;
			Graphics.reset();
			graphics.translate(0, 0);
		}
		
		super.tick();	
		
		graphics.drawImageAligned(bck, 0, 0, 20);
		int y = 250 + gap;
		
		for(int i = 0; i < buttonNames.length; i++) {
			// Draws the left slice in place, tiles the middle slice under a clip so the last tile
			// cannot spill into the right end, then draws the right slice taken from two slices
			// into the source.
			graphics.drawPixels(btnPix, 0, btnWidth, xCoords[i], y, sliceWidth, btnHeight);
			beginPaint();
			graphics.setClip(xCoords[i] + sliceWidth, 0, buttonWidths[i] - (sliceWidth << 1), height);
			for(int x = xCoords[i] + sliceWidth; x < xCoords[i] + buttonWidths[i] - sliceWidth; x += sliceWidth)
				graphics.drawPixels(btnPix, sliceWidth, btnWidth, x, y, sliceWidth, btnHeight);
			endPaint();
			graphics.drawPixels(btnPix, sliceWidth << 1, btnWidth, xCoords[i] + buttonWidths[i] - sliceWidth, y, sliceWidth, btnHeight);
			
			game.font.drawString(graphics, buttonNames[i], xc, y + 23, 2);
			// The focused button gets the marker at its left and a copy drawn with transform 2 at
			// its right.
			if(focusIndex == i) {
				graphics.drawImageAligned(img, xCoords[i] - 23, y - 3, 20);
				graphics.drawImageTransformed(img, 0, 0, img.bitmap.getWidth(), img.bitmap.getHeight(), 2, xCoords[i] + buttonWidths[i] + 23, y - 3, 24);
			}
			
			y += gap + btnHeight;
		}
		
		// A spark starts more than 1500 ms after timer; since timer is set 800 ms ahead, sparks
		// begin about 2300 ms apart at a random point.
		if(now - timer > 1500) {
			timer = now + 800;
			sparkTimer = now;
			sparkId = 0;
			sparkPos = GameScreen.randomInt(sparkPoints.length);
		}
		
		if(sparkId != -1) { 
			graphics.drawImageAligned(sparks[sparkId], sparkPoints[sparkPos][0], sparkPoints[sparkPos][1], 20);
			// Frames step every 80 ms; after the last one sparkId returns to -1 and no spark is
			// drawn.
			if(now - sparkTimer > 80) {
				sparkTimer = now;
				sparkId++;
				if(sparkId > sparks.length - 1) sparkId = -1;
			}
		}
		if(now < 0) {
			graphics.translate(0, 0);
		}
		return true;
	}

	private long sparkTimer;

}
