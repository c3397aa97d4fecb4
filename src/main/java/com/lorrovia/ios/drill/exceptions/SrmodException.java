package com.lorrovia.ios.drill.exceptions;

/**
 * Exception to indicate that something is wrong with the Srmod configuration
 * or data used to modify a drill rule
 */
public class SrmodException extends RuntimeException {
  /**
   * Unchecked, so callers need not declare it.
   */
  public SrmodException(String _message) {
    super(_message);
  }
  
  public SrmodException(String _message, Throwable _cause) {
    super(_message, _cause);
  }
}
