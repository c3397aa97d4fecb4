package com.lorrovia.rdtech.shared.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**************************************************************************************/
/* This interface is used by the action controller to design it's action            	  */
/* classes from. 																	  */
/**************************************************************************************/
public interface Action 
{
	/* The execute method is called and does all the work in the action class.   It's just	  */
	/* like the service method in a servlet.																  */
	public void execute(HttpServletRequest req, HttpServletResponse res) throws Exception;
	/**
	 * ActionRequestHandler calls render right after execute on the same request and response, so
	 * render can use state left by execute.
	 */
	public void render(HttpServletRequest req, HttpServletResponse res) throws Exception;
	
	/**
	 * Receives the per-action settings; GenericAction keeps them for getActionId.
	 */
	public void init(ActionConfig config);
	
	
}
