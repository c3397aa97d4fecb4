package com.lorrovia.tesla.exec;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;

/**
 * TeslaEJBLocalHome interface
 */
public interface TeslaEJBLocalHome extends EJBLocalHome {

  /**
   * CVS revision metadata.
   */
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/exec/Attic/TeslaEJBLocalHome.java,v 1.1.4.1 2006/12/19 18:31:31 devuser3 Exp $";

  /**
   * default create method
   */
  public TeslaEJBLocal create() throws CreateException;
}
