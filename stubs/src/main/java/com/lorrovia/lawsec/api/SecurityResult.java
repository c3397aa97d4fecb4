/*
 * Stand-in for the security server's answer for one action on an object: whether its containment
 * (data area, system code) or the object itself is secured, and which of its elements (fields)
 * are.
 */
package com.lorrovia.lawsec.api;

import com.lorrovia.lawsec.util.LocalizedException;

import java.util.Map;

public class SecurityResult
{
    private final boolean m_containmentTreeSecured;
    private final boolean m_objectSecured;
    private final Map<String, Boolean> m_securedObjElms;

    SecurityResult(boolean containmentTreeSecured, boolean objectSecured,
                   Map<String, Boolean> securedObjElms)
    {
        m_containmentTreeSecured = containmentTreeSecured;
        m_objectSecured = objectSecured;
        m_securedObjElms = securedObjElms;
    }

    public boolean isContainmentTreeSecured()
    {
        return m_containmentTreeSecured;
    }

    public boolean isObjectSecured()
    {
        return m_objectSecured;
    }

    /** Secured element (field) names, each mapped to TRUE. */
    public Map getSecuredObjElms()
    {
        return m_securedObjElms;
    }

    /**
     * Whether the element is secured: listed by name (every occurrence) or as NAME-n for
     * occurrence n.
     */
    public boolean isObjElementSecured(String name, int occurrence) throws LocalizedException
    {
        if (name == null)
        {
            return false;
        }
        String field = name.trim();
        for (String secured : m_securedObjElms.keySet())
        {
            if (secured.equalsIgnoreCase(field) || secured.equalsIgnoreCase(field + "-" + occurrence))
            {
                return true;
            }
        }
        return false;
    }
}
