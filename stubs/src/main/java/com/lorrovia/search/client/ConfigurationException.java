/*
 * Stand-in for the search server's client configuration error.
 */
package com.lorrovia.search.client;

public class ConfigurationException extends Exception
{
    private static final long serialVersionUID = 1L;

    public ConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
