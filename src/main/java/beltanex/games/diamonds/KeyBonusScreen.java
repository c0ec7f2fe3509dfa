/*
 * Plays the reward animation after a level: a spinning gem spirals into the next slot of a key,
 * and the slot lights up. On some levels a world gem then grows into place, and mascot dialogs and
 * a final dialog lead to finish, which advances the level and switches screen. The constructor
 * bakes the key with every earlier light and gem and works out the spiral's start radius and
 * angle. tick runs a state machine over state (0 to 5, and 7 for the last level) timed by now.
 * Dialog results return through onDialogResult, and the mascot box is drawn over every state.
 */
package beltanex.games.diamonds;

import android.content.Intent;
import android.net.Uri;

public final class KeyBonusScreen extends Widget {
	private DiamondsGame game;
	/**
	 * Current centre of the spinner; state 1 rewrites it every tick from the polar position around
	 * targetPos.
	 */
	private int[] framePos;
	private int[] targetPos;
	private int state = 0;
	private Image keyImage;
	/**
	 * Start of the 4000 ms spiral, set when the fade of state 0 ends.
	 */
	private long fadeTimer = -1;
	/**
	 * Tick counter for state 0: it starts at 15 and gains 15 per tick, so the fade ends after 66
	 * ticks (15 + 15 * 66 = 1005).
	 */
	private int fadeA = 15;
	private Image[] frames;
	/**
	 * Spinner angle in radians, kept between 0 and 2π by wrapping in state 1.
	 */
	private double t = 0;
	/**
	 * true turns the spinner by increasing t, false by decreasing it.
	 */
	private boolean direction = true;
	private float angleStep = 0.05F;
	private long lastFrameTime;
	/**
	 * Index into Gem.finalSequence for the spinner frame; state 2 waits for it to wrap to 0.
	 */
	private int tick = 0;
	private Image keyLight;
	private MascotTutorial messageBox;
	private Image dimmedKey;
	private int px;
	private int py;
	/**
	 * h is the current spiral radius and v the starting distance between the spinner and the
	 * target.
	 */
	private float h;
	private float v;
	private int gemPixels[], gemW, gemH;
	private int[] scorePositions;
	private int[] lowerPositions;
	private int atlWidth ;
	private int atlHeight;
	private int[] atlPixels;
	private int[] scaledPix;
	private int scaledW;
	private int scaledH;
	/**
	 * Last scale percentage used to build scaledPix; -1 forces a rescale.
	 */
	private int s;
	/**
	 * Which group of 15 light positions state 7 flashes; 6 means every group is done.
	 */
	private int gemStage = 0;
	private long lastCountTime;
	private long timer;
	public KeyBonusScreen(GameCanvas c, DiamondsGame game, int x, int y) {
		super(c, 480, 800);

		this.game = game;
		
		// Only the last level index needs the centred coordinate text positions and the atl pixels
		// that state 7 uses.
		if(LevelProgress.getLevelIndex() == 89) {
			this.scorePositions = new int[2];
			this.lowerPositions = new int[2];
			this.scorePositions[1] = 262;
			this.scorePositions[0] = width - game.digitFont.stringWidth("38 53 27 N") >> 1;
			
			this.lowerPositions[1] = 262 + this.game.digitFont.lineHeight + (20 * this.game.digitFont.lineHeight / 100);
			this.lowerPositions[0] = width - game.digitFont.stringWidth("5 51 54 E") >> 1;
			
			Image atl = DiamondsGame.loadImage("atl");
			atlWidth = atl.bitmap.getWidth();
			atlHeight = atl.bitmap.getHeight();
			atlPixels = new int[atlWidth * atlHeight];
			atl.readPixels(atlPixels, atlWidth, atlWidth, atlHeight);
		}
		
		keyImage = DiamondsGame.loadImage("key");
		keyLight = DiamondsGame.loadImage("keyLight");
		
		final Image[] gems = Gem.splitFrames("keyGems", 6);
		// gemPixels exists only when LevelProgress.level is 14, and states 4, 5 and 7 are reached
		// only through that case.
		if(LevelProgress.level == 14) {
			Image img = gems[LevelProgress.world];
			this.gemW = img.bitmap.getWidth();
			this.gemH = img.bitmap.getHeight();
			gemPixels = new int[gemW * gemH];
			img.readPixels(gemPixels, gemW, gemW, gemH);
		}
		
		// Bakes the key, one light for each earlier level index and one gem for each earlier world
		// into a single image, so later frames draw one bitmap.
		Image keySet = Image.createBlank(keyImage.bitmap.getWidth(), keyImage.bitmap.getHeight());
		Graphics gfx = keySet.getGraphics();
		gfx.drawImageAligned(keyImage, 0, 0, 20);
		
		final int levelIndex = LevelProgress.getLevelIndex();
		for(int i = 0; i < levelIndex; i++)
			gfx.drawImageAligned(keyLight, GameLayout.keyLightPositions[i][0], GameLayout.keyLightPositions[i][1], 20);
		
		for(int i = 0; i < LevelProgress.world; i++) {
			gfx.drawImageAligned(gems[i], GameLayout.worldGemPositions[i][0], GameLayout.worldGemPositions[i][1], 20);
		}
		
		keyImage = keySet;
		System.gc();
		int keyW = keyImage.bitmap.getWidth();
		int keyH = keyImage.bitmap.getHeight();
		int[] temp = new int[keyW * keyH];
		keyImage.readPixels(temp, keyW, keyW, keyH);
		// Keeps each pixel's colour and sets its alpha to 0x0F (0xf000 << 12 is 0x0F000000), which
		// gives the faint key drawn in state 0.
		for(int i = 0; i < temp.length; i++) {
			temp[i] = temp[i] & 0xffffff | 0xf000 << 12;
		}
		dimmedKey = Image.fromPixels(temp, keyW, keyH);
		
		frames = Gem.splitFrames("gFinal", 8);
		// Shifts the start point by half the frame size minus half the frame's overhang past a
		// cell. With an 80 px frame and 64 px cells that is 40 - 8 = 32, half a cell.
		x += frames[0].bitmap.getWidth() / 2 - ((frames[0].bitmap.getWidth() - Gem.cellSize) / 2);
		y += frames[0].bitmap.getHeight() / 2 - ((frames[0].bitmap.getHeight() - Gem.cellSize) / 2);
		framePos = new int[]{x, y};
		
		// Copies the level's light position so the shared table stays unchanged, then moves the
		// copy to the light's centre to match the anchor 3 used when drawing.
		targetPos = new int[GameLayout.keyLightPositions[levelIndex].length];
		System.arraycopy(GameLayout.keyLightPositions[levelIndex], 0, targetPos, 0, GameLayout.keyLightPositions[levelIndex].length);
		px = keyLight.bitmap.getWidth();
		py = keyLight.bitmap.getHeight();
				
		targetPos[0] += keyLight.bitmap.getWidth() / 2;
		targetPos[1] += keyLight.bitmap.getHeight() / 2;
		
		int dx = Math.abs(x - targetPos[0]);
		int dy = Math.abs(y - targetPos[1]);
		// Both radii start at the straight-line distance to the target.
		v = h = (float) Math.sqrt(dx * dx + dy * dy);
		
		dx = framePos[0] - targetPos[0];
		// dy is negated so the angle below is measured with y pointing up.
		dy = -(framePos[1] - targetPos[1]);
		float dist = this.h;
		int absDx = Math.abs(dx);
		int absDy = Math.abs(dy);
		
		// starting angle of the spinner around the target point
		t = dy < 0 ? dx == 0 ? Math.PI / 2 : dx < 0 ? Math.PI / 2 + ArcSineSeries.asin(absDx / dist) : ArcSineSeries.asin(absDy / dist) : dy == 0 ? dx > 0 ? 0 : Math.PI : dx == 0 ? Math.PI * 3 / 2 : dx < 0 ? Math.PI + ArcSineSeries.asin(absDy / dist) : Math.PI * 3 /2 + ArcSineSeries.asin(absDx / dist);
		// A spinner that starts on the left half of the screen turns the other way.
		if(framePos[0] < width >> 1)
			direction = false;
	}
	
	@Override
	public final boolean handlePointer(int type, int x, int y) {
		if(messageBox != null) {
			return messageBox.handlePointer(type, x - messageBox.x, y - messageBox.y);
		}
		return false;
	}

	private void showDialog(int id) {
		// Places the box at the lower right: on a 480x800 widget it sits at 160,532 and is 320
		// wide by 226 high.
		messageBox = new MascotTutorial(canvas, width - ((width / 3) << 1), (height / 3) << 1, (width / 3) << 1, (height / 3) - (height / 20), new Integer(id), game.font);
	}
	
	@Override
	public final boolean handleMessage(Object msg) {
		boolean cancel = super.handleMessage(msg);
		if(msg == TutorialScreen.doneToken) {
			messageBox.slideOut();
			// doneToken marks the mascot's slot as shown and saves once. A failed save is
			// ignored and the flag stays set in memory; the result is always false here.
			if(!DiamondsGame.tutorialShown[messageBox.mascotIndex]) {
				DiamondsGame.tutorialShown[messageBox.mascotIndex] = true;
				try {
					game.writeSave("DIA2MYD");
				} catch (RecordStoreException e) {}
			}
			cancel = false;
		}
		return cancel;
	}
	
	private void drawKeys() {
		// Draws the baked key, then the newly earned light centred on targetPos.
		graphics.drawImageAligned(keyImage, 0, 0, 20);
		graphics.drawImageAligned(keyLight, targetPos[0], targetPos[1], 3);
	}
	
	private void finish(boolean closedChest) {
		// A closed chest before the game was rated shows dialog 28 instead of advancing.
		if(closedChest && !DiamondsGame.gameRated) {
			game.currentDialog = null;
			game.showDialog(28, null);
		} else {
			// Captured before advanceLevel runs, so the end-of-run check below tests the index of
			// the level just finished.
			final int lastLevelId = LevelProgress.getLevelIndex();
			// State 6 has no case in tick, so the animation stops drawing while the screen
			// switches.
			this.state = 6;
			LevelProgress.advanceLevel(game);
			game.closeDialog();
			// Level index 89 ends the run: the difficulty is raised and saved, and screen 3 follows.
			if(lastLevelId == 89) {
				DiamondsGame.difficulty++;
				try {
					game.writeSave("DIA2MYD");
				} catch (RecordStoreException e) {}
				game.switchScreen(3);
			} else {
				game.saveOfferPending = true;
				game.switchScreen(102);
			}
		}
	}

	private void exit() {
		// Dialog 1 returns through onDialogResult, where button 0 calls finish(true).
		game.queueDialog(1, null);
	}
	
	private void drawSpinner() {
		// Advances one frame once more than 35 ms have passed, wrapping at the end of
		// Gem.finalSequence.
		if(now - lastFrameTime > 35) {
			lastFrameTime = now;
			tick++;
			if(tick >= Gem.finalSequence.length) {
				tick = 0;
			}
		}
		
		graphics.drawImageAligned(frames[Gem.finalSequence[tick]], framePos[0], framePos[1], 3);			
	}
	
	
	@Override
	public final boolean tick() {
		if(!visible) return false;
		
		switch(state) {
		case 0:
			// State 0 draws the faint key and the spinning gem each tick until fadeA reaches 1000.
			graphics.drawImageAligned(dimmedKey, 0, 0, 20);
			drawSpinner();
			fadeA += 15;
			if(fadeA >= 1000) {
				// Released when state 0 ends; from then on the full key is drawn.
				dimmedKey = null;
				fadeTimer = now;
				state = 1;
			}
			break;
		case 1:
			graphics.drawImageAligned(keyImage, 0, 0, 20);
			// State 1 lasts 4000 ms; at its end the spinner has reached the target and the lit
			// slot is drawn.
			if(now - fadeTimer >= 4000) {
				state = 2;
				drawKeys();
			} else {
				final int dt = (int) (now - fadeTimer);
				// Maps elapsed time to a table index running from 127 down to 0: at dt = 2000,
				// (2000 << 7) / 4000 = 64, giving index 63. Because h = phase * v >> 10, a phase
				// of 1024 keeps the full start radius.
				int phase = DiamondsGame.quarticFade[127 - ((dt << 7) / 4000)];
				h = (int) (phase * v) >> 10;
				// Integer division runs first, so dt * 50 / 4000 goes from 0 to 49 and the step
				// rises from 0.07 to 0.119 radians per tick; at dt = 2000 it is 25 / 1000 + 0.07 =
				// 0.095.
				angleStep = dt * 50 / 4000 / 1000.0F + 0.07F;
				
				if(direction) {
					t += angleStep;
					if(t > Math.PI * 2) {
						t = 0;
					}
				} else {
					t -= angleStep;
					if(t < 0) {
						t = Math.PI * 2;
					}
				}
				
				// The spinner sits on a circle of radius h round the target, so shrinking h draws
				// a spiral into the slot.
				framePos[0] = (int) (targetPos[0] + h * Math.cos(t));
				framePos[1] = (int) (targetPos[1] + h * Math.sin(t));
			}
			drawSpinner();
			break;
		case 2:
			// State 2 lets the spin finish its sequence, then waits 1000 ms.
			drawSpinner();
			if(tick == 0) {
				state = 3;
				timer = now + 1000;
			}
			break;
		case 3:
			drawKeys();
			// Checking messageBox == null keeps a dialog from opening again while one is shown.
			if(messageBox == null && timer - now <= 0) {
				
				// On level 14 the world gem grows for 1500 ms before any dialog.
				if(LevelProgress.level == 14) {
					timer = now + 1500;
					state = 4;
					break;
				}

				if (!DiamondsGame.tutorialShown[3]) showDialog(3);
				else exit();
			}
			break;
		case 4:
			drawKeys();
			if(timer - now <= 0) {
				state = 5;
				timer = now + 1000;
				// Last tick of the growth: the gem is drawn at full size and state 5 holds for
				// 1000 ms.
				graphics.drawPixels(gemPixels, 0, gemW, GameLayout.worldGemPositions[LevelProgress.world][0], GameLayout.worldGemPositions[LevelProgress.world][1], gemW, gemH);
				break;
			}
			
			int dt = (int) (timer - now);
			// Grows the gem over 1500 ms. s is a percentage (quarticFade / 10), and the pixels are
			// rescaled only when it changes.
			int s = DiamondsGame.quarticFade[127 - dt * 127 / 1500] / 10;
			if(s != this.s) {
				this.s = s;
				if(this.s >= 100) {
					scaledPix = gemPixels;
				} else {
					scaledW = DiamondsGame.percentOf(s, gemW);
					scaledH = DiamondsGame.percentOf(s, gemH);
					scaledPix = DiamondsGame.scaleArray(gemPixels, gemW, gemH, s, scaledW, scaledH);
				}
			}
			
			// Skips drawing on the first ticks, before a scaled size exists, or while a scaled
			// side is zero.
			if(scaledW > 0 && scaledH > 0)
				graphics.drawPixels(scaledPix, 0, scaledW, GameLayout.worldGemPositions[LevelProgress.world][0] + (gemW - scaledW >> 1), GameLayout.worldGemPositions[LevelProgress.world][1] + (gemH - scaledH >> 1), scaledW, scaledH);
			break;
		case 5:
			drawKeys();
			graphics.drawPixels(gemPixels, 0, gemW, GameLayout.worldGemPositions[LevelProgress.world][0], GameLayout.worldGemPositions[LevelProgress.world][1], gemW, gemH);
			
			if(messageBox == null) {
				if(timer - now <= 0) {
					// Tutorials 16, 19, 23 and 28 each show once on their own level index;
					// otherwise exit() asks to leave.
					if(LevelProgress.getLevelIndex() == 14 && !DiamondsGame.tutorialShown[16]) showDialog(16);
					else if(LevelProgress.getLevelIndex() == 29 && !DiamondsGame.tutorialShown[19]) showDialog(19);
					else if(LevelProgress.getLevelIndex() == 44 && !DiamondsGame.tutorialShown[23]) showDialog(23);
					else if(LevelProgress.getLevelIndex() == 59 && !DiamondsGame.tutorialShown[28]) showDialog(28);
					else exit();
				}
				
				// On index 89 the box opens while the 1000 ms timer still runs; closing dialog 31
				// moves to state 7.
				if(LevelProgress.getLevelIndex() == 89) {
					showDialog(31);
				}
			}
			break;
		
		case 7:
			
			// State 7 keeps the gem drawn while spinner frames flash over 15 light positions per
			// gemStage, six groups in all, and draws the two coordinate lines with growing counts.
			drawKeys();
			graphics.drawPixels(gemPixels, 0, gemW, GameLayout.worldGemPositions[LevelProgress.world][0], GameLayout.worldGemPositions[LevelProgress.world][1], gemW, gemH);
			
			if(now - lastFrameTime > 35) {
				lastFrameTime = now;
				tick++;
				if(tick >= Gem.finalSequence.length) {
					tick = 0;
					gemStage++;
					// gemStage stops at 6 so the groups are not drawn again.
					if(gemStage > 5) gemStage = 6;
				}

			}
			
			if(gemStage < 6) {
				for(int index = gemStage * 15; index < (gemStage + 1) * 15; index++) {
					graphics.drawImageAligned(frames[Gem.finalSequence[tick]], GameLayout.keyLightPositions[index][0] + px / 2, GameLayout.keyLightPositions[index][1] + py / 2, 3);
				}
			}
			
			// Every 70 ms the left count grows once gemStage passes 0, and the right count once it
			// passes 2. The caps of 10 and 9 equal the lengths of the two strings.
			if(leftCount < 10 || rightCount < 9) {
				if(now - lastCountTime > 70) {
					if(gemStage > 0) {
						leftCount++;
						if(leftCount > 10) leftCount = 10; 
					}
					if(gemStage > 2) {
						rightCount++;
						if(rightCount > 9) rightCount = 9;
					}
					lastCountTime = now;
				}
			}
			
			this.game.digitFont.drawString(graphics, "38 53 27 N", scorePositions[0], scorePositions[1], 0, leftCount);
			this.game.digitFont.drawString(graphics, "5 51 54 E", lowerPositions[0], lowerPositions[1], 0, rightCount);
			// While gemStage is 4 the atl growth is reset, so it starts fresh when stage 6 begins.
			if(gemStage == 4) {
				timer = -1;
				this.s = -1;
			}
			if(gemStage > 5) {
				
				if(this.s < 100) {
					// The 1500 ms growth clock starts on the first tick of stage 6; Math.max holds
					// the index at 127 once the clock runs out.
					if(timer == -1) {
						timer = now + 1500;
					}
					dt = (int) (timer - now);
					s = DiamondsGame.quarticFade[127 - Math.max(dt, 0) * 127 / 1500] / 10;
					if(s != this.s) {
						this.s = s;
						if(this.s >= 100) {
							scaledPix = atlPixels;
							scaledW = atlWidth;
							scaledH = atlHeight;
							// Full size shows dialog 32 once, because s then stays at 100 or more
							// and this block is skipped.
							showDialog(32);
						} else {
							scaledW = DiamondsGame.percentOf(s, atlWidth);
							scaledH = DiamondsGame.percentOf(s, atlHeight);
							scaledPix = DiamondsGame.scaleArray(atlPixels, atlWidth, atlHeight, s, scaledW, scaledH);
						}
					}
				}
				
				// The atl image grows centred on GameLayout.centerPoint.
				if(scaledW > 0 && scaledH > 0)
					graphics.drawPixels(scaledPix, 0, scaledW, GameLayout.centerPoint[0] + (atlWidth - scaledW >> 1) - (atlWidth >> 1), GameLayout.centerPoint[1] + (atlHeight - scaledH >> 1) - (atlHeight >> 1), scaledW, scaledH);
			}
			
			break;
		}
		
		if(messageBox != null) {
			messageBox.visible = true;
			try {
				// Errors thrown while drawing the box are swallowed so the frame still completes.
				messageBox.draw(graphics, now);
			} catch (Exception e) {}
			// Closing dialog 31 starts state 7 with a fresh frame clock; closing any other dialog
			// asks to leave through exit().
			if(messageBox.isFinished()) {
				int id = messageBox.mascotIndex;
				messageBox.dispose();
				messageBox = null;
				if(id == 31) {
					state = 7;
					lastFrameTime = now;
					tick = 0;
				} else exit();
			}
		}
		
		return true;
	}

	/**
	 * Counts passed to drawString for the two coordinate lines in state 7.
	 */
	private int leftCount;
	private int rightCount;

 
	@Override
	public final void onDialogResult(Object data) {
		// Does nothing while the canvas is not ready; otherwise the selected button of the current
		// dialog decides.
		if(!canvas.isReady()) return;
		int p = game.currentDialog.getSelectedIndex();
		
		switch(game.currentDialog.dialogType) {
		case 1:
			// Button 0 of dialog 1 leaves the screen; other buttons do nothing here.
			if(p == 0) {
				finish(true);
			}
			break;
		case 28:
			// Every answer to 28 ends in finish(false). Button 0 first opens the store page, or
			// the web page if that start throws, and sets gameRated even without an activity.
			if(p == 0) {
				// open the store page, falling back to the web store
				if(game.activity != null) {
					String packageName = game.activity.getPackageName();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
					try {
						game.activity.startActivity(intent);
					} catch (Exception e) {
						Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
						webIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						game.activity.startActivity(webIntent);
					}
				}
				DiamondsGame.gameRated = true; 
				game.trySave("DIA2MYD");
			}
			finish(false);	
			break;
		}
	}

	@Override
	public final void dispose() {
		// Drops the screen's images and pixel arrays before the base class disposes, then asks for
		// a collection.
		framePos = null;
		targetPos = null;
		keyImage = null;
		frames = null;
		keyLight = null;
		dimmedKey = null;
		gemPixels = null;
		lowerPositions = null;
		scorePositions = null;
		atlPixels = null;
		game = null;
		messageBox = null;
		super.dispose();
		System.gc();
	}
}
