/*
 * Stand-in for the search server's raw hit: the document found in a repository, the elements
 * that matched and its score.
 */
package com.lorrovia.search.client.managed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RepositoryHit implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_repositoryId;
    private final String m_documentId;
    private final List<String> m_matchingElementNames;
    private final Float m_score;

    public RepositoryHit(String repositoryId, String documentId, List<String> matchingElementNames, Float score)
    {
        m_repositoryId = repositoryId;
        m_documentId = documentId;
        m_matchingElementNames = new ArrayList<String>(matchingElementNames);
        m_score = score;
    }

    public String getRepositoryId()
    {
        return m_repositoryId;
    }

    public String getDocumentId()
    {
        return m_documentId;
    }

    public List<String> getMatchingElementNames()
    {
        return m_matchingElementNames;
    }

    public Float getScore()
    {
        return m_score;
    }
}
