/*
 * Contract for turning an exception raised while serving a request into a response;
 * DefaultExceptionHandler writes ErrorFormatter XML.
 */
package com.lorrovia.rdtech.shared.action.exception.handler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ExceptionHandler
{
    void handleException( Exception _e, HttpServletRequest _request, HttpServletResponse _response )
        throws ServletException, IOException;
}
