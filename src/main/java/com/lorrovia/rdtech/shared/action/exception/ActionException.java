/*
 * Abstract checked root of all action exceptions; it adds only message arguments for localized
 * formatting.
 */
package com.lorrovia.rdtech.shared.action.exception;

public abstract class ActionException extends Exception
{
    /**
     * Null until set, in which case ErrorFormatter returns the resource text without running
     * MessageFormat.
     */
    private Object[] m_arguments;

    public ActionException(String _message)
    {
        super(_message);
    }

    public ActionException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }

    public Object[] getMessageArguments()
    {
        return m_arguments;
    }

    public void setMessageArguments(Object[] _arguments)
    {
        m_arguments = _arguments;
    }
}
