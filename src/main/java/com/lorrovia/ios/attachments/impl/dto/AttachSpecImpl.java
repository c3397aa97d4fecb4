package com.lorrovia.ios.attachments.impl.dto;

import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;

import java.util.ArrayList;

import org.xml.sax.Attributes;

public class AttachSpecImpl implements AttachSpec
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/dto/Attic/AttachSpecImpl.java,v 1.1.4.3 2007/10/29 19:18:04 dev2 Exp $";

	// Logical name of the data area
    private String m_DataArea;
    // name of the table to be accessed
    private String m_FileName;
    // name of the index used to do the lookup
    private String m_FileIndex;
    // 2 character designation used to tie an attachment to the parent
    private String m_LIndex;
    // attachment number
    private String m_AtchNbr;
    // free form name to describe attachment
    private String m_Name;
    // free form string to designate type of attachment (e.g. "CONTRACT_COPY","UPTICK_PICTURE")
    private String m_Type;
	private StdConst.AttachmentCategory m_AtchCategory;
    // list of key fields that correspond to the index
    private String[] m_Keys;
    
    /**
     * Constructor using setters to build
     */
    public AttachSpecImpl(){}
    
    /**
     * 
     * @param attachSpec Constructor for copying really.
     */
    public AttachSpecImpl(AttachSpec attachSpec)
    {
    	setDataArea(attachSpec.getDataArea());
    	setFileIndex(attachSpec.getFileIndex());
    	setKeys(attachSpec.getKeys());
    	setName(attachSpec.getName());
    	setType(attachSpec.getType());
    	setLIndex(attachSpec.getLIndex());
    	setFileName(attachSpec.getFileName());
    	setAtchNbr(attachSpec.getAtchNbr());
    	setAtchCategory(attachSpec.getAtchCategory());
    }

    /**
     * Builds the spec from the given attributes; key values are read from K1, K2, ... until one is missing.
     * @param _attributes Attributes holding the attachment parameters
     */
    public AttachSpecImpl(Attributes _attributes)
    {
    	/* read attributes from param */
    	m_AtchNbr = _attributes.getValue(StdParm.AttachmentNbr.id);
    	m_DataArea = _attributes.getValue(StdParm.DataArea.id);
    	m_FileIndex = _attributes.getValue(StdParm.IndexName.id);
    	m_FileName = _attributes.getValue(StdParm.FileName.id);
    	m_LIndex = _attributes.getValue(StdParm.LIndex.id);  
    	m_Name = _attributes.getValue(StdParm.AttachmentName.id);
    	m_Type = _attributes.getValue(StdParm.AttachmentType.id);
		m_AtchCategory = StdConst.AttachmentCategory.getValue(_attributes.getValue(StdParm.AttachmentCategory.id));
		
		/* read key fields from param */
		boolean recordKeyFound = true;
		int i = 1;
		ArrayList<String> keys = new ArrayList<String>();
		while(recordKeyFound)
		{
			String kVal = _attributes.getValue("K" + Integer.toString(i++));
			if(kVal != null) keys.add(kVal);
			else recordKeyFound = false;
		}
		
		m_Keys = keys.toArray(new String[keys.size()]);
    }

    /* (non-Javadoc)
	 * @see com.lorrovia.ios.attachments.impl.dto.AttachSpec#getDataArea()
	 */
    @Override
    public String getDataArea()
	{
		return m_DataArea;
	}

	public void setDataArea(String dataArea)
	{
		m_DataArea = dataArea;
	}

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.attachments.impl.dto.AttachSpec#getFileIndex()
	 */
	@Override
	public String getFileIndex()
	{
		return m_FileIndex;
	}

	public void setFileIndex(String fileIndex)
	{
		m_FileIndex = fileIndex;
	}
 
	public void setKeys(String[] keys) 
	{
	    m_Keys = keys;
	}

	/**
	 * Get the file name associated with the attachment, not related to the file contents
	 */	
	@Override
	public String getFileName()
	{
		return m_FileName;
	}

  /**
   * Set the file name associated with the attachment, not related to the file contents
   */
	public void setFileName(String fileName)
	{
		m_FileName = fileName;
	}

	/**
	 * Get the atchName field
	 */
	@Override
	public String getName()
	{
		return m_Name;
	}

	/**
	 * Set atchName field
	 */
	public void setName(String atchName)
	{
		m_Name = atchName;
	}

	@Override
	public String getLIndex()
	{
		return m_LIndex;
	}

	public void setLIndex(String L_Index)
	{
		this.m_LIndex = L_Index;
	}

	/**
	 * Get the value of attachment number
	 */
	@Override
	public String getAtchNbr()
	{
		return m_AtchNbr;
	}

	/**
	 * Set the value of attachment number
	 */
	public void setAtchNbr(String atchNbr)
	{
		m_AtchNbr = atchNbr;
	}

	/**
	 * Get the value of type
	 */
	@Override
	public String getType()
	{
		return m_Type;
	}

	/**
	 * Set the value of type
	 */
	public void setType(String type)
	{
		m_Type = type;
	}

	/**
	 * Gets category of the attachment (AttachmentCategory value)
	 */	
	@Override
	public StdConst.AttachmentCategory getAtchCategory()
	{
		return m_AtchCategory;
	}

	/**
	 * Sets category of the attachment (AttachmentCategory value)
	 * @param atchCategory (AttachmentCategory set)
	 */	
	public void setAtchCategory(StdConst.AttachmentCategory atchCategory)
	{
		m_AtchCategory = atchCategory;
	}

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.attachments.impl.dto.AttachSpec#getKeys()
	 */
	@Override
	public String[] getKeys()
	{
		return m_Keys;
	} 

}
