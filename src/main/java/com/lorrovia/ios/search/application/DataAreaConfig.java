package com.lorrovia.ios.search.application;

import java.util.Properties;

/**
 * A configuration object containing properties for a data area.
 */
public final class DataAreaConfig {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/application/Attic/DataAreaConfig.java,v 1.1.2.2 2010/01/28 20:53:31 benb Exp $";

    /**
     * Name and rmid are fixed at construction. Registry host and port are set afterwards by the
     * configuration parser.
     */
    private final String m_name;
    private final String m_rmid;
    private final Properties m_properties = new Properties();
    private String m_registryHost;
    /**
     * Stays 0, and m_registryHost stays null, until a registry element sets them.
     */
    private int m_registryPort;

    /**
     * Creates a new instance of this class.
     * 
     * @param name
     *            the name of the data area
     * @param rmid
     *            the rmid used to create a session to the data area.
     */
    DataAreaConfig(String name, String rmid) {
        m_name = name;
        m_rmid = rmid;
    }

    /**
     * Gets the aggregated properties for the data area.
     * 
     * @return a collection of properties
     */
    public Properties getProperties() {
        // Returns the live Properties object, so changes made through it are seen by this config.
        return m_properties;
    }

    /**
     * Adds a property to this data area configuration. If a property with the
     * key name already exists it is replaced.
     * 
     * @param key the key
     * @param value the value
     */
    void addProperty(String key, String value) {
        // Properties is a Hashtable, so a null key or value throws NullPointerException.
        m_properties.setProperty(key, value);
    }

    /**
     * Gets the RMID used to create a session to a data area
     * 
     * @return a string representing the rmid.
     */
    public String getRMID() {
        return m_rmid;
    }

    /**
     * Gets the name of the data area
     * 
     * @return a string representing the name of the data area.
     */
    public String getName() {
        return m_name;
    }

    /**
     * Gets the host name of this data area's registry host.
     * 
     * @return the host name
     */
    public String getRegistryHost() {
        return m_registryHost;
    }

    /**
     * Sets the name of the configuration's registry host for the data area
     * container.
     * 
     * @param registryHost
     *            the host name
     */
    void setRegistryHost(String registryHost) {
        m_registryHost = registryHost;
    }

    /**
     * Gets the port number of the data area's registry.
     * 
     * @return the port number
     */
    public int getRegistryPort() {
        return m_registryPort;
    }

    /**
     * Sets the port number of the configurations's data area registry
     * 
     * @param registryPort
     *            the port number of the registry host
     */
    void setRegistryPort(int registryPort) {
        m_registryPort = registryPort;
    }

    @Override
    public String toString() {
        // Example output: "[da1, rm1, {}, reghost, 9080]".
        StringBuilder bldr = new StringBuilder();
        bldr.append("[").append(m_name).append(", ").append(m_rmid).append(
                ", ").append(m_properties).append(", ").append(m_registryHost)
                .append(", ").append(m_registryPort).append("]");
        return bldr.toString();
    }
}
