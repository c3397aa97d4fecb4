package com.lorrovia.ios.common;

import java.util.Iterator;

/**
 * Exceptions that can encapsulate key-value pairs should implement this interface.
 */
public interface Attributable
{
    /**
     * Returns the value stored under _key on the exception.
     */
    String getProperty(String _key);
    Iterator getProperties();
}
