/*
 * Implements Renderable with a render method that returns the contents of a new StringBuffer to
 * which nothing is appended.
 */
package com.lorrovia.ios.jobs.report.search;

import com.lorrovia.ios.common.format.Renderable;

public class SearchResultRenderer implements Renderable {

    /**
     * {@inheritDoc} Overrides Renderable
     */
    public String render() {
        StringBuffer buff = new StringBuffer();
        return buff.toString();
    }

}
