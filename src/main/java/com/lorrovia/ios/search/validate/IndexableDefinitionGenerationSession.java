/*
 * Command-line tool that turns the .xml index definitions of one product line into .def files.
 * main parses an optional -v flag, the product line and optional file names. It builds a session
 * through createSession, then generates either the named files or every .xml file in
 * m_indexDefinitionDirectory. Each file goes through generateFile, which runs an
 * IndexableDefinitionGenerator against m_dictionary and saves the result only when its status is
 * VALID. initialize and setVerboseErrorOutput fill the inherited directory, dictionary and
 * verbosity fields, so they must run before any generation.
 */
package com.lorrovia.ios.search.validate;

import java.io.File;
import java.io.FileFilter;

/**
 * Generates (updates) product-line index definitions (.def files) from their source index definitions (.xml files).
 * 
 */
public class IndexableDefinitionGenerationSession extends AbstractIndexableDefinitionSession {

	
    public static IndexableDefinitionGenerationSession createSession(String productLine) {
    	IndexableDefinitionGenerationSession session = new IndexableDefinitionGenerationSession();
		if (session.initialize(productLine)) {
			return session;
		}
		return null;
    }
    
    private void generateFileByName(String fileName) {
    	// Names are resolved relative to the product-line directory, so callers pass a bare file
    	// name rather than a path.
    	File definitionFile = new File(m_indexDefinitionDirectory, fileName);
    	generateFile(definitionFile);
    }
    
    /**
     * Generates .def files for all definitions found in the product-line folder.
     */
    private void generateAll() {
    	FileFilter filter = new DefinitionXmlFileFilter();
    	File[] files = m_indexDefinitionDirectory.listFiles(filter);
    	for (File definitionFile : files) {
    		generateFile(definitionFile);
    	}
    }
    
    private void generateFile(File definitionFile) {
		writeOutput(" ");
    	writeOutput("evaluating definition " + definitionFile.getName());
    	IndexableDefinitionGenerator generator = new IndexableDefinitionGenerator(m_dictionary, definitionFile);
    	generator.generateDefinition();
    	
    	if (generator.getStatus() == IndexableDefinitionGenerator.Status.ERROR) {
    		writeOutput("ERRORS found in definition file " + definitionFile.getName());
    		if (m_verboseErrorOutput) {
    			writeOutput(generator.getErrorMessages());
    		}
    		return;
    	}
    	// A missing table is reported only in verbose mode, so without -v such a file is skipped
    	// with no message beyond the evaluating line.
    	if (generator.getStatus() == IndexableDefinitionGenerator.Status.NO_FILE) {
    		if (m_verboseErrorOutput) {    			
    			writeOutput("no file definition found for " + definitionFile.getName());
    		}
    		return;
    	}
    	if( generator.getStatus() == IndexableDefinitionGenerator.Status.VALID) {
    		persistGeneratedDefinition(generator, definitionFile);
    	}
    }
    
    private void persistGeneratedDefinition(IndexableDefinitionGenerator generator, File definitionFile) {
    	generator.saveDefinitionAsDotDef();
		// Saving can change the status from VALID to ERROR when the .def file cannot be created,
		// so the status is checked again after the save.
		if (generator.getStatus() == IndexableDefinitionGenerator.Status.VALID) {
			writeOutput(definitionFile.getName() + " processed successfully.");
		} else {
			writeOutput("ERROR saving file.");
			if (m_verboseErrorOutput) {
	    		writeOutput(generator.getErrorMessages());
			}
		}
    }
	
    private class DefinitionXmlFileFilter implements FileFilter {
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
		
        // silence commons-logging output
        System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.NoOpLog");
        
		boolean verbose = false;
        if( args.length == 0)
        {
            syntax();
            System.exit(1);
        }
        int prodLineArg = 0;
        // The flag is recognised, case-insensitively, only as the first argument. For example, "-v
        // PL a.xml" sets verbose with product line PL and file a.xml, while "-v" alone falls
        // through to the syntax message below.
        if ("-v".equalsIgnoreCase(args[prodLineArg])) {
        	verbose = true;
        	prodLineArg = 1;
        }
        if (args.length <= prodLineArg) {
        	syntax();
        	System.exit(1);
        }

        String productLine = args[prodLineArg++];
        IndexableDefinitionGenerationSession session = createSession(productLine);
        if (session == null) {
        	System.exit(1);
        }
        session.setVerboseErrorOutput(verbose);
        if (args.length > prodLineArg) {
        	int fileNameArg = prodLineArg;
        	while (fileNameArg < args.length) {
        		session.generateFileByName(args[fileNameArg++]);
        	}
        } else {
        	session.generateAll();
        }
	}
}
