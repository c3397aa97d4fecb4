package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;

/**
 * Thrown by report index processing when the data in the 
 * index file is invalid in some way.
 */

public class BadReportIndexException extends AttributableRuntimeException
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/Attic/BadReportIndexException.java,v 1.1.2.1 2007/01/26 17:38:46 devuser3 Exp $";

    /**
     * Key under which the offending index file name is attached, so a handler can read the file
     * name apart from the message text.
     */
    private static final String attr = "indexFile";

    /**
     * Client constructor.
     *
     * @param idxFileName name of the report index file that is in error.
     * @param message describes the error.
     */

    public BadReportIndexException (String idxFileName,
                                    String message)
    {
        super (message);
        // Both constructors attach the file name under the same key, so a handler finds it
        // whichever constructor was used.
        addProperty (attr,
                     idxFileName);
    }

    /**
     * Client constructor.
     *
     * @param idxFileName name of the report index file that is in error.
     * @param message describes the error.
     * @param cause root cause of the error.
     */

    public BadReportIndexException (String idxFileName,
                                    String message,
                                    Throwable cause)
    {
        super (message,
               cause);
        addProperty (attr,
                     idxFileName);
    }

}
