package beltanex.games.diamonds;

/**
 * A screen whose input is taken by Android dialogs or activities; it adds nothing to Screen and only groups the types that extend it.
 */
public abstract class InputScreen extends Screen {
}
