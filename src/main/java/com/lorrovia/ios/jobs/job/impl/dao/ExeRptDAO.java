package com.lorrovia.ios.jobs.job.impl.dao;

import com.lorrovia.ios.jobs.job.ExeRptData;

import java.util.List;

/**
 * Read-only access to the exerpt file; this interface declares no write methods.
 */
public interface ExeRptDAO {
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/impl/dao/Attic/ExeRptDAO.java,v 1.1.2.1 2007/04/06 04:07:51 dev2 Exp $";

    /**
     *  Read the exerpt records matching the given key data.
     */
    public List<ExeRptData> readExeRpts(ExeRptData exeRpt);

}
