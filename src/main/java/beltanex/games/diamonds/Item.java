package beltanex.games.diamonds;

/**
 * Adds nothing to Screen; it only groups the types that extend it.
 */
public abstract class Item extends Screen {
}
