/*
 * Turns one file view, or the exception raised while producing it, into an XML string for the
 * response. The constructor takes the view data and setException can then attach a failure; render
 * checks the exception first and, when one is set, emits only ErrorFormatter's output. Otherwise
 * it writes a FILEVIEW element with the file's product line, name, prefix and description, then
 * appends the FIELDS, RELATIONS, INDEXES and CONDITIONS sections, each only when the view data's
 * matching flag asks for it. Each section builder walks an iterator from the view data, escapes
 * text through XmlUtil and writes flags as yes or no.
 */
package com.lorrovia.ios.fileview.action;

import com.lorrovia.ios.common.XmlUtil;
import com.lorrovia.ios.common.format.ErrorFormatter;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.Relation;
import com.lorrovia.ios.dig.dict.RelationField;
import com.lorrovia.ios.fileview.FileViewData;
import com.lorrovia.ios.fileview.FileViewIndexNode;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.repository.dictionary.DictFieldCondition;

import java.util.Iterator;
import java.util.Map;

/**
 * Formats file view results into XML
 *
 */
public class FileViewFormatter implements Renderable
{
  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/fileview/action/Attic/FileViewFormatter.java,v 1.1.4.1.2.7 2009/04/02 03:03:44 builduser Exp $";

  /**
   * Source of every value written; while an exception is set render never reads it, so it may then
   * hold only the request data.
   */
  private FileViewData m_fileViewData;
  /**
   * Null means success; any non-null value switches render to error output.
   */
  private Exception m_exception;

  /**
   * Element names written into the XML; changing one changes the shape of every document this
   * class produces.
   */
  public static final String FILEVIEW_NODE   = "FILEVIEW";
  public static final String FIELDS_NODE     = "FIELDS";
  public static final String FIELD_NODE      = "FIELD";
  public static final String RELATIONS_NODE  = "RELATIONS";
  public static final String RELATION_NODE  = "RELATION";
  public static final String INDEXES_NODE    = "INDEXES";
  public static final String INDEX_NODE      = "INDEX";
  public static final String CONDITIONS_NODE      = "CONDITIONS";
  public static final String CONDITION_NODE      = "CONDITION";

  public static final String VALUELIST_NODE   = "VALUELIST";
  public static final String VALUE_NODE      = "VALUE";

  public static final String NAME_ATTRIBUTE            = "name";
  public static final String VALUE_ATTRIBUTE            = "value";
  public static final String TYPE_ATTRIBUTE            = "type";
  /**
   * These two strings are the only values booleanToString returns.
   */
  public static final String YES_VALUE       = "yes";
  public static final String NO_VALUE        = "no";


  /**
   * Constructor
   * @param _fileViewData object to render
   */
  public FileViewFormatter(FileViewData _fileViewData)
  {
    m_fileViewData = _fileViewData;
    // Starts with no exception, so render produces the view unless setException is later given a
    // non-null value.
    m_exception = null;
  }

  /**
   * Set exception that has occurred
   * @param e - exception that has occurred
   */
   public void setException( Exception e)
   {
      // Passing null restores normal view rendering.
      m_exception = e;
   }

  /**
   * Public method to output the file view.
   * @return String containing the XML representation of the object
   */
  @Override
  public String render()
  {
    StringBuffer responseXml = new StringBuffer();
    if (m_exception == null)
    {
          // The product line, file name and prefix attributes are named after the same standard
          // parameter ids that FileView reads from the request.
          responseXml.append( "<" + FILEVIEW_NODE + " " +
                  StdParm.ProductLine.id  + "=\"" + XmlUtil.getEscapedXmlString( m_fileViewData.getProdLine() ) + "\" " +
                  StdParm.FileName.id + "=\"" + XmlUtil.getEscapedXmlString( m_fileViewData.getFileName() ) + "\" " +
                  StdParm.FilePrefix.id + "=\"" + XmlUtil.getEscapedXmlString( m_fileViewData.getFilePrefix() ) + "\" " +
                  "fileDescription=\"" );
             responseXml.append( XmlUtil.getEscapedXmlString( m_fileViewData.getFileDescription() ) + "\" " );
             // The opening tag is closed before the optional sections so they nest inside
             // FILEVIEW, always in the order fields, relations, indexes, conditions.
             responseXml.append( ">\n");

             if (m_fileViewData.isViewFields())
                 responseXml.append( displayFields());

             if (m_fileViewData.isViewRelations())
                 responseXml.append( displayRelations());

             if (m_fileViewData.isViewIndexes())
               responseXml.append( displayIndexes());

             if (m_fileViewData.isViewConditions())
               responseXml.append( displayConditions());

             // The closing tag is written even when every section flag is false, giving an empty
             // FILEVIEW element with only its attributes.
             responseXml.append( "</" + FILEVIEW_NODE + ">\n");
    }
    else
      responseXml.append( ErrorFormatter.format( m_exception));

    return responseXml.toString();
  }

  /**
   * Display fields of table.
   * @return String display of field data
   */
  private String displayFields()
  {
     StringBuffer fieldResponse = new StringBuffer();
     fieldResponse.append( "<" + FIELDS_NODE + ">\n");
     // Fields are written in the order the view data's iterator returns them.
     Iterator it = m_fileViewData.getFieldsIterator();
     // Display names are keyed by the upper-cased field name, so a field named CustName is looked
     // up as CUSTNAME.
     Map<String, String> displayNames = m_fileViewData.getFieldDisplayNames();

     while( it.hasNext() )
       {
         FieldInfo fileField = (FieldInfo)it.next();

         fieldResponse.append( "\t" + "<" + FIELD_NODE + " " + NAME_ATTRIBUTE  + "=\"");
         // Name and display name are trimmed after escaping, so surrounding spaces are dropped
         // from the attribute values.
         fieldResponse.append( XmlUtil.getEscapedXmlString( fileField.getName() ).trim());
         fieldResponse.append( "\" displayName=\"");
         fieldResponse.append( XmlUtil.getEscapedXmlString(displayNames.get(fileField.getName().toUpperCase())).trim());
         fieldResponse.append( "\" type=\"");         
         fieldResponse.append( XmlUtil.getEscapedXmlString( fileField.getElementTypeName()));
         fieldResponse.append( "\" size=\"");         
         // Size, decimal size and occurrences are appended as numbers without escaping.
         fieldResponse.append( fileField.getSize());
         fieldResponse.append( "\" decimalSize=\"");         
         fieldResponse.append(fileField.getDecimalSize());
         fieldResponse.append("\" occurrences=\"");
         fieldResponse.append( fileField.getOccurrences());
         // The same hasXltValues result also decides whether a VALUELIST is written inside this
         // FIELD.
         fieldResponse.append("\" hasXltValues=\"" + booleanToString( fileField.hasXltValues() ) );
         fieldResponse.append( "\" >\n");

         if ( fileField.hasXltValues() )
         {
           fieldResponse.append("\t\t<" + VALUELIST_NODE + ">");

           // call getXltValues with null param since were not passing in a ReposObject or any values from the dictionary.
           String[][] values = fileField.getXltValues( null);

           // Each row is a pair: column 0 becomes dbValue and column 1 displayValue, so a row
           // {"A", "Active"} yields <VALUE dbValue="A" displayValue="Active" />.
           for (int i=0; i< values.length; i++)
           {
             fieldResponse.append( "\t\t\t<" + VALUE_NODE + " ");
             fieldResponse.append( "dbValue=\"" + XmlUtil.getEscapedXmlString( values[i][0] ) + "\" ");
             fieldResponse.append( "displayValue=\"" +  XmlUtil.getEscapedXmlString( values[i][1] ) + "\" ");
             fieldResponse.append( "/>");
           }
           fieldResponse.append("\t\t</" + VALUELIST_NODE + ">");
         }
         // Each FIELD is closed whether or not a value list was written inside it.
         fieldResponse.append("\t</" + FIELD_NODE + ">");
      }
     fieldResponse.append("</" + FIELDS_NODE + ">\n");
     return fieldResponse.toString();
  }

  /**
   * Display relation information
   * @return String relation data
   */
  private String displayRelations()
  {
    StringBuffer relationResponse = new StringBuffer();
    relationResponse.append("<" + RELATIONS_NODE + ">\n");
    Iterator it = m_fileViewData.getRelationsIterator();
    while( it.hasNext() )
    {
      Relation relation = (Relation)it.next();


      relationResponse.append("\t<" + RELATION_NODE + " name=\"");
      relationResponse.append( XmlUtil.getEscapedXmlString(relation.getName()));
      relationResponse.append("\" relationType=\"");
      // The relation type is one of two strings: oneToMany when isOneToMany is true, otherwise
      // oneToOne.
      if ( relation.isOneToMany() )
        relationResponse.append("oneToMany");
      else
        relationResponse.append("oneToOne");

      // Each attribute write starts by closing the previous value's quote, which is why these
      // literals begin with a quote character.
      relationResponse.append("\" isRequired=\"" + booleanToString(relation.isRequired()));


      // For a negative condition number the condition attribute is left out; for 0 or above its
      // text comes from the viewed file, so number 2 writes fi.getCondition(2).
      int cond = relation.getConditionNbr();
      if ( cond>=0 ) {
    	  relationResponse.append("\" condition=\"");
    	  FileInfo fi = m_fileViewData.getFile();
    	  relationResponse.append( XmlUtil.getEscapedXmlString(fi.getCondition(cond)));
      }
      relationResponse.append("\" indexName=\"").append(relation.getIndexName());


      relationResponse.append("\" fileName=\"");
      relationResponse.append( XmlUtil.getEscapedXmlString(relation.getFileName()) );
      relationResponse.append("\">");



      // now display the fields assoc with the relation
      RelationField[] relationField = relation.getFields();
      relationResponse.append("\n\t\t<" + FIELDS_NODE + ">\n");
      // Every field returned by the relation is written inside a nested FIELDS element, in array
      // order.
      for ( int j=0; j<relationField.length; j++)
      {
        relationResponse.append("\t\t\t<" + FIELD_NODE + " ");
        // A relation field is written by its field name or, when that is null, by its literal
        // value, so each FIELD here carries name or value but not both.
        if ( relationField[j].getFieldName() != null )
          relationResponse.append("name=\"" + XmlUtil.getEscapedXmlString(relationField[j].getFieldName()));
        else
          relationResponse.append("value=\"" + XmlUtil.getEscapedXmlString(relationField[j].getValue()));

        relationResponse.append("\" />\n");
      }
      relationResponse.append("\t\t</" + FIELDS_NODE + ">");
      relationResponse.append("\n\t</" + RELATION_NODE + ">\n");
    }
    relationResponse.append("</" + RELATIONS_NODE + ">\n");
    return relationResponse.toString();
  }

  /**
   * Display index information
   * @return String index data
   */
  private String displayIndexes()
  {
    StringBuffer indexResponse = new StringBuffer();
    indexResponse.append("<" + INDEXES_NODE + ">\n");
    Iterator it = m_fileViewData.getIndexesIterator();
    while( it.hasNext() )
    {
      // Each index reports four flags, written as yes or no, plus its condition name.
      FileViewIndexNode index = (FileViewIndexNode)it.next();
      indexResponse.append("\t<" + INDEX_NODE + " name=\"");
      indexResponse.append( XmlUtil.getEscapedXmlString(index.getName()));
      indexResponse.append("\" isPrimary=\"");
      indexResponse.append( booleanToString( index.getIsPrimary() ) );
      indexResponse.append("\" isVirtual=\"");
      indexResponse.append( booleanToString( index.getIsVirtual() ) );
      indexResponse.append("\" isDuplicate=\"");
      indexResponse.append( booleanToString( index.getIsDuplicate() ) );
      indexResponse.append("\" isKeyChange=\"");
      indexResponse.append( booleanToString( index.getIsKeyChg() ) );
      indexResponse.append("\" conditionName=\"");
      indexResponse.append( XmlUtil.getEscapedXmlString(index.getConditionName()));
      indexResponse.append("\">\n\t\t<" + FIELDS_NODE + ">\n");

      // now display the fields assoc with the index
      for ( int j=0; j<index.getNumFields(); j++)
      {
        // Index fields are read by position from 0 to getNumFields() minus 1, each giving its name
        // and whether it sorts descending.
        indexResponse.append("\t\t\t<" + FIELD_NODE + " name=\"");
        indexResponse.append( XmlUtil.getEscapedXmlString( index.getFileIndexField(j) ) + "\" isDescending=\"");
        indexResponse.append( booleanToString( index.getFileIndexFieldIsDescending(j) ) + "\" />\n");
      }
      indexResponse.append("\t\t</" + FIELDS_NODE + ">\n");
      indexResponse.append("\t</" + INDEX_NODE + ">\n");
    }
    indexResponse.append("</" + INDEXES_NODE + ">\n");
    return indexResponse.toString();
  }
  
  /**
   * Display condition information
   * @return String condition data
   */
  private String displayConditions()
  {
    StringBuffer conditionResponse = new StringBuffer();
    conditionResponse.append("<" + CONDITIONS_NODE + ">\n");
    Iterator it = m_fileViewData.getConditionsIterator();
    while( it.hasNext() )
    {
    	// Only the condition's name is written, as an empty CONDITION element.
    	DictFieldCondition condition = (DictFieldCondition)it.next();
    	conditionResponse.append("\t<" +CONDITION_NODE + " name=\"");
    	conditionResponse.append( XmlUtil.getEscapedXmlString(condition.getName()));
    	conditionResponse.append("\" />\n");
    }
    conditionResponse.append("</" + CONDITIONS_NODE + ">\n");
    return conditionResponse.toString();
  }

  /**
   * Converts boolean into yes/no string
   * @param b boolean value
   * @return string representation
   */
  private String booleanToString(boolean b)
  {
    // true maps to yes and false to no, the form used by every flag attribute in this output.
    if (b)
      return YES_VALUE;
    else
      return NO_VALUE;
  }

}
