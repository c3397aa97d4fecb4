/*
 * Stand-in for the search server's localizable text: a pattern string.
 */
package com.lorrovia.search.client;

import java.io.Serializable;

public class LocalizableString implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_pattern;

    public LocalizableString(String pattern)
    {
        m_pattern = pattern;
    }

    public String getPatternString()
    {
        return m_pattern;
    }
}
