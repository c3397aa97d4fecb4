/*
 * Stand-in for the security server's evaluation request: ACTION_LIST (String[]), SECTION, DATA,
 * EXTRA_PARAMS, DETAILAREAS_ACTIONS, CHECK_CONTENT.
 */
package com.lorrovia.lawsec.api;

import java.util.HashMap;
import java.util.Map;

public class SecurityEvalSpec
{
    private final Map<String, Object> m_properties = new HashMap<String, Object>();

    public void setProperty(String name, Object value)
    {
        m_properties.put(name, value);
    }

    Object getProperty(String name)
    {
        return m_properties.get(name);
    }
}
