/*
 * Widget that draws five star slots and fills one more slot per 200 ms, up to the rating. Frame 1
 * of "stars" is drawn under every slot, and frame 0 is drawn on top of each filled one.
 */
package beltanex.games.diamonds;

final class StarsBar extends Widget
{
	private Image[] starImages;
	private int starWidth;
	private int starGap;
	private int maxStars;
	private int shownStars = 0;
	private long lastStarTick = -1L;

	public StarsBar(GameCanvas game, int starAreaWidth, int maxStars)
	{
		super(game, 480, 800);
		this.starImages = Gem.splitFrames("stars", 2);
		this.starWidth = this.starImages[0].bitmap.getWidth();
		this.height = (this.starImages[0].bitmap.getHeight() + 10);
		this.width = starAreaWidth;
		// Five stars share the width with six equal gaps: a width of 400 with 60-pixel stars gives
		// gaps of 16.
		this.starGap = ((this.width - this.starWidth * 5) / 6);
		this.maxStars = maxStars;
	}

	@Override
	public final boolean tick()
	{
		if (this.lastStarTick == -1L) {
			this.lastStarTick = this.now;
		}
		// fill one more star every 200 ms until the rating is reached
		if (this.now - this.lastStarTick > 200L)
		{
			this.lastStarTick = this.now;
			if (++this.shownStars > this.maxStars)
				this.shownStars = this.maxStars;
		}

		int currentX = this.starGap;
		for (int i = 0; i < 5; ++i)
		{
			this.graphics.drawImageAligned(this.starImages[1], currentX, 5, 20);
			if (i < this.shownStars)this.graphics.drawImageAligned(this.starImages[0], currentX, 5, 20);

			currentX += this.starWidth + this.starGap;
		}

		// Returns true until the shown count equals maxStars; a rating of 0 is reached at the
		// first tick.
		this.dirty = (this.shownStars != this.maxStars);
		return this.dirty;
	}
}
