package beltanex.games.diamonds;

/**
 * A minimal HTTP connection: request method, request headers and status code.
 */
public interface HttpConnection extends ContentConnection
{
  public void setRequestMethod(String str);

  public void addRequestHeader(String name, String value);

  /**
   * Runs the request on demand; failures come out as unchecked IOException.
   */
  public int getResponseCode();
}
