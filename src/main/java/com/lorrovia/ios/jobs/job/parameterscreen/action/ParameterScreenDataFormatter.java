package com.lorrovia.ios.jobs.job.parameterscreen.action;

import com.lorrovia.ios.common.format.ErrorFormatter;
import com.lorrovia.ios.common.format.Renderable;

import java.util.List;

/**
 * This class is a converter object that converts a List of FormFields to corresponding XML
 * that represents the PARAMETERS node. The XML representation of this node contains the default
 * parameter values extracted from the parameter form (JOCL). All the form fields that are
 * defaulted in the parameter screen are converted to FIELD nodes by their equivalent converter
 * objects. 
 *
 * 
 * Example of a fully rendered XLM for a PARAMETERS node. This object is responsible for
 * converting the XML only up to the PARAMETERS node and it will <b>not</b> in any case
 * <i>render</i> any of its <b>child</b> <i>nodes</i>.
 * <br/> 
 * <pre>
 * &lt;PARAMETERS status="pass"  >
 * 	&lt;FIELD id="7" value="..." size="0" row="1" column="20" input-type-id="text"  />
 * &lt;/PARAMETERS >
 * <b>OR</b>
 * &lt;PARAMETERS status="fail" >
 * 	&lt;ERROR statusCode="403" />
 * &lt;/PARAMETERS>
 * </pre>
 */
public class ParameterScreenDataFormatter implements Renderable
{

	/**
	 * What string.
	 */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/parameterscreen/action/Attic/ParameterScreenDataFormatter.java,v 1.1.2.2 2007/08/08 18:09:22 jdoe Exp $"; 
	/**
	 * The list is stored as given and is not copied. It must be set before render() when m_pass is
	 * true, because the loop dereferences it.
	 */
	private List<Renderable> m_fields; // renderables
	
	private Exception 	m_exception; // use the renderable approach with error messages
	private boolean 	m_pass;
	
	/**
	 * Constructor. 
	 * 
	 * @param _exception Used if _pass is false. Not suitable for Renderable rendering. 
	 * <code>
	 * &lt;PARAMETERS status="pass"  >
	 * 	&lt;FIELD id="7" value="..." size="0" row="1" column="20" input-type-id="text"  />
	 * &lt;/PARAMETERS >
	 * <b>OR</b>
	 * &lt;PARAMETERS status="fail" >
	 * 	&nbsp;&nbsp;&nbsp;&lt;ERROR statusCode="403" />
	 * &lt;/PARAMETERS>
	 * </code>
	 * @param _pass To check whether <code>_exception</code> is to be included in the <code>render()</code> result.
	 */
	public ParameterScreenDataFormatter(Exception _exception, boolean _pass)
	{
		m_exception  = _exception;
		m_pass = _pass;
	}
	
	/**
	 * Returns formatted XML formatted String of PARAMTERS node.
	 */
	@Override
	public String render()
	{
		StringBuffer responseXml = new StringBuffer();
		// On pass only the child renderables are emitted and the exception is ignored. On fail
		// only the error is emitted, even if fields were set.
		if (m_pass)
		{
			responseXml.append("\n\t<PARAMETERS status=\"pass\" >");
			for (Renderable field : m_fields)
			{
				responseXml.append(field.render());
		    }
		}
		else
		{
			responseXml.append("\n\t<PARAMETERS status=\"fail\" >");
			responseXml.append("\n\t\t" + ErrorFormatter.format(m_exception));
		}
		responseXml.append("\n\t</PARAMETERS >");
	    
	    return responseXml.toString();
	}

	/**
	 * Sets formfields List. We expect each field in the <code>_field</code> to be a Renderable
	 */
	public void setFields(List<Renderable> _fields)
	{
		// Elements added to this list after the call are still rendered, because only the
		// reference is kept.
		m_fields = _fields;
	}
}
