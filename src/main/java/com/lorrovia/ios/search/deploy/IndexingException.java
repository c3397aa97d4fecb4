package com.lorrovia.ios.search.deploy;

/**
 * This is a basic unchecked exception for Indexing execution errors.
 *
 */
public class IndexingException
    extends RuntimeException
{

    /**
     * Serialization version.
     */
    private static final long serialVersionUID = 1L;

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/IndexingException.java,v 1.1.2.1 2010/02/02 17:46:17 tlane Exp $";

    /**
     * 
     * Constructor that accepts a detail message.
     * 
     * @param message
     *        the exception's detail message
     */
    public IndexingException(String message)
    {
        // Being unchecked, it can be thrown from methods that declare no exceptions.
        super(message);
    }

    /**
     * 
     * Constructor that accepts a detail message and a nested exception.
     * 
     * @param message
     *        the exception's detail message
     * @param cause
     *        the exception's nested Throwable
     */
    public IndexingException(String message, Throwable cause)
    {
        // Keeps the cause so the stack trace shows the underlying failure.
        super(message, cause);
    }

}
