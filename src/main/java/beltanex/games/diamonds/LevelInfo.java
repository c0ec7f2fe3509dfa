/*
 * Plain data holder for one LevelData row. The constructor stores each array reference as given
 * and makes no copy, so code that changes an array here changes the table row for every later play
 * of that level.
 */
package beltanex.games.diamonds;

/**
 * One level: its goals and the special cells of its board. Cells are {column, row} pairs.
 */
public final class LevelInfo {
	/**
	 * Rises by 20 per level index across the table, from 100 to 1880.
	 */
	public int goalScore;
	/**
	 * Milliseconds, or -1 for none.
	 */
	public int timeLimit;
	/**
	 * Milliseconds before the first sick gem, or -1 when no gem gets sick.
	 */
	public long spreadDelay;
	/**
	 * Milliseconds between two infections.
	 */
	public int spreadInterval;
	/**
	 * Gem colours on the board, 8 at most.
	 */
	public int typeCount;
	/**
	 * Gems of each colour to remove, or null.
	 */
	public int[] removalCounts;
	/**
	 * Each of these five lists holds {column, row} cells, or is null when the level has none of
	 * that kind.
	 */
	public int[][] holes;
	public int[][] walls;
	public int[][] rockCells;
	public int[][] ropeCells;
	public int[][] iceCells;

	/**
	 * Parameters follow the order of the LevelData rows; spreadDelay is a long, which is why the
	 * table writes -1L and 20000L.
	 */
	public LevelInfo(int goalScore, int timeLimit, long spreadDelay, int spreadInterval, int typeCount, int[] removalCounts, int[][] holes, int[][] walls, int[][] rockCells, int[][] ropeCells, int[][] iceCells) {
		this.goalScore = goalScore;
		this.timeLimit = timeLimit;
		this.spreadDelay = spreadDelay;
		this.spreadInterval = spreadInterval;
		this.typeCount = typeCount;
		this.removalCounts = removalCounts;
		this.holes = holes;
		this.walls = walls;
		this.rockCells = rockCells;
		this.ropeCells = ropeCells;
		this.iceCells = iceCells;
	}
}
