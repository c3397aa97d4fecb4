/*
 * Stand-in for the search server's document to index; keeps the elements added to it.
 */
package com.lorrovia.search.client.managed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IndexableDocumentImpl implements IndexableDocument, Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_documentId;
    private final List<IndexableElement> m_elements = new ArrayList<IndexableElement>();

    public IndexableDocumentImpl(String documentId)
    {
        m_documentId = documentId;
    }

    public IndexableDocumentImpl(String documentId, IndexableElement[] elements)
    {
        this(documentId);
        m_elements.addAll(Arrays.asList(elements));
    }

    public String getDocumentId()
    {
        return m_documentId;
    }

    public void addElement(IndexableElement element)
    {
        m_elements.add(element);
    }

    public IndexableElement[] getElements()
    {
        return m_elements.toArray(new IndexableElement[m_elements.size()]);
    }
}
