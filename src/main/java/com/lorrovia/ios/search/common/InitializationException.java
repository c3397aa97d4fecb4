package com.lorrovia.ios.search.common;

/**
 * Unchecked failure while reading the search configuration at start-up.
 */
public class InitializationException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public InitializationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
