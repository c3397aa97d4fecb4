/*
 * Holds one user's name and description; equality and hash code depend only on the name, which
 * lets group member lists skip duplicate users.
 */
package com.lorrovia.ios.groups.user;

import com.lorrovia.ios.groups.Item;

public class User implements Item 
{
   private static final long serialVersionUID = 1L;

	private String m_name;
	private String m_description;
	
	/**
	 * Package-private, so only code in this package builds users; the description may be null.
	 */
	User(String _name, String _description)
	{
		m_name = _name;
		m_description = _description;
	}

	public String getDescription() 
	{
		return m_description;
	}

	public String getName() 
	{
		return m_name;
	}

   @Override
   public boolean equals(Object _item) 
   {
      return (_item != null && _item instanceof User
         && ((User)_item).getName().equals(m_name));
   }

   @Override
   public int hashCode()
   {
      return m_name == null ? 0 : m_name.hashCode();
   }

}
