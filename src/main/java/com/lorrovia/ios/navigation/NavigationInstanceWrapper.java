package com.lorrovia.ios.navigation;

/** A helper class that wraps an instance of navigation data and it's associated exception.<br>
 * If no exception has occured, {@link #exception} and {@link #message} should be null.
 * @see NavigationData
 */
public class NavigationInstanceWrapper
{
    /** The navigation data for the current instance */
    public NavigationData navigationData;

    /** The actual exception that caused the error (if any) */
    public Exception exception;

    /** A descriptive message for the navigation data (if any) */
    public String message;
}
