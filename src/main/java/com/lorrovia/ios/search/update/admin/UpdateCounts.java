/*
 * Holds counts keyed by table name, with a sum over all tables.
 */
package com.lorrovia.ios.search.update.admin;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class UpdateCounts
{
	private Map<String, Integer> m_tableCounts = new HashMap<String, Integer>();
	
	public Collection<String> getTableNames()
	{
		return m_tableCounts.keySet();
	}
	
	public Integer getCountForTable(String in_tableName)
	{
		// Returns null for a table name that was never set.
		return m_tableCounts.get(in_tableName);
	}
	
	public int getTotalCount()
	{
		int sum = 0;
		
		// Example: A=3 and B=2 give 5; an empty map gives 0.
		for (String tableName : m_tableCounts.keySet())
		{
			sum += m_tableCounts.get(tableName);
		}
		
		return sum;
	}
	
	public void setCountForTable(String in_tableName, int in_count)
	{
		m_tableCounts.put(in_tableName, in_count);
	}
}
