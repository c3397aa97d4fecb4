package com.lorrovia.ios.attachments.impl.dto;

public class AtchParentDataImpl implements AtchParentData
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/dto/Attic/AtchParentDataImpl.java,v 1.1.4.3 2008/09/04 21:55:34 dev3 Exp $";

    /* the Logical name of the database (9 for .iosint.9) */
    private String m_DataArea;
    /* the file Name */
    private String m_FileName;
    /* name of the index used to look up the key */
    private String m_FileIndex;
    /* 2 character string used to identify the index */
    private String m_LIndex;
    /* array of the key values for the index */
    private String[] m_Keys;
    private int m_indexSize;
    
    public AtchParentDataImpl() { super(); }

    /**
     * 
     * @param dto pulls in the parent object that defines what the parent is.
     */
    public AtchParentDataImpl(AtchParentData dto) 
    {
    	setDataArea(dto.getDataArea());
    	setLIndex(dto.getLIndex());
    	setFileName(dto.getFileName());
    	setFileIndex(dto.getFileIndex());
    	setKeys(dto.getKeys());
    	setIndexSize(dto.getIndexSize());
    }


	@Override
	public String getFileName()
	{
		return m_FileName;
	}

	public void setFileName(String fileName)
	{
		m_FileName = fileName;
	}


	@Override
	public String getDataArea()
	{
		return m_DataArea;
	}

	public void setDataArea(String dataArea)
	{
		m_DataArea = dataArea;
	}

	@Override
	public String getFileIndex()
	{
		return m_FileIndex;
	}

	public void setFileIndex(String fileIndex)
	{
		m_FileIndex = fileIndex;
	}

	@Override
	public String getLIndex()
	{
		return m_LIndex;
	}

	public void setLIndex(String L_Index)
	{
		m_LIndex = L_Index;
	}
 
	@Override
	public String[] getKeys()
	{
		return m_Keys;
	} 
	
	public void setKeys(String[] keys) 
	{
	    m_Keys = keys;
	}

	@Override
	public int getIndexSize()
	{
		return m_indexSize;
	}
	
	public void setIndexSize(int size) {
	    m_indexSize = size;
	}

}
