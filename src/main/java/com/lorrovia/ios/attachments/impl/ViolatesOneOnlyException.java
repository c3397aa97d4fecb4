package com.lorrovia.ios.attachments.impl;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

/**
 * 
 * Exception thrown when an attempt is made to modify/add an attachment record when
 * an index is specified as a one-only index.
 * 
 *
 */
public class ViolatesOneOnlyException
    extends AttributableRuntimeException
{
    /**
     *  ID String containing Name of module, creation date, last modified
     *  date, and version number
     */
    public static final String            WhatStr      = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/Attic/ViolatesOneOnlyException.java,v 1.1.2.1 2007/10/31 15:56:27 devuser Exp $";


    /** Property key of the file name attached to this exception. */
    private static final String key = "FileName";

    /**
     * Constructor.
     * 
     * @param _fileName     Name of the file.
     * @param _message       Message to associate with this exception (such as error message
     *                       text).
     */
    public ViolatesOneOnlyException(String _fileName, String _message)
    {
        // The message goes to the superclass, and the file name is stored under the property key
        // "FileName" so handlers can read it back.
        super(_message);
        addProperty(key, _fileName);
    }


    /**
     * Constructor.
     * 
     * @param _fileName     Name of the file.
     * @param _message       Message to associate with this exception (such as error message
     *                       text).
     * @param _cause         Throwable cause of this runtime exception.
     */
    public ViolatesOneOnlyException(String _fileName, String _message, Throwable _cause)
    {
        // Same as above, but the cause is kept for chaining.
        super(_message, _cause);
        addProperty(key, _fileName);
    }
}
