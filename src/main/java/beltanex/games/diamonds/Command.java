/*
 * Holds a command's label, type and priority as plain public fields that callers fill in.
 */
package beltanex.games.diamonds;

/**
 * A J2ME command of a screen. Screen lookups match on commandType, and on priority as well for
 * type 4 (OK).
 */
public final class Command
{
  public String label;
  public int commandType;
  public int priority;
}
