/*
 * Stores form personalizations as files, one per token, under a directory chosen from the data
 * area, type and name. Every public method first passes its input through FormUtil.validateToken
 * or validateTokens, then builds paths with getPath and getFileName. All file access goes through
 * readFile and writeFile, which use UTF-8 both ways, so text written by writeForm or copyForms
 * reads back unchanged. Each of them wraps IO failures in the module's file exceptions and closes
 * its stream through close. Deleting and copying split the token list on FormUtil.LIST_DELIMITER
 * and handle one file per token.
 */
package com.lorrovia.ios.p13n.impl.dao;

import com.lorrovia.ios.common.impl.FileNotDeletedException;
import com.lorrovia.ios.common.impl.FileReadException;
import com.lorrovia.ios.common.impl.FileWriteException;
import com.lorrovia.ios.common.impl.IOSFileNotFoundException;
import com.lorrovia.ios.p13n.PersonalizationData;
import com.lorrovia.ios.p13n.PersonalizationDataImpl;
import com.lorrovia.ios.p13n.impl.FormUtil;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps each form personalization as one XML file, laid out by FormUtil: the directory
 * FormUtil.getPath gives for the data area, type and name, and the file name FormUtil.getFileName
 * gives for the token, in the token's own case as FormUtil.validateToken(s) finds it. The file
 * holds the form data as given, in UTF-8.
 */
public class PersonalizationDAOImpl implements PersonalizationDAO
{
    private static final Log log = LogFactory.getLog(PersonalizationDAOImpl.class);

    private static final String ENCODING = "UTF-8";

    public PersonalizationDAOImpl()
    {
    }

    @Override
    public PersonalizationData readForm(PersonalizationData _p13nData)
    {
        // The result is a new PersonalizationDataImpl built from the validated data, and its data
        // is set below, so the value returned is the one filled in here.
        PersonalizationDataImpl p13nData = new PersonalizationDataImpl(m_formUtil.validateToken(_p13nData));
        File file = new File(m_formUtil.getPath(p13nData), m_formUtil.getFileName(p13nData));
        if (log.isDebugEnabled())
            log.debug("readForm(): file: " + file.getPath());

        // No stored form reads as empty data, which the callers test for.
        p13nData.setData(file.isFile() ? readFile(file) : "");
        return p13nData;
    }

    @Override
    public void writeForm(PersonalizationData _p13nData)
    {
        PersonalizationData p13nData = m_formUtil.validateToken(_p13nData);
        File file = new File(m_formUtil.getPath(p13nData), m_formUtil.getFileName(p13nData));
        if (log.isDebugEnabled())
            log.debug("writeForm(): file: " + file.getPath());

        // Writing always replaces the whole file, because writeFile opens it without append.
        writeFile(file, p13nData.getData());
    }

    @Override
    public void deleteForms(PersonalizationData _p13nData)
    {
        PersonalizationData p13nData = m_formUtil.validateTokens(_p13nData);
        String path = m_formUtil.getPath(p13nData);

        // Every file must exist before any is deleted, so a missing one leaves all in place.
        List<File> files = new ArrayList<File>();
        // A split limit of 0 drops trailing empty tokens, so a list such as "A;B;" gives two
        // files, A and B.
        for (String token : p13nData.getToken().split(FormUtil.LIST_DELIMITER, 0))
        {
            File file = new File(path, m_formUtil.getFileName(token));
            if (!file.isFile())
                throw new IOSFileNotFoundException(file.getPath(),
                        "PersonalizationDAOImpl:deleteForms():no form personalization to delete.");
            files.add(file);
        }
        // A failed delete stops this loop, so files earlier in the list are already gone and later
        // ones remain.
        for (File file : files)
        {
            if (log.isDebugEnabled())
                log.debug("deleteForms(): file: " + file.getPath());
            if (!file.delete())
                throw new FileNotDeletedException(file.getPath(),
                        "PersonalizationDAOImpl:deleteForms():unable to delete file.");
        }
    }

    @Override
    public void copyForms(PersonalizationData _source, PersonalizationData _destination)
    {
        // Only the source tokens are validated; each destination file reuses the source token's
        // file name under the destination path, so the destination's own token plays no part.
        PersonalizationData source = m_formUtil.validateTokens(_source);
        String sourcePath = m_formUtil.getPath(source);
        String destinationPath = m_formUtil.getPath(_destination);

        for (String token : source.getToken().split(FormUtil.LIST_DELIMITER, 0))
        {
            File sourceFile = new File(sourcePath, m_formUtil.getFileName(token));
            // Each source file is checked just before it is copied, so a missing file after the
            // first leaves the copies already written in place.
            if (!sourceFile.isFile())
                throw new IOSFileNotFoundException(sourceFile.getPath(),
                        "PersonalizationDAOImpl:copyForms():no form personalization to copy.");
            File destinationFile = new File(destinationPath, m_formUtil.getFileName(token));
            if (log.isDebugEnabled())
                log.debug("copyForms(): " + sourceFile.getPath() + " to " + destinationFile.getPath());
            writeFile(destinationFile, readFile(sourceFile));
        }
    }

    private String readFile(File _file)
    {
        InputStream in = null;
        try
        {
            in = new FileInputStream(_file);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // The whole file is gathered in 4096-byte chunks before decoding, so a multi-byte
            // UTF-8 character split across two chunks still decodes correctly.
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer))
                bytes.write(buffer, 0, n);
            return bytes.toString(ENCODING);
        }
        catch (IOException ioe)
        {
            throw new FileReadException(_file.getPath(),
                    "PersonalizationDAOImpl:readFile():exception was caught when reading file.", ioe);
        }
        finally
        {
            // in stays null when the FileInputStream constructor throws, which close allows for.
            close(in);
        }
    }

    private void writeFile(File _file, String _data)
    {
        File directory = _file.getParentFile();
        // isDirectory is tested first because mkdirs returns false for a directory that already
        // exists, and that case must not fail.
        if (!directory.isDirectory() && !directory.mkdirs())
            throw new FileWriteException(_file.getPath(),
                    "PersonalizationDAOImpl:writeFile():unable to create directory.");
        OutputStream out = null;
        try
        {
            // FileOutputStream truncates an existing file, which is how a new write replaces the
            // old form.
            out = new FileOutputStream(_file);
            out.write(_data.getBytes(ENCODING));
        }
        catch (IOException ioe)
        {
            throw new FileWriteException(_file.getPath(),
                    "PersonalizationDAOImpl:writeFile():exception was caught when writing file.", ioe);
        }
        finally
        {
            close(out);
        }
    }

    /**
     * Close failures are only logged, so they neither hide the exception already thrown nor turn a
     * finished read or write into a failure.
     */
    private void close(Closeable _stream)
    {
        if (_stream == null)
            return;
        try
        {
            _stream.close();
        }
        catch (IOException ioe)
        {
            log.warn("close(): " + ioe.getMessage());
        }
    }

    /**
     * One FormUtil per DAO, shared by every method for token checks and path building.
     */
    private FormUtil m_formUtil = new FormUtil();
}
