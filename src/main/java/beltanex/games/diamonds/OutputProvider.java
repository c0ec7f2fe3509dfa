package beltanex.games.diamonds;

import java.io.DataOutputStream;

/**
 * An object that provides a DataOutputStream.
 * 
 * @see DataOutputStream
 * @see InputProvider
 * @see StreamProvider
 */
public interface OutputProvider extends Tickable
{
  /**
   * HttpConnectionImpl buffers these bytes and sends them when the request executes.
   */
  public DataOutputStream openOutput();
}
