/*
 * Stand-in for the security server's description of a securable object: its containment (the
 * system code from a "system" rule, else empty) and its aliases (the fields standing for the
 * elements COMPANY and PROCESS-LEVEL, from "alias" rules; null when there are none).
 */
package com.lorrovia.lawsec.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class SecurableObjectDescriptor
{
    static final String[] ALIASED_ELEMENTS = { "COMPANY", "PROCESS-LEVEL" };

    private final String m_systemCode;
    private final Map<String, Set<String>> m_aliases;

    SecurableObjectDescriptor(String systemCode, Map<String, Set<String>> aliases)
    {
        m_systemCode = systemCode;
        m_aliases = aliases;
    }

    public String[] getContainmentParts()
    {
        return new String[] { m_systemCode };
    }

    /** Element name to the list (ArrayList) of its alias fields. */
    public HashMap getAliasMap()
    {
        return aliasMap(false);
    }

    /** Element name to the set (HashSet) of its alias fields. */
    public HashMap getAliasMap(String user, Object context)
    {
        return aliasMap(true);
    }

    private HashMap aliasMap(boolean asSets)
    {
        if (m_aliases.isEmpty())
        {
            return null;
        }
        HashMap map = new HashMap();
        for (Iterator it = m_aliases.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            Collection fields = (Collection) e.getValue();
            map.put(e.getKey(), asSets ? (Collection) new HashSet(fields) : new ArrayList(fields));
        }
        return map;
    }
}
