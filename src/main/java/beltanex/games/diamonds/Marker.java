package beltanex.games.diamonds;

/**
 * Has no members; it carries only its type.
 */
public class Marker {
}
