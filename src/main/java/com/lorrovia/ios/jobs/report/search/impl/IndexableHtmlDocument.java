/*
 * Presents one report's HTML output as an Indexable source that yields one IndexableDocument per
 * content page. The constructor resolves the HTML file from the request's print file path and
 * name: it uses the file as given or finds its .html sibling, and fails if neither exists.
 * hasNext, next and remove lazily create a single inner iterator. That iterator opens the page
 * table beside the HTML file and a stream on the HTML file, reads the table's entries in order,
 * skips header and parameter entries, and numbers the remaining pages from 1 as padded ids. close
 * releases both files through the iterator.
 */
package com.lorrovia.ios.jobs.report.search.impl;

import com.lorrovia.ios.common.impl.FileReadException;
import com.lorrovia.ios.common.impl.IOSFileNotFoundException;
import com.lorrovia.ios.jobs.report.search.PageTableEntry;
import com.lorrovia.ios.jobs.report.search.ReportSearchRequest;
import com.lorrovia.ios.jobs.report.search.SearchConst;
import com.lorrovia.search.client.managed.Indexable;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.IndexableDocument;
import com.lorrovia.search.client.managed.IndexableDocumentImpl;
import com.lorrovia.search.client.managed.IndexableElement;
import com.lorrovia.search.client.managed.IndexableElementImpl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IndexableHtmlDocument implements Indexable {

    private static final long serialVersionUID = 1L;
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/search/impl/Attic/IndexableHtmlDocument.java,v 1.1.4.12 2009/01/11 19:15:50 devuser Exp $";
    private static final Log log = LogFactory.getLog(IndexableHtmlDocument.class);

    private HTMLDocumentIterator m_iterator;
    private GenericFileDocument m_genericFileDoc;
    private File m_file;
    private String m_prtFileName;
    private String m_prtFilePath;
    private Boolean m_fileExists;

    public IndexableHtmlDocument() {
    }

    public IndexableHtmlDocument(ReportSearchRequest _searchRequest) throws RuntimeException {
        m_prtFileName = _searchRequest.getPrintFileName();
        m_prtFilePath = _searchRequest.getPrintFilePath();

        // GenericFileDocument throws DocumentException if this print file does not exist, so the
        // request must name an existing file even when a matching HTML file exists.
        String fullName = m_prtFilePath + File.separator + m_prtFileName;
        m_genericFileDoc = new GenericFileDocument(fullName);
        m_fileExists = false;

        // For reruns m_prtFileName = the html document, otherwise it's the .prt equivalent
        if (!m_prtFileName.endsWith("html")) {
            // For report.prt in /out this looks for /out/report.html; a null result leaves
            // m_fileExists false and leads to the exception below.
            m_file = m_genericFileDoc.getSiblingFileWithExtension("html");
            if (null != m_file && m_file.exists())
                m_fileExists = true;
        } else {
            m_file = new File(fullName);
            if (m_file.exists())
                m_fileExists = true;
        }
        // The exception carries the print file's full name, not the resolved HTML path.
        if (!m_fileExists)
            throw new IOSFileNotFoundException(fullName, "IndexableHtmlDocument: html file does not exist.");
    }

    /**
     * Does nothing before the first hasNext, next or remove, since only those create the iterator;
     * the iterator field is not reset here, so later calls reuse the closed iterator.
     */
    public void close() {
        if (m_iterator != null)
            m_iterator.close();
    }

    /** {@inheritDoc} Overrides Indexable */
    public void destroy() {
    }

    public String getType() {
        return SearchConst.LawsonDocumentType.Html.toString();
    }

    /* (non-Javadoc)
     * @see com.lorrovia.search.client.managed.Indexable#initialize()
     */
    public void initialize() {
    }

    /**
     * Deferring creation means the page table and the HTML file are opened only once iteration
     * starts.
     */
    private void initializeIterator() {
        if (m_iterator == null)
            m_iterator = new HTMLDocumentIterator();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.lorrovia.search.client.managed.Indexable#getStopWords()
     */
    public List<String> getStopWords() {
        // A new list is built on each call, so a caller that changes it does not affect later
        // calls.
        List<String> stopWords = new ArrayList<String>(1);
        stopWords.add("strike");
        return stopWords;
    }

    /**
     * HtmlPageTable uses this to place its page table file in the same directory as the HTML file.
     */
    public String getDirName() {
        return m_file.getParent();
    }

    /**
     * HtmlPageTable derives its file name from this one, so report.html becomes report_html.xid.
     */
    public String getFileName() {
        return m_file.getName();
    }

    /**
     * The id is the request's print file name, not the HTML file's name.
     */
    public String getId() {
        return m_prtFileName;
    }

    public IndexableDocument getDocument(String keys) {
        throw new UnsupportedOperationException("getSpecific() method not implemented for IndexableHtmlDocument");
    };

    private HtmlPageTable createPageTable() {
        return new HtmlPageTable(this);
    }

    public boolean hasNext() {
        initializeIterator();
        return m_iterator.hasNext();
    }

    public IndexableDocument next() {
        initializeIterator();
        return m_iterator.next();
    }

    public void remove() {
        initializeIterator();
        m_iterator.remove();
    }

    private class HTMLDocumentIterator {

        /**
         * Starts at 1 and advances only for content pages, so skipped header and parameter entries
         * take no page numbers.
         */
        private int m_pageNum;
        private HtmlPageTable m_pageTable;
        private IndexableDocument m_next;
        private FileInputStream m_fileReader;
        private boolean m_isClosed = false;

        /**
         * The page table is opened first; if the HTML stream then fails to open, the page table is
         * closed before FileReadException propagates, so no reader stays open.
         */
        public HTMLDocumentIterator() {
            m_pageNum = 1;
            m_pageTable = createPageTable();
            m_pageTable.open();

            try {
                if (m_fileReader == null)
                    m_fileReader = new FileInputStream(m_file);
            }
            catch (FileNotFoundException e) {
                m_pageTable.close();
                throw new FileReadException(m_file.toString(), "unable to open file for indexing", e);

            }
        }

        public void close() {
            // m_isClosed lets close run more than once without effect; an IOException from the
            // HTML stream is only logged, so the page table still gets closed.
            if (!m_isClosed) {
                try {
                    if (m_fileReader != null) {
                        m_fileReader.close();
                    }
                }
                catch (IOException ioe) {
                    log.error("IOException encountered while closing file reader");
                }
                m_pageTable.close();
                m_isClosed = true;
            }
        }

        public boolean hasNext() {
            // Prefetches one document into m_next, so repeated hasNext calls read the page table
            // only once until next consumes that document.
            if (m_next == null) {
                m_next = getNext();
                if (m_next == null) {
                    return false;
                }
            }
            return true;
        }

        public IndexableDocument next() {
            IndexableDocument returnDoc = null;

            if (m_next != null) {
                returnDoc = m_next;
                m_next = null;
            } else {
                // When hasNext was not called first, next reads straight from the page table.
                returnDoc = getNext();
            }

            // Running out closes both files before NoSuchElementException is thrown.
            if (returnDoc == null) {
                this.close();
                throw new NoSuchElementException("next: No more elements.");
            }
            return returnDoc;
        }

        public void remove() {
            throw new UnsupportedOperationException("remove: Operation not supported.");
        }

        private IndexableDocument getNext() {
            IndexableDocumentImpl indexableDoc = null;
            PageTableEntry pte = null;
            try {
                IndexableElementImpl element = null;
                // skip header and parameter entries
                do {
                    pte = m_pageTable.readEntry();
                    if (pte == null) {
                        return indexableDoc;
                    }
                } while (((HtmlPageTable.HtmlPageTableEntry)pte).isHeaderEntry() || ((HtmlPageTable.HtmlPageTableEntry)pte).isParmEntry());
                // Post-increment uses the current number and then advances, so the first content
                // page gets the padded form of 1.
                indexableDoc =
                    new IndexableDocumentImpl(getPaddedPageNum(m_pageNum++),
                        new IndexableElement[] { element });

            }
            catch (IOException e) {
                // An IOException from the page table becomes an unchecked FileReadException that
                // names the HTML file.
                throw new FileReadException(m_file.toString(), "file read error creating index", e);

            }
            return indexableDoc;
        }

        private String getPaddedPageNum(int value) {
            String paddingStr = SearchConst.PADDING_STRINGS[0];
            String strNewValue = Integer.toString(value);
            // The shortfall indexes a table of ready-made padding strings; if the field length
            // were 5, page 42 would need 3 and take PADDING_STRINGS[3].
            int paddingRequired = SearchConst.HTML_PAGEFIELD_LENGTH - strNewValue.length();
            try {
                paddingStr = SearchConst.PADDING_STRINGS[paddingRequired];
            }
            catch (Exception e) {
                log.error("array bounds error while indexing " + m_prtFilePath);
                paddingStr = "0";
            }
            return paddingStr + strNewValue;
        }

        @SuppressWarnings("unused")
        private String readPageByEntry(PageTableEntry tableEntry) {
            String pageContent = null;
            Integer pageInt = tableEntry.getPage();
            Integer pageLen = tableEntry.getLength();

            // The buffer size comes from the entry's length, which HtmlPageTableEntry sets to 0
            // when that field is not numeric.
            byte[] pageBuf = new byte[pageLen];

            try {
                // Reads from the stream's current position rather than seeking to getOffset, so
                // pages are taken in the order their entries are read.
                m_fileReader.read(pageBuf);

                // Decoded with the platform's default charset.
                String pageContentInit = new String(pageBuf);

                // strip off leading and trailing <PRE> tags
                if (pageContentInit.startsWith("<PRE>") &&
                    pageContentInit.length() > SearchConst.HTML_PAGE_PREFORMATTED_BEGIN_LENGTH + SearchConst.HTML_PAGE_PREFORMATTED_END_LENGTH)
                    pageContent = pageContentInit.substring(SearchConst.HTML_PAGE_PREFORMATTED_BEGIN_LENGTH,
                        pageContentInit.length() - SearchConst.HTML_PAGE_PREFORMATTED_END_LENGTH - 1);
                else
                    pageContent = pageContentInit;
            }
            catch (IOException ioe) {
                System.out.println("IOE reading page " + pageInt.toString() + " from htmlFile");
                ioe.printStackTrace();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return pageContent;
        }

    }

    /**
     * Returns null, so callers get no IndexableDefinition from this source.
     */
    @Override
    public IndexableDefinition getDefinition() {
        return null;
    }
}
