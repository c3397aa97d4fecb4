package com.lorrovia.util.eli;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Program object for ELI Programs.getPrograms().
 * 
 * @see com.lorrovia.util.eli.Programs
 */
public class Program {

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/Program.java,v 1.5.2.1.2.2 2007/01/11 18:02:17 jdoe Exp $";

  /**
   * Fields start empty, so getters return "" rather than null until a setter is called.
   */
  private String prodLine = "";
  private String token = "";
  private String pgmcode = "";
  private String pgmname = "";
  private String syscode = "";
  private String sysname = "";
  private String type = "";

  /**
   * Titles are keyed by language code. Programs keeps instances in static caches and adds titles
   * to them on later loads, so one instance may be updated by several callers.
   */
  private Map<String, String> titleMap = Collections.synchronizedMap(new HashMap<String, String>());

  /**
   * Sets the prodLine value.
   *
   * @param setTo Sets prodLine to this value
   */
  public void setProdLine(String setTo) {
    prodLine = setTo;
  }

  /**
   * Sets the token value.
   *
   * @param setTo Sets token to this value
   */
  public void setToken(String setTo) {
    token = setTo;
  }

  /**
   * Sets the pgmcode value.
   *
   * @param setTo Sets pgmcode to this value
   */
  public void setProgramCode(String setTo) {
    pgmcode = setTo;
  }

  /**
   * Sets the pgmname value.
   *
   * @param setTo Sets pgmname to this value
   */
  public void setProgramName(String setTo) {
    pgmname = setTo;
  }

  /**
   * Sets the syscode value.
   *
   * @param setTo Sets syscode to this value
   */
  public void setSysCode(String setTo) {
    syscode = setTo;
  }

  /**
   * Sets the sysname value.
   *
   * @param setTo Sets sysname to this value
   */
  public void setSysName(String setTo) {
    sysname = setTo;
  }

  /**
   * Sets the title value for a specific language.
   *
   * @param language Language code to associate title with
   * @param setTo Sets title to this value
   */
  public void setTitle(String language, String setTo) {
    titleMap.put(language, setTo);
  }

  /**
   * Sets the type value.
   *
   * @param setTo Sets type to this value
   */
  public void setType(String setTo) {
    type = setTo;
  }

  /**
   * Gets the product line code for this program
   *
   * @return product line code
   */
  public String getProdLine() {
    return prodLine;
  }

  /**
   * Gets the token code for this program
   *
   * @return token code
   */
  public String getToken() {
    return token;
  }

  /**
   * Gets the program code for this program
   *
   * @return program code
   */
  public String getProgramCode() {
    return pgmcode;
  }

  /**
   * Gets the program name for this program
   *
   * @return program name
   */
  public String getProgramName() {
    return pgmname;
  }

  /**
   * Gets the system code for this program
   *
   * @return system code
   */
  public String getSysCode() {
    return syscode;
  }

  /**
   * Gets the system name for this program
   *
   * @return system name
   */
  public String getSysName() {
    return sysname;
  }

  /**
   * Gets the title for this program
   *
   * @param language Language code
   * @return title
   */
  public String getTitle(String language) {
    // A null or empty language falls back to "en_us", the same default Programs.getPrograms uses.
    // Returns null when no title was set for that language.
    if (language == null || language.length() < 1) {
      language = "en_us";
    }
    return titleMap.get(language);
  }

  /**
   * Gets whether this program is a menu.
   *
   * @return true if this program is a menu
   */
  public boolean isMenu() {
    // Comparing from the literal side makes a null type give false instead of an exception.
    return ("3".equals(type));  //See GEN.EXECUTABLE.Type
  }

}
