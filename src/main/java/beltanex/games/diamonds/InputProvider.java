package beltanex.games.diamonds;

import java.io.DataInputStream;

/**
 * An object that provides a DataInputStream.
 * 
 * @see DataInputStream
 * @see OutputProvider
 * @see StreamProvider
 */
public interface InputProvider extends Tickable
{
  /**
   * HttpConnectionImpl throws an unchecked IOException when no response entity exists.
   */
  public DataInputStream openInput();
}
