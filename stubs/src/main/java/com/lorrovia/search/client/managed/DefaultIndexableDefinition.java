/*
 * Stand-in for the search server's base definition of an indexable; keeps what is set on it.
 */
package com.lorrovia.search.client.managed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultIndexableDefinition implements IndexableDefinition, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_id;
    private final String m_type;
    private final List<IndexableElementDefinition> m_elements = new ArrayList<IndexableElementDefinition>();
    private final Map<String, String> m_indexingOptions = new HashMap<String, String>();
    private UpdateMethod m_updateMethod = UpdateMethod.BATCH;

    public DefaultIndexableDefinition(String id, String type)
    {
        m_id = id;
        m_type = type;
    }

    public String getId()
    {
        return m_id;
    }

    public String getType()
    {
        return m_type;
    }

    public IndexableElementDefinition[] getElementDefinitions()
    {
        return m_elements.toArray(new IndexableElementDefinition[m_elements.size()]);
    }

    public void clearElementDefinitions()
    {
        m_elements.clear();
    }

    public void setIndexingOption(String name, String value)
    {
        m_indexingOptions.put(name, value);
    }

    public String getIndexingOption(String name)
    {
        return m_indexingOptions.get(name);
    }

    public void setUpdateMethod(UpdateMethod updateMethod)
    {
        m_updateMethod = updateMethod;
    }

    public UpdateMethod getUpdateMethod()
    {
        return m_updateMethod;
    }
}
