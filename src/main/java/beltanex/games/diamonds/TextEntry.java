package beltanex.games.diamonds;

/**
 * A Marker that also carries a text label.
 */
public final class TextEntry extends Marker {
	public String label;
}
