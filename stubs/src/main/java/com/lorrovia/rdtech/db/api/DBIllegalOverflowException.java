/* Stand-in for the maker's record API: a value too large for its field. */
package com.lorrovia.rdtech.db.api;

public class DBIllegalOverflowException extends RuntimeException {
    public DBIllegalOverflowException(String message) {
        super(message);
    }
}
