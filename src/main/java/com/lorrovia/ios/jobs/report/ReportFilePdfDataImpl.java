package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.common.impl.IOSFileNotFoundException;
import com.lorrovia.ios.common.impl.RequiredParameterMissingException;
import com.lorrovia.ios.common.impl.TokenRequiredException;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.util.eli.report.BldXfFilesRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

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
public class ReportFilePdfDataImpl extends ReportFileData 
{
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/Attic/ReportFilePdfDataImpl.java,v 1.1.2.7 2007/03/30 15:26:46 asmith Exp $";
	
	private static final Log log = LogFactory.getLog(ReportFilePdfDataImpl.class);
	
	/**
	 * Final options are this, then "F" for RW100, then the layout flag. For example, RW100 with
	 * PDF158 gives "-wSPF -vPDFPRM=_L158".
	 */
	private static final String PDF_OPTIONS  = "-wSP";
	
	// Option appended to force PDF generation
 	private static final String FORCE_PDF_OPT = "F";
 
 	/**
 	 * Compared to the report token ignoring case.
 	 */
 	private static final String RW100_STR = "RW100";
 	
 	private File m_rptFile;
	private ReportStreamer m_streamer;

	@Override
	public void addHttpResponseHeaders(HttpServletResponse _response, ShowReportData _report) 
	{	
		// Generate the file if it is not present.
		if (m_rptFile == null)
		{
			generateReportFile(_report);
		}
		
		// Set the content-disposition header according to the delivery type
		switch(_report.getDeliveryType())
		{
		// Only INLINE and ATTACHMENT set Content-Disposition; any other delivery type leaves it
		// unset. The name is the generated PDF's, such as "AB_L158.pdf".
		case INLINE:
			_response.setHeader("Content-Disposition", "inline;filename=" + m_rptFile.getName());
			
			if (log.isDebugEnabled())
			{
				log.debug("addHttpResponseHeaders(): Content-Disposition: inline;filename=" + 
						(m_rptFile != null ? m_rptFile.getName() : "null"));
			}
			
			break;
		case ATTACHMENT:
			_response.setHeader("Content-Disposition", "attachment;filename=" + m_rptFile.getName());
		
			if (log.isDebugEnabled())
			{
				log.debug("addHttpResponseHeaders(): Content-Disposition: attachment;filename=" + 
						(m_rptFile != null ? m_rptFile.getName() : "null"));
			}
			
			break;
			
		}
	}

	@Override
	public void streamReport(HttpServletResponse _response, ShowReportData _rptInfo) 
	{
		// The file and the streamer are created only when absent. The streamer is closed in
		// finally, so an instance serves one response.
		if (log.isDebugEnabled())
		{
			log.debug("streamReport(): streaming report");
		}
		
		// Generate the file if it is not present.
   		if (m_rptFile == null)
		{
			generateReportFile(_rptInfo);
		}

   		// Create the streamer if it is not present.
		if (m_streamer == null)
		{
			OutputStream out = null;
			
			try
			{
				out = _response.getOutputStream();
			}
			catch(IOException io)
			{
				throw(new RuntimeException("ReportFilePdfDataImpl:streamReport(): IOException occurred while retrieving OutputStream from request.", io));			
			}
			
			m_streamer = new ReportStreamer(out, m_rptFile);
		}
		
		ReportData report = _rptInfo.getReportData();

		try
		{	
			StringBuffer header = null;
			StringBuffer footer = null;
			
			int contentLen = 0;
			
			// Only XML delivery wraps the PDF content in a header and footer.
			if (_rptInfo.getDeliveryType().equals(StdConst.ReportDeliveryType.XML))
			{	
				header = new StringBuffer(getLeadingXml(report));
				header.append("<REPORTCONTENTS>\n");
				header.append("<![CDATA[");
				
				footer = new StringBuffer();
				footer.append("]]>\n");
				footer.append("</REPORTCONTENTS>\n");
			
				footer.append(getTrailingXml());
				
				contentLen += header.toString().getBytes().length;
				contentLen += footer.toString().getBytes().length;
			}
			
			// The long file length is narrowed to int by +=, so files past Integer.MAX_VALUE bytes
			// wrap. XML adds header and footer bytes first, e.g. 200 + 60 + 50000 = 50260. Those
			// bytes are counted in the platform charset, as they are written.
			contentLen += m_rptFile.length();
			
		    _response.setContentLength(contentLen);
		    
		    if (log.isDebugEnabled())
			{
				log.debug("streamReport(): Content-Length: " + Integer.toString(contentLen));
			}
		    
		    if (header != null)
		    {
		    	if (log.isDebugEnabled())
				{
					log.debug("streamReport(): streaming header");
				}
		    	
			   	m_streamer.stream(header.toString().getBytes());
		    }
		    
		   	if (log.isDebugEnabled())
			{
				log.debug("streamReport(): streaming report");
			}
		    m_streamer.streamReport();
		    
		    if (footer != null)
		    {
		    	if (log.isDebugEnabled())
				{
					log.debug("streamReport(): streaming footer");
				}

			   	m_streamer.stream(footer.toString().getBytes());
		    }
		    
		}
		catch(IOException io)
		{
			if (log.isErrorEnabled())
			{
				log.error("ReportFilePdfDataImpl:streamReport(): Error occurred while streaming report file." , io );
			}			
			throw(new RuntimeException("ReportFilePdfDataImpl:streamReport(): IOException occurred while streaming report.", io));			
		}		
		finally
		{
			// close the streamer when finished
			m_streamer.close();
		}
	}

	@Override
	public File generateReportFile(ShowReportData _report) 
	{		
		// Check order: a null report returns null, then a missing layout throws
		// RequiredParameterMissingException, then a null token throws TokenRequiredException. Only
		// the PDF file's existence decides whether bldxffiles runs.
		if (_report == null)
		{
			return null;
		}
		
		StdConst.ReportLayout layout = _report.getLayout();
		
		if (layout == null)
		{
			throw(new RequiredParameterMissingException(StdParm.ReportLayout.id, 
					"ReportFilePdfData:generateReportFile(): " + StdParm.ReportLayout.id + " equals null."));
		}
		
		String bldxfChars = "";
		String options = PDF_OPTIONS;
		
		String token = _report.getReportData() != null ? _report.getReportData().getToken() : null;
		
		if (token == null)
		{
			throw(new TokenRequiredException(token,"ReportFileCsvDataImpl:generateReportFile(): Token is null."));
		}
		
		// RW100 reports force PDF generation
	 	if (token.equalsIgnoreCase(RW100_STR))
	 	{
	 		options += FORCE_PDF_OPT;
	 	}
		
		// A layout outside these four adds no PDFPRM option and no suffix, so the file name is
		// just "<name>.pdf".
		switch(layout)
		{
		case PORTRAIT:		
			options += " -vPDFPRM=_P";
			bldxfChars = "_P";
			break;
		case PDF158:
			options += " -vPDFPRM=_L158";
			bldxfChars = "_L158";
			break;	
		case PDF198:
			options += " -vPDFPRM=_L198";
			bldxfChars = "_L198";
			break;
		case PDF233:
			options += " -vPDFPRM=_L233";
			bldxfChars = "_L233";
			break;
		}
		
		if (log.isDebugEnabled())
		{
			log.debug("generateReportFile(): PDF report options: " + options);			
		}
		
		String  prtFileName = _report.getPrtFileName();
		String  rptFileName = generateFileName(prtFileName, bldxfChars);
		
		String  prtFilePath 	= _report.getFixedPrtFilePath();
		String  fullRptFilePath = prtFilePath;
		
		// An empty path throws from charAt.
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
		
		File rptFile = new File(fullRptFilePath);
		
		if (rptFile.exists())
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
										options,
										super.getRmid(),
										super.getEnvOSId());
		}
    	
		// The name built here must match what bldxffiles writes for these options; a mismatch
		// surfaces as IOSFileNotFoundException.
		if (rptFile.exists() == false)
		{
			throw(new IOSFileNotFoundException( rptFile.getAbsolutePath(),
							"ReportFilePdfDataImpl:generateReportFile():  report file was not generated by bldxffiles"));
		}
		
		// Save off for external query
		m_rptFile = rptFile;
		
		return rptFile;
	}

	/**
	 * Method used to generate the name of the PDF report file using the prt's file
	 * name and the layout characters.
	 * 
	 * @param prtFileName		String containing the prt file name.
	 * @param bldxfChars		String containing the layout chars determined by the
	 * 							layout enum.
	 * @return					String result containing the PDF report file name with
	 * 							layout characters and a *.pdf extension.
	 */
	private String generateFileName(String prtFileName, String bldxfChars) 
	{
		// Examples: "AB.prt" with "_L158" gives "AB_L158.pdf", and "AB" with "_P" gives
		// "AB_P.pdf". ".PRT" is also stripped because the test ignores case.
		String rptFileName = prtFileName.trim();
		
		// Check for .prt
		if (prtFileName.toLowerCase().trim().endsWith(".prt"))
		{
			// Strip off the PRT extension
			rptFileName = rptFileName.substring(0, rptFileName.length() - 4);
		}
		
		rptFileName += bldxfChars + ".pdf";
		
		if (log.isDebugEnabled())
		{
			log.debug("generateFileName(): reportFileName=" + rptFileName);						
		}
		
		return rptFileName;
	}
	
	@Override
	public String toString() 
	{
		HashMap<String, String> members = new HashMap<String, String>();
		
		members.put("EnvOSId", super.getEnvOSId());
		members.put("DomainId", super.getDomainId());
		members.put("RMId", super.getRmid());
		members.put("ReportFile", m_rptFile != null ? m_rptFile.getAbsolutePath() : null);
		
		return LoggingHelper.formatParameterMap(members);
	}
}
