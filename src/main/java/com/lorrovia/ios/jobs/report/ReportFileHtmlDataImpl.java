package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.common.impl.IOSFileNotFoundException;
import com.lorrovia.ios.common.impl.IllegalValueException;
import com.lorrovia.ios.common.impl.TokenRequiredException;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.util.StringRules;
import com.lorrovia.util.eli.report.BldXfFilesRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class contains procedures based on the ReportFileData class that are
 * associated with retrieving the information necessary to retrieving a report
 * file.
 * 
 * 
 */
public class ReportFileHtmlDataImpl extends ReportFileData 
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/Attic/ReportFileHtmlDataImpl.java,v 1.1.2.9 2009/04/03 02:36:45 jdoe Exp $";

	// Attributes
	private static final Log log = LogFactory.getLog(ReportFileHtmlDataImpl.class);

	// HTML Generation Option is -wST
	private static final String HTML_OPTIONS = "-wST";
	
	/**
	 * Compared to the report token ignoring case. For that token the print file name keeps its
	 * extension, so "AB.prt" becomes "AB.prt.html".
	 */
	private static final String HR170_STR = "HR170";
	
	/**
	 * First field of an index line: "H" marks the header page, "P" the parameters page, and
	 * anything else must parse as a page number.
	 */
	private static final String HEADER_FLAG = "H";
	private static final String PARAM_FLAG = "P";
	
	private static final String HEADER_PAGE_NAME = "header";
	private static final String PARAM_PAGE_NAME = "parameters";
	private static final String REPORT_PAGE_NAME = "page";
	
	/**
	 * Each XML page is wrapped as PAGE_LABEL_HEAD + name + PAGE_LABEL_TAIL + CDATA_HEAD, then the
	 * page, then "]]>\n</PAGE>\n". computeContentLength rebuilds the same prefix, so both places
	 * must change together.
	 */
	private static final String PAGE_LABEL_HEAD = "<PAGE id=\"";
	private static final String PAGE_LABEL_TAIL = "\">\n";
	private static final String CDATA_HEAD = "<![CDATA[";
	
	/**
	 * Set only after generateReportFile confirms the file exists. initialize uses null here to
	 * decide whether to generate.
	 */
	private File m_rptFile;
	/**
	 * Derived and set by generateReportFile before any existence check, and read later by
	 * createIndexLists.
	 */
	private File m_idxFile;
	private ReportStreamer m_streamer;
	
	private Integer m_startPage;
	/**
	 * createIndexLists replaces the requested value with the number of pages actually collected.
	 */
	private Integer m_numPages;
	/**
	 * Highest page number seen in the index, or 0 when there is none. Set by createIndexLists.
	 */
	private Integer m_totalPages;
	
	private List<IndexEntry> m_idxEntries;

	@Override
	public void addHttpResponseHeaders(HttpServletResponse _response, ShowReportData _report) 
	{
	}

	/**
	 * Builds "<fixed prt path>/<name>.html" and its index "<...>_html.xid", and runs bldxffiles
	 * with -wST when either file is missing. A null report returns null and a missing token throws
	 * TokenRequiredException. An empty path throws from charAt. Only the report file is checked
	 * after generation; a missing index file shows up later in createIndexLists.
	 */
	@Override
	public File generateReportFile(ShowReportData _report) 
  {		
		if (_report == null)
		{
			return null;
		}
		
		String  prtFileName    = _report.getPrtFileName();		
		String  token          = _report.getReportData() != null ? 
								        _report.getReportData().getToken() : null;
		
		if (token == null)
		{
			throw(new TokenRequiredException(token,"ReportFileHtmlDataImpl:generateReportFile(): Token is null."));
		}
		
		String  rptFileName = getReportFileName(prtFileName, token);
		
		String  prtFilePath    	= _report.getFixedPrtFilePath();
		String  fullRptFilePath = prtFilePath;
		
		if (fullRptFilePath.charAt(fullRptFilePath.length()-1) != '/' &&
			fullRptFilePath.charAt(fullRptFilePath.length()-1) != '\\')
		{
			// Need to append the / between the path and file name
			fullRptFilePath = fullRptFilePath + "/" + rptFileName;
		}
		else
		{
			// no / between the two since one is already there from the path
			fullRptFilePath = fullRptFilePath + rptFileName;
		}
		
		// This is the name of the index file
		int idx = fullRptFilePath.lastIndexOf(".");
		
		// The report name always ends in ".html", so idx is that dot. For example, "/rpt/AB.html"
		// gives "/rpt/AB_html.xid".
		String idxFilePath = fullRptFilePath.substring(0, idx) + "_" + fullRptFilePath.substring(idx+1);
		idxFilePath += ".xid";
  
		m_idxFile  = new File(idxFilePath);	
		
		if (log.isDebugEnabled())
		{
			log.debug("generateReportFile(): indexFile=" + idxFilePath);			
		}
		
		File rptFile  = new File(fullRptFilePath);
		
    	// Both files are needed. If either is missing, bldxffiles is run again for the print file.
    	if (rptFile.exists() && m_idxFile.exists())
		{
			//put some logging if file has been found for retrieval
			if (log.isInfoEnabled())
			{
				log.info("generateReportFile(): found file for retrieval: " + fullRptFilePath);
			}
		}
		else
		{
			if (log.isInfoEnabled())
			{
				log.info("generateReportFile(): creating report files for: " + fullRptFilePath);
			}
			
			new BldXfFilesRunner().runProg(	super.getDomainId(),
										prtFileName,
										prtFilePath,
										HTML_OPTIONS,
										super.getRmid(),
										super.getEnvOSId());
		}
    	
		if (rptFile.exists() == false)
		{
			throw(new IOSFileNotFoundException( rptFile.getAbsolutePath(),
							"ReportFileHtmlDataImpl:generateReportFile():  report file was not generated by bldxffiles"));
		}
		
		// Save off for external query
		m_rptFile = rptFile;
		
		return rptFile;
	}

	/**
	 * The first call builds the streamer through initialize. The streamer is closed in finally, so
	 * an instance serves one response. Content-Length is set before the first byte is written.
	 */
	@Override
	public void streamReport(HttpServletResponse _response, ShowReportData _rptInfo) 
	{
		if (log.isDebugEnabled())
		{
			log.debug("streamReport(): streaming report");
		}
		
		if (m_streamer == null)
		{
			initialize(_response, _rptInfo);
		}
		
		ReportData report = _rptInfo.getReportData();

		try
		{	
			StringBuffer header = null;
			StringBuffer footer = null;

			// Only XML and HTML write anything. Other delivery types set no Content-Length and
			// write nothing, but the streamer is still closed.
			switch(_rptInfo.getDeliveryType())
			{	
				case XML:				
					header = new StringBuffer(getLeadingXml(report));
					header.append("<REPORTCONTENTS ");
					header.append(" " + StdParm.StartPage.id + "=\"" + m_startPage + "\"");
					header.append(" " + StdParm.NumberPages.id + "=\"" + m_numPages + "\"");
					header.append(" " + StdParm.TotalPages.id + "=\"" + m_totalPages.toString() + "\">\n");
					
					footer = new StringBuffer();
					footer.append("</REPORTCONTENTS>\n");
					footer.append(getTrailingXml());
					
					StringBuffer pgFooter = new StringBuffer();
					pgFooter.append("]]>\n");
					pgFooter.append("</PAGE>\n");
					
					// This must equal the bytes written below: the header, then label + CDATA_HEAD
					// + page + pgFooter for each page, then the footer. The strings are counted in
					// the platform charset, as getBytes writes them.
					int contentLen = computeContentLength(header.toString(), footer.toString(), pgFooter.toString(), true);
					
				    _response.setContentLength(contentLen);
				    
				    if (log.isDebugEnabled())
					{
						log.debug("streamReport(): Content-Length: " + Integer.toString(contentLen));						
				    	log.debug("streamReport(): streaming header");
					}
				    
				   	m_streamer.stream(header.toString().getBytes());
				   	
				   	if (log.isDebugEnabled())
					{
						log.debug("streamReport(): streaming report pages");
					}
				   	
				   	for (final IndexEntry entry : m_idxEntries)
					{
				   		StringBuffer pageLabel = new StringBuffer();
				   		pageLabel.append(PAGE_LABEL_HEAD + entry.name + PAGE_LABEL_TAIL);
				   		pageLabel.append(CDATA_HEAD);
				   		
				   		m_streamer.stream(pageLabel.toString().getBytes());
				   		// The page is written inside CDATA with a validator that passes its bytes
				   		// to StringRules.validateForXML. Content-Length already counts
				   		// entry.length bytes per page, so the validator must not change the byte
				   		// count.
				   		m_streamer.streamPage(entry.offset, entry.length, new ReportStreamer.ByteArrayValidator(){
							@Override
							public void validate(byte[] _bytes) 
							{
								StringRules.validateForXML(_bytes, (byte)0x20);								
							}});
				   		m_streamer.stream(pgFooter.toString().getBytes());
					}
				   	
				   	if (log.isDebugEnabled())
					{
				   		log.debug("streamReport(): streaming footer");
					}

				   	m_streamer.stream(footer.toString().getBytes());
					
					break;
					
				// No opening markup is written here. For HTML, initialize has createIndexLists
				// include the "H" entry, which is streamed in index order with the pages.
				case HTML:
														
					footer = new StringBuffer();
					footer.append("</BODY>\n");
					footer.append("</HTML>");					
					
					// Only the footer plus the byte length of every collected entry.
					contentLen = computeContentLength("", footer.toString(), "", false);
					
				    _response.setContentLength(contentLen);
				    
				    if (log.isDebugEnabled())
					{
						log.debug("streamReport(): Content-Length: " + Integer.toString(contentLen));
					}
											
				   	for (IndexEntry entry : m_idxEntries)
					{
				   		if (log.isDebugEnabled())
						{
					   		log.debug("streamReport(): streaming report pages");
						}
				   		
				   		m_streamer.streamPage(entry.offset, entry.length, null);
					}
				   	
				   	if (log.isDebugEnabled())
					{
				   		log.debug("streamReport(): streaming footer");
					}

				   	m_streamer.stream(footer.toString().getBytes());
				   	
					break;
			}
		}
		catch(IOException io)
		{
			if (log.isErrorEnabled())
			{
				log.error("ReportFileHtmlDataImpl:streamReport(): Error occurred while streaming report file." , io );
			}			
			// Rethrown unchecked; the finally block still closes the streamer.
			throw(new RuntimeException("ReportFileHtmlDataImpl:streamReport(): IOException occurred while streaming report.", io));			
		}		
		finally
		{
			// close the streamer when finished
			m_streamer.close();
		}		
	}

	/**
	 * Method which computes the number of bytes to be streamed back to the
	 * client.
	 * 
	 * @param header			String containing the xml header data.
	 * @param footer			String containing the footer data.
	 * @param pgFooter			String containing the html/xml tags inserted
	 * 							at the end of each page.
	 * @param isXml				boolean indicating whether report request is for
	 * 							xml or html style data.
	 * @return					new content size 
	 */
	private int computeContentLength(String header, String footer, String pgFooter, boolean isXml) 
	{
		// The sum is an int built from String lengths and entry lengths; header and footer are
		// counted in bytes, as written. Example: an XML page "page5" of 1000 bytes adds
		// 10 + 5 + 3 + 9 label chars, 12 pgFooter chars and 1000, giving 1039. Totals beyond
		// Integer.MAX_VALUE wrap negative.
		int contentLen = header.getBytes().length;
		contentLen += footer.getBytes().length;
		
		if (isXml)
		{
			for (IndexEntry entry : m_idxEntries)
			{
				String pgHeader = PAGE_LABEL_HEAD + entry.name + PAGE_LABEL_TAIL +
								  CDATA_HEAD;
				
				contentLen += pgHeader.length();
				contentLen += pgFooter.length();
				
				contentLen += entry.length;
			}
		}
		else
		{
			for (IndexEntry entry : m_idxEntries)
			{
				contentLen += entry.length;
			}
		}
		
		return contentLen;
	}

	/**
	 * Class initialization routine used to verify that all required report delivery
	 * related data is present.  Report file and index file are also generated for the
	 * resource.
	 * 
	 * @param response			HttpServletResponse object for streamed output.
	 * @param reportInfo		ShowReportData object containing report parameter and
	 * 							resource security information.
	 */
	private void initialize(HttpServletResponse response, ShowReportData reportInfo) 
	{
		// Order matters. The files are generated first, which also sets m_idxFile. The index is
		// then read to set m_totalPages and the start page is checked. Only after that is the
		// response stream taken, so a bad start page fails before any output.
		if (log.isDebugEnabled())
		{
			log.debug("initialize(): initializing");
		}
		
		boolean inclHeaderPg = false;
		
		if (m_rptFile == null)
		{
			generateReportFile(reportInfo);
		}
		
		// Initialize index foundation.
		m_startPage   = reportInfo.getStartPage();
		m_numPages    = reportInfo.getNumPages();
		
		// This is unboxed when passed to createIndexLists, so a null value throws
		// NullPointerException there.
		Boolean inclParamPg = reportInfo.includeParameters();
		
		if (reportInfo.getDeliveryType().equals(StdConst.ReportDeliveryType.HTML))
		{
			inclHeaderPg = true;
		}
		
		createIndexLists(m_idxFile, m_startPage, m_numPages, inclHeaderPg, inclParamPg);
		
		// m_totalPages is the last page number in the index, so with pages 1 to 12 a start page of
		// 13 throws IllegalValueException. When the index has no numbered pages (total 0), no
		// start page is rejected. A null start page throws NullPointerException on unboxing.
		if (m_startPage > m_totalPages && m_totalPages != 0)
		{
			IllegalValueException iv = new IllegalValueException(StdParm.StartPage.id, 
											 m_startPage.toString(),
											 "ReportFileHtmlDataImpl:initialize(): Invalid " + StdParm.StartPage.id + ".");
			iv.addProperty(StdParm.StartPage.id, m_startPage.toString());
			iv.addProperty(StdParm.TotalPages.id, m_totalPages.toString());
			throw(iv);
		}
		
		OutputStream out = null;
		
		try
		{
			out = response.getOutputStream();
		}
		catch(IOException io)
		{
			throw(new RuntimeException("ReportFileHtmlDataImpl:streamReport(): IOException occurred while retrieving OutputStream from request.", io));			
		}
		
		m_streamer = new ReportStreamer(out, m_rptFile);
	}

	/**
	 * Method that generates an html filename for the given print File name.
	 * 
	 * @param prtFileName		String containing print file name.
	 * @param token				String containing the report token number.
	 * @return 					String result containing generated html filename.
	 */
	private String getReportFileName(String prtFileName, String token) 
	{
		// Examples: "AB.prt" gives "AB.html", "AB" gives "AB.html" and "a.b.prt" gives "a.b.html".
		// A null prtFileName throws NullPointerException.
		String rptFileName = "";
		
		int idx = prtFileName.lastIndexOf(".");
		if (idx != -1 && !token.equalsIgnoreCase(HR170_STR))
		{
			// Strip off the PRT extension
			rptFileName = prtFileName.substring(0, idx);  
		}
		else
		{
			// No extension specified or HR170 report, use the whole string as file name
			rptFileName = prtFileName;
		}
		
		// Append HTML Extension
		rptFileName += ".html";
		
		if (log.isDebugEnabled())
		{
			log.debug("getReportFileName(): reportFileName=" + rptFileName);						
		}
		
		return rptFileName;
	}

	/**
	 * This is a auxiliary method used to collect the report file's pages that are to be
	 * streamed back to the client application.  It enforces additional rules such
	 * as totalPages, startPage, and includeParameters that instruct the server to
	 * grab a subset of the pages and to include/exclude the parameter page.  The
	 * index file is read line by line and IndexEntry objects are created and placed
	 * in a list.
	 * 
	 * @param idxFile			File object that is the report index file.
	 * @param startPg			Integer containing the page in the report to begin at.
	 * @param numPgs			Integer containing the number of pages after startPg that
	 * 							are to be streamed.
	 * @param inclHeader		boolean value that is true if the HTML Header is to be included.
	 * @param inclParams		boolean value that is true if the parameters page is to be included.
	 */
	private void createIndexLists(File idxFile, Integer startPg, Integer numPgs, boolean inclHeader, boolean inclParams) 
	{		
		// Each non-blank index line is "<H|P|page number>,<offset>,<length>". Header and parameter
		// lines are added only when requested and leave the current page number unchanged. A
		// numbered line is added when startPg <= page < startPg + numPgs; for example, start 3
		// with 2 pages keeps pages 3 and 4. A numPgs large enough to overflow that sum selects no
		// pages. A null startPg or numPgs throws NullPointerException at the first compared line.
		if (log.isDebugEnabled())
		{
			StringBuffer logStr = new StringBuffer();
			logStr.append("createIndexLists(): getting page indices; includeHTMLHeader=");
			logStr.append(Boolean.toString(inclHeader) + ", " + StdParm.IncludeParameters.id);
			logStr.append(Boolean.toString(inclParams) + ", " + StdParm.StartPage.id);
			logStr.append((startPg != null ? startPg.toString() : "null") + ", " + StdParm.NumberPages.id);
			logStr.append((numPgs != null ? numPgs.toString() : "null"));
			log.debug(logStr.toString());						
		}
		
		BufferedReader br = null;
		String idxEntry   = null;
		
		m_idxEntries = new ArrayList<IndexEntry>();
		
		try
		{
			br = new BufferedReader(new FileReader(idxFile));
			
			Integer currPage = 0;
			
			if (log.isDebugEnabled())
			{
				log.debug("createIndexLists(): reading index file");
			}
			
			while((idxEntry = br.readLine()) != null)
			{						
				if (idxEntry.trim().equals(""))
				{
					continue;
				}
				
				// Fields are not trimmed, so " 5" fails parseInt. A collected line with fewer than
				// three fields or with non-numeric fields becomes BadReportIndexException. Lines
				// outside the range never have their offset and length parsed.
				String [] entries = idxEntry.split(",");	
				String page = entries[0];
				
				try
				{				
					// Determine if header, parameter, or a page
					if (page.equals(HEADER_FLAG) == false && page.equals(PARAM_FLAG) == false)
					{
						currPage = Integer.parseInt(page);
					}	
					else
					{			
						if (page.equals(HEADER_FLAG) && inclHeader)
						{
							m_idxEntries.add(new IndexEntry(HEADER_PAGE_NAME, 
												  Integer.parseInt(entries[1]), 
												  Integer.parseInt(entries[2])));
						}
						else if (page.equals(PARAM_FLAG) && inclParams)
						{
							m_idxEntries.add(new IndexEntry(PARAM_PAGE_NAME, 
												  Integer.parseInt(entries[1]), 
												  Integer.parseInt(entries[2])));
						}
					}
					
					// Don't forget to collect the report pages regardless.
					if (page.equals(HEADER_FLAG) == false && page.equals(PARAM_FLAG) == false &&
						currPage >= startPg && currPage < startPg + numPgs)
					{							
						m_idxEntries.add(new IndexEntry(REPORT_PAGE_NAME + page, 
											  Integer.parseInt(entries[1]), 
											  Integer.parseInt(entries[2])));
					}
				}
				catch (NumberFormatException nf)
				{		
					// The number in the message is the last page number parsed, or the previous
					// one when the page field itself is bad. It is not a line count.
					throw(new BadReportIndexException(idxFile.getAbsolutePath(), 
							"ReportFileHtmlDataImpl:createIndexLists(): Invalid format for Line #" + 
							currPage.toString(), 
							nf));	
				}
				catch (IndexOutOfBoundsException ioob)
				{
					throw(new BadReportIndexException(idxFile.getAbsolutePath(), 
							"ReportFileHtmlDataImpl:createIndexLists(): Invalid format for Line #" + 
							currPage.toString(), 
							ioob));	
				}

			}
			
			// Compute the amount of pages to be streamed.
			if (m_idxEntries.size() > 0)
			{
				// Counts from the start page to the last collected page: start 3 with last entry
				// "page7" gives 5, which is fewer than requested when the report ends early.
				// "header" and "parameters" entries are skipped; with no numbered page collected
				// parsing fails and the count becomes 0.
				String lastEntry = null;
				for (IndexEntry entry : m_idxEntries)
				{
					if (entry != null && entry.name.startsWith(REPORT_PAGE_NAME))
					{
						lastEntry = entry.name;
					}
				}
				if (lastEntry != null)
				{
					lastEntry = lastEntry.substring(lastEntry.indexOf(REPORT_PAGE_NAME) + 
													  REPORT_PAGE_NAME.length());
				}
				
				try
				{                
					m_numPages = Integer.parseInt(lastEntry) - m_startPage + 1;
				}
				catch(NumberFormatException nf)
				{
					m_numPages = 0;
				}
			}
			else
			{
				// Set the counter to zero
				m_numPages = 0;
			}
			
			// The last numbered page read, not the number of lines. It stays 0 for an index with
			// no numbered pages.
			m_totalPages = currPage;
		}
		catch (FileNotFoundException fnf)
		{
			throw(new IOSFileNotFoundException(idxFile.getAbsolutePath(), 
						"ReportFileHtmlDataImpl:createIndexLists(): Index file not found.", fnf));	
		}
		catch(IOException io)
		{
			throw(new RuntimeException("ReportFileHtmlDataImpl:createIndexLists(): IOException occurred while reading file.", io));
		}
		finally
		{
			// A failure while closing throws a new RuntimeException, which replaces any exception
			// already leaving the try block.
			try
			{
				if (br != null)
				{
					br.close();
				}
			}
			catch(IOException io)
			{
				if (log.isErrorEnabled())
				{
					log.error("ReportFileHtmlDataImpl:createIndexLists(): IOException occurred while processing index file.");
				}
				throw(new RuntimeException("ReportFileHtmlDataImpl:createIndexLists(): IOException occurred while closing Reader.", io));
			}
		}
	}
	
	@Override
	public String toString() 
	{
		HashMap<String, String> members = new HashMap<String, String>();
		
		members.put("EnvOSId", super.getEnvOSId());
		members.put("DomainId", super.getDomainId());
		members.put("RMId", super.getRmid());
		members.put("ReportFile", m_rptFile != null ? m_rptFile.getAbsolutePath() : null);
		members.put("IndexFile", m_idxFile != null ? m_idxFile.getAbsolutePath() : null);
		members.put(StdParm.StartPage.id, m_startPage != null ? m_startPage.toString() : null);
		members.put(StdParm.NumberPages.id, m_numPages != null ? m_numPages.toString() : null);
		members.put(StdParm.TotalPages.id, m_totalPages != null ? m_totalPages.toString() : null);
		
		return LoggingHelper.formatParameterMap(members);
	}
	
	/**
	 * Private inner class for holding page information extracted from the index
	 * file.  Contains information about the page name (whether it was for the
	 * Header, the Parameters, or a normal report page) and the offset (number
	 * of bytes into the report file) and the length (number of bytes for the
	 * page).
	 */
	private class IndexEntry
	{
		/**
		 * name is "header", "parameters" or "page" followed by the page number, and becomes the
		 * PAGE id in XML output. offset and length are int byte positions in the report file.
		 */
		public String name;
		public int offset;
		public int length;
		
		public IndexEntry(String _name, int _offset, int _length)
		{
			name   = _name;
			offset = _offset;
			length = _length;
		}

	}
}
