/* Stand-in for the maker's persistence exceptions: a failure of the database itself. */
package com.lorrovia.rdtech.opf;

public class OPFRuntimeException extends RuntimeException {
    public OPFRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
