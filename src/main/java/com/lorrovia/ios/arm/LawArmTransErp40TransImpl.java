package com.lorrovia.ios.arm;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is the second step in the implementation of the ARM API for Erp Servers(platform specific).
 * It extends the LawArmTransErp40 class in order to create a specific Transaction Transaction.
 * <p>
 * This class overrides necessary abstract methods to initialize, update and control for an ERP 
 * Transaction transaction instance.
 * </p>
 */
public class LawArmTransErp40TransImpl extends LawArmTransErp40
{
  /**
   * Member that identifies the class's specific What string(tagged by the CVS archive/version)
   * Used for debugging if necessary.
   */
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/arm/Attic/LawArmTransErp40TransImpl.java,v 1.1.10.1.2.1 2007/01/10 22:52:00 cvsuser Exp $";

  private static Log s_log = LogFactory.getLog(LawArmTransErp40TransImpl.class);

  /** Transaction context field constants **/
  public static final String TRAN_CXT_SYSTEM = "system";
  public static final String TRAN_CXT_SERVICE = "service";
  public static final String TRAN_CXT_USER = "user";
  public static final String TRAN_CXT_TOKEN = "_TKN";
  public static final String TRAN_CXT_PRODLINE  = "_PDL";

  /**
   * Each index must equal the position of the matching name in setTranIdentityProperties;
   * performSetContext relies on that pairing.
   */
  public static final int TRAN_CXT_IDX_SYSTEM = 0;
  public static final int TRAN_CXT_IDX_SERVICE = 1;
  public static final int TRAN_CXT_IDX_USER = 2;
  public static final int TRAN_CXT_IDX_TOKEN = 3;
  public static final int TRAN_CXT_IDX_PRODLINE  = 4;

  public static final String TRANS_IMPL = "TRANS";
  public static final String TRANSON = "ON";
  
  static
  {
    // Runs after the superclass's static initializer, so the shared factory is available. The
    // result is discarded, and failures only log.
    setUp();
  }

  /** Constructor that only calls the super class. */
  public LawArmTransErp40TransImpl()
  {
    super();
  }

  /** Constructor that only calls the super class. */
  public LawArmTransErp40TransImpl(Map _filters)
  {
    super(_filters);
  }

  /**
   * Does one-time initialization necessary for the ARM Api to work.
   * This method must be called once per JVM and is called once
   * when this class is initialized. May be called again when starting
   * a different implementations Api(e.g. Transact vs. Data)
   */
  private static boolean setUp()
  {
    // s_appDefn must exist before the application and the transaction definition, which both use
    // it. The first failure ends setup.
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
    // The TRANS implementation must be enabled with ON or TRUE before request filters apply.
    if (!LawsonArmDataLocator.isFilterValueOK(TRANS_IMPL, IMPL_ON) &&
        !LawsonArmDataLocator.isFilterValueOK(TRANS_IMPL, IMPL_TRUE) )
      return false;

    // A null or empty map accepts every request of an enabled implementation.
    if ( _filters == null || _filters.size() == 0 )
      return true;

    // Both USERNAME and FORMID are checked, each only when present, and each value is cast to
    // String. A failure on either filters the transaction out.
    if (_filters.containsKey("USERNAME"))
    {
      if (!LawsonArmDataLocator.isFilterValueOK("USERNAME", (String)_filters.get("USERNAME")))
        return false;
    }

    if (_filters.containsKey("FORMID"))
    {
      if (!LawsonArmDataLocator.isFilterValueOK("FORMID", (String)_filters.get("FORMID")))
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
    // Requires a non-null s_armTranFactory; a null factory throws during class initialization.
    s_appDefn = s_armTranFactory.newArmApplicationDefinition("Lawson Erp-Trans Application Defn", null, null);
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
    s_armApp = s_armTranFactory.newArmApplication(s_appDefn, "Lawson Erp/Trans Application", null, null);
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
    // The order system, service, user, _TKN, _PDL gives indexes 0 to 4. Reordering this array
    // without the TRAN_CXT_IDX_* constants sends context values to the wrong names.
    s_identPropTrans = s_armTranFactory.newArmIdentityPropertiesTransaction(null, null,
        new String []{TRAN_CXT_SYSTEM,TRAN_CXT_SERVICE,TRAN_CXT_USER,TRAN_CXT_TOKEN,TRAN_CXT_PRODLINE}, null);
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
    // Its result is not checked; the definition is built even if the identity properties are null.
    setTranIdentityProperties();
    s_tranDefn = s_armTranFactory.newArmTransactionDefinition(s_appDefn, "Lawson Erp/Trans Transaction Defn", s_identPropTrans, null);
    if (s_tranDefn == null)
    {
      if (s_log.isInfoEnabled()) s_log.info("Could not create newArmTransactionDefinition(..)");
      return false;
    }
    return true;
  }
}
