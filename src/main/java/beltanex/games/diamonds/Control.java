package beltanex.games.diamonds;

/**
 * A J2ME media control; it has no methods. Lookups through getControl return this type.
 */
public interface Control {}
