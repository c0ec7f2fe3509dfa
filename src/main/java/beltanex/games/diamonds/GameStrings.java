/*
 * Holds static display text in arrays indexed by game numbers: continents by world, territories
 * and tasks by world and level, and bonus names and descriptions by bonus number.
 * LevelProgress.getLevelTitle combines a continent and a territory using the current world and
 * level.
 */
package beltanex.games.diamonds;

public abstract class GameStrings {
	/**
	 * Indexed by world, 0 to 5.
	 */
	public static final String[] continents = {"Europe", "Asia", "Africa",
			"Antarctica", "South America", "North America"};

	/**
	 * Six rows of 15 names, indexed [world][level]. For example, world 0 with level 1 gives the
	 * title "Europe 2 - Great Britain".
	 */
	public static final String[][] territories = {
			{"Iceland", "Great Britain", "Belgium", "France", "Spain", "Norway",
					"Denmark", "Poland", "Italy", "Hungary", "Russia",
					"Russia The Urals", "Ukraine", "Romania", "Greece"},
			{"Siberia", "Kazakhstan", "Saudi Arabia", "Yemen", "Krasnoyarsk",
					"Mongolia", "Sakha Republic", "Yakutsk", "China", "Nepal",
					"Bangladesh", "Burma", "India", "Vietnam", "Thailand"},
			{"Morocco", "Mauritania", "Nigeria", "Ghana", "Egypt", "Sudan",
					"Chad", "Sudan", "Ethiopia", "Somalia", "Congo", "Namibia",
					"Zimbabwe", "South Africa", "Madagascar"},
			{"Showa Station", "Davis", "Casey", "North Pole", "Dumont d'Urville",
					"Terra Nova", "Siple", "Rothera", "Almirante", "Filchner",
					"Halley Bay", "Sanae", "Vostok Station", "Ross", "Arctowski"},
			{"Argentina", "Chile", "Bolivia", "Paraguay", "Sao Paulo", "Alagoas",
					"Rio Grande", "Palmas", "Santa Cruz", "Lima", "Chiclayo",
					"Amazon", "Macapa", "Columbia", "Venezuela"},
			{"Mexico", "Houston", "Memphis", "New York", "Chicago", "Oklahoma",
					"Roswell", "Denver", "Winnipeg", "Las Vegas", "Edmonton",
					"Whitehorse", "Anchorage", "Fairbanks", "Cold Bay"}};
	/**
	 * Seven entries, in the same bonus order as LevelProgress.isBonusUnlocked (0 to 6).
	 * bonusDescriptions follows that order too.
	 */
	public static final String[] bonusNames = {"ONE TYPE", "ALL SPECIAL",
			"RANDOM", "BOMB", "CROSS DETONATION", "TIME", "RESHUFFLE"};

	public static final String[] bonusDescriptions = {
			"Removes all diamonds of chosen color.",
			"Removes all special diamonds on the level.",
			"Removes ten random diamonds.",
			"Removes chosen diamond + all adjacent diamonds.",
			"Removes all diamonds in a given column and line.",
			"Adds extra 30 seconds", "Swaps places of all the diamonds "};

	/**
	 * Unlike the other tables this field is not final, so the whole array can be replaced. Entry 3
	 * is empty.
	 */
	public static String[] menuLabels =
			{"CONTINUE", "PLAY AGAIN", "TASKS", "", "MAIN MENU"};

	/**
	 * Indexed [world][level][line]. Every world has 15 level entries, and a level without a task
	 * holds an empty array rather than null, so its length is 0. For example, world 0 level 6
	 * reads "Fire the bomb".
	 */
	public static final String[][][] taskDescriptions = {
			{// world 0
					new String[0], new String[0], new String[0], new String[0],
					new String[0], new String[0], {"Fire the bomb"}, new String[0],
					new String[0], new String[0],
					{"Get 700 pts in one move."},
					{"Create a row made of 5 diamonds"}, new String[0],
					new String[0], new String[0]},
			{// world 1
					new String[0], new String[0], new String[0],
					{"Don't make a mistake"}, new String[0], new String[0],
					new String[0], new String[0], {"Get 1000 pts in one move."},
					new String[0], new String[0], new String[0],
					{"Create 10 exploding stones"}, new String[0], new String[0]},
			{// world 2
					new String[0], new String[0], new String[0], new String[0],
					new String[0], new String[0], new String[0],
					{"Don't make a mistake"}, new String[0], new String[0],
					{"Create one row of 5 stones"},
					{"Get 400 pts in one move."}, new String[0], new String[0],
					new String[0]},
			{// world 3
					new String[0], {"Destroy two walls"}, new String[0],
					new String[0], {"Don't let more than  4 diamonds to get sick"},
					new String[0], new String[0], new String[0], new String[0],
					{"Destroy the skull"}, {"Create 10 exploding stones"},
					new String[0], new String[0], new String[0], new String[0]},
			{// world 4
					new String[0], new String[0], {"Don't make a mistake"},
					new String[0], new String[0], {"Get multiplied speed x5"},
					new String[0], new String[0], {"Get 1300 pts in one move."},
					new String[0], new String[0], {"Destroy six walls"},
					new String[0], new String[0], new String[0]},
			{// world 5
					new String[0], new String[0], new String[0],
					{"Don't make a mistake"}, new String[0], new String[0],
					{"Get 1500 pts in one move."}, new String[0], new String[0],
					{"Slide the skull to the bottom of the level"}, new String[0],
					new String[0], {"Create a row made of 6 diamonds"},
					new String[0], new String[0]},};

	/**
	 * Four labels, of which entries 0 and 2 are empty.
	 */
	public static final String[] mainMenuButtons = {"", "Info", "", "Exit"};
}
