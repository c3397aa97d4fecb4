package com.lorrovia.ios.common;

import com.lorrovia.ios.common.impl.IdentityNotFoundException;
import com.lorrovia.ios.util.UserNameUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the database form of a filter on a user field (report owner, job owner, submit user).
 * The filter names the user by domain name; the records hold the environment OS id, so the
 * value is converted. A pattern (with '%') is compared as given.
 */
public class UserFieldDBFilterNodeWrapper
{
    private final DBFilterNode m_dbFilterNode;
    private final String m_value;

    public UserFieldDBFilterNodeWrapper(DBFilterNode dbFilterNode)
        throws IdentityNotFoundException
    {
        m_dbFilterNode = dbFilterNode;
        String right = dbFilterNode.getRight();
        if (right == null || right.indexOf('%') >= 0) {
            m_value = right;
        } else {
            try {
                m_value = UserNameUtil.getEnvOSIdFromDomainId(right);
            } catch (RuntimeException e) {
                throw new IdentityNotFoundException("user", right,
                    "UserFieldDBFilterNodeWrapper: no OS identity for the user", e);
            }
        }
    }

    public String getLeft()
    {
        return m_dbFilterNode.getLeft();
    }

    public List<String> getRight()
    {
        List<String> values = new ArrayList<String>();
        if (m_value != null) {
            values.add(m_value);
        }
        return values;
    }
}
