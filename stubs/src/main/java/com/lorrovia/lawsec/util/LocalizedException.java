/*
 * Stand-in for the security server's checked error: its settings could not be read or a request
 * could not be evaluated.
 */
package com.lorrovia.lawsec.util;

public class LocalizedException extends Exception
{
    private static final long serialVersionUID = 1L;

    public LocalizedException(String message)
    {
        super(message);
    }

    public LocalizedException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
