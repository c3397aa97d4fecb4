package com.lorrovia.ios.fileview.impl;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.fileview.FileViewData;
import com.lorrovia.ios.fileview.FileViewException;
import com.lorrovia.ios.fileview.FileViewService;

public class FileViewServiceImpl implements FileViewService
{

    /**
     * Version identification.
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/"
            + "fileview/impl/Attic/FileViewServiceImpl.java,v 1.1.4.1 2006/12/19 18:30:18 asmith Exp $";

    /**
     * Perform the fileView service
     * 
     * @param _fileViewData
     *            the request object
     * @param _userProfile
     *            the userProfile for this request
     * @return the return object filled by this implementation
     */
    @Override
    public FileViewData fileView(FileViewData _fileViewData, UserProfile _userProfile) throws FileViewException
    {
        // A new getter is built per call because it holds per-request state, so this service keeps
        // nothing between calls.
        FileViewGetter fdg = new FileViewGetter(_fileViewData, _userProfile);
        return fdg.fileView();
    }
}
