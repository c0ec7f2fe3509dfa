/*
 * Maps non-consumable purchase ids to code strings; findKey checks them after the consumable
 * codes.
 */
package beltanex.games.diamonds;

import android.util.SparseArray;

final class NonConsKeyMap extends SparseArray
{
	NonConsKeyMap()
	{
		this.put(2, "noncons_gop_turnnnbuster");
		put(1, "noncons_gop_morepocket");
		put(10, "noncons_gop_savegame");
		put(6, "noncons_gop_skulldestroyed");
		put(0, "noncons_hint");
	}
}
