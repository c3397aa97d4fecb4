/*
 * Holds the data area, product line and token that a navigation request starts from, plus the set
 * of menu objects found for that token. Callers fill it through the setters, and the
 * NavigationData getters read it back.
 */
package com.lorrovia.ios.navigation;

import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/** Implementation of the navigation data
 */
public class NavigationDataImpl implements NavigationData
{
    private String m_dataArea;
    private String m_prodLine;
    private String m_token;
    /**
     * NavigationFormatter takes the first element this set's iterator yields as the current
     * navigation point, so the iteration order of the set passed in decides which menu object
     * heads the response.
     */
    private Set<NavigationMenuObject> m_tokens;

    public void setDataArea(String _dataArea)
    {
        m_dataArea = _dataArea;
    }

    public void setProdLine(String _prodLine)
    {
        m_prodLine = _prodLine;
    }

    public void setToken(String _token)
    {
        m_token = _token;
    }

    public void setTokens(Set<NavigationMenuObject> _tokens)
    {
        m_tokens = _tokens;
    }

    public String getDataArea()
    {
        return m_dataArea;
    }

    public String getProdLine()
    {
        return m_prodLine;
    }

    public String getToken()
    {
        return m_token;
    }

    /**
     * Needs setTokens to have been called with a non-null set first, because m_tokens is
     * dereferenced here with no check.
     */
    public Iterator getTokens()
    {
        return m_tokens.iterator();
    }

    public String toString()
    {
        HashMap<String,String> members = new HashMap<String,String>();
        members.put(StdParm.DataArea.id,m_dataArea);
        members.put(StdParm.ProductLine.id,m_prodLine);
        members.put(StdParm.Token.id,m_token);
        // Reports only the number of menu objects (for example "3" for a set of three), or null
        // when no set was given.
        members.put("nav menu objects",(m_tokens != null) ? Integer.toString(m_tokens.size()) : null);
        return LoggingHelper.formatParameterMap(members);
    }
}
