package com.lorrovia.ios.jobs.job.impl.dao;

import java.util.List;

/**
 * DAO for tables of library work file data.
 */
public interface LibraryWFDAO 
{
    /**
     * Returns a List of valid file names for the specified product line and library.  The file names
     * will be in the order they appear in the file's index.
     */
    List<String> getWorkFileNames(String productLine, String libraryName);
    
}
