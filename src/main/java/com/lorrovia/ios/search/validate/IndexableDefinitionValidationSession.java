/*
 * Command-line tool that checks the .xml index definitions of one product line and prints a
 * verdict for each file. main reads an optional leading -v, the product line and optional file
 * names. It creates the session through createSession and validates either the named files or
 * every .xml file in m_indexDefinitionDirectory. Each file gets its own
 * IndexableDefinitionValidationInstance bound to the shared m_dictionary, so each file's error
 * messages are collected separately.
 */
package com.lorrovia.ios.search.validate;

import java.io.File;
import java.io.FileFilter;

/**
 * Validates indexable definition (.xml) files found in a product-line folder.
 * 
 */
public class IndexableDefinitionValidationSession extends AbstractIndexableDefinitionSession {

	
    public static IndexableDefinitionValidationSession createSession(String productLine) {
    	IndexableDefinitionValidationSession session = new IndexableDefinitionValidationSession();
		if (session.initialize(productLine)) {
			return session;
		}
		return null;
    }
    
    private void validateFileByName(String fileName) {
    	File definitionFile = new File(m_indexDefinitionDirectory, fileName);
    	validateFile(definitionFile);
    }
    
    /**
     * Validates all definitions found in the product-line folder.
     */
    private void validateAll() {
    	FileFilter filter = new DefinitionFileFilter();
    	File[] files = m_indexDefinitionDirectory.listFiles(filter);
    	for (File definitionFile : files) {
    		validateFile(definitionFile);
    	}
    }
    
    private void validateFile(File definitionFile) {
    	writeOutput(" ");
    	writeOutput("validating definition " + definitionFile.getName());
    	IndexableDefinitionValidationInstance validator = new IndexableDefinitionValidationInstance(m_dictionary, definitionFile);
    	// Without -v only the pass/fail line is printed; the collected messages appear only in
    	// verbose mode.
    	if (validator.validateDefinition()) {
    		writeOutput("definition is valid");
    	} else {
    		writeOutput("ERRORS found in definition");
    		if (m_verboseErrorOutput) {
    			writeOutput(validator.getErrorMessages());
    		}
    	}
    }
    
    private class DefinitionFileFilter implements FileFilter {
    	@Override
        public boolean accept(File pathname) {
    		if (pathname.isFile() 
    				&& pathname.getName().endsWith(".xml")) 
    		{
		        return true;
    		}
    		return false;
        }
    }
	
	public static void main(String[] args) {
		
		boolean verbose = false;
		
        if( args.length == 0)
        {
            syntax();
            System.exit(1);
        }
        int prodLineArg = 0;
        if ("-v".equalsIgnoreCase(args[prodLineArg])) {
        	verbose = true;
        	prodLineArg = 1;
        }
        if (args.length <= prodLineArg) {
        	syntax();
        	System.exit(1);
        }

        String productLine = args[prodLineArg++];
        IndexableDefinitionValidationSession session = createSession(productLine);
        // createSession returns null when initialize fails, and the process then exits with status
        // 1.
        if (session == null) {
        	System.exit(1);
        }
        session.setVerboseErrorOutput(verbose);
        // Any arguments after the product line are file names. "PL" alone validates every .xml
        // file, while "PL a.xml b.xml" validates just those two, in that order.
        if (args.length > prodLineArg) {
        	int fileNameArg = prodLineArg;
        	while (fileNameArg < args.length) {
        		session.validateFileByName(args[fileNameArg++]);
        	}
        } else {
        	session.validateAll();
        }
	}
}
