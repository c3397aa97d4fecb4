package com.lorrovia.rdtech.shared.action.config;

import java.io.InputStream;
import java.util.Map;

/**
 * ConfigurationFile represents the entire collection of action information 
 * defined in the configuration file. 
 */
class ConfigurationFile
{
    private ConfigSAXHandler m_handler; 

    /**
     * Parse the configuration from the given stream.
     *
     * @param _configStream the configuration input stream
     */
    public void init(InputStream _configStream)
       throws Exception            
    {
		// Each init creates a new handler, so results from an earlier parse are dropped.
		m_handler = new ConfigSAXHandler();
		m_handler.init(_configStream);
		m_handler.parse();
    }
    
    public String getDefaultActionId()
    {
		return m_handler.getDefaultAction();
    }
    
    public Map getConfigActionMap()
    {
    		return m_handler.getActionMap();
    }
    
    public Map getParameterList()
    {
    		return m_handler.getInitParams();
    }
    
    /**
     * Returns null for an action id that is not configured, and otherwise that action's live
     * parameter map.
     */
    public Map getParameterList(String _actionId)
    {
    		Map actionMap = m_handler.getActionMap();
    		ActionFileConfig actionFileConfig = (ActionFileConfig)actionMap.get(_actionId);
    		Map parameterList = null;
    		if (actionFileConfig != null)
	    		{
	    			parameterList = actionFileConfig.getInitParams();
	    		}
    			return parameterList;    		
    }

}
