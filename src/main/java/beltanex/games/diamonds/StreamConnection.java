package beltanex.games.diamonds;

/**
 * Combines the input and output connection interfaces into a single interface.
 * 
 * @see InputConnection
 * @see OutputConnection
 */
public interface StreamConnection extends InputConnection, OutputConnection
{
}
