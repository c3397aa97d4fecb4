package com.lorrovia.ios.search.validate;

import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.FieldInfo;
import com.lorrovia.ios.dig.dict.FileInfo;
import com.lorrovia.ios.dig.dict.FileInfoNotFoundException;
import com.lorrovia.ios.search.deploy.AbstractIndexableDefinition;
import com.lorrovia.ios.search.deploy.CmntAttachmentDefinition;
import com.lorrovia.ios.search.deploy.ConcatenationMetaField;
import com.lorrovia.ios.search.deploy.ContextGroup;
import com.lorrovia.ios.search.deploy.DefinitionField;
import com.lorrovia.ios.search.deploy.FilterBuilder;
import com.lorrovia.ios.search.deploy.FilterElement;
import com.lorrovia.ios.search.deploy.FilterExpression;
import com.lorrovia.ios.search.deploy.NavigationLinkDefinition;
import com.lorrovia.ios.search.deploy.RelatedMetaField;
import com.lorrovia.ios.search.deploy.SimpleTableMetaField;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * this class is used to test the validity of definition xml.
 */
public abstract class AbstractValidationInstance extends AbstractValidationComponent
{
    /** the base file name, without xml */
    private String m_baseFileName;
    /** the indexable definition, valid if isXmlValid == true; null otherwise */
    private AbstractIndexableDefinition m_definition;
    /** true if xml is valid */
    private boolean m_isXmlValid;
    /** true if the definition is for an attachment definition */
    protected boolean m_isAttachmentDefinition;
    /** the dictionary */
    protected Dictionary m_dictionary;
    /** the file information for <code>m_definition.getTableName()</code> */
    protected FileInfo m_fileInfo;
    /** true if the definition's table name is a valid table in the dictionary. may be valid even when xml is not.*/  
    private boolean m_tableInDictionary = true;
    
    /**
     * c'tor
     * @param in_dictionary the dictionary for the product line.
     * @param in_definitionXmlFile the abstract definition file
     */
    public AbstractValidationInstance(Dictionary in_dictionary, File in_definitionXmlFile)
    {
        m_dictionary = in_dictionary;
        // The base name must be set first, because the error file name is derived from it.
        m_baseFileName = extractBaseFileName(in_definitionXmlFile.getAbsolutePath());
        // A stale .err file is deleted before parsing, so after construction an .err file exists
        // only if this run wrote XML errors.
        prepareErrorMessageFile(in_definitionXmlFile);
        // Only XML parse errors are written to the .err file; later validation errors go to the
        // in-memory list.
        processDefinitionXmlFile(in_definitionXmlFile);
    }
    
    /**
     * return true if all the fields in the collection are valid. if a field is not valid write a message to the error list.
     * 
     * @param in_fields a list of <code>DefinitionField</code>
     * @param in_contextType context type for error message, "description", "detail", "Navigation"
     * @return true if all fields valid.
     */
    protected boolean allFieldsValid(List<DefinitionField> in_fields, String in_contextType) 
    {
        for (DefinitionField definitionField : in_fields)
        {
            if (!isFieldValid(definitionField))
            {
                writeToErrorMessagesList("Error: " + in_contextType + " field is not valid for file: " + definitionField.getName());
                return false;
            }
        }
        return true;
    }
    
    /**
     * are the description and details patterns of every context group valid?
     * @return true if all patterns are valid.
     */
    protected boolean allPatternAttributesValid()
    {
        Collection<ContextGroup> groups = m_definition.getContextGroups();
        for (ContextGroup contextGroup : groups) 
        {
            if (!patternIsValid(contextGroup.getDescriptionPattern()))
            {
                // An empty or null pattern passes; the first invalid pattern ends the check.
                return false;
            }
            
            if (!patternIsValid(contextGroup.getDetailsPattern()))
            {
                return false;
            }
            
        }
        return true;
    }
    
    /**
     * remove an existing error message file.
     * @param in_errorMessageFileName the error message file name.
     */
    private void deleteErrorMessageFile(String in_errorMessageFileName)
    {
        File errorMessageFile = new File(in_errorMessageFileName);
        if (errorMessageFile.exists())
        {
            errorMessageFile.delete();
        }
    }

    private boolean descriptionFieldsAreValid()
    {
        List<DefinitionField> fields = m_definition.getDescriptionFields();
        return allFieldsValid(fields, "description");
    }
    
    private boolean detailFieldsAreValid()
    {
        List<DefinitionField> fields = m_definition.getDetailFields();
        return allFieldsValid(fields, "detail");
    }
    
    /**
     * return true if the filter element is a valid <code>FilterExpression</code>, according to the given <code>FilterExpressionValidator</code>.
     * if the element is not a <code>FilterExpression</code> returns true.
     * 
     * @param in_element
     * @param in_filterExpressionValidator
     * @return true if the element is not an invalid <code>FilterExpression</code>.
     */
    private boolean elementIsValid(FilterElement in_element, FilterExpressionValidator in_filterExpressionValidator)
    {
        if (in_element instanceof FilterExpression)
        {
            return in_filterExpressionValidator.isValid((FilterExpression)in_element);
        }
        return true;
    }
    
    /** 
     * if the filename ends in "xml" return everything up to the last ".".
     * @param in_fileName
     * @return file name without xml.
     */
    private String extractBaseFileName(String in_fileName)
    {
        
        if ("xml".equalsIgnoreCase(StringUtils.substringAfterLast(in_fileName, ".")))
        {
            return StringUtils.substringBeforeLast(in_fileName, ".");
        }
        else
        {
            return in_fileName;
        }
    }
    
    protected String getBaseFileName()
    {
        return m_baseFileName;
    }
    
    /**
     * Callers must check isXmlValid first; this throws when the XML or the definition was
     * rejected.
     */
    protected AbstractIndexableDefinition getDefinition()
    {
        if (m_isXmlValid)
        {
            return m_definition;
        }
        // bug
        throw new IllegalStateException("Invalid definition error");
    }
    
    /**
     * return the name of the error file.
     * @return the base file name with ".err" appended.
     */
    private String getErrorFileName()
    {
        // Example: a base name of "/a/def" gives "/a/def.err".
        return new String(this.m_baseFileName + ".err");
    }
    /**
     * if the field is for an attachment definition and a TEXT field return true.
     * @param in_fieldName
     * @return true if the field name is TEXT.
     */
    private boolean isAttachmentField(String in_fieldName)
    {
        // just test for TEXT. the true situation is a mess -- non FILE components in the file are not displayed, but
        // disallowing them will break ios-works and other existing transforms.
        return "TEXT".equalsIgnoreCase(in_fieldName);
    }
    
    /**
     * Is the field in the dictionary?
     * supports <code>SimpleTableMetaField</code>, <code>RelatedMetaField</code> and <code>ConcatenationMetaField</code>.
     * If <code>ConcatenationMetaField</code> test each of its members.
     * 
     * @param in_field test this field.
     * @return true if the field is in the dictionary.
     */
    private boolean isFieldInDictionary(DefinitionField in_field)
    {
        FieldInfo fieldInfo = null;
        final String msg;
        
        if (in_field instanceof SimpleTableMetaField ||
            in_field instanceof RelatedMetaField)
        {
            // Relies on m_fileInfo, which is set only when the definition's table was found in the
            // dictionary.
            fieldInfo = m_fileInfo.getFieldInfo(in_field.getName());
            
            return fieldInfo != null;
        }
        else if (in_field instanceof ConcatenationMetaField)
        {
            ConcatenationMetaField cf = (ConcatenationMetaField)in_field;
            // if the left member is not valid bug out
            if (!isFieldInDictionary(cf.getLeftMember()))
            {
                return false;
            }
            // return value of test for the right member
            return isFieldInDictionary(cf.getRightMember());
        }
        else
        {
            msg = new String("DefinitionField " + in_field.getName() + " is unsupported type " + in_field.getClass().getName());
            writeToErrorMessagesList(msg);
        }
        
        return false;
    }
    
    /**
     * test if this is a valid field, according to the dictionary
     * @param in_field
     * @return true if the field is valid.
     */
    protected boolean isFieldValid(DefinitionField in_field)
    {
        if (m_isAttachmentDefinition && isAttachmentField(in_field.getName()))
        {
            return true;
        }
        return isFieldInDictionary(in_field);
    }
    
    /**
     * test if the filter expressions are valid according to a <code>FilterExpressionValidator</code>.
     * 
     * @return true on success and false otherwise
     */
    protected boolean isFilterValid()
    {
        FilterBuilder filterBuilder = m_definition.getFilterBuilder();
        List<FilterElement> filterElements = filterBuilder.getElements();
        // The filter is checked against the definition's table, through m_fileInfo.
        FilterExpressionValidator filterExpressionValidator = new FilterExpressionValidator(m_fileInfo);
        for (FilterElement element : filterElements) 
        {
            if (!elementIsValid(element, filterExpressionValidator))
            {
                writeToErrorMessagesList(filterExpressionValidator.getErrorMessages());
                return false;
            }
        }    
        return true;
    }
    
    protected boolean isNavigationValid()
    {
        List<NavigationLinkDefinition> 	links = m_definition.getNavigationLinks();
        
        // Each link's fields are checked and reported under the "Navigation" context; the first
        // invalid link ends the check.
        for (NavigationLinkDefinition link: links) 
        {
        	if (!allFieldsValid(link.getFields(), "Navigation"))
        	{
        		return false;
        	}
        }
        
        return true;
    }
    
    /**
     * @return true if the table is in the dictionary.
     */
    protected boolean isTableInDictionary()
    {
        return m_tableInDictionary;
    }
    
    protected boolean isXmlValid()
    {
        return m_isXmlValid;
    }

    private boolean patternIsValid(String in_pattern)
    {
        if (StringUtils.isEmpty(in_pattern))
        {
            return true;
        }
        // Words are split on single spaces only, so a placeholder joined to other text is a longer
        // word and is not checked.
        String [] wordArray = in_pattern.split(" ");
        for (String word : wordArray) 
        {
            if (!wordIsValid(word))
            {
                writeToErrorMessagesList("Error: " + word + " is not a valid value placeholder in pattern: " + in_pattern);
                writeToErrorMessagesList("Valid value placeholder is a number between braces. Ex: {1}");
                return false;    
            }            
        }
        return true;
    }
    
    /**
     * remove the current error message file
     * @param in_definitionFile
     */
    private void prepareErrorMessageFile(File in_definitionFile)
    {
        String errorMessageFileName = getErrorFileName();
        deleteErrorMessageFile(errorMessageFileName);
    }
    
    private void processDefinitionXmlFile(File in_definitionXmlFile)
    {
        DefinitionXmlInterpreter definitionXmlInterpreter = DefinitionXmlInterpreter.createInstance(in_definitionXmlFile);
        m_isXmlValid = definitionXmlInterpreter.isXmlValid();
        if (m_isXmlValid)
        {
            setDefinition(definitionXmlInterpreter.getDefinition());
            if (m_isXmlValid)
            {
                validateTableInDictionary();
            }
        }
        else
        {
            writeToErrorMessageFile(definitionXmlInterpreter.getErrorMessages());
        }
    }
    
    /**
     * test that all required components for a valid definition are valid.
     * @return true if definition is valid.
     */
    protected boolean requiredComponentsAreValid()
    {
        if (!isXmlValid())
        {
            return false;
        }

        if (!isFilterValid())
        {
            return false;
        }
        
        if (!isNavigationValid())
        {
        	return false;
        }
        
        if (!descriptionFieldsAreValid())
        {
            return false;
        }

        if (!detailFieldsAreValid())
        {
            return false;
        }

        if (!allPatternAttributesValid())
        {
            return false;
        }
        return true;
    }

    private void setDefinition(AbstractIndexableDefinition in_definition)
    {
        // A null definition marks the XML as invalid, so getDefinition will throw.
        if (in_definition == null)
        {
            writeToErrorMessagesList("definition document produced a null definition object");
            m_isXmlValid = false;
        }
        else
        {
            m_definition = in_definition;
            // Only CmntAttachmentDefinition turns on the TEXT exception in isFieldValid.
            m_isAttachmentDefinition = in_definition instanceof CmntAttachmentDefinition; 
        }
    }
    /**
     * validate that the table is valid. it must be a table in the dictionary.
     * sets <code>m_fileInfo</code> if valid, otherwise clears <code>m_tableInDictionary</code>. 
     */
    private void validateTableInDictionary()
    {
        String tableName = m_definition.getTableName();
        try
        {
            m_fileInfo = m_dictionary.getFileInfo(tableName);
        }
        catch(FileInfoNotFoundException x)
        {
            m_tableInDictionary = false;
        }            
    }
    
    /**
     * Only three-character words shaped like a bracketed character are checked: "{1}" passes,
     * while "{a}" and "(1)" fail; "{10}" and "abc" pass without a check.
     */
    private boolean wordIsValid(String in_word)
    {
        if (in_word.length() != 3 )
        {
            return true;            
        }

        if (in_word.matches("[\\{(][a-z0-9A-Z][)\\}]"))
        {
            if (in_word.matches("\\{[0-9]\\}"))
            {
                return true;
            }
            return false;
        }
        return true;
    }
    
    /**
     * write a line to system.out
     * @param in_message
     */
    private void writeOutputToSystemOut(String in_message)
    {
        System.out.println(in_message);
    }
    
    /**
     * write messages into the error file for this definition.
     * @param in_messages the messages.
     */
    protected void writeToErrorMessageFile(List<String> in_messages)
    {
        // An empty list writes nothing, which leaves no .err file behind.
        if (in_messages.size() == 0)
        {
            return;
        }
        File errorMessageFile = new File(getErrorFileName());
                
        try
        {
            // Opening the file creates it or truncates it.
            PrintWriter stream = new PrintWriter(errorMessageFile);
            for (String message : in_messages) 
            {
                stream.println(message);
            }
            if (stream != null)
            {
                stream.close();
            }

        }
        catch (FileNotFoundException x)
        {
            writeOutputToSystemOut("cannot write to error file " + getErrorFileName());
        }

    }
    
}
