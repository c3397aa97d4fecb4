/*
 * Stand-in for the grid's context of an application module: its class path and its properties.
 */
package com.lorrovia.grid.node.application;

import com.lorrovia.grid.node.properties.GridProperties;

import java.util.ArrayList;
import java.util.List;

public class ModuleContext
{
    private final List<String> m_classpath;
    private final GridProperties m_properties;

    public ModuleContext(List<String> classpath, GridProperties properties)
    {
        m_classpath = new ArrayList<String>(classpath);
        m_properties = properties;
    }

    public List<String> getClasspath()
    {
        return m_classpath;
    }

    public GridProperties getProperties()
    {
        return m_properties;
    }
}
