/*
 * Stand-in for the search server's element of an indexed document.
 */
package com.lorrovia.search.client.managed;

import java.io.Serializable;

public class IndexableElementImpl implements IndexableElement, Serializable
{
    private static final long serialVersionUID = 1L;

    private final IndexableElementDefinition m_definition;
    private final String m_content;

    public IndexableElementImpl(IndexableElementDefinition definition, String content)
    {
        m_definition = definition;
        m_content = content;
    }

    public IndexableElementDefinition getDefinition()
    {
        return m_definition;
    }

    public String getContent()
    {
        return m_content;
    }
}
