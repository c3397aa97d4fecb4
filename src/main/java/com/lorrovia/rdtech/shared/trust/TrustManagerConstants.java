/*
 * Holds the configuration key naming the TrustManager class, and the class TrustManagerFactory
 * uses when that key is unset.
 */
package com.lorrovia.rdtech.shared.trust;

/**
 *  Shared trust manager constants.
 */
public interface TrustManagerConstants
{
  public static final String TRUST_MANAGER_KEY = "service.trust.TrustManager";
  public static final String DEFAULT_TRUST_MANAGER = "com.lorrovia.rdtech.shared.trust.NullTrustManager";
}
