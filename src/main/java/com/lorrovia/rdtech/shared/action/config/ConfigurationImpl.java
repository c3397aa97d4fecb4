/*
 * Parses the actions configuration stream once, in the constructor, through ConfigurationFile,
 * then answers every lookup from the maps that parse produced. Per-action lookups match the id
 * exactly as passed against keys stored in normalized form, so callers need the normalized id to
 * get a hit. For an unknown id, getActionConfig returns a config with no parameters, but
 * getActionClass throws.
 */
package com.lorrovia.rdtech.shared.action.config;

import com.lorrovia.rdtech.shared.action.ActionConfig;
import com.lorrovia.rdtech.shared.action.exception.ActionConfigActionNotFoundException;
import com.lorrovia.rdtech.shared.action.exception.ConfigurationException;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ConfigurationImpl represents the entire collection of action information 
 * defined in the configuration file. 
 */
public class ConfigurationImpl
    implements Configuration
{

    private ConfigurationFile m_configurationFile;

    /**
     * Parse the configuration file.
     *
     * @param _configStream The InputStream from the deafult configuration file.
     * @throws ConfigurationException if the file is missing or cannot be parsed.
     */
    public ConfigurationImpl(InputStream _configStream) throws ConfigurationException
    {
    		m_configurationFile = new ConfigurationFile();
    		try {
    			// Any read or parse failure, including a null stream, surfaces as a
    			// ConfigurationException carrying the cause.
    			m_configurationFile.init(_configStream);
			} catch (Exception e) {
				throw new ConfigurationException("Unable to read the actions configuration", e);
			}
    		
    }
    
	public ActionConfig getActionConfig(String _actionId) throws ActionConfigActionNotFoundException
	{
		HashMap configurationMap = (HashMap)m_configurationFile.getConfigActionMap();
		Map initParams = null;
		// An unknown id does not throw here: initParams stays null and is passed to
		// ActionConfigImpl as is.
		ActionFileConfig actionFileConfig = (ActionFileConfig)configurationMap.get(_actionId);
		if (actionFileConfig != null) {
			initParams = actionFileConfig.getInitParams();
		}
	
		return new ActionConfigImpl(_actionId, initParams);
	}
	
	public String getInitParameter(String _key)
	{
		String parameter = null;
		// General parameters are the PARAMETER elements seen outside any ACTION, and an absent key
		// returns null.
		HashMap initParams = (HashMap)m_configurationFile.getParameterList();
		if(initParams != null) {
			parameter = (String)initParams.get(_key);
		}
		return parameter;
	} 
	
	public List<String> getActionNames() 
	{
		HashMap<String,?> configurationMap = (HashMap)m_configurationFile.getConfigActionMap();
		// The order follows the HashMap and is unspecified, and the copy lets callers change the
		// list without touching the parsed map.
		return new ArrayList<String>(configurationMap.keySet());
	}
	
	public String getActionClass(String _actionId) throws ActionConfigActionNotFoundException
	{
		HashMap configurationMap = (HashMap)m_configurationFile.getConfigActionMap();
		String classId = null;
		ActionFileConfig actionFileConfig = (ActionFileConfig)configurationMap.get(_actionId);
		if (actionFileConfig != null) {
			classId = actionFileConfig.getClassId();
		}
		else {
			ActionConfigActionNotFoundException e = new ActionConfigActionNotFoundException("Unable to find action "+_actionId+" in catalog.");
			// The action id is also attached as a message argument for formatting the message.
			Object[] args = new Object[1];
			args[0]= _actionId;
			e.setMessageArguments(args);
			throw e;
		}
		return classId;
	}
	public String getDefaultActionId()
	{
		return m_configurationFile.getDefaultActionId(); 
	}
}
