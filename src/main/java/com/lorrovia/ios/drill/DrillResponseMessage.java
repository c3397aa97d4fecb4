/*
 * Holds a drill response in memory: a payload object, its content type, and named string
 * parameters kept in a HashMap.
 */
package com.lorrovia.ios.drill;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.ResponseMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DrillResponseMessage implements ResponseMessage {
  //  CVS revision tracking string.
  public static final String WhatStr =
    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/Attic/DrillResponseMessage.java,v 1.3.2.1.2.2 2007/01/11 18:01:56 asmith Exp $" ;
  private Object payload;
  private String contentType;

  /**
   * Setting an existing name replaces its value, and names come back in no fixed order.
   */
  private Map<String, String> parameters = new HashMap<String, String>();

  @Override
  public String getParameter(String name) {
    return parameters.get(name);
  }

  @Override
  public Iterator getParameterNames() {
    return parameters.keySet().iterator();
  }

  @Override
  public void setParameter(String name, String value) {
    parameters.put(name, value);
  }

  @Override
  public String removeParameter(String name) {
    // Returns the value that was removed, or null if the name was absent.
    return parameters.remove(name);
  }

  @Override
  public String getContentType() {
    return contentType;
  }

  @Override
  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  @Override
  public Object getPayload() throws AgentException {
    return payload;
  }

  @Override
  public void setPayload(Object payload) throws AgentException {
    this.payload = payload;
  }

  /**
   * Sets both fields together; the one-argument form leaves the current content type unchanged.
   */
  @Override
  public void setPayload(String contentType, Object payload) throws AgentException {
    // No need to worry about types for now.
    this.contentType = contentType;
    this.payload = payload;
  }
}
