/*
 * Ties one asynchronous action to an ID that later requests use to reach it, and runs each
 * request's level against it. AsyncActionRequestHandler creates a manager for each new action and
 * keeps it by that ID. Each request then calls execute, which builds a fresh worker for the
 * _actionLevel parameter and stores it on the request, and then render, which lets that worker
 * answer. isRunning tells the handler whether the manager should stay reachable.
 */
package com.lorrovia.rdtech.shared.action.async;

import com.lorrovia.rdtech.shared.action.ActionConstants;
import com.lorrovia.rdtech.shared.action.exception.ActionException;
import com.lorrovia.rdtech.shared.action.exception.AsyncActionException;

import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AsyncActionManager
{
	/**
	 * One shared generator supplies the random part of every manager's ID.
	 */
	private static final SecureRandom ID_RANDOM = new SecureRandom();
	private AsynchronousAction asyncAction;
	private String actionID;
	private AsyncWorker worker = null;
	/**
	 * Request attribute prefix; the action ID is appended so each manager's worker is kept under
	 * its own name on the request.
	 */
	private static final String WORKER_ATTRIBUTE = AsyncActionManager.class.getName() + ".worker.";
	/**
	 * Set by setThreadException and thrown by checkThreadException; execute clears it at the start
	 * of each request.
	 */
	private ActionException threadEx = null;


	public AsyncActionManager()
	{
	}

	public AsyncActionManager(AsynchronousAction _asyncAction)
	{
		asyncAction = _asyncAction;
		actionID = createActionID();
	}

	/**
	 * The ID is the action's class name followed by 16 random bytes as 32 lowercase hex digits; b
	 * & 0xff keeps each byte in 0 to 255 so it prints as exactly two digits.
	 */
	private synchronized String createActionID()
	{
		byte[] bytes = new byte[16];
		ID_RANDOM.nextBytes(bytes);
		StringBuilder id = new StringBuilder(asyncAction.getClass().getName());
		for (byte b : bytes)
		{
			id.append(String.format("%02x", b & 0xff));
		}
		actionID = id.toString();
		return actionID;
	}

	public synchronized String getActionID()
	{
		return actionID;
	}

	/**************** Thread Handling Methods ***************/
	public void checkThreadException() throws ActionException
	{
		if (threadEx != null) throw threadEx;
	}

	public void setThreadException(Exception e)
	{
		threadEx = new AsyncActionException("Exception caught in Asynchronous Action", e);
	}

	public void execute(HttpServletRequest _request, HttpServletResponse _response)
			throws AsyncActionException
	{
		threadEx = null;

		// A missing level is reported before any worker is made; a level other than EXECUTE,
		// STATUS or CANCEL makes the factory return null, so the call on the worker throws, and
		// like every failure here it is wrapped in an AsyncActionException with an empty message.
		String action_level = _request.getParameter(ActionConstants.ACTION_LEVEL);
		try
		{
			if (action_level == null)
			{
				throw new AsyncActionException("Missing \"actionLevel\" parameter");
			}
			// A fresh worker is made per request and kept on that request for render.
			AsyncWorker requestWorker = AsyncWorkerFactory.getInstance(action_level);
			_request.setAttribute(WORKER_ATTRIBUTE + actionID, requestWorker);
			// The field keeps the most recent worker so render can fall back to it when the
			// request carries none.
			worker = requestWorker;
			requestWorker.execute(asyncAction, actionID, _request, _response);
		}
		catch (Exception e)
		{
			throw new AsyncActionException("", e);
		}
	}

	/**
	 * True while a later request may still ask for the action: this request did not cancel it,
	 * and it has neither completed nor been cancelled.
	 */
	public boolean isRunning(HttpServletRequest _request)
	{
		// A cancel request counts as finished at once, whatever status the action reports.
		if (_request.getAttribute(WORKER_ATTRIBUTE + actionID) instanceof AsyncCancelWorker)
		{
			return false;
		}
		int status = asyncAction.status().getStatus();
		return status != AsyncActionStatus.COMPLETE && status != AsyncActionStatus.CANCELLED;
	}

	public void render(HttpServletRequest _request, HttpServletResponse _response) throws
			AsyncActionException
	{
		AsyncWorker requestWorker = (AsyncWorker) _request.getAttribute(WORKER_ATTRIBUTE + actionID);
		// Without a worker on this request, the one from this manager's latest execute is used,
		// which may have come from another request.
		if (requestWorker == null) requestWorker = worker;
		if(requestWorker != null)
		{
			try
			{
				requestWorker.render(_request, _response);
			}
			catch (Exception e)
			{
				throw new AsyncActionException("Exception caught in Asynchronous Action", e);
			}
		}
		else
		{
			// Reached when neither this request nor any earlier execute on this manager left a
			// worker.
			throw new AsyncActionException("Worker Object is null. Please make sure to execute level of action first.");
		}
	}
}
