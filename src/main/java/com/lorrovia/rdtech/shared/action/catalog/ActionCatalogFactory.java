package com.lorrovia.rdtech.shared.action.catalog;

import com.lorrovia.rdtech.shared.action.ActionCatalog;
import com.lorrovia.rdtech.shared.action.config.Configuration;

//============================================================================
/**
 *  Action Catalog factory.  This is the mechanism used to obtain access to
 *  the Action Catalog instance objects after the catalog has been loaded.
 */
public final class ActionCatalogFactory
{

//----------------------------------------------------------------------------
//  Constructor.
//----------------------------------------------------------------------------

    //------------------------------------------------------------------------
    /**
     *  Constructor.
     *  <p />
     *  The class is a singleton so use of the constructor is prohibited.
     */

    private ActionCatalogFactory ()
    {
        //  Use of the constructor is prohibited.
    }

//----------------------------------------------------------------------------
//  Public Methods
//----------------------------------------------------------------------------

    //------------------------------------------------------------------------
    /**
     *  Create an action catalog from the specified configuration values.
     *  @param  _configuration  Configuration object
     */

    public static final void CreateActionCatalog(Configuration _configuration)
    {
        actionCatalog = new ActionCatalogImpl(_configuration);
    }

    //------------------------------------------------------------------------
    /**
     *  Get the {@link ActionCatalog} object from the factory.
     *  @return {@link ActionCatalog} object.
     */

    public static final ActionCatalog getActionCatalog ( )
    {
        return actionCatalog;
    }

//----------------------------------------------------------------------------
//  Private Members.
//----------------------------------------------------------------------------

    /**  The singleton {@link ActionCatalog} instance to be supplied by
     *   this factory.  */
    private static ActionCatalogImpl actionCatalog = null;
}
