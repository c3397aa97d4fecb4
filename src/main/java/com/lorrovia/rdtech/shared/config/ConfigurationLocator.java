package com.lorrovia.rdtech.shared.config;

import java.net.URL;

import org.apache.commons.configuration.CompositeConfiguration;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.SystemConfiguration;

/**
 * Locator for runtime configurations. Note that this method only loads the properties one time.
 * If properties are modified in any way after the initial load, then the behavior is undefined.
 * <p>
 * The currency order of specification for this locator object is as follows:
 * <ol>
 * <li>System Properties
 * <li>Registered Runtime Configuration(s)
 * <li>Default Configuration (via classloader)
 * </ol>
 * 
 */
public final class ConfigurationLocator
{
  private static final String DEFAULT_CONFIGURATION_FILE = "com/lorrovia/rdtech/shared/config/default.properties";
  private static CompositeConfiguration s_configuration;
  private static CompositeConfiguration s_registeredConfiguration;
  private static Configuration s_defaultConfiguration;
  private static Configuration s_systemPropertyConfiguration;

  /**
   * Returns the configuration object that holds all the properties for the runtime application.
   * <p>
   * The configuration follows the following currency: <i>[system configuration]</i>, followed by 
   * <i>[runtime configuration]</i>, followed by <i>[default configuration]</i>. 
   * 
   * @return a runtime configuration object.
   */
  synchronized public static Configuration getConfiguration()
  {
    if (s_configuration == null)
    {
      CompositeConfiguration configuration = new CompositeConfiguration();
      Configuration systemConfiguration = getSystemPropertyConfiguration();
      Configuration registeredConfiguration = getRegisteredConfiguration();
      Configuration defaultConfiguration = getDefaultConfiguration();
      configuration.addConfiguration(systemConfiguration);
      configuration.addConfiguration(registeredConfiguration);
      if (defaultConfiguration != null)
      {
        configuration.addConfiguration(defaultConfiguration);
      }
      s_configuration = configuration;
    }
    return s_configuration;
  }

  /**
   * Registers a runtime configuration instance with this class.
   * 
   * @param _configuration the configuration to register.
   */
  synchronized public static void registerRuntimeConfiguration(Configuration _configuration)
  {
    CompositeConfiguration registeredConfiguration = getRegisteredConfiguration();
    registeredConfiguration.addConfiguration(_configuration);
  }

  /**
   * Loads the default configuration file to provide a minimal configuration base to the application.
   * 
   * @return the default configuration or null if the default configuration could not be found
   * @throws ConfigurationLoadException if the configuration could not be loaded.
   */
  private static Configuration getDefaultConfiguration()
  {
    if (s_defaultConfiguration == null)
    {
      try
      {
        // Attempt to load the default configuration file from the classpath
        URL defaultConfiguration = ConfigurationLocator.class.getClassLoader().getResource(DEFAULT_CONFIGURATION_FILE);
        if (defaultConfiguration != null)
        {
          s_defaultConfiguration = new PropertiesConfiguration(defaultConfiguration);
        }
      }
      catch (ConfigurationException e)
      {
        throw new ConfigurationLoadException(e.getMessage(), e);
      }
    }
    return s_defaultConfiguration;
  }

  /**
   * Returns the configuration that holds all the registered runtime configurations.
   * 
   * @return a composite configuration object.
   */
  private static CompositeConfiguration getRegisteredConfiguration()
  {
    if (s_registeredConfiguration == null)
    {
      s_registeredConfiguration = new CompositeConfiguration();
    }
    return s_registeredConfiguration;
  }

  /**
   * Returns the system runtime configuration.
   * 
   * @return a system properties configuration.
   */
  private static Configuration getSystemPropertyConfiguration()
  {
    if (s_systemPropertyConfiguration == null)
    {
      s_systemPropertyConfiguration = new SystemConfiguration();
    }
    return s_systemPropertyConfiguration;
  }

  /**
   * Private constructor, this class is not instantiable.
   */
  private ConfigurationLocator()
  {
    super();
  }
}
