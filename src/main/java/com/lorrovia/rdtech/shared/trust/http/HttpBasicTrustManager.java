package com.lorrovia.rdtech.shared.trust.http;

import com.lorrovia.rdtech.shared.trust.TrustManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.http.HttpServletRequest;

/**
 * <code>HttpBasicTrustManager</code> is an implementation of <code>TrustManager</code>
 * that establishes <i>HTTP Basic Authentication</i> credentials in remote
 * requests. This <code>TrustManager</code> uses the credentials established
 * by the client of the object invoking the <code>openConnection()</code> method
 * to establish elevated trust with a service.
 *
 * @see com.lorrovia.rdtech.shared.trust.TrustManager
 */
public class HttpBasicTrustManager implements TrustManager
{

  /**
   * Each thread holds one header. A value stays on a pooled thread until clearTrustCredentials
   * runs, so callers clear it when the request ends.
   */
  private static final ThreadLocal<String> AUTHENTICATION_HEADER =
      new ThreadLocal<String>();

  /**
   * Store the HTTP Basic Authentication credentials onto the current
   * thread of execution.
   */
  public void storeTrustCredentials(
      HttpServletRequest _request)
  {
    String headerValue = _request.getHeader("Authorization");
    // A request without the header leaves any value stored earlier on this thread in place.
    if (headerValue != null)
    {
      AUTHENTICATION_HEADER.set(headerValue);
    }
  }


  /**
   * Open an HTTP connection with the given URL, passing on the stored
   * Authorization header if there is one.
   *
   * @return    HTTP connection with the given URL.
   * @throws    IOException  throws when an I/O error occurs opening
   *                         the connection.
   */
  public HttpURLConnection openConnection(
      URL _url)
      throws IOException
  {
    String headerValue = AUTHENTICATION_HEADER.get();
    URLConnection connection = _url.openConnection();
    if (headerValue != null)
    {
      // The caller's Authorization header is forwarded unchanged, whatever scheme it carries.
      connection.setRequestProperty(
          "Authorization", headerValue);
    }

    // The cast throws ClassCastException for URLs whose connection is not HTTP.
    return (HttpURLConnection) connection;
  }

  /**
   * Clear the stored HTTP Basic Authentication credentials of the current
   * thread of execution.
   */
  public void clearTrustCredentials()
  {
    HttpBasicTrustManager.AUTHENTICATION_HEADER.set(null);
  }

}
