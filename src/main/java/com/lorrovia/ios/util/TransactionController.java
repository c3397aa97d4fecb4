/*
 * Gives each thread one database transaction at a time. A static begin builds a controller, checks
 * a data area out of a shared pool, stores the controller in a ThreadLocal and starts the
 * transaction. The static getFile and getDictFile then read through that controller. commit,
 * rollback and close each finish by closing cached files, checking the data area back in and
 * clearing the ThreadLocal. Calls on a thread must therefore go begin, any number of reads, then
 * one of the three endings; any other call finds no controller.
 */
package com.lorrovia.ios.util;

import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBDataAreaFactory;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBUser;
import com.lorrovia.rdtech.repository.dictionary.DictFile;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Per-thread controller for business transactions (begin, commit, rollback) against a data area
 * checked out from a shared pool. Opened files are cached per file name and lock type and closed
 * when the transaction ends.
 */

public class TransactionController {
    /** CVS version identification */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/util/Attic/TransactionController.java,v 1.1.4.1.2.11 2010/01/28 20:56:41 devuser Exp $";

    private static Log log = LogFactory.getLog(TransactionController.class);

    /**
     * Checks the data area out under the owner name "TRANSCONTROLLER" for a user built from rmid.
     * FileNotFoundException is caught before IOException because it is a subclass; in the other
     * order the compiler rejects the later catch.
     */
    protected TransactionController(String rmid, String dataarea) {

        DBUser dbUser = DBUser.makeUser(rmid);

        try {
            m_dbDataArea = dbDataAreaFactory.checkOut(dataarea,
                                                      "TRANSCONTROLLER",
                                                      dbUser);
        } catch (FileNotFoundException e) {
            if (log.isErrorEnabled()) {
                log.error("Data area not found: " + dataarea, e);
            }
            throw new DBAccessException("",
                                        dataarea,
                                        "TransactionController:begin():unable to find " +
                                        dataarea + " data area.",
                                        e);
        } catch (java.io.IOException e) {
            if (log.isErrorEnabled()) {
                log.error("ios error", e);
            }
            throw new DBAccessException("",
                                        dataarea,
                                        "TransactionController:begin():processing error getting " +
                                        dataarea + " data area.",
                                        e);
        }
    }

    /**
     * Uses the "GEN" data area. The constructor runs before set, so if checkout throws, the thread
     * keeps whatever controller it already held.
     */
    public static void begin(String _rmid) {
        // transaction controller must be created........
        s_threadLocal.set(new TransactionController(_rmid, "GEN"));

        // Any failure from beginTransaction is wrapped as DBAccessException, including the
        // NullPointerException a missing controller would cause.
        try {
            s_threadLocal.get().startTransaction();
        } catch (Exception e) {
            throw new DBAccessException("none",
                                        "TransactionController:begin():transaction controller returned null in begin.",
                                        e);
        }
    }

    /**
     * Same as the one-argument begin, but the caller chooses the data area.
     */
    public static void begin(String _rmid, String _dataArea) {
        // transaction controller must be created........
        s_threadLocal.set(new TransactionController(_rmid, _dataArea));

        try {
            s_threadLocal.get().startTransaction();
        } catch (Exception e) {
            throw new DBAccessException("none",
                                        "TransactionController:begin():transaction controller returned null in begin.",
                                        e);
        }
    }

    /**
     * Ends the work without committing or rolling back: it only closes files, checks the data area
     * in and clears the thread. With no controller on the thread, get returns null, and the
     * resulting NullPointerException surfaces as DBAccessException.
     */
    public static void close() {
        try {
            s_threadLocal.get().closeFiles();
        } catch (Exception e) {
            throw new DBAccessException("none",
                                        "TransactionController:close():transaction controller returned null in closeAllFiles.",
                                        e);
        }
    }

    public static void rollback() {
        // A check that failed before begin left nothing to roll back; its own error goes on.
        if (s_threadLocal.get() == null) {
            return;
        }
        try {
            s_threadLocal.get().rollbackTransaction();
        } catch (Exception e) {
            throw new DBAccessException("none",
                                        "TransactionController:rollback():transaction controller returned null in rollback.",
                                        e);
        }
    }


    /**
     * Ends the transaction, then releases files and the data area through closeFiles.
     */
    public static void commit() {
        try {
            s_threadLocal.get().commitTransaction();
        } catch (Exception e) {
            throw new DBAccessException("none",
                                        "TransactionController:commit():transaction controller returned null in commit.",
                                        e);
        }
    }

    /**
     * Reads straight from the data area's raw dictionary on every call; unlike getFile, nothing is
     * cached.
     */
    public static DictFile getDictFile(int fileNumber) {
        try {
            return s_threadLocal.get().getRawDictFile(fileNumber);
        } catch (Exception e) {
            throw new DBAccessException(Integer.toString(fileNumber),
                                        "getDictFile: error getting dict file",
                                        e);
        }
    }

    private DictFile getRawDictFile(int fileNumber) throws java.io.IOException {
        return m_dbDataArea.getRawDict().getFile(fileNumber);
    }

    /**
     * Repeated calls with the same name and lock type in one transaction return the same open
     * DBFile.
     */
    public static DBFile getFile(String _fileName, int _lockType) {
        try {
            return s_threadLocal.get().getDBFile(_fileName, _lockType);
        } catch (Exception e) {
            throw new DBAccessException(_fileName,
                                        "TransactionController:getFile():transaction controller returned null in getFile.",
                                        e);
        }
    }

    private void startTransaction() {
        m_dbDataArea.beginTransaction();
    }

    /**
     * The transaction ends before the files close and the data area goes back to the pool, so the
     * pool never gets it back mid-transaction.
     */
    private void commitTransaction() {
        m_dbDataArea.endTransaction();
        closeFiles();
    }

    /**
     * Same order as commitTransaction: the data area is rolled back before it is checked in.
     */
    private void rollbackTransaction() {
        m_dbDataArea.rollbackTransaction();
        closeFiles();
    }

    /**
     * Runs once per transaction, at its end, and is the only place the data area is checked back
     * in.
     */
    private void closeFiles() {

        Collection<DBFile> collection = m_files.values();

        // getDBFile stores only non-null files; the null checks just guard the loop.
        if (collection != null) {
            for (DBFile dbf : collection) {
                if (dbf != null) {
                    dbf.close();
                }

            }
        }
        dbDataAreaFactory.checkIn(m_dbDataArea);

        // From here on this thread needs a new begin; the closed files stay in m_files of the
        // dropped controller.
        s_threadLocal.set(null);
    }

    /**
     * The cache key is the file name followed by the lock type in decimal. For example, "EMP" with
     * lock type 2 gives "EMP2".
     */
    private DBFile getDBFile(String fileName, int lockType) {
        DBFile dbFile = null;

        if (m_files.get(fileName + Integer.toString(lockType)) != null) {
            return m_files.get(fileName + Integer.toString(lockType));
        }

        try {
            // The second argument is passed as 0 unchanged.
            dbFile = m_dbDataArea.openFile(fileName, 0, lockType);
        } catch (java.io.IOException e) {
            throw new DBAccessException(fileName,
                                        "TransactionController:getFile(): unable to open table",
                                        e);
        }

        // Rejecting null here keeps null values out of the cache, so the lookup above can treat
        // null as "not opened yet".
        if (dbFile == null) {
            throw new DBAccessException(fileName,
                                        "TransactionController:getFile(): unable to open table, result is null");
        } else {
            m_files.put(fileName + Integer.toString(lockType), dbFile);
        }

        return dbFile;
    }

    /**
     * The ThreadLocal gives each thread its own controller. m_files belongs to each controller and
     * is synchronized.
     */
    private static ThreadLocal<TransactionController> s_threadLocal =
        new ThreadLocal<TransactionController>();
    private Map<String, DBFile> m_files =
        Collections.synchronizedMap(new HashMap<String, DBFile>());

    // data area
    private DBDataArea m_dbDataArea;
    /**
     * One factory, and so one pool of data areas, shared by every thread and controller.
     */
    private static DBDataAreaFactory dbDataAreaFactory; // data area

    /**
     * Pool sizing and timing passed to DBDataAreaFactory. hardMaxObjects is Integer.MAX_VALUE, so
     * only the soft limit of 20 and the hold times trim the pool.
     */
    private static int minObjects = 0;
    private static int softMaxObjects = 20;
    private static int maxIntSize = Integer.MAX_VALUE;
    private static int hardMaxObjects = maxIntSize;
    private static long holdTimeOverMin = 600000; // identifies the shortest holding period over minSize.
    private static long holdTimeOverSoftMax = 60000; // holding period over softMaxSize.
    private static long maxWaitTime = 10000; // maximum time to wait for a checkout.
    private static int reuseLimit =
        1000; // is the max number of times an item can be re-used before it is destroyed.
    static {
        // Built once when the class loads, before any constructor can call checkOut.
        dbDataAreaFactory =
                new DBDataAreaFactory(minObjects, softMaxObjects, hardMaxObjects, holdTimeOverMin,
                                      holdTimeOverSoftMax, maxWaitTime,
                                      reuseLimit);
        dbDataAreaFactory.setPoolName("IOS_TransactionController_DBDataArea");
    }
}
