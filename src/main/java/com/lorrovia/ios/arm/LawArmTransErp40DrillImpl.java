package com.lorrovia.ios.arm;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is the second step in the implementation of the ARM API for Erp Servers(platform specific).
 * It extends the LawArmTransErp40 class in order to create a specific Drill Transaction.
 * <p>
 * This class overrides necessary abstract methods to initialize, update and control for an ERP 
 * Drill transaction instance.
 * </p>
 */
public class LawArmTransErp40DrillImpl extends LawArmTransErp40
{
  /**
   * Member that identifies the class's specific What string(tagged by the CVS archive/version)
   * Used for debugging if necessary.
   */
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/arm/Attic/LawArmTransErp40DrillImpl.java,v 1.1.10.1.2.1 2007/01/10 22:52:00 cvsuser Exp $";

  private static Log s_log = LogFactory.getLog(LawArmTransErp40DrillImpl.class);

  /** Transaction context field constants **/
  public static final String TRAN_CXT_USER = "user";
  public static final int TRAN_CXT_IDX_USER = 0;
  
  /** Transaction Filter Fields */
  public static final String DRILL_IMPL = "DRILL";
  public static final String USERNAME = "USERNAME";
  public static final String FORMID   = "FORMID";
    
  static
  {
    // Runs after the superclass's static initializer, so the shared factory is already set. The
    // result is ignored, and failures are only logged.
    setUp();
  }
  
  /** Constructor that only calls the super class. */
  public LawArmTransErp40DrillImpl()
  {
    super();
  }
  
  /** Constructor that only calls the super class. */
  public LawArmTransErp40DrillImpl(Map _filters)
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
    // The application and the transaction definition both depend on s_appDefn, so a failure stops
    // the later steps.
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
    // The DRILL implementation must be enabled with ON or TRUE before request filters are
    // considered.
    if (!LawsonArmDataLocator.isFilterValueOK(DRILL_IMPL, IMPL_ON) &&
        !LawsonArmDataLocator.isFilterValueOK(DRILL_IMPL, IMPL_TRUE) )
      return false;

    // An absent or empty filter map accepts every request once the implementation is enabled.
    if ( _filters == null || _filters.size() == 0 )
      return true;

    // Only USERNAME is examined, and only when present. The value is cast to String.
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
    // Needs a non-null s_armTranFactory; otherwise this throws during class initialization.
    s_appDefn = s_armTranFactory.newArmApplicationDefinition("Lawson Erp-Drill Application Defn", null, null);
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
    s_armApp = s_armTranFactory.newArmApplication(s_appDefn, "Lawson Erp/Drill Application", null, null);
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
    // Array position gives the context index: "user" at 0 pairs with TRAN_CXT_IDX_USER.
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
    // The return value is ignored, so a null s_identPropTrans still goes into the definition.
    setTranIdentityProperties();
    s_tranDefn = s_armTranFactory.newArmTransactionDefinition(s_appDefn, "Lawson Erp/Drill Transaction Defn", s_identPropTrans, null);
    if (s_tranDefn == null)
    {
      if (s_log.isInfoEnabled()) s_log.info("Could not create newArmTransactionDefinition(..)");
      return false;
    }
    return true;
  }
}
