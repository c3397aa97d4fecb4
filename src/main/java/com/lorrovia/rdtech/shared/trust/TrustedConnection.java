package com.lorrovia.rdtech.shared.trust;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.Permission;
import java.util.Map;

/**
 *  A connection to a trusted service. This class gaurantees that any call passes transparently
 *  to the backend.
 */
public class TrustedConnection
{
  private HttpURLConnection m_connection;

  /**
   * Constructor.
   * 
   * @param _url the target url to which this connection will open.
   * @throws IOException if the url is invalid or is unreachable.
   */
  public TrustedConnection(URL _url)
    throws IOException
  {
    m_connection = TrustManagerFactory.getTrustManager().openConnection(_url);
  }

  /**
   * Closes the target {@link HttpURLConnection}.
   * 
   * @see HttpURLConnection#disconnect()
   */
  public void disconnect()
  {
    m_connection.disconnect();
  }

  /**
   * @see HttpURLConnection#getErrorStream()
   */
  public InputStream getErrorStream()
  {
    return m_connection.getErrorStream();
  }

  /**
   * @see HttpURLConnection#getHeaderField(int)
   */
  public String getHeaderField(int index)
  {
    return m_connection.getHeaderField(index);
  }

  /**
   * @see HttpURLConnection#getHeaderFieldDate(String, long)
   */
  public long getHeaderFieldDate(String field, long defaultValue)
  {
    return m_connection.getHeaderFieldDate(field, defaultValue);
  }

  /**
   * @see HttpURLConnection#getHeaderFieldKey(int)
   */
  public String getHeaderFieldKey(int index)
  {
    return m_connection.getHeaderFieldKey(index);
  }

  /**
   * @see HttpURLConnection#getInstanceFollowRedirects()
   */
  public boolean getInstanceFollowRedirects()
  {
    return m_connection.getInstanceFollowRedirects();
  }

  /**
   * @see HttpURLConnection#getPermission()
   */
  public Permission getPermission() throws IOException
  {
    return m_connection.getPermission();
  }

  /**
   * @see HttpURLConnection#getRequestMethod()
   */
  public String getRequestMethod()
  {
    return m_connection.getRequestMethod();
  }

  /**
   * @see HttpURLConnection#getResponseCode()
   */
  public int getResponseCode() throws IOException
  {
    return m_connection.getResponseCode();
  }

  /**
   * @see HttpURLConnection#getResponseMessage()
   */
  public String getResponseMessage() throws IOException
  {
    return m_connection.getResponseMessage();
  }

  /**
   * @see HttpURLConnection#setInstanceFollowRedirects(boolean)
   */
  public void setInstanceFollowRedirects(boolean followRedirects)
  {
    m_connection.setInstanceFollowRedirects(followRedirects);
  }

  /**
   * @see HttpURLConnection#setRequestMethod(String)
   */
  public void setRequestMethod(String method) throws ProtocolException
  {
    m_connection.setRequestMethod(method);
  }

  /**
   * Always reports that no proxy is in use.
   */
  public boolean usingProxy()
  {
    return false;
  }

  /**
   * @see URLConnection#addRequestProperty(String, String)
   */
  public void addRequestProperty(String key, String value)
  {
    m_connection.addRequestProperty(key, value);
  }

  /**
   * @see URLConnection#connect()
   */
  public void connect() throws IOException
  {
    m_connection.connect();
  }

  /**
   * @see URLConnection#getAllowUserInteraction()
   */
  public boolean getAllowUserInteraction()
  {
    return m_connection.getAllowUserInteraction();
  }

  /**
   * @see URLConnection#getContent()
   */
  public Object getContent() throws IOException
  {
    return m_connection.getContent();
  }

  /**
   * @see URLConnection#getContent(Class[])
   */
  public Object getContent(Class[] types) throws IOException
  {
    return m_connection.getContent(types);
  }

  /**
   * @see URLConnection#getContentEncoding()
   */
  public String getContentEncoding()
  {
    return m_connection.getContentEncoding();
  }

  /**
   * @see URLConnection#getContentLength()
   */
  public int getContentLength()
  {
    return m_connection.getContentLength();
  }

  /**
   * @see URLConnection#getContentType()
   */
  public String getContentType()
  {
    return m_connection.getContentType();
  }

  /**
   * @see URLConnection#getDate()
   */
  public long getDate()
  {
    return m_connection.getDate();
  }

  /**
   * @see URLConnection#getDefaultUseCaches()
   */
  public boolean getDefaultUseCaches()
  {
    return m_connection.getDefaultUseCaches();
  }

  /**
   * @see URLConnection#getDoInput()
   */
  public boolean getDoInput()
  {
    return m_connection.getDoInput();
  }

  /**
   * @see URLConnection#getDoOutput()
   */
  public boolean getDoOutput()
  {
    return m_connection.getDoOutput();
  }

  /**
   * @see URLConnection#getExpiration()
   */
  public long getExpiration()
  {
    return m_connection.getExpiration();
  }

  /**
   * @see URLConnection#getHeaderField(String)
   */
  public String getHeaderField(String name)
  {
    return m_connection.getHeaderField(name);
  }

  /**
   * @see URLConnection#getHeaderFieldInt(String, int)
   */
  public int getHeaderFieldInt(String field, int defaultValue)
  {
    return m_connection.getHeaderFieldInt(field, defaultValue);
  }

  /**
   * @see URLConnection#getHeaderFields()
   */
  public Map getHeaderFields()
  {
    return m_connection.getHeaderFields();
  }

  /**
   * @see URLConnection#getIfModifiedSince()
   */
  public long getIfModifiedSince()
  {
    return m_connection.getIfModifiedSince();
  }

  /**
   * @see URLConnection#getInputStream()
   */
  public InputStream getInputStream() throws IOException
  {
    return m_connection.getInputStream();
  }

  /**
   * @see URLConnection#getLastModified()
   */
  public long getLastModified()
  {
    return m_connection.getLastModified();
  }

  /**
   * @see URLConnection#getOutputStream()
   */
  public OutputStream getOutputStream() throws IOException
  {
    return m_connection.getOutputStream();
  }

  /**
   * @see URLConnection#getRequestProperties()
   */
  public Map getRequestProperties()
  {
    return m_connection.getRequestProperties();
  }

  /**
   * @see URLConnection#getRequestProperty(String)
   */
  public String getRequestProperty(String key)
  {
    return m_connection.getRequestProperty(key);
  }

  /**
   * @see URLConnection#getURL()
   */
  public URL getURL()
  {
    return m_connection.getURL();
  }

  /**
   * @see URLConnection#getUseCaches()
   */
  public boolean getUseCaches()
  {
    return m_connection.getUseCaches();
  }

  /**
   * @see URLConnection#setAllowUserInteraction(boolean)
   */
  public void setAllowUserInteraction(boolean allowUserInteraction)
  {
    m_connection.setAllowUserInteraction(allowUserInteraction);
  }

  /**
   * @see URLConnection#setDefaultUseCaches(boolean)
   */
  public void setDefaultUseCaches(boolean defaultUseCaches)
  {
    m_connection.setDefaultUseCaches(defaultUseCaches);
  }

  /**
   * @see URLConnection#setDoInput(boolean)
   */
  public void setDoInput(boolean doInput)
  {
    m_connection.setDoInput(doInput);
  }

  /**
   * @see URLConnection#setDoOutput(boolean)
   */
  public void setDoOutput(boolean doOutput)
  {
    m_connection.setDoOutput(doOutput);
  }

  /**
   * @see URLConnection#setIfModifiedSince(long)
   */
  public void setIfModifiedSince(long ifModifiedSince)
  {
    m_connection.setIfModifiedSince(ifModifiedSince);
  }

  /**
   * @see URLConnection#setRequestProperty(String, String)
   */
  public void setRequestProperty(String key, String value)
  {
    m_connection.setRequestProperty(key, value);
  }

  /**
   * @see URLConnection#setUseCaches(boolean)
   */
  public void setUseCaches(boolean useCaches)
  {
    m_connection.setUseCaches(useCaches);
  }

  /**
   * @see HttpURLConnection#toString()
   */
  public String toString()
  {
    return m_connection.toString();
  }

  /**
   * @see HttpURLConnection#hashCode()
   */
  public int hashCode()
  {
    return m_connection.hashCode();
  }

  /**
   * @see HttpURLConnection#equals(Object)
   */
  public boolean equals(Object other)
  {
    return other instanceof TrustedConnection
      && m_connection.equals(((TrustedConnection) other).m_connection);
  }
}
