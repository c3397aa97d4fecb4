/*
 * Stand-in for the search server's navigation link base class; keeps what is set on it.
 */
package com.lorrovia.search.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class NavigationLinkImpl implements NavigationLink, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_type;
    private final String m_title;
    protected Map<String, String> m_properties = new HashMap<String, String>();

    public NavigationLinkImpl(String type, String title)
    {
        m_type = type;
        m_title = title;
    }

    public String getType()
    {
        return m_type;
    }

    public String getTitle()
    {
        return m_title;
    }

    public Map<String, String> getProperties()
    {
        return m_properties;
    }

    public void addProperty(String name, String value)
    {
        m_properties.put(name, value);
    }
}
