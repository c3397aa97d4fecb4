package com.lorrovia.rdtech.shared.action.catalog;

import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.DescribableAction;

//============================================================================
/**
 *  Directory bean entry representing a single action row.
 *
 */

public class DirectoryBeanRow
{

//----------------------------------------------------------------------------
//  Constructor.
//----------------------------------------------------------------------------

    //------------------------------------------------------------------------
    /**
     *  Constructor.
     *  @param _actionId  Id of the Action.
     *  @param _action    Action that is being cataloged.
     */

    public DirectoryBeanRow(String _actionId,
                            Action _action)
    {
        m_actionId = _actionId;
        m_action = _action;
    }

//----------------------------------------------------------------------------
//  Accessors
//----------------------------------------------------------------------------

    //------------------------------------------------------------------------
    /**
     *  Get the action id.
     *  @return String containing the action id.
     */

    public String getActionId()
    {
        return m_actionId;
    }

    //------------------------------------------------------------------------
    /**
     *  Get the action description.
     *  @return String containing the action description.
     */

    public String getDescription()
    {
        if (getIsDescribable())
        {
            DescribableAction da = (DescribableAction) m_action;
            return da.getDescription();
        }
        else
            return "";
    }

    //------------------------------------------------------------------------
    /**
     *  Get the is-describable flag.
     *  @return True if the action is describable.
     */

    public boolean getIsDescribable()
    {
        return (m_action instanceof DescribableAction);
    }

//----------------------------------------------------------------------------
//  Private Members.
//----------------------------------------------------------------------------

    //------------------------------------------------------------------------
    /**
     *  Action id.
     *
     */

    private String m_actionId;

    private Action m_action;

}
