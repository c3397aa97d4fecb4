/*
 * Stand-in for the maker's record API: an open data area. Its records live in an H2 database
 * reached through JDBC (URL from the system property lawson.db.url, default an in-memory
 * database); its files are those the data dictionary (datadict.txt) gives its product line.
 */
package com.lorrovia.rdtech.db.api;

import com.lorrovia.rdtech.opf.OPFRuntimeException;
import com.lorrovia.rdtech.repository.dictionary.Dict;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBDataArea {
    public static final String URL_PROPERTY = "lawson.db.url";
    public static final String DEFAULT_URL = "jdbc:h2:mem:lawson;DB_CLOSE_DELAY=-1;LOCK_TIMEOUT=10000";

    private static boolean debug;
    private static int handles;

    private final String name;
    private final String program;
    private final DBUser user;
    private final Dict dict;
    private final String url;
    private final int handle;
    private Connection connection;
    private boolean inTransaction;
    private int openFiles;
    private IDBReadCounter readCounter;

    private DBDataArea(String name, String program, DBUser user, Dict dict) {
        this.name = name.toUpperCase();
        this.program = program;
        this.user = user;
        this.dict = dict;
        this.url = System.getProperty(URL_PROPERTY, DEFAULT_URL);
        synchronized (DBDataArea.class) {
            this.handle = ++handles;
        }
    }

    /** opens a data area by name in any case; FileNotFoundException if the dictionary has none */
    public static DBDataArea open(String dataArea, String program, DBUser user) throws IOException {
        Dict dict;
        try {
            dict = Dict.forDataArea(dataArea);
        } catch (IllegalStateException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (dict == null) {
            throw new FileNotFoundException("data area " + dataArea + " not found");
        }
        return new DBDataArea(dataArea, program, user, dict);
    }

    static Connection connect(String url) throws SQLException {
        return DriverManager.getConnection(url, "sa", "");
    }

    synchronized Connection connection() throws SQLException {
        if (connection == null || connection.isClosed()) {
            connection = connect(url);
            connection.setAutoCommit(!inTransaction);
        }
        return connection;
    }

    String getName() {
        return name;
    }

    public Dict getRawDict() {
        return dict;
    }

    public DBFile openFile(String fileName, int mode) throws IOException {
        return openFile(fileName, mode, 0);
    }

    /** opens a file by name in any case; FileNotFoundException if the dictionary has none */
    public DBFile openFile(String fileName, int mode, int lockType) throws IOException {
        int nbr = fileName == null ? -1 : dict.getFileNbr(fileName.trim());
        if (nbr < 0) {
            throw new FileNotFoundException("file " + fileName + " not found in data area " + name);
        }
        return open(nbr, lockType);
    }

    public DBFile openFile(int fileNbr, int mode) throws IOException {
        if (fileNbr < 0 || fileNbr >= dict.getFileCount()) {
            throw new FileNotFoundException("file number " + fileNbr + " not found in data area " + name);
        }
        return open(fileNbr, 0);
    }

    private DBFile open(int nbr, int lockType) throws IOException {
        try {
            DBTable table = DBTable.get(url, name, dict.getFile(nbr));
            openFiles++;
            return new DBFile(this, table, lockType);
        } catch (SQLException e) {
            throw new IOException("cannot open " + dict.getFileName(nbr) + " in " + name, e);
        }
    }

    public void beginTransaction() {
        try {
            if (!inTransaction) {
                inTransaction = true;
                connection().setAutoCommit(false);
            }
        } catch (SQLException e) {
            throw new OPFRuntimeException("begin of transaction failed", e);
        }
    }

    public void endTransaction() {
        try {
            if (inTransaction) {
                connection().commit();
                connection().setAutoCommit(true);
                inTransaction = false;
            }
        } catch (SQLException e) {
            throw new OPFRuntimeException("commit failed", e);
        }
    }

    public void rollbackTransaction() {
        try {
            if (inTransaction) {
                connection().rollback();
                connection().setAutoCommit(true);
                inTransaction = false;
            }
        } catch (SQLException e) {
            throw new OPFRuntimeException("rollback failed", e);
        }
    }

    boolean inTransaction() {
        return inTransaction;
    }

    void changed() {
    }

    void counted(String fileName) {
        if (readCounter != null) {
            readCounter.increment(name + "." + fileName);
        }
    }

    public void registerReadCounter(IDBReadCounter counter) {
        this.readCounter = counter;
    }

    public void close() {
        rollbackTransaction();
        readCounter = null;
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (SQLException e) {
            // the connection is gone either way
        }
        connection = null;
    }

    /** makes the data area fit for its next user from a pool */
    void reset() {
        rollbackTransaction();
        readCounter = null;
    }

    public String getConnectHandle() {
        return name + "#" + handle;
    }

    public String getDBFilePoolStats() {
        return "files opened: " + openFiles;
    }

    public static boolean isDebugOn() {
        return debug;
    }

    public static void enableDebug() {
        debug = true;
    }

    public static void disableDebug() {
        debug = false;
    }

    public String toString() {
        return name + " (" + program + (user == null ? "" : ", " + user) + ")";
    }
}
