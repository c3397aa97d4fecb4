/*
 * Worker for the STATUS level: execute takes one snapshot of the action's status and render
 * answers from it, with the action's own output when complete and status XML otherwise.
 */
package com.lorrovia.rdtech.shared.action.async;

import com.lorrovia.rdtech.shared.action.exception.AsyncActionException;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AsyncStatusWorker implements AsyncWorker 
{
	private AsynchronousAction asyncAction;
	private String actionID;
	private AsyncActionStatus actionStatus;
	
	public AsyncStatusWorker()
	{
		
	}

	public void execute(AsynchronousAction _asyncAction, String _actionID, HttpServletRequest _request, HttpServletResponse _response) throws Exception
	{
		asyncAction = _asyncAction;
		actionID = _actionID;

		try
		{
			// If status() throws IllegalStateException no snapshot is taken, so on a fresh worker
			// the message shows null.
			actionStatus = asyncAction.status();
		}
		catch(IllegalStateException ise)
		{
			throw new AsyncActionException("The action status returned : " + actionStatus, ise);
		}
	}


	public void render(HttpServletRequest _request, HttpServletResponse _response) throws Exception
	{
		// A null snapshot, from an action whose status() returned null, writes nothing to the
		// response.
		if (actionStatus != null)
		{
			if (AsyncActionStatus.COMPLETE == actionStatus.getStatus())
			{
				//Allow action to render
				asyncAction.render(_request, _response);
			}
			else
			{
				//RETURN XML OF ACTION STATUS
				_response.setContentType("text/xml");
				StatusMessageFormatter msgFormat = new StatusMessageFormatter();
				String result = msgFormat.format(actionID, actionStatus);
				try
				{
					PrintWriter out = _response.getWriter();
					out.print(result);
				}
				catch (IOException ie)
				{
					//Write errors are only reported on the console
					System.out.println(ie.getMessage());
				}
			}
		}
	}
}
