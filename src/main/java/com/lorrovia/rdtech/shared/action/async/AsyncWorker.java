/*
 * One step of an asynchronous action, chosen by the action level; execute runs first with the
 * action and its ID, then render answers the same request.
 */
package com.lorrovia.rdtech.shared.action.async;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface AsyncWorker 
{
	public void execute (AsynchronousAction _asyncAction, String actionID, HttpServletRequest request, HttpServletResponse response) throws Exception;
	
	public void render(HttpServletRequest request, HttpServletResponse response) throws Exception;
	
}
