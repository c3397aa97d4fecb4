package com.lorrovia.rdtech.shared.util;

/**
 * <code>InfrastructureException</code> is thrown by infrastructure
 * components of the product suite. These exceptions are normally the
 * result when an error occurred while trying to instantiate a service
 * required by a client.
 */
public class InfrastructureException extends RuntimeException
{

  /**
   * Create an <CODE>InfrastructureException</CODE> with the given
   * diagnostic information.
   * 
   * @param _message  Diagnostic message.
   */
  public InfrastructureException(
      String _message)
  {
    // Unchecked, so callers of the factory methods need not declare or catch it.
    super(_message);
  }
  
  
  /**
   * Create an <CODE>InfrastructureException</CODE> with the given
   * diagnostic information and root cause.
   * 
   * @param _message  Diagnostic message.
   * @param _cause    Root cause exception.
   */
  public InfrastructureException(
      String _message,
      Throwable _cause)
  {
    // The cause is kept so the original ClassNotFoundException or similar stays in the stack
    // trace.
    super(_message, _cause);
  }

}
