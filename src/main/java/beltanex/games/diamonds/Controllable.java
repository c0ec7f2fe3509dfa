/*
 * Implemented by players; the type string names the kind of control that is wanted.
 */
package beltanex.games.diamonds;

/**
 * getControl looks up a control of the player by its J2ME type name.
 */
public interface Controllable {
	Control getControl(final String type);
}
