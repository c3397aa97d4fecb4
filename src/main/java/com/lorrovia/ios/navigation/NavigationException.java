/*
 * Checked exception for navigation failures that carries a message and, optionally, the underlying
 * cause.
 */
package com.lorrovia.ios.navigation;

/** Navigation Exception
 */
public class NavigationException extends Exception
{
    public NavigationException(String _message)
    {
        super(_message);
    }

    public NavigationException(String _message, Throwable _cause)
    {
        super(_message,_cause);
    }
}
