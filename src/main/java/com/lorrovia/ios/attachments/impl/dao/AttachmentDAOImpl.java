/*
 * Concrete attachment DAO that takes its behavior from AbstractAttachmentDAO and supplies only
 * file access through TransactionController and a close that does nothing.
 */
package com.lorrovia.ios.attachments.impl.dao;

import com.lorrovia.ios.attachments.impl.dto.AttachSpec;
import com.lorrovia.ios.util.TransactionController;
import com.lorrovia.rdtech.db.api.DBFile;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AttachmentDAOImpl extends AbstractAttachmentDAO {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/dao/Attic/AttachmentDAOImpl.java,v 1.1.4.21 2008/11/03 21:26:43 jdoe Exp $";

    private static final Log log = LogFactory.getLog(AttachmentDAOImpl.class);


    /**
     * Construct an attachment DAO implementation.
     */
    public AttachmentDAOImpl(AttachSpec attachSpec) {
        // The spec is handed to the superclass unchanged.
        super(attachSpec);
    }

    /**
     * {@inheritDoc}
     */
    protected DBFile getFile(String tableName, int _lockType) {
        // Table name and lock type are passed straight through.
        return TransactionController.getFile(tableName, _lockType);
    }

    /**
     * Nothing is held here, so there is nothing to release.
     */
    @Override
    public void close() {
    }


}
