/*
 * Gives an action its name and its named init parameters, handed over through Action.init.
 */
package com.lorrovia.rdtech.shared.action;

public interface ActionConfig
{
	public String getInitParameter(String key);
	public String getActionName();
}
