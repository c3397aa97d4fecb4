/*
 * Holds the results gathered for one profile file: its XML text, raw and formatted status
 * messages, details, bookmark ids, a path and an error flag, each read and written through a plain
 * getter and setter with no checks or conversion.
 */
package com.lorrovia.util.eli;

public class ProfileFileInfo {

    /**
     * What string that identifies this version of the code.
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/ProfileFileInfo.java,v 1.1.4.1 2006/12/19 18:31:34 adoe Exp $;";
    
    /**
     * Unlike the other strings, which start empty, the XML text starts as null until setFileXml is
     * called.
     */
    private String fileXml;
    private String formattedStatusMsg = "";
    private String rawStatusMsg = "";
    private String details = "";
    private String bookmarkIds = "";
    private String path = "";
    /**
     * Starts false; only setError changes it.
     */
    private boolean hasError;

    public String getFileXml() {
        return fileXml;
    }

    public void setFileXml(String fileXml) {
        this.fileXml = fileXml;
    }

    public String getBookmarkIds() {
        return bookmarkIds;
    }

    public void setBookmarkIds(String bookmarkIds) {
        this.bookmarkIds = bookmarkIds;
    }

    public String getFormattedStatusMsg() {
        return formattedStatusMsg;
    }

    public void setFormattedStatusMsg(String formattedStatusMsg) {
        this.formattedStatusMsg = formattedStatusMsg;
    }

    public String getRawStatusMsg() {
        return rawStatusMsg;
    }

    public void setRawStatusMsg(String rawStatusMsg) {
        this.rawStatusMsg = rawStatusMsg;
    }

    public boolean hasError() {
        return hasError;
    }

    /**
     * Passing false clears a flag set earlier, and no other field changes with it.
     */
    public void setError(boolean hasError) {
        this.hasError = hasError;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
