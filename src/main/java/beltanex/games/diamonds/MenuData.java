/*
 * Holds a menu's title, its type, and index-aligned label, checked and icon vectors.
 */
package beltanex.games.diamonds;

import java.util.Vector;

public final class MenuData extends InputScreen {

	public String title;
	public Vector labels;
	public Vector checked;
	public Vector icons;
	public int type;
	
}
