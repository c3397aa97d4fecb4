package com.lorrovia.ios.search.validate;

import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.search.deploy.AbstractIndexableDefinition;
import com.lorrovia.ios.search.deploy.DefinitionField;
import com.lorrovia.ios.search.deploy.TableElementDefinition;
import com.lorrovia.search.client.managed.IndexableElementDefinition;

import java.io.File;
import java.util.List;

/** 
 * Verifies that a search definition file is valid.
 * 
 *  <p>Verification means that the indexable definition:</p>
 *  <ul>
 *  <li>identifies a primary table found in the dictionary</li>
 *  <li>has all of its required components</li>
 *  <li>has only valid fields in its table elements</li>
 *  </ul>
 * 
 */
public class IndexableDefinitionValidationInstance extends AbstractValidationInstance {

    public IndexableDefinitionValidationInstance(Dictionary dictionary, File definitionXmlFile) {
    	super(dictionary, definitionXmlFile);
    }

    /**
     * The checks run in order and the first failure returns false. Only a failed element field
     * check writes the error message file here.
     */
    public boolean validateDefinition() {
    	//-- the primary table must exist in the dictionary
        if (!isTableInDictionary()) {
        	// This message is only added to the list, not written to the error message file.
        	writeToErrorMessagesList("Error: invalid primary table: " + getDefinition().getTableName());
            return false;
        }
        
        //-- ensure all required components are valid
        if (!requiredComponentsAreValid()) {
        	return false;
        }
        
        if (indexableElementsAreValid(getDefinition())) {
            return true;
        }
        
        writeToErrorMessageFile(getErrorMessages());
        return false;
    }
    
    /**
     * Checks the fields of every table element in the definition.
     */
    private boolean indexableElementsAreValid(AbstractIndexableDefinition definition) {
    	IndexableElementDefinition[] elements = definition.getElementDefinitions();
        for (IndexableElementDefinition element : elements) {
        	// Elements that are not table elements are not checked.
        	if (! (element instanceof TableElementDefinition)) {
        		//-- ignore unknown element types
        		continue;
        	}
        	
        	List<DefinitionField> elementFields = ((TableElementDefinition) element).getFields();
        	// Checking stops at the first element with an invalid field, so later elements are not
        	// reported.
        	if (!allFieldsValid(elementFields, "indexable")) {
        		return false;
        	}
        }
        
        return true;
    }
}
