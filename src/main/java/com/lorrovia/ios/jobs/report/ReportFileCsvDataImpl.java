package com.lorrovia.ios.jobs.report;

import com.lorrovia.ios.common.impl.IOSFileNotFoundException;
import com.lorrovia.ios.common.impl.TokenRequiredException;
import com.lorrovia.ios.common.impl.UserNotFoundException;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.lawrm.api.IRMResource;
import com.lorrovia.lawrm.api.IRMResourceManager;
import com.lorrovia.lawrm.rmMetaMgr.IRMContext;
import com.lorrovia.lawrm.rmMetaMgr.RMContext;
import com.lorrovia.util.eli.report.BldXfFilesRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Report file data that returns the report results as a 
 * comma, tab or semicolon separated file.
 */
public class ReportFileCsvDataImpl extends ReportFileData
{
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/report/Attic/ReportFileCsvDataImpl.java,v 1.1.2.11 2008/07/14 00:33:44 devuser Exp $";
    private static final Log log= LogFactory.getLog(ReportFileCsvDataImpl.class);

    private static final String CSV_OPTIONS = "-wSC";
    
    private static final String DEFAULT_VAL_SEP_ATTRIBUTE = "DefValSep";
    private static final int DEFVALSEP_COMMA = 0;
    private static final int DEFVALSEP_TAB = 1;
    private static final int DEFVALSEP_SEMICOLON = 2;
    
    
    private File m_rptFile = null;
    private ReportStreamer m_streamer = null;
    
    /**
     * The file is generated first because its name goes into the filename parameter. Delivery
     * types other than INLINE and ATTACHMENT get no Content-Disposition header.
     */
    @Override
    public void addHttpResponseHeaders(HttpServletResponse _response,
            ShowReportData _report)
    {
        // If we haven't generated the file yet, then do so.
        if (m_rptFile == null)
            generateReportFile(_report);
        
        // Based on the deliveryType of the report, 
        // set the appropriate header to be returned 
        // in this the http response
        switch (_report.getDeliveryType())
        {
        
        case INLINE:

            _response.setHeader("Content-Disposition","inline" 
                                +";filename="+m_rptFile.getName() );

            if (log.isDebugEnabled())
            {
                log.debug("addHttpResponseHeaders(): Content-Disposition: inline"
                            +";filename="+(m_rptFile != null ? m_rptFile.getName() : "null" ));
            }
            
            break;
            
        case ATTACHMENT:

            _response.setHeader("Content-Disposition","attachment" 
                +";filename="+m_rptFile.getName());

            if (log.isDebugEnabled())
            {
                log.debug("addHttpResponseHeaders(): Content-Disposition: attachment" 
                            +";filename="+(m_rptFile != null ? m_rptFile.getName() : "null" ));
            }

            break;
            
        default:
            break;
        }
        
    }

    @Override
    public void streamReport(HttpServletResponse _response,
                                ShowReportData _rptInfo)
    {
        
        if (log.isDebugEnabled())
            log.debug("streamReport(): streaming report");
        
        // If the report file has not been generated yet, then do so now
        if (m_rptFile == null)
        {
            generateReportFile(_rptInfo);
        }
        
        // Create the streamer
        if (m_streamer == null)
        {
            // Get the stream from the response
            OutputStream out = null;
            try
            {
                 out = _response.getOutputStream();
            } catch (IOException io)
            {
                throw new RuntimeException(
                    "ReportFileCsvDataImpl:streamReport(): IOException occurred while retrieving OutputStream from request.",
                    io);
            }
            
             // The streamer is bound to this response's output stream and this instance's report
             // file.
             m_streamer = new ReportStreamer(out,m_rptFile);
        }
        
        ReportData report = _rptInfo.getReportData();

        try
        {
            
            // If the delivery type is XML, then we need to stream a header
            StringBuffer header = null;
            StringBuffer footer = null;
            // Content-Length covers header, body and footer together, and it is set before any
            // byte is written because headers cannot change once the response is committed. For
            // example, a 200-byte header, a 40-byte footer and a 1000-byte file give
            // 1240. Non-XML delivery counts only the file.
            int contentLen = 0;
            if (_rptInfo.getDeliveryType().equals(StdConst.ReportDeliveryType.XML))
            {
                
                // Get the header (always XML)
                header = new StringBuffer(getLeadingXml(report));
                header.append("<REPORTCONTENTS>\n");
                header.append("<![CDATA[");

                // Get the footer (always XML)
                footer = new StringBuffer();
                footer.append("]]>\n");
                footer.append("</REPORTCONTENTS>\n");
                footer.append(getTrailingXml());

                contentLen += header.toString().getBytes().length;
                contentLen += footer.toString().getBytes().length;
            }

            // Add the report file length to the header and footer lengths 
            // so we can correctly set the size of the content being returned
            contentLen += m_rptFile.length();
            
            // Set the length on the response
            _response.setContentLength(contentLen);
            
            if (log.isDebugEnabled())
                log.debug("streamReport(): Content-Length: "+Integer.toString(contentLen));
            
           
            // If the header is being used, then stream it first
            if (header != null)
            {
                if (log.isDebugEnabled())
                    log.debug("streamReport(): streaming header");
                
                m_streamer.stream(header.toString().getBytes());
            }
            
            if (log.isDebugEnabled())
                log.debug("streamReport(): streaming report");
            
            // Now stream the body
            m_streamer.streamReport();
                        
            // If the footer is being used, then stream it last
            if (footer != null)
            {
                if (log.isDebugEnabled())
                    log.debug("streamReport(): streaming footer");
                
                
                m_streamer.stream(footer.toString().getBytes());
            }            
            

        } catch (IOException io)
        {
            
            if (log.isErrorEnabled())
                log.error("ReportFileCsvDataImpl:streamReport(): Error occurred while streaming report file.", io);

            throw new RuntimeException("ReportFileCsvDataImpl:streamReport(): IOException occurred while streaming report.", io);
        } finally
        {
            // The streamer is closed on every exit, including a failed write.
            m_streamer.close();
        }
        
        return;
    
    }

    @Override
    public File generateReportFile(ShowReportData _report)
    {
        // If the report is null, then we cannot generate a file
        if (_report == null)
            return null;
        
        // Get the token from the report data
        String token = (_report.getReportData() != null ? _report.getReportData().getToken() : null);
        
        if (token == null)
        {
            // A token is required because it selects how the report file name is derived.
            throw new TokenRequiredException(token,"ReportFileCsvDataImpl:generateReportFile(): Token is null.");

        }
        String prtFileName = _report.getPrtFileName();
        
        // Based on arguments, determine the report file to be used
        // and try to find it.
        final String rptFileName = getReportFileName(prtFileName,token);

        // The report file needs to exist in the report path
        // within the directory specified in _report passed in
        final String prtFilePath = _report.getFixedPrtFilePath();
        
        // try to find the existing file
        String fullRptFilePath = prtFilePath;
        // Joins path and name with "/" unless the path already ends in a slash or backslash, so
        // "/rpt" and "/rpt/" both give "/rpt/a.csv".
        if ((fullRptFilePath.charAt(fullRptFilePath.length()-1) != '/') && 
                (fullRptFilePath.charAt(fullRptFilePath.length()-1) != '\\'))
            fullRptFilePath += "/"+rptFileName;
        else
            fullRptFilePath += rptFileName;

        File rptFile = new File(fullRptFilePath);
        // The report file name is built from the print file name, so the joined path is checked
        // against the report path before the file is read or generated. A path outside it is
        // reported as not found.
        if (!isInsideFolder(new File(prtFilePath), rptFile))
        {
            throw new IOSFileNotFoundException(rptFile.getAbsolutePath(), 
                    "ReportFileCsvDataImpl:generateReportFile():  report file is not located within the report path");
        }

        // An existing file is reused as it is, and bldxffiles runs only when the file is missing.
        if (rptFile.exists())
        {
            if (log.isInfoEnabled())
                log.info("generateReportFile(): found file for retrieval: "+fullRptFilePath);
        } else
        {
            // Get the defaultValueSeparator attribute for the rmid
            // based on the default value, construct the options to be passed 
            // to bldxffiles using:
            // -wSC + ( '' for comma,'a' for tab, 's' for semi-colon)
            int separator = getDefaultValueSeparator(super.getRmid());
            
            // Form the options to pass to bldxffiles
            String additionalOpts = "";
            switch(separator)
            {
                case DEFVALSEP_COMMA:
                {
                    additionalOpts = "";
                    break;
                }
                
                case DEFVALSEP_TAB:
                {
                    additionalOpts = "a";
                    break;                    
                }

                case DEFVALSEP_SEMICOLON:
                {
                    additionalOpts = "s";
                    break;                    
                }
                
                default:
                {
                    // If a default value for the separator is not defined in
                    // RM, then we'll just choose comma.
                    additionalOpts = "";
                    break;
                }
                
            }
            // For example, a tab separator gives "-wSCa" and a semicolon gives "-wSCs".
            final String options= CSV_OPTIONS+additionalOpts;
            
            if (log.isInfoEnabled())
                log.info("generateReportFile(): creating report files for: " + fullRptFilePath);

            BldXfFilesRunner runner = new BldXfFilesRunner();
            runner.runProg(super.getDomainId(), prtFileName, prtFilePath,
                            options,
                            super.getRmid(), 
                            super.getEnvOSId());
        }
        
        // If the report file still doesn't exist, then throw an error
        if (!rptFile.exists())
        {
            // bldxffiles can finish without writing the expected file, so existence is checked
            // again after it runs.
            throw new IOSFileNotFoundException(rptFile.getAbsolutePath(), 
                    "ReportFileCsvDataImpl:generateReportFile():  report file was not generated by bldxffiles");
        }

        // Kept so that later header and streaming calls on this instance skip generation.
        m_rptFile = rptFile;

        return rptFile;
    }
    
    /**
     * Maps a print file name to the name of the CSV file produced for it. The token is trimmed,
     * but the print file name is compared exactly, case included. Token RW100 with "abc.prt" gives
     * "SSABC.PRT.csv", and HR170 with "x.prt" gives "X.PRT". Any other token gives "job.csv" for
     * "job.prt", "a.b.csv" for "a.b.prt" and "job.csv" for "job". Both arguments must be non-null.
     */
    public String getReportFileName(String prtFileName, String token)
    {
        String rptFileName = "";
        
        // If the token is RW100 and the print file is not RW100.prt, 
        // the name of the report file will be SS<NAME>.csv,
        // where <NAME> is the upper-cased print file name.
        // If the token is HR170 and the print file is not HR170.prt, 
        // or the token is HR70.3, the report file is the upper-cased
        // print file name.
        // Otherwise the report file is the print file name with
        // its extension replaced by ".csv".
        
        if (token.trim().equals("RW100") && 
                (!prtFileName.equals("RW100.prt")))
        {
            rptFileName = "SS"+prtFileName.toUpperCase()+".csv";
        } else if (token.trim().equals("HR170") && 
                (!prtFileName.equals("HR170.prt")))
        {
            rptFileName = prtFileName.toUpperCase();
        } else if (token.trim().equals("HR70.3"))
        {
            rptFileName = prtFileName.toUpperCase();
        } else
        {
            
            // Get the name from the prtFileName without the extension
            int idx = prtFileName.lastIndexOf(".");
            if (idx != -1)
                rptFileName = prtFileName.substring(0,idx);
            else
                rptFileName = prtFileName;
            
            // Append the .csv
            rptFileName += ".csv";
        }
        
        if (log.isDebugEnabled())
            log.debug("getReportFileName(): reportFileName="+rptFileName);
        
        return rptFileName;
    }
    
    /**
     * Checks that file resolves to a path under folder. Canonical paths resolve "." and ".."
     * segments, so a report name such as "../x.csv" under "/rpt" becomes "/x.csv" and fails the
     * test. The separator is appended before the prefix test so that "/rpt2/a.csv" does not count
     * as inside "/rpt". Any IOException while resolving counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file)
    {
        try
        {
            String base = folder.getCanonicalPath();
            if (!base.endsWith(File.separator))
                base += File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException io)
        {
            return false;
        }
    }
    
    /**
     * Reads the first value of the DefValSep attribute for rmid as an int: 0 is comma, 1 is tab
     * and 2 is semicolon. Returns -1 when the attribute has no values, which the caller treats as
     * comma. Any failure, including a non-numeric value, is rethrown as UserNotFoundException. The
     * borrowed context is returned on every path.
     */
    private int getDefaultValueSeparator(String rmid)
    {
        IRMContext rmCtx = null;
        IRMResource resource = null;
        
        try
        {
            if (log.isDebugEnabled())
                log.debug("getting resource manager");
            rmCtx = RMContext.borrowRMContext("DEFAULT");
            IRMResourceManager resMgr = rmCtx.getRMResourceManager();
            
            resource = resMgr.lookupRMResource(rmid);

            List defValSep = resource.getAttribute(DEFAULT_VAL_SEP_ATTRIBUTE);
            
            if (defValSep.size() > 0)
                return Integer.parseInt((String)defValSep.get(0));

        } catch (Throwable t)
        {
            throw new UserNotFoundException("RMID", rmid, "An Error occurred while accessing RM data.",t);
            
        } finally
        {
            if (rmCtx != null) RMContext.returnRMContext(rmCtx);
        }
        
        return -1;
        
    }

    @Override
    public String toString()
    {
        HashMap<String,String> members = new HashMap<String,String>();
        
        members.put("EnvOSId", super.getEnvOSId());
        members.put("DomainId",super.getDomainId());
        members.put("RMId", super.getRmid());
        members.put("ReportFile", (m_rptFile != null ? m_rptFile.getAbsolutePath() : null));

        return LoggingHelper.formatParameterMap(members);
        
    }

}  // end of ReportFileCsvDataImpl class
