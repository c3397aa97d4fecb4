/*
 * Stand-in for the grid's properties of an application module.
 */
package com.lorrovia.grid.node.properties;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class GridProperties
{
    private final Properties m_properties;

    public GridProperties(Properties properties)
    {
        m_properties = properties;
    }

    public List<String> getPropertyNames()
    {
        return new ArrayList<String>(m_properties.stringPropertyNames());
    }

    public String getProperty(String name)
    {
        return m_properties.getProperty(name);
    }
}
