package com.lorrovia.ios.search.validate;

import com.lorrovia.ios.dig.dict.Dictionary;
import com.lorrovia.ios.dig.dict.DictionaryNotFoundException;
import com.lorrovia.rdtech.util.Lawson;

import java.io.File;
import java.util.List;

/**
 * base class for sessions to load data definition files for indexing.
 */
public class AbstractIndexableDefinitionSession
{
    /** the dictionary for this product line */
    protected Dictionary m_dictionary;
    
    /** the index definition directory */
    protected File m_indexDefinitionDirectory;
    
    /** if true there will be verbose error output */
    protected boolean m_verboseErrorOutput = false;
    
    /**
     * set the verbose error output flag.
     */
    protected void setVerboseErrorOutput(boolean in_isVerbose)
    {
        m_verboseErrorOutput = in_isVerbose;
    }
    
    /**
     * initialize the session. create a <code>Dictionary</code>; validate access to the <code>m_indexDefinitionDirectory</code>.
     * 
     * write errors to System.out.
     * @param in_productLine the product line.
     * @return initialization status. If true the session is initialized.
     */
    protected boolean initialize(String in_productLine)
    {
        // get a dictionary
        try
        {
            // A product line without a dictionary fails initialization before the directory is
            // checked.
            m_dictionary = Dictionary.getDictionary(in_productLine);
        }
        catch(DictionaryNotFoundException x)
        {
            writeOutput("Error: invalid productLine: " + in_productLine);
            return false;
        }
        
        // the product line has a dictionary, LAWDIR is good.
        // test that LAWDIR/productLine/search/index is a directory. if not give hint to help
        m_indexDefinitionDirectory = getIndexDefinitionDirectory(in_productLine);
        
        // Initialization succeeds only when both the dictionary and the index definition directory
        // exist; m_dictionary may already be set when this returns false.
        if (m_indexDefinitionDirectory == null) 
        {
            return false;
        }
        return true;
    }
    
    /**
     * get the index definition directory for this product line. If its not found write messages and syntax item and return null.
     * 
     * write errors to System.out.
     * @param in_productLine the product line.
     * @return the index definition directory, or null if it is not a directory.
     */
    private File getIndexDefinitionDirectory(String in_productLine)
    {
        // Example: a lawdir of "/law" and a product line of "PROD" give "/law/prod/search/index";
        // the product line is lower-cased.
        final String indexDirPath = Lawson.lawdir + File.separator + in_productLine.toLowerCase() + "/search/index";
        File rc = new File(indexDirPath);
        
        // A missing path and a path that is not a directory are both rejected here.
        if (!rc.isDirectory())
        {
            writeOutput("ERROR: failed to locate LAWDIR/productLine/search/index directory at " + indexDirPath);
            writeOutput("  Validate that the productline and the directories exist.");
            syntax();
            rc = null;
        }
        
        return rc;
    }
    
    /**
     * write a line of output to System.out.
     * @param in_line the line to write.
     */
    protected void writeOutput(String in_line)
    {
        System.out.println(in_line);
    }
    
    /**
     * Writes each line in list order.
     */
    protected void writeOutput(List<String> in_lines)
    {
        for (String line : in_lines) 
        {
            writeOutput(line);
        }
    }
    
    public static void syntax()
    {
        System.out.println("Usage: validate an indexable definition xml file");
        System.out.println("Syntax: validate [-v] productline [filename ...]");
        System.out.println("  -v = verbose: print errors to standard out");
    }
}
