package com.lorrovia.rdtech.shared.action.catalog;

import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.ActionCatalog;
import com.lorrovia.rdtech.shared.action.config.Configuration;
import com.lorrovia.rdtech.shared.action.exception.ActionCatalogActionNotFoundException;
import com.lorrovia.rdtech.shared.action.exception.ActionCatalogClassNotFoundException;
import com.lorrovia.rdtech.shared.action.exception.ActionCatalogException;
import com.lorrovia.rdtech.shared.action.util.ActionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

//============================================================================
/**
 *  Action Catalog. This object should only be instantiated by the
 *  {@link ActionCatalogFactory}. It provides the primary functionality
 *  for loading and retrieving the catalog of actions the are available to
 *  be executed.
 */

class ActionCatalogImpl
implements ActionCatalog
{

//----------------------------------------------------------------------------
//  Constructor.
//----------------------------------------------------------------------------

    //------------------------------------------------------------------------
    /**
     *  Constructor.
     *  <p />
     *  The class must be instantiated with an {@link Configuration}
     *  object from which it extracts the array of actions that should be
     *  included in the catalog. Instantiation also triggers the load of the
     *  configuration.
     *  @param _configuration  Configuration object (properties or whatever)
     *  as used during Action catalog creation.
     */

    ActionCatalogImpl (Configuration _configuration)
    {

        m_configuration = _configuration;

        loadCatalog();

    }

//----------------------------------------------------------------------------
//  Public Methods
//----------------------------------------------------------------------------

    //------------------------------------------------------------------------
    /**
     *  Get an Action object from the Action Catalog.
     *  @param  _actionId    String containing action id.
     *  @return {@link Action} object instance based on the specified
     *          action id.
     *  @throws ActionCatalogException if the action class could not be
     *          instantiated.
     *  @throws ActionCatalogActionNotFoundException if the action to be
     *          retrieved was not cataloged.
     */

    public Action findAction(String _actionId)
    throws ActionCatalogException
    {

        if ((_actionId == null) || (_actionId.equals("")))
            _actionId = m_defaultActionId;
        _actionId = ActionUtils.getNormalizedActionId(_actionId);

        String classId = m_catalogMap.get(_actionId);
        if ((classId == null) || (classId == ""))
        {
            ActionCatalogActionNotFoundException e =
                new ActionCatalogActionNotFoundException(
                        "Unable to find action " + _actionId +
                        " in catalog.");
            Object[] args = {_actionId};
            e.setMessageArguments(args);
            throw e;
        }
        return createActionClass(_actionId, classId);

    }

    //------------------------------------------------------------------------
    /**
     *  Returns the list of Action ids that are in the catalog.
     *  @return A List of actionIds.
     */

    public List getActionList()
    {
        return new ArrayList<String>(m_catalogMap.keySet());
    }

//----------------------------------------------------------------------------
//  Private Methods.
//----------------------------------------------------------------------------

    //------------------------------------------------------------------------
    /**
     *  Load the action catalog.
     */

    private void loadCatalog ( )
    {
        List actionList = m_configuration.getActionNames();

        Iterator iterator = actionList.iterator();

        while (iterator.hasNext())
        {
            String actionId = (String) iterator.next();
            try
            {
                String classId = m_configuration.getActionClass(actionId);
                createActionClass(actionId, classId);
                m_catalogMap.put(actionId, classId);
            }
            catch (ActionCatalogException e)
            {
                e.printStackTrace();
            }
        }

        loadSpecialActions();

    }

    //------------------------------------------------------------------------
    /**
     *  Load the special actions defined by the configuration and insure that
     *  all necessary special actions are available.
     */

    private void loadSpecialActions ( )
    {
        String defaultActionClass = null;

        m_defaultActionId = m_configuration.getDefaultActionId();
        if (m_defaultActionId != null)
        {
            m_defaultActionId =
                ActionUtils.getNormalizedActionId(m_defaultActionId);
            defaultActionClass = m_catalogMap.get(m_defaultActionId);
        }

        //  Ensure that the default action is available.

        if ((m_defaultActionId == null) ||
             (defaultActionClass == null))
        {
            m_defaultActionId =
                ActionUtils.getNormalizedActionId(
                   ActionCatalogImpl.GENERIC_DEFAULT_ACTION_ID);
            defaultActionClass =
                ActionCatalogImpl.GENERIC_DEFAULT_ACTION_CLASS;
            m_catalogMap.put(m_defaultActionId, defaultActionClass);
        }
    }

    //------------------------------------------------------------------------
    /**
     *  Create an action class of the specified classid for the specified
     *  action id.
     */

    private Action createActionClass(String _actionId, String _classId)
    throws ActionCatalogException
    {
        Class<?> actionClass  = null;
        Action action   = null;

        try
        {
            actionClass = Class.forName(_classId);
            action = (Action) actionClass.newInstance();
            action.init(m_configuration.getActionConfig(_actionId));
        }
        catch (java.lang.ClassNotFoundException cnfException)
        {
            ActionCatalogClassNotFoundException e =
                new ActionCatalogClassNotFoundException(
                "Unable to create class " + _classId + " object for action " +
                _actionId, cnfException);
            Object[] args = {_classId, _actionId};
            e.setMessageArguments(args);
            throw e;
        }
        catch (java.lang.InstantiationException e)
        {
            throw new ActionCatalogException(e.getMessage(), e);
        }
        catch (java.lang.IllegalAccessException e)
        {
            throw new ActionCatalogException(e.getMessage(), e);
        }

        return action;
    }

//----------------------------------------------------------------------------
//  Private Members
//----------------------------------------------------------------------------

    /** List of Action id/Action class name pairs. */
    private HashMap<String, String> m_catalogMap =
        new HashMap<String, String>();

    /** Properties to use during configuration. */
    private Configuration m_configuration;

    /** Id of the default action from the configuration or null if not defined. */
    private String m_defaultActionId;

    /** Id of the default action to use if the actionId passed in was null. */
    private static final String GENERIC_DEFAULT_ACTION_ID = "USAGE";

    /** Java class of the default action to use if the actionId passed
     *  in was null.
     */
    private static final String GENERIC_DEFAULT_ACTION_CLASS =
        "com.lorrovia.rdtech.shared.action.catalog.Usage";
}
