package com.lorrovia.ios.distgroup.distlist;

import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;

/**
 * Base for builders that turn a distribution list request into an ActionResult. Subclasses share
 * the list node and user node layout built here.
 */
public abstract class AbstractDistListResultBuilder
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/Attic/AbstractDistListResultBuilder.java,v 1.1.4.1 2007/10/22 15:46:16 devuser Exp $";

	protected String m_actionName;

	public AbstractDistListResultBuilder(String _actionName)
	{
		m_actionName = _actionName;
	}

	/**
	 * Create a node for the cumulative result of add/update/delete operations on a list.
	 * 
	 * @return a node containing the attributes of the result of add/update/delete operation 
	 * on a list
	 */
	protected SimpleActionResultNode createDistListNode(DistList result)
	{
		// The node is always returned, even when it has no attributes, so callers can attach
		// status, message and children without a null check.
		SimpleActionResultNode distListNode = new SimpleActionResultNode(DistListConst.LISTNODE);

		// The list could be null in a response if the user directed the parsing 
		// of the input data to fail and there was no prior successful list data.
		if (result != null)
		{
            distListNode.addAttribute(StdParm.DistListName.id, result.getName());			
            distListNode.addAttribute(StdParm.DistListDescription.id, result.getDescription());			
		}

		return distListNode;
	}

	/**
	 * Create a node for the result of an add/update/delete operation on a list user.
	 * 
	 * @return a node containing the attributes of the result of an individual user 
	 * add/update/delete operation
	 */
	protected SimpleActionResultNode createUserNode(DistListUser user)
	{
		SimpleActionResultNode userNode = new SimpleActionResultNode(DistListConst.USERNODE);

		// The user could be null in a response if the user directed the parsing 
		// of the input data to fail and there was no prior successful user data.
		if (user != null)
		{
		    userNode.addAttribute(StdParm.DistListName.id, user.getDistListName());			
		    userNode.addAttribute(StdParm.Printer.id, user.getPrinterName());			
            // User names are stored in OS-based form, so they are translated back to the domain
            // form for output. A null name stays null and skips the translation.
            userNode.addAttribute(StdParm.UserName.id, 
               user.getUserName() != null
                   ? UserNameUtil.getDomainUserNameFromEnvOSId(user.getUserName())
                   : null);
            
		    userNode.addAttribute(StdParm.NumCopies.id, user.getNumberCopies());			
		    userNode.addAttribute(StdParm.AutoPrint.id, user.isAutoPrint());			
		    userNode.addAttribute(StdParm.Save.id, user.isSave());			
		}

		return userNode;
	}

    /**
     * Concrete implementers are to implement this to build an ActionResult object
     * that is then passed up to the caller.
     * 
     * @return an ActionResult object: complete and finalized as per above javadoc
     */
    public abstract ActionResult buildResult();
}
