/*
 * Remote EJB view offering two transaction entry points, each keyed by user name.
 */
package com.lorrovia.tesla.exec;

import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

import org.w3c.dom.Document;

/**
 * tesla interface
 */
public interface TeslaEJBRemote extends EJBObject {

  /**
   * CVS revision metadata.
   */
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/exec/Attic/TeslaEJBRemote.java,v 1.1.4.1 2006/12/19 18:31:31 devuser3 Exp $";

  /**
   * In TeslaEJB, params must hold "_PDL" and "_TKN"; the result is the returned flat message.
   */
  public StringBuffer invokeTeslaEJB(Map params, String webUser) throws RemoteException, Exception;

  /**
   * TeslaEJB collects the text children of the element named by _TKN into a map and runs the Map
   * variant.
   */
  public StringBuffer invokeTeslaEJB(Document xmlDoc, String webUser) throws RemoteException, Exception;
  
}
