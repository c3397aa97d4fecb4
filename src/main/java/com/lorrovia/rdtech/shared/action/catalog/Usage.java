/*
 * Implements an action that describes the catalog or a single action, in two steps. execute reads
 * the Action and Display request parameters, looks up the target action, and stores the target,
 * its normalized id, the display type and the servlet URL in instance fields. render then reads
 * those fields, so it depends on an earlier execute on the same instance. With no action requested
 * it writes the whole directory through a DirectoryBean in HTML or XML. Otherwise it hands off to
 * a describable target's own usage method, or writes a fallback page. This action's own usage page
 * passes its values through request attributes that displayUsagePage reads back.
 */
package com.lorrovia.rdtech.shared.action.catalog;

import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.shared.action.Action;
import com.lorrovia.rdtech.shared.action.ActionCatalog;
import com.lorrovia.rdtech.shared.action.DescribableAction;
import com.lorrovia.rdtech.shared.action.GenericAction;
import com.lorrovia.rdtech.shared.action.exception.ActionCatalogActionNotFoundException;
import com.lorrovia.rdtech.shared.action.exception.ActionCatalogException;
import com.lorrovia.rdtech.shared.action.exception.ActionCatalogUsageException;
import com.lorrovia.rdtech.shared.action.exception.ActionException;
import com.lorrovia.rdtech.shared.action.util.ActionUtils;
import com.lorrovia.rdtech.shared.util.ServletUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  Generates a directory of actions that are cataloged or generates
 *  descriptions for describable actions.
 *
 */

public class Usage
    extends GenericAction
    implements DescribableAction
{

    /**
     * Source control identification string.
     */
    public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/rdtech/shared/action/catalog/Attic/Usage.java,v 1.1.4.1.2.1 2008/12/11 08:26:06 builder Exp $";

//----------------------------------------------------------------------------
//  Public Methods.
//----------------------------------------------------------------------------

    @SuppressWarnings("unchecked")
    public void execute(HttpServletRequest _request,
                        HttpServletResponse _response)
    {
        Map<String, String> _parms = ServletUtils.getRequestParameterMap(_request);

        // Reset on every call so a target from an earlier request is never rendered; an empty id
        // is how render tells "nothing requested" from "requested but not found".
        m_targetActionId = "";
        m_targetAction = null;

        // Computed here and kept so render can pass it to the directory format without the URL
        // being rebuilt.
        m_servletUrl = getServletUrl(_request);

        String action  = _parms.get(StdParm.Action.id);
        String display = _parms.get(StdParm.Display.id);

        //  Get the target action Id and localize it into a java class.

        if (action != null)
        {
            // The stored id is the normalized form, so render's not-found message shows that form
            // and not the raw parameter.
            m_targetActionId = ActionUtils.getNormalizedActionId(action);
            try
            {
                ActionCatalog actionCatalog =
                    ActionUtils.getActionCatalog(_request);
                m_targetAction =
                    actionCatalog.findAction(m_targetActionId);
            }
            catch (ActionCatalogException e)
            {
                // A failed lookup leaves the target null while the id is non-empty, which makes
                // render throw a not-found exception instead of listing the directory.
                m_targetAction = null;
            }
        }

        //  Find the display type.

        if (display != null)
        {
            try
            {
                // The value is uppercased first, so for example display=detail is looked up as
                // DETAIL; if the lookup throws a RuntimeException, LIST is used instead.
                m_displayType = StdConst.UsageDisplayType.getValue(
                                   display.toUpperCase());
            }
            catch (RuntimeException e)
            {
                m_displayType = StdConst.UsageDisplayType.LIST;
            }
        }
        else
        {
            // With no Display parameter at all, the HTML table form is the default.
            m_displayType = StdConst.UsageDisplayType.TABLE;
        }
    }

    private String getServletUrl (HttpServletRequest _request)
    {
        return _request.getScheme() +
            "://" + _request.getServerName() +
            ":" + _request.getServerPort() +
            _request.getContextPath() +
            _request.getServletPath() + "/" +
            this.getActionId();
    }

    /**
     * Chooses one of three outputs from the fields set by execute: an exception or the directory
     * when there is no target, the target's own usage when it is describable, and a generic page
     * otherwise.
     */
    public void render(HttpServletRequest _request,
            HttpServletResponse _response)
        throws ActionException
    {
        //  Make sure the action is valid.

        if ( m_targetAction == null )
        {
            // A non-empty id with no target means the lookup in execute failed; the id is attached
            // as a message argument for the exception.
            if ( !m_targetActionId.equals("") )
            {
                //  The action passed in was non-null but not found.
                ActionCatalogActionNotFoundException acanfException =
                    new ActionCatalogActionNotFoundException(
                            "Unable to find action " + m_targetActionId);
                Object[] args = {m_targetActionId};
                acanfException.setMessageArguments(args);
                throw acanfException;
            }

            //  The action passed in defaulted to this one.

            try
            {
                // Reached only when no Action parameter was given, so the full catalog is listed.
                ActionCatalog actionCatalog =
                    ActionUtils.getActionCatalog(_request);
                DirectoryBean bean = new DirectoryBean(actionCatalog);
                DirectoryFormat directory;
                // TABLE gives HTML, DETAIL gives the detailed XML structure, and every other
                // value, LIST included, gives the default XML; the content type is set before
                // getWriter is called.
                switch ( m_displayType )
                {
                    case TABLE :
                        _response.setContentType("text/html");
                        directory = new HtmlDirectoryFormat();
                        break;
                    case DETAIL :
                        _response.setContentType("text/xml");
                        directory = new XmlDirectoryFormat(
                                        XmlDirectoryFormat.Structure.DETAILED);
                        break;
                    default :
                        _response.setContentType("text/xml");
                        directory = new XmlDirectoryFormat();
                        break;
                }
                // Only the servlet URL is set on the format here; the title and header names are
                // left as the format sets them.
                directory.setServletUrl(m_servletUrl);
                String out = directory.format(bean);
                PrintWriter writer = _response.getWriter();
                writer.print(out);
            }
            catch (java.io.IOException e)
            {
                // getWriter can throw IOException; it is wrapped so callers see only
                // ActionException subtypes.
                throw new ActionCatalogUsageException(
                    "Error displaying usage catalog", e);
            }
        }
        else
        if ( m_targetAction instanceof DescribableAction )
        {
            // A describable target writes its own usage output to the same response.
            DescribableAction dAction = (DescribableAction) m_targetAction;
            dAction.usage(_request, _response);
        }
        else
        {
            try
            {
                // displayDefaultUsage reads the id back from this attribute, so it must be set
                // first.
                _request.setAttribute("ACTIONID", m_targetActionId);
                displayDefaultUsage(_request, _response);
            }
            catch (java.io.IOException e)
            {
                throw new ActionCatalogUsageException(
                        "Error displaying non-describable usage", e);
            }
        }
    }

    /**
     *  Get the description of this action.
     *  @return String containing a description of the action.
     */

    public String getDescription ( )
    {
        // The text comes from the catalog resource bundle; this is also the text DirectoryBeanRow
        // shows for this action in the directory.
        return 
            ActionUtils.getResourceString(
                    CatalogConstants.RESOURCE_BUNDLE_KEY,
                    CatalogConstants.USAGE_DESCRIPTION_KEY);
    }

    /**
     *  Displays a description of this action to the indicated output
     *  stream.
     *  @param  _request   HttpServletRequest to be used.
     *  @param  _response  HttpServletResponse to be used.
     */

    public void usage (HttpServletRequest _request,
            HttpServletResponse _response)
        throws ActionException
    {
        // All four attributes must be set before displayUsagePage runs, since that method reads
        // its values only from the request.
        try
        {
            String servletURL = getServletUrl(_request);

            // The sample is another describable action from the catalog, so one of the sample
            // links shows a real description.
            _request.setAttribute("SAMPLEID",
                                  getSampleDescribableActionId(_request));
            _request.setAttribute("ACTIONID", getActionId());
            _request.setAttribute("DESCRIPTION", getDescription());
            _request.setAttribute("SERVLETURL", servletURL);

            displayUsagePage(_request, _response);
        }
        catch (java.io.IOException e)
        {
            throw new ActionCatalogUsageException(
                    "Error displaying usage of usage action", e);
        }
    }

//----------------------------------------------------------------------------
//  Private Methods.
//----------------------------------------------------------------------------

    private void displayUsagePage(HttpServletRequest _request,
            HttpServletResponse _response)
        throws java.io.IOException
    {
        PrintWriter printWriter = _response.getWriter();

        String sampleId   = (String) _request.getAttribute("SAMPLEID");
        String actionId   = (String) _request.getAttribute("ACTIONID");
        String description= (String) _request.getAttribute("DESCRIPTION");
        // Only the URL is escaped, since it is placed inside href attributes; the id, description
        // and resource texts are written as they are.
        String servletUrl =
            escapeHtml((String) _request.getAttribute("SERVLETURL"));

        String usageTitle =
            ActionUtils.getResourceString(
                    CatalogConstants.RESOURCE_BUNDLE_KEY,
                    CatalogConstants.USAGE_USAGE_TITLE_KEY);
        String usageHeader =
            ActionUtils.getResourceString(
                    CatalogConstants.RESOURCE_BUNDLE_KEY,
                    CatalogConstants.USAGE_USAGE_HEADER_KEY);
        String usageUsage =
            ActionUtils.getResourceString(
                    CatalogConstants.RESOURCE_BUNDLE_KEY,
                    CatalogConstants.USAGE_USAGE_USAGE_KEY);
        String usageSample =
            ActionUtils.getResourceString(
                    CatalogConstants.RESOURCE_BUNDLE_KEY,
                    CatalogConstants.USAGE_USAGE_SAMPLE_KEY);

        printWriter.println(
            "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
        printWriter.println("<HTML>");
        printWriter.println("<HEAD>");
        printWriter.println(
            "<META http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">");
        printWriter.print("<TITLE>");
        printWriter.print(usageTitle);
        printWriter.println("</TITLE>");
        printWriter.println("</HEAD>");
        printWriter.println("<BODY>");

        printWriter.println(
            "<H1>" + usageHeader + "</H1>");
        printWriter.println(
            "<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">");
        printWriter.println("<tbody>");

        printWriter.println("<tr>");
        printWriter.println("<td valign=\"top\">");

        printWriter.println("<b>" + actionId + "</b>" + "<br>");
        printWriter.println("<i>" + description + "</i>" + "<br>");

        // Writes the request syntax: the servlet URL, then an optional Action parameter, then a
        // Display parameter with TABLE, LIST and DETAIL as its choices.
        printWriter.print(
            usageUsage + ": "
            + servletUrl + "[?"
            + StdParm.Action.id + "=&ltActionId&gt" + "/?"
            + StdParm.Display.id + "{"
            + StdConst.UsageDisplayType.TABLE + "|"
            + StdConst.UsageDisplayType.LIST + "|"
            + StdConst.UsageDisplayType.DETAIL
            + "}]" + "<br>"
            + "</td>");

        printWriter.println("</tr>");

        printWriter.println("<tr><td valign=\"top\">");
        // First sample: the bare servlet URL; with no parameters, execute picks TABLE and render
        // lists the directory.
        printWriter.println(
            usageSample + ": "
            + "<A href=\""
            + servletUrl + "\"/>"
            + servletUrl + "</A>");
        printWriter.print("</td></tr>");

        printWriter.println("<tr><td valign=\"top\">");
        // Second sample: asks for the usage of the sample action, which render hands off to that
        // action's usage method.
        printWriter.print(
            usageSample + ": "
            + "<A href=\""
            + servletUrl + "?"
            + StdParm.Action.id + "="
            + sampleId + "\">"
            + servletUrl + "?"
            + StdParm.Action.id + "="
            + sampleId + "</A>");
        printWriter.println("</td></tr>");

        printWriter.println("<tr><td valign=\"top\">");
        // Third sample: the directory in the LIST display type, which render writes as default
        // XML.
        printWriter.print(
            usageSample + ": "
            + "<A href=\""
            + servletUrl + "?"
            + StdParm.Display.id + "="
            + StdConst.UsageDisplayType.LIST + "\">"
            + servletUrl + "?"
            + StdParm.Display.id + "="
            + StdConst.UsageDisplayType.LIST + "</A>");
        printWriter.println("</td></tr>");

        printWriter.println("</tbody>");
        printWriter.println("</table></BODY></HTML>");
    }

    /**
     * Fallback page for a cataloged action that is not describable; it reads the action id from
     * the ACTIONID request attribute set by render.
     */
    private void displayDefaultUsage(HttpServletRequest _request,
            HttpServletResponse _response)
        throws java.io.IOException
    {
        PrintWriter printWriter = _response.getWriter();

        String actionId = (String) _request.getAttribute("ACTIONID");

        String usageTitle =
            ActionUtils.getResourceString(
                    CatalogConstants.RESOURCE_BUNDLE_KEY,
                    CatalogConstants.DEFAULT_USAGE_TITLE_KEY);
        String usageHeader =
            ActionUtils.getResourceString(
                    CatalogConstants.RESOURCE_BUNDLE_KEY,
                    CatalogConstants.DEFAULT_USAGE_HEADER_KEY);
        String usageAction =
            ActionUtils.getResourceString(
                    CatalogConstants.RESOURCE_BUNDLE_KEY,
                    CatalogConstants.DEFAULT_USAGE_ACTION_KEY);
        String usageNoDescription =
            ActionUtils.getResourceString(
                    CatalogConstants.RESOURCE_BUNDLE_KEY,
                    CatalogConstants.DEFAULT_USAGE_NO_DESCRIPTION_KEY);

        printWriter.println(
            "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">");
        printWriter.println("<HTML>");
        printWriter.println("<HEAD>");
        printWriter.println(
            "<META http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">");
        printWriter.print(
            "<TITLE>" + usageTitle + "</TITLE>");
        printWriter.println("</HEAD>");
        printWriter.println("<BODY>");
        printWriter.print(
            "<H1>" + usageHeader + "</H1>");
        printWriter.print("<P>");
        // The id is the normalized id from execute, set between the localized action and
        // no-description texts.
        printWriter.print(usageAction + " " + actionId + " " + usageNoDescription);
        printWriter.println("</P>");
        printWriter.println("</BODY></HTML>");
    }

    /**
     * Replaces the five characters that are special in HTML text and attributes with entities;
     * null returns null. For example a<b&"c becomes a&lt;b&amp;&quot;c, and all other characters
     * are copied unchanged.
     */
    static String escapeHtml (String _text)
    {
        if (_text == null)
            return null;
        // Sized to the input length, since output is at least that long.
        StringBuilder sb = new StringBuilder(_text.length());
        for (int i = 0; i < _text.length(); i++)
        {
            char c = _text.charAt(i);
            switch (c)
            {
                case '&'  : sb.append("&amp;");  break;
                case '<'  : sb.append("&lt;");   break;
                case '>'  : sb.append("&gt;");   break;
                case '"'  : sb.append("&quot;"); break;
                case '\'' : sb.append("&#39;");  break;
                default   : sb.append(c);        break;
            }
        }
        return sb.toString();
    }

    /**
     * Walks the catalog's action list in the order it is returned and picks the first describable
     * action whose id differs from this action's id. If none qualifies, or any call throws, this
     * action's own id is used, so the sample link always has a value.
     */
    private String getSampleDescribableActionId (HttpServletRequest _request)
    {
        ActionCatalog actionCatalog = ActionUtils.getActionCatalog(_request);
        String sampleId = this.getActionId();

        try
        {
            List actionList = actionCatalog.getActionList();
            Iterator iterator = actionList.iterator();
            while (iterator.hasNext())
            {
                String testId = (String) iterator.next();
                Action testAction;
                // Every id in the list is looked up, so each check goes through the catalog's
                // findAction.
                testAction = actionCatalog.findAction(testId);
                // instanceof is false for a null result, so a null lookup is simply skipped.
                if ((testAction instanceof DescribableAction))
                {
                    //  Try to find a different non-usage action
                    //  that is describable and pick it as the sample.

                    if (!testId.equals(this.getActionId()))
                    {
                        sampleId = testId;
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any exception from the listing or a lookup drops the search; a sample found before
            // the exception is never lost, because the loop breaks as soon as one is chosen.
            sampleId = this.getActionId();
        }

        return sampleId;
    }

//----------------------------------------------------------------------------
//  Private Members.
//----------------------------------------------------------------------------

    /**
     * The target action to be described.
     */
    private Action m_targetAction;

    /**
     * The id of the target action to be described.
     */
    private String m_targetActionId;

    /**
     * The servlet url that was used to generate this directory.
     */
    private String m_servletUrl;

    /**
     * The type of display to be generated.
     */
    private StdConst.UsageDisplayType m_displayType;

}
