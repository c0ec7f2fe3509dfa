package beltanex.games.diamonds;

/**
 * A screen whose input is taken by Android dialogs or activities. It adds nothing to Screen; it
 * only groups the types that extend it.
 */
public abstract class InputScreen extends Screen {
}
