/* Stand-in for the maker's persistence exceptions: a record with the same unique key exists. */
package com.lorrovia.rdtech.opf;

public class OPFDuplicateElementException extends Exception {
    public OPFDuplicateElementException(String message) {
        super(message);
    }
}
