package beltanex.games.diamonds;

/**
 * Implemented by objects that do periodic work.
 */
public interface Tickable
{
  /**
   * Performs one step of periodic work.
   */
  public void tick();
}
