/*
 * Attachment that reports RuleType.URL as its type and carries a public URL scheme string.
 */
package com.lorrovia.ios.drill.rule;

public class UrlAttachment extends Attachment {

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/UrlAttachment.java,v 1.3.2.1 2006/12/19 18:30:07 devone Exp $";


  public String urlScheme;


  public RuleType getType (){
    return RuleType.URL;
  }

}
