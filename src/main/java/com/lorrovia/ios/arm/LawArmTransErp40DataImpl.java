package com.lorrovia.ios.arm;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is the second step in the implementation of the ARM API for Erp Servers(platform specific).
 * It extends the LawArmTransErp40 class in order to create a specific Data Transaction.
 * <p>
 * This class overrides necessary abstract methods to initialize, update and control for an ERP 
 * Data transaction instance.
 * </p>
 */
public class LawArmTransErp40DataImpl extends LawArmTransErp40
{
  /**
   * Member that identifies the class's specific What string(tagged by the CVS archive/version)
   * Used for debugging if necessary.
   */
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/arm/Attic/LawArmTransErp40DataImpl.java,v 1.1.10.1.2.1 2007/01/10 22:52:00 cvsuser Exp $";

  private static Log s_log = LogFactory.getLog(LawArmTransErp40DataImpl.class);

  /** Transaction context field constants **/
  public static final String TRAN_CXT_USER = "user";
  public static final int TRAN_CXT_IDX_USER = 0;
  
  /** Transaction Filter Fields */
  public static final String DATA_IMPL = "DATA";
  public static final String USERNAME = "USERNAME";
    
  static
  {
    // Runs after the superclass's static initializer, so the shared factory is already set. The
    // boolean result is ignored, and failures are only logged.
    setUp();
  }
  
  /** Constructor that only calls the super class. */
  public LawArmTransErp40DataImpl()
  {
    super();
  }
  
  /** Constructor that only calls the super class. */
  public LawArmTransErp40DataImpl(Map _filters)
  {
    super(_filters);
  }

  /**
   * Does one-time initialization necessary for the ARM Api to work.
   * This method must be called once per JVM and is called once
   * when this class is initialized. May be called again when starting
   * a different implementations Api(e.g. Drill vs. Data)
   */
  private static boolean setUp()
  {
    // Order matters: the application and the transaction definition are both built from s_appDefn.
    // The first failing step stops the rest.
    if (setAppDefinition())
    {
      if (setArmApplication() && setTranDefinition())
      {
        return true;
      }
      else return false;
    }
    else return false;
  }
  
  /**
   * Checks this implementation's filter for compatability with class level filters
   */
  protected boolean checkFilters(Map _filters)
  {
    // The DATA implementation must be switched on with ON or TRUE before any per-request filter
    // counts.
    if (!LawsonArmDataLocator.isFilterValueOK(DATA_IMPL, IMPL_ON) &&
        !LawsonArmDataLocator.isFilterValueOK(DATA_IMPL, IMPL_TRUE) )
      return false;

    // With no request filters, every request is measured while the implementation is enabled.
    if ( _filters == null || _filters.size() == 0 )
      return true;

    // USERNAME is checked only when the map holds it, and other keys are ignored. Its value must
    // be a String.
    if (_filters.containsKey(USERNAME))
    {
      if (!LawsonArmDataLocator.isFilterValueOK(USERNAME, (String)_filters.get(USERNAME)))
        return false;
    }

    return true;
  }

  /**
   * Creates the static ArmApplicationDefinition used by all instances of the interface.
   *
   * @return True if successful, false otherwise.
   */      
  private static boolean setAppDefinition()
  {
    // Requires a non-null s_armTranFactory; a null factory throws here during class
    // initialization.
    s_appDefn = s_armTranFactory.newArmApplicationDefinition("Lawson Erp-Data Application Defn", null, null);
    if (s_appDefn == null)
    {
      if (s_log.isInfoEnabled()) s_log.info("Could not create newArmApplicationDefinition(..)");
      return false;
    }
    return true;
  }
  
  /**
   * Creates the static ArmApplication used by all instances of the interface.
   *
   * @return True if successful, false otherwise.
   */
  private static boolean setArmApplication()
  {
    s_armApp = s_armTranFactory.newArmApplication(s_appDefn, "Lawson Erp/Data Application", null, null);
    if (s_armApp == null)
    {
      if (s_log.isInfoEnabled()) s_log.info("Could not create newArmApplication(..)");
      return false;
    }
    return true;
  }

  /**
   * Creates the static ArmIdentityPropertiesTransaction used by the ArmTransactionDefinition.
   *
   * @return True if successful, false otherwise.
   */
  private static boolean setTranIdentityProperties()
  {
    // Position in this names array is the context index, so "user" at 0 matches TRAN_CXT_IDX_USER.
    s_identPropTrans = s_armTranFactory.newArmIdentityPropertiesTransaction(null, null,
        new String []{TRAN_CXT_USER}, null);
    if (s_identPropTrans == null)
    {
      if (s_log.isInfoEnabled()) s_log.info("Could not create newArmIdentityPropertiesTransaction(..)");
      return false;
    }
    return true;
  }
  
  /**
   * Creates the static ArmTransactionDefinition used by this interface.
   *
   * @return True if successful, false otherwise.
   */
  private static boolean setTranDefinition()
  {
    // Its result is not checked, so the definition is created even when the identity properties
    // are null.
    setTranIdentityProperties();
    s_tranDefn = s_armTranFactory.newArmTransactionDefinition(s_appDefn, "Lawson Erp/Data Transaction Defn", s_identPropTrans, null);
    if (s_tranDefn == null)
    {
      if (s_log.isInfoEnabled()) s_log.info("Could not create newArmTransactionDefinition(..)");
      return false;
    }
    return true;
  }
}
