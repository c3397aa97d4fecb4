/*
 * Stand-in for the security service's general checked error.
 */
package com.lorrovia.security.interfaces;

public class GeneralLawsonSecurityException extends Exception
{
    private static final long serialVersionUID = 1L;

    public GeneralLawsonSecurityException(String message)
    {
        super(message);
    }

    public GeneralLawsonSecurityException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
