/* Stand-in for the maker's record API: a filter or condition that cannot be evaluated. */
package com.lorrovia.rdtech.db.api;

public class EvaluatorException extends RuntimeException {
    public EvaluatorException(String message) {
        super(message);
    }
}
