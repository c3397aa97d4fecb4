package com.lorrovia.ios.distgroup.distlist;

import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.SimpleActionResultNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The DistList user result builder takes all the user result objects from the 
 * DistList service and creates an ActionResult data object
 * out of it.
 */
public class DistUserResultBuilder extends AbstractDistListResultBuilder
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/distgroup/distlist/Attic/DistUserResultBuilder.java,v 1.1.4.1 2007/10/22 15:46:16 devuser Exp $";

	private DistListRequest m_distListResult;
	/**
	 * Per-user operation results. Child nodes come from these, not from the list's getAllUsers.
	 */
	private List<DistUserRequest> m_userResults;

	public DistUserResultBuilder(
	   DistListRequest _distList,
	   List<DistUserRequest> _users, 
	   String _action)
	{
	    super(_action);
		m_distListResult = _distList;
		m_userResults = _users;
	}

	/**
	 * Build an ActionResult from the result of the DistList request object
	 * and the results of the associated user add/update/delete operations.
	 * The list node is marked as failed if any user operation failed.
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
		distListNode.setException(m_distListResult.getException());
		distListNode.setMessage(m_distListResult.getMessage());
		
		// Now create child user result nodes - note that this input list could
		// be null.
		if (m_userResults != null)
		{
			// A null result list leaves the list node with no children and no failure mark.
			boolean childNodeFailed = false;
			List<SimpleActionResultNode> childNodes = new ArrayList<SimpleActionResultNode>();
			SimpleActionResultNode childNode = null;
			Exception e = null;

			// A null entry in the result list throws NullPointerException.
			for (DistUserRequest userResult : m_userResults)
			{
			    childNode = super.createUserNode(userResult.getResult());
			    // The message is set on every child, but an exception only when one occurred, so
			    // successful users keep their default status.
			    childNode.setMessage(userResult.getMessage());
			    
			    e = userResult.getException();
			    if (e != null)
			    {
			        childNodeFailed = true;
			        childNode.setException(e);
			    }
			    
		    	// Add the node to the list of children.
			    childNodes.add(childNode);
			}

			// Set the single action result node's child result nodes
			distListNode.setChildNodes(childNodes);
			
			if (childNodeFailed)
			{
			    // Set after the children are built, so a single failed user marks the list failed
			    // even when the list request itself had no exception. The other children keep
			    // their own results.
			    distListNode.setStatus("fail");
			}
		}

		// Add the single action result node to the overall list held by ActionResult
		resultNodes.add(distListNode);
		
		// Add the result nodes to the overall ActionResult.
		result.setNodeList(resultNodes);

		return result;
	}
}
