/*
 * Mutable holder that the SAX handler fills for one ACTION element, with its normalized id, class
 * id and per-action parameters.
 */
package com.lorrovia.rdtech.shared.action.config;

import com.lorrovia.rdtech.shared.action.util.ActionUtils;

import java.util.HashMap;
import java.util.Map;

class ActionFileConfig
{
    private String m_actionId;
    private String m_classId;
    private HashMap<String, String> m_initParams = new HashMap<String, String>();

    /**
     * constructor
     */
    public ActionFileConfig()
    {
    }

    public String getActionId()
    {
        return m_actionId;
    }

    public void setActionId(String _actionId)
    {
        // The id is stored normalized, so getActionId and the map key built from it use that form.
        m_actionId = ActionUtils.getNormalizedActionId(_actionId);
    }

    public String getClassId()
    {
        return m_classId;
    }

    public void setClassId(String _classId)
    {
        m_classId = _classId;
    }

    public Map getInitParams()
    {
        return m_initParams;
    }

    public void setInitParam(String _key, String _value)
    {
        // A repeated key overwrites the earlier value.
        m_initParams.put(_key, _value);
    }

}
