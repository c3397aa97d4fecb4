package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;

/**
 * Raised when a CGI error occurs that cannot be recovered from.
 * 
 */
public class CgiException extends AgentException
{
    /** Source control string */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/CgiException.java,v 1.1.4.1 2006/12/19 18:31:33 devuser4 Exp $";

    /** The key of the error referring to a CGI that was not found */
    public static final String CGI_NOT_FOUND = "CGI_NOT_FOUND";

    /** The key of the error referring to a CGI that failed */
    public static final String CGI_FAILED = "CGI_FAILED";

    /** Exception class constructor.
     *   
     *  @param message    Error message (name or description)
     */
    public CgiException (String message)
    {
        // Every constructor only forwards to AgentException. This class adds no state, so callers
        // that catch AgentException also catch it.
        super(message);
    }

    /** Exception class constructor.
     *   
     *  @param message    Error message (name or description)
     *  @param cause      A Throwable object contained within this one
     */
    public CgiException (String message, Throwable cause)
    {
        super(message, cause);
    }

    /** Exception class constructor.
     *   
     *  @param key      Error message key
     *  @param params   Error message parameters
     */
    public CgiException (String key, String params[])
    {
        // CGI_NOT_FOUND and CGI_FAILED are meant as the key here, with params filling the message.
        super(key, params);
    }

    /** Exception class constructor.
     *   
     *  @param key      Error message key
     *  @param params   Error message parameters
     *  @param cause    A Throwable object contained within this one
     */
    public CgiException (String key, String params[], Throwable cause)
    {
        super(key, params, cause);
    }
}
