package com.lorrovia.ios.jobs.report.search;

import java.util.Set;

/**
 * A generic creation indicator that defines the minimum results that will be returned as the search is in progress
 * 
 * 
 */
public class CreationResults {

    /**
     * Public and unchecked; getQuery and setQuery only read and write this field, and nothing else
     * in the class uses it.
     */
    public String m_query;

    /**
     * Gets the number of results so far
     * 
     * @return the number of results so far
     */
    public Integer getNumResults() {
        // These three getters return constants whatever the query is: 0 results, not all records,
        // and creation still in progress.
        return 0;
    }

    /**
     * True if this matches all records
     * 
     * @return true if this matches all records
     */
    public Boolean maxResults() {
        return false;
    }

    /**
     * True if the underlying search creation is still in progress
     * 
     * @return true if the underlying search creation is still in progress
     */
    public Boolean creationInProgress() {
        return true;
    }

    /**
     * Gets the query string of the search
     * 
     * @return the query string of the search
     */
    public String getQuery() {
        return m_query;
    }

    /**
     * Sets the query string of the search
     * 
     * @param _query the query string of the search
     */
    public void setQuery(String _query) {
        m_query = _query;
    }

    /**
     * Gets the max results configured for this creation
     * 
     * @return max results configured for this creation
     */
    public Integer getMaxResults() {
        // Both return null, so unboxing either into int or boolean throws NullPointerException.
        return null;
    }

    /**
     * True if this matches all records
     * 
     * @return true if this matches all records
     */
    public Boolean isMaxResults() {
        return null;
    }

    public boolean hasNext() {
        return false;
    }

    public void remove() {
    }

    public Set<String> getRepositoriesWithHits() {
        return null;
    }

}
