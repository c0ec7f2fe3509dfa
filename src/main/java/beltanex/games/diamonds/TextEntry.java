package beltanex.games.diamonds;

/**
 * A FormItem that also carries a text label.
 */
public final class TextEntry extends FormItem {
	public String label;
}
