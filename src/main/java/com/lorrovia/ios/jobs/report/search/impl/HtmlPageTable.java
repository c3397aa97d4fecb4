package com.lorrovia.ios.jobs.report.search.impl;

import com.lorrovia.ios.common.impl.FileReadException;
import com.lorrovia.ios.jobs.report.search.PageTable;
import com.lorrovia.ios.jobs.report.search.PageTableEntry;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the page table file beside the html document, one comma-separated page,offset,length entry
 * per line.
 */
public class HtmlPageTable implements PageTable {

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/search/impl/Attic/HtmlPageTable.java,v 1.1.4.1 2007/10/22 15:46:31 devuser Exp $";
    private static final Log log = LogFactory.getLog(HtmlPageTable.class);

    private String m_fileName;
    private String m_dirName;
    private File m_pageTableFile;
    private BufferedReader m_reader;

    /*
     * constructor, locates the page table file next to the html document
     */
    public HtmlPageTable(IndexableHtmlDocument ihd) {
        // Every dot in the html name becomes an underscore before ".xid" is added: "rpt.1.html"
        // maps to "rpt_1_html.xid".
        m_fileName = ihd.getFileName().replace(".", "_") + "." + "xid";
        m_dirName = ihd.getDirName();
        m_pageTableFile = new File(m_dirName + File.separator + m_fileName);
    }

    /*
     * returns true if page table file exists
     */
    public Boolean exists() {
        if (m_pageTableFile != null && m_pageTableFile.exists() && m_pageTableFile.isFile() &&
            m_pageTableFile.canRead())
            return true;
        else
            return false;
    }

    /**
     * Must run before readEntry, which reads from m_reader directly.
     */
    public void open() {
        try {
            m_reader = getReader();
        }
        catch (IOException e) {
            throw new FileReadException("HtmlPageTable:open()", m_fileName, e);
        }
    }

    public void close() {
        try {
            if (m_reader != null) {
                m_reader.close();
            }
        }
        catch (IOException e) {
            throw new FileReadException("HtmlPageTable:close()", m_fileName, e);
        }
    }

    public PageTableEntry readEntry() throws IOException {
        // Returns null at end of file; otherwise each non-blank line becomes one entry, in file
        // order. Blank lines are skipped, as ReportFileHtmlDataImpl skips them in the same index.
        String oneLine = m_reader.readLine();
        while (oneLine != null && oneLine.trim().length() == 0)
            oneLine = m_reader.readLine();
        if (oneLine != null)
            return new HtmlPageTableEntry(oneLine);
        else
            return null;
    }

    public String getName() {
        return m_fileName;
    }

    /*
     * get BufferedReader
     */
    public BufferedReader getReader() throws FileNotFoundException {
        // Until open() stores a reader, each call returns a new one, and close() does not close
        // those.
        if (m_reader == null)
            return new BufferedReader(new FileReader(m_pageTableFile));

        return m_reader;
    }

    /**
     * HtmlPageTableEntry - represents one line of the html page table: page, offset, length
     *      non-numeric page numbers are converted to page 0
     *      a page number starting with "P" marks a parameter entry
     *      a page number starting with "H" marks a header entry
     */
    class HtmlPageTableEntry implements PageTableEntry {

        private Integer m_page;
        private Integer m_offset;
        private Integer m_length;
        private Boolean m_isHeader;
        private Boolean m_isParm;

        /*
         * constructor for parsing of page table entry
         */
        HtmlPageTableEntry(String unparsedString) {
            String[] pageEntries = new String[3];
            // Fewer than three fields makes the next lines throw ArrayIndexOutOfBoundsException;
            // split also drops trailing empty fields, so "1,2," fails the same way. Extra fields
            // are ignored.
            pageEntries = unparsedString.split(",");
            m_isHeader = false;
            m_isParm = false;

            setPage(pageEntries[0]);
            setOffset(pageEntries[1]);
            setLength(pageEntries[2]);
        }

        public Integer getPage() {
            return m_page;
        }

        private void setPage(String numStr) {
            try {
                // Fields are not trimmed, so " 5" does not parse and becomes page 0.
                m_page = new Integer(numStr);
            }
            catch (NumberFormatException nfe) {
                // Only the first letter decides: "P12" marks a parameter entry and "H1" a header;
                // any other non-number is a plain entry on page 0.
                if (numStr.startsWith("P"))
                    m_isParm = true;
                else if (numStr.startsWith("H"))
                    m_isHeader = true;
                m_page = 0;
            }
        }

        public Integer getOffset() {
            return m_offset;
        }

        private void setOffset(String numStr) {
            try {
                m_offset = new Integer(numStr);
            }
            catch (NumberFormatException nfe) {
                m_offset = 0;
            }
        }

        public Integer getLength() {
            return m_length;
        }

        private void setLength(String numStr) {
            try {
                m_length = new Integer(numStr);
            }
            catch (NumberFormatException nfe) {
                m_length = 0;
            }
        }

        public Boolean isHeaderEntry() {
            return m_isHeader;
        }

        public Boolean isParmEntry() {
            return m_isParm;
        }

    }

}
