package com.lorrovia.ios.search.validate;

import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.search.deploy.AbstractIndexableDefinition;
import com.lorrovia.ios.search.deploy.DefinitionField;
import com.lorrovia.ios.search.deploy.TableElementDefinition;
import com.lorrovia.search.client.managed.IndexableElementDefinition;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates .def (definition) files from .xml (indexable definition) files.
 * 
 */
public class IndexableDefinitionGenerator extends AbstractValidationInstance {
	
	/**
	 * IN_PROCESS lasts until generateDefinition runs. NO_FILE means the table is missing from the
	 * dictionary, not that the .xml file is missing.
	 */
	public enum Status { IN_PROCESS, ERROR, NO_FILE, VALID }

	private Status m_status = Status.IN_PROCESS;
	
    public IndexableDefinitionGenerator(Dictionary dictionary, File definitionXmlFile) {
    	super(dictionary, definitionXmlFile);
    }

	/**
     * Verifies that the indexable definition is complete and valid.
     * If valid, does pruning on the definition.
     * 
     * <p>Verification means that the indexable definition:</p>
     * <ul>
     * <li>identifies a table found in the dictionary</li>
     * <li>has all of its required components</li>
     * </ul>
     * <p>No new fields are added to the definition, it's as-is.</p>
     * <p>Pruning means that only existing fields are included in the definition.</p>
     * 
     * <p>The caller of this method should check the status to ensure that the operation 
     * completed successfully prior to attempting to save the definition (as a .def file).</p>
     */
    public void generateDefinition() {
    	//-- the definition's table must exist in the dictionary
        if (!isTableInDictionary()) {
        	// No error message is recorded for this case.
        	m_status = Status.NO_FILE;
        	return;
        }
        
        //-- ensure all required definition components are valid
        if (!requiredComponentsAreValid()) {
        	m_status = Status.ERROR;
        	writeToErrorMessageFile(getErrorMessages());
        	return;
        }
        
        // Pruning runs only after the required components have passed. It changes the loaded
        // definition in place, so a later render sees only the fields that were kept.
        pruneMissingFieldsFromDefinition();
        m_status = Status.VALID;
    }
    
    public Status getStatus() {
    	return m_status;
    }
    
    private void pruneMissingFieldsFromDefinition() {
    	AbstractIndexableDefinition definition = getDefinition();
    	IndexableElementDefinition[] elements = definition.getElementDefinitions();
        for (IndexableElementDefinition element : elements) {
        	// Elements that are not table elements keep all of their fields.
        	if (! (element instanceof TableElementDefinition)) {
        		//-- ignore unknown element types
        		continue;
        	}
        	pruneMissingFieldsFromElement((TableElementDefinition) element);
        }
    }
    
    private void pruneMissingFieldsFromElement(TableElementDefinition elementDefinition) {
    	List<DefinitionField> originalFields = elementDefinition.getFields();
    	List<DefinitionField> existingFields = createListOfExistingFields(originalFields);
    	elementDefinition.replaceAllFieldsWithNewCollection(existingFields);
    }
    
    private List<DefinitionField> createListOfExistingFields(List<DefinitionField> originalFields) {
    	List<DefinitionField> existingFields = new ArrayList<DefinitionField>();
    	for (DefinitionField field : originalFields) {
    		// Kept fields stay in their original order.
    		if (isFieldValid(field)) {
    			existingFields.add(field);
    		}
    	}
    	return existingFields;
    }
    
    public String renderDefinitionAsXml() {
    	IndexableDefinitionRenderer renderer = new IndexableDefinitionRenderer(getDefinition());
    	return renderer.render();
    }
    
    /**
     * Saves the rendered definition to a .def file named after the base file name.
     */
    public void saveDefinitionAsDotDef() {
    	// If the base name is relative, java.io.File resolves it against the process working
    	// directory.
    	String fileName = new String(getBaseFileName() + ".def");
        File saveFile = new File(fileName);
        try {
			// An existing .def file is overwritten. If the file cannot be created or opened, the
			// status becomes ERROR; otherwise it stays as it was.
			PrintWriter stream = new PrintWriter(saveFile);
			stream.println(renderDefinitionAsXml());
			if (stream != null) {
				stream.close();
			}
		} catch (FileNotFoundException e) {
			writeToErrorMessagesList("unable to save definition, can't create " + fileName);
			m_status = Status.ERROR;
        	writeToErrorMessageFile(getErrorMessages());
		}
    }
    
}
