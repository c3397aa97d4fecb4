package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.jobs.job.ProgramData;

/**
 * DAO for tables that hold Program data.
 */
public interface ProgramDAO 
{

    /**
     * Returns the specified ProgramData object.
     */
    ProgramData readProgram(ProgramData program);
}
