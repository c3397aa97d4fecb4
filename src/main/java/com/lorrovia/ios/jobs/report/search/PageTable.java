package com.lorrovia.ios.jobs.report.search;

import java.io.FileNotFoundException;

/**
 * getReader is typed Object; HtmlPageTable narrows it to BufferedReader.
 */
public interface PageTable {

    /**
     * returns true if page table file exists
     * 
     * @return boolean existence check
     */
    public Boolean exists();

    /**
     * get InputReader
     * 
     * @return BufferedReader
     */
    Object getReader() throws FileNotFoundException;

}
