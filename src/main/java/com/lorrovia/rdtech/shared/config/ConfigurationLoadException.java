package com.lorrovia.rdtech.shared.config;

import com.lorrovia.rdtech.shared.util.InfrastructureException;

/**
 *  Unchecked exception to notify of configuration load problems.
 */
public class ConfigurationLoadException
  extends InfrastructureException
{
  /**
   * Constructor.
   * 
   * @param _message the error message.
   */
  public ConfigurationLoadException(String _message)
  {
    super(_message);
  }

  /**
   * Constructor.
   * 
   * @param _message the error message.
   * @param _cause the Throwable which caused this one.
   */
  public ConfigurationLoadException(String _message, Throwable _cause)
  {
    super(_message, _cause);
  }

}
