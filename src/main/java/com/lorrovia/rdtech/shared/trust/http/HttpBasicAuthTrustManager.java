package com.lorrovia.rdtech.shared.trust.http;

import com.lorrovia.rdtech.shared.config.ConfigurationLocator;
import com.lorrovia.rdtech.shared.trust.NullTrustManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.configuration.Configuration;

/**
 * <code>HttpBasicAuthTrustManager</code> is an implementation of <code>TrustManager</code>
 * that establishes <i>HTTP Basic Authentication</i> in remote requests. This
 * <code>TrustManager</code> uses the username and password stored in the
 * configuration to establish elevated trust.
 *
 * @see com.lorrovia.rdtech.shared.trust.TrustManager
 */
public class HttpBasicAuthTrustManager extends NullTrustManager
{
  // keys for the configuration file.
  private static final String USERNAME_KEY = "username";
  /**
   * The credentials are read again from the shared configuration on every call to openConnection.
   */
  private static final String PASSWORD_KEY = "password";


  /**
   * Open an HTTP connection with the given URL.
   *
   * @return    HTTP connection with the given URL.
   * @throws    IOException  throws when an I/O error occurs opening
   *                         the connection.
   */
  public HttpURLConnection openConnection(
      URL _url)
      throws IOException
  {
    URLConnection connection = _url.openConnection();
    Configuration config = ConfigurationLocator.getConfiguration();

    // add the HTTP Basic Authentication header.
    String username = (String) config.getProperty(USERNAME_KEY);
    String password = (String) config.getProperty(PASSWORD_KEY);
    // The header value is "Basic " plus the Base64 of username:password. For example, user app and
    // password pw encode the text app:pw. getBytes uses the platform default charset, so non-ASCII
    // credentials depend on it.
    String userPassword = username + ":" + password;
    String encodedUserPassword =
        new String(Base64.encodeBase64(userPassword.getBytes()));
    connection.setRequestProperty(
        "Authorization", "Basic " +
        encodedUserPassword);

    // The cast throws ClassCastException for URLs whose connection is not HTTP, so callers pass
    // only http or https URLs.
    return (HttpURLConnection) connection;
  }

}
