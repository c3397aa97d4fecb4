package com.lorrovia.ios.localization.language;

import com.lorrovia.ios.localization.language.impl.LanguageServiceImpl;

/**
 * LanguageServiceFactory.
 * 
 * Factory routine to return reference to code that implements the LanguageService
 * interface.
 * 
 */

public class LanguageServiceFactory {
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/localization/language/Attic/LanguageServiceFactory.java,v 1.1.2.2 2007/01/05 21:37:12 asmith Exp $";

  /**
   * Static method to return a LanguageService reference
   * 
   * @return LanguageService
   */

  public static LanguageService getLanguageService() {
    // Returns a new instance on every call, so no service state is shared between callers.
    return new LanguageServiceImpl();
  }

}
