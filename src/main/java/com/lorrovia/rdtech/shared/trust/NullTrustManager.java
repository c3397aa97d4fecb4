package com.lorrovia.rdtech.shared.trust;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

/**
 *  A null trust manager. This implementation doesn't do anything
 *  and delegates to UrlConnection objects.
 */
public class NullTrustManager
  implements TrustManager
{
  /**
   * Do nothing.
   *
   * @param _request ignored.
   */
  public void storeTrustCredentials(HttpServletRequest _request)
  {
    /* do nothing */
  }

  /**
   * Convenience method for opening a {@link URLConnection} with trust credentials.
   *
   * @param  _resource remote resource location for which to open a trusted connection.
   * @return a URLConnection to the requested resource.
   * @throws IOException if there is a problem with the given resource or in opening a connection.
   * @see URL#openConnection()
   */
  public HttpURLConnection openConnection(URL _resource)
    throws IOException
  {
    return (HttpURLConnection) _resource.openConnection();
  }

  /**
   * Do nothing.
   */
  public void clearTrustCredentials()
  {
    /* do nothing */
  }
}
