/*
 * Checks the nesting of SAX elements against a table that maps each element name to its one
 * allowed parent. The root must be the first element started. Every later element must be
 * registered with addElement, with the current element as its parent. Registrations must be made
 * before parsing, and startElement and endElement must be called in document order because they
 * move the single current-element pointer.
 */
package com.lorrovia.ios.common;

import com.lorrovia.ios.common.impl.XMLParserException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/***********************************************************************************
 * This class is used to validate elements that were parsed in the SAX API.
 *
 **********************************************************************************/

public class SAXElementValidator
{
    public static final String WhatStr = 
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/Attic/SAXElementValidator.java,v 1.1.4.2 2009/08/26 03:42:12 qauser Exp $";
        
	public SAXElementValidator(String _rootElement)
	{
        m_rootElement = _rootElement;
        // Mapping the root to null means ending the root resets the validator to expect a root
        // again, and a nested root is rejected as unregistered.
        m_elementParentMap.put(m_rootElement,null);
	}

	public void addElement(String _element, String _parentElement)
	{
		// A later call for the same element replaces its parent, so each name has only one allowed
		// parent.
		m_elementParentMap.put(_element,_parentElement);
	}

	public void startElement(String _element)
	{
        if (m_currentElement == null)
        {
            // If we're not nested within any elements, this must be the root node
            if (!m_rootElement.equals(_element))
                throw new XMLParserException(_element,
		                    "startElement(): Invalid root node; root should be " + m_rootElement);
		    m_currentElement = _element;
        }
        else
        {
		    String parent = m_elementParentMap.get(_element);
		    if (parent == null)
			    throw new XMLParserException(_element, "startElement(): Invalid node detected");

		    if (!parent.equals(m_currentElement))
			    throw new XMLParserException(_element, "startElement(): Node cannot be a child of "+parent);

		    m_currentElement = _element;
		}
	}

	public void endElement(String _element)
	{
		// The name is not compared with the current element; the pointer simply moves to the
		// registered parent, or to null for an unknown name.
		String parent = m_elementParentMap.get(_element);
		m_currentElement = parent;
	}

	private Map<String, String> m_elementParentMap = Collections.synchronizedMap(new HashMap<String, String>());
	private String m_currentElement;
	private String m_rootElement;
}
