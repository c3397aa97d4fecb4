/*
 * Stand-in for the search server's base definition of a document element; keeps what is set
 * on it.
 */
package com.lorrovia.search.client.managed;

import java.io.Serializable;

public class DefaultIndexableElementDefinition implements IndexableElementDefinition, Serializable
{
    private static final long serialVersionUID = 1L;

    public static final IndexingOption DEFAULT_INDEXING_OPTION = IndexingOption.INDEX_AND_STORE;

    private final String m_name;
    private final float m_weight;
    private final IndexingOption m_indexingOption;
    private String m_contentType;

    public DefaultIndexableElementDefinition(String name)
    {
        this(name, 1.0f, DEFAULT_INDEXING_OPTION);
    }

    public DefaultIndexableElementDefinition(String name, float weight, IndexingOption indexingOption)
    {
        m_name = name;
        m_weight = weight;
        m_indexingOption = indexingOption;
    }

    public String getName()
    {
        return m_name;
    }

    public float getWeight()
    {
        return m_weight;
    }

    public IndexingOption getIndexingOption()
    {
        return m_indexingOption;
    }

    public String getContentType()
    {
        return m_contentType;
    }

    public void setContentType(String contentType)
    {
        m_contentType = contentType;
    }
}
