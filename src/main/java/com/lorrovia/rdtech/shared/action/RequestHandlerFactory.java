/*
 * Chooses how to run a request: the asynchronous handler when the _asynchronous parameter is true
 * in any case, else the synchronous one.
 */
package com.lorrovia.rdtech.shared.action;

import com.lorrovia.rdtech.shared.action.async.AsyncActionRequestHandler;

import javax.servlet.http.HttpServletRequest;

public class RequestHandlerFactory 
{
	/**
	 * Both handlers are created once and shared by every request, so any state they hold is shared
	 * by all requests.
	 */
	private static RequestHandler[] handlers =
	{
		new AsyncActionRequestHandler(),
		new ActionRequestHandler()
	};

	public static RequestHandler getInstance(HttpServletRequest _request)
	{
		String isAsync = _request.getParameter(ActionConstants.ASYNCHRONOUS);
		
		// A missing parameter or any other value, such as yes, selects the synchronous handler.
		if ("true".equalsIgnoreCase(isAsync))
		{ 
			return handlers[0];
		}
		else
		{
			return handlers[1];
		}
	}

}
