/*
 * Mutable holder for one attachment's metadata, its spec, its text and an optional DBIO header
 * record. It can be built empty, from SAX attributes (which also parse the spec) or as a copy of
 * another instance. The copy gets its own spec and text buffer but shares the header record. Text
 * is built up with appendText, and getField reads a few of the values by name.
 */
package com.lorrovia.ios.attachments.impl.dto;

import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.db.api.DBRecord;

import org.xml.sax.Attributes;

public class AttachmentDataImpl implements AttachmentData
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/attachments/impl/dto/Attic/AttachmentDataImpl.java,v 1.1.4.10 2008/09/15 15:47:26 dev3 Exp $";

	/**
	 * These are the names getField accepts, matched ignoring case; for example "CRTDATE" returns
	 * getCrtDate().
	 */
	public static final String CRTDATE_FLD = "crtdate";
	public static final String CRTTIME_FLD = "crttime";
	public static final String CRTUSER_FLD = "crtuser";
	public static final String NAME_FLD    = "name";
	public static final String LINDEX_FLD  = "lindex";
	public static final String ATCHNBR_FLD = "atchnbr";
	public static final String TYPE_FLD    = "type";
	public static final String TEXT_FLD    = "text";
	
	/**
	 * Stays null after the no-argument constructor until setSpec is called, and getField
	 * dereferences it for the name, lindex, atchnbr and type fields.
	 */
	private AttachSpecImpl m_AttachSpec;
	private String m_CrtDate; 
	private String m_CrtTime; 
	private String m_ModDate; 
	private String m_ModTime; 
	private Integer m_Size;
	private Integer m_HeadSize;
	private String m_CreateUser;
    private String m_ModifiedUser;
    private String m_Scheme;
    /**
     * Null after the attributes and copy constructors unless text is supplied; getText then
     * returns null, and appendText creates the buffer on first use.
     */
    private StringBuffer m_Text;
     
    // DBI header record--not part of the DTO spec
    private DBRecord m_header;


    /**
     * Starting with an empty buffer makes getText return "" rather than null for a fresh instance.
     */
    public AttachmentDataImpl() {
        m_Text = new StringBuffer();
     }


    /**
     * Initialize the attachment related stuff based on the attributes passed in.
     * @param _attributes
     */
    public AttachmentDataImpl(Attributes _attributes) {

    	// The spec is read from the same attributes, including key values K1, K2 and so on until
    	// one is missing.
    	m_AttachSpec = new AttachSpecImpl(_attributes);
    	m_Scheme = _attributes.getValue(StdParm.UrlScheme.id);
     }

    /**
     * @return Returns the m_AttachSpec.
     */
    @Override
    public AttachSpecImpl getSpec() {
        return m_AttachSpec;
    }

    /**
     * @param attachSpec The m_AttachSpec to set.
     */
    public void setSpec(AttachSpec attachSpec) {
        // A new AttachSpecImpl is built field by field, so reassigning fields on the passed spec
        // later does not change this one. The keys array is still shared, because setKeys stores
        // the reference.
        m_AttachSpec = new AttachSpecImpl(attachSpec);
    }

	/**
	 * Constructor that makes a copy of a AttachmentData DTo 
	 * @param _attachmentData an AttachmentData DTO
	 */
    public AttachmentDataImpl(AttachmentData _attachmentData) 
    {
    	// The source must be an AttachmentDataImpl, because it is cast to reach the header record;
    	// any other AttachmentData causes a ClassCastException.
    	setSpec(_attachmentData.getSpec());
    	
    	// Copy the DBIO header record if the source has one.
    	DBRecord record = ((AttachmentDataImpl) _attachmentData).getHeaderRecord();
    	// The header record is shared by reference, not copied; when the source has none, this
    	// copy's header stays null.
    	if (record != null)
    		this.setHeaderRecord(record);
    	
    	setCrtDate(_attachmentData.getCrtDate());
    	setCrtTime(_attachmentData.getCrtTime());
    	setModDate(_attachmentData.getModDate());
    	setModTime(_attachmentData.getModTime());
    	setSize(_attachmentData.getSize());
    	setHeadSize(_attachmentData.getHeadSize());
    	setCreateUser(_attachmentData.getCreateUser());
    	setModifiedUser(_attachmentData.getModifiedUser());
    	setScheme(_attachmentData.getScheme());
    	
    	// Wrapping the text in a new StringBuffer keeps appends on the copy out of the source;
    	// null source text leaves m_Text null.
    	String text = _attachmentData.getText();
    	if (text != null)
    		m_Text = new StringBuffer(_attachmentData.getText());
    	
    }

    /* (non-Javadoc)
	 * @see com.lorrovia.ios.attachments.impl.dto.AttachmentData#getSize()
	 */
	@Override
	public Integer getSize() 
	{
	    return m_Size;
	}

	public void setSize(Integer size) 
	{
	    m_Size = size;
	}

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.attachments.impl.dto.AttachmentData#getCrtDate()
	 */
	@Override
	public String getCrtDate() 
	{
	    return m_CrtDate;
	}

	public void setCrtDate(String crtDate) 
	{
	    this.m_CrtDate = crtDate;
	}

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.attachments.impl.dto.AttachmentData#getCrtTime()
	 */
	@Override
	public String getCrtTime() 
	{
	    return m_CrtTime;
	}

	public void setCrtTime(String crtTime) 
	{
	    this.m_CrtTime = crtTime;
	}

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.attachments.impl.dto.AttachmentData#getModDate()
	 */
	@Override
	public String getModDate() 
	{
	    return m_ModDate;
	}

	public void setModDate(String modDate) 
	{
	    this.m_ModDate= modDate;
	}

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.attachments.impl.dto.AttachmentData#getModTime()
	 */
	@Override
	public String getModTime() 
	{
	    return m_ModTime;
	}

	public void setModTime(String modTime) 
	{
	    this.m_ModTime = modTime;
	}

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.attachments.impl.dto.AttachmentData#getHeadSize()
	 */
	@Override
	public Integer getHeadSize() 
	{
	    return m_HeadSize;
	}

	public void setHeadSize(Integer size) 
	{
	    m_HeadSize = size;
	}

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.attachments.impl.dto.AttachmentData#getCreateUser()
	 */
	@Override
	public String getCreateUser() 
	{
	    return m_CreateUser;
	}

	public void setCreateUser(String user) 
	{
	    m_CreateUser = user;
	}

	/* (non-Javadoc)
	 * @see com.lorrovia.ios.attachments.impl.dto.AttachmentData#getModifiedUser()
	 */
	@Override
	public String getModifiedUser() {
	    return m_ModifiedUser;
	}

	public void setModifiedUser(String user) 
	{
	    m_ModifiedUser = user;
	}

    /**
     * Get the Scheme value used during the original request
     */
    @Override
    public String getScheme()
    {
        return m_Scheme;
    }

    /**
     * Set scheme value used during the original request
     */
    public void setScheme(String scheme)
    {
        m_Scheme = scheme;
    }

    /* (non-Javadoc)
	 * @see com.lorrovia.ios.attachments.impl.dto.AttachmentData#getText()
	 */
	@Override
	public String getText() 
	{
		if (m_Text == null)
		{
			return null;
		}
	    return m_Text.toString();
	}

    /**
     * Stores the caller's buffer itself, so later appendText calls also change that caller's
     * StringBuffer.
     */
    public void setText(StringBuffer text) 
    {
        this.m_Text = text;
    }

	/**
	 * Appends build the text in order; for example, after the attributes constructor,
	 * appendText("ab") and then appendText("c") leave getText() returning "abc".
	 */
	public void appendText(String text) 
	{
		if (null == m_Text)
		{
			m_Text = new StringBuffer();
		}
	    this.m_Text.append(text);
	}
	
    public void setHeaderRecord(DBRecord header) {
        m_header = header;
    }


    public DBRecord getHeaderRecord() {
        return m_header;
    }

	/**
	 * fldName must not be null, because equalsIgnoreCase is called on it. Only the eight constant
	 * names are mapped; any other name, such as "moddate", returns null.
	 */
	@Override
	public String getField(String fldName) {
		if (fldName.equalsIgnoreCase(CRTDATE_FLD))
			return getCrtDate();
		if (fldName.equalsIgnoreCase(CRTTIME_FLD))
			return getCrtTime();
		if (fldName.equalsIgnoreCase(CRTUSER_FLD))
			return getCreateUser();
		if (fldName.equalsIgnoreCase(NAME_FLD))
			return getSpec().getName();
		if (fldName.equalsIgnoreCase(LINDEX_FLD))
			return getSpec().getLIndex();
		if (fldName.equalsIgnoreCase(ATCHNBR_FLD))
			return getSpec().getAtchNbr();
		if (fldName.equalsIgnoreCase(TYPE_FLD))
			return getSpec().getType();
		if (fldName.equalsIgnoreCase(TEXT_FLD))
			return getText();
		
		return null;
	}

}
