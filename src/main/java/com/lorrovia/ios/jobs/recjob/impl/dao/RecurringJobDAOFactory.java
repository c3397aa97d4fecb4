package com.lorrovia.ios.jobs.recjob.impl.dao;

/**
 * Factory used to create instances of RecurringJobDAOImpl for
 * clients of the business logic layer.
 */
public class RecurringJobDAOFactory
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/impl/dao/Attic/RecurringJobDAOFactory.java,v 1.1.6.1 2006/12/19 18:30:30 devuser2 Exp $";
    
    /**
     * Creates an instance of the DAO used by the service
     * @param _rmid the Resource Manager Id controlling the data store
     * @return an instance of a recurring job DAO
     */
    public static RecurringJobDAO getRecurringJobDAO(String _rmid)
    {
        // Each call builds a new DAO bound to the given resource manager id. Nothing is cached or
        // shared between callers.
        return new RecurringJobDAOImpl(_rmid);
    }
}
