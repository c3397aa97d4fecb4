/*
 * Describes one dictionary index for a file view. Name, flags and field count are copied from a
 * DictIndex at construction, while the index's fields are appended one at a time through
 * addFileIndexField and read back by position; the condition name is set separately.
 */
package com.lorrovia.ios.fileview;

import com.lorrovia.rdtech.repository.dictionary.DictIndex;

/**
 * Represents an index based on an LDD/DCL configuration.
 */
public class FileViewIndexNode
{
	public static final String WhatStr =
							"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/fileview/Attic/FileViewIndexNode.java,v 1.1.4.1.2.4 2007/12/05 17:19:57 bjones Exp $";

	/**
	 * Fixed capacity of 20: a 21st addFileIndexField call throws ArrayIndexOutOfBoundsException.
	 */
	private FileIndexField[]	indexFields		= new FileIndexField[20];
	/**
	 * Next free slot, which also equals the number of fields added so far.
	 */
	private int					index           = 0;
	private int					numFields;
	private String				name;
	private boolean				isPrimary;
	private boolean				isVirtual;
	private boolean				isDuplicate;
	private boolean				isKeyChg;
	private String				conditionName;

	public FileViewIndexNode(DictIndex _di, boolean _isPrimary)
	{
		this.name           = _di.getName();
		this.isPrimary      = _isPrimary;
		this.isVirtual      = _di.getIsVirtual();
		this.isDuplicate    = _di.getIsDuplicate();
		this.isKeyChg       = _di.getIsKeyChg();
		// Taken from the DictIndex and independent of how many fields are later added.
		this.numFields      = _di.getnFlds();
	}

    public void setConditionName(String _conditionName) { this.conditionName = _conditionName; }

    public String getName()             { return (this.name);        }

	public boolean getIsPrimary()		{ return (this.isPrimary);	 }

    public boolean getIsVirtual()       { return (this.isVirtual);   }

    public boolean getIsDuplicate()     { return (this.isDuplicate); }

    public boolean getIsKeyChg()        { return (this.isKeyChg);    }

    public int getNumFields()           { return (this.numFields);   }

    /**
     * Reading a slot not yet filled, such as position 3 after only two adds, fails with
     * NullPointerException.
     */
    public String getFileIndexField(int index)  {
        return (this.indexFields[index].getName());
    }

    public boolean getFileIndexFieldIsDescending(int index) {
        return ( this.indexFields[index].getIsDesc() );
    }

    public String getConditionName()    { return (this.conditionName); }


	public void addFileIndexField(String name, boolean isDesc)
	{
		// Fields are stored in call order, so positions follow the order of the addFileIndexField
		// calls.
		this.indexFields[this.index] = new FileIndexField(name, isDesc);
		this.index++;
	}
}
