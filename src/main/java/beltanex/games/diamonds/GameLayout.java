/*
 * Declares a final layout type that adds nothing to BoardCoordinates.
 */
package beltanex.games.diamonds;

public final class GameLayout extends BoardCoordinates {}
