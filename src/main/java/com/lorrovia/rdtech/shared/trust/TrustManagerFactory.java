package com.lorrovia.rdtech.shared.trust;

import com.lorrovia.rdtech.shared.config.ConfigurationLocator;
import com.lorrovia.rdtech.shared.util.FactoryUtils;

import org.apache.commons.configuration.Configuration;

/**
 *  Manufactory for trust managers.
 *  <p>
 *  Uses the same configuration parameters as all other shared
 *  componets.
 *  <p>
 *  Configuration parameters:<br>
 *  <code>service.trust.TrustManager</code> - implementation of the TrustManager interface.
 */
public class TrustManagerFactory
{
  private static TrustManager s_trustManager;

  /**
   * Returns the shared TrustManager instance, creating it on first use.
   * <p>
   * The TrustManager implementation returned by this method is dependent
   * on how the runtime configuration is established. The following configuration
   * parameters are recognized:<br>
   * <code>service.trust.TrustManager</code>
   *
   * @return the TrustManager instance.
   */
  public static final TrustManager getTrustManager()
  {
    synchronized (TrustManagerFactory.class)
    {
      if (s_trustManager == null)
      {
        Configuration configuration = ConfigurationLocator.getConfiguration();
        String trustManagerClass = configuration.getString( TrustManagerConstants.TRUST_MANAGER_KEY );
        if( trustManagerClass == null )
        {
          trustManagerClass = TrustManagerConstants.DEFAULT_TRUST_MANAGER;
        }
        s_trustManager = (TrustManager) FactoryUtils.createInstance(trustManagerClass);
      }
    }
    return s_trustManager;
  }


  /**
   * Private constructor for synthetic manufactory class.
   * All methods for this class should be static.
   */
  private TrustManagerFactory()
  {
    super();
  }
}
