/*
 * Handles a servlet request for a view of a file in two calls that must run in order: execute,
 * then render. execute builds a user profile from the request principal, copies the recognised
 * standard parameters into a FileViewDataImpl, and asks FileViewServiceImpl for the view, catching
 * any failure. The request data and either the returned view or the caught exception are kept in
 * one FileViewInstanceWrapper inside m_fileViews, which is instance state shared between the two
 * calls. render reads that wrapper, hands it to FileViewFormatter and writes the resulting XML to
 * the response.
 */
package com.lorrovia.ios.fileview.action;

import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.agent.container.AgentContainerFactory;
import com.lorrovia.ios.common.format.ExceptionLogFormatter;
import com.lorrovia.ios.common.format.SimpleActionResult;
import com.lorrovia.ios.common.impl.ComponentNotFoundException;
import com.lorrovia.ios.fileview.FileViewDataImpl;
import com.lorrovia.ios.fileview.FileViewInstanceWrapper;
import com.lorrovia.ios.fileview.FileViewService;
import com.lorrovia.ios.fileview.impl.FileViewServiceImpl;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* Processes the IOS view file request.
* <br/>
*/
public class FileView extends GenericAction implements Action {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/fileview/action/Attic/FileView.java,v 1.1.4.1.2.7 2008/11/03 03:05:33 builduser Exp $";

	private static final Log log = LogFactory.getLog(FileView.class);

	/**
	 * Filled by execute with exactly one wrapper; render reads only the first entry, so execute
	 * must have run on this instance before render is called.
	 */
	List<FileViewInstanceWrapper> m_fileViews;

	   /**
	    * executes the action
	    * implements abstract in parent class
	    * @param _request http servlet request
	    */
	   @Override
	   public void execute( HttpServletRequest _request, HttpServletResponse _response) throws Exception
	   {
	      Map<String, String> stdParms = StdParm.getStdParms();

	      // Request parameters are gathered against the standard parameter set; only the five keys
	      // matched in the loop below are taken from this map.
	      Map paramMap = ServletUtils.getRequestParameterMap( _request, stdParms);

	      // The check keeps the formatted parameter dump from being built when debug logging is
	      // off.
	      if (log.isDebugEnabled())
	      {
	         log.debug("execute(): executing request");
	         String logStr = LoggingHelper.formatHeader("REQUEST PARAMETERS") +
	               LoggingHelper.formatParameterMap( paramMap);
	         log.debug("execute(): " + logStr);
	      }

	      //read access rmid
	      //convert rmid into UserProfile
	      String rmid = _request.getUserPrincipal().getName();
	      // The principal name of the authenticated request becomes the profile passed to the
	      // service; without a profile the request stops with ComponentNotFoundException before
	      // any view data is built.
	      UserProfile userProfile = AgentContainerFactory.getInstance().createUserProfile( rmid);
	      if (userProfile == null)
	      {
	         throw new ComponentNotFoundException( "userProfile", "FileDef:execute:unable to generate user profile.");
	      }
	      //create file view service data
	      FileViewDataImpl fileViewData = new FileViewDataImpl();

	      //copy request parameters into the view data
	      Set entries = paramMap.keySet();
	      Iterator i = entries.iterator();
	      // Keys are compared ignoring case, so productline and PRODUCTLINE both set the product
	      // line; if two keys differ only in case, the one iterated last wins. Keys matching none
	      // of the five ids are ignored.
	      while ( i.hasNext() )
	      {
	         String entry = ( String ) i.next();

	         if ( StdParm.ProductLine.id.equalsIgnoreCase(entry) )
	         {
	            fileViewData.setProdLine( (String) paramMap.get( entry ) );
	         }
	         else if ( StdParm.DataArea.id.equalsIgnoreCase(entry) )
	         {
	            fileViewData.setDataArea( (String) paramMap.get( entry ) );
	         }
	         else if ( StdParm.FileName.id.equalsIgnoreCase(entry) )
	         {
	        	 fileViewData.setFileName( (String) paramMap.get( entry ) );
	         }
	         else if ( StdParm.FilePrefix.id.equalsIgnoreCase(entry) )
	         {
	            fileViewData.setFilePrefix( (String) paramMap.get( entry ) );
	         }
	         else if ( StdParm.SECTION.id.equalsIgnoreCase(entry) )
	         {
	            fileViewData.setSection( (String) paramMap.get( entry ) );
	         }
	      }


	      // init list of output objects
	      FileViewInstanceWrapper currentInstance = new FileViewInstanceWrapper();
	      currentInstance.fileViewData = fileViewData;
	      // A new list on every call, so a result left on this instance by an earlier call is
	      // replaced rather than added to.
	      m_fileViews = new ArrayList<FileViewInstanceWrapper>();
	      m_fileViews.add( currentInstance);

	      FileViewService fileViewService = new FileViewServiceImpl();

	      try {
	         // On success the wrapper's data is replaced by what the service returns, which may be
	         // null; the debug message below allows for that.
	         currentInstance.fileViewData = fileViewService.fileView( fileViewData, userProfile);
	         if (log.isDebugEnabled())
	         {
	            log.debug("execute(): request completed");
	            String logStr = LoggingHelper.formatHeader("FILE DATA") +
	            (currentInstance.fileViewData != null ? currentInstance.fileViewData.toString() : "null");
	            log.debug("execute(): file view retrieved" +  logStr);
	         }
	      } catch (Exception e) {
	         // The failure is not rethrown: the wrapper keeps the original request data plus the
	         // exception, and render then writes error XML instead of a file view.
	         if (log.isErrorEnabled())
	            log.error(ExceptionLogFormatter.format( e));
	         currentInstance.exception = e;
	      }
	   }

	   /**
	    * render results
	    * adhere to abstract in parent class
	    * output the view data
	    * @param _request http servlet request
	    * @param _response http servlet response
	    * @throws Exception
	    */
	   @Override
	   public void render( HttpServletRequest  _request, HttpServletResponse _response) throws Exception
	   {
	      if (log.isDebugEnabled())
	         log.debug("render(): rendering response");

	      _response.setContentType("text/xml");

	      SimpleActionResult result = new SimpleActionResult( "FileView");

	      // always assume at least one
	      Iterator<FileViewInstanceWrapper> fileViewWrappers = m_fileViews.iterator();
	      // Only the first wrapper is rendered; next() would throw NoSuchElementException on an
	      // empty list, which execute prevents by always adding one.
	      FileViewInstanceWrapper fileViewWrapper = fileViewWrappers.next();
	      FileViewFormatter fileViewFormatter = new FileViewFormatter( fileViewWrapper.fileViewData);
	      fileViewFormatter.setException( fileViewWrapper.exception);
	      result.setResultNode(fileViewFormatter);

	      // renderer writes out the data
	      try
	      {
	         // The whole document is built as a string before anything is written, so a failure
	         // while formatting leaves the response body unwritten.
	         String resultXmlString = result.render();
	         PrintWriter out = _response.getWriter();
	         out.print( resultXmlString);
	         _response.setContentLength(resultXmlString.length());
	      }
	      catch( IOException ie)
	      {
	         // An IOException from getWriter or printing is rethrown unchecked, with the original
	         // as its cause.
	         throw new RuntimeException("IOException caught in FileView.render", ie);
	      }
	   } // end of render method


}
