package com.lorrovia.ios.jobs.job.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.AttributeReader;
import com.lorrovia.ios.common.AttributeXmlReader;
import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.common.impl.XMLParserException;
import com.lorrovia.ios.jobs.job.CSVAttrDataImpl;
import com.lorrovia.ios.jobs.job.JobService;
import com.lorrovia.ios.jobs.job.JobServiceFactory;
import com.lorrovia.ios.jobs.job.JobStepDataImpl;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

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

/**
 * Represents a request for inquiring CSV Attributes for recipient servers and
 * clients.
 *
 */

public class InquireCSVAttributes
    extends GenericAction
    implements Action
{
    //-- Local declarations
    private static final Log log =
        LogFactory.getLog( InquireCSVAttributes.class );

    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/jobs/job/action/Attic/InquireCSVAttributes.java,v 1.1.4.1.2.4 2007/06/26 17:06:14 asmith Exp $";

    /**
     * Holds the job step read from the request and, after a successful inquiry, the service's
     * result. render formats whatever it holds.
     */
    private CSVAttrDataImpl m_csvAttributeData;
    /**
     * Null unless execute failed. render copies it onto the result node.
     */
    private Exception m_exception;
    /**
     * Set only after a successful inquiry, so it stays null whenever m_exception is set.
     */
    private String m_message;

    /**
     * This is where the action is actually executed.
     *
     * @param _request  the HTTP request that caused the execution.
     * @param _response the HTTP response which will be returned to the client.
     * @throws Exception
     */
    public void execute(
        HttpServletRequest _request,
        HttpServletResponse _response )
        throws Exception
    {
        /*
         * Get the appropriate information from the request and execute the
         * necessary business methods
         */
        String rmid = _request.getUserPrincipal().getName();
        UserProfile userProfile =
            AgentContainerFactory
                .getInstance()
                .createUserProfile( rmid );

        //Create a new object to hold the results
        m_csvAttributeData = new CSVAttrDataImpl();

        // Every failure below, including a wrong content type, is caught at the end and kept in
        // m_exception. execute then returns normally and render reports the error.
        try
        {

            //Check for valid content type
            String contentType = _request.getContentType();
            // Accepts any type beginning with text/xml, such as "text/xml; charset=UTF-8".
            // Anything else, or no type, raises the content-type error below.
            if ( contentType != null && contentType.startsWith( "text/xml" ) )
            {

                if ( log.isDebugEnabled() )
                {
                    log.debug( "execute(): parsing xml request" );
                }
                try
                {
                    DocumentBuilderFactory factory
                        = DocumentBuilderFactory.newInstance();
                    //Keep external entities out of the request document
                    factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
                    factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
                    factory.setXIncludeAware( false );
                    // With entity expansion off, entity references stay as reference nodes in the
                    // tree rather than being replaced by their text.
                    factory.setExpandEntityReferences( false );
                    DocumentBuilder parser = factory.newDocumentBuilder();
                    Document xmlDoc = parser.parse( _request.getInputStream() );

                    // Tag names are matched literally. Only the first JOBSTEP element is used and
                    // any others are ignored.
                    NodeList jobStepNodes = xmlDoc.getElementsByTagName( "JOBSTEP" );
                    if ( jobStepNodes == null
                         || jobStepNodes.getLength() == 0 )
                    {
                        // A request with no JOBSTEP element fails here and reaches the outer catch
                        // like any other error.
                        throw new ComponentNotFoundException(
                            "JOBSTEP",
                            "InquireCSVAttributes:execute(): No JOBSTEP Node in XML request." );
                    }
                    AttributeReader attributes = new AttributeXmlReader(
                        jobStepNodes.item( 0 ).getAttributes() );

                    JobStepDataImpl jobStep = new JobStepDataImpl();
                    JobStepDataImpl.getJobStepDataImplFromAttributeReader(
                        jobStep,
                        attributes );

                    // The job step must be on the holder before the inquiry, since the holder
                    // itself is what is passed to the service.
                    m_csvAttributeData.setJobStep( jobStep );

                }
                catch ( IOException ioe )
                {
                    // Parser failures are rethrown as XMLParserException, which the outer catch
                    // then records. The inquiry is not attempted.
                    throw new XMLParserException(
                        "InquireCSVAttributes",
                        "InquireCSVAttributes:execute(): IOException occurred while parsing xml.",
                        ioe );
                }
                catch ( SAXException se )
                {
                    throw new XMLParserException(
                        "InquireCSVAttributes",
                        "InquireCSVAttributes:execute(): Unable to parse xml.",
                        se );

                }
                catch ( ParserConfigurationException pce )
                {
                    throw new XMLParserException(
                        "InquireCSVAttributes",
                        "InquireCSVAttributes:execute(): DocumentBuilder cannot be created that satisfies the requested configuration.",
                        pce );
                }

                JobService jobService;
                jobService =
                    JobServiceFactory.getJobService();
                // The service's result replaces the holder. A result of another type fails the
                // cast, and that ClassCastException is recorded like any other error.
                m_csvAttributeData =
                    ( CSVAttrDataImpl ) jobService.inquireCsvAttributes(
                        m_csvAttributeData,
                        userProfile );

                //finish off
                m_message = "Inquiry Complete";

                if ( log.isDebugEnabled() )
                {
                    log.debug( "execute(): request completed" );
                    log.debug( "execute(): csv attributes retrieved" );
                }

            }
            else
            {
                throw new ComponentNotFoundException(
                    "content-type",
                    "InquireCSVAttributes:execute(): Invalid content " +
                    "type in HttpServletRequest." );
            }
        }
        catch ( Exception e )
        {
            // Logged unconditionally, unlike the debug messages, which are guarded.
            log.error( ExceptionLogFormatter.format( e ) );
            m_exception = e;
        }
    }


    /**
     * This is where the results of execute() must be put into a response
     * string, appropriate to the running presentation layer.
     *
     * @param _request  the HTTP request that caused the execution.
     * @param _response the HTTP response which will be returned to the client.
     */
    public void render(
        HttpServletRequest _request,
        HttpServletResponse _response )
        throws Exception
    {
        if ( log.isDebugEnabled() )
        {
            log.debug( "render(): rendering response" );
        }

        // Set before getWriter so the writer's encoding follows the declared content type.
        _response.setContentType( "text/xml" );

        //Create the formatter that will render the results
        CSVAttributeFormatter formatter =
            new CSVAttributeFormatter();

        //Get the results that were saved during execute
        ActionResult result = new ActionResult( "InquireCSVAttributes" );

        List<SimpleActionResultNode> resultNodes
            = new ArrayList<SimpleActionResultNode>();

        // Exactly one result node is rendered, whether execute succeeded or failed. On failure it
        // holds the empty holder or the job step read before the error.
        SimpleActionResultNode resultNode =
            formatter.createSimpleActionResultNodes( m_csvAttributeData );

        resultNode.setException( m_exception );
        resultNode.setMessage( m_message );
        resultNodes.add( resultNode );

        //Create an ActionNodeResult from the NodeList
        result.setNodeList( resultNodes );

        //Render the results into a string and place them into managed
        //HttpServletResponse object.
        try
        {
            String resultXmlString = result.render();

            PrintWriter out = _response.getWriter();
            out.print( resultXmlString );

        }
        catch ( IOException ioe )
        {
            // Write failures surface as an unchecked exception.
            throw new RuntimeException(
                "InquireCSVAttributes:render(): an IOException occurred." );
        }
    }
}
