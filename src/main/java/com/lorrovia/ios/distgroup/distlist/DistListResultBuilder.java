package com.lorrovia.ios.distgroup.distlist;

import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.SimpleActionResultNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The DistList result builder takes all the result objects from the 
 * DistList service and creates an ActionResult data object
 * out of it.
 */
public class DistListResultBuilder extends AbstractDistListResultBuilder
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/Attic/DistListResultBuilder.java,v 1.1.4.1 2007/10/22 15:46:16 devuser Exp $";

	/**
	 * Builds one list node with one child node per user the list holds. User nodes carry no status
	 * or exception of their own.
	 */
	private DistListRequest m_distListResult;

	public DistListResultBuilder(DistListRequest _result, String _actionName)
	{
	    super(_actionName);
		m_distListResult = _result;
	}

	/**
	 * Build an ActionResult from the result of the DistList request object.
	 * The request object contains an individual list node that is responsible
	 * for the add/update/delete operations along with a list of user nodes,
	 * one per user of the list.
	 * <p>
	 * @return a complete and finalized ActionResult
     */
	public ActionResult buildResult()
	{
		// Create and own the single action result node for this request.
		ActionResult result = new ActionResult(super.m_actionName);

		// Create the node list and add it to the result	
		List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();

        DistList distList = m_distListResult.getResult();
		SimpleActionResultNode distListNode = super.createDistListNode(distList);
		// The request's exception and message go on the list node only.
		distListNode.setException(m_distListResult.getException());
		distListNode.setMessage(m_distListResult.getMessage());
		
		// Now create child user result nodes
		Collection<DistListUser> userList = distList != null ? distList.getAllUsers() : null;
		// A null list leaves the list node without child nodes, while a list with no users gets an
		// empty child set.
		List<SimpleActionResultNode> childNodes = new ArrayList<SimpleActionResultNode>();
		if (userList != null)
		{
		    SimpleActionResultNode userNode = null;

			for (DistListUser user : userList)
			{
				// Users are reported as the list holds them, in the collection's order.
				userNode = super.createUserNode(user);
			    
		    	// Add the node to the list of children.
				childNodes.add(userNode);
			}

			// Set the single action result node's child result nodes
			distListNode.setChildNodes(childNodes);
		}

		// Add the single action result node to the overall list held by ActionResult
		resultNodes.add(distListNode);
		
		// Add the result nodes to the overall ActionResult.
		result.setNodeList(resultNodes);

		return result;
	}
}
