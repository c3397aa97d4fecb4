/*
 * Base type that carries a server result to the client, with an optional exception and message.
 * Subclasses supply the result itself through getResult.
 */
package com.lorrovia.ios.common;

/********************************************************************************
 * This is used to get data from a server to the client extension.
 *
 ********************************************************************************/
public abstract class ServiceRequestWrapper
{
    public ServiceRequestWrapper()
    {
    }

    /**
     * Stays null until setException is called.
     */
    public Exception getException()
    {
        return m_exception;
    }

    public String getMessage()
    {
        return m_message;
    }

    public abstract Object getResult();

    public void setException(Exception _exception)
    {
        m_exception = _exception;
    }

    public void setMessage(String _message)
    {
        m_message = _message;
    }

    private Exception m_exception;
    private String m_message;
}
