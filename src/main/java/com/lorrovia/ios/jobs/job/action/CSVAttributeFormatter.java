/*
 * Builds CSVATTRIBUTES result nodes from job step work-file data and renders them as action result
 * XML. render() takes the data and action name given to the two-argument constructor, plus any
 * exception or message set beforehand, and passes them to createSimpleActionResultNode, which
 * yields one CSVATTRIBUTES node. That node goes into an ActionResult whose render() output is
 * returned. createSimpleActionResultNodes uses none of the instance fields: it builds a JOBSTEP
 * node for a CSVAttrData and adds one CSVATTRIBUTES child for each attribute entry, following the
 * same attribute rules.
 */
package com.lorrovia.ios.jobs.job.action;

import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.Renderable;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.jobs.job.CSVAttrData;
import com.lorrovia.ios.jobs.job.JobStepData;
import com.lorrovia.ios.jobs.job.JobStepWrkData;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.ios.util.UserNameUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/*********************************************************************************************************
 * Abstract:
 * Creates a fomatted CSVAttributes string, that can be added to the ActionResultNodes' list.
 *
 * This class impelments the Renderable interface which is part of the infrastructure
 * used in formatting outbound results.
 *
 *********************************************************************************************************
 */
public class CSVAttributeFormatter implements Renderable
{

    public static final String WhatStr =
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/action/Attic/CSVAttributeFormatter.java,v 1.1.4.1.2.4 2007/04/03 19:02:58 devuser Exp $";

    /* commons-logging Logger service instance */
    private static final Log log = LogFactory.getLog( CSVAttributeFormatter.class );
    /**
     * Compared with an exact, case-sensitive equals() against the job name when the job owner is
     * null; a match selects the workFileOptions work file type.
     */
    public static final String WRKFLOPTS_IND = "WRKFLOPTS";
    /**
     * Data rendered by render(). Only the two-argument constructor sets it, so after the
     * no-argument constructor render() builds a CSVATTRIBUTES node with no attributes.
     */
    private JobStepWrkData m_csvAttrData;
    /**
     * Stays null unless setException is called before render(), which attaches it to the
     * CSVATTRIBUTES node.
     */
    private Exception m_exception; // may be null
    /**
     * Stays null unless setMessage is called before render(), which attaches it to the
     * CSVATTRIBUTES node.
     */
    private String m_message;
    private String m_actionName;

    /**
     * The action name becomes the name of the ActionResult built in render(); the exception and
     * message start out null.
     */
    public CSVAttributeFormatter(JobStepWrkData _csvAttrData, String _name)
    {
        m_csvAttrData = _csvAttrData;
        m_actionName = _name;
        m_message = null;
        m_exception = null;
    }
    
	/**
	 * Leaves every field null. The two builder methods take their data as arguments and still
	 * work, but render() would pass null data and a null action name.
	 */
	public CSVAttributeFormatter() {

	}


    /**
     * Sets an Exception to render with the CSVATTRIBUTES node.
     * Can be used to provide more specifics of any errors encountered.
     * @param e
     */
    public void setException(Exception e)
    {
        m_exception = e;
    }

    /**
     * Sets a message to be rendered with the CSVATTRIBUTES node.
     * Can be used to provide more specifics of any errors encountered.
     * @param message
     */
    public void setMessage(String message)
    {
        m_message = message;
    }


/*********************************************************************************************************
    * Method Summary:
        * Helper method.  Returns a single SimpleActionResultNode which represents
        *   a single pbxml CSVAttributeData Node.  Called by the render() method.
        *   The node is built from the given CSV attribute data.
        *
*********************************************************************************************************/
    public SimpleActionResultNode createSimpleActionResultNode(JobStepWrkData csvData)
    {
        JobStepWrkData csvAttrData = csvData;
        // The node is created before the null check, so a null argument still returns a
        // CSVATTRIBUTES node, just without attributes, and never null.
        SimpleActionResultNode resultNode = new SimpleActionResultNode("CSVATTRIBUTES");    // parent node
           
            if (csvAttrData != null)
            {
                String workFileType = null;
                
                // The work file type depends on owner and name. Owner set gives stepWorkFile.
                // Owner null with name null gives userLocaleDefaults. Owner null with name
                // "WRKFLOPTS" gives workFileOptions. Owner null with any other name leaves
                // workFileType null.
                if (csvAttrData.getJobOwner() == null)
                {
                    if (csvAttrData.getJobName() == null)
                        workFileType = StdConst.WorkFileType.userLocaleDefaults.toString();
                    else
                    {
                        if (csvAttrData.getJobName().equals(WRKFLOPTS_IND))
                            workFileType = StdConst.WorkFileType.workFileOptions.toString();
                    }
                    
                    // This method emits JobName only when the owner is null, and then as an empty
                    // string. When an owner is present, this node gets no JobName attribute.
                    resultNode.addAttribute( StdParm.JobName.id, "" );
                }
                else
                    workFileType = StdConst.WorkFileType.stepWorkFile.toString();
                
                resultNode.addAttribute(StdParm.WorkFileType.id, workFileType);
                // A present owner is converted with UserNameUtil.getDomainUserNameFromEnvOSId; a
                // missing owner becomes an empty string.
                resultNode.addAttribute( StdParm.JobOwner.id,
                    csvAttrData.getJobOwner() != null ? UserNameUtil.getDomainUserNameFromEnvOSId(csvAttrData.getJobOwner()) : "");
                // Numeric fields are written as decimal text through intValue(), so a step key of
                // 3 becomes "3". A null key becomes "" rather than being left out.
                resultNode.addAttribute( StdParm.JobStepKey.id,
                    csvAttrData.getStepKey() != null ? Integer.toString(csvAttrData.getStepKey().intValue()) : "" );
                resultNode.addAttribute( StdParm.JobStepNumber.id,
                    csvAttrData.getStepNbr() != null ? Integer.toString(csvAttrData.getStepNbr().intValue()) : "" );
                resultNode.addAttribute( StdParm.ProductLine.id, csvAttrData.getProductLine() );
                resultNode.addAttribute( StdParm.SystemCode.id, csvAttrData.getSystemCode() );
                resultNode.addAttribute( StdParm.ProgramCode.id, csvAttrData.getProgramCode() );
                resultNode.addAttribute( StdParm.WorkFileName.id, csvAttrData.getFileName() );
                // The path, misc options and PC file name are trimmed, so trailing padding in the
                // stored values does not reach the output. Null values become "".
                resultNode.addAttribute( StdParm.WorkFilePath.id,
                    csvAttrData.getFilePathName() != null ? csvAttrData.getFilePathName().trim() :  "" );
                resultNode.addAttribute( StdParm.MiscOpts.id,
                    csvAttrData.getMiscOpts() != null ? csvAttrData.getMiscOpts().trim() :  "" );               
                resultNode.addAttribute( StdParm.PCFileName.id,
                    csvAttrData.getPCFileName() != null ? csvAttrData.getPCFileName().trim() :  "" );
                // Only the presence of a type is tested: any non-null enum value is written as the
                // csv work type.
                resultNode.addAttribute( StdParm.JobStepWrkType.id,
                    csvAttrData.getTypeAsEnum() != null ? StdConst.JobStepWrkType.csv.toString() : "" );
                resultNode.addAttribute( StdParm.FileUsage.id,
                    csvAttrData.getUsage() != null ? csvAttrData.getUsage().toString() : "");
                // Presence is tested with getHasHeader, but the text comes from
                // getHasHeaderBoolean, so the output is "true" or "false". The translate-header
                // and file-terminator flags below follow the same pattern.
                resultNode.addAttribute( StdParm.FileHeader.id,
                    csvAttrData.getHasHeader() != null ? csvAttrData.getHasHeaderBoolean().toString() : "" );
                resultNode.addAttribute( StdParm.XltHeader.id,
                    csvAttrData.getHasXltHeader() != null ? csvAttrData.getHasXltHeaderBoolean().toString() : "" );
                resultNode.addAttribute( StdParm.FieldSeparator.id,
                    csvAttrData.getFldSep() != null ? csvAttrData.getFldSep().toString() : "" );
                resultNode.addAttribute( StdParm.DateFormat.id,
                    csvAttrData.getDateFmt() != null ? csvAttrData.getDateFmt().toString() : "" );
                // The five separator and quote characters go through String.valueOf with no null
                // guard, unlike the fields around them, which write "" when absent.
                resultNode.addAttribute( StdParm.DateSeparator.id, String.valueOf(csvAttrData.getDateSepChar()));
                resultNode.addAttribute( StdParm.TimeSeparator.id, String.valueOf(csvAttrData.getTimeSepChar()));
                resultNode.addAttribute( StdParm.DecimalSeparator.id, String.valueOf(csvAttrData.getDecimalSepChar()));
                resultNode.addAttribute( StdParm.ThousandSeparator.id,String.valueOf(csvAttrData.getThouSepChar()));
                resultNode.addAttribute( StdParm.QuoteCharacter.id, String.valueOf(csvAttrData.getQuoteChar()));
                resultNode.addAttribute( StdParm.FileTerminator.id,
                    csvAttrData.getHasFileTerm() != null ? csvAttrData.getHasFileTermBoolean().toString() : "" );
                resultNode.addAttribute( StdParm.LineTerminator.id,
                    csvAttrData.getLineTerm() != null ? csvAttrData.getLineTerm().toString() : "" );
                // The auto download value is written as its int text, e.g. 1 becomes "1", or ""
                // when absent.
                resultNode.addAttribute( StdParm.AutoDownload.id,
                    csvAttrData.getAutoDownLd() != null ? Integer.toString(csvAttrData.getAutoDownLd().intValue()) : "" );
            }

        return resultNode;
    }

/*********************************************************************************************************
    * Method Summary:
        * Helper method.  Returns a JOBSTEP SimpleActionResultNode for the job step of the
        *   given CSV data, with one CSVATTRIBUTES child node per CSV attribute entry.
        *
*********************************************************************************************************/
    public SimpleActionResultNode createSimpleActionResultNodes(CSVAttrData csvData)
    {
        // csvData must be non-null, because getJobStep() is called on it before any check.
        JobStepData jobStep = csvData.getJobStep();
        
        // A JOBSTEP node is always returned. Job step attributes are added only when the job step
        // exists, but the CSV children below are handled either way.
        SimpleActionResultNode stepNode = new SimpleActionResultNode("JOBSTEP");    // parent node

            if (jobStep != null)
            {
                // The owner goes through the same domain user name conversion used for the
                // CSVATTRIBUTES nodes.
                stepNode.addAttribute( StdParm.JobOwner.id, jobStep.getJobOwner() != null ? UserNameUtil.getDomainUserNameFromEnvOSId(jobStep.getJobOwner()) : "");
                stepNode.addAttribute( StdParm.JobName.id, jobStep.getJobName());
                stepNode.addAttribute( StdParm.Token.id, jobStep.getToken());
                stepNode.addAttribute( StdParm.JobStepDescription.id, jobStep.getDescription());
                stepNode.addAttribute( StdParm.JobStepKey.id, jobStep.getStepKey() != null ? jobStep.getStepKey().toString() : "" );
                stepNode.addAttribute( StdParm.JobStepNumber.id, jobStep.getStepNbr() != null ? jobStep.getStepNbr().toString() : "" );
                stepNode.addAttribute( StdParm.JobStepType.id, jobStep.getStepType() != null ? jobStep.getStepType().toString() : "" );
                stepNode.addAttribute( StdParm.ProductLine.id, jobStep.getProductLine() );
                stepNode.addAttribute( StdParm.DataArea.id, jobStep.getDataArea() );
                stepNode.addAttribute( StdParm.JobStepParameters.id, jobStep.getParams() );
                stepNode.addAttribute( StdParm.WorkFilePath.id, jobStep.getFilePathName() );
                stepNode.addAttribute( StdParm.MachineName.id,jobStep.getMachineName() );
                stepNode.addAttribute( StdParm.JobStepTranSize.id,
                    jobStep.getTranSize()!= null ? jobStep.getTranSize().toString() : "" );
                stepNode.addAttribute( StdParm.IntRptServer.id,
                    jobStep.getIntRptServer() != null ? jobStep.getIntRptServer().toString() : "" );
                
            }
            
             // Each entry in this list becomes one CSVATTRIBUTES child, in list order.
             List <JobStepWrkData> csvAttrList;
             csvAttrList = csvData.getCSVAttributes();
	        List<SimpleActionResultNode> childNodes = new ArrayList<SimpleActionResultNode>();
  
	        
	        // Children are set only when the list is non-null. An empty list still sets an empty
	        // child list, while a null list leaves the JOBSTEP node's children untouched.
	        if (csvAttrList != null)
	        {
		        for(JobStepWrkData csvAttrs : csvAttrList )  {
		        	SimpleActionResultNode resultNode = new SimpleActionResultNode("CSVATTRIBUTES");
		
		            // A null entry still yields an empty CSVATTRIBUTES child, which is added
		            // below, so the child count always matches the list size.
		            if (csvAttrs != null)
		            {
		            	String workFileType = null;
		            	
		            	// Same work file type rules as createSimpleActionResultNode: owner set
		            	// gives stepWorkFile; owner null picks from the job name, and names other
		            	// than null or "WRKFLOPTS" leave the type null.
		            	if (csvAttrs.getJobOwner() == null)
		            	{
		            		if (csvAttrs.getJobName() == null)
		            			workFileType = StdConst.WorkFileType.userLocaleDefaults.toString();
		            		else
		            		{
			            		if (csvAttrs.getJobName().equals(WRKFLOPTS_IND))
			            			workFileType = StdConst.WorkFileType.workFileOptions.toString();
		            		}
		            		
		            		resultNode.addAttribute( StdParm.JobName.id, "" );
		            	}
		            	else
		            	{
		            		// Unlike createSimpleActionResultNode, this branch writes the actual
		            		// job name when an owner is present.
		            		resultNode.addAttribute( StdParm.JobName.id, csvAttrs.getJobName());
		            		
		            		workFileType = StdConst.WorkFileType.stepWorkFile.toString();
		            	}
		            	
		            	resultNode.addAttribute(StdParm.WorkFileType.id, workFileType);
		                resultNode.addAttribute( StdParm.JobOwner.id,
		                    csvAttrs.getJobOwner() != null ? UserNameUtil.getDomainUserNameFromEnvOSId(csvAttrs.getJobOwner()) : "");
		                resultNode.addAttribute( StdParm.JobStepKey.id,
		                    csvAttrs.getStepKey() != null ? Integer.toString(csvAttrs.getStepKey().intValue()) : "" );
		                resultNode.addAttribute( StdParm.JobStepNumber.id,
		                    csvAttrs.getStepNbr() != null ? Integer.toString(csvAttrs.getStepNbr().intValue()) : "" );
		                resultNode.addAttribute( StdParm.ProductLine.id, csvAttrs.getProductLine() );
		                resultNode.addAttribute( StdParm.SystemCode.id, csvAttrs.getSystemCode() );
		                resultNode.addAttribute( StdParm.ProgramCode.id, csvAttrs.getProgramCode() );
		                resultNode.addAttribute( StdParm.WorkFileName.id, csvAttrs.getFileName() );
		                resultNode.addAttribute( StdParm.WorkFilePath.id,
		                    csvAttrs.getFilePathName() != null ? csvAttrs.getFilePathName().trim() :  "" );
		                resultNode.addAttribute( StdParm.MiscOpts.id,
		                    csvAttrs.getMiscOpts() != null ? csvAttrs.getMiscOpts().trim() :  "" );         
		                resultNode.addAttribute( StdParm.PCFileName.id,
		                    csvAttrs.getPCFileName() != null ? csvAttrs.getPCFileName().trim() :  "" );
		                resultNode.addAttribute( StdParm.JobStepWrkType.id,
		                    csvAttrs.getTypeAsEnum() != null ? StdConst.JobStepWrkType.csv.toString() : "" );
		                resultNode.addAttribute( StdParm.FileUsage.id, csvAttrs.getUsage() != null ? csvAttrs.getUsage().toString() : "");
		                resultNode.addAttribute( StdParm.FileHeader.id,
		                    csvAttrs.getHasHeader() != null ? csvAttrs.getHasHeaderBoolean().toString() : "" );
		                resultNode.addAttribute( StdParm.XltHeader.id,
		                    csvAttrs.getHasXltHeader() != null ? csvAttrs.getHasXltHeaderBoolean().toString() : "" );
		                resultNode.addAttribute( StdParm.FieldSeparator.id,
		                    csvAttrs.getFldSep() != null ? csvAttrs.getFldSep().toString() : "" );
		                resultNode.addAttribute( StdParm.DateFormat.id,
		                    csvAttrs.getDateFmt() != null ? csvAttrs.getDateFmt().toString() : "" );
		                resultNode.addAttribute( StdParm.DateSeparator.id, String.valueOf(csvAttrs.getDateSepChar()));
		                resultNode.addAttribute( StdParm.TimeSeparator.id, String.valueOf(csvAttrs.getTimeSepChar()));
		                resultNode.addAttribute( StdParm.DecimalSeparator.id, String.valueOf(csvAttrs.getDecimalSepChar()));
		                resultNode.addAttribute( StdParm.ThousandSeparator.id, String.valueOf(csvAttrs.getThouSepChar()));
		                resultNode.addAttribute( StdParm.QuoteCharacter.id, String.valueOf(csvAttrs.getQuoteChar()));
		                resultNode.addAttribute( StdParm.FileTerminator.id,
		                    csvAttrs.getHasFileTerm() != null ? csvAttrs.getHasFileTermBoolean().toString() : "" );
		                resultNode.addAttribute( StdParm.LineTerminator.id,
		                    csvAttrs.getLineTerm() != null ? csvAttrs.getLineTerm().toString() : "" );
		                resultNode.addAttribute( StdParm.AutoDownload.id,
		                    csvAttrs.getAutoDownLd() != null ? Integer.toString(csvAttrs.getAutoDownLd().intValue()) : "" );
		            }
		            // Runs for both null and non-null entries, keeping the children aligned with
		            // the attribute list.
		            childNodes.add(resultNode);
		        }
		        
		     stepNode.setChildNodes(childNodes);
	        }

        return stepNode;
    }

/*********************************************************************************************************
    * Method Summary:
        * public method from Renderable interface for render the xml
        * Returns a formatted string to be used for setting the results attribute
        * in the ActionResult object
        *
*********************************************************************************************************/
    @Override
    public String render()
    {
        // The result is named after the action name from the constructor.
        ActionResult result = new ActionResult(m_actionName);
        List<SimpleActionResultNode> resultNodes = new ArrayList<SimpleActionResultNode>();
        
        SimpleActionResultNode resultNode;
        
        resultNode = createSimpleActionResultNode(m_csvAttrData);
        
        // The exception and message are attached to the already-built node, so they go out
        // alongside the CSV attributes in the same CSVATTRIBUTES element.
        resultNode.setException(m_exception);
        resultNode.setMessage(m_message);

        resultNodes.add(resultNode);

        result.setNodeList(resultNodes);

        // The returned XML string holds exactly one CSVATTRIBUTES node.
        return result.render();
    }
}
