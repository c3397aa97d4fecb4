/*
 * Wraps one indexable behind the grid proxy interface. The constructor only records the key;
 * initializeIndexable picks a concrete indexable from the definition's type and initializes it,
 * after which hasNext, next and getDocument forward to it and release destroys it. Failures during
 * iteration and lookup are logged and rethrown as RemoteClientException, while failures during
 * initialization are only logged.
 */
package com.lorrovia.ios.search.application;

import com.lorrovia.grid.proxy.ManagedProxy;
import com.lorrovia.grid.proxy.ProxyException;
import com.lorrovia.ios.search.IndexableCommentAttachment;
import com.lorrovia.ios.search.IndexableTable;
import com.lorrovia.ios.search.deploy.CmntAttachmentDefinition;
import com.lorrovia.ios.search.deploy.IndexableProxy;
import com.lorrovia.ios.search.deploy.TableDefinition;
import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.DocumentGetter;
import com.lorrovia.search.client.managed.Indexable;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.IndexableDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IndexableProxyImpl implements IndexableProxy, ManagedProxy
{  
     public final static String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/application/Attic/IndexableProxyImpl.java,v 1.1.2.3 2009/04/06 21:42:25 dev3 Exp $";

    private static final Log LOG = LogFactory.getLog(IndexableProxyImpl.class);
    /*
     * Member variables
     */
    private String m_key;
    /**
     * Stays null until initializeIndexable sets it, and stays null if the definition is neither a
     * TableDefinition nor a CmntAttachmentDefinition.
     */
    private Indexable m_indexable;
    /**
     * Set during initialization so that getDocument can reject indexables that are not
     * DocumentGetters without checking the type on each call.
     */
    private boolean m_isDocumentGetter;

    /*
     * Method: constructor
     */
    public IndexableProxyImpl(String key)
    {
    	m_isDocumentGetter = false;
        if(LOG.isDebugEnabled())
            LOG.debug("creating IndexableProxy instance; key=" + key);

        m_key = key;
        m_indexable = null;
    }

    /*
     * @see com.lorrovia.grid.proxy.ManagedProxy#release()
     */
    @Override
    public void release()
    {
        if(LOG.isDebugEnabled())
            LOG.debug("release() requested; destroying indexable.");

        // Nothing to destroy when initialization never created an indexable.
        if(m_indexable != null)
        {
            try
            {
                m_indexable.destroy();
            }
            catch (RemoteClientException e)
            {
                // release method doesn't allow checked exceptions, so any exceptions
                // need to be propagated as runtime exceptions.
                throw new RuntimeException(e.getMessage(), e);
            }
        }
    }

    /*
     * @see com.lorrovia.search.client.managed.Indexable#initialize()
     */
    @Override
    public void initializeIndexable(IndexableDefinition def, UserData userData)
    {
        if(LOG.isDebugEnabled())
            LOG.debug("initializeIndexable: initializing indexable.");
        
        try
        {
            // The definition's runtime type decides the implementation: table definitions get an
            // IndexableTable, comment-attachment definitions get an IndexableCommentAttachment.
            if(def instanceof TableDefinition)
                m_indexable = new IndexableTable((TableDefinition) def, userData);
            else if(def instanceof CmntAttachmentDefinition)
            	m_indexable = new IndexableCommentAttachment((CmntAttachmentDefinition) def, userData);
            
            // Set before initialize() runs, so the flag matches the chosen type even if initialize
            // throws.
            m_isDocumentGetter = m_indexable instanceof DocumentGetter;
            m_indexable.initialize();
        }
        catch(Throwable t)
        {
            // The error is logged and not rethrown, so the caller gets no signal here; when no
            // indexable was created, the next hasNext or next call fails with a
            // RemoteClientException instead.
            LOG.error("initializeIndexable:", t);
        }
    }
    /*
     * @see com.lorrovia.search.client.managed.Indexable#hasNext()
     */
    @Override
    public boolean hasNext() throws ProxyException, RemoteClientException 
    {
        try
        {
            return m_indexable.hasNext();
        }
        catch(Throwable t)
        {
            LOG.error("indexable.hasNext", t);
            // Any throwable from the wrapped indexable, runtime errors included, is logged and
            // wrapped, so the remote caller always receives a RemoteClientException with the
            // original as its cause.
            throw new RemoteClientException(t.getMessage(), t);
        }
    }

    /*
     * @see com.lorrovia.search.client.managed.Indexable#next()
     */
    @Override
    public IndexableDocument next() throws ProxyException, RemoteClientException
    {
        try
        {
            return m_indexable.next();
        }
        catch(Throwable t)
        {
            LOG.error("indexable.next", t);
            throw new RemoteClientException("error in Indexable next", t);
        }
    }

    /*
     * (non-Javadoc)
     * @see com.lorrovia.search.client.managed.DocumentGetter#getDocument(java.lang.String)
     */
    @Override
    public IndexableDocument getDocument(String documentId)
    		throws ProxyException, RemoteClientException
    {
    	if(!m_isDocumentGetter)
    	{
    		// The definition id names the indexable that was asked for a document.
    		String msg = "indexable " + m_indexable.getDefinition().getId() + " is not an instance of DocumentGetter";
    		LOG.error(msg);
    		throw new RemoteClientException(msg);
    	}
    	
    	IndexableDocument doc = null;
    	
    	try
        {
    		doc = ((DocumentGetter)m_indexable).getDocument(documentId);
        }
        catch(Throwable t)
        {
        	String msg = "error in getDocument for documentGetter " + m_indexable.getDefinition().getId();
            LOG.error(msg, t);
            throw new RemoteClientException(msg, t);
        }
        
        return doc;
    }
}
