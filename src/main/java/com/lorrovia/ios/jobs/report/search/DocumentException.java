package com.lorrovia.ios.jobs.report.search;

/**
 * Unchecked, so throws clauses naming it only document it, and callers are not forced to catch it.
 */
public class DocumentException extends RuntimeException {

    /**
     * constructor: create a runtime exception
     * 
     * @param _message exception message
     */
    public DocumentException(String _message) {
        super(_message);
    }

    /**
     * constructor: create a runtime exception
     * 
     * @param _message exception message
     * @param _cause underlying exception
     */
    public DocumentException(String _message, Throwable _cause) {
        super(_message, _cause);
    }
}
