package com.lorrovia.rdtech.shared.action.util;

import com.lorrovia.rdtech.shared.action.ActionCatalog;

import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility methods for use with the ActionManager framework.
 */
public class ActionUtils
{
  /**
   * Gets the ActionCatalog instance from the servlet context in which the passed request is running.
   * Should be called from servlet containers only! ;>  
   * 
   * @param _request the ServletRequest instance.
   * @return ActionCatalog instance.
   */
  public static ActionCatalog getActionCatalog(HttpServletRequest _request)
  {
    return ((ActionCatalog) _request.getSession().getServletContext().getAttribute("ACTION_CATALOG_KEY"));
  }
  
  /**
   * Normalizes the action Id into a canonical form.
   * @return normalized actionId
   */
  public static String getNormalizedActionId(String actionId)
  {
    return actionId.toUpperCase();
  }
  
  /**
   * Looks up the resource value for the supplied parameter, using the default locale.
   * 
   * @param _resourceBundleId the fully qualified resource bundle name, i.e., com.lorrovia.rdtech.shared.action.ActionResources.
   * @param _resourceId the key into the resource bundle.
   * @return the resource value.
   */
  public static String getResourceString(String _resourceBundleId, String _resourceId)
  {
    return getResourceString(_resourceBundleId, _resourceId, (Locale) null);
  }
  
  /**
   * Looks up the resource value for the supplied parameter, using the supplied locale.
   * 
   * @param _resourceBundleId the fully qualified resource bundle name, i.e., com.lorrovia.rdtech.shared.action.ActionResources.
   * @param _resourceId the key into the resource bundle.
   * @param _locale a valid locale.
   * @return the resource value.
   */
  public static String getResourceString(String _resourceBundleId, String _resourceId, Locale _locale)
  {
    ResourceBundle myResources;
    if (_locale == null)
    {
      // use default locale
      myResources = ResourceBundle.getBundle(_resourceBundleId);
    }
    else
    {
      myResources = ResourceBundle.getBundle(_resourceBundleId, _locale);
    }

    return myResources.getString(_resourceId);
  }
  
}
