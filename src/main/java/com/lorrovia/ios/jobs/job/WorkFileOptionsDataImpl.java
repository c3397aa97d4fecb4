package com.lorrovia.ios.jobs.job;

import com.lorrovia.ios.util.StdConst;

/**
 * A Class implementing the methods available for retrieving
 * all the work file options data.
 * 
 * @see WorkFileOptionsData
 * 
 */
public class WorkFileOptionsDataImpl implements WorkFileOptionsData
{

    // --------------------------------------------------------------------------
    // Static Elements
    // --------------------------------------------------------------------------
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/Attic/WorkFileOptionsDataImpl.java,v 1.1.2.1 2007/04/03 18:16:37 userone Exp $";

    // --------------------------------------------------------------------------
    // Instance Elements
    // --------------------------------------------------------------------------

    /** contains the productLine value
     */
    private String                  m_productLine;
    /** contains the systemCode value
     */
    private String                  m_systemCode;
    /** contains the programCode value
     */
    private String                  m_programCode;
    /** contains the workFileName value
     */
    private String                  m_fileName;
    /** contains the workFilePathName value
     */    
    private String                  m_filePathName;
    /** contains the workFileType value
     */
    private Integer                 m_workFileType;
    /** contains the workFileUsage value
     */
    private StdConst.FileUsage      m_fileUsage;
    /** contains the workFileHasHeader value
     */
    private Boolean                 m_hasHeader;
    /** contains the workFileHasXltHeader value
     */
    private Boolean                 m_hasXltHeader;
    /** contains the workFileFieldSeparator value
     */    
    private StdConst.FieldSeperator m_fieldSeparator;
    /** contains the workFileDateFormat value
     */
    private StdConst.DateFormat     m_dateFormat;
    /** contains the workFileDateSeparator value
     */    
    private Character               m_dateSeparator;
    /** contains the workFileTimeSeparator value
     */
    private Character               m_timeSeparator;
    /** contains the workFileDecimalSeparator value
     */
    private Character               m_decimalSeparator;
    /** contains the workFileThousandSEparator value
     */    
    private Character               m_thousandSeparator;
    /** contains the workFileQuote value
     */
    private Character               m_quote;
    /** contains the workFileHasFileTerminator value
     */    
    private Boolean                 m_fileTerminator;
    /** contains the workFileLineTerminator value
     */
    private StdConst.LineTerminator m_lineTerminator;
    /** contains the workFileMiscOpts value
     */    
    private String                  m_miscOpts;
    /** contains the workFileAutoDownoad value
     */
    private Integer                 m_autoDownload;
    /** contains the workFilePcFileName value
     */
    private String                  m_pcFileName;
    /** contains the workFileTimeFormat value
     */    
    private Integer                 m_timeFormat;

    /**
     * @see WorkFileOptionsData#getProductLine()
     */
    @Override
    public String getProductLine()
    {
        // Every getter returns the stored field as is. A field whose setter was never called
        // returns null, so callers must handle null for any option.
        return m_productLine;
    }

    /**
     * @see WorkFileOptionsData#getSystemCode()
     */
    @Override
    public String getSystemCode()
    {
        return m_systemCode;
    }

    /**
     * @see WorkFileOptionsData#getProgramCode()
     */
    @Override
    public String getProgramCode()
    {
        return m_programCode;
    }

    /**
     * @see WorkFileOptionsData#getFileName()
     */
    @Override
    public String getFileName()
    {
        return m_fileName;
    }

    /**
     * @see WorkFileOptionsData#getFilePathName()
     */
    @Override
    public String getFilePathName()
    {
        return m_filePathName;
    }

    /**
     * @see WorkFileOptionsData#getWorkFileType()
     */
    @Override
    public Integer getWorkFileType()
    {
        return m_workFileType;
    }

    /**
     * @see WorkFileOptionsData#getFileUsage()
     */
    @Override
    public StdConst.FileUsage getFileUsage()
    {
        return m_fileUsage;
    }

    /**
     * @see WorkFileOptionsData#hasHeader()
     */
    @Override
    public Boolean hasHeader()
    {
        return m_hasHeader;
    }

    /**
     * @see WorkFileOptionsData#hasXltHeader()
     */
    @Override
    public Boolean hasXltHeader()
    {
        return m_hasXltHeader;
    }

    /**
     * @see WorkFileOptionsData#getFieldSeparator()
     */
    @Override
    public StdConst.FieldSeperator getFieldSeparator()
    {
        return m_fieldSeparator;
    }

    /**
     * @see WorkFileOptionsData#getDateFormat()
     */
    @Override
    public StdConst.DateFormat getDateFormat()
    {
        return m_dateFormat;
    }

    /**
     * @see WorkFileOptionsData#getDateSeparator()
     */
    @Override
    public Character getDateSeparator()
    {
        return m_dateSeparator;
    }

    /**
     * @see WorkFileOptionsData#getTimeSeparator()
     */
    @Override
    public Character getTimeSeparator()
    {
        return m_timeSeparator;
    }

    /**
     * @see WorkFileOptionsData#getDecimalSeparator()
     */
    @Override
    public Character getDecimalSeparator()
    {
        return m_decimalSeparator;
    }

    /**
     * @see WorkFileOptionsData#getThousandSeparator()
     */
    @Override
    public Character getThousandSeparator()
    {
        return m_thousandSeparator;
    }

    /**
     * @see WorkFileOptionsData#getQuote()
     */
    @Override
    public Character getQuote()
    {
        return m_quote;
    }

    /**
     * @see WorkFileOptionsData#hasFileTerminator()
     */
    @Override
    public Boolean hasFileTerminator()
    {
        return m_fileTerminator;
    }

    /**
     * @see WorkFileOptionsData#getLineTerminator()
     */
    @Override
    public StdConst.LineTerminator getLineTerminator()
    {
        return m_lineTerminator;
    }

    /**
     * @see WorkFileOptionsData#getMiscOpts()
     */
    @Override
    public String getMiscOpts()
    {
        return m_miscOpts;
    }

    /**
     * @see WorkFileOptionsData#getAutoDownload()
     */
    @Override
    public Integer getAutoDownload()
    {
        return m_autoDownload;
    }

    /**
     * @see WorkFileOptionsData#getPCFileName()
     */
    @Override
    public String getPCFileName()
    {
        return m_pcFileName;
    }

    /**
     * @see WorkFileOptionsData#getTimeFormat()
     */
    @Override
    public Integer getTimeFormat()
    {
        return m_timeFormat;
    }
    
    /** sets the product line attribute value
     */
    public void setProductLine( final String _productLine )
    {
        // The setters exist only on this class, and WorkFileOptionsData has getters alone, so code
        // holding the interface type cannot change values. String, Integer and Boolean setters
        // store the argument unchanged, null included.
        m_productLine = _productLine;
    }
    /** sets the systemCode attribute value
     */
    public void setSystemCode( final String _systemCode )
    {
        m_systemCode = _systemCode;
    }
    /** sets the programCode attribute value
     */
    public void setProgramCode( final String _programCode )
    {
        m_programCode = _programCode;
    }
    /** sets the fileName attribute value
     */
    public void setFileName( final String _fileName )
    {
        m_fileName = _fileName;
    }
    /** sets the filePathName attribute value
     */
    public void setFilePathName( final String _filePathName )
    {
        m_filePathName = _filePathName;
    }
    /** sets the workFileType attribute value
     */
    public void setWorkFileType( final Integer _workFileType )
    {
        m_workFileType = _workFileType;
    }
    /** sets the fileUsage attribute value
     */
    public void setFileUsage( final Integer _fileUsage )
    {
        // The integer code is converted here, so getFileUsage returns whatever
        // StdConst.FileUsage.getValue yields for it, never the raw code. What an unrecognised code
        // becomes is decided by getValue.
        m_fileUsage = StdConst.FileUsage.getValue( _fileUsage );
    }
    /** sets the hasHeader attribute value
     */
    public void setHasHeader( final Boolean _hasHeader )
    {
        // The value stays boxed, so hasHeader can return null. A caller that unboxes that result
        // to boolean gets a NullPointerException; the same holds for hasXltHeader and
        // hasFileTerminator.
        m_hasHeader = _hasHeader;
    }
    /** sets the hasXltHeader attribute value
     */
    public void setHasXltHeader( final Boolean _hasXltHeader )
    {
        m_hasXltHeader = _hasXltHeader;
    }
    /** sets the fieldSeparator attribute value
     */        
    public void setFieldSeparator( final Integer fieldSeparator )
    {
        // This converts like setFileUsage, through StdConst.FieldSeperator.getValue.
        m_fieldSeparator = StdConst.FieldSeperator.getValue( fieldSeparator ); 
    }
    /** sets the dateFormat attribute value
     */
    public void setDateFormat( final Integer _dateFormat )
    {
        // This converts like setFileUsage, through StdConst.DateFormat.getValue.
        m_dateFormat = StdConst.DateFormat.getValue( _dateFormat );
    }
    /** sets the dateSeparator attribute value
     */
    public void setDateSeparator( final Integer _dateSeparator )
    {
        // Unboxing a null argument throws NullPointerException, and the field keeps its previous
        // value. The char cast keeps only the low 16 bits of the int: 47 becomes '/', 65583 (65536
        // + 47) also becomes '/', and -1 becomes U+FFFF.
        m_dateSeparator = Character.valueOf( ( char )( _dateSeparator.intValue() ) );
    }
    /** sets the timeSeparator attribute value
     */
    public void setTimeSeparator( final Integer _timeSeparator )
    {
        // The null and low-16-bit rules are the same as in setDateSeparator.
        m_timeSeparator = Character.valueOf( ( char )( _timeSeparator.intValue() ) );
    }
    /** sets the decimalSeparator attribute value
     */
    public void setDecimalSeparator( final Integer _decimalSeparator )
    {
        // The null and low-16-bit rules are the same as in setDateSeparator.
        m_decimalSeparator = Character.valueOf( ( char )( _decimalSeparator.intValue() ) );
    }
    /** sets the thousandSeparator attribute value
     */
    public void setThousandSeparator( final Integer _thousandSeparator )
    {
        // The null and low-16-bit rules are the same as in setDateSeparator.
        m_thousandSeparator = Character.valueOf( ( char )( _thousandSeparator.intValue() ) );
    }
    /** sets the quote attribute value
     */
    public void setQuote( final Integer _quote )
    {
        // The null and low-16-bit rules are the same as in setDateSeparator.
        m_quote = Character.valueOf( ( char )( _quote.intValue() ) );
    }
    /** sets the fileTerminator attribute value
     */
    public void setHasFileTerminator( final Boolean _fileTerminator )
    {
       m_fileTerminator = _fileTerminator;
    }
    /** sets the lineTerminator attribute value
     */
    public void setLineTerminator( final Integer _lineTerminator )
    {
        // This converts like setFileUsage, through StdConst.LineTerminator.getValue.
        m_lineTerminator = StdConst.LineTerminator.getValue( _lineTerminator );
    }
    /** sets the miscOpts attribute value
     */
    public void setMiscOpts( final String _miscOpts )
    {
        m_miscOpts = _miscOpts;
    }
    /** sets the autoDownload attribute value
     */
    public void setAutoDownload( final Integer _autoDownload )
    {
        m_autoDownload = _autoDownload;
    }
    /** sets the pcFileName attribute value
     */
    public void setPCFileName( final String _pcFileName )
    {
        m_pcFileName = _pcFileName;
    }
    /** sets the fileTimeFormat attribute value
     */
    public void setTimeFormat( final Integer _timeFormat )
    {
        m_timeFormat = _timeFormat;
    }
    
}
