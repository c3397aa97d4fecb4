package com.lorrovia.ios.search.dao;

import java.util.List;

/**
 * Interface that defines query methods for a generic data access object.
 */
public interface GenericDAO {

    /**
     * @return a list for table records at a time, and
     *          null when all records are returned
     */
    List<TableRecord> getNextTableRecord();
    
    List<TableRecord> getTableRecord(String[] keys);
    
    /**
     * Call this once all records have been read.
     */
    void close();
}
