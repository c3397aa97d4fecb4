package com.lorrovia.ios.attachments.impl.dao;

import com.lorrovia.ios.attachments.impl.dto.AttachSpec;
import com.lorrovia.ios.attachments.impl.dto.AttachmentData;
import com.lorrovia.ios.attachments.impl.dto.AttachmentDataImpl;
import com.lorrovia.ios.common.Filter;
import com.lorrovia.ios.common.impl.DBAccessException;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.rdtech.db.api.DBDataArea;
import com.lorrovia.rdtech.db.api.DBField;
import com.lorrovia.rdtech.db.api.DBFile;
import com.lorrovia.rdtech.db.api.DBFilter;
import com.lorrovia.rdtech.db.api.DBKey;
import com.lorrovia.rdtech.db.api.DBRecord;
import com.lorrovia.rdtech.db.api.DBUser;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation for the AttachmentDAO.  Uses the DBIO API to access the data.
 * 
 * @see com.lorrovia.rdtech.db.api
 */
public class DBTAttachmentDAOImpl extends AbstractAttachmentDAO
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/dao/Attic/DBTAttachmentDAOImpl.java,v 1.1.2.4 2010/02/02 17:46:18 dev1 Exp $";
	private static final Log log = LogFactory.getLog(DBTAttachmentDAOImpl.class);

	private DBDataArea m_dbDataArea;
	private Map<String, DBFile> m_files;

	/**
	 * DBTAttachmentDAOImpl constructor.
	 * 
	 * @param attachSpec		specifies attachment in data area and file specified (e.g. lidoc)
	 * @param _rmid				used to identify the source of the request
	 */
	public DBTAttachmentDAOImpl(AttachSpec attachSpec, String _rmid)
	{
		super(attachSpec);
		String dataArea = attachSpec.getDataArea();
		DBUser user = null;
		
		try
		{
			user = DBUser.makeUser(_rmid);
			m_dbDataArea = DBDataArea.open(dataArea, "", user);
		}
		catch (IOException io)
		{
			throw new DBAccessException("", dataArea, "DBTAttachmentDAOImpl:unable to find "+dataArea+" data area.", io);
		}
		m_files = Collections.synchronizedMap(new HashMap<String, DBFile>());
	}
	
    /**
     * Gets a file handle from the synched files map or opens one if needed.
     * 
     * @return the opened file handle.
     */
    @Override
    protected DBFile getFile(String tableName, int _lockType)
    {
    	DBFile dbFile = null;
    	
    	if (m_files.get(tableName) != null)
    	{
    		return m_files.get(tableName);
    	}
    	
		try
		{
			dbFile = m_dbDataArea.openFile(tableName, 0, _lockType);
		}
    	catch (IOException e)
    	{
    		throw new DBAccessException(tableName, "GenericDAOImpl:getFile(): unable to open table", e);
    	}

		if (dbFile == null) throw new DBAccessException(tableName, "GenericDAOImpl:getFile(): unable to open table, result is null");
		
		m_files.put(tableName, dbFile);
		
		return dbFile;
    }	
	
    /* (non-Javadoc)
     * @see com.lorrovia.ios.attachments.impl.dao.AbstractAttachmentDAO#close()
     */
    @Override
    public void close()
    {
    	DBFile file;
    	for (Iterator<DBFile> files = m_files.values().iterator(); files.hasNext(); )
    	{
    		file = files.next();
    		if ( file != null ) 
    		{
                try 
                {
                    file.close();
                    file = null;
                } catch (Exception e) 
                {
                	file = null;
                }
                catch (Throwable e) 
                {
                	file = null;
                    throw e;
                }    			
    		}
    	}
    	m_files.clear();
    	if (m_dbDataArea != null)
    	{
    		m_dbDataArea.close();
    		m_dbDataArea = null;
    	}
    }
    
	/* (non-Javadoc)
	 * @see com.lorrovia.ios.attachments.impl.dao.AbstractAttachmentDAO#getNextAttachment(com.lorrovia.ios.attachments.impl.dto.AttachSpec)
	 */
	@Override
	public AttachmentData getNextAttachment(AttachSpec keyData)
	{
		AttachmentDataImpl resultAtchData = null;
		AttachmentDataImpl currentAttachment = null;
		//has to be initialized as null
		DBRecord record = null;
		Filter filter = null;
		
	    /* Place to let dataSource and fileName to be validated. */
	    validateFileName(keyData.getDataArea(), keyData.getFileName());
	    
	    StdConst.AttachmentCategory category = keyData.getAtchCategory();
	    String attachmentNumber = keyData.getAtchNbr();
	    String type = keyData.getType();
	    String LIndex = keyData.getLIndex();
	    boolean done = false;
	    
	    //if the 1st record read the 1st record in the range
	    if (m_isFirstRecord)
	    {
	    	record = firstRangeAttachmentRec(LIndex, category, attachmentNumber, filter);
	    	m_isFirstRecord = false;
	    }
	    else
	    {
	    	// if not first time requested, read next record in the range and return it
	    	record = m_atchFile.nextNlt(m_currentIndexNumber);
	    }
	    
		while (!done)
		{
			//if the library was unable to reade the record then
			if (record == null)
			{
				// mark as we are done and return all records were read
				currentAttachment = null;
				done = true;
				continue;
			}
			
			// create attachment DTO from a DBRecord
			currentAttachment = createAttachmentFromDBRecord(record);						
			
			AttachSpec attachSpec = currentAttachment.getSpec();
			if (category != null && category == attachSpec.getAtchCategory())
			{
				if (type == null || type.equals(attachSpec.getType()))	
				{
					done = true;
				}				
			}
			else if (category == null)
			{
				done = true;
			}
			
			/*
			 * If not all records were checked read the nect record in the
			 * range from the attachment data file
			 */
			if (!done)
			{
				record = m_atchFile.nextNlt(m_currentIndexNumber);
			}
		} 
		
		if (currentAttachment != null)
		{
			resultAtchData = fillTextField(currentAttachment);
		}
		else
		{
			resultAtchData = null;
		}
		return resultAtchData;
	}

	/**
	 * Get the first record in the range of an attachment data.  Uses index defined in string instead of key value.
	 * The function gets the first DBRecord within the given index and key range using nlt logic. 
	 * @param LIndex	2 char string LIndex to designate FreeForm record
	 * @param category	category of the attachment
	 * @param atchNbr	attachment number
	 * @param filter  	Filter object containing criteria for limiting return set (on dbio, this is a String)
	 * @return DBRecord	will return the DBRecord
	 */
	@Override
	protected DBRecord firstRangeAttachmentRec(String LIndex, StdConst.AttachmentCategory category,
			String atchNbr, Filter filter) 
	{
  		String prefix = m_fileInfo.getPrefix();
		String atchHdrFile = "L_H"+prefix;
		DBField[] keyFields = null;
		DBKey[] keys = null;
		
		//opens an attachment data (file hdr) file 
		m_atchFile = getFile(atchHdrFile, 0);

		//if LIndex is not specified
		if (LIndex == null && category != null)
		{
			/*
			 * SET4 uses a key of 
			 * cateogory
			 */		
				m_currentIndexNumber = m_atchFile.getIndexNbr(atchHdrFile+"SET4");
				keyFields = m_atchFile.getIndexFields(m_currentIndexNumber);
				keys = new DBKey[keyFields.length];
				
				//key on the category
				keys[0] = keyFields[0].makeKey(Integer.toString(category.ordinal()));
		}
		else
		{			
			/*
			 * SET3 uses a key of 
			 * lindex, cateogory, atchnbr
			 */		
				m_currentIndexNumber = m_atchFile.getIndexNbr(atchHdrFile+"SET3");
		
				keyFields = m_atchFile.getIndexFields(m_currentIndexNumber);
				keys = new DBKey[keyFields.length];
				
				//key on LIndex, category and atchNbr where given
				if (LIndex != null && !LIndex.equals(""))
				{
					keys[0] = keyFields[0].makeKey(LIndex);
				}
				if (category != null)
				{
					keys[1] = keyFields[1].makeKey(Integer.toString(category.ordinal()));
				}				
				if (atchNbr != null && !atchNbr.equals(""))
				{
					keys[2] = keyFields[2].makeKey(atchNbr);
				}				
		}
		
		//get the data hdr records matching the filter
		DBFilter dbFilter = null;
		
		if (filter != null)
		{
			dbFilter = makeDBFilterString(m_atchFile, filter);
		}	
		
		return m_atchFile.firstNlt(m_currentIndexNumber, keys, dbFilter);	
	}
	
}
