/*
 * Stand-in for the security server's description of the object asked about: properties
 * OBJECT_NAME and OBJECT_TYPE (TABLE or FORM).
 */
package com.lorrovia.lawsec.api;

import java.util.HashMap;
import java.util.Map;

public class SecurableObjectSpec
{
    private final Map<String, String> m_properties = new HashMap<String, String>();

    public void setProperty(String name, String value)
    {
        m_properties.put(name, value);
    }

    String getProperty(String name)
    {
        return m_properties.get(name);
    }
}
