/*
 * Stand-in for the security service's serializable assertion of a signed-in user's identity,
 * passed between servers (the search server hands it over as bytes).
 */
package com.lorrovia.security.spi;

import java.io.Serializable;

public class SecurityAssertionContext implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String m_userId;

    public SecurityAssertionContext(String userId)
    {
        m_userId = userId;
    }

    /** The RM id of the asserted user. */
    public String getUserId()
    {
        return m_userId;
    }
}
