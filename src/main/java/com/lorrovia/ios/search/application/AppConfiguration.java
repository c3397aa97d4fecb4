package com.lorrovia.ios.search.application;

import com.lorrovia.ios.search.common.InitializationException;
import com.lorrovia.ios.util.ArgUtil;
import com.lorrovia.ios.util.IOUtil;
import com.lorrovia.rdtech.util.Lawson;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Configuration file containing system properties that are used by the
 * application. The configuration file by default is located at
 * search/search-config.xml under the Lawson gendir but it may be overridden by
 * setting a system property
 */
public final class AppConfiguration {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/application/Attic/AppConfiguration.java,v 1.1.2.7 2010/01/28 20:53:31 benb Exp $";

    /** A logging object associated with this class. */
    private static final Log s_log = LogFactory.getLog(AppConfiguration.class);

    /** The name of the XML configuration file */
    static final String DEFAULT_CONFIG_FILE = "search-config.xml";

    /** The name of the system property that contains the location of the file */
    static final String NODE_CONFIG_PROP = "com.lorrovia.ios.search.config";

    /** The single instance of this class */
    private static AppConfiguration s_instance;

    // Instance members...

    private List<DataAreaConfig> m_dataAreas = new ArrayList<DataAreaConfig>();

    /**
     * Creates a new instance of this class.
     */
    private AppConfiguration() {
        // A missing file is not an error. The instance is kept with an empty data-area list.
        File configFile = getConfigFile();
        if (!configFile.exists()) {
            if (s_log.isDebugEnabled()) {
                s_log.debug("configuration file not found: file="
                        + configFile.getAbsolutePath());
            }
        }
        else {
            initConfiguration(configFile);
        }
    }

    /**
     * Gets the one and only instance of this object.
     * 
     * @return the object for this class
     */
    public static synchronized AppConfiguration getInstance() {
        // Synchronized so concurrent first callers create only one instance. The file is read
        // once, and later edits are not picked up. If the constructor throws, s_instance stays
        // null and the next call tries again.
        if (s_instance == null) {
            s_instance = new AppConfiguration();
        }
        return s_instance;
    }

    /**
     * Gets the location of the configuration file.
     * 
     * @return a File object representing the location of the configuration
     *         file.
     */
    private File getConfigFile() {
        String configPath = System.getProperty(NODE_CONFIG_PROP);
        File configFile;
        if (configPath == null) {
            configFile = new File(new File(Lawson.gendir, "search"),
            DEFAULT_CONFIG_FILE);
        }
        else {
            configFile = new File(configPath);
        }
        if (s_log.isDebugEnabled()) {
            s_log.debug("Using configuration file " + configFile.getName());
        }
        return configFile;
    }

    /**
     * Initializes the configuration by parsing the XML configuration file
     */
    private void initConfiguration(File configFile) {

        // bis stays null if the stream cannot be opened. The finally block passes it to
        // IOUtil.close on every path.
        BufferedInputStream bis = null;
        try {
            // Create a SAX XML parser to read in the
            // configuration file
            bis = new BufferedInputStream(new FileInputStream(configFile));
            ConfigHandler handler = new ConfigHandler();
            try {
                // The default factory is not namespace-aware, so startElement receives the
                // qualified names that ConfigHandler matches on.
                SAXParserFactory factory = SAXParserFactory.newInstance();
                factory.setValidating(false);
                // Do not resolve external entities
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                SAXParser parser = factory.newSAXParser();
                parser.parse(bis, handler);
            } catch (ParserConfigurationException e) {
                throw new InitializationException("Parser cannot be created.", e);
            } catch (SAXParseException e) {
                throw new InitializationException(
                        "Invalid XML in configuration; line: "
                                + e.getLineNumber(), e);
            } catch (SAXException e) {
                throw new InitializationException(
                        "Error occurred while parsing XML.", e);
            } catch (IOException e) {
                throw new InitializationException(
                        "Error occurred while parsing XML.", e);
            }
            // Assigned only after a complete parse. Any failure propagates instead, so no partly
            // filled list is kept.
            m_dataAreas = handler.getDataAreas();
        }
        catch (FileNotFoundException e) {
            String msg = "Unable to find configuration file: "
                    + configFile.getAbsolutePath();
            s_log.error(msg, e);
            throw new InitializationException(msg, e);
        } finally {
            IOUtil.close(bis, s_log);
        }
    }

    /**
     * Gets the configuration for data areas.
     * 
     * @return the configuration for data areas.
     */
    public List<DataAreaConfig> getDataAreas() {
        return m_dataAreas;
    }

    // --------------------------------------------------------------------------
    private static class ConfigHandler extends DefaultHandler {
        /**
         * These come from the configuration element and must be read before any data-area, since
         * each data-area copies them when it starts.
         */
        private String m_webHost;
        private String m_webPort;
        private List<DataAreaConfig> m_dataAreas = new ArrayList<DataAreaConfig>();
        private DataAreaConfig m_current;

        /**
         * Override startElement to capture all of the node attributes for the
         * configuration.
         * 
         * @param uri
         *            The Namespace URI (see
         *            SAX documentation) for help.
         * @param localName
         *            The local name
         * @param name
         *            The qualified name (if namespace processing is not being
         *            performed, this will be empty).
         * @param attributes
         *            The specified or defaulted attributes
         * @throws SAXException
         *             if the element could not be parsed.
         */
        @Override
        public void startElement(String uri, String localName, String name,
                Attributes attributes) throws SAXException {
            /*
             * <?xml version="1.0" encoding="UTF-8" ?> <configuration
             * webHost="restHost" webPort="9080"> <data-area
             * name="dataAreaTemplate" rmid="rmidTemplate">
             * <registry host="throwawayHost" port="throwawayPort" /> </data-area>
             * </configuration>
             */

            if ("configuration".equals(name)) {
                m_webHost = ArgUtil.getNonEmptyAttribute(attributes, "webHost");
                m_webPort = ArgUtil.getNonEmptyAttribute(attributes, "webPort");
            }
            else if ("data-area".equals(name)) {
                String daName = ArgUtil.getNonEmptyAttribute(attributes, "name");
                String rmid = ArgUtil.getNonEmptyAttribute(attributes, "rmid");
                m_current = new DataAreaConfig(daName, rmid);
                // Web host and port are copied into every data area. Properties rejects a null
                // value with NullPointerException.
                m_current.addProperty("com.lorrovia.ios.web.host", m_webHost);
                m_current.addProperty("com.lorrovia.ios.web.port", m_webPort);
            }
            else if ("registry".equals(name)) {
                String host = ArgUtil.getNonEmptyAttribute(attributes, "host");
                String port = ArgUtil.getNonEmptyAttribute(attributes, "port");
                // Applies to the data-area opened most recently, so a registry element is expected
                // inside a data-area.
                m_current.setRegistryHost(host);
                // The port must be a decimal integer, otherwise Integer.parseInt throws
                // NumberFormatException.
                m_current.setRegistryPort(Integer.parseInt(port));
            }
        }

        @Override
        public void endElement(String uri, String localName, String name)
                throws SAXException {
            // Added at the end tag, so registry settings from child elements are already on the
            // object.
            if ("data-area".equals(name)) {
                m_dataAreas.add(m_current);
            }
        }

        List<DataAreaConfig> getDataAreas() {
            return m_dataAreas;
        }
    }
}
