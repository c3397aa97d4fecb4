package com.lorrovia.rdtech.shared.action.catalog;

import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.ActionCatalog;
import com.lorrovia.rdtech.shared.action.util.ActionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

//============================================================================
/**
 *  Directory bean containing a list of {@link DirectoryBeanRow} objects.
 *
 */

public class DirectoryBean
{

//----------------------------------------------------------------------------
//  Constructor.
//----------------------------------------------------------------------------

    //------------------------------------------------------------------------
    /**
     *  Constructor.
     *  @param actionCatalog  {@link ActionCatalog} that this directory
     *         bean will use to get its information from.
     *
     */

    public DirectoryBean (ActionCatalog actionCatalog)
    {
        m_actionCatalog = actionCatalog;
    }

//----------------------------------------------------------------------------
//  Public Methods
//----------------------------------------------------------------------------

    //------------------------------------------------------------------------
    /**
     *  Return the localized headers that will be applied to columns in the
     *  directory.
     *  @return Headers for the directory
     */

    public Collection getHeaders()
    {
        ArrayList<String> list = new ArrayList<String>();

        String resourceBundleName = CatalogConstants.RESOURCE_BUNDLE_KEY;

        String actionHeaderText =
            ActionUtils.getResourceString(
                    resourceBundleName,
                    CatalogConstants.USAGE_TABLE_ACTION_HEADER_KEY);
        list.add(actionHeaderText);

        String descriptionHeaderText =
            ActionUtils.getResourceString(
                    resourceBundleName,
                    CatalogConstants.USAGE_TABLE_DESCRIPTION_HEADER_KEY);
        list.add(descriptionHeaderText);

        return list;
    }

    //------------------------------------------------------------------------
    /**
     *  Build up the rows, sorted by action id.
     *  @return A Collection of rows
     */

    public Collection getRows()
    {
        ArrayList<String> actionList = null;
        if (m_actionCatalog != null)
        {
            try
            {
                actionList = (ArrayList<String>) m_actionCatalog.getActionList();
            }
            catch (Exception e)
            {
            }
        }
        if (actionList != null)
            Collections.sort(actionList);

        ArrayList<DirectoryBeanRow> list = new ArrayList<DirectoryBeanRow>();

        Iterator i;
        if (actionList != null)
        {
            i = actionList.iterator();
            while (i.hasNext())
            {
                try
                {
                    String actionId = (String) i.next();
                    Action action = m_actionCatalog.findAction(actionId);
                    if (action != null)
                        list.add(new DirectoryBeanRow(actionId,action));
                }
                catch (Exception e)
                {
                    //  Skip actions that cannot be created.
                }
            }
        }

        return list;
    }

//----------------------------------------------------------------------------
//  Private Members
//----------------------------------------------------------------------------

    //------------------------------------------------------------------------
    /**
     *  {@link ActionCatalog} that this directory is a listing of.
     *
     */

    private ActionCatalog m_actionCatalog;
}
