package com.lorrovia.tesla.exec;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;

/**
 * TeslaEJBRemoteHome interface
 */
public interface TeslaEJBRemoteHome extends EJBHome {

  /**
   * CVS revision metadata.
   */
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/exec/Attic/TeslaEJBRemoteHome.java,v 1.1.4.1.2.1 2007/01/10 23:45:31 devuser2 Exp $";

  /**
   * default create method
   */
  public TeslaEJBRemote create() throws RemoteException,
      CreateException;

  
}
