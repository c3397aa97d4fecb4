package com.lorrovia.rdtech.shared.action.config;

import com.lorrovia.rdtech.shared.action.ActionConfig;
import com.lorrovia.rdtech.shared.action.exception.ActionCatalogException;

import java.util.List;

/**
 * Configuration
 *
 *
 */
public interface Configuration
{

    /**
     * Using the action Id returned from ActionCatalog get the
     * ActionConfig to return back up to the ActionManager where 
     * the controll now lies.
     *
     * @param _actionId an ActionCatalog derived instances ActionId.
     *
     * @return <code>ActionConfig</code> object
     *
     */
    public ActionConfig getActionConfig(String _actionId) throws ActionCatalogException;

    /**
     * Get init paramter from configuoration file
     * @param _key The key
     *
     * @return init param given the key
     *
     */
    public String getInitParameter(String _key);

    /**
     * Get list of action Names
     *
     * @return list of action names
     *
     */
    public List getActionNames();

    /**
     * Returns the classId for a given actionId
     * @param _actionId the actionId
     *
     * @return String classId
     *
     */
    public String getActionClass(String _actionId) throws ActionCatalogException;

    /**
     * Returns the deafult action id as a string
     *
     * @return String defaultActionId
     *
     */
    public String getDefaultActionId();


}
