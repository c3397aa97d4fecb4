package com.lorrovia.rdtech.shared.util;

/**
 * <code>FactoryUtils</code> provides several static methods for operating
 * on interfaces, implementations and derivative classes that follow
 * the Java enterprise service factory patterns.
 */
public class FactoryUtils
{

  /**
   * Instantiate a new instance of the specified class.
   * 
   * @param _class  Fully qualified name of the class to instantiate.
   * @return  A new instance of the specified class name.
   * @throws InfrastructureException
   */
  public static final Object createInstance(
      String _class)
      throws InfrastructureException
  {
    Object instance = null;
    
    try
    {
      // The class needs an accessible no-argument constructor. Exceptions thrown by that
      // constructor pass through unwrapped, and a null name fails with NullPointerException rather
      // than InfrastructureException.
      instance = Class.forName(_class).newInstance();
    }
    catch (ClassNotFoundException e)
    {
      throw new InfrastructureException(e.getMessage(), e);
    }
    catch (InstantiationException e)
    {
      throw new InfrastructureException(e.getMessage(), e);
    }
    catch (IllegalAccessException e)
    {
      throw new InfrastructureException(e.getMessage(), e);
    }
    
    return instance;
  }
  
}
