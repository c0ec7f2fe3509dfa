package beltanex.games.diamonds;

import java.io.DataOutputStream;

/**
 * An object that provides a DataOutputStream.
 * 
 * @see DataOutputStream
 * @see InputConnection
 * @see StreamConnection
 */
public interface OutputConnection extends Connection
{
  /**
   * HttpConnectionImpl buffers these bytes and sends them when the request executes.
   */
  public DataOutputStream openOutput();
}
