package beltanex.games.diamonds;

/**
 * A J2ME connection, closed when it is no longer needed.
 */
public interface Connection
{
  /**
   * Closes the connection.
   */
  public void close();
}
