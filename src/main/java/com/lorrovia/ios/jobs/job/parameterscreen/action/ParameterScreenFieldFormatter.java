package com.lorrovia.ios.jobs.job.parameterscreen.action;

import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.jobs.job.parameterscreen.FormField;
import com.lorrovia.ios.jobs.job.parameterscreen.ParameterScreenConstants;
import com.lorrovia.ios.util.StdParm;

/**
 * This class is a converter object that converts PARAMETERS FIELD node in to the corresponding 
 * XML representation before it is returned to the clients.
 * <br/>
 * <br/> 
 * <code>&lt;FIELD id="7" value="defaultValue" size="size" row="row" column="column" input-type-id="text"  /&gt;
 * </code>
 */
public class ParameterScreenFieldFormatter implements Renderable
{
	/**
	 * What string.
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/parameterscreen/action/Attic/ParameterScreenFieldFormatter.java,v 1.1.2.2 2007/08/08 18:09:22 jdoe Exp $"; 


	private FormField m_field;

	/**
	 * Constructor.
	 * 
	 * @param _field the field to be converted to the Renderable
	 */
	public ParameterScreenFieldFormatter( FormField _field)
	{
		m_field = _field;
	}


	/**
	 * Converts the internal form field (the actual information of the field) in to a 
	 * Renderable Object. 
	 */
	@Override
	public String render()
	{
		StringBuffer fieldXml = new StringBuffer();;
		
		// id, size, row, column and type are all converted with toString(), so each must be
		// non-null or rendering throws NullPointerException. Only the value is XML-escaped. The
		// type is written as the enum name, so a field parsed from "option" renders as "OPTION".
		fieldXml.append("\n\t\t<FIELD " + 
				ParameterScreenConstants.ID + "=\"" + m_field.getId().toString() + "\" " +
				ParameterScreenConstants.VALUE + "=\"" + XmlUtil.getEscapedXmlString(m_field.getValue()) + "\" " +
				ParameterScreenConstants.SIZE + "=\"" + m_field.getSize().toString() + "\" " +
				ParameterScreenConstants.ROW + "=\"" + m_field.getRow().toString() + "\" " +
				ParameterScreenConstants.COL + "=\"" + m_field.getColumn().toString() + "\" " + " " +
				StdParm.FieldType.id + "=\"" + m_field.getType().toString() + "\"" + " />");
		return fieldXml.toString();
	}
}
