package com.lorrovia.ios.localization.phrase.impl.dao;

import com.lorrovia.rdtech.shared.action.exception.ActionException;

/**
 * Dao exception.
 */
public class PhraseDAException extends ActionException
{
    public static final String WhatStr =
            "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/phrase/impl/dao/Attic/PhraseDAException.java,v 1.1.2.1 2007/01/08 21:23:44 devuser1 Exp $";

    /**
     * Constructor with message.
     * 
     * @param _message
     */
    public PhraseDAException(String _message)
    {
        super(_message);
    }

    /**
     * Constructor with message and cause.
     * 
     * @param _message
     * @param _cause
     */
    public PhraseDAException(String _message, Throwable _cause)
    {
        super(_message, _cause);
    }

    /**
     * Message arguments stay null until a setter is called, and each setter replaces the earlier
     * array rather than appending to it.
     */
    private Object[] arguments;

    /**
     * Get message arguments.
     * 
     * @return _arguments
     */
    public Object[] getMessageArguments()
    {
        // Returns the stored array itself, so a caller's changes to it show in this exception.
        return arguments;
    }

    /**
     * Set message arguments.
     * 
     * @param _arguments
     */
    public void setMessageArguments(Object[] _arguments)
    {
        arguments = _arguments;
    }

    /**
     * @param _arg1
     */
    public void setMessageArguments(Object _arg1)
    {
        // Wraps the single argument in a one-element array so every overload ends in the array
        // setter. A null argument still gives an array of length 1.
        Object[] args = new Object[1];
        args[0] = _arg1;
        setMessageArguments(args);
    }

    /**
     * @param _arg1
     * @param _arg2
     */
    public void setMessageArguments(Object _arg1, Object _arg2)
    {
        // Same as the one-argument form, with the arguments kept in call order.
        Object[] args = new Object[2];
        args[0] = _arg1;
        args[1] = _arg2;
        setMessageArguments(args);
    }

    /**
     * @param _arg1
     * @param _arg2
     * @param _arg3
     */
    public void setMessageArguments(Object _arg1, Object _arg2, Object _arg3)
    {
        Object[] args = new Object[3];
        args[0] = _arg1;
        args[1] = _arg2;
        args[2] = _arg3;
        setMessageArguments(args);
    }

    /**
     * @param _arg1
     * @param _arg2
     * @param _arg3
     * @param _arg4
     */
    public void setMessageArguments(Object _arg1,
                                    Object _arg2,
                                    Object _arg3,
                                    Object _arg4)
    {
        Object[] args = new Object[4];
        args[0] = _arg1;
        args[1] = _arg2;
        args[2] = _arg3;
        args[3] = _arg4;
        setMessageArguments(args);
    }

}
