package com.lorrovia.rdtech.shared.action.config;

import com.lorrovia.rdtech.shared.action.exception.ConfigurationException;

import java.io.InputStream;

import javax.servlet.ServletContext;

/**
 * DefaultConfigurationFactory
 *
 *
 */
public class DefaultConfigurationFactory implements ConfigurationFactory {

	/**
	 * A single configuration is shared by all factory instances. It is built from the first
	 * context passed in, and later contexts receive that same object.
	 */
	private static ConfigurationImpl configuration;
    private static final String ACTIONS_CONFIG_FILE = "/WEB-INF/actions.xml";

	/**
	 * Get the Configuration object, loading it from the actions
	 * file on first use.
	 */
	public Configuration getConfiguration(ServletContext _context)
		throws ConfigurationException
	{
		if (configuration == null) {
			// If the file is missing, the stream is null. The parse then fails, ConfigurationImpl
			// throws, and nothing is cached.
			InputStream configStream = _context.getResourceAsStream(ACTIONS_CONFIG_FILE);
		    	configuration = new ConfigurationImpl(configStream);
		}
		return configuration;
	}
}
