package com.lorrovia.ios.security;

/**
 * A security token could not be made for a user.
 */
public class GeneralIosSecurityException extends Exception
{
    private static final long serialVersionUID = 1L;

    public GeneralIosSecurityException(String message)
    {
        super(message);
    }

    public GeneralIosSecurityException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
