/*
 * An action that can also describe itself in text and write its usage to a response, failing with
 * an ActionException.
 */
package com.lorrovia.rdtech.shared.action;

import com.lorrovia.rdtech.shared.action.exception.ActionException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface DescribableAction extends Action
{
	public String getDescription();
	
	public void usage(HttpServletRequest _request, HttpServletResponse _response) throws ActionException;
}
