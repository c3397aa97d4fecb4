package com.lorrovia.rdtech.shared.action.async;

import com.lorrovia.rdtech.shared.action.ActionCatalog;
import com.lorrovia.rdtech.shared.action.ActionConstants;
import com.lorrovia.rdtech.shared.action.RequestHandler;
import com.lorrovia.rdtech.shared.action.exception.AsyncActionException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The map is static, so managers are shared across all sessions and looked up by action ID alone.
 */
public class AsyncActionRequestHandler implements RequestHandler
{
	private static Map<String, AsyncActionManager> asyncMap = new HashMap<String, AsyncActionManager>();

	/**
	 * The catalog entry must implement AsynchronousAction or the cast fails. Without _actionid a
	 * new manager is registered; with one, the stored manager is reused and the catalog action is
	 * not used.
	 */
	public void executeRequest(String actionString, HttpServletRequest _request, HttpServletResponse _response)
			throws Exception
	{
		AsyncActionManager mgr = null;
		String actionID;

		//Get ActionCatalog object
		ActionCatalog actionCatalog = (ActionCatalog) _request.getSession()
		       .getServletContext().getAttribute(ActionConstants.ACTION_CATALOG_KEY);

		//get the specified action
		AsynchronousAction action = (AsynchronousAction) actionCatalog.findAction(actionString);

		// Get the asynchronous action ID from the parameter, if it exists.
		// If the action ID does not exist a new action manager will be created and assigned
		// an action id.
		// If the action ID does exist we will look up the associated action manager.
		actionID = _request.getParameter(ActionConstants.ACTIONID);

		// Prevent synchronization problems by synchronizing over this critical section
		synchronized (this)
		{
			// Locking on this is enough because RequestHandlerFactory holds a single shared
			// instance.
			if (actionID == null)
			{
				//No actionID was provided.  Use the specified action to create a
				//new manager
				mgr = new AsyncActionManager(action);
				actionID = mgr.getActionID(); //The action manager creates the actionID

				//Add this manager to the asynch map so that later requests
				//can find it by its actionID
				asyncMap.put(actionID, mgr);
			}
			else
			{
				//An actionID was provided, so look up the action manager
				if (!(asyncMap.containsKey(actionID)))
				{
					// An unknown ID fails instead of creating a new manager.
					throw new AsyncActionException("INVALID ACTIONID " + actionID);
				}

				mgr = asyncMap.get(actionID);
			}
		}

		// Perform the action
		// A request that failed keeps an action the client already knows by its ID.
		boolean running = _request.getParameter(ActionConstants.ACTIONID) != null;
		try
		{
			mgr.execute(_request, _response);
			mgr.render(_request, _response);
			running = mgr.isRunning(_request);
		}
		finally
		{
			// Once the action is done or cancelled, or the request that made it failed, no later
			// request can use the manager, so it leaves the map.
			if (!running)
			{
				synchronized (this)
				{
					asyncMap.remove(actionID);
				}
			}
		}
	}
}
