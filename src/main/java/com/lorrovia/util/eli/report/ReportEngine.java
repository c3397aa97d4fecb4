package com.lorrovia.util.eli.report;

import com.lorrovia.ios.agent.SystemRuntimeException;
import com.lorrovia.lawrm.api.IRMResource;
import com.lorrovia.lawrm.api.IRMResourceManager;
import com.lorrovia.lawrm.rmMetaMgr.IRMContext;
import com.lorrovia.lawrm.rmMetaMgr.RMContext;
import com.lorrovia.util.StringUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <P> This class is used to make calls to the <code>BldXfFilesRunner</code> 
 * class and to direct the output of the calls to the proper stream or 
 * writer.</P>
 * <P>This class is NOT thread-safe.</P>
 */
public class ReportEngine {

    /** what string contains revision and other information about this class */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/report/Attic/ReportEngine.java,v 1.1.4.1.2.11.2.1 2010/07/16 08:40:50 devuser Exp $";

    /** Name of the program. Used for logging purposes */
    private static final String PROGRAM_NAME = "ReportEngine";

    /** File type identifier for the xml file */
    private static final int NAME_XML = 0;

    /** File type identifier for the ado xml file */
    private static final int NAME_ADO_XML = 1;

    /** File type identifier for the ado schema file */
    private static final int NAME_ADO_SCHEMA = 2;
    
    /** File type identifier for the properties file */
    private static final int NAME_PROPERTIES = 3;
    
    /** File type identifier for the csv file */
    private static final int NAME_CSV = 4;

    /** Extension to signify detail file */
    private static final int NAME_DTL = 5;
    
    /** Extension to signify xid file */
    private static final int NAME_XID = 6;

    /** Extension to signify xid file with ado option */
    private static final int NAME_ADO_XID = 7;
    
    /** Extension to signify group file */
    private static final int NAME_GROUP = 8;

    /** Extension to append to a pdf print file - landscape by default */
    private static final int NAME_PDF = 9;
    
    /** Extension to append to a pdf print file - Portrait */
    private static final int NAME_PDF_P = 10;
    
    /** Extension to append to a pdf print file - Condensed 158 */
    private static final int NAME_PDF_L158 = 11;
    
    /** Extension to append to a pdf print file - Condensed 198 */
    private static final int NAME_PDF_L198 = 12;
    
    /** Extension to append to a pdf print file - Condensed 233 */
    private static final int NAME_PDF_L233 = 13;

    /** Option to set when generating the files for the <code>ado</code> query */
    private static final String ADO = "-wSA";

    /** Option to set when generating the files for the a <code>csv</code> query */
    private static final String CSV = "-wSC";

    /** Option to set when generating the files for the PDF report generation */
    private static final String PDF = "-wSP";

    /** Option to set when generating the files for the <code>xml</code> query */
    private static final String XML = "-wSX";

    /** 
     * Option to set when generating the files for the 
     * <code>properties</code> query, or the group summary file.
     */
    private static final String PROP_GRP = "-wSp";
    
    /** Attribute name of default value separator */
    private static final String DefaultValueSeparatorAttribute = "DefValSep";

    /** int value representing a comma separator */
    private static final int DEFVALSEP_COMMA = 0;

    /** int value representing a tab separator */
    private static final int DEFVALSEP_TAB = 1;
    
    /** int value representing a semicolon separator */
    private static final int DEFVALSEP_SEMICOLON = 2;

    /** String representing the close node tag of a REPORT */
    private static final String REPORT_CLOSE_NODE = "</Report>";

    /** String representing the close node tag of a DOCUMENT */
    private static final String DOCUMENT_CLOSE_NODE = "</Document>";

    /** logging facility */
    private static final Log LOG = LogFactory.getLog(ReportEngine.class);

    /** This class is used to represent a Markers within a file */
    private class FileMarker {

        /** The length of the header. */
        int headerLength;

        /** The start of the requested page. */
        int start;

        /** The length of the requested page.*/
        int length;

        /** Whether the requested page runs to the end of the file.*/
        boolean endTagPresent;

        /**
         * Constructor - creates a <code>FileMarker</code> object.
         * @param headerLen    the length of the file header
         * @param start        the offset of the requested page
         * @param length       the length of the requested page
         */
        FileMarker(long headerLen, long start, long length) {
            this.headerLength = (int)headerLen;
            this.start = (int)start;
            this.length = (int)length;
        }// end of method
            
        /**
         * Constructor - creates a <code>FileMarker</code> object.
         * @param headerLen    the length of the file header
         * @param start        the offset of the requested page
         * @param length       the length of the requested page
         * @param endTag whether the requested page runs to the end of the file
         */
        FileMarker(long headerLen, long start, long length, boolean endTag) {
            this.headerLength = (int)headerLen;
            this.start = (int)start;
            this.length = (int)length;
            this.endTagPresent = endTag;
        }// end of method
            
    }// end of inner class

    /**
     * <P>This method attempts to jump to the page requested by reading the 
     *    '.prt' file. The '.prt' implies that it is a print file.</P>
     * @param reportOwnerDisplayName name of the process server
     * @param fileName Name of the file holding the print report
     * @param page The page to jump to
     * @param max The max number of pages to return
     * @return  an array of bytes read from the .PRT file
     * @throws FileNotFoundException
     * @throws IOException
     */
    public byte[] retrieveRptOutput(String reportOwnerDisplayName, 
                                 String fileName, int page, int max)
            throws FileNotFoundException, IOException {

        if (page <= 0) {
            return readFile(fileName);
        }// end of if
        
        // get the file to read
        File fil = new File(fileName);

        // locate the detail file for the print file
        String dtlFileName = genFileName(fileName, NAME_DTL);
        // find out what line number the page is on.
        FileMarker fm = linesToRead(dtlFileName,page,max);

        BufferedReader reader = null;
        StringBuffer bufr = new StringBuffer(fm.headerLength + fm.length);

        try {

            // open up the file
            reader = new BufferedReader(new FileReader(fil));
          
            String line = "";
            long lineNumber = 0;
            
            // place the lines read into the string buffer
            while ((line = reader.readLine()) != null) {
                    lineNumber++;
                    
                    // keep the header lines and the lines of the requested pages
                    if ((lineNumber <= fm.headerLength) || 
                        ((lineNumber <= fm.length)&& (lineNumber >= fm.start))) {
                    
                        bufr.append(line + "\n");
                    }// end of if
            }// end of while
        } finally {

            if (reader != null) {
                reader.close();
                reader = null;
            }//end of if
        }// end of finally
        return bufr.toString().getBytes();
    }// end of method

    /**
     * <P>Retrieves a report (.xml) from the RM, converts it to a byte array 
     *    and returns.</P>
     * @param reportOwnerDisplayName name of the process server
     * @param prtFileName The name of the print file
     * @param prtFilePath The full path of the print file
     * @param fileName The name of the (.prt) file
     * @param page  the page to start retrieving the rows from.
     * @param max the number of rows to retrieve
     * @param RMid the name of the resource manager id
     * @param Login the name of the user to log into the RM.
     * @return Returns a byte[] representation of the print report.
     * @throws FileNotFoundException If the print file was not found
     * @throws IOException if there is an error reading the file
     */
    public byte[] retrieveXmlRptOutput(String reportOwnerDisplayName, 
                                    String prtFileName, String prtFilePath, 
                                    String fileName, int page, int max, 
                                    String RMid, String Login)
            throws FileNotFoundException, IOException {

        String option = XML;
        String xidFileName = genFileName(fileName, NAME_XID);
        String xmlFileName = genFileName(fileName, NAME_XML);

        // create the file with the options sent in
        generateFile(reportOwnerDisplayName, xmlFileName, prtFileName, 
                     prtFilePath, option, RMid, Login);

        // if it's just the .xml we're after - then return it.
        if (page <= 0) {
            return readFile(xmlFileName);
        }// end of if
        
        // get the file to read
        File fil = new File(xmlFileName);

        // find out where to start parsing the file.
        FileMarker fm = bytesToRead(xidFileName, page, max);

        if (fm.endTagPresent) {
            // the requested pages run to the end of the file
            fm.length = (int)(fil.length() - fm.start);
        }// end of inner if
            
        // open up the file
        DataInputStream fis = null;
        byte[] b = new byte[(int)fil.length()];  

        try {

            // open up the file
            fis = new DataInputStream(new FileInputStream(fil));

            fis.readFully(b);
        } finally {

            if (fis != null) {
                fis.close();
                fis = null;
            }//end of if
        }// end of finally
            
        byte[] byts = null;
            
        if (!fm.endTagPresent) {
            byts = new byte[fm.headerLength + fm.length + REPORT_CLOSE_NODE.length()];
            System.arraycopy(REPORT_CLOSE_NODE.getBytes(), 0, byts, 
                             byts.length - REPORT_CLOSE_NODE.length(), 
                             REPORT_CLOSE_NODE.length());
        } else {
            byts = new byte[fm.headerLength + fm.length];
        }// end of if

        // read the beginning of the file - so you have a good xml node
        System.arraycopy(b, 0, byts, 0, fm.headerLength);

        // now copy what was read from the requested page.
        System.arraycopy(b, fm.start, byts, fm.headerLength, fm.length);
            
        return byts;

    }// end of method

    /**
	 * <P>This is a specialized 'streaming' method to handle the ado xml option of
	 *    bldxffil.  Since ado xml file can be large, this prevents having to retain
	 *    the entire xml in byte[] and helps ensure the heap doesn't swell larger
	 *    than needed.</P>
     * @param reportOwnerDisplayName name of the process server
	 * @param prtFileName The name of the print file
	 * @param prtFilePath The full path of the print file
	 * @param fileName The name of the (.prt) file
	 * @param page  the page to start retrieving the rows from.
	 * @param max the number of rows to retrieve
     * @param rmid the name of the resource manager id
     * @param login the name of the user to log into the RM.
	 * @param outstream the stream to the client
	 * @throws ReportException If there is an error producing the report
	 */
    public void streamAdoXmlRptOutput(String reportOwnerDisplayName, 
                                      String prtFileName, String prtFilePath, 
                                      String fileName, int page, int max, 
                                      String rmid,
                                      String login, OutputStream outstream) 
            throws ReportException {

        String option = ADO;
        String xidFileName = genFileName(fileName, NAME_ADO_XID);
        String adoXmlFileName = genFileName(fileName, NAME_ADO_XML);

        try {
            // create the file with the options sent in
            generateFile(reportOwnerDisplayName, adoXmlFileName, 
                         prtFileName, prtFilePath, option, rmid, login);

            if (page == -1 && max == -1) {
                streamFile(adoXmlFileName, outstream);	
                return;
            }// end of if
                        
            // check to see if the file is out of date
            if (isOldXidFile(xidFileName, adoXmlFileName)) {
        
                // recreate the xid file
                new BldXfFilesRunner().runProg(reportOwnerDisplayName, 
                                               prtFileName, prtFilePath, option, 
                                               rmid, login);
            }// end of if

			page = page == -1 ? 0 : page;
			max = max == -1 ? 1 : max;

            // get the file to read
            File fil = new File(adoXmlFileName);

            // find out where to start parsing the file.
            FileMarker fm = bytesToRead(xidFileName, page, max);

            if (fm.endTagPresent) {
                // the requested pages run to the end of the file
                fm.length = (int)(fil.length() - fm.start);
            }// end of inner if
        
            // 1 - stream the beginning of the file - so you have a good xml node
            streamFile(adoXmlFileName, outstream, 0, fm.headerLength);

            // 2 - stream what was read from the requested page.
            streamFile(adoXmlFileName, outstream, fm.start, fm.length);
                
            // if the streamed part doesn't have the closing tag - append it.
            if (!fm.endTagPresent) {
                streamBytes(outstream, DOCUMENT_CLOSE_NODE.getBytes());
            }// end of if

            if (outstream != null) {
                outstream.close();
            }// end of if
	   } catch (FileNotFoundException fnfe) {
		  LOG.error("One of the following files was not found:  " + 
                     adoXmlFileName + ", " + xidFileName);
          throw new ReportException("ERROR_GENERATING_XML", fnfe);
	   } catch(IOException ioe) {
          throw new ReportException("ERROR_STREAMING_XML", ioe);
	   }
    }// end of method
    
    /**
     * <P>This method compares modification dates of xml file vs. xid file.</P>
     * @param xidFileName the name of the xid file.
     * @param xmlFileName the name of the xml file.
     * @return <code>true</code> if the xid file is missing or out of date,
     *         else <code>false</code>.
     */
    private boolean isOldXidFile(String xidFileName, String xmlFileName) {
        
        File xidFile = new File(xidFileName);
        File xmlFile = new File(xmlFileName);
        
        // To check if the time stamp diff between .xml and .xid file is greater
        // than 30 seconds. We need this check because both files are being 
        // created at different times.
        if (xidFile.exists()) {
            long xidModTime = xidFile.lastModified();
            long xmlModTime = xmlFile.lastModified();

            if ((xmlModTime - 30000) > xidModTime) {
                return true;
            }// end of if
            return false;
        }// end of if

        return true;
    }// end of method
    
    /**
     * <P>This is to retrieve the CSV output from the RM.  The CSV can
     * be defined as either:<BR><BR>
     * 
     * <UL>
     * <LI>rw100 CSV output file
     * <LI>reptcrys CSV output file of the type <code>.access$.csv</code>
     * </UL></P>
     * 
     * @param reportOwnerDisplayName name of the process server
     * @param prtFileName the name of the print file
     * @param prtFilePath the full path of the print file
     * @param fileName the name of the (.prt) file
     * @param outstream the stream to the client
     * @throws Exception There is an error retrieving or producing the report
     */
    public void retrieveCsvRptOutput(String reportOwnerDisplayName,
                                     String prtFileName, String prtFilePath, 
                                     String fileName, 
                                     OutputStream outstream) throws Exception {
        try {
            streamCsvRptOutput(reportOwnerDisplayName, prtFileName, prtFilePath, 
                               fileName, null, null, null, null, null, outstream);
        } catch (Exception e) {
            throw e;
        }
    }// end of method
    
    /**
     * <P>This is to stream the CSV output from the RM.  The CSV can
     * be defined as either:<BR><BR>
     * 
     * <UL>
     * <LI>rw100 CSV output file
     * <LI>reptcrys CSV output file of the type 
     *     <code>reportid.access$.csv</code>
     * </UL></P>
     * 
     * @param reportOwnerDisplayName - report owner for file generation
     * @param prtFileName            - print file name
     * @param prtFilePath            - print file path
     * @param fileName               - file to stream in print report
     * @param rw100CSV               - rw100csv file
     * @param hr170CSV               - hr170csv file
     * @param hr70CSV                - hr70csv file
     * @param RMid                   - RM id REQUIRED
     * @param Login                  - RM login
     * @param outstream              - OutputStream
     * 
     * @throws ReportException If there is an error producing the report
     */
    public void streamCsvRptOutput(String reportOwnerDisplayName,
                                   String prtFileName, String prtFilePath, 
                                   String fileName, 
                                   String rw100CSV, String hr170CSV,
                                   String hr70CSV, String RMid, 
                                   String Login, OutputStream outstream)
        throws ReportException {

        String csvFileName = null;
        String option = CSV;
        
        try {
            
            // check to see if parms are being passed in
            if (rw100CSV != null) {
                
                // check to see if the file exists -- if not, get rid of extension
                File rw100CSVFile = new File(rw100CSV);
                
                if (!rw100CSVFile.exists() && rw100CSV.endsWith(".csv")) {
                    rw100CSV = rw100CSV.substring(0, rw100CSV.length() 
                                                     - ".csv".length());
                }// end of if
                
                csvFileName = rw100CSV;
                
            } else if (hr170CSV != null) {
                csvFileName = hr170CSV;
            } else if (hr70CSV != null) {
                csvFileName = hr70CSV;
            } else {

                /**
                 * try to find out what the default value separator is
                 * and bldxffil option.
                 */
                int separator = getDefaultValueSeparator(RMid);
                
                String sepOption = null;
                // get the value separator
                switch (separator) {
                    case DEFVALSEP_COMMA:
                        sepOption = "";
                        break;
                    case DEFVALSEP_TAB:
                        sepOption = "a";
                        break;
                    case DEFVALSEP_SEMICOLON:
                        sepOption = "s";
                        break;
                    default:
                        sepOption = "";
                }// end of switch statement
                
                // combine the option
                option += sepOption;
             
                // get the file in question
                csvFileName = genFileName(fileName, NAME_CSV);
        
                // create the file
                generateFile(reportOwnerDisplayName, csvFileName, prtFileName, 
                             prtFilePath, option, RMid, Login);
            }// end of if
                    
            streamFile(csvFileName, outstream);
            
        } catch (FileNotFoundException fnfe) {
            LOG.error("File not found  " + csvFileName);
            throw new ReportException("ERROR_GENERATING_CSV", fnfe);
        } catch (IOException ioe) {
            throw new ReportException("ERROR_STREAMING_CSV", ioe);
        }
    }// end of method
    
    /**
     * <P> This is to stream the pdf output from the RM.  </P>
     *
     * @param reportOwnerDisplayName name of the process server
     * @param prtFileName the name of the print file
     * @param prtFilePath the full path of the print file
     * @param fileName the name of the (.prt) file
     * @param Layout declared layout of report
     * @param RMid        -RM id REQUIRED
     * @param Login       -RM LOGIN REQUIRED
     * @param outstream   -OuputStream
     * @throws ReportException If there is an error producing the report
     */
    public void streamPdfRptOutput(String reportOwnerDisplayName, 
                                   String prtFileName, String prtFilePath, 
                                   String fileName, 
                                   String Layout, String RMid, 
                                   String Login, OutputStream outstream)
        throws ReportException {

        String pdfFileName = null;
        String option = PDF;
        
        if (Layout.equals("LANDSCAPE")) {
            pdfFileName = genFileName(fileName, NAME_PDF);
        } else if (Layout.equals("PORTRAIT")) {
            option += " -vPDFPRM=_P";
            pdfFileName = genFileName(fileName, NAME_PDF_P);
        } else if (Layout.equals("CONDENSED158")) {
            option += " -vPDFPRM=_L158";
            pdfFileName = genFileName(fileName, NAME_PDF_L158);
        } else if (Layout.equals("CONDENSED198")) {
            option += " -vPDFPRM=_L198";
            pdfFileName = genFileName(fileName, NAME_PDF_L198);
        } else if (Layout.equals("CONDENSED233")) {
            option += " -vPDFPRM=_L233";
            pdfFileName = genFileName(fileName, NAME_PDF_L233);
        }// end of if-else if statement
    	
        if (LOG.isDebugEnabled()) {
            LOG.debug("PDF report options: " + option);
        }// end of if
        
        try {
            // generate/retrieve the file in question
            generateFile(reportOwnerDisplayName, pdfFileName, prtFileName, 
                         prtFilePath, option, RMid, Login);
            streamFile(pdfFileName, outstream);
        } catch (FileNotFoundException fnfe) {
            LOG.error("File not found  " + pdfFileName);
            throw new ReportException("ERROR_GENERATING_PDF", fnfe);
        } catch (IOException ioe) {
            throw new ReportException("ERROR_STREAMING_PDF", ioe);
        }// end overall try catch
    }// end of method
    
    /**
     * <P>Retrieves the xml schema that maps to the rows from the report.
	 *    This is the schema generated by using the -wSA option of 
     *    <code>bldxffil</code>.</P>
     * @param reportOwnerDisplayName name of the process server
     * @param prtFileName The name of the print file
     * @param prtFilePath The full path of the print file
     * @param fileName The name of the (.prt) file
     * @param RMid the name of the resource manager id
     * @param Login the name of the user to log into the RM.
     * @return  An array of bytes read from the .xml file
     * @throws FileNotFoundException If the print file was not found
     * @throws IOException if there is an error reading the file
     */
    public byte[] retrieveSchema(String reportOwnerDisplayName, 
                                 String prtFileName, String prtFilePath, 
                                 String fileName, 
                                 String RMid, String Login)
            throws FileNotFoundException, IOException {

        String option = ADO;
        String schemaFileName = genFileName(fileName, NAME_ADO_SCHEMA);
        generateFile(reportOwnerDisplayName, schemaFileName, prtFileName, 
                     prtFilePath, option, RMid, Login);
        return readFile(schemaFileName);

    }// end of method
    
    /** 
     * <P>This is to retrieve the properties file generated for the report.</P>
     *
     * @param reportOwnerDisplayName name of the process server
     * @param prtFileName The name of the print file
     * @param prtFilePath The full path of the print file
     * @param fileName The name of the <code>(.prt)</code> file
     * @param RMid the name of the resource manager id
     * @param Login the name of the user to log into the RM.
     * @return  a byte[] containing the properties file
     * @throws FileNotFoundException If the print file was not found
     * @throws IOException if there is an error reading the file
     */
    public byte[] retrieveProperties(String reportOwnerDisplayName, 
        String prtFileName, String prtFilePath, String fileName, 
        String RMid, String Login) throws FileNotFoundException, IOException {

        String option = PROP_GRP;
        String propFileName = genFileName(fileName, NAME_PROPERTIES);
        generateFile(reportOwnerDisplayName, propFileName, prtFileName, 
                     prtFilePath, option, RMid, Login);
        return readFile(propFileName);

    }// end of method
    
    /** 
     * <P>This is used to retrieve the group file.</P>
     * @param reportOwnerDisplayName name of the process server
     * @param prtFileName The name of the print file
     * @param prtFilePath The full path of the print file
     * @param fileName The name of the (.prt) file
     * @param RMid the name of the resource manager id
     * @param Login the name of the user to log into the RM.
     * @return a byte array representation of the group file
     * @throws FileNotFoundException if the file is not found.
     * @throws IOException if there is an error reading the file.
     */
    public byte[] retrieveGrouping(String reportOwnerDisplayName, 
                                   String prtFileName, String prtFilePath, 
                                   String fileName, 
                                   String RMid, String Login)
            throws FileNotFoundException, IOException {

        String option = PROP_GRP;
        String groupFileName = genFileName(fileName, NAME_GROUP);
        generateFile(reportOwnerDisplayName, groupFileName, prtFileName, 
                     prtFilePath, option, RMid, Login);

        return readFile(groupFileName);

    }// end of method

    /**
     * <p>This method is used to make the call to the RM in order to
     * generate the proper file. If the file already exists
     * it will check to see if the file is newer than the print file;
     * if so, the existing file is used.</p>
     *
     * @param reportOwnerDisplayName name of the process server
     * @param xFileName name of the file to retrieve or create
     * @param prtFileName the name of the print file
     * @param prtFilePath The full path of the print file
     * @param option the conversion option 
     * @param RMid the name of the resource manager id
     * @param Login the name of the user to log into the RM.
     * @throws FileNotFoundException if the file is not found.
     * @throws IOException if there is an error reading the file.
     */
    public void generateFile(String reportOwnerDisplayName, String xFileName,
                             String prtFileName, String prtFilePath, 
                             String option, String RMid, String Login) 
            throws FileNotFoundException, IOException {
        
        // First I have to retrieve the file, if it exists.
        File reportFile = new File(xFileName);
        
        String printFilePath = null;
        /*
         * Append the separator only if it is not already there in the path.
         */
        if (prtFilePath.endsWith(File.separator)) {
            printFilePath = prtFilePath + prtFileName;
        } else {
            printFilePath = prtFilePath + File.separator + prtFileName;
        }
        File printFile = new File(printFilePath);
        
        if (reportFile.exists()) {
            
            if (reportFile.lastModified() >= printFile.lastModified()) {
                
                if (LOG.isInfoEnabled()) {
                    LOG.info("found file for retrieval: " + reportFile.getCanonicalPath());
                }// end of if
                return;
            } else {            
                LOG.info("Print file is newer than the report file. Re-generating report file.");
            }// end of inner if-else
        } 
        
        if (LOG.isInfoEnabled()) {
            LOG.info("creating report files for: "
                                    + reportFile.getCanonicalPath());
        }// end of if

        new BldXfFilesRunner().runProg(reportOwnerDisplayName,
                                       prtFileName, prtFilePath, option, 
                                       RMid, Login);
    }// end of method
    
    /**
     * <P>This method determines the file name that needs to be generated
     * to match the request that was made.</P>
     * @param path requested path
     * @param type Defines the type of file.
     * @return Returns the corresponding generated file name
     */
    public String genFileName(String path, int type) {
        
        String retPath = null;

        if (path.toLowerCase().trim().endsWith(".prt")) {
            retPath = path.trim();
            retPath = retPath.substring(0, retPath.length() - 4);
        } else {
            retPath = path.trim();
        }// end of if

        switch (type) {
            case NAME_XML:
                retPath += ".xml";
                break;
                
            case NAME_ADO_XML:
                retPath += "_ado.xml";
                break;
                
            case NAME_ADO_SCHEMA:
                retPath += "_ado_schema.xml";
                break;
                
            case NAME_PROPERTIES:
                retPath += ".prop";
                break;
                
            case NAME_CSV:
                /**
                 * this needs to be taken care of at the schema level, but
                 * for freeform schema, name returned for print file will not 
                 * be appended with .csv to the end.
                 */
                if (!retPath.toLowerCase().endsWith(".csv")) {
                    retPath += ".csv";
                }// end of if
                break;
                
            case NAME_DTL:
                retPath += ".dtl";
                break;

            case NAME_XID:
                retPath += ".xid";
                break;

            case NAME_ADO_XID:
                retPath += "_ado.xid";
                break;
                
            case NAME_GROUP:
                retPath += ".grp";
                break;
            
            case NAME_PDF:
                retPath += ".pdf";		
                break;
            
            case NAME_PDF_P:
                retPath += "_P.pdf"; 	
                break;
            
            case NAME_PDF_L158:
                retPath += "_L158.pdf"; 	
                break;
            
            case NAME_PDF_L198:
                retPath += "_L198.pdf"; 	
                break;
            
            case NAME_PDF_L233:
                retPath += "_L233.pdf"; 	
                break;
            
            default:
                // no op
         }// end of switch statement
        
        return retPath;
    }// end of method

    /** 
     * <p>This method reads the detail file line by line to find out how
     * many lines of the print file make up the header and which lines
     * hold the requested pages. Pages are separated by form feeds.</p>
     *
     * @param file This is the file name to look for the file.
     * @param pageNumber The page number to start at.
     * @param max The number of pages to return
     * @return Returns the markers of the lines to read.
     * @throws FileNotFoundException if the file is not found.
     * @throws IOException if there is an error reading the file.
     */
    private FileMarker linesToRead(String file, int pageNumber, int max)
            throws FileNotFoundException, IOException {

        // get the file to read
        File fil = new File(file);

        long headerLength = 0;
        long startOfPage = 0;
        long endOfPage = 0;
        long startOfRequestedPage = 0;

        // start with page 0, but skip the first page.
        int page = 0;
        boolean startFound = false;

        BufferedReader reader = null;

        try {

            // open up the file
            reader = new BufferedReader(new FileReader(fil));

            String line = "";
            long lineNumber = 0;

            // scan the lines for page breaks
            while ((line = reader.readLine()) != null) {
                lineNumber++;

                if (line.startsWith("\f")) {

                    if (page == 0) {
                        headerLength = lineNumber;
                    }// end of if

                    if (page <= pageNumber) {
                        startOfPage = endOfPage;
                        if (page == pageNumber) {
                            startFound = true;
                            startOfRequestedPage = endOfPage;
                        }// end of inner if
                    }// end of if

                    if (max != 0) {
                        endOfPage = lineNumber;
                        page++;
                    } else {
                        break;
                    }// end of inner if - else

                }// end of if

                // if all the lines were read, then I have my first and last lines.
                if (page == pageNumber+max) {
                    startFound = true;
                    break;
                }// end of if

            }// end of while

            // end of file reached before the last requested page ended
            if (line == null) {
                startOfPage = endOfPage;
                endOfPage = lineNumber;
                if (!startFound) {
                    if (page == pageNumber) {
                        startFound = true;
                        startOfRequestedPage = startOfPage;
                    } else {
                        startOfRequestedPage = endOfPage;
                    }// end of if
                }// end of if
            }// end of if            

        } finally {

            if (reader != null) {
                reader.close();
                reader = null;
            }//end of if

        }//end of finally

        return new FileMarker(headerLength - 2, startOfRequestedPage, endOfPage - 1);
    }// end of method

    /** 
     * <P>This method reads the xid file to find the offsets of the file 
     * that contains the requested information, using the ado or the
     * plain xml layout depending on the file name.</P>
     * @param file This is the file name to look for the file.
     * @param pageNumber The page number to start at.
     * @param max The number of pages to return
     * @return Returns the markers of the bytes to read.
     * @throws FileNotFoundException if the file is not found.
     * @throws IOException if there is an error reading the file.
     */
    private FileMarker bytesToRead(String file, int pageNumber, int max)
        throws FileNotFoundException, IOException {        
        if (file.toLowerCase().endsWith("_ado.xid")) {
            return bytesToReadAdo(file, pageNumber, max);
        } else {
            return bytesToReadXml(file, pageNumber, max);
        }// end of if
    }// end of method

    /** 
     * <P>This method reads the XID file for a XML to find the offsets
     * of the file that contains the requested information.</P>
     * @param file This is the file name to look for the file.
     * @param pageNumber The page number to start at.
     * @param max The number of pages to return
     * @return Returns the markers of the bytes to read.
     * @throws FileNotFoundException if the file is not found.
     * @throws IOException if there is an error reading the file.
     */
    private FileMarker bytesToReadXml(String file, int pageNumber, int max)
        throws FileNotFoundException, IOException {        

        // get the file to read
        File fil = new File(file);
        
        long headerLength = 0;
        long startPage = 0;
        long endPage = 0;
        int page = 0;
        boolean pageIsLast = true;

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(fil));

            // name the line variable
            String line = "";

            // read each line of the index
            while ((line = reader .readLine()) != null) {

                // skip the lines that do not start with a zero
                if (!line.startsWith("0")) {
                  continue;
                }// end of if

                StringTokenizer t = new StringTokenizer(line,",");

                if (line.startsWith("0") && headerLength == 0) {
                    page++;

                    // The beginning of your report.
                    // throw away the first token
                    String s = t.nextToken();
                    s = t.nextToken();
                    headerLength = Integer.parseInt(s);
                    startPage = headerLength;
                    endPage = headerLength + 1;
                } else if (line.startsWith("0")) {
                    page++;
                    t.nextToken();

                    endPage = Integer.parseInt(t.nextToken());
                    if (page <= pageNumber) {
                        startPage = endPage;
                    }// end of inner if
                }// end of if

                // if all the lines were read, then I have my first and last lines.
                if (page == pageNumber+max) {
                    pageIsLast = false;
                    break;
                }// end of if
            }// end of while

            // if neither of the marks were found, then return nothing.
            if (line == null && page <= pageNumber) {
                startPage = endPage;
            }// end of if            
            
            long pageLength = endPage - startPage;

            return new FileMarker(headerLength, startPage, pageLength, pageIsLast);
        } finally {
            if (reader != null) {
                reader.close();
                reader = null;
            }// end of combined if
        }// end of finally
    }// end of method
    

    /** 
     * <P> This method reads the XID file for a ADO XML to find the offsets
     * of the file that contains the requested information.</P>
     * @param file This is the file name to look for the file.
     * @param pageNumber The page number to start at.
     * @param max The number of pages to return
     * @return Returns the markers of the bytes to read.
     * @throws FileNotFoundException if the file is not found.
     * @throws IOException if there is an error reading the file.
     */
    private FileMarker bytesToReadAdo(String file, int pageNumber, int max)
        throws FileNotFoundException, IOException {        

        // get the file to read
        File fil = new File(file);
        
        long headerLength = 0;
        long startPage = 0;
        long endPage = 0;
        int page = 0;
        boolean endTagPresent = false;
        boolean startPageFound = false;
        boolean endPageFound = false;
        
        long byteOffset = 0;
        long forLength = 0;
        String sTmp = null;

        BufferedReader reader = null;

        try {
            reader = new BufferedReader(new FileReader(fil));

            // name the line variable
            String line = "";

            // read each line of the index
            while ((line = reader .readLine()) != null) {
                StringTokenizer t = new StringTokenizer(line,",");
                t.nextToken();
                sTmp = t.nextToken();
                byteOffset = Integer.parseInt(sTmp);
                sTmp = t.nextToken();
                forLength = Integer.parseInt(sTmp);
                sTmp = null;
                
                if (line.startsWith("0")) {
                    headerLength = byteOffset;
                    startPage = headerLength;
                    
                    if (max == 0) {
                        endPage = startPage;
                        break;
                    }// end of if
        
                }// end of if

                if (page == pageNumber) {
                    startPage = byteOffset;
                    startPageFound = true;
                }// end of if
                
                if (page == (pageNumber+max)-1) {
                    endPage = byteOffset + forLength;
                    endPageFound = true;
                }// end of if
                
                if (startPageFound && endPageFound) {
                    break;
                }// end of if
                
                page++;
            }// end of while

            // was start page found - find the end mark.

            if (startPageFound && !endPageFound) {
                endPage = byteOffset + forLength;
            } else if (startPageFound == false && endPageFound == false) {
                startPage = endPage;
            }// end of big if

            long pageLength = endPage - startPage;

            return new FileMarker(headerLength, startPage, pageLength, endTagPresent);
        } finally {
            if (reader != null) {
                reader.close();
                reader = null;
            }// end of combined if
        }// end of finally
    }// end of method

    /**
     * <P>Reads in a file from the RM, converts it to a byte array and returns.
     * </P>
     * @param path the name of the file to read in and return an array of bytes
     * @return an array of bytes read from the file
     * @throws FileNotFoundException if the file is not found.
     * @throws IOException if there is an error reading the file.
     */
    private byte[] readFile(String path)
            throws FileNotFoundException, IOException {
        // fix up the path
        path = StringUtil.fixPath(path);
        byte[] data = null;

        // get a handle on the file
        File file = new File(path);

        // open up the file
        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new FileInputStream(file));

            // read it into a byte array
            data = new byte[(int)file.length()];
            dis.readFully(data);

        } finally {
            if (dis != null) {
                dis.close();
                dis = null;
            }// end of if
        }// end of finally

        return data;
    }// end of method

    /**
     * <P>Streams a file from the RM to the client on the specified 
     * <code>OutputStream</code>.</P>
     * @param path the name of the file to stream out the file
     * @param outstream OutputStream to write streamed report.
	 * @throws IOException If there is an error writing to the stream
     */
    private void streamFile(String path, OutputStream outstream)
                                       throws IOException {
		int amtRead = 0;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        // fix up the path
        path = StringUtil.fixPath(path);

        try {
		    
			// open up a buffered stream
            bis = new BufferedInputStream(new FileInputStream(path));
            bos = new BufferedOutputStream(outstream);
            
            if (LOG.isDebugEnabled()) {
                LOG.debug("Begin file stream for " + path);
            }// end of if
			
            byte[] dbuf = new byte[10240];
            while ((amtRead = bis.read(dbuf, 0, dbuf.length)) > 0) {
                bos.write(dbuf, 0, amtRead);
                bos.flush();
            }// end of while
 			
            if (LOG.isDebugEnabled()) {
                LOG.debug("End file stream for " + path);
            }// end of if
            
		} catch (IOException ioe) {
		    LOG.error("IOException generated while streaming " + path);
			throw ioe;
		} finally {
			if (bos != null) {
				bos.close();
			}// end of if
            bos = null;
			if (bis != null) {
				bis.close();
			}// end of if
            bis = null;
			outstream.close();	
	   }// end of finally
    }// end of method
    
    /**
     * Streams an array of bytes to the OutputStream.  This is for streaming
     * small dynamic arrays to the stream.
     * @param outstream the stream to send the data to the client.
     * @param data the array of bytes to write to the stream.
     * @throws IOException if there is an error writing to the stream.
     */
    private void streamBytes(OutputStream outstream, byte[] data) 
        throws IOException {
        
        // set up the temp variables
        int length = data.length;
        int offset = 0;
        int buffSize = 10240;
        
        // create the write stream
        BufferedOutputStream bos = null;
        
        try {
            // create the stream
			bos = new BufferedOutputStream(outstream);
         
            if (LOG.isDebugEnabled()) {
                LOG.debug("streamBytes: Begin streaming " + length 
                          + " bytes.");
            }// end of if
            
            // while the full array hasn't been written out, keep on looping
            while(length > 0) {
				bos.write(data, offset, Math.min(length, buffSize));
                bos.flush();
                
                if (length > buffSize) {
                    offset += buffSize;
                    length -= buffSize;
                } else {
                    length = 0;
                }// end of if
            }// end of while
    
            if (LOG.isDebugEnabled()) {
                LOG.debug("streamBytes: End streaming " + length +
                          " bytes.");
            }// end of if
        } catch(IOException ioe) {
            LOG.error("streamBytes: IOException occurred while streaming.");
            throw ioe;
        } finally {
            if (bos != null) {
                bos.close();
            }// end of if
            bos = null;
        }// end of finally
    }// end of method

    /**
     * <P>Streams file from the RM to the client on the specified 
     * <code>OutputStream</code>, beginning at the specified 
     * <code>offset</code> and for the specified <code>length</code>.</P>
     * @param path the name of the file to from which to stream
     * @param outstream OutputStream to write streamed report.
     * @param offset offset from the beginning of the file where the stream
     *               will start
     * @param length the number of bytes to stream from the file.
     * @throws IOException If there is an error writing to the stream
     */
	private void streamFile (String path,OutputStream outstream,
							 int offset, int length) throws IOException {
        int amtRead = 0;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
		
        // fix up the path
        path = StringUtil.fixPath(path);

        try {
		
			// open up a buffered stream
     	    bis = new BufferedInputStream(new FileInputStream(path));
            bos = new BufferedOutputStream(outstream);

			if (LOG.isDebugEnabled()) {
                StringBuffer logMsg = new StringBuffer();
                logMsg.append("streamPages: Begin streaming ");
                logMsg.append(Integer.toString(length));
                logMsg.append(" bytes, starting at offset ");
                logMsg.append(Integer.toString(offset));
                logMsg.append(" of file ");
                logMsg.append(path);
                LOG.debug(logMsg.toString());
			}// end of if
     
			if (bis.available() < (offset + length)) {
                if (LOG.isDebugEnabled()) {
                    StringBuffer logMsg = new StringBuffer();
                    logMsg.append("streamFile: Streaming ");
                    logMsg.append(Integer.toString(length));
                    logMsg.append(" bytes, starting at offset ");
                    logMsg.append(Integer.toString(offset));
                    logMsg.append(" with only ");
                    logMsg.append(Integer.toString(bis.available()));
                    logMsg.append(" of bytes available in the file.");
                    LOG.debug(logMsg.toString());
                }// end of if
            }// end of if

            byte[] dbuf = new byte[length];
            bis.skip(offset);
            amtRead = bis.read(dbuf, 0, length);
            bos.write(dbuf, 0, amtRead);
            bos.flush();
			
            if (LOG.isDebugEnabled()) {
                LOG.debug("streamPages: End stream for " + path);
			}// end of if
			
			} catch (IOException ioe) {
		    	LOG.error("streamPages: IOException occurred while streaming " + 
					     path);
				throw ioe;
			} finally {
			if (bos != null) {
				bos.flush();
			}// end of if
			if (bis != null) {
				bis.close();
			}// end of if
            bos = null;
            bis = null;
	   }// end of finally
    }// end of method
    
    /**
     * <P>Determines the default value separator for a particular resource 
     * manager.</P>
     * @param rmid the resource manager id
     *
     * @return the integer value representation of the default value separator
     */
    private int getDefaultValueSeparator(String rmid) {
        
        IRMContext rmCtx = null;
        IRMResource resource = null;
        
        try {
            
            if (LOG.isDebugEnabled()) {
                LOG.debug("getting resource manager");
            }// end of if
            // get the context
            rmCtx = RMContext.borrowRMContext("DEFAULT");
            
            // get the resource mgr to use.
            IRMResourceManager resMgr = rmCtx.getRMResourceManager();
            resource = resMgr.lookupRMResource(rmid);
            List defValSep = resource.getAttribute(DefaultValueSeparatorAttribute);
            
            // check for empty list
            if (defValSep.size() > 0) {
                return Integer.parseInt((String)defValSep.get(0));
            } else {
                return -1;
            }
                
        } catch(Throwable t) {
            LOG.debug("Error occured while retrieving/parsing Default Value Separator.",t);
			throw new SystemRuntimeException("Lawson RM", t);
        } finally {
            if (rmCtx != null) {
                RMContext.returnRMContext(rmCtx);
            }// end of if
        }// end overall try catch
    }// end of method
  
}// end of class
