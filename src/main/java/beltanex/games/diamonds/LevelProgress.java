/*
 * Keeps the player's position as static state: world 0 to 5 and level 0 to 14, plus the score and
 * offset of the level being rated. advanceLevel moves forward and wraps to world 0 level 0 after
 * world 5 level 14, then saves. The checkpoint levels 0, 3, 7 and 11 in each world control saving
 * and resets unless saveEveryLevel is set. Bonus unlocks, slot counts and ratings are all derived
 * from world and level.
 */
package beltanex.games.diamonds;

public final class LevelProgress {
	public static int world;
	public static int level;
	public static long offset;
	public static long score;

	public static void advanceLevel(DiamondsGame owner) {
		// For example, world 2 level 14 becomes world 3 level 0.
		if (++level > 14) {
			level = 0;
			if (++world > 5) {
				level = 0;
				world = 0;
			}
		}

		saveProgress(owner);
	}

	private static int[] checkpoints = {0, 3, 7, 11};

	public static boolean isCheckpoint() {
		boolean isCP = false;

		for (int i = 0; (i < checkpoints.length) && (!isCP); i++) {
			isCP = checkpoints[i] == level;
		}

		return isCP;
	}

	public static boolean isBonusUnlocked(int bonus) {
		boolean result = false;

		switch (bonus) {
			case 0:
				// This unlocks from world 1 level 5 onward.
				result = (world > 1) || ((world == 1) && (level > 4));
				break;

			case 1:
				result = world > 0;
				break;

			case 2:
				result = getLevelIndex() >= 8;
				break;

			case 3:
				result = getLevelIndex() >= 6;
				break;

			case 4:
				result = world > 2;
				break;

			case 5:
				result = world > 1;
				break;

			case 6:
				// This unlocks from world 4 level 1 onward.
				result = (world > 3) && ((world != 4) || (level != 0));
				break;
		}

		// A bought booster is unlocked regardless of progress.
		return (result) || DiamondsGame.boosterBought[bonus];
	}

	/**
	 * For example, level 5 gives 2 (to checkpoint 7), and level 12 gives 3 (to the end of the
	 * world).
	 */
	public static int levelsToNextCheckpoint() {
		int result;

		for (int i = 0; i < checkpoints.length; i++) {
			if ((checkpoints[i] - level) > 0) {
				return checkpoints[i] - level;
			}
		}

		result = 15 - level;
		return result;
	}

	public static void saveProgress(DiamondsGame owner) {
		// Writes only when every level is saved or at a checkpoint, and only when the stored world
		// or level changed. A failed write still leaves the stored values updated.
		if ((DiamondsGame.saveEveryLevel) || (isCheckpoint())) {
			if ((DiamondsGame.savedWorld != world) ||
					(DiamondsGame.savedLevel != level)) {
				DiamondsGame.savedWorld = world;
				DiamondsGame.savedLevel = level;

				if (owner != null) {
					try {
						owner.writeSave("DIA2MYD");
					} catch (RecordStoreException e) {
						// a failed save is ignored
					}
				}
			}
		}
	}

	/**
	 * Without saveEveryLevel, this returns the first checkpoint above level. For levels 11 to 14
	 * it returns 0.
	 */
	public static int nextCheckpoint() {
		if (!DiamondsGame.saveEveryLevel) {
			for (int i = 0; i < checkpoints.length; i++) {
				if ((checkpoints[i] - level) > 0) {
					return checkpoints[i];
				}
			}
		} else {
			return level;
		}

		return checkpoints[0];
	}

	/**
	 * For example, level 5 first meets 7 at i = 2 and so returns 3. Levels 11 to 14 return 11.
	 */
	public static int previousCheckpoint() {
		if (!DiamondsGame.saveEveryLevel) {
			for (int i = 0; i < checkpoints.length; i++) {
				if ((checkpoints[i] - level) > 0) {
					return checkpoints[i - 1];
				}
			}
		} else {
			return level;
		}

		return checkpoints[3];
	}

	/**
	 * Uses the same search as previousCheckpoint but ignores saveEveryLevel.
	 */
	public static void resetToCheckpoint() {
		for (int i = 0; i < checkpoints.length; i++) {
			if ((checkpoints[i] - level) > 0) {
				level = checkpoints[(i - 1)];
				return;
			}
		}

		level = checkpoints[3];
	}

	public static int getRating() {
		float f1;

		// The first three levels of world 0 always rate 5.
		if ((world == 0) && (level < 3)) {
			return 5;
		}

		int ret = 0;
		f1 = score / LevelData.levels[world][level].goalScore;
		if (f1 < 0.5D) {
			ret = 3;
		}

		else if (f1 < 0.7D) {
			ret = 2;
		}

		else if (f1 < 0.9D) {
			ret = 1;
		}

		// Adds 2 when |offset| is over 0.8 of timeLimit, or 1 when it is over 0.6.
		f1 = Math.abs(offset) / LevelData.levels[world][level].timeLimit;
		if (f1 > 0.8D) {
			ret += 2;
		}

		else if (f1 > 0.6D) {
			++ret;
		}

		return ret;
	}

	public static int getLevelIndex() {
		return (world * 15) + level;
	}

	public static String getLevelTitle() {
		return GameStrings.continents[world] + " " + (level + 1) + " - " +
				GameStrings.territories[world][level];
	}

	public static boolean isUnlocked() {
		return (world != 0) || (level >= 8) || (DiamondsGame.offerBought);
	}

	public static int getBonusCount() {
		int slots;

		// This local variable hides the field and holds the overall level index.
		int level = getLevelIndex();
		slots = 1;
		// Thresholds are by level index. For example, index 35 gives 3 + extraSlots.
		if (level >= 14) {
			slots = 2;
		}

		if (level >= 31) {
			slots++;
		}

		if (level >= 47) {
			slots++;
		}

		slots += DiamondsGame.extraSlots;
		return slots;
	}

	public static boolean isBonusAllowed() {
		// On world 0, bonuses are allowed only on level 1 and on levels 4 and up.
		return (world != 0) || (level >= 4) || (level == 1);
	}

	public static int countUnlockedBonuses() {
		int result = 0;

		for (int i = 0; i < 7; i++) {
			if (isBonusUnlocked(i)) {
				result++;
			}
		}

		return result;
	}

	public static boolean canAddBonus() {
		int bonuses = getBonusCount();

		// Another slot needs fewer than 4 slots and fewer slots than unlocked bonuses.
		return (bonuses < 4) && (bonuses < countUnlockedBonuses());
	}
}
