/*
 * Base action that keeps the ActionConfig passed to init; getActionId reads the name from it, so
 * it needs init first.
 */
package com.lorrovia.rdtech.shared.action;

public abstract class GenericAction implements Action
{	
	protected ActionConfig m_config = null;

	public GenericAction()
	{	
	}
	
	public String getActionId()
	{
		return m_config.getActionName();
	}

	public void init(ActionConfig config)
	{
		m_config = config;
	}
	

}
