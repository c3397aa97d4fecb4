package com.lorrovia.rdtech.shared.tool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;

import org.apache.commons.lang.StringUtils;

/**
 *  A service for sniffing HTTP responses.
 */
public class HttpSniffer
{
  private static final String DEFAULT_PATH = "/";
  private URL m_url;
  private Socket m_socket;

  /**
   * Constructor.
   *  
   * @param _url the target URL to be sniffed.
   * @throws IOException if the URL cannot be used in this context. 
   */
  public HttpSniffer(String _url)
    throws IOException
  {
    this(new URL(_url));
  }

  /**
   * Constructor.
   *  
   * @param _url the target URL to be sniffed.
   * @throws IOException if the URL cannot be used in this context. 
   */
  public HttpSniffer(URL _url)
    throws IOException
  {
    m_url = _url;
  }

  /**
   * Reads the response from the sniffed URL.
   * 
   * @return the response from the sniffed URL.
   * @throws IOException if the URL cannot be sent or received.
   */
  public String readResponse()
    throws IOException
  {
    m_socket = openSocket(m_url);
    try
    {
      sendRequest();
      InputStream in = m_socket.getInputStream();
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      
      int b = -1;
      while ((b = in.read()) != -1)
      {
        out.write(b);
      }
      
      return new String(out.toByteArray());
    }
    finally
    {
      m_socket.close();
    }
  }

  /**
   * Opens a socket on the port specified in the provided URL.
   * 
   * @param _url the URL to be sniffed.
   * @return a valid socket opened on the port specified in the URL
   * @throws IOException if the host or port is invalid.
   */
  private Socket openSocket(URL _url)
    throws IOException
  {
    String host = _url.getHost();
    int port = (_url.getPort() != -1) ? _url.getPort() : 80;
    
    return new Socket(host, port); 
  }

  /**
   * Sends the request to the opened socket.
   * <p>
   * Dispatches a request in the following form:<pre>
   * GET [path] HTTP/1.1
   * Connection: close
   * Host: [host]
   * User-Agent: [header info]
   * </pre>
   * </p> 
   * @throws IOException if the data cannot be sent.
   */
  private void sendRequest() throws IOException
  {
    PrintWriter out = new PrintWriter(m_socket.getOutputStream());
    String host = m_url.getHost();
    String path = StringUtils.isNotEmpty(m_url.getPath()) ? m_url.getPath() : DEFAULT_PATH;
    if (m_url.getQuery() != null)
    {
      path += "?" + m_url.getQuery();
    }

    out.write("GET " + path + " HTTP/1.1\r\n");
    out.write("Connection: close\r\n");
    out.write("Host: " + host + "\r\n");
    out.write("User-Agent: Lawson/HttpSniffer ($Revision: 1.1.4.1 $)\r\n");
    out.write("\r\n");
    out.flush();
  }

}
