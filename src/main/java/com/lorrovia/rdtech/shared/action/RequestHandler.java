/*
 * One way of running a named action against a request and response; Controller picks one per
 * request.
 */
package com.lorrovia.rdtech.shared.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface RequestHandler
{
	public void executeRequest(String actionString, HttpServletRequest _request,
			HttpServletResponse _response) throws Exception;
}
