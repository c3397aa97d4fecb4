/* Stand-in for the maker's persistence exceptions: the record was changed or removed since it was read. */
package com.lorrovia.rdtech.opf;

public class OPFStaleElementException extends RuntimeException {
    public OPFStaleElementException(String message) {
        super(message);
    }
}
