/*
 * Stand-in for the security server's evaluation of one object for a list of actions. A TABLE is
 * secured for an action by a "table" rule, its fields by "field" rules; a FORM (token) by "token"
 * and "tokenfield" rules. The containment tree is secured when the data area or the object's
 * system code is denied.
 */
package com.lorrovia.lawsec.api;

import com.lorrovia.lawsec.util.LocalizedException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class LawsonSecurityRequest
{
    private final LawsonSecurityRuntime m_runtime;
    private final SecurableObjectSpec m_object;
    private final SecurityEvalSpec m_eval;

    LawsonSecurityRequest(LawsonSecurityRuntime runtime, SecurableObjectSpec object,
                          SecurityEvalSpec eval)
    {
        m_runtime = runtime;
        m_object = object;
        m_eval = eval;
    }

    /** One SecurityResult per action of ACTION_LIST, keyed by the action code. */
    public Map evaluate() throws LocalizedException
    {
        String name = m_object.getProperty("OBJECT_NAME");
        boolean isForm = "FORM".equalsIgnoreCase(m_object.getProperty("OBJECT_TYPE"));
        String[] actions = (String[]) m_eval.getProperty("ACTION_LIST");
        if (name == null || actions == null)
        {
            throw new LocalizedException("OBJECT_NAME and ACTION_LIST are required");
        }

        boolean treeSecured = m_runtime.isDataSourceSecured()
                || m_runtime.isSystemCodeSecured(
                        m_runtime.getSecObjectDescriptor(m_object).getContainmentParts()[0]);
        Map<String, Boolean> fields = new LinkedHashMap<String, Boolean>();
        for (Object field : isForm ? m_runtime.getSecuredTokenFields(name)
                                   : m_runtime.getSecuredTableFields(name))
        {
            fields.put((String) field, Boolean.TRUE);
        }

        Map<String, SecurityResult> results = new HashMap<String, SecurityResult>();
        for (int i = 0; i < actions.length; i++)
        {
            boolean objectSecured = isForm ? m_runtime.isTokenSecured(name, actions[i])
                                           : m_runtime.isTableSecured(name, actions[i]);
            results.put(actions[i], new SecurityResult(treeSecured, objectSecured,
                    new LinkedHashMap<String, Boolean>(fields)));
        }
        return results;
    }
}
