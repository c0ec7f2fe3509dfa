/*
 * Shows a centred text box that slides up from the bottom edge over 700 ms, holds for about 3
 * seconds, slides back down over 700 ms, and then reports that it is finished. Each phase records
 * its start time from the first drawFrame call it receives, so callers must pass a time that keeps
 * increasing.
 */
package beltanex.games.diamonds;

final class FloatingText {
	private GemBoardScreen owner;
	/**
	 * The phase is 0 while sliding in, 1 while holding, 2 while sliding out and 3 when finished.
	 */
	private int phase;
	/**
	 * Long.MIN_VALUE means the current phase has not started yet.
	 */
	private long startTime;
	private String text;
	private int boxWidth;
	private int boxHeight;
	/**
	 * This is the resting y after the slide-in, boxHeight above the bottom edge.
	 */
	private int hiddenY;
	private int textOffset;
	private int x;
	private int y;

	public FloatingText(GemBoardScreen owner, String text) {
		this.owner = owner;
		phase = 0;
		startTime = Long.MIN_VALUE;
		this.text = text;
		boxWidth = owner.app.font.stringWidth(text) + (owner.tileSize << 1);
		boxHeight = owner.app.font.lineHeight + owner.tileSize;
		// This always comes to one tileSize, because boxWidth adds two tiles to the text width.
		textOffset = (boxWidth - owner.app.font.stringWidth(text)) / 2;
		x = (owner.width - boxWidth) / 2;
		hiddenY = owner.height - boxHeight;
		y = owner.height;
	}

	public final void drawFrame(Graphics g, long time) {
		int ticks;

		switch (phase) {
			case 0: // slide in
				if (startTime == Long.MIN_VALUE) {
					startTime = time;
				}

				ticks = (int) (time - startTime);
				if (ticks > 700) {
					y = hiddenY;
					// The start time is reset so the hold phase times itself from its own first
					// frame.
					startTime = Long.MIN_VALUE;
					phase = 1;
				} else {
					// (127 * ticks) / 700 maps 0..700 ms onto indexes 0..127, so quarticFade needs
					// 128 entries. The product is shifted right by 10 after multiplying. For
					// example, 350 ms reads index 63.
					y = owner.height -
							(boxHeight * DiamondsGame.quarticFade[(127 * ticks) / 700] >> 10);
				}

				break;

			case 1: // hold
				if (startTime == Long.MIN_VALUE) {
					startTime = time;
				}

				if ((time - startTime) > 3000L) {
					phase = 2;
					startTime = Long.MIN_VALUE;
				}

				break;

			case 2: // slide out
				if (startTime == Long.MIN_VALUE) {
					startTime = time;
				}

				ticks = (int) (time - startTime);
				if (ticks > 700) {
					y = owner.height;
					phase = 3;
				} else {
					// The offset is added here rather than subtracted, so the box moves back down
					// from its resting y.
					y = ((owner.height - boxHeight) + (boxHeight
							* DiamondsGame.quarticFade[(127 * ticks) / 700] >> 10));
				}

				break;

			// Once finished, y is left at owner.height.
			case 3:
		}

		owner.beginPaint();
		g.translate(x, y);
		// The frame is one tile taller than boxHeight, so at rest it reaches past the bottom edge.
		owner.drawFrame(g, boxWidth, boxHeight + owner.tileSize);
		owner.endPaint();
		owner.app.font.drawString(g, text, x + textOffset, y + 43, 0);
	}

	public final boolean isFinished() {
		return phase == 3;
	}
}
