/*
 * Builds one HTML 4.01 page listing a directory of actions. The title and heading come from the
 * catalog resource bundle unless they are set. The page has one header row from the bean's
 * headers, then one row per action with its id and description. Every text is escaped and null is
 * written as empty. A describable action's id links back to the servlet, with the id as a query
 * parameter.
 */
package com.lorrovia.rdtech.shared.action.catalog;

import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.shared.action.util.ActionUtils;

import java.util.Collection;

/**
 * Renders a DirectoryBean as an HTML page: a table with one header row and one row per action.
 * The action id of a describable action links to its usage page.
 */
public class HtmlDirectoryFormat implements DirectoryFormat
{
    /**
     * Empty by default, so links are relative: "?" followed by the action parameter and id.
     */
    private String m_servletUrl = "";
    private String m_titleName;
    private String m_headerName;

    public HtmlDirectoryFormat()
    {
        // The defaults are the bundle texts for USAGE_TITLE_KEY and USAGE_HEADER_KEY; setTitleName
        // and setHeaderName replace them.
        m_titleName = ActionUtils.getResourceString(CatalogConstants.RESOURCE_BUNDLE_KEY,
                                                    CatalogConstants.USAGE_TITLE_KEY);
        m_headerName = ActionUtils.getResourceString(CatalogConstants.RESOURCE_BUNDLE_KEY,
                                                     CatalogConstants.USAGE_HEADER_KEY);
    }

    public String format(DirectoryBean _bean)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
        sb.append("<HTML>\n<HEAD>\n<TITLE>").append(escapeHtml(m_titleName)).append("</TITLE>\n</HEAD>\n");
        sb.append("<BODY>\n<H1>").append(escapeHtml(m_headerName)).append("</H1>\n");
        sb.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"2\">\n<tr>");
        Collection<String> headers = _bean.getHeaders();
        // Header cells follow the bean's header order; each row always writes two cells, the id
        // and the description.
        for (String header : headers)
        {
            sb.append("<th>").append(escapeHtml(header)).append("</th>");
        }
        sb.append("</tr>\n");
        Collection<DirectoryBeanRow> rows = _bean.getRows();
        for (DirectoryBeanRow row : rows)
        {
            sb.append("<tr><td>");
            if (row.getIsDescribable())
            {
                // The whole href, servlet URL plus query, goes through the same escaping as the
                // cell text.
                sb.append("<A href=\"")
                  .append(escapeHtml(m_servletUrl + "?" + StdParm.Action.id + "=" + row.getActionId()))
                  .append("\">").append(escapeHtml(row.getActionId())).append("</A>");
            }
            else
            {
                sb.append(escapeHtml(row.getActionId()));
            }
            sb.append("</td><td>").append(escapeHtml(row.getDescription())).append("</td></tr>\n");
        }
        sb.append("</table>\n</BODY>\n</HTML>\n");
        return sb.toString();
    }

    public void setServletUrl(String _servletUrl)
    {
        // Null becomes empty, so format never writes "null" into a link.
        m_servletUrl = (_servletUrl == null) ? "" : _servletUrl;
    }

    public void setTitleName(String _titleName)
    {
        m_titleName = (_titleName == null) ? "" : _titleName;
    }

    public void setHeaderName(String _headerName)
    {
        m_headerName = (_headerName == null) ? "" : _headerName;
    }

    private static String escapeHtml(String _text)
    {
        // Null maps to empty before escaping, so a row with no description still renders.
        return (_text == null) ? "" : Usage.escapeHtml(_text);
    }
}
