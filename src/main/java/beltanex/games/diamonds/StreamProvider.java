package beltanex.games.diamonds;

/**
 * Combines the Input and Output provider interfaces into a single interface.
 * 
 * @see InputProvider
 * @see OutputProvider
 */
public interface StreamProvider extends InputProvider, OutputProvider
{
}
