/*
 * Wraps one existing file and splits its path into directory, name, base name and extension, so
 * callers can locate companion files beside it. Both constructors reject a null or non-file
 * argument with DocumentException, then call setDirFileExtFromFile, which fills the name fields
 * and checks that the parent is a readable directory. Afterwards the getters return those cached
 * parts, and getSiblingFileWithExtension builds candidate paths from the directory and base name.
 * getReader opens one FileInputStream on the first call and hands back that same stream on later
 * calls.
 */
package com.lorrovia.ios.jobs.report.search.impl;

import com.lorrovia.ios.jobs.report.search.DocumentException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GenericFileDocument {

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/search/impl/Attic/GenericFileDocument.java,v 1.1.4.1 2007/10/22 15:46:31 devuser Exp $";
    private static final Log log = LogFactory.getLog(GenericFileDocument.class);

    private File m_file;
    private File m_dir;
    private String m_filePath;
    private String m_modDate;
    private String m_fileName;
    private String m_dirName;
    private String m_fileExtension;
    private String m_fileNameOnly;
    private Date m_lastModDate;
    /**
     * Created by the first getReader call and reused after that; nothing in this class closes it,
     * so whoever reads from it owns closing it.
     */
    private FileInputStream m_fisReader;

    public GenericFileDocument(String fileName) throws DocumentException {
        if (fileName != null) {
            m_file = new File(fileName);
            // isFile is false both for a missing path and for a directory, so either one fails
            // here before any name parsing.
            if (!m_file.isFile()) {
                throw new DocumentException("GenericDocument: GenericFileDocument(fileName) " + fileName + " is not a file.");
            }
        } else {
            throw new DocumentException("GenericDocument:GenericFileDocument(fileName): file is null");
        }
        setDirFileExtFromFile(m_file);
    }

    public GenericFileDocument(File sourceFile) throws DocumentException {
        if (sourceFile == null) {
            throw new DocumentException("GenericDocument:GenericFileDocument(fileName): file is null");
        }
        m_file = sourceFile;
        if (!m_file.isFile()) {
            throw new DocumentException("GenericDocument: GenericFileDocument(fileName) " + m_file.getName() + " is not a file.");
        }
        setDirFileExtFromFile(m_file);
    }

    /**
     * Throws DocumentException if the parent directory is missing or unreadable. A bare relative
     * name has a null parent and uses the working directory.
     */
    private void setDirFileExtFromFile(File theFile) {
        // Clearing first keeps values from an earlier file out of the fields; m_fileNameOnly is
        // not cleared here, but it is always reassigned below because getName never returns null.
        m_fileName = null;
        m_dirName = null;
        m_fileExtension = null;

        m_fileName = theFile.getName();
        m_dirName = theFile.getParent();
        if (m_dirName == null)
            m_dirName = ".";
        m_dir = new File(m_dirName);
        if (!m_dir.isDirectory() || !m_dir.canRead()) {
            throw new DocumentException("GenericFileDocument: " + "setDirFileExtFromFile - directory " + m_dir.toString() +
                " is not valid.");
        }
        if (m_fileName != null) {
            int seploc = 0;
            // The last dot splits the name: report.v2.prt gives extension prt and base name
            // report.v2, and .profile gives an empty base name and extension profile; a name with
            // no dot keeps a null extension.
            if ((seploc = m_fileName.lastIndexOf(".")) >= 0) {
                m_fileExtension = m_fileName.substring(seploc + 1, m_fileName.length());
                m_fileNameOnly = m_fileName.substring(0, seploc);
            } else {
                m_fileNameOnly = m_fileName;
                m_fileExtension = null;
            }
        }
    }

    @SuppressWarnings("unused")
    private void setDirFileExtFromPath(String path) {
        int seploc = 0;
        m_fileName = null;
        m_dirName = null;
        m_fileExtension = null;

        // The forward slash is tried first and the backslash only when there is none, so a/b\c
        // splits at the slash and yields the name b\c; a path with no separator leaves the
        // directory name null.
        if ((seploc = path.lastIndexOf("/")) < 0 && (seploc = path.lastIndexOf("\\")) < 0) {
            if (path.length() > 0)
                m_fileName = path;
        }
        else {
            m_fileName = path.substring(seploc + 1, path.length());
            m_dirName = path.substring(0, seploc);
            m_dir = new File(m_dirName);
            if (!m_dir.isDirectory() || !m_dir.canRead()) {
                throw new DocumentException("GenericFileDocument: " + "setDirFileExtFromPath - directory " + m_dir.toString() +
                    " is not valid or not readable");
            }
        }
        if (m_fileName != null) {
            if ((seploc = m_fileName.lastIndexOf(".")) >= 0) {
                m_fileExtension = m_fileName.substring(seploc + 1, m_fileName.length());
                m_fileNameOnly = m_fileName.substring(0, seploc);
            } else {
                m_fileNameOnly = m_fileName;
                m_fileExtension = null;
            }
        }
    }

    /*
     * returns this file if its extension equals the requested extension, otherwise the
     * file in the same directory with the same base name and the requested extension,
     * or null if no such file exists
     */
    public File getSiblingFileWithExtension(String ext) {
        // When this file already has the requested extension it is returned without a disk check;
        // the comparison is case-sensitive, so HTML does not match html.
        if (null != m_fileExtension && m_fileExtension.equals(ext))
            return m_file;
        // For a file named report with no dot, the base name is the whole name, so asking for html
        // probes report.html in the same directory.
        String sibName = m_dirName + File.separator + m_fileNameOnly + "." + ext;
        File sibFile = new File(sibName);
        if (sibFile.exists())
            return sibFile;
        else
            return null;
    }

    /**
     * Builds the same candidate path as getSiblingFileWithExtension, but has no shortcut for this
     * file's own extension.
     */
    private Boolean hasSiblingWithExtension(String ext) {
        String sibName = m_dirName + File.separator + m_fileNameOnly + "." + ext;
        File sibFile = new File(sibName);
        if (sibFile.exists())
            return true;
        else
            return false;
    }

    private void setFile(String pathName) {
        m_file = new File(pathName);
    }

    public File getFile() {
        return m_file;
    }

    public File getDir() {
        return m_dir;
    }

    public String getExtension() {
        return m_fileExtension;
    }

    public String getFileName() {
        return m_fileName;
    }

    public String getDirName() {
        return m_dirName;
    }

    public String getFileNameNoExtension() {
        return m_fileNameOnly;
    }

    /**
     * Takes a snapshot of the modification time; getLastModDate stays null until this runs, while
     * getLastModified reads the disk on every call.
     */
    public void setLastModDate() {
        if (m_file != null) {
            m_lastModDate = new Date(m_file.lastModified());
        }
    }

    public Date getLastModDate() {
        return m_lastModDate;
    }

    public long getLastModified() {
        return m_file.lastModified();
    }

    /**
     * Checks the disk on each call, so it can turn false after construction if the file is removed
     * or made unreadable.
     */
    public Boolean isValid() {
        if (m_file.exists() && m_file.isFile() && m_file.canRead())
            return true;
        else
            return false;
    }

    public Boolean fileExists() {
        if (m_file.exists())
            return true;
        else
            return false;
    }

    public Boolean dirExists() {
        if (m_dir.exists() && m_dir.isDirectory())
            return true;
        else
            return false;
    }

    /**
     * Later calls return the first stream, so its read position carries over between callers; if
     * the open fails the field stays null and the next call tries again.
     */
    public FileInputStream getReader() throws FileNotFoundException {
        if (m_fisReader == null)
            m_fisReader = new FileInputStream(m_file);
        return m_fisReader;
    }

    public static void main(String[] args) {
    }

}
