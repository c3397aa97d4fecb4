/*
 * Stand-in for the search server's error raised by a plug-in (indexable or hit processor).
 */
package com.lorrovia.search.client;

public class RemoteClientException extends Exception
{
    private static final long serialVersionUID = 1L;

    public RemoteClientException(String message)
    {
        super(message);
    }

    public RemoteClientException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
