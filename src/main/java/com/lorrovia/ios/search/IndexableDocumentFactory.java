package com.lorrovia.ios.search;

import com.lorrovia.ios.search.dao.TableRecord;
import com.lorrovia.ios.search.deploy.ConcatenationMetaField;
import com.lorrovia.ios.search.deploy.DefinitionField;
import com.lorrovia.ios.search.deploy.TableDataRecord;
import com.lorrovia.ios.search.deploy.TableElementDefinition;
import com.lorrovia.search.client.managed.IndexableDocument;
import com.lorrovia.search.client.managed.IndexableDocumentImpl;
import com.lorrovia.search.client.managed.IndexableElement;
import com.lorrovia.search.client.managed.IndexableElementDefinition;
import com.lorrovia.search.client.managed.IndexableElementImpl;

import java.util.List;
import java.util.Map;

/**
 * Factory class responsible for creating an IndexableDocument
 * based on the definition and data passed in.
 */
public final class IndexableDocumentFactory {

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/Attic/IndexableDocumentFactory.java,v 1.1.2.2 2010/02/02 17:46:18 jdoe Exp $";

    /**
     * Empty Private Constructor.
     */
    private IndexableDocumentFactory() {}


    /**
     * Creates an IndexableDocument based on the passed in element
     * definitions and TableDataRecord.
     *
     * @param _record - The TableDataRecord with the keyfield data and field data.
     * @param definitionElements - The elementDefinitions for this Document.
     * @return IndexableDocument - The indexable document.
     */
    public static IndexableDocument createDocument(
        TableDataRecord _record,
        IndexableElementDefinition[] definitionElements) {

        IndexableDocumentImpl document = 
            new IndexableDocumentImpl(_record.getKeyData());


        for (IndexableElementDefinition elementDef : definitionElements) { 

            // Every element definition must be a TableElementDefinition, or this cast throws
            // ClassCastException.
            TableElementDefinition tableElement = 
                (TableElementDefinition)elementDef;
            List<DefinitionField> fields = tableElement.getFields();

            String valueForElement =
                getValueForElement(fields, _record.getFieldData());

            IndexableElement elementToIndex =
                new IndexableElementImpl(elementDef, valueForElement);

            document.addElement(elementToIndex);
        }
        return document;
    }

    /**
     * Rolls the passed in rows up and creates an indexable document
     * from them, one element per row.
     *
     * @param _records - The SQL rows from the database.
     * @return IndexableDocument - The indexable document.
     */
    public static IndexableDocument createDocument(
        List<TableRecord> _records) {

        // The key fields are taken from the first record.
        IndexableDocumentImpl document =
            new IndexableDocumentImpl(_records.get(0).getKeyFields());
        
        // Each row becomes one element, in list order, so duplicate rows produce duplicate
        // elements.
        for (TableRecord rec : _records) {

            IndexableElement element =
                new IndexableElementImpl(rec.getElementDefinition(), rec.getContent());
            document.addElement(element);
        }

        return document;
    }


    /**
     * Helper method to get the tablefield data for each concatenated
     * field in a definition.  Do this by first expanding the concatenated
     * fields down to discreet table fields and then building a String
     * of all the data for those fields.
     *
     * @param fields - The fields that make up this element.
     * @param fieldValues - The rawdata from the pivot table.
     * @return The indexable content for this element.
     */
    private static String getValueForElement(
        List<DefinitionField> fields,
        Map<String, String> fieldValues) {

        StringBuffer values = new StringBuffer();
        for (DefinitionField field : fields) {
            // A field name with no entry in fieldValues contributes an empty string.
            values.append(getValueForDefinitionField(field, fieldValues));
        }

        // This drops the leading space a ConcatenationMetaField puts first.
        return values.toString().replaceFirst("^ ", "");
    }

    /**
     * Helper method to recusrively get the table field data values for
     * each field required by this element.
     *
     * @param field - The DefinitionField to get the value for.
     * @param fieldValues - The map of the raw data from the table.
     * @return The string value for this field or it's subfields.
     */
    private static String getValueForDefinitionField(
        DefinitionField field,
        Map<String, String> fieldValues) {

        // Need to recusive down to the lowest level table field and get
        // each field's data to build the entire elements value.
        if (field instanceof ConcatenationMetaField) {
            StringBuffer values = new StringBuffer();
            ConcatenationMetaField catField =
                (ConcatenationMetaField)field;

            String left =
                getValueForDefinitionField(catField.getLeftMember(), fieldValues);
            
            String right =
                getValueForDefinitionField(catField.getRightMember(), fieldValues);

            // Each concatenation prefixes one space and joins its members with a single space. For
            // example, "Smith" and "John" give " Smith John", and cat(cat(a,b),c) gives " a b c".
            values.append(" ").append(left.replaceFirst("^ ", ""))
                .append(" ").append(right.replaceFirst("^ ", ""));
            return values.toString();
            
        } else {
            // Leaf fields are looked up by name in the raw row map.
            String value = fieldValues.get(field.getName());
            return value == null ? "" : value;
        }
    }

}
