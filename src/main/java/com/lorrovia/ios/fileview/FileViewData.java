package com.lorrovia.ios.fileview;

import com.lorrovia.ios.dig.dict.FileInfo;

import java.util.Iterator;
import java.util.Map;

/** Represents the data found in the LDD of a file, required to render the view */
public interface FileViewData
{
    public static final String WhatStr =
                               "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/fileview/Attic/FileViewData.java,v 1.1.4.1.2.2 2007/08/30 17:38:49 bjones Exp $";

    /**
     * Each getter returns whatever the implementation was given, which may be null.
     */
    public String      getDataArea();

    public String      getSection();

    public String      getProdLine();

    public String      getFileName();

    public String getFilePrefix();

    public String      getFileDescription();


    /** Returns an iterator of FileViewField objects. */
    public Iterator    getFieldsIterator();

    /** Returns an iterator of FileViewRelation objects. */
    public Iterator    getRelationsIterator();

    /** Returns an iterator of FileViewIndex objects. */
    public Iterator    getIndexesIterator();

    /** Returns an iterator of FileViewCondition objects. */
    public Iterator    getConditionsIterator();
    
    /**
     * This is the dictionary FileInfo of the file being viewed.
     */
    public FileInfo getFile();

    /**
     * Each flag selects whether the matching section is part of the view.
     */
    public boolean     isViewFields();

    public boolean     isViewRelations();

    public boolean     isViewIndexes();

    public boolean     isViewConditions();


    /** Retrieves a map of the file's field display names. The map key is the name of the field, while the value is the desired display name based on the configured settings. */
    public Map<String, String> getFieldDisplayNames();
}
