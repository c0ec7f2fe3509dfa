package beltanex.games.diamonds;

/**
 * An item of a FormScreen. It has no members; it carries only its type.
 */
public class FormItem {
}
