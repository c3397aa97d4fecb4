/*
 * Reads an XML directory of users and groups once into a lazily created singleton and answers
 * lookups against that parsed tree. findDirectoryFile calls ConfigManager.getInstance, so creating
 * this manager also creates the configuration manager and fails if that fails. Each lookup method
 * searches the first users or groups element for the first entry whose id attribute matches,
 * gathers its attr or group descendants, and throws an AgentException when no entry matches. The
 * tree is not changed after parsing.
 */
package com.lorrovia.ios.agent.container;

import com.lorrovia.ios.agent.AgentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Manages the directory by reading the directory file.
 *
 */
public class DirectoryManager
{
    static public final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/agent/container/Attic/DirectoryManager.java,v 1.1.4.1.2.2 2007/01/11 18:01:50 asmith Exp $";

    private static final Log log = LogFactory.getLog( DirectoryManager.class );

    /**
     * Volatile for the double-checked creation in getInstance. The instance is built at most once,
     * and the field is left null after a failed construction so a later call retries.
     */
    private static volatile DirectoryManager s_directoryManager;

    /**
     * The unsynchronized test serves calls after creation. The repeated test under the class lock
     * keeps two racing first callers from parsing the directory file twice.
     */
    public static DirectoryManager getInstance()
        throws AgentException
    {
        if ( log.isDebugEnabled() ) {
            log.debug( "directory mananger requested" );
        }

        if ( s_directoryManager == null ) {
            synchronized ( DirectoryManager.class ) {
                if ( s_directoryManager == null ) {
                    if ( log.isDebugEnabled() ) {
                        log.debug( "creating new directory mananger" );
                    }

                    s_directoryManager = new DirectoryManager();
                }
            }
        }

        return s_directoryManager;
    }

    /**
     * Lookup order: the global parameter com.lorrovia.ios.agent.container.directoryFile (a system
     * property of that name overrides it), then directory.xml found by the class loader, then
     * directory.xml relative to the working directory. A path that does not exist is a
     * CONFIGURATION_ERROR.
     */
    private static File findDirectoryFile()
        throws AgentException
    {
        String fileLoc = ConfigManager.getInstance().getGlobalParameter( "com.lorrovia.ios.agent.container.directoryFile" );
       
        // The class path is searched for directory.xml only when no parameter or system property
        // names a file.
        if (fileLoc == null) {
            URL url = DirectoryManager.class.getClassLoader().getResource( "directory.xml" );
            if (url != null) {
                try {
                    // toURI().getPath() decodes escapes such as %20 into spaces. It is null for
                    // opaque URIs and throws for URLs that are not valid URIs, and both cases fall
                    // back to the raw, undecoded url.getFile().
                    fileLoc = url.toURI().getPath();
                } catch ( URISyntaxException use ) {
                    fileLoc = null;
                }
                if ( fileLoc == null ) {
                    fileLoc = url.getFile();
                }
            }
        } 
        
        // Last resort: a relative name, which File resolves against the process working directory.
        if ( fileLoc == null ) {
            fileLoc = "directory.xml";
        }

        File file = new File( fileLoc );

        try {
            if ( log.isDebugEnabled() ) {
                log.debug( "using " + file.getCanonicalPath() + " as directory file" );
            }
        } catch ( IOException ioe ) {
            // Failing to resolve the canonical path is logged but not fatal. The plain path is
            // still used and checked below.
            if ( log.isErrorEnabled() ) {
                log.error( "error accessing directory file canonical path", ioe );
            }
            if ( log.isDebugEnabled() ) {
                log.debug( "using a " + file + " as directory file" );
            }
        }

        // Only existence is checked, so a class-path resource that is not a plain file on disk
        // also ends here.
        if ( file.exists() == false ) {
            if ( log.isErrorEnabled() ) {
                log.error( "unable to locate directory file: " + fileLoc );
            }

            throw new AgentException( "CONFIGURATION_ERROR" );
        }

        return file;
    }

    /**
     * The parsed directory tree. The lookup methods read it, and nothing changes it after the
     * constructor sets it.
     */
    private Document m_document;

    private DirectoryManager()
        throws AgentException
    {
        if ( log.isDebugEnabled() ) {
            log.debug( "constructing" );
        }

        try {
            if ( log.isDebugEnabled() ) {
                log.debug( "parsing directory file" );
            }

            // Same parser settings as the configuration manager: no validation or namespaces, and
            // no external entities fetched or expanded.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setValidating( false );
            factory.setNamespaceAware( false );
            // do not resolve external entities
            factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
            factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
            factory.setExpandEntityReferences( false );

            DocumentBuilder parser = factory.newDocumentBuilder();
            // findDirectoryFile throws its own AgentException when no file exists. No catch clause
            // here handles it, so it leaves the constructor as is.
            m_document = parser.parse( new FileInputStream( findDirectoryFile() ) );

        } catch ( SAXException saxe ) {
            if ( log.isErrorEnabled() ) {
                log.error( "error occurred parsing directory file", saxe );
            }

            throw new AgentException( "CONFIGURATION_ERROR", saxe );
        } catch ( IOException ioe ) {
            if ( log.isErrorEnabled() ) {
                log.error( "error occurred reading directory file", ioe );
            }

            throw new AgentException( "CONFIGURATION_ERROR", ioe );
        } catch ( ParserConfigurationException pce ) {
            if ( log.isErrorEnabled() ) {
                log.error( "error occurred directoryuring parser", pce );
            }

            throw new AgentException( "CONFIGURATION_ERROR", pce );
        }
    }

    /**
     * Returns a map from each attr name to all its values in document order. For example, attrs
     * role=a and role=b under the group give {role=[a, b]}. Only the first groups element is
     * searched, and it must exist.
     */
    public Map getGroupAttributes( String gid )
        throws AgentException
    {
        if ( log.isDebugEnabled() ) {
            log.debug( "group attributes requested" );
        }

        boolean foundGroup = false;
        Map<String,List<String>> attributes = new HashMap<String,List<String>>();

        Element root = m_document.getDocumentElement();

        // getElementsByTagName reaches group elements at any depth under that first groups
        // element.
        NodeList groups = ( (Element)root.getElementsByTagName( "groups" ).item( 0 ) ).getElementsByTagName( "group" );

        for ( int i = 0; i < groups.getLength(); i++ ) {
            Node group = groups.item( i );

            // Ids are compared exactly, case included, and each group needs an id attribute. The
            // break below stops at the first match, so a later group with the same id is ignored.
            if ( gid.equals( group.getAttributes().getNamedItem( "id" ).getNodeValue() ) ) {
                foundGroup = true;

                NodeList attrs = ( (Element)group ).getElementsByTagName( "attr" );

                for ( int j = 0; j < attrs.getLength(); j++ ) {
                    Node node = attrs.item( j );
                    String key = node.getAttributes().getNamedItem( "name" ).getNodeValue();
                    String val = node.getAttributes().getNamedItem( "value" ).getNodeValue();

                    if ( log.isDebugEnabled() ) {
                        log.debug( "user attribute: " + key + "=" + val );
                    }

                    if ( attributes.containsKey( key ) ) {
                        List<String> list = attributes.get( key );
                        list.add( val );
                    } else {
                        List<String> list = new ArrayList<String>();

                        list.add( val );
                        attributes.put( key, list );
                    }
                }
                break;
            }
        }

        // An unknown id is an error rather than an empty map, so callers can tell a group with no
        // attributes from one that is not configured.
        if ( !foundGroup ) {
            throw new AgentException( "GROUP_ERROR", new IllegalStateException( "group, " + gid + ", not configured" ) );
        }

        return attributes;
    }

    /**
     * Works like getGroupAttributes, but over the first users element and its user entries, and
     * reports an unknown id as USER_ERROR.
     */
    public Map getUserAttributes( String uid )
        throws AgentException
    {
        if ( log.isDebugEnabled() ) {
            log.debug( "user attributes requested" );
        }

        boolean foundUser = false;
        Map<String,List<String>> attributes = new HashMap<String,List<String>>();

        Element root = m_document.getDocumentElement();

        NodeList users = ( (Element)root.getElementsByTagName( "users" ).item( 0 ) ).getElementsByTagName( "user" );

        for ( int i = 0; i < users.getLength(); i++ ) {
            Node user = users.item( i );

            if ( uid.equals( user.getAttributes().getNamedItem( "id" ).getNodeValue() ) ) {
                foundUser = true;

                // All attr elements below the user, at any depth, are gathered, including any
                // nested inside the user's child elements.
                NodeList attrs = ( (Element)user ).getElementsByTagName( "attr" );

                for ( int j = 0; j < attrs.getLength(); j++ ) {
                    Node node = attrs.item( j );
                    String key = node.getAttributes().getNamedItem( "name" ).getNodeValue();
                    String val = node.getAttributes().getNamedItem( "value" ).getNodeValue();

                    if ( log.isDebugEnabled() ) {
                        log.debug( "user attribute: " + key + "=" + val );
                    }

                    if ( attributes.containsKey( key ) ) {
                        List<String> list = attributes.get( key );
                        list.add( val );
                    } else {
                        List<String> list = new ArrayList<String>();

                        list.add( val );
                        attributes.put( key, list );
                    }
                }
                break;
            }
        }

        if ( !foundUser ) {
            throw new AgentException( "USER_ERROR", new IllegalStateException( "user, " + uid + ", not configured" ) );
        }

        return attributes;
    }

    /**
     * Returns the id attributes of the group elements under the matching user, in document order
     * with duplicates kept. A user with no groups gives an empty list, while an unknown user
     * raises USER_ERROR.
     */
    public List getUserGroupIds( String uid )
        throws AgentException
    {
        if ( log.isDebugEnabled() ) {
            log.debug( "user's group ids requested" );
        }

        boolean foundUser = false;
        List<String> ids = new ArrayList<String>();

        Element root = m_document.getDocumentElement();

        NodeList users = ( (Element)root.getElementsByTagName( "users" ).item( 0 ) ).getElementsByTagName( "user" );

        for ( int i = 0; i < users.getLength(); i++ ) {
            Node user = users.item( i );
            if ( uid.equals( user.getAttributes().getNamedItem( "id" ).getNodeValue() ) ) {
                foundUser = true;

                // These group elements are the ones found under the user element, not the entries
                // under groups. Their ids are returned without checking that a matching group is
                // defined.
                NodeList groups = ( (Element)user ).getElementsByTagName( "group" );

                for ( int j = 0; j < groups.getLength(); j++ ) {
                    Node node = groups.item( j );
                    String group = node.getAttributes().getNamedItem( "id" ).getNodeValue();

                    if ( log.isDebugEnabled() ) {
                        log.debug( "user group: " + group );
                    }

                    ids.add( group );
                }
                break;
            }
        }

        if ( !foundUser ) {
            throw new AgentException( "USER_ERROR", new IllegalStateException( "user, " + uid + ", not configured" ) );
        }

        return ids;
    }
}
