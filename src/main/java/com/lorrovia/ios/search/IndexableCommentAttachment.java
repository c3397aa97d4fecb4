package com.lorrovia.ios.search;

import com.lorrovia.ios.search.dao.AttachmentIndexDAO;
import com.lorrovia.ios.search.dao.AttachmentIndexDAOImpl;
import com.lorrovia.ios.search.dao.TableRecord;
import com.lorrovia.ios.search.deploy.CmntAttachmentDefinition;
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
 * This class implements an iterator that iterates over comment
 * attachments, returning them one at a time.
 */
public class IndexableCommentAttachment implements DocumentGetter {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/Attic/IndexableCommentAttachment.java,v 1.1.2.6 2009/05/01 18:41:55 asmith Exp $";

    private static final Log s_log = 
        LogFactory.getLog(IndexableCommentAttachment.class);

    // The user profile for the person creating this iterator.
    private UserData m_userData;

    // The definition which is indexing this search object.
    private CmntAttachmentDefinition m_definition;

    // The dao used to query the DB for comment attachments.
    private AttachmentIndexDAO m_dao;

    // The next attachment to be returned by this iterator
    private IndexableDocument m_next;

    /** Whether iterator has been closed. */
    private boolean m_isClosed = false;

    /** Whether iterator has been initialized. */
    private boolean m_isIteratorInitialized = false;

    /**
     * Constructor.
     *
     * @param _cmntAttachDefinition The <code>CmntAttachmentDefinition</code> to iterate over.
     * @param _user The user data associated with the user indexing.
     */
    public IndexableCommentAttachment(CmntAttachmentDefinition _cmntAttachDefinition, UserData _user) {
        // Only the definition is checked. _user must also be non-null, because trace logging,
        // initialize() and the lazy DAO creation all call _user.getId().
        if (_cmntAttachDefinition == null) {
            throw new IllegalArgumentException("Definition is null.");
        }
        if (s_log.isTraceEnabled()) {
            s_log.trace("Creating " + IndexableCommentAttachment.class.getSimpleName() + ": definition=" +
                _cmntAttachDefinition.getId() + ", user=" +
                _user.getId());
        }


        m_definition = _cmntAttachDefinition;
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
            s_log.debug("Creating DAO: definition=" + m_definition.getId() 
                + ", user=" + m_userData.getId());
        }
        // initialize() is optional for iteration, since hasNext() and next() create the same DAO
        // on demand through initializeIterator(). getDocument() does not, so initialize() or a
        // prior hasNext()/next() must run before it.
        m_dao = new AttachmentIndexDAOImpl(m_definition, m_userData.getId());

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
            // destroy() again, or calling it before any initialization, does nothing.
            if ((!m_isClosed) && (m_isIteratorInitialized)) {
                if (s_log.isDebugEnabled()) s_log.debug("Destroying DAO "
                    + "and iterator.");
                // Close the DAO.
                if (m_dao != null) {
                    m_dao.close();
                    // Clearing the reference lets the null check above skip a second close if the
                    // flags are changed elsewhere.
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
        	// Unlike IndexableTable, the lazy DAO creation happens here and in next(), not inside
        	// getNext().
        	initializeIterator();
            if (m_next != null) {
                return true;
            }
            // The fetched document is buffered in m_next, so the following next() returns this
            // same document instead of reading a new row set.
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
        	initializeIterator();

            IndexableDocument returnDoc = null;
            // A document buffered by hasNext() is handed out once and then cleared. Without the
            // clear, next() would return it again.
            if (m_next != null) {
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
        List<TableRecord> records = m_dao.getAttachmentRecord(keys);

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
    
    private void initializeIterator() {
    	// Creates the DAO only on the first call. It does the same work as initialize(), so the
    	// two must be kept in step.
    	if (!m_isIteratorInitialized && !m_isClosed) {
            // Create the dao that is used to retreive documents from
            // the database.
            if (s_log.isDebugEnabled()) {
                s_log.debug("Creating DAO: definition=" 
                    + m_definition.getId()
                    + ", user=" + m_userData.getId());
            }
            m_dao = new AttachmentIndexDAOImpl(m_definition, m_userData.getId());

            m_isIteratorInitialized = true;
        }
    }


    private IndexableDocument getNext() {
    	List<TableRecord> records = null;
    	if (m_dao == null) {
    	    return null;
    	}
    	try {
            // Get the next set of records from the dao.
            records = m_dao.getNextAttachmentRecord();
        } catch (RuntimeException re) {
            // Runtime exceptions pass through unchanged. The public callers wrap them.
            throw re;
        }

        // A null or empty row set both mean there are no more attachments.
        if (records == null || records.size() == 0) {
            return null;
        }

        return IndexableDocumentFactory.createDocument(records);
    }
}
