package beltanex.games.diamonds;

/**
 * A stream provider that also reports a numeric property of the response.
 */
public interface TimedConnection extends StreamProvider
{
  /**
   * HttpConnectionImpl returns the response content length here, or -1 without one.
   */
  public long getTimestamp();
}
