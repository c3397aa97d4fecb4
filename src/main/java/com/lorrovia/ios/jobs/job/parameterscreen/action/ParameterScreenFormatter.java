package com.lorrovia.ios.jobs.job.parameterscreen.action;

import com.lorrovia.ios.common.format.ErrorFormatter;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.jobs.job.parameterscreen.ParameterScreenConstants;

/**
 * This class is a converter object that converts the entire Parameter Screen XML to corresponding XML
 * returned to IOS clients.
 * 
 */
public class ParameterScreenFormatter implements Renderable
{

	/**
	 * What string.
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/parameterscreen/action/Attic/ParameterScreenFormatter.java,v 1.1.2.2 2007/08/08 18:09:22 jdoe Exp $"; 
	
	private String 		m_formXml; // renderables
	private Exception 	m_exception; // use the renderable approach with error messages
	private boolean 	m_pass;
	
	/**
	 * Constructor. 
	 * 
	 * @param _exception Used if _pass is false. Not suitable for Renderable rendering. 
	 * @param _pass To check whether <code>_exception</code> is to be included in the <code>render()</code> result.
	 */
	public ParameterScreenFormatter(String _formXml, Exception _exception, boolean _pass)
	{
		m_formXml = _formXml;
		m_exception  = _exception;
		m_pass = _pass;
	}
	
	/**
	 * Returns the form XML with a status attribute, or a failed FORM node with the error.
	 */
	@Override
	public String render()
	{
		StringBuffer responseXml = new StringBuffer();

		if (m_pass)
		{	
			// Worked example: for "<FORM name=JP470><LABEL row=1 column=1>...", the first cut
			// leaves "<LABEL row=1 column=1>...". Status is then inserted before that tag's first
			// '>'. m_formXml must be non-null and contain a second '>', otherwise substring
			// throws.
			int indexForInsertingStatus = m_formXml.indexOf(">");//Pick the index of the "FORM name=JP470>"
			// This overwrites m_formXml, so each further call to render() strips one more leading
			// tag.
			m_formXml = m_formXml.substring(indexForInsertingStatus+1);//Remove the parent <FORM> tag
			indexForInsertingStatus = m_formXml.indexOf(">");//Pick the index of the ">" after the first remaining tag.
			responseXml.append("\n\t" + m_formXml.substring(0, indexForInsertingStatus));
			responseXml.append(" status=\"pass\" ");//Insert status in between.
			responseXml.append(m_formXml.substring(indexForInsertingStatus));
		}
		else
		{
			// The fail branch never reads m_formXml, so a null form XML is acceptable here.
			responseXml.append("\n\t<" + ParameterScreenConstants.FORMNODE + " status=\"fail\" >" +
					"\n\t" + ErrorFormatter.format(m_exception) + "\n\t</" + ParameterScreenConstants.FORMNODE + ">");
		}
	    
	    return responseXml.toString();
	}
}
