package com.lorrovia.ios.drill.srmod;

import com.lorrovia.ios.drill.exceptions.SrmodException;

import java.util.List;

/**
 * DAO interface for the Srmod module.
 */
public interface SrmodDAO {
    /**
     * getSrmodData reads only the key fields of its argument. In SrmodDAOImpl, addSrmodData
     * numbers entries by list order, and deleteSrmodData removes every entry under the key and
     * throws when none exist.
     */
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/srmod/Attic/SrmodDAO.java,v 1.1.4.1 2006/12/19 18:30:11 userA Exp $";

    /**
     * Retrieves srmoduser data from the database.
     * @param keySrmodData The SrmodData object with key values to retrieve the right data by
     * @return List of SrmodData objects retrieved from the database
     */
    public List<SrmodData> getSrmodData(SrmodData keySrmodData);

    /**
     * Adds srmoduser data to the database.
     * @param srmodDataList List of SrmodData objects to add to the database
     * @return boolean indication that add was successful
     */
    public boolean addSrmodData(List<SrmodData> srmodDataList);

    /**
     * Deletes srmoduser data from the database
     * @param keySrmodData Srmod user data object with the key values
     * @throws SrmodException Exception raised if there was a problem deleting
     */
    public void deleteSrmodData(SrmodData keySrmodData) throws SrmodException;

}// SrmodDAO
