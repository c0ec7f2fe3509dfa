/*
 * Maps consumable purchase ids to their store code strings, and DiamondsGame.findKey searches
 * these values first.
 */
package beltanex.games.diamonds;

import android.util.SparseArray;

final class ConsKeyMap extends SparseArray
{
	ConsKeyMap()
	{
		this.put(3, "cons_time");
		put(4, "cons_sick");
		put(5, "cons_nomove");
		put(7, "cons_tasks");
		put(8, "cons_task_af");
		put(9, "cons_regbuster");
		put(11, "cons_remunderspec");
	}
}
