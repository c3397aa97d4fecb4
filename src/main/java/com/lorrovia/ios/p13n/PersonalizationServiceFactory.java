package com.lorrovia.ios.p13n;

import com.lorrovia.ios.p13n.impl.PersonalizationServiceImpl;

/**
 * Simple factory for PersonalizationService
 */
public class PersonalizationServiceFactory {

  /**
   * Builds a new PersonalizationServiceImpl on every call; no instance is cached or shared.
   */
  public static PersonalizationService getPersonalizationService() {
    return new PersonalizationServiceImpl();
  }
}
