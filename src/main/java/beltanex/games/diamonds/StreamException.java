package beltanex.games.diamonds;

import java.io.IOException;

/**
 * An I/O error raised by the game's stream code.
 */
public final class StreamException extends IOException
{
  /**
   * Carries no message or cause; it only signals that stream I/O failed.
   */
  public StreamException()
  {
  }
}
