/*
 * Widget that lists each task text in rows stacked top to bottom, with 5 pixels of padding above
 * and below. With check marks, each row gets a mark whose frame follows GemBoardScreen.taskDone,
 * and one more mark appears every 200 ms. Without marks, each row is plain text with a dash
 * prefix. Layout is fixed in the constructor, and every row is repainted on each tick.
 */
package beltanex.games.diamonds;

public final class TaskList extends Widget
{
	private Image[] checkMarks = null;
	private int[] markY;
	private WrappedText[] rows = null;
	private long lastTick;
	private int checkedCount = 0;
	private boolean showChecks;

	public TaskList(GameCanvas game, DiamondsGame manager, boolean showChecks)
	{
		super(game, OptionDialog.popupWidth(), -1);
		this.showChecks = showChecks;
		this.rows = new WrappedText[GemBoardScreen.taskDone.length];
		
		if (showChecks)
		{
			this.checkMarks = Gem.splitFrames("checkMark", 2);
			this.markY = new int[this.rows.length];
		}
		
		// With marks, the text width leaves room for a mark and a 5-pixel gap.
		int rowWidth = this.width - (showChecks ? this.checkMarks[0].bitmap.getWidth() + 5 : 0);
		this.height = 5;

		if (showChecks)
		{
			int markH = this.checkMarks[0].bitmap.getHeight();
			for (int j = 0; j < this.rows.length; ++j)
			{
				this.rows[j] = new WrappedText(game, this.checkMarks[0].bitmap.getWidth() + 5, 0, rowWidth, GemBoardScreen.taskTexts[j], manager.leftBanner);
				// center the shorter of text row and check mark against the taller one
				if (this.rows[j].height > markH)
				{
					this.rows[j].y = this.height;
					// For example, a 40-pixel text row beside a 24-pixel mark puts the mark (40 -
					// 24) >> 1 = 8 pixels below the row top.
					this.markY[j] = (this.height + (this.rows[j].height - markH >> 1));
					this.height += this.rows[j].height;
				}
				else
				{
					this.rows[j].y = (this.height + (markH - this.rows[j].height >> 1));
					this.markY[j] = this.height;
					this.height += markH;
				}
			}
		}
		else
		{
			for (int j = 0; j < this.rows.length; ++j)
			{
				this.rows[j] = new WrappedText(game, 0, 0, rowWidth, " - " + GemBoardScreen.taskTexts[j], manager.leftBanner);
				this.rows[j].y = this.height;
				this.height += this.rows[j].height;
			}
		}

		this.height += 5;
		this.lastTick = this.now;
	}

	@Override
	public final boolean tick()
	{
		boolean dirty = true;
		// reveal one more check mark every 200 ms
		if (this.showChecks) {
			if (this.now - this.lastTick > 200L)
			{
				// With marks, the tick that pushes checkedCount past rows.length returns false,
				// and every other tick returns true.
				if (this.checkedCount <= this.rows.length)
				{
					this.lastTick = this.now;
					if (++this.checkedCount > this.rows.length)
						dirty = false;
					else {
						dirty = true;
					}
				}
			}
		}
		for (int i = 0; i < this.rows.length; ++i)
		{
			if ((this.checkedCount > i) && (this.showChecks))
				this.graphics.drawImageAligned(this.checkMarks[(GemBoardScreen.taskDone[i] ? 0 : 1)], 0, this.markY[i], 20);
			// Each row is forced dirty before it is painted, so every tick redraws all the text.
			this.rows[i].dirty = true;
			this.rows[i].paint(this.now, this.graphics);
		}

		return dirty;
	}
}
