/*
 * Stand-in for the search server's user data: the id of the user an index or a search runs for,
 * and the attributes the server passes with it.
 */
package com.lorrovia.search.client;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class UserData implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_id;
    private final Map<String, Object> m_attributes;

    public UserData(String id, Map<String, Object> attributes)
    {
        m_id = id;
        m_attributes = new HashMap<String, Object>(attributes);
    }

    public String getId()
    {
        return m_id;
    }

    public Object getAttribute(String name)
    {
        return m_attributes.get(name);
    }
}
