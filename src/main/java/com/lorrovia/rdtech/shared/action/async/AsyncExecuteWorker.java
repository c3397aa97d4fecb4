/*
 * Worker for the EXECUTE level: execute starts the action on its own daemon thread and returns at
 * once, and render waits half a second, then either lets a finished action render or writes its
 * status as XML. A failure in the action thread is kept and thrown by render on the request
 * thread.
 */
package com.lorrovia.rdtech.shared.action.async;

import com.lorrovia.rdtech.shared.action.exception.ActionException;
import com.lorrovia.rdtech.shared.action.exception.AsyncActionException;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AsyncExecuteWorker implements AsyncWorker, Runnable
{
	private HttpServletRequest req;
	private HttpServletResponse resp;
	private AsynchronousAction asyncAction;
	private String actionID;
	/**
	 * Written by the action thread and read by the request thread, so it is volatile.
	 */
	private volatile ActionException threadEx = null;

	public AsyncExecuteWorker()
	{

	}

	public void execute (AsynchronousAction _asyncAction, String _actionID,
			HttpServletRequest _request, HttpServletResponse _response)
	{
		asyncAction = _asyncAction;
		actionID = _actionID;
		req = _request;
		resp = _response;

		// A daemon thread does not keep the JVM alive; the action runs with the request and
		// response of the request that started it.
		Thread actionThread = new Thread(this);
		actionThread.setDaemon(true);
		actionThread.start();
	}

	public void run()
	{
		try
		{
			asyncAction.execute(req, resp);
		}
		catch(Exception e)
		{
			setThreadException(e);
		}
	}

	private void checkThreadException() throws ActionException
	{
		if (threadEx != null)
		{
			throw threadEx;
		}
	}

	private void setThreadException(Exception e)
	{
		threadEx = new AsyncActionException(
				"Exception caught in Asynchronous Action", e);
	}

	public void render(HttpServletRequest _request, HttpServletResponse _response)
			throws Exception
	{
		// Checked before and after the pause, so a failure during the wait is still reported on
		// this request: an action that throws after 100 ms is caught by the second check.
		checkThreadException();

		//Pause ...
		try
		{
			Thread.sleep(500);
		}catch (InterruptedException ie)
		{
			// Restores the interrupt flag; the status check below still runs.
			Thread.currentThread().interrupt();
		}

		checkThreadException();

		//Determine if the action is complete
		AsyncActionStatus actionStatus = asyncAction.status();
		// Only COMPLETE hands the response to the action; READY, RUNNING or CANCELLED give the
		// status XML with this worker's action ID.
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
				// A write failure becomes an AsyncActionException carrying only its message.
				throw new AsyncActionException(ie.getMessage());
			}
		}
	}
}
