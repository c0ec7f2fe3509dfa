package beltanex.games.diamonds;

import java.io.DataInputStream;

/**
 * An object that provides a DataInputStream.
 * 
 * @see DataInputStream
 * @see OutputConnection
 * @see StreamConnection
 */
public interface InputConnection extends Connection
{
  /**
   * HttpConnectionImpl throws an unchecked IOException when no response entity exists.
   */
  public DataInputStream openInput();
}
