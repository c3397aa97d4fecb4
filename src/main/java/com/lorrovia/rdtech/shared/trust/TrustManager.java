package com.lorrovia.rdtech.shared.trust;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

/**
 *  Service for managing trust credentials necessary for making
 *  calls to trusted services.
 */
public interface TrustManager
{
  /**
   * Stores credentials found in the servlet request for use
   * in making calls to back-end services.
   *
   * @param _request requires a HttpServletRequest object.
   * @throws IOException if there are any problems.
   */
  public void storeTrustCredentials( HttpServletRequest _request )
    throws IOException;

  /**
   * Open a {@link HttpURLConnection} with trust credentials.
   *
   * @param  _resource remote resource location for which to open a trusted connection.
   * @return a URLConnection to the requested resource.
   * @throws IOException if there is a problem with the given resource or in opening a connection.
   * @see URL#openConnection()
   */
  public HttpURLConnection openConnection(URL _resource)
    throws IOException;

  /**
   * Clears credentials stored in the trust manager.
   */
  public void clearTrustCredentials();
}
