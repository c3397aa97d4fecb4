/*
 * Front servlet of the action framework. init builds the configuration and action catalog through
 * factories named by init parameters and stores them, with an exception handler, in the servlet
 * context. Each GET or POST then takes the first path segment as the action name, lets
 * RequestHandlerFactory choose a synchronous or asynchronous handler, and passes any failure to
 * the stored exception handler. Trust credentials are stored from the request before handling and
 * cleared afterwards, whatever the outcome.
 */
package com.lorrovia.rdtech.shared.action;

import com.lorrovia.ios.authen.SecureHttpServlet;
import com.lorrovia.rdtech.shared.action.catalog.ActionCatalogFactory;
import com.lorrovia.rdtech.shared.action.config.Configuration;
import com.lorrovia.rdtech.shared.action.config.ConfigurationFactory;
import com.lorrovia.rdtech.shared.action.exception.handler.ExceptionHandler;
import com.lorrovia.rdtech.shared.action.exception.handler.ExceptionHandlerFactory;
import com.lorrovia.rdtech.shared.config.ConfigurationLocator;
import com.lorrovia.rdtech.shared.trust.TrustManagerFactory;

import java.io.IOException;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.configuration.web.ServletConfiguration;

public class Controller extends SecureHttpServlet
{
	/**
	 * Factory classes used when the matching init parameter is absent; either can be replaced by
	 * naming another class in the servlet's init parameters.
	 */
	private static final String DEFAULT_CONFIG_FACTORY_CLASS =
			"com.lorrovia.rdtech.shared.action.config.DefaultConfigurationFactory";
	private static final String CONFIG_FACTORY_INIT_PARAM = "ConfigurationFactory";

	private static final String DEFAULT_EXCEPTION_HANDLER_FACTORY =
			"com.lorrovia.rdtech.shared.action.exception.handler.DefaultExceptionHandlerFactory";
	private static final String EXCEPTION_HANDLER_INIT_PARAM = "ExceptionHandler";

	public void init( ServletConfig _config ) throws ServletException
	{

		super.init(_config);
		
		// Registers the servlet's init parameters as runtime configuration with
		// ConfigurationLocator before any factory is built.
		ConfigurationLocator.registerRuntimeConfiguration(new ServletConfiguration(_config));	

		String configFacName = _config.getInitParameter(CONFIG_FACTORY_INIT_PARAM);
		if (configFacName == null)
		{
			configFacName = DEFAULT_CONFIG_FACTORY_CLASS;
		}
		
		String handlerFactoryName = _config.getInitParameter(EXCEPTION_HANDLER_INIT_PARAM);
		if (handlerFactoryName == null)
		{
			handlerFactoryName = DEFAULT_EXCEPTION_HANDLER_FACTORY;
		}

		// Both factories are loaded by class name and made with their no-argument constructor; a
		// missing class, a class of the wrong type or a failing factory all end as a
		// ServletException, so the servlet does not start.
		try
		{
			//Create configuration
			ConfigurationFactory cfgFactory =
					(ConfigurationFactory)Class.forName(configFacName).newInstance();
			Configuration configuration= cfgFactory.getConfiguration(_config.getServletContext());

			// The catalog has to be created from the configuration before getActionCatalog can
			// return it.
			ActionCatalogFactory.CreateActionCatalog(configuration);
					
			ActionCatalog actionCatalog = ActionCatalogFactory.getActionCatalog();
			
			ExceptionHandlerFactory errFactory =
					(ExceptionHandlerFactory)Class.forName(handlerFactoryName).newInstance();
			ExceptionHandler handler =
					errFactory.getHandler();

			//Place action catalog in servlet context so that all servlets
			//have visibility to it.
			_config.getServletContext().setAttribute(ActionConstants.ACTION_CATALOG_KEY, actionCatalog);
			// These attributes are what ActionRequestHandler, the asynchronous handler and the
			// catch block in doPost read back on each request.
			_config.getServletContext().setAttribute(ActionConstants.CONFIGURATION_KEY, configuration);
			_config.getServletContext().setAttribute(ActionConstants.EXCEPTION_HANDLER_KEY, handler);
		}
		catch(Exception e)
		{
			throw new ServletException("Unable to initialize action framework", e);
		}
	}

	public void doGet(HttpServletRequest _request, 
							HttpServletResponse _response) throws ServletException, IOException
	{
		// GET and POST are handled the same way.
		doPost(_request, _response);	
	}

	public void doPost(HttpServletRequest _request, HttpServletResponse _response)
								throws ServletException, IOException
	{
		// Stored first so the credentials are in place while the action runs; the finally block
		// clears them even when handling fails.
		TrustManagerFactory.getTrustManager().storeTrustCredentials(_request);
		
		String actionString = null;

		String pathInfo = _request.getPathInfo();

		// Only the first path segment names the action, upper-cased: path info /report/extra gives
		// REPORT, while for path info / nothing remains after the slash, so actionString stays
		// null and is passed on as null.
		if (pathInfo != null && !"".equals(pathInfo))
		{
			StringTokenizer tokenizer = new StringTokenizer(
					_request.getPathInfo().substring(1), "/");
			
			if (tokenizer.hasMoreTokens())
			{
				actionString = tokenizer.nextToken().toUpperCase();
				log("Action String: " + actionString);
			}
		}

		try
		{
			RequestHandler handler = RequestHandlerFactory.getInstance(_request);

			handler.executeRequest(actionString, _request, _response);
		}
		catch(Exception e)
		{
			// Any exception from choosing or running the handler is passed, with the request and
			// response, to the exception handler stored by init, and nothing is rethrown from
			// here.
			ExceptionHandler errHandler =
					(ExceptionHandler)_request.getSession().getServletContext().
					getAttribute(ActionConstants.EXCEPTION_HANDLER_KEY);
			
			errHandler.handleException(e, _request, _response);
		}
		finally
		{
			TrustManagerFactory.getTrustManager().clearTrustCredentials();
		}
	}
}
