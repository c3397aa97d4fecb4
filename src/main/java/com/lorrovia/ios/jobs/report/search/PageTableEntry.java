package com.lorrovia.ios.jobs.report.search;

/**
 * The HtmlPageTable entry substitutes 0 for any field that does not parse as an integer.
 */
public interface PageTableEntry {

    /**
     * get page number
     * 
     * @return Integer - page number
     */
    public Integer getPage();

    /**
     * get offset of page content
     * 
     * @return Integer - offset is bytes
     */
    public Integer getOffset();

    /**
     * get length of page (in bytes)
     * 
     * @return
     */
    public Integer getLength();
}
