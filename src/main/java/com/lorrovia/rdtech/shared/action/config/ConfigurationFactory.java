/*
 * Contract for obtaining the action Configuration for a servlet context.
 */
package com.lorrovia.rdtech.shared.action.config;

import com.lorrovia.rdtech.shared.action.exception.ConfigurationException;

import javax.servlet.ServletContext;

/**
 * ConfigurationFactory
 *
 *
 */
public interface ConfigurationFactory
{
    /**
     * Failures loading it surface as ConfigurationException.
     */
    public Configuration getConfiguration(ServletContext _context)
        throws ConfigurationException;
}
