package com.lorrovia.util.eli;

import java.io.Serializable;
import java.util.Vector;

/**
 * The class represents the return data from a CGI program call. A CGI program
 * will most often return header data as well as the body content. This class
 * allows for the headers to be collected and analyzed.
 *
 * Besides headers, the response data and any error output are returned as
 * Strings.
 * 
 */
public class CgiResponseData implements Serializable 
{
    // Artisan what string
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/CgiResponseData.java,v 1.3.2.1.2.1 2007/01/10 23:42:55 jdoe Exp $";

    private Vector<String[]> headers = new Vector<String[]>();

    private String responseData;
    
    private String errorResponseData;

    private boolean successful;

    /**
     * Adds a header key and value
     * 
     * @param hdr header key
     * @param data header value
     */
    public void addHeader(String hdr, String data) 
    {
        headers.add(new String[] { hdr, data });
    }

    /**
     * Gets headers
     * 
     * @return a vector of header data
     */
    public Vector getHeaders() 
    {
        return headers;
    }

    public void setResponseData(String data) 
    {
        responseData = data;
    }

    public String getResponseData() 
    {
        return responseData;
    }
    
    public void setErrorResponseData(String data)
    {
        errorResponseData = data;
    }
    
    public String getErrorResponseData()
    {
        return errorResponseData;
    }
    
    public void setSuccessful(boolean successful) 
    {
        this.successful = successful;
    }
    
    public boolean isSuccessful() 
    {
        return successful;
    }

    /**
     * Clears the Response Data
     */
    public void clearResponseData() 
    {
        responseData = null;
    }

    /**
     * Clears the Error Response Data
     */
    public void clearErrorResponseData() 
    {
        errorResponseData = null;
    }
    
    /**
     * Clears both ResponseData and ErrorResponseData
     */
    public void clearData() 
    {
        responseData = null;
        errorResponseData = null;
    }
}
