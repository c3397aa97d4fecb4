package com.lorrovia.ios.dig.dict;

/**
 * RelationField contains data for a dictionary relation field
 */
public
class RelationField
{
    /**
     * A WhatString variable containing RCS revision number and
     * source file name information for document identification purposes.
     */
    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/dig/dict/Attic/RelationField.java,v 1.3.2.1 2006/12/19 18:29:57 asmith Exp $;";

    private boolean     isValueField;
    private String      fieldName;
    private String      value;

    /**
     * Constructs a relation field object.
     *
     * @param content field name or value
     * @param isValueField flag indicating content is a value
     */
    RelationField(String content, boolean isValueField)
    {
        this.isValueField = isValueField;
        // Exactly one of value and fieldName is set and the other stays null, so check
        // isValueField before reading either.
        if (isValueField)
            value = content;
        else
            fieldName = content;
    }

    /**
     * Returns true if object defines a relation field value.
     */
    public boolean isValueField()
    {
        return isValueField;
    }

    /**
     * Returns the relation field name.
     */
    public String getFieldName()
    {
        return fieldName;
    }

    /**
     * Returns the relation field value.
     */
    public String getValue()
    {
        return value;
    }


}
