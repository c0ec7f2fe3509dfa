/*
 * Static table of all 90 levels: six worlds of fifteen, where a level's index is world * 15 +
 * level, so world 1, level 3 is index 18. Goal scores rise by 20 per index, from 100 at index 0 to
 * 100 + 89 * 20 = 1880 at index 89. Every third level has a time limit that grows by 4500 ms each
 * time, for example 93000 at index 2 and 97500 at index 5. Gem infection, with a 20000 ms delay
 * and 15000 ms between infections, appears only from world 3 on. Each removalCounts array has one
 * entry per colour index, and two of them are non-zero.
 */
package beltanex.games.diamonds;

/**
 * The level table, [world][level]. Each row: goal score, time limit (ms, -1 none), delay before
 * the first sick gem (ms, -1 none), delay between infections, gem colours, gems to remove per
 * colour, holes, walls, rocks, roped gems and frozen gems; the comment is the level index.
 */
public final class LevelData {
	/**
	 * Rows are indexed [world][level]. BoardTest requires 6 worlds of 15 rows, typeCount from 3 to
	 * 8, and goal scores that rise strictly across the whole index order, so any new or moved row
	 * must keep all three. Rows are read, not scaled in place: at a higher difficulty the board
	 * gets its own values. For index 5 at difficulty 1 these are a goal of 200 * 170 / 100 = 340,
	 * a time limit of 97500 * 85 / 100 = 82875 and a first removal count of 11 * 120 / 100 = 13
	 * (integer division drops the .2), while this row keeps 200, 97500 and 11.
	 */
	public static final LevelInfo[][] levels = {
		{ // world 0
			new LevelInfo(100, -1, -1L, 0, 8, null, null, null, null, null, null), // 0
			new LevelInfo(120, -1, -1L, 0, 5, null, null, null, null, null, null), // 1
			new LevelInfo(140, 93000, -1L, 0, 5, null, null, null, null, null, null), // 2
			new LevelInfo(160, -1, -1L, 0, 5, null, null, null, null, null, null), // 3
			new LevelInfo(180, -1, -1L, 0, 5, null, null, null, null, null, null), // 4
			new LevelInfo(200, 97500, -1L, 0, 5, new int[]{11, 0, 11, 0, 0, 0, 0, 0}, null, null, null, null, null), // 5
			new LevelInfo(220, -1, -1L, 0, 5, null, null, null, null, null, null), // 6
			new LevelInfo(240, -1, -1L, 0, 5, null, null, null, null, null, null), // 7
			new LevelInfo(260, 102000, -1L, 0, 5, null, null, null, null, null, null), // 8
			new LevelInfo(280, -1, -1L, 0, 5, null, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 9
			new LevelInfo(300, -1, -1L, 0, 5, new int[]{12, 0, 12, 0, 0, 0, 0, 0}, null, null, null, null, null), // 10
			new LevelInfo(320, 106500, -1L, 0, 5, null, null, null, null, null, null), // 11
			new LevelInfo(340, -1, -1L, 0, 5, null, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 12
			new LevelInfo(360, -1, -1L, 0, 5, null, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 13
			new LevelInfo(380, 111000, -1L, 0, 5, null, new int[][]{{0, 0}, {1, 0}, {0, 1}, {7, 0}, {6, 0}, {7, 1}}, null, null, null, null), // 14
		},
		{ // world 1
			new LevelInfo(400, -1, -1L, 0, 6, new int[]{0, 0, 0, 13, 0, 13, 0, 0}, null, null, null, null, null), // 15
			new LevelInfo(420, -1, -1L, 0, 6, null, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 16
			new LevelInfo(440, 115500, -1L, 0, 6, null, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 17
			new LevelInfo(460, -1, -1L, 0, 6, null, null, null, null, null, null), // 18
			new LevelInfo(480, -1, -1L, 0, 6, null, null, null, null, null, null), // 19
			new LevelInfo(500, 120000, -1L, 0, 6, new int[]{0, 0, 14, 0, 14, 0, 0, 0}, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 20
			new LevelInfo(520, -1, -1L, 0, 6, null, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 21
			new LevelInfo(540, -1, -1L, 0, 6, null, null, null, null, null, null), // 22
			new LevelInfo(560, 124500, -1L, 0, 6, null, null, null, null, null, null), // 23
			new LevelInfo(580, -1, -1L, 0, 6, null, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 24
			new LevelInfo(600, -1, -1L, 0, 6, new int[]{0, 15, 0, 15, 0, 0, 0, 0}, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 25
			new LevelInfo(620, 129000, -1L, 0, 6, null, null, null, null, null, null), // 26
			new LevelInfo(640, -1, -1L, 0, 6, null, null, null, null, null, null), // 27
			new LevelInfo(660, -1, -1L, 0, 6, null, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 28
			new LevelInfo(680, 133500, -1L, 0, 6, null, new int[][]{{0, 0}, {1, 0}, {0, 1}, {7, 0}, {6, 0}, {7, 1}}, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 29
		},
		{ // world 2
			new LevelInfo(700, -1, -1L, 0, 6, new int[]{16, 0, 16, 0, 0, 0, 0, 0}, null, null, null, null, null), // 30
			new LevelInfo(720, -1, -1L, 0, 6, null, null, null, null, null, null), // 31
			new LevelInfo(740, 138000, -1L, 0, 6, null, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 32
			new LevelInfo(760, -1, -1L, 0, 6, null, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 33
			new LevelInfo(780, -1, -1L, 0, 6, null, null, null, null, new int[][]{{1, 3}, {6, 3}, {3, 4}, {4, 4}}, null), // 34
			new LevelInfo(800, 142500, -1L, 0, 6, new int[]{0, 17, 0, 0, 0, 17, 0, 0}, null, null, null, null, null), // 35
			new LevelInfo(820, -1, -1L, 0, 6, null, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 36
			new LevelInfo(840, -1, -1L, 0, 6, null, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 37
			new LevelInfo(860, 147000, -1L, 0, 6, null, null, null, null, new int[][]{{1, 3}, {6, 3}, {3, 4}, {4, 4}}, null), // 38
			new LevelInfo(880, -1, -1L, 0, 6, null, null, null, null, null, null), // 39
			new LevelInfo(900, -1, -1L, 0, 6, new int[]{18, 0, 0, 0, 18, 0, 0, 0}, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 40
			new LevelInfo(920, 151500, -1L, 0, 6, null, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 41
			new LevelInfo(940, -1, -1L, 0, 6, null, null, null, null, new int[][]{{1, 3}, {6, 3}, {3, 4}, {4, 4}}, null), // 42
			new LevelInfo(960, -1, -1L, 0, 6, null, null, null, null, null, null), // 43
			new LevelInfo(980, 156000, -1L, 0, 6, null, new int[][]{{0, 0}, {1, 0}, {0, 1}, {7, 0}, {6, 0}, {7, 1}}, null, null, null, null), // 44
		},
		{ // world 3
			new LevelInfo(1000, -1, -1L, 0, 7, new int[]{0, 0, 0, 19, 0, 19, 0, 0}, null, new int[][]{{3, 7}, {4, 7}}, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 45
			new LevelInfo(1020, -1, -1L, 0, 7, null, null, new int[][]{{2, 6}, {5, 6}, {3, 7}}, null, new int[][]{{1, 3}, {6, 3}, {3, 4}, {4, 4}}, null), // 46
			new LevelInfo(1040, 160500, 20000L, 15000, 7, null, null, new int[][]{{2, 7}, {5, 7}}, null, null, null), // 47
			new LevelInfo(1060, -1, -1L, 0, 7, null, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 48
			new LevelInfo(1080, -1, 20000L, 15000, 7, null, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 49
			new LevelInfo(1100, 165000, -1L, 0, 7, new int[]{0, 20, 0, 20, 0, 0, 0, 0}, null, null, null, new int[][]{{1, 3}, {6, 3}, {3, 4}, {4, 4}}, null), // 50
			new LevelInfo(1120, -1, -1L, 0, 7, null, null, new int[][]{{2, 7}, {5, 7}}, null, null, null), // 51
			new LevelInfo(1140, -1, 20000L, 15000, 7, null, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 52
			new LevelInfo(1160, 169500, -1L, 0, 7, null, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 53
			new LevelInfo(1180, -1, -1L, 0, 7, null, null, null, null, new int[][]{{1, 3}, {6, 3}, {3, 4}, {4, 4}}, null), // 54
			new LevelInfo(1200, -1, -1L, 0, 7, new int[]{0, 21, 0, 0, 0, 0, 21, 0}, null, new int[][]{{2, 7}, {5, 7}}, null, null, null), // 55
			new LevelInfo(1220, 174000, -1L, 0, 7, null, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 56
			new LevelInfo(1240, -1, 20000L, 15000, 7, null, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 57
			new LevelInfo(1260, -1, -1L, 0, 7, null, null, null, null, new int[][]{{1, 3}, {6, 3}, {3, 4}, {4, 4}}, null), // 58
			new LevelInfo(1280, 178500, -1L, 0, 7, null, new int[][]{{0, 0}, {1, 0}, {0, 1}, {7, 0}, {6, 0}, {7, 1}}, new int[][]{{2, 7}, {5, 7}}, null, null, null), // 59
		},
		{ // world 4
			new LevelInfo(1300, -1, -1L, 0, 7, new int[]{0, 0, 0, 0, 22, 0, 22, 0}, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 60
			new LevelInfo(1320, -1, -1L, 0, 7, null, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 61
			new LevelInfo(1340, 183000, 20000L, 15000, 7, null, null, null, null, new int[][]{{1, 3}, {6, 3}, {3, 4}, {4, 4}}, null), // 62
			new LevelInfo(1360, -1, -1L, 0, 7, null, null, new int[][]{{2, 7}, {5, 7}}, null, null, null), // 63
			new LevelInfo(1380, -1, -1L, 0, 7, null, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 64
			new LevelInfo(1400, 187500, -1L, 0, 7, new int[]{0, 0, 23, 0, 23, 0, 0, 0}, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 65
			new LevelInfo(1420, -1, -1L, 0, 7, null, null, null, null, new int[][]{{1, 3}, {6, 3}, {3, 4}, {4, 4}}, null), // 66
			new LevelInfo(1440, -1, 20000L, 15000, 7, null, null, new int[][]{{2, 7}, {5, 7}}, null, null, null), // 67
			new LevelInfo(1460, 192000, -1L, 0, 7, null, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 68
			new LevelInfo(1480, -1, -1L, 0, 7, null, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 69
			new LevelInfo(1500, -1, -1L, 0, 7, new int[]{24, 0, 24, 0, 0, 0, 0, 0}, null, null, null, new int[][]{{1, 3}, {6, 3}, {3, 4}, {4, 4}}, null), // 70
			new LevelInfo(1520, 196500, -1L, 0, 7, null, null, new int[][]{{1, 6}, {2, 6}, {5, 6}, {6, 6}, {3, 7}, {4, 7}}, null, null, null), // 71
			new LevelInfo(1540, -1, 20000L, 15000, 7, null, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 72
			new LevelInfo(1560, -1, -1L, 0, 7, null, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 73
			new LevelInfo(1580, 201000, -1L, 0, 7, null, new int[][]{{0, 0}, {1, 0}, {0, 1}, {7, 0}, {6, 0}, {7, 1}}, null, null, new int[][]{{1, 3}, {6, 3}, {3, 4}, {4, 4}}, null), // 74
		},
		{ // world 5
			new LevelInfo(1600, -1, -1L, 0, 7, new int[]{25, 0, 0, 0, 0, 25, 0, 0}, null, new int[][]{{2, 7}, {5, 7}}, null, null, null), // 75
			new LevelInfo(1620, -1, -1L, 0, 7, null, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 76
			new LevelInfo(1640, 205500, 20000L, 15000, 7, null, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 77
			new LevelInfo(1660, -1, -1L, 0, 7, null, null, null, null, new int[][]{{1, 3}, {6, 3}, {3, 4}, {4, 4}}, null), // 78
			new LevelInfo(1680, -1, -1L, 0, 7, null, null, new int[][]{{2, 7}, {5, 7}}, null, null, null), // 79
			new LevelInfo(1700, 210000, -1L, 0, 7, new int[]{0, 0, 0, 26, 0, 26, 0, 0}, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 80
			new LevelInfo(1720, -1, -1L, 0, 7, null, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 81
			new LevelInfo(1740, -1, 20000L, 15000, 7, null, null, null, null, new int[][]{{1, 3}, {6, 3}, {3, 4}, {4, 4}}, null), // 82
			new LevelInfo(1760, 214500, -1L, 0, 7, null, null, new int[][]{{2, 7}, {5, 7}}, null, null, null), // 83
			new LevelInfo(1780, -1, -1L, 0, 7, null, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 84
			new LevelInfo(1800, -1, -1L, 0, 7, new int[]{0, 27, 0, 27, 0, 0, 0, 0}, null, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 85
			new LevelInfo(1820, 219000, -1L, 0, 7, null, null, null, null, new int[][]{{1, 3}, {6, 3}, {3, 4}, {4, 4}}, null), // 86
			new LevelInfo(1840, -1, 20000L, 15000, 7, null, null, new int[][]{{2, 7}, {5, 7}}, null, null, null), // 87
			new LevelInfo(1860, -1, -1L, 0, 7, null, null, null, new int[][]{{3, 0}, {4, 0}}, null, null), // 88
			new LevelInfo(1880, 223500, -1L, 0, 7, null, new int[][]{{0, 0}, {1, 0}, {0, 1}, {7, 0}, {6, 0}, {7, 1}}, null, null, null, new int[][]{{2, 5}, {5, 5}, {3, 6}, {4, 6}}), // 89
		},
	};
}
