/*
 * A filter piece with an XML form, a filter-text form and a parameter value.
 */
package com.lorrovia.ios.search.deploy;

public interface FilterElement {
    String getXmlValue();
    String getFilterValue();
    String getParamValue();
}
