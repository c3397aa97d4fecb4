/*
 * Local EJB view that runs a transaction in-process, with the caller supplying the context and the
 * user profile.
 */
package com.lorrovia.tesla.exec;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.rdtech.framework.LawsonContext;

import java.util.Map;

import javax.ejb.EJBLocalObject;

/**
 * tesla local interface.
 */
public interface TeslaEJBLocal extends EJBLocalObject {

  /**
   * CVS revision metadata.
   */
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/tesla/exec/Attic/TeslaEJBLocal.java,v 1.1.4.1 2006/12/19 18:31:31 devuser3 Exp $";

  /**
   * Unlike the remote view, the caller passes a ready LawsonContext and UserProfile instead of a
   * user name.
   */
  public StringBuffer invokeTeslaEJB(Map params, LawsonContext lawContext, boolean reset, UserProfile profile ) throws Exception;

  public String testEJB(String str) throws Exception;

}
