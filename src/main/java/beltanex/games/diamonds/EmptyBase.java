/*
 * An empty public class that declares no members of its own.
 */
package beltanex.games.diamonds;

public class EmptyBase {}
