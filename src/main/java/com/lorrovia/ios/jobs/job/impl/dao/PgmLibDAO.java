package com.lorrovia.ios.jobs.job.impl.dao;

import java.util.List;

/**
 * DAO for tables of valid program library data by product line, system and program code.
 */
public interface PgmLibDAO 
{
    /**
     * Returns the valid library names for the specified product line, system code and program code.  The
     * library names will be in the order they appear in the file's index.
     */
    List<String> getPgmLibraryNames(String productLine, String systemCode, String programCode);
    
}
