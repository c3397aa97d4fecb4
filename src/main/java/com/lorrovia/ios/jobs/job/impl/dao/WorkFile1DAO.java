package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.jobs.job.WorkFile1Data;

import java.util.List;

/**
 * Read access to workfile1 records, keyed by product line, system code, program code and file
 * name. A global entry has blank system and program codes.
 */
public interface WorkFile1DAO
{
    /** Read the set of workfile1 entries for given key data.
     *  @param keyData - The key criteria.
     *  @return list of database record data.
     */
    List<WorkFile1Data> readWorkFile1(WorkFile1Data keyData);

    /** Reads a single workfile1 entry from the given key data.
     *  @param keyData The key values to retrieve from.
     *  @return The workfile1.
     */
    WorkFile1Data readWorkFile1Record(WorkFile1Data keyData);

    /**
     * Returns true if the given workfileName exists as either a global
     * token level file or a local file.  If the name found is global
     * then the system code and program code are blank.  If it is local
     * then the system code and program code are the input system code
     * and token respectively.  If not found at all, false is returned.
     */
    boolean workFileExistsForToken(String _prodLine, String _sysCode, String _token, String _workFileName);

}
