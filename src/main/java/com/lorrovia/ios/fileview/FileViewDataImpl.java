/*
 * Mutable holder for the view data of one file, filled through setters and read through the
 * FileViewData getters. The four view flags start false and can only be switched on, each by its
 * no-argument setter. The iterator getters use whatever Set was last supplied, so calling one
 * before its setter throws NullPointerException, while toString reports a null count for that set
 * instead. Sets and the display-name map are kept by reference, so later changes by the caller
 * show through here.
 */
package com.lorrovia.ios.fileview;

import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class FileViewDataImpl implements FileViewData
{
	public static final String WhatStr =
							"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/fileview/Attic/FileViewDataImpl.java,v 1.1.4.1.2.3 2007/08/30 17:38:49 bjones Exp $";

	// instance methods (setters) related to the instance fields -------------

	public void setDataArea(String _dataArea)                   { this.m_dataArea           = _dataArea;          }

	public void setSection(String _section)                     { this.m_section            = _section;           }

	public void setProdLine(String _prodLine)                   { this.m_prodLine           = _prodLine;          }

	public void setFileName(String _fileName)                   { this.m_fileName           = _fileName;          }

	public void setFilePrefix(String _filePrefix) { this.m_filePrefix = _filePrefix; }

	public void setFileDescription(String _fileDescription)     { this.m_fileDescription    = _fileDescription;   }

	/**
	 * Sets the fields set.
	 * @param _fields list of FileViewField objects.
	 */
	public void setFields(Set _fields)							{ this.m_fields				= _fields;	  		  }

	/**
	 * Sets the relations set.
	 * @param _relations list of FileViewRelation objects.
	 */
	public void setRelations(Set _relations)					{ this.m_relations			= _relations; 		  }


	/**
	 * Sets the indexes set.
	 * @param _indexes list of FileViewIndex objects.
	 */
	public void setIndexes(Set _indexes)  						{ this.m_indexes			= _indexes;   		  }

	/**
	 * Sets the conditions set.
	 * @param _conditions list of FileViewCondition objects.
	 */
	public void setConditions(Set _conditions)					{ this.m_conditions			= _conditions;  	  }

	/**
	 * There is no way to clear a view flag: once set, isViewFields stays true for this object's
	 * life; the three setters below behave the same way.
	 */
	public void setViewFields()									{ this.m_viewFields			= true;			      }

	public void setViewRelations()								{ this.m_viewRelations		= true; 			  }

	public void setViewIndexes()								{ this.m_viewIndexes		= true; 			  }

	public void setViewConditions()								{ this.m_viewConditions		= true; 			  }


    public void setFileInfo(FileInfo _fileInfo)     { this.m_file             = _fileInfo;    }

    /**
     * Kept by reference; toString prints this map's entire contents.
     */
    public void setFieldDisplayNames(Map<String, String> _displayNames)  { this.m_fieldDisplayNames = _displayNames; }


	public String getDataArea()									{ return this.m_dataArea;			  }

	public String getSection()									{ return this.m_section;			  }

	public String getProdLine()									{ return this.m_prodLine; 			  }

	public String getFileName()									{ return this.m_fileName; 			  }

	public String getFilePrefix()                { return this.m_filePrefix;                    }

	public String getFileDescription()							{ return this.m_fileDescription; 	  }

	/**
	 * Returns an iterator of FileViewField objects.
	 */
	public Iterator getFieldsIterator()							{ return this.m_fields.iterator();    }

	/**
	 * Returns an iterator of FileViewRelation objects.
	 */
	public Iterator getRelationsIterator()						{ return this.m_relations.iterator(); }


	/**
	 * Returns an iterator of FileViewIndex objects.
	 */
	public Iterator getIndexesIterator()  						{ return this.m_indexes.iterator();   }


	/**
	 * Returns an iterator of FileViewCondition objects.
	 */
	public Iterator getConditionsIterator()						{ return this.m_conditions.iterator();}

	public boolean isViewFields()								{ return this.m_viewFields;			  }

	public boolean isViewRelations()							{ return this.m_viewRelations; 		  }

	public boolean isViewIndexes()								{ return this.m_viewIndexes; 		  }

	public boolean isViewConditions()							{ return this.m_viewConditions; 	  }

    public FileInfo getFile()                    { return (this.m_file); }

    /**
     * Returns null until setFieldDisplayNames has been called.
     */
    public Map<String, String> getFieldDisplayNames()
    {
        return (this.m_fieldDisplayNames);
    }
 /**
     * Attempts to pretty-print the info inside of this object.
     */
    public String toString()
    {
        // Builds a label-to-string map and leaves the layout to LoggingHelper.formatParameterMap;
        // filePrefix and the FileInfo object are not part of the output.
        HashMap<String, String> members = new HashMap<String, String>();
        members.put(StdParm.DataArea.id,                m_dataArea);
        members.put(StdParm.SECTION.id,                  m_section);
        members.put(StdParm.ProductLine.id,             m_prodLine);
        members.put(StdParm.FileName.id,            m_fileName);
        members.put("fileDescription",      m_fileDescription);
        // Booleans are rendered with Boolean.toString, giving "true" or "false".
        members.put("viewFields",           Boolean.toString(m_viewFields));
        members.put("viewRelations",        Boolean.toString(m_viewRelations));
        members.put("viewIndexes",          Boolean.toString(m_viewIndexes));
        members.put("viewConditions",       Boolean.toString(m_viewConditions));
        // Null members are stored as null values rather than left out.
        members.put("fieldDisplayNames",    (m_fieldDisplayNames != null) ? m_fieldDisplayNames.toString() : null);
        // Sets are summarised by size only: a fields set of 12 entries appears under numFields as
        // "12".
        members.put("numFields",            (m_fields != null) ? Integer.toString(m_fields.size()) : null);
        members.put("numRelations",         (m_relations != null) ? Integer.toString(m_relations.size()) : null);
        members.put("numIndexes",           (m_indexes != null) ? Integer.toString(m_indexes.size()) : null);
        members.put("numConditions",        (m_conditions != null) ? Integer.toString(m_conditions.size()) : null);
        return(LoggingHelper.formatParameterMap(members));
    }

	// instance fields -----------------------------------------------------
	private String 			m_dataArea;
	private String 			m_section;
	private String 			m_prodLine;
	private String 			m_fileName;
    private String m_filePrefix;
	private String 			m_fileDescription;
	/**
	 * Raw Sets; the setters document the element types the iterator getters are expected to yield,
	 * but nothing here checks them.
	 */
	private Set    			m_fields;
    /**
     * Keyed by field name, valued by the display name chosen for it.
     */
    private Map<String, String>     m_fieldDisplayNames;
	private Set   			m_relations;
	private Set    			m_indexes;
	private Set    			m_conditions;
	private FileInfo        m_file;


	/**
	 * Default false; set only by the matching setView method.
	 */
	private boolean			m_viewFields 		= false;
	private boolean	 		m_viewRelations		= false;
	private boolean 		m_viewIndexes  		= false;
	private boolean  		m_viewConditions 	= false;
}
