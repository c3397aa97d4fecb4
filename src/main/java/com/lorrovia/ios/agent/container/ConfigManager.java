/*
 * Loads an XML configuration file once into a lazily created singleton, keeps its top-level
 * parameter elements as a synchronized map of global parameters, and can write changes back to the
 * same file. The constructor parses the file that findConfigFile locates, fills the map and adds
 * defaults for three keys. Readers then get values through getGlobalParameter, where a system
 * property of the same name takes precedence. configureAgentContainer walks the broker and agent
 * elements of the same parsed document and hands them to an AgentContainer. setGlobalParameter
 * marks the manager modified, and run or saveConfig merge the map back into the document before
 * writing it over the file.
 */
package com.lorrovia.ios.agent.container;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.util.DomSerializer;
import com.lorrovia.rdtech.util.Lawson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Manages the configuration of the Agent Container by reading the
 * configuration from a file.
 *
 */
public class ConfigManager
    implements Runnable
{
    static public final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/container/Attic/ConfigManager.java,v 1.1.4.1.2.4 2009/08/26 03:30:12 jdoe Exp $";

    private static final Log log = LogFactory.getLog( ConfigManager.class );

    /**
     * Volatile so that the double-checked null test in getInstance sees a fully constructed
     * instance written by another thread. It stays null if construction threw, so the next call
     * tries again.
     */
    private static volatile ConfigManager s_configManager;
    private static String s_configFileLocation;

    /**
     * Returns the single instance of the configuration manager.
     * 
     * @return ConfigManager
     * @throws AgentException 
     */
    public static ConfigManager getInstance()
        throws AgentException
    {
        if ( log.isDebugEnabled() ) {
            log.debug( "configuration mananger requested" );
        }
        
        // The first check runs without the lock, which keeps calls after creation cheap. The
        // second check inside the lock stops two threads that both saw null from each parsing the
        // file and building separate instances.
        if ( s_configManager == null ) {
            synchronized ( ConfigManager.class ) {
                if ( s_configManager == null ) {
                    if ( log.isDebugEnabled() ) {
                        log.debug( "creating new configuration mananger" );
                    }
                
                    s_configManager = new ConfigManager();
                }
            }
        }

        return s_configManager;
    }

    /** 
     * Returns the config file as specified by the config file location system 
     * property.
     * 
     * @return File
     * @throws AgentException 
     */
    private static File findConfigFile()
        throws AgentException
    {
        // The system property com.lorrovia.ios.config wins. Otherwise the path is built from
        // Lawson.lawdir, e.g. a lawdir of /opt/law gives /opt/law/system/iosconfig.xml.
        String fileLoc = System.getProperty(
            "com.lorrovia.ios.config",
            Lawson.lawdir + "/system/iosconfig.xml" );

        File file = new File( fileLoc );
        
        try {
            if ( log.isDebugEnabled() ) {
                log.debug( "using " + file.getCanonicalPath() + " as config " +
                        "file" );
            }
        } catch ( IOException ioe ) {
            if ( log.isWarnEnabled() ) {
                log.warn( "error accessing config file canonical path", ioe );
            }
        }
        
        // Only existence is checked here. A directory or unreadable file at that path passes this
        // test and fails later, when the constructor opens it.
        if ( file.exists() == false ) {
            if ( log.isErrorEnabled() ) {
                log.error( "unable to locate config file: " + fileLoc );
            }
            
            throw new AgentException( "CONFIGURATION_ERROR" );
        }
            
        return file;
    }

    /**
     * Global parameters keyed by name. The constructor wraps them in a synchronized map, so single
     * get and put calls from several threads are serialized, while iterating still needs the
     * explicit lock taken in getGlobalParameterNames.
     */
    private Map<String,String> m_globalParameters;
    /**
     * The parsed configuration tree is kept after construction because configureAgentContainer
     * reads broker and agent elements from it and saveConfig edits and rewrites it.
     */
    private Document m_document;
    /**
     * Set by setGlobalParameter and cleared only after saveConfig has written the file. run
     * therefore skips the write when nothing changed or the last save succeeded.
     */
    private boolean m_modified;
    
    /**
     * Constructs a new configuration manager by reading the specified
     * configuration file.
     * 
     * @throws AgentException
     */
    private ConfigManager()
        throws AgentException
    {
        if ( log.isDebugEnabled() ) {
            log.debug( "constructing" );
        }
        
        FileInputStream configFileInput = null;
        
        try {
            if ( log.isDebugEnabled() ) {
                log.debug( "parsing config file" );
            }
            
            // Parser settings: no validation, no namespace handling, and external general and
            // parameter entities are neither fetched nor expanded, so the file is read as plain
            // elements and attributes.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating( false );
            factory.setNamespaceAware( false );
            // do not resolve external entities
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            factory.setExpandEntityReferences( false );
            
            DocumentBuilder parser = factory.newDocumentBuilder();
            // findConfigFile throws its own AgentException when the file is missing. None of the
            // catch clauses below handles it, so it passes straight out of the constructor.
            configFileInput = new FileInputStream( findConfigFile() );
            
            m_document = parser.parse( configFileInput );
        } catch ( SAXException saxe ) {
            if ( log.isErrorEnabled() ) {
                log.error( "error occurred parsing config file", saxe );
            }

            throw new AgentException( "CONFIGURATION_ERROR", saxe );
        } catch ( IOException ioe ) {
            if ( log.isErrorEnabled() ) {
                log.error( "error occurred reading config file", ioe );
            }

            throw new AgentException( "CONFIGURATION_ERROR", ioe );
        } catch ( ParserConfigurationException pce ) {
            if ( log.isErrorEnabled() ) {
                log.error( "error occurred configuring parser", pce );
            }

            throw new AgentException( "CONFIGURATION_ERROR", pce );
        } finally {
            // The stream is closed on every path, including after a parse failure. A failure to
            // close is only logged, so it cannot replace the exception already being thrown.
            if ( configFileInput != null ) {
                try {
                    configFileInput.close();
                } catch ( IOException ioe ) {
                    if ( log.isErrorEnabled() ) {
                        log.error( "error occurred closing config file input " +
                                "stream", ioe );
                    }
                }
            }
        }
        
        // Only direct children of the root are scanned, so parameter elements nested inside broker
        // or agent elements never become global parameters. Text and comment nodes fail the name
        // test below and are skipped.
        Element root = m_document.getDocumentElement();
        NodeList children = root.getChildNodes();
        m_globalParameters = Collections.synchronizedMap( new HashMap<String,String>() );
        
        for ( int i = 0; i < children.getLength(); i ++ ) {
            Node node = children.item( i );
            
            if ( "parameter".equals( node.getNodeName() ) ) {
                // Each top-level parameter needs both name and value attributes, since a missing
                // one yields a null node and a NullPointerException. A later element with the same
                // name overwrites an earlier one.
                String name = node.getAttributes().getNamedItem( "name" ).getNodeValue();
                String val = node.getAttributes().getNamedItem( "value" ).getNodeValue();
                
                if ( log.isDebugEnabled() ) {
                    log.debug( "global parameter: " + name + "=" + val );
                }
                
                m_globalParameters.put( name, val );
            }
        }
        
        // Defaults are added only for keys the file does not set. Because they go into the map,
        // getGlobalParameter returns them like configured values, and saveConfig writes them as
        // new parameter elements. For example, a lawdir of /opt/law yields helpdir /opt/law/help.
        if ( m_globalParameters.get( "CGIDIR" )== null )
           m_globalParameters.put( "CGIDIR", Lawson.gendir + "/cgi-bin" );

        if ( m_globalParameters.get( "ioswebrootdir" ) == null )
            m_globalParameters.put( "ioswebrootdir", Lawson.lawdir + "/portalpersist" );

        if ( m_globalParameters.get( "helpdir" ) == null )
            m_globalParameters.put( "helpdir", Lawson.lawdir + "/help" );
    }
    
    /**
     * Returns the value of the specified global parameter. Global parameters
     * are those parameters which are configured to apply to all agent
     * containers.
     * 
     * @param name
     *            the name of the parameter
     * @return String
     * 
     * @see #getGlobalParameter(String,String)
     */
    public String getGlobalParameter( String name )
    {
        return getGlobalParameter( name, null );
    }
    
    /**
     * Returns the value of the specified global parameter. Global parameters
     * are those parameters which are configured to apply to all agent
     * containers.
     * 
     * @param name
     *            the name of the parameter
     * @param def
     *            the value to return if there is no such parameter
     * @return String
     */
    public String getGlobalParameter( String name,
                                      String def )
    {
        if ( log.isDebugEnabled() ) {
            log.debug( "global parameter requested: " + name );
        }
        
        // A system property with the same name wins over the map, because the map value is only
        // the property default. For example, with -Dhelpdir=/tmp/h the result is /tmp/h whatever
        // the file says, and def is returned only when neither source has a value.
        String value = System.getProperty( name, m_globalParameters.get( name ) );
        return ( value != null ? value : def );
    }
    
    /**
     * Returns an iterator of the global parameter names.
     * 
     * @return Iterator of String
     */
    public Iterator getGlobalParameterNames()
    {
        if ( log.isDebugEnabled() ) {
            log.debug( "global parameter names requested" );
        }
        
        // The key set of a synchronized map must be iterated under the map's own lock. Copying it
        // into a list here lets callers walk the snapshot without holding the lock and without
        // seeing later additions. Names set only as system properties are not included.
        synchronized ( m_globalParameters ) {
            return new ArrayList<String>( m_globalParameters.keySet() ).iterator();
        }
    }

    /**
     * returns configured global parameters in a Map
     * 
     */
    public Map getGlobalParametersAsMap()
    {
        if ( log.isDebugEnabled() ) {
            log.debug( "global parameters requested as map" );
        }
        
        // Returns a separate copy, so changes the caller makes do not reach the stored parameters.
        // System-property overrides applied by getGlobalParameter are not reflected in it.
        Map<String,String> globalParameters =  new HashMap();
        globalParameters.putAll(m_globalParameters);
        return globalParameters;
    }
    
    /**
     * Sets the value of the specified global parameter. The parameter
     * will be automatically added if not already present.
     * 
     * @param name
     *            the parameter name
     * @param value
     *            the value of the parameter
     */
    public void setGlobalParameter( String name,
                                    String value )
    {
        if ( log.isDebugEnabled() ) {
            log.debug( "global parameter set: " + name + "=" + value );
        }
        
        // Only the in-memory map changes. The file is rewritten by saveConfig, either when called
        // directly or from run once m_modified is set. Storing a null value makes the parameter
        // count as absent, and saveConfig then deletes its element.
        m_globalParameters.put( name, value );
        m_modified = true;
    }
    
    /**
     * Uses the configuration document to configure the specified agent
     * container. This method will call the container's 
     * registerBroker() and registerAgent() methods with attributes selected
     * out of the configuration file.
     * 
     * @param agentContainer  the agent container to configure
     * @throws AgentException 
     * 
     * @see AgentContainer#registerBroker(String,String,Map)
     */
    public void configureAgentContainer( AgentContainer agentContainer )
        throws AgentException
    {
        if ( log.isDebugEnabled() ) {
            log.debug( "configuring agent container" );
        }
        
        Element root = m_document.getDocumentElement();
        // getElementsByTagName matches at any depth, so brokers are taken in document order
        // wherever they sit under the root.
        NodeList brokers = root.getElementsByTagName( "broker" );
        
        for ( int i = 0; i < brokers.getLength(); i ++ ) {
            Node broker = brokers.item( i );
            // Both lists reach all descendants of the broker, so bpNds also holds parameters
            // belonging to the broker's agents. isAgentParameter filters those out of the broker's
            // own map.
            NodeList bpNds = ((Element)broker).getElementsByTagName( "parameter" );
            NodeList agents = ((Element)broker).getElementsByTagName( "agent" );
            // Each broker needs service and class attributes, and each agent needs system and
            // class, since a missing attribute leads to a NullPointerException on getNodeValue.
            String bName = broker.getAttributes().getNamedItem( "service" ).getNodeValue();
            String bClazz = broker.getAttributes().getNamedItem( "class" ).getNodeValue();
            Map<String,String> bParms = new HashMap<String,String>();
            
            if ( log.isDebugEnabled() ) {
                log.debug( "registering broker: " + bName );
            }

            for ( int j = 0; j < bpNds.getLength(); j ++ ) {
                Node node = bpNds.item( j );
                if ( isAgentParameter( node, broker ) ) {
                    continue;
                }
                String key = node.getAttributes().getNamedItem( "name" ).getNodeValue();
                String val = node.getAttributes().getNamedItem( "value" ).getNodeValue();

                if ( log.isDebugEnabled() ) {
                    log.debug( "broker parameter: " + key + "=" + val );
                }
                
                bParms.put( key, val );
            }
            
            // The broker is registered before any of its agents, and each registerAgent call gets
            // the broker's service name. The container therefore sees each agent only after its
            // broker has been registered.
            agentContainer.registerBroker( bName, bClazz, bParms );
            
            for ( int j = 0; j < agents.getLength(); j ++ ) {
                Node agent = agents.item( j );
                // All parameter elements under the agent, at any depth, go into its map. A
                // repeated name keeps the value of the last one in document order.
                NodeList apNds = ((Element)agent).getElementsByTagName( "parameter" );
                String aName = agent.getAttributes().getNamedItem( "system" ).getNodeValue();
                String aClazz = agent.getAttributes().getNamedItem( "class" ).getNodeValue();
                Map<String,String> aParms = new HashMap<String,String>();
                
                if ( log.isDebugEnabled() ) {
                    log.debug( "registering agent: " + aName );
                }

                for ( int k = 0; k < apNds.getLength(); k ++ ) {
                    Node node = apNds.item( k );
                    String key = node.getAttributes().getNamedItem( "name" ).getNodeValue();
                    String val = node.getAttributes().getNamedItem( "value" ).getNodeValue();

                    if ( log.isDebugEnabled() ) {
                        log.debug( "agent parameter: " + key + "=" + val );
                    }
                    
                    aParms.put( key, val );
                }
                
                agentContainer.registerAgent( bName, aName, aClazz, aParms );
            }
        }
    }

    /**
     * Walks the ancestors of node upward and stops at broker, returning true if an element named
     * agent lies between them. For example, broker > agent > parameter gives true and broker >
     * parameter gives false. Reaching the top of the tree without passing broker also gives false.
     */
    private static boolean isAgentParameter( Node node, Node broker )
    {
        for ( Node p = node.getParentNode(); p != null && p != broker; p = p.getParentNode() ) {
            if ( "agent".equals( p.getNodeName() ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the shutdown sequence for the configuration manager, saving the
     * configuration if it has been modified.
     */
    @Override
    public void run()
    {
        if ( log.isDebugEnabled() ) {
            log.debug( "shutdown detected" );
        }

        try {
            // Any AgentException from saving is dropped. A failed write leaves m_modified set, and
            // only the error logged by saveConfig records the failure.
            if ( m_modified ) {
                saveConfig();
            }
        } catch ( AgentException ignore ) {
            // ignore because we're shutting down
        }
    }
    
    /**
     * Saves the configuration to disk.
     */
    public void saveConfig()
        throws AgentException
    {
        if ( log.isDebugEnabled() ) {
            log.debug( "saving configuration" );
        }
        
        try {
            // In the first pass, each existing top-level parameter element is either updated with
            // its current value or removed. The names kept are remembered so the second pass adds
            // only parameters the document lacks.
            List existingParms = new ArrayList();
            Element root = m_document.getDocumentElement();

            if ( log.isDebugEnabled() ) {
                log.debug( "updating existing global parameters" );
            }

            NodeList children = root.getChildNodes();
            
            for ( int i = 0; i < children.getLength(); i ++ ) {
                Node node = children.item( i );
                
                if ( "parameter".equals( node.getNodeName() ) ) {
                    String name = node.getAttributes().getNamedItem( "name" ).getNodeValue();
                    String value = null;
                    
                    // A name missing from the map or mapped to null, as after
                    // setGlobalParameter(name, null), has its element removed instead of updated.
                    if ( ( value = m_globalParameters.get( name ) ) != null ) {
                        ( (Element)node ).setAttribute( "name", name );
                        ( (Element)node ).setAttribute( "value", value );
                        existingParms.add( name );
                    } else {
                        if ( log.isDebugEnabled() ) {
                            log.debug( "removing global parameter: " + name );
                        }
                        
                        root.removeChild( node );
                        // the child list is live; stay on the same index
                        i --;
                    }
                }
            }

            if ( log.isDebugEnabled() ) {
                log.debug( "adding new global parameters" );
            }
            
            // Iterates a snapshot of the names, so the map can change during the save without
            // breaking the loop. The value is read again, so a name set to null in the meantime is
            // not written.
            Iterator i = getGlobalParameterNames();
            
            while ( i.hasNext() ) {
                String name = (String)i.next();
                String value = null;
                
                if ( ( existingParms.contains( name ) == false ) &&
                     ( ( value = m_globalParameters.get( name ) ) != null ) ) {
                    Element parameter = m_document.createElement( "parameter" );
                    
                    parameter.setAttribute( "name", name );
                    parameter.setAttribute( "value", value );
                    
                    // Each new element goes before the current first child. New parameters
                    // therefore appear at the top of the root, in the reverse of the snapshot's
                    // order, with no whitespace text between them.
                    root.insertBefore( parameter, root.getFirstChild() );
                }
            }
        } catch ( DOMException dome ) {
            if ( log.isErrorEnabled() ) {
                log.error( "error occurred saving configuration", dome );
            }
            
            throw new AgentException( "CONFIGURATION_ERROR", dome );
        }
        
        if ( log.isDebugEnabled() ) {
            log.debug( "writing config file" );
        }
        
        FileWriter out = null;
        
        try {
        	// The path is resolved again at write time, so a changed system property takes effect
        	// here. A file deleted since startup raises CONFIGURATION_ERROR before anything is
        	// written, and FileWriter uses the platform default encoding.
        	out = new FileWriter( findConfigFile() );
            DomSerializer domSerializer = new DomSerializer();
        	domSerializer.serialize( m_document, out );
        	
        	out.flush();
        } catch ( IOException ioe ) {
            if ( log.isErrorEnabled() ) {
                log.error( "error occurred writing config file", ioe );
            }
            
            throw new AgentException( "CONFIGURATION_ERROR", ioe );
        } finally {
            if ( out != null ) {
                try {
                    out.close();
                } catch ( IOException ignore ) {}
            }
        }
        
        // Cleared only after a successful write. Any exception above leaves the flag set, so a
        // later save or run tries again.
        m_modified = false;
    }
}
