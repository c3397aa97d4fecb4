/*
 * Handles a request to change a recurring job, sent as an XML body rather than as request
 * parameters. execute checks that the content type starts with text/xml and parses the body. It
 * fills a current record from the attributes of the single OLDRECURRINGJOB element and an updated
 * record from the single NEWRECURRINGJOB element. Both records go with the caller's UserProfile to
 * the service's updateRecurringJob, whose result replaces the updated record. Failures are logged
 * and stored instead of thrown, and render, which needs execute to have run first, writes the
 * updated record, message and exception as XML.
 */
package com.lorrovia.ios.jobs.recjob.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.AttributeXmlReader;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.XMLParserException;
import com.lorrovia.ios.jobs.recjob.ChangeRecurringJobDataImpl;
import com.lorrovia.ios.jobs.recjob.RecurringJobData;
import com.lorrovia.ios.jobs.recjob.RecurringJobDataImpl;
import com.lorrovia.ios.jobs.recjob.RecurringJobService;
import com.lorrovia.ios.jobs.recjob.RecurringJobServiceFactory;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ChangeRecurringJob
        extends GenericAction
        implements Action
{
    private static final Log log = LogFactory.getLog(ChangeRecurringJob.class);
    public static final String WhatStr = "@" + "(#" + ")$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/recjob/action/Attic/ChangeRecurringJob.java,v 1.1.6.1.2.2 2007/06/26 17:16:29 devuser Exp $";


    /**
     * Pairs the job as the client last saw it with the requested new values; it is created before
     * the try, so render finds it even when parsing fails.
     */
    private ChangeRecurringJobDataImpl m_changeRecurJobData;

    /**
     * Set only by the catch in execute.
     */
    private Exception m_exception;
    /**
     * Set only after the service returns, so it stays null when any earlier step fails.
     */
    private String m_message;

    @Override
    public void execute(HttpServletRequest _request, HttpServletResponse _response) throws Exception
    {
        //
        // SECTION 1:
        //
        //      Get the request parameters and/or build the data into the appropriate object.
        //      Note that for this action, the data is expected in XML format.
        //

        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile(rmid);

        m_changeRecurJobData = new ChangeRecurringJobDataImpl();

        try
        {
            // Empty records are installed first, so that createRecurringJobDTO below has objects
            // to fill through getCurrentData and getUpdatedData.
            m_changeRecurJobData.setCurrentData(new RecurringJobDataImpl());
            m_changeRecurJobData.setUpdatedData(new RecurringJobDataImpl());
            
            //
            // Parse the updated job definition.
            //
            String contentType = _request.getContentType();
            // startsWith accepts a charset suffix such as "text/xml; charset=UTF-8", while a null
            // type or a different one such as application/xml is rejected before the body is read.
            if ((contentType == null) || 
                !contentType.startsWith("text/xml"))
            {
                // Thrown inside the outer try, so it ends up in m_exception and in the rendered
                // result rather than as an HTTP error.
                throw new ComponentNotFoundException("RECURJOB",
                    "ChangeRecurringJob:execute(): Invalid content type in HttpServletRequest.");
            }
            
            if (log.isDebugEnabled())
            {
                log.debug("execute(): parsing xml request");
            }

            NodeList recurJobNodes;
            try
            {
                // A new factory is built for each request; setFeature throws
                // ParserConfigurationException when the parser cannot support a feature, and that
                // exception reaches the pce catch below.
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                // Do not resolve external entities from the request body.
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                // Leaves entity references in the tree as reference nodes instead of substituting
                // their text.
                factory.setExpandEntityReferences(false);
                DocumentBuilder parser = factory.newDocumentBuilder();
                Document xmlDoc = parser.parse(_request.getInputStream());
            
                if (log.isDebugEnabled())
                {
                    log.debug("execute(): parsing OLDRECURRINGJOB node");
                }

                // getElementsByTagName searches the whole document at any depth, so a matching
                // element nested anywhere counts toward the limit of exactly one.
                recurJobNodes = xmlDoc.getElementsByTagName("OLDRECURRINGJOB");
                if ((recurJobNodes == null) || (recurJobNodes.getLength() == 0))
                {
                    throw new ComponentNotFoundException("OLDRECURRINGJOB", 
                            "ChangeRecurringJob:execute(): No OLDRECURRINGJOB Node in XML request.");
                }
                // Exactly one element is required: zero gives ComponentNotFoundException and two
                // or more give XMLParserException; only its attributes are read, not any child
                // elements.
                if (recurJobNodes.getLength() == 1)
                {
                    AttributeXmlReader attributes = 
                        new AttributeXmlReader(recurJobNodes.item(0).getAttributes());
                    RecurringJobDataImpl.createRecurringJobDTO(m_changeRecurJobData.getCurrentData(),
                            attributes);
                }
                else
                {
                    throw new XMLParserException("ChangeRecurringJob", 
                            "ChangeRecurringJob:execute(): Number of OLDRECURRINGJOB in xml must equal 1.");
                }
                
                if (log.isDebugEnabled())
                {
                    log.debug("execute(): parsing NEWRECURRINGJOB node");
                }

                // Reuses the same NodeList variable, and the same one-element rule applies to the
                // new definition.
                recurJobNodes = xmlDoc.getElementsByTagName("NEWRECURRINGJOB");
                if ((recurJobNodes == null) || (recurJobNodes.getLength() == 0))
                {
                    throw new ComponentNotFoundException("NEWRECURRINGJOB", 
                            "ChangeRecurringJob:execute(): No NEWRECURRINGJOB Node in XML request.");
                }
                if (recurJobNodes.getLength() == 1)
                {
                    AttributeXmlReader attributes = 
                        new AttributeXmlReader(recurJobNodes.item(0).getAttributes());
                    RecurringJobDataImpl.createRecurringJobDTO(m_changeRecurJobData.getUpdatedData(),
                            attributes);
                }
                else
                {
                    throw new XMLParserException("ChangeRecurringJob", 
                            "ChangeRecurringJob:execute(): Number of NEWRECURRINGJOB nodes in xml must equal 1.");
                }
            }
            catch (IOException ioe)
            {
                // The three parser exceptions are wrapped, with their causes, as
                // XMLParserException, which the outer catch then records like any other failure.
                throw new XMLParserException("ChangeRecurringJob", 
                        "ChangeRecurringJob:execute(): IOException occurred while parsing xml.",
                         ioe);
            }
            catch (SAXException se)
            {
                throw new XMLParserException("ChangeRecurringJob", 
                        "ChangeRecurringJob:execute(): Unable to parse xml.",
                        se);
            }
            catch (ParserConfigurationException pce)
            {
                throw new XMLParserException("ChangeRecurringJob", 
                        "ChangeRecurringJob:execute(): DocumentBuilder cannot be created that " +
                            "satisfies the requested configuration.",
                         pce);
            }            

            //
            // SECTION 2:
            //
            // Call the service to update the recurring job.
            //

            RecurringJobService recurringJobService = RecurringJobServiceFactory.getRecurringJobService();
            // The service receives both records; its returned record is wrapped and replaces the
            // parsed new values, so render shows the service's result.
            m_changeRecurJobData.setUpdatedData(new RecurringJobDataImpl(
                    recurringJobService.updateRecurringJob(m_changeRecurJobData, userProfile)));
            m_message = "Recurring job updated.";

            if (log.isDebugEnabled())
            {
                log.debug("execute(): request completed");
                StringBuffer logStr = new StringBuffer();
                logStr.append(LoggingHelper.formatHeader("UPDATED RECURRING JOB DATA"))
                      .append(m_changeRecurJobData.getUpdatedData() != null ? 
                              m_changeRecurJobData.getUpdatedData().toString() : "null");
                log.debug("execute(): recurring job updated" + logStr);
            }
        }
        catch (Exception e)
        {
            // On failure the updated record keeps whatever was parsed so far, or stays empty, and
            // render reports it together with the exception.
            log.error(ExceptionLogFormatter.format(e));
            m_exception = e;
        }

    }

    @Override
    public void render(HttpServletRequest _request, HttpServletResponse _response) 
        throws Exception
    {
        if (log.isDebugEnabled())
        {
            log.debug("render(): rendering response");
        }

        _response.setContentType("text/xml");

        // There is no null check here; the field is assigned at the start of execute, so render
        // depends on execute having run on this instance.
        RecurringJobData updatedRecJob = m_changeRecurJobData.getUpdatedData();
        // Unlike the add and delete actions, this builds the formatter from the record and the
        // action name and lets it render itself.
        RecurringJobFormatter recurJobResult = new RecurringJobFormatter(updatedRecJob,"ChangeRecurringJob");
        recurJobResult.setException(m_exception);
        recurJobResult.setMessage(m_message);

        try 
        {
            String resultXmlString = recurJobResult.render();
            PrintWriter out = _response.getWriter();
            out.print(resultXmlString);
        }
        catch (IOException ioe)
        {
            // An IOException while writing becomes an unchecked RuntimeException that carries only
            // this text.
            throw new RuntimeException("ChangeRecurringJob:render(): an IOException occurred.");
        }       
    }
       
}
