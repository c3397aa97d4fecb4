package com.lorrovia.ios.jobs.report.search;

/**
 * Constants of the report search: the document types and the sizes used
 * when the pages of an html report are indexed.
 */
public class SearchConst {

    /**
     * The types of report documents that are indexed.
     */
    public enum LawsonDocumentType { Html }

    /**
     * Length of the page number key of an indexed html page; shorter page
     * numbers are padded with leading zeros.
     */
    public static final int HTML_PAGEFIELD_LENGTH = 6;

    /**
     * PADDING_STRINGS[n] holds n zeros, for n from 0 to HTML_PAGEFIELD_LENGTH.
     */
    public static final String[] PADDING_STRINGS = {
        "", "0", "00", "000", "0000", "00000", "000000"
    };

    /**
     * Lengths of the "&lt;PRE&gt;" and "&lt;/PRE&gt;" tags around the text
     * of an html report page.
     */
    public static final int HTML_PAGE_PREFORMATTED_BEGIN_LENGTH = "<PRE>".length();
    public static final int HTML_PAGE_PREFORMATTED_END_LENGTH = "</PRE>".length();

    private SearchConst() {
    }
}
