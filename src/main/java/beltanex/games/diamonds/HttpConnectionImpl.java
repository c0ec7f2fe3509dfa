package beltanex.games.diamonds;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Vector;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

/**
 * HttpConnection implemented with the Apache HTTP client. The request is executed on demand the first time response data is needed.
 * 
 * @see HttpConnection
 */
public final class HttpConnectionImpl implements HttpConnection
{
  /**
   * Null until openOutput is called; execute then sends it as the POST body.
   */
  private ByteArrayOutputStream requestBody;

  public HttpConnectionImpl(String url)
  {
    this.url = url;
    pendingHeaders = new Vector();
  }

  /**
   * Creates a GET or POST request for the URL and adds the headers collected so far.
   */
  private void createRequest(String method)
  {
    HttpUriRequest old = request;

    // Compared by identity, so only the literal "GET" or "POST" creates a request; anything else
    // keeps the previous one.
    if (method == "GET")
      request = new HttpGet(url);
    else if (method == "POST")
      request = new HttpPost(url);

    // A second method carries over the headers of the request it replaces.
    if (old != null)
      request.setHeaders(old.getAllHeaders());
    else
      for (int i = 0; i < pendingHeaders.size(); ++i)
        request.addHeader((Header)pendingHeaders.get(i));

    // Headers added after this go directly onto the request.
    pendingHeaders = null;
  }

  /**
   * Executes the request once, creating a GET request if none was set and attaching the written body. On failure the request, response, entity and URL are cleared, and later calls find no response.
   */
  private void execute()
  {
    if (response == null && url != null)
    {
      if (request == null)
        createRequest("GET");

      // A body needs setRequestMethod("POST") first; on a GET request this cast throws.
      if (requestBody != null)
        ((HttpPost)request).setEntity(new ByteArrayEntity(requestBody.toByteArray()));

      try
      {
        // A new client per execution. Once a response exists, later calls reuse it and never
        // resend.
        response = new DefaultHttpClient().execute(request);
        responseEntity = response.getEntity();
      }
      catch (Exception e)
      {
        response = null;
        responseEntity = null;
        request = null;
        url = null;
      }
    }
  }

  /**
   * Does nothing; the request is executed on demand.
   */
  @Override
  public final void close()
  {
  }

  /**
   * Sets the request method by creating a new request.
   * 
   * @see createRequest
   */
  @Override
  public final void setRequestMethod(String method)
  {
    createRequest(method);
  }

  /**
   * Adds a request header, keeping it until the request exists. Content-Length headers are ignored.
   */
  @Override
  public final void addRequestHeader(String key, String value)
  {
    // Matched case-insensitively under Locale.US. The client sets Content-Length from the entity
    // and rejects a request that already carries one.
    if (!key.toLowerCase(Locale.US).equals("content-length"))
    {
      if (request == null)
        pendingHeaders.add(new BasicHeader(key, value));
      else
        request.addHeader(key, value);
    }
  }

  /**
   * Executes the request and returns the content length of the response, or -1 without a response.
   */
  @Override
  public final long getLength()
  {
    execute();
    // The entity itself also reports -1 when its length is unknown.
    return responseEntity == null ? -1 : responseEntity.getContentLength();
  }

  /**
   * Executes the request and returns its HTTP status code. Throws an IOException if there is no response or status line.
   * 
   * @see execute
   */
  @Override
  public final int getResponseCode()
  {
    try
    {
      execute();
      if (response == null || response.getStatusLine() == null)
        throw new IOException();
      return response.getStatusLine().getStatusCode();
    }
    catch (IOException e)
    {
      // Lets the IOException escape although the interface declares none; callers must catch
      // Exception to see it.
      throw sneakyThrow(e);
    }
  }

  /**
   * Executes the request and wraps the response content in a DataInputStream. Throws an IOException if there is no response entity.
   * 
   * @see DataInputStream
   */
  @Override
  public final DataInputStream openInput()
  {
    try
    {
      execute();
      if (responseEntity == null)
        throw new IOException();
      return new DataInputStream(responseEntity.getContent());
    }
    catch (IOException e)
    {
      throw sneakyThrow(e);
    }
  }

  /**
   * Returns a stream that collects the request body, which is sent when the request is executed.
   * 
   * @see ByteArrayOutputStream
   * @see DataOutputStream
   */
  @Override
  public final DataOutputStream openOutput()
  {
    // Each call replaces the earlier buffer, so only the last stream's bytes are sent.
    return new DataOutputStream(requestBody = new ByteArrayOutputStream());
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to T is erased, so a checked exception passes unchecked. The return type lets
    // callers write "throw".
    throw (T)thrown;
  }

  private HttpResponse response;
  private HttpUriRequest request;
  private HttpEntity responseEntity;
  private String url;
  private Vector pendingHeaders;
}
