package com.lorrovia.ios.dig.dict;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FileInfo contains attribute information for a
 * dictionary file object.
 */
public
class FileInfo
{
	/**
	 * A WhatString variable containing RCS revision number and
	 * source file name information for document identification purposes.
	 */
	public static final String WhatStr =
		"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/dict/Attic/FileInfo.java,v 1.3.2.1.2.2 2007/01/11 18:01:55 bjones Exp $";

	private static Log log = LogFactory.getLog(FileInfo.class);

	private String		name;
	private int 		number;
	private String 		systemCode;
	private String 		prefix;

	/** A Set of FieldInfo objects. */
	private Set<FieldInfo> fieldSet = new TreeSet<FieldInfo>(
		new Comparator()
		{
			// Fields are ordered by number only. The TreeSet treats two fields with the same
			// number as one, so the second is dropped from the set and from getFieldInfos, yet it
			// stays in fieldsByName.
			public int compare(Object o1, Object o2)
			{
				// compare numbers - equal numbers have to return zero
				int result = 0;
				if (((FieldInfo)o1).getNumber() < ((FieldInfo)o2).getNumber())
				{
					result = -1;
				}
				else
				{
					if (((FieldInfo)o1).getNumber() > ((FieldInfo)o2).getNumber())
					{
						result = 1;
					}
				}
				return result;
			}
		}
	);

	/** An array of FieldInfo objects. */
	private FieldInfo[]					fields;

	/** A Map of FieldInfo objects keyed by the field name. */
	private Map<String, FieldInfo>	fieldsByName = new HashMap<String, FieldInfo>();

	/** An array of Index objects. */
	private Index[]						indicies;

	/** A Map of Relation objects keyed by the relation name. */
	private Map<String, Relation>		relations = new HashMap<String, Relation>();

	/** A Map of String objects reprensenting conditions, keyed by condition number. */
	private Map<String, String>	conditions = new HashMap<String, String>();

	private Index				primaryIndex;
	private boolean 			hasAttach;

	/**
	 * Constructor to create a FileInfo instance.
	 *
	 * @param name name of the file object
	 * @param number file number
	 */
	FileInfo(String name, int number)
	{
		this.name = name;
		this.number = number;
	}

	public String getName()
	{
		return name;
	}

	public int getNumber()
	{
		return number;
	}
	public String getSystemCode()
	{
		return systemCode;
	}

	public String getPrefix()
	{
		return prefix;
	}

	public FieldInfo[] getFieldInfos()
	{
		// convert from Set to array if needed
		if (fields == null)
		{
			// The array is built lazily in ascending field-number order and cached until addField
			// clears it. Callers get the cached array itself.
			fields = fieldSet.toArray(
								new FieldInfo[fieldSet.size()]
								);
		}
		return fields;
	}

	public FieldInfo getFieldInfo(String fieldName)
	{
		FieldInfo fieldInfo = null;

		// Keys are stored upper-cased, so name lookup ignores case. fieldName must not be null.
		fieldName = fieldName.toUpperCase();

		// A name splits at its first dot into relation and field, and the rest is resolved in the
		// related file. So "A.B.C" follows relation A, then relation B in that file.
		int relPtr = fieldName.indexOf('.');

		if (relPtr == -1)
		{
			// this is not a relation field
			fieldInfo = fieldsByName.get(fieldName);

			if (fieldInfo == null)
                {
				log.error("field does not exist. file=" + name +
                                       ", fieldName=" + fieldName);
                }

		}
		else
		{
            // this is a field from a relation

			// get relation name
			String relName = fieldName.substring(0, relPtr);
            String relFieldName = fieldName.substring(relPtr + 1);

			// find name of relation
			Relation relation = relations.get(relName);

            // make sure relation exists
            if (relation != null)
            {
                // get FileInfo for relation file
                FileInfo relFileInfo = relation.getFileInfo();
                // get fieldInfo for relation field
                fieldInfo = relFileInfo.getFieldInfo(relFieldName);
            }
            else
            {
                log.error("relation does not exist. file=" + name +
                          ", relation=" + relName +
                          ", fieldName=" + fieldName);
            }
		}

		return fieldInfo;
	}

	public FieldInfo getFieldInfo(int fieldNbr)
	{
		FieldInfo fieldInfo = null;

		// convert from Set to array if needed
		if (fields == null)
		{
			fields = fieldSet.toArray(
								new FieldInfo[fieldSet.size()]
								);
		}

		// get field if field exists
		if (fieldNbr < fields.length)
		{
			fieldInfo = fields[fieldNbr];
		}

		// log an error if the field does not exist
		if (fieldInfo == null)
		{
			log.error("field does not exist. file=" + name +
							   ", fieldNbr=" + fieldNbr);
		}

		return fieldInfo;
	}
  public String getIndexName(int number)
  {
    return getIndex(number).getName();
  }
	public Index getIndex(int number)
	{
    // number is an array position, and setIndicies must have been called first.
		return indicies[number];
	}
	public Index getIndex(String name)
	{
		Index index = null;

		// Matching ignores case and the first match wins. Returns null when nothing matches.
		for (int i = 0; i < indicies.length && index == null; i++)
		{
			if (indicies[i].getName().equalsIgnoreCase(name))
			{
				index = indicies[i];
			}
		}
		return index;
	}
	public Index getPrimaryIndex()
	{
		return primaryIndex;
	}
	public Relation getRelation(int number)
	{
		Relation relation = null;

		Iterator i = relations.values().iterator();
		while (i.hasNext() && relation == null)
		{
			Relation r = (Relation) i.next();
			if (r.getNumber() == number)
			{
				relation = r;
			}
		}
		return relation;
	}
	public Relation[] getRelations()
	{
		return relations.values().toArray(
								new Relation[relations.values().size()]);
	}
	public Relation getRelation(String relationName)
	{
		// Upper-casing matches the keys stored by addRelation, and relationName must not be null.
		return relations.get(relationName.toUpperCase());
	}
	public String getCondition(int number)
	{
		// Conditions are keyed by the decimal string of the number, so 7 is stored under "7".
		return conditions.get("" + number);
	}
    public Collection getConditions()
    {
        return conditions.values();
    }
	public boolean hasAttach()
	{
		return hasAttach;
	}

	void setSystemCode(String systemCode)
	{
		this.systemCode = systemCode;
	}

	void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	void addField(FieldInfo field)
	{
		fieldsByName.put(field.getName().toUpperCase(), field);
		fieldSet.add(field);
		// Clears the cached array so that the next read includes the new field.
		fields = null;
	}

	void addRelation(Relation relation)
	{
		relations.put(relation.getName().toUpperCase(), relation);
	}

	void addCondition(int number, String name)
	{
		conditions.put("" + number, name);
	}

	void setIndicies(Index[] indicies)
	{
		this.indicies = indicies;
	}

	void setPrimaryIndexNbr(int number)
	{
		// This indexes the array given to setIndicies, so setIndicies must be called before it.
		this.primaryIndex = getIndex(number);
	}
	void setHasAttach(boolean hasAttach)
	{
		this.hasAttach = hasAttach;
	}

    public Index[] getIndexes()
    {
        return indicies;
    }


}
