package com.lorrovia.ios.common;

/**
 * This class defines a DB filter node, holding a left and a right value.
 *
 */
public class DBFilterNode
{
//private Attributes

	private String m_left;
	/**
	 * Both sides stay null until set. The setters accept any value, including null.
	 */
	private String m_right;

//constructors
	public DBFilterNode()
	{
		
	}
	
//methods
	public String getLeft()
	{
		return (m_left);
	}
	
	public String getRight()
	{
		return (m_right);
	}
	
	public void setLeft(String left)
	{
		m_left = left;
	}
	
	public void setRight(String right)
	{
		m_right = right;
	}


}
