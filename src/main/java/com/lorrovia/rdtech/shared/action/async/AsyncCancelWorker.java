/*
 * Worker for the CANCEL level: execute cancels the action straight away and render lets the action
 * write its own response, whatever its status.
 */
package com.lorrovia.rdtech.shared.action.async;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AsyncCancelWorker implements AsyncWorker 
{
	AsynchronousAction asyncAction;
	String actionID;
	int returnStatus;
	String returnProgress;
	
	public AsyncCancelWorker()
	{
		
	}
	
	/**
	 * Keeps the action so render, which needs execute to run first on the same worker, can reach
	 * it.
	 */
	public void execute (AsynchronousAction _asyncAction, String _actionID, HttpServletRequest _request, HttpServletResponse _response) throws Exception
	{
		asyncAction = _asyncAction;
		actionID = _actionID;
		
		cancel();
	}
		
	public void cancel() throws Exception
	{
		asyncAction.cancel();
	}
	
	public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception
	{
		asyncAction.render(_request, _response);
	}
}
