/*
 * A search hit that carries a data area and a table name on top of the source kept by S3SearchHit.
 * Both values must be non-null at construction and are read back through getters, and toString
 * dumps every field reflectively in multi-line style.
 */
package com.lorrovia.ios.search.deploy;

import org.apache.commons.lang.builder.ReflectionToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

public class TableHit extends S3SearchHit
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/TableHit.java,v 1.1.2.1 2009/01/11 19:34:11 jdoe Exp $";

	private static final long serialVersionUID = 2L;

	private String m_dataArea;
	private String m_tableName;

	public TableHit(String source, String dataArea, String tableName)
	{
		super(source);
		// Either value being null is rejected here, so the getters never return null. The message
		// shows both values so it is clear which one was missing.
		if (dataArea == null || tableName == null)
			throw new IllegalArgumentException("data area and table must not be null; dataArea="
					+ dataArea + ", table=" + tableName);

		m_dataArea = dataArea;
		m_tableName = tableName;
	}

	public String getDataArea()
	{
		return m_dataArea;
	}

	public String getTableName()
	{
		return m_tableName;
	}

	@Override
	public String toString()
	{
		return ReflectionToStringBuilder.toString(this, ToStringStyle.MULTI_LINE_STYLE);
	}

}
