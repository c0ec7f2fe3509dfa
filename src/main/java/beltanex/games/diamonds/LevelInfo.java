package beltanex.games.diamonds;

/**
 * One level: its goals and the special cells of its board. Cells are {column, row} pairs.
 */
public final class LevelInfo {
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
	public int dropDelay;
	/**
	 * Gem colours on the board, 8 at most.
	 */
	public int typeCount;
	/**
	 * Gems of each colour to remove, or null.
	 */
	public int[] boosterCounts;
	public int[][] holes;
	public int[][] walls;
	public int[][] sparkCells;
	public int[][] ropeCells;
	public int[][] iceCells;

	public LevelInfo(int goalScore, int timeLimit, long spreadDelay, int dropDelay, int typeCount, int[] boosterCounts, int[][] holes, int[][] walls, int[][] sparkCells, int[][] ropeCells, int[][] iceCells) {
		this.goalScore = goalScore;
		this.timeLimit = timeLimit;
		this.spreadDelay = spreadDelay;
		this.dropDelay = dropDelay;
		this.typeCount = typeCount;
		this.boosterCounts = boosterCounts;
		this.holes = holes;
		this.walls = walls;
		this.sparkCells = sparkCells;
		this.ropeCells = ropeCells;
		this.iceCells = iceCells;
	}
}
