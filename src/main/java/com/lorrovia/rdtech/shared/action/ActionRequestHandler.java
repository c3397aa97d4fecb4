/*
 * Runs a synchronous action: finds it in the catalog stored in the servlet context and calls its
 * execute, then its render, on the same request and response.
 */
package com.lorrovia.rdtech.shared.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ActionRequestHandler implements RequestHandler
{
	public ActionRequestHandler()
	{
	}
	
	/**
	 * getSession() creates a session when the request has none; if Controller.init has not stored
	 * a catalog, the attribute is null and the lookup fails.
	 */
	public void executeRequest(String actionString, HttpServletRequest _request, HttpServletResponse _response) throws Exception
	{
		//Get ActionCatalog object
		ActionCatalog actionCatalog = (ActionCatalog)_request.getSession().getServletContext().getAttribute(ActionConstants.ACTION_CATALOG_KEY);
		
		//get the specified action
		Action action = actionCatalog.findAction(actionString);
		
		//Execute the action
		action.execute(_request, _response);
		
		//Render the action
		action.render(_request, _response);
	}
}
