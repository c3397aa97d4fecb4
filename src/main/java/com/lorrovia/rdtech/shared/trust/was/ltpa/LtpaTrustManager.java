package com.lorrovia.rdtech.shared.trust.was.ltpa;

import com.lorrovia.rdtech.shared.trust.TrustManager;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * <code>LtpaTrustManager</code> is an implementation of <code>TrustManager</code>
 * that establishes WebSphere <i>LtpaToken</i> credentials in remote
 * requests. This <code>TrustManager</code> uses the LtpaToken stored in
 * the thread local variable <CODE>LTPA_TOKEN</CODE> to establish elevated
 * trust with a service.
 *
 * @see com.lorrovia.rdtech.shared.trust.TrustManager
 */
public class LtpaTrustManager implements TrustManager
{
  /**
   * Holds the cookie of the request being served on this thread until clearTrustCredentials runs.
   */
  private static final ThreadLocal<Cookie> LTPA_TOKEN = new ThreadLocal<Cookie>();

  /**
   * Store the WebSphere LtpaToken onto the current
   * thread of execution.
   */
  public void storeTrustCredentials(
      HttpServletRequest _request)
  {
    Cookie[] cookies = _request.getCookies();
    // getCookies returns null, not an empty array, when the request has no cookies.
    if (cookies != null)
    {
      for (int i=0; i < cookies.length; i++)
      {
        // The name match is case-sensitive and the loop does not stop at the first match, so with
        // several LtpaToken cookies the last one is kept.
        if (cookies[i].getName().equals("LtpaToken"))
        {
          LTPA_TOKEN.set(cookies[i]);
        }
      }
    }
  }


  /**
   * Open an HTTP connection with the given URL, passing on the stored
   * LtpaToken cookie if there is one.
   *
   * @return    HTTP connection with the given URL.
   * @throws    IOException  throws when an I/O error occurs opening
   *                         the connection.
   */
  public HttpURLConnection openConnection(
      URL _url)
      throws IOException
  {
    Cookie ltpaToken = LTPA_TOKEN.get();

    URLConnection connection = _url.openConnection();
    if (ltpaToken != null)
    {
      // The header carries name, path and domain, e.g. LtpaToken="v"; path="/"; domain="d".
      connection.setRequestProperty(
          "Cookie",
          ServletUtils.generateCookieHeaderValue(ltpaToken));
    }

    // The cast throws ClassCastException for URLs whose connection is not HTTP.
    return (HttpURLConnection) connection;
  }


  /**
   * Clear the stored LTPA trust credentials of the current
   * thread of execution.
   */
  public void clearTrustCredentials()
  {
    LtpaTrustManager.LTPA_TOKEN.set(null);
  }

}
