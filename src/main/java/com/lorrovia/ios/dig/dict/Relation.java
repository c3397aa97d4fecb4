package com.lorrovia.ios.dig.dict;

import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.util.eli.txlt.Translator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Relation contains relation  and attach information for a
 * dictionary file object.
 */
public
class Relation
{
    /**
     * A WhatString variable containing RCS revision number and
     * source file name information for document identification purposes.
     */
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/dict/Attic/Relation.java,v 1.3.2.1.2.2 2007/12/21 10:00:41 cbrown Exp $";

    private Log log = LogFactory.getLog( Relation.class );
    private Dictionary  dictionary;
    private String      name;
    private String      xltKeyName;
    private int         number;
    private String      fileName;
    private int         indexNumber;
    private boolean     oneToMany;
    private boolean     isRequired;
    private int         nOccurs;
    private String[]    fieldNames;
    private RelationField[] fields;
    private int conditionNbr;
    private String m_indexName;

    /**
     * Constructor to create a Relation instance.
     *
     * @param dictionary parent the dictionary
     * @param name name of the relation and attach
     * @param number number of the relation and attach
     * @param fileName name of file object being related to or attached
     */
    Relation(Dictionary dictionary, String name, int number, String fileName)
    {
        this.name = name;
        this.number = number;
        this.dictionary = dictionary;
        this.fileName = fileName;
    }


    public String getName()
    {
        return name;
    }


    public String getName(String language)
    {
        // Without a language this returns xltKeyName, not name, and it is null until setXltKeyName
        // is called. With a language, xltKeyName is also the second argument to translatePhrase.
        String name = xltKeyName;
        if ( language != null && !language.trim().equals( "" ) )
        {
            Translator translator = Translator.getInstance( language);
            name = translator.translatePhrase( xltKeyName, xltKeyName );
        }
        return name;
    }


    public void setXltKeyName( String xltKeyName )
    {
        this.xltKeyName = xltKeyName;
    }


    public int getNumber()
    {
        return number;
    }


    /**
     * Gets the name of the file that is related to or attached to.
     *
     * @return The fileName value
     */
    public String getFileName()
    {
        return fileName;
    }


    /**
     * Gets the file object related to or attached to.
     *
     * @return The fileInfo value
     */
    public FileInfo getFileInfo()
    {
        FileInfo fileInfo = null;

        try
        {
            // The file is looked up by name through the dictionary on every call and is never
            // cached here.
            fileInfo = dictionary.getFileInfo( fileName );
        }
        catch ( FileInfoNotFoundException e )
        {
            // A missing file becomes an unchecked exception that names the product line, the file
            // and the relation, and keeps the original as its cause.
            throw new SystemRuntimeException(
                            "Lawson Database",
                            "Dictionary for " + dictionary.getProductLineName() +
                            " is defined with invalid file name " + fileName +
                            " for relation " + name,
                            e);
        }

        return fileInfo;
    }


    /**
     * Gets the index number of the related file.
     *
     * @return The indexNumber value
     */
    public int getIndexNumber()
    {
        return indexNumber;
    }


    /**
     * true if this relation is one to many relation
     *
     * @return The oneToMany value
     */
    public boolean isOneToMany()
    {
        return oneToMany;
    }


    /**
     * Gets an array of relation field
     *
     * @return The fields value
     */
    public RelationField[] getFields()
    {
        return fields;
    }


    void setFields(RelationField[] fields)
    {
        // fields and fieldNames are set separately, and nothing here keeps them the same length or
        // order.
        this.fields = fields;
    }

    public String[] getFieldNames()
    {
        return fieldNames;
    }

    /**
     * Sets the names of the relation fields. The field names
     * are the names which are used to create/access data, not the display names.
     *
     * @param fieldNames an array of the names of the relation fields.
     */
    void setFieldNames(String[] fieldNames)
    {
        this.fieldNames = fieldNames;
    }


    void setIndexNumber(int indexNumber)
    {
        this.indexNumber = indexNumber;
    }


    void setOneToMany(boolean oneToMany)
    {
        this.oneToMany = oneToMany;
    }


    /**
     * Returns true if this relation is required for the related to file.
     *
     * @return true if the relation is required for the related to file
     */
    public boolean isRequired()
    {
        return isRequired;
    }


    /**
     * Sets the required flag for this relation.
     *
     * @param required      required flag
     */
    void setRequired(boolean required)
    {
        this.isRequired = required;
    }



    public void setnOccurs(int nOccurs) {
		this.nOccurs = nOccurs;
	}


	public int getnOccurs() {
		return nOccurs;
	}

	public boolean occurs(){
		// True only for more than one occurrence, so 0 and 1 both give false.
		return nOccurs > 1;
	}

    void setConditionNbr(int conditionNbr)
    {
        // Stays 0 until set.
        this.conditionNbr = conditionNbr;
    }

    public int getConditionNbr()
    {
        return conditionNbr;
    }
    public void setIndexName(String _indexName)
    {
      // Kept apart from indexNumber, and nothing here keeps the two in step.
      m_indexName = _indexName;
    }
    public String getIndexName()
    {
      return m_indexName;
    }


}
