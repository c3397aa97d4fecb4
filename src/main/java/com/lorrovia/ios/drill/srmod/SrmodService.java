package com.lorrovia.ios.drill.srmod;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.drill.exceptions.SrmodException;

import java.util.List;

/**
 * Interface for the SrmodService
 */
public interface SrmodService {

    /**
     * Both operations take the caller's UserProfile, return a response string, and report failures
     * through the checked SrmodException.
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/srmod/Attic/SrmodService.java,v 1.1.4.1 2006/12/19 18:30:11 userA Exp $";

    /**
     * Saves srmoduser data in database
     * @param srmodDataList List of SrmodData objects with data to be saved
     * @param up UserProfile with user name and profile
     * @return String response of request
     */
    public String updateSrmod(List<SrmodData> srmodDataList, UserProfile up) throws SrmodException;

    /**
     * Deletes srmoduser data in database
     * @param keySrmodData SrmodData object with the keys for the delete
     * @param up UserProfile with user name and profile
     * @return String response of the request
     */
    public String deleteSrmod(SrmodData keySrmodData, UserProfile up) throws SrmodException;

}//SrmodService
