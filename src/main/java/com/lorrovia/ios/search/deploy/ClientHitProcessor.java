/*
 * Processes search hits by calling the search service directly through an LSF client factory.
 * initialize obtains that factory and must come before processHits. processHits reads a serialized
 * security context from the user data under TOKEN_ATTR and turns it into an IosSecurityToken. It
 * then passes that token, the definition and the hits to SearchService.invokeHitProcessing. While
 * the context is deserialized, every class named in the stream must pass isAllowedClass. destroy
 * drops the factory and definition references.
 */
package com.lorrovia.ios.search.deploy;

import com.lorrovia.ios.client.LSFClientFactory;
import com.lorrovia.ios.search.SearchService;
import com.lorrovia.ios.security.GeneralIosSecurityException;
import com.lorrovia.ios.security.IosSecurityToken;
import com.lorrovia.ios.security.IosSecurityTokenFactory;
import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.SearchHit;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.HitProcessor;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.RepositoryHit;
import com.lorrovia.security.spi.SecurityAssertionContext;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides implementation for processing results at the 
 * application's local node.
 */
public class ClientHitProcessor  implements HitProcessor {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/ClientHitProcessor.java,v 1.1.2.2 2010/02/02 17:46:17 devtwo Exp $"; //$NON-NLS-1$
    
    /** Log instance for the class */
    private static final Log s_log = LogFactory
            .getLog(ClientHitProcessor.class);

    /**
     * Key to security token attribute to extract from the user data. 
     */
    public static final String TOKEN_ATTR = "ls.security.token";

    /**
     * The IOS client factory. 
     */
    private LSFClientFactory m_clientFactory;

    /**
     * The indexable definition 
     */
    private IndexableDefinition m_definition;

    /**
     * Constructor 
     */
    public ClientHitProcessor(IndexableDefinition definition) {
        // The definition is stored as given, with no null or type check.
        m_definition = definition;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() throws RemoteClientException {
        if (s_log.isDebugEnabled()) {
            s_log.debug("Destroying direct IOS for hit processing.");
        }
        m_clientFactory = null;
        m_definition = null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize() throws RemoteClientException {
        if (s_log.isDebugEnabled()) {
            s_log.debug("Initializing direct IOS for hit processing.");
        }
        // m_clientFactory stays null until this runs, and processHits calls createSearchService on
        // it.
        m_clientFactory = RemoteClientFactory.getLsfClientFactoryInstance();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<SearchHit> processHits(List<RepositoryHit> hitsToProcess, UserData userData)
            throws RemoteClientException {

        if (s_log.isDebugEnabled()) {
            s_log.debug("Calling direct IOS for hit processing.");
        }

        SearchService service;

        IosSecurityToken securityToken = null;
        try {
            // The attribute is expected to hold the bytes of a serialized
            // SecurityAssertionContext; a missing attribute, a value of another type or a broken
            // stream all end in the generic Exception handler below.
            byte[] securityContextByteArray = (byte[]) userData.getAttribute(TOKEN_ATTR);
            SecurityAssertionContext securityContext = (SecurityAssertionContext) 
                new ObjectInputStream(new ByteArrayInputStream 
                        (securityContextByteArray)) {
                    // resolveClass runs for each class descriptor in the stream before that class
                    // is loaded, so a disallowed name stops reading with InvalidClassException
                    // before any object of that class is built.
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        if (!isAllowedClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Class not permitted in security context");
                        }
                        return super.resolveClass(desc);
                    }
                }.readObject();
            // GeneralIosSecurityException is caught first so that token creation failures get
            // their own message; both handlers drop the original exception and report only the
            // user id.
            securityToken = IosSecurityTokenFactory.getInstance(securityContext);
        } catch (GeneralIosSecurityException e) {
            throw new RemoteClientException("Unable to create user token for '" + 
                    userData.getId() + "' to process hits.");
        } catch (Exception e) {
            throw new RemoteClientException("Unable to create user context from user data for '" + 
                    userData.getId() + "' to process hits.");
        }

        // A new SearchService is requested on every call; a null result is reported as
        // IllegalStateException rather than RemoteClientException.
        service = m_clientFactory.createSearchService();
        if (service == null) {
            throw new IllegalStateException("S3 service for processing hits is not configured on the S3 server.  Make sure $LAWDIR/system/services.cfg is in place for the S3 environment."); 
        }

        List<SearchHit> results = new ArrayList<SearchHit>(0);
        try {
            results = service.invokeHitProcessing(securityToken, m_definition, hitsToProcess);
        } catch (RemoteException e) {
            // The RemoteException is rewrapped keeping only its message, not its cause.
            throw new RemoteClientException("Issue occurred processing results. (" + e.getMessage() + ").");
        }

        return results;
    }

    /**
     * Checks whether a class may be read from a serialized security context.
     */
    private static boolean isAllowedClass(String name) {
        // Works on the class names that ObjectStreamClass reports. Each leading '[' marks an array
        // dimension and is stripped. A single remaining character is a primitive element code, so
        // '[[B' reduces to 'B' and is allowed. Object element types appear as 'L...;', so
        // '[Ljava.lang.String;' becomes 'java.lang.String' and then passes the prefix test. Any
        // name outside java., javax. and com.lorrovia. returns false.
        String n = name;
        while (n.startsWith("[")) {
            n = n.substring(1);
        }
        if (n.length() == 1) {
            return true;
        }
        if (n.startsWith("L") && n.endsWith(";")) {
            n = n.substring(1, n.length() - 1);
        }
        return n.startsWith("java.") || n.startsWith("javax.") || n.startsWith("com.lorrovia.");
    }

}
