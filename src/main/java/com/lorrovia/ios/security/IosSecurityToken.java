package com.lorrovia.ios.security;

import com.lorrovia.security.spi.SecurityAssertionContext;

import java.io.Serializable;

/**
 * The identity a remote IOS service call is made under: the user, and the system and service
 * that asked for it (for example "LES", "LES" from the search server). Serializable, so it travels
 * with the call and with cache refresh messages.
 */
public class IosSecurityToken implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_requester;
    private final String m_service;
    private final String m_userId;
    private final SecurityAssertionContext m_context;

    IosSecurityToken(String requester, String service, String userId,
                     SecurityAssertionContext context)
    {
        m_requester = requester;
        m_service = service;
        m_userId = userId;
        m_context = context;
    }

    /** RM id of the user the call is made for. */
    public String getUserId()
    {
        return m_userId;
    }

    public String getRequester()
    {
        return m_requester;
    }

    public String getService()
    {
        return m_service;
    }

    /** The assertion the token was made from, null when it was made from names. */
    public SecurityAssertionContext getContext()
    {
        return m_context;
    }

    public String toString()
    {
        return "IosSecurityToken[" + m_requester + "/" + m_service + ", user=" + m_userId + "]";
    }
}
