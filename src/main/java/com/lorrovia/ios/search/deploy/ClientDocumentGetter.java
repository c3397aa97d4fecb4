package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.DocumentGetter;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.IndexableDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provides access to a TABLE_INDEX record iterator and allows
 * the caller to process each <code>TABLE_INDEX</code> record to create an
 * <code>IndexableDocument</code>.
 * 
 */
public class ClientDocumentGetter implements DocumentGetter {

	/** Version string */
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/ClientDocumentGetter.java,v 1.1.2.1 2010/02/02 17:46:17 devtwo Exp $"; //$NON-NLS-1$
	
	/** Log instance for this class. */
	private static final Log s_log = LogFactory
			.getLog(ClientDocumentGetter.class);
	

	/** User specific data */
	private UserData m_userData;

	/** Abstract Indexable Definition */
	private AbstractIndexableDefinition m_definition;
	
	/** Table Index DAO */
	private TableIndexDao m_dao;
	
	/** Table Row Buffer */
	private TableRowBuffer m_rowBuffer;

	/** Table Row Buffer batch size */
	private Integer m_batchSize;

    /**
     * Constructor using the default batch size.
     * 
     * @param _definition
     *            indexable definition
     * @param _user
     *            security credentials and other user specific data.
     */
	private ClientDocumentGetter(AbstractIndexableDefinition _definition,
			UserData _user) {
		super();
		if (_definition == null) {
			throw new IllegalArgumentException("Definition is null."); //$NON-NLS-1$
		}
		m_definition = _definition;
		m_userData = _user;
		m_batchSize = null;
	}

    /**
     * Constructor with a batch size.
     * 
     * @param definition
     *            indexable definition
     * @param user
     *            security credentials and any other user-specifics.
     * @param batchSize
     *            Table Row Buffer batch record size
     */
	private ClientDocumentGetter(AbstractIndexableDefinition definition,
			UserData user, Integer batchSize) {
		this(definition, user);
		m_batchSize = batchSize;
	}
	
    /**
     * Factory method for creating an Indexable
     * 
     * @param _definition
     *            Abstract Indexable definition
     * @param _user
     *            security credentials and other user specific data.
     * @return an Indexable instance.
     */
    public static ClientDocumentGetter createInstance(AbstractIndexableDefinition _definition,
			UserData _user) {
		return new ClientDocumentGetter(_definition, _user);
	}
    
    /**
     * Factory method for creating an Indexable
     * 
     * @param _definition
     *            Abstract Indexable definition
     * @param _user
     *            security credentials and any other user-specifics.
     * @param _batchSize  
     *            batch size
     * @return an Indexable instance.
     */
    public static ClientDocumentGetter createInstance(AbstractIndexableDefinition _definition,
			UserData _user, Integer _batchSize) {
		return new ClientDocumentGetter(_definition, _user, _batchSize);
	}
    
	/**
	 * Initialize definition. Method must be called before any methods of the
	 * interface are invoked.
	 */
	@Override
	public void initialize() throws RemoteClientException {
		
		TableIndexDao.Builder builder = TableIndexDao.newBuilder()
		                         .setUser(m_userData)
		                         .setDefinition(m_definition)
		                         .setBatchRecordSize(m_batchSize);

		m_dao = builder.build();

		m_rowBuffer = new TableRowBuffer (m_dao);
		m_rowBuffer.initialize();
		
	}
	
	/**
	 * @return true if there are more records to read.
	 */
	@Override
	public boolean hasNext() throws RemoteClientException {
		if (s_log.isDebugEnabled()) {
			s_log.debug("hasNext() requested"); //$NON-NLS-1$
		}
		return m_rowBuffer.hasNext();
	}

	/**
	 * gets the next 'Indexable' document generated from a TABLE_INDEX record.
	 * 
	 * @return the next Indexable Document
	 */
	@Override
	public IndexableDocument next() throws RemoteClientException {
		if (s_log.isDebugEnabled()) {
			s_log.debug("next() requested"); //$NON-NLS-1$
		}
		return m_rowBuffer.next();
	}
	
	/**
     * gets the Indexable Document for a specified key.
     * 
     * @return the Indexable Document
     */
	@Override
	public IndexableDocument getDocument(String documentId) {
	    return m_dao.fetchRecord(documentId);
	}

	@Override
	public IndexableDefinition getDefinition() {
		return m_definition;
	}
	
	/**
	 * Releases all held references. 
	 */
	@Override
	public void destroy() throws RemoteClientException {
		m_dao = null;
		m_definition = null;
		m_rowBuffer = null;
		m_userData = null;
	}
}
