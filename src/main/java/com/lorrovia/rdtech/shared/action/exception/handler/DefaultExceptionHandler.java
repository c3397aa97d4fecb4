/*
 * Writes any exception to the HTTP response as the UTF-8 XML error document built by
 * ErrorFormatter, with the message localized by the request's locale.
 */
package com.lorrovia.rdtech.shared.action.exception.handler;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DefaultExceptionHandler implements ExceptionHandler
{
    public void handleException( Exception _e, HttpServletRequest _request, HttpServletResponse _response )
        throws ServletException, IOException
    {
        Locale locale = _request.getLocale();
        String errorOutput = ErrorFormatter.format( _e, locale );
        // The content type with its charset must be set before getWriter so that the writer
        // encodes in UTF-8.
        _response.setContentType( "text/xml; charset=UTF-8" );
        PrintWriter out = _response.getWriter();
        out.print( errorOutput );
    }
}
