/*
 * Serves GET and POST the same way. A request with a HELP parameter, or with no URL parameter,
 * gets a plain-text usage message. A request with URL fetches that address through HttpSniffer and
 * writes back the reply. HELP is checked first, so it wins when both are given.
 */
package com.lorrovia.rdtech.shared.tool.servlet;

import com.lorrovia.rdtech.shared.tool.HttpSniffer;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Servlet utility for calling out to HTTP servers and
 *  displaying the response.
 */
public class HttpSnifferServlet
  extends HttpServlet
{
  private static final String HELP_OPTION = "HELP";
  private static final String URL_OPTION = "URL";

  @Override
  protected void doGet(HttpServletRequest _request, HttpServletResponse _response) throws ServletException, IOException
  {
    doPost(_request, _response);
  }

  @Override
  protected void doPost(HttpServletRequest _request, HttpServletResponse _response) throws ServletException, IOException
  {
    _response.setContentType("text/plain");
    // Keys are matched case-sensitively, so only the uppercase names count. Presence alone decides
    // the branch: "?HELP" with no value still maps to a non-null array.
    Map parameters = _request.getParameterMap();
    
    if (parameters.get(HELP_OPTION) != null)
    {
      doUsage(_request.getServletPath(), _response.getWriter());
    }
    else if (parameters.get(URL_OPTION) != null)
    {
      doCallTarget(parameters, _response.getWriter());
    }
    else
    {
      doUsage(_request.getServletPath(), _response.getWriter());
    }
  }

  private void doCallTarget(Map _parameters, PrintWriter _out) throws IOException
  {
    // parameter map values are String arrays
    String[] urlValues = (String[]) _parameters.get(URL_OPTION);
    // Only the first URL value is used. A malformed value throws MalformedURLException out of
    // doPost.
    URL url = new URL(urlValues[0]);
    HttpSniffer httpSniffer = new HttpSniffer(url);
    // HttpSniffer returns the raw socket bytes, so the status line and headers are printed along
    // with the body.
    _out.println(httpSniffer.readResponse());
  }

  private void doUsage(String _path, PrintWriter _out) throws IOException
  {
    _out.println("Usage: " + _path + "?options \n");
    _out.println("required options include (choose one):");
    _out.println("  HELP - print this message");
    _out.println("  URL=<url> - call target url");
  }
}
