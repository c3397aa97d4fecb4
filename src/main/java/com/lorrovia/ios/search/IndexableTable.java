package com.lorrovia.ios.search;

import com.lorrovia.ios.search.dao.GenericDAO;
import com.lorrovia.ios.search.dao.GenericDAOImpl;
import com.lorrovia.ios.search.dao.TableRecord;
import com.lorrovia.ios.search.deploy.TableDefinition;
import com.lorrovia.search.client.RemoteClientException;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.DocumentGetter;
import com.lorrovia.search.client.managed.IndexableDefinition;
import com.lorrovia.search.client.managed.IndexableDocument;

import java.util.List;
import java.util.NoSuchElementException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class implements an iterator that iterates over table
 * records, creating one IndexableDocument each time the next() method
 * is called. This class uses a DAO to query the database
 * for table records, then iterates over each returned result set.
 */
public class IndexableTable implements DocumentGetter {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/Attic/IndexableTable.java,v 1.1.2.6 2009/05/01 18:41:54 asmith Exp $";

    private static final Log s_log = LogFactory.getLog(IndexableTable.class);

    /** The user under whose authorization this iterator is being created. */
    protected UserData m_userData;

    /** Definition under whose authority this class is
     to make IndexableDocuments. */
    protected TableDefinition m_definition;

    /** The DAO used to query the database for table records. */
    protected GenericDAO m_dao;

    /** The next element in the iterator. */
    protected IndexableDocument m_next;

    /** Whether iterator has been closed. */
    protected boolean m_isClosed = false;

    /** Whether iterator has been initialized. */
    protected boolean m_isIteratorInitialized = false;

    /**
     * Constructor for subclasses.
     */
    protected  IndexableTable() { }

    /**
     * Constructor.
     *
     * @param _tableDefinition The table definition that created this instance.
     * @param _user The user data associated with the user indexing.
     */
    public IndexableTable(TableDefinition _tableDefinition, UserData _user) {
        // Only the definition is checked. _user must also be non-null, because trace logging and
        // DAO creation call _user.getId().
        if (_tableDefinition == null) {
            throw new IllegalArgumentException("Definition is null.");
        }
        if (s_log.isTraceEnabled()) {
            s_log.trace("Creating " + IndexableTable.class.getSimpleName() + ": definition=" +
                _tableDefinition.getId() + ", user=" +
                _user.getId());
        }


        m_definition = _tableDefinition;
        m_userData = _user;
    }

    public IndexableDefinition getDefinition() {
        return m_definition;
    }


    /**
     * This method initializes this document getter in preparation for
     * the commencement of series of <code>getDocument</code>
     * calls.  The DocumentGetter implementation should take any steps
     * necessary to allow it to obtain documents.  This method will be
     * invoked once, and will be invoked before any calls to
     * <code>getDocument</code>.
     *
     * @throws RemoteClientException when there is a problem with the
     * configuration of this DocumentGetter.
     */
    public void initialize() throws RemoteClientException {
        // Create the dao that is used to retreive documents from the database.
        if (s_log.isDebugEnabled()) {
            s_log.debug("initialize: definition=" + m_definition.getId() 
                        + ", user=" + m_userData.getId());
        }
        // GenericDAOImpl takes the user id first and the definition second, the reverse of
        // AttachmentIndexDAOImpl.
        m_dao = new GenericDAOImpl(m_userData.getId(), m_definition);

        m_isIteratorInitialized = true;
    }

    /**
     * This method closes the DAO and marks this document getter as
     * closed, if it has been initialized and not closed yet.
     *
     * @throws RemoteClientException when closing the DAO fails.
     */
    public void destroy() throws RemoteClientException {
        try {
            // m_isClosed is never reset, so the DAO is closed at most once per instance. Calling
            // destroy() before any initialization does nothing.
            if ((!m_isClosed) && (m_isIteratorInitialized)) {
                if (s_log.isDebugEnabled()) s_log.debug("Destroying DAO "
                                                        + "and iterator.");
                // Close the DAO.
                if (m_dao != null) {
                    m_dao.close();
                    m_dao = null;
                }
                m_isClosed = true;
                m_isIteratorInitialized = false;
            }
        } catch (Exception e) {
            throw new RemoteClientException(e.getMessage(), e);
        }
    }

    /**
     * This method returns <code>true</code> if this document getter
     * has more documents to return and otherwise returns
     * <code>false</code>.  This method will be invoked periodically
     * after the document getter has been initialized.
     *
     * @exception RemoteClientException when there is a problem with the
     * configuration of this document getter.
     *
     * @return <code>true</code> if and only if the document getter
     * has another document to return.
     */
    public boolean hasNext() throws RemoteClientException {
        try {
            // A document already buffered by an earlier hasNext() is reported without touching the
            // DAO, so repeated calls do not skip rows.
            if (m_next != null) {
                return true;
            }
            // getNext() creates the DAO on first use, so iteration works without an explicit
            // initialize().
            m_next = getNext();
            if (m_next != null) {
                return true;
            }
            // Reaching the end closes the DAO right away, so the caller does not have to call
            // destroy() once iteration runs out.
            destroy();
        } catch (Exception e) {
            // Every failure, including runtime exceptions from the DAO, reaches the caller as a
            // RemoteClientException with the original as its cause.
            throw new RemoteClientException(e.getMessage(), e);
        }
        return false;
    }

    /**
     * This method obtains the next document from this document getter
     * after the document getter has been initialized.  If this method
     * is called when hasNext() returns false, this method will throw
     * a NoSuchElementException.
     *
     * @throws RemoteClientException when there is a problem with the
     * configuration of this document getter, or if there are no more
     * Indexable documents available.
     *
     * @return The next IndexableDocument that this DocumentGetter retrieves.
     */
    public IndexableDocument next() throws RemoteClientException {
        try {
            IndexableDocument returnDoc = null;
            if (m_next != null) {
                // A document buffered by hasNext() is handed out once and then cleared. Without
                // the clear, next() would return it again.
                returnDoc = m_next;
                m_next = null;
            } else {
                returnDoc = getNext();
            }
            if (returnDoc == null) {
                destroy();
                // This is caught by the block below, so callers receive it wrapped in a
                // RemoteClientException, not as a bare NoSuchElementException.
                throw new NoSuchElementException("next: No more elements.");
            } else {
                if (s_log.isDebugEnabled()) {
                    s_log.debug("Next document: " +
                        returnDoc.getDocumentId());
                }
                return returnDoc;
            }
        } catch (Exception e) {
            throw new RemoteClientException(e.getMessage(), e);
        }
    }

    public IndexableDocument getDocument(String documentId) {
        String[] keys = SearchUtils.makeKeyArrayFromDocumentId(documentId);
        // m_dao is used without initializeIterator(), so this needs the DAO created by
        // initialize() or an earlier hasNext()/next(). After destroy() the DAO is null.
        List<TableRecord> records = m_dao.getTableRecord(keys);

        if (s_log.isDebugEnabled()) {
            s_log.debug("got records for key " + 
            		documentId);
        }
        
        // No rows for the id means there is no such document. The factory reads the key fields
        // from the first record.
        if (records == null || records.size() == 0) {
            return null;
        }
        return IndexableDocumentFactory.createDocument(records);
    }
    
    /**
     * Creates the DAO if the iterator has not been initialized yet.
     */
    private void initializeIterator() {
    	if (!m_isIteratorInitialized) {
            // Create the dao that is used to retreive documents from
            // the database.
            if (s_log.isDebugEnabled()) {
                s_log.debug("Creating DAO: definition=" 
                    + m_definition.getId()
                    + ", user=" + m_userData.getId());
            }
            // This must create the same DAO as initialize(), so the two must be kept in step.
            m_dao = new GenericDAOImpl(m_userData.getId(), m_definition);

            m_isIteratorInitialized = true;
        }
    }


    private IndexableDocument getNext() {

    	// Once the DAO has been destroyed, iteration stays at its end.
    	if (m_isClosed && !m_isIteratorInitialized) {
    	    return null;
    	}
    	// Doing this here covers both hasNext() and next(), since both fetch through getNext().
    	initializeIterator();
    	List<TableRecord> records = null;
    	
        try {
            // Get the next set of records from the dao.
            records = m_dao.getNextTableRecord();

        } catch (RuntimeException re) {
            // Runtime exceptions pass through unchanged. The public callers wrap them.
            throw re;
        }

        // A null or empty row set both mean there are no more table records.
        if (records == null || records.size() == 0) {
            return null;
        }

        return IndexableDocumentFactory.createDocument(records);
    }

}
