/*
 * Read-only view of one action's configuration: its id and the init parameters parsed for it.
 */
package com.lorrovia.rdtech.shared.action.config;

import com.lorrovia.rdtech.shared.action.ActionConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * ActionConfigImpl for representing configuration information for an action
 * from the configuration.
 */
class ActionConfigImpl
    implements ActionConfig
{
    private String m_actionId;
    private HashMap m_initParameters;

    protected ActionConfigImpl(String _actionId, Map _initParameters)
    {
        m_actionId = _actionId;
        // The map must be a HashMap or null; any other Map type fails here with
        // ClassCastException.
        m_initParameters = (HashMap)_initParameters;
    }

	public String getInitParameter(String _key)
	{
		return (String) m_initParameters.get(_key);
	}

	public String getActionName()	{
		return m_actionId;
	}

}
