/*
 * Runtime exception for a bad job status that stores the supplied value as a property alongside
 * the message, so handlers and logs can read it.
 */
package com.lorrovia.ios.jobs.queuedjob;

import com.lorrovia.ios.common.impl.AttributableRuntimeException;
import com.lorrovia.ios.util.StdParm;

public class InvalidJobStatusException extends AttributableRuntimeException
{
    public static final String WhatStr =
        "@#$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/queuedjob/Attic/InvalidJobStatusException.java,v 1.1.4.1 2006/12/19 18:30:23 mjones Exp $";

    /**
     * Both constructors store their value under this one key, the job-number parameter id, not a
     * separate status key.
     */
    private static final String key = StdParm.JobNumber.id;


    public InvalidJobStatusException(String _value,
                                     String _message)
    {
        super(_message);
        addProperty(key, _value);
    }


    public InvalidJobStatusException(String _value,
                                     String _message,
                                     Throwable _cause)
    {
        super(_message, _cause);
        addProperty(key, _value);
    }
}
