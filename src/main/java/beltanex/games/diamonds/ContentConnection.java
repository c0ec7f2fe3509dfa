package beltanex.games.diamonds;

/**
 * A stream connection that also reports the length of its content.
 */
public interface ContentConnection extends StreamConnection
{
  /**
   * HttpConnectionImpl returns the response content length here, or -1 without one.
   */
  public long getLength();
}
