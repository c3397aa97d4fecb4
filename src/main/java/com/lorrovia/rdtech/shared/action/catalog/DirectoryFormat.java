/*
 * Contract for rendering a DirectoryBean as text, given a servlet URL, title and header.
 */
package com.lorrovia.rdtech.shared.action.catalog;

public interface DirectoryFormat
{
    public String format(DirectoryBean directory);

    public void setServletUrl(String servletUrl);

    public void setTitleName(String titleName);

    public void setHeaderName(String headerName);
}
