package com.lorrovia.rdtech.shared.tool.servlet;

import com.lorrovia.rdtech.shared.config.ConfigurationLocator;
import com.lorrovia.rdtech.shared.trust.TrustedConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.web.ServletConfiguration;

/**
 *  A stub servlet. This implementation can be used on any FE server and will delegate calls to a BE server.
 *  <p>
 *  When deployed into a servlet container, this class requires the following parameters:<ul>
 *  <li>tool.servlet.StubServlet.host - backend host.</li>
 *  <li>tool.servlet.StubServlet.port - backend port.</li>
 *  <li>tool.servlet.StubServlet.secure - whether to use secure (SSL) communication with the backend.</li>
 *  </ul> 
 *  <p>
 *  Also note that the StubServlet will load the <b>default.properties</b>.
 *  <p>
 *  These can be overriden by setting up properties in server.xml or context.xml, for example:
 *  <pre>
    &lt;Context docBase="dummyApp.war" path="/myDummyApp" reloadable="true"&gt;
       &lt;Resources allowLinking="true"/&gt;

       &lt;Parameter name="tool.servlet.StubServlet.host" value="backend1"/&gt;
       &lt;Parameter name="tool.servlet.StubServlet.port" value="8080"/&gt;
       &lt;Parameter name="tool.servlet.StubServlet.secure" value="true"/&gt;
    &lt;/Context&gt;
  *  </pre>
  *  
 *  <p>
 *  The default configuration is shown below.
 *  <pre>
# Define the backend action catalog endpoint
tool.servlet.StubServlet.host = localhost
tool.servlet.StubServlet.port = 8080
tool.servlet.StubServlet.secure = false
  *  </pre>
 */
public class StubServlet
  extends HttpServlet
{
  public static final String TARGET_HOST_KEY = "tool.servlet.StubServlet.host";
  public static final String TARGET_PORT_KEY = "tool.servlet.StubServlet.port";
  public static final String TARGET_SECURE_KEY = "tool.servlet.StubServlet.secure";
  
  private static final String DEFAULT_TARGET_HOST = "localhost";
  private static final String DEFAULT_TARGET_PORT = "8080";
  private static final MessageFormat TARGET_URL = new MessageFormat("{0}://{1}:{2}{3}{4}{5}?{6}");

  private String m_host;
  private String m_port;
  private boolean m_secure;

  @Override
  public void init(ServletConfig _config) throws ServletException
  {
    super.init(_config);
    
    // load up config parameters
    ConfigurationLocator.registerRuntimeConfiguration(new ServletConfiguration(_config));
    Configuration configuration = ConfigurationLocator.getConfiguration(); 
    m_host = configuration.getString(TARGET_HOST_KEY);
    if (m_host == null)
    {
      m_host = DEFAULT_TARGET_HOST;
    }
    m_port = configuration.getString(TARGET_PORT_KEY);
    if (m_port == null)
    {
      m_port = DEFAULT_TARGET_PORT;
    }
    m_secure = configuration.getBoolean(TARGET_SECURE_KEY);
  }

  @Override
  public void doGet(HttpServletRequest _request, HttpServletResponse _response) throws IOException, ServletException
  {
    doPost(_request, _response);
  }

  @Override
  public void doPost(HttpServletRequest _request, HttpServletResponse _response) throws IOException, ServletException
  {
    URL targetUrl = generateTargetUrl(_request);
    TrustedConnection connection = new TrustedConnection(targetUrl);
    sendRequestData(_request, connection);
    writeResponseData(_response, connection);
  }

  // helpers
  private URL generateTargetUrl(HttpServletRequest _request) throws MalformedURLException
  {
    String[] targetInfo = new String[7];
    targetInfo[0] = isSecure(_request) ? "https" : "http";
    targetInfo[1] = m_host;
    targetInfo[2] = m_port;
    targetInfo[3] = _request.getContextPath();
    targetInfo[4] = _request.getServletPath();
    targetInfo[5] = (_request.getPathInfo() != null) ? _request.getPathInfo() : "";
    targetInfo[6] = (_request.getQueryString() != null) ? _request.getQueryString() : "";
    
    return new URL(TARGET_URL.format(targetInfo));
  }

  private void sendRequestData(HttpServletRequest _request, TrustedConnection _connection) throws IOException
  {
    if (_request.getContentLength() > 0)
    {
      _connection.setDoOutput(true);
      _connection.setRequestProperty("Content-Type", _request.getContentType());
      _connection.setRequestProperty("Content-Length", Integer.toString(_request.getContentLength()));

      // copy over the body data
      InputStream is = _request.getInputStream(); 
      OutputStream os = _connection.getOutputStream(); 
      for (int i = is.read(); i > -1; i = is.read())
      {
        os.write(i);
      }
      os.flush();
    }
  }

  private void writeResponseData(HttpServletResponse _response, TrustedConnection _connection) throws IOException
  {
    int status = _connection.getResponseCode();
    _response.setStatus(status);
    if (_connection.getContentType() != null)
    {
      _response.setContentType(_connection.getContentType());
    }

    if (_connection.getContentLength() > 0)
    {
      _response.setContentLength(_connection.getContentLength());
    }
    
    // copy over body data (an error status has its body, if any, on the error stream)
    InputStream in = (status < 400) ? _connection.getInputStream() : _connection.getErrorStream(); 
    OutputStream out = _response.getOutputStream(); 
    for (int i = (in != null) ? in.read() : -1; i > -1; i = in.read())
    {
      out.write(i);
    }
    out.flush();
  }

  /**
   * Returns true if the request or system is configured for requests to be processed in secure mode.
   * 
   * @return whether the request or system is configured for secure mode.
   */
  private boolean isSecure(HttpServletRequest _request)
  {
    return (m_secure || _request.isSecure());
  }

}
