/*
 * Holds one dictionary system code: its name, system file offset and file count come from a
 * DictSystem, and addFile then records each file in call order.
 */
package com.lorrovia.ios.dig.dict;

import com.lorrovia.rdtech.repository.dictionary.DictFile;
import com.lorrovia.rdtech.repository.dictionary.DictSystem;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represents a system code in the dictionary:
 * its name, system file offset and the files it contains.
 */
public class SystemCode
{

    private String m_name;

    private short m_systemFileOffset;

    private short m_numberOfFiles;

    private List<String> m_fileNames;

    private DictFile[] m_dictFiles;

    /**
     * Index of the next free slot in m_dictFiles, advanced by each addFile call.
     */
    private int m_filePointer;

    public SystemCode(DictSystem _system)
    {
        m_name = _system.getName();
        m_systemFileOffset = _system.getSysFileInd();
        m_numberOfFiles = _system.getnFiles();
        m_filePointer = 0;
        // Sized from the file count, so addFile may be called at most getNumberOfFiles times.
        m_dictFiles = new DictFile[m_numberOfFiles];
        m_fileNames = new ArrayList<>();
    }

    public String getName()
    {
        return m_name;
    }

    public short getNumberOfFiles()
    {
        return m_numberOfFiles;
    }

    public short getSystemFileOffset()
    {
        return m_systemFileOffset;
    }

    public void addFile(DictFile _file)
    {
        m_dictFiles[m_filePointer] = _file;
        // Names stay in the same order as the DictFile array.
        m_fileNames.add(_file.getName());
        m_filePointer++;
    }

    public List<String> getFileNames()
    {
        return m_fileNames;
    }



}
