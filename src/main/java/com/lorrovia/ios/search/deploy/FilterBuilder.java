/*
 * Collects filter elements in order and renders them two ways: one query-like string with a ?
 * placeholder for each literal, and an array of the literal values. getFilterString and
 * getParamValues walk the same list in the same order, so the nth parameter lines up with the nth
 * placeholder. SimpleElement supplies parentheses and AND/OR joiners, which add text but no
 * parameters.
 */
package com.lorrovia.ios.search.deploy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FilterBuilder implements Serializable {
    private static final long serialVersionUID = 2L;

    private List<FilterElement> m_elements; 
    
    FilterBuilder() {
        m_elements = new ArrayList<FilterElement>();
    }

    void addElement(FilterElement element) {
        m_elements.add(element);
    }
    
    public String getFilterString() {
        StringBuilder builder = new StringBuilder();
        
        for (FilterElement element : m_elements) {
            builder.append(element.getFilterValue());
        }
        
        // Trim drops any leading or trailing space that AND_NODE or OR_NODE carry; e.g. OPENPAREN,
        // "a = ?", OR_NODE, "b < c", CLOSEPAREN gives "(a = ? OR b < c)".
        return builder.toString().trim();
    }
    
    public List<FilterElement> getElements() {
        return Collections.unmodifiableList(m_elements);
    }
    
    public String[] getParamValues() {
        List<String> paramValues = new ArrayList<String>();
        
        for (FilterElement element : m_elements) {
            String value = element.getParamValue();
            // Empty values come from SimpleElement and non-literal expressions, which have no
            // placeholder, so skipping them keeps the array aligned with the ? marks.
            if (StringUtils.isNotEmpty(value)) {
                paramValues.add(value);
            }
        }
        
        return paramValues.toArray(new String[paramValues.size()]);
    }
    
    public static enum SimpleElement 
    implements FilterElement, Serializable {
        OPENPAREN("(", "<PAREN>"), CLOSEPAREN(")", "</PAREN>"), AND_NODE(" AND ", "<CONJUNCTION value=\"AND\" />"), 
        OR_NODE(" OR ", "<CONJUNCTION value=\"OR\" />");
        
        private final String m_filterValue;
        private final String m_xmlValue;
        
        private SimpleElement(String filterValue, String xmlValue) {
            m_filterValue = filterValue;
            m_xmlValue = xmlValue;
        }

        public String getFilterValue() {
            return m_filterValue;
        }

        public String getXmlValue() {
            return m_xmlValue;
        }

        public String getParamValue() {
            return "";
        }
    }
}
