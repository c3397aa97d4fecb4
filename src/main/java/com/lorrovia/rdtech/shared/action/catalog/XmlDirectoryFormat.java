package com.lorrovia.rdtech.shared.action.catalog;

import com.lorrovia.ios.common.format.ActionResult;
import com.lorrovia.ios.common.format.CDataSectionResultNode;
import com.lorrovia.ios.common.format.SimpleActionResultNode;
import com.lorrovia.ios.util.StdParm;
import com.lorrovia.rdtech.shared.action.util.ActionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Renders a DirectoryBean as XML in the shape chosen by Structure. The title and header name start
 * from the CatalogResources bundle, and the setters can replace them before format is called.
 */
public class XmlDirectoryFormat implements DirectoryFormat
{
    public static final String WhatStr = "@(#)$" +
        "Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/rdtech/shared/action/catalog/Attic/XmlDirectoryFormat.java,v 1.1.2.1 2008/12/11 08:26:06 devuser Exp $";

    /** node signifying simple action xml currently
     * just returns an id node, but could later 
     * return a description node, and perhaps other
     * node depending on parameterization.
     */ 
    public static final String SIMPLE_ACTION_NODE = "ACTIONID";

    // xml constants for the detailed directory using the cataloginfo action
    public static final String DETAILED_HEADER_LIST_NODE = "HEADERS";
    public static final String DETAILED_HEADER_NODE = "HEADER";
    public static final String DETAILED_ACTION_LIST_NODE = "LINES";
    public static final String DETAILED_ACTION_NODE = "LINE";
    public static final String DETAILED_ACTION_DETAILS_NODE = "COLS";
    /**
     * The action id and the description are both written as COL elements, so readers tell them
     * apart only by position: the id comes first, then the description.
     */
    public static final String DETAILED_ACTION_ACTIONID_NODE = "COL";
    public static final String DETAILED_ACTION_DESCRIPTION_NODE = "COL";
    public static final String DETAILED_ACTION_CALL_NODE = "CALL";

    /** Used as the name attribute of the
     * headers node in the detailed output.
     */ 
    private String m_headerName;

    /** This seems weird to put the url of the servlet
     * in this object, but the detailed view required the
     * action to compute the complete URL and embed it in the 
     * return document.  So, this needs to be set prior to
     * the doDetailed call so that the <call> element can be
     * created.
     */ 
    private String m_servletUrl = "";

    /** Used by the actionresult subclass for setting the 
     * value of the <title> element.
     */ 
    private String m_titleName;

    /**
     * May be null; format then sets it to SIMPLE and keeps that for every later call.
     */
    private XmlDirectoryFormat.Structure m_structure;
    
    /**
     * constructor
     */ 
    public XmlDirectoryFormat()
    {
        // With no argument, the output is the SIMPLE shape.
        this(XmlDirectoryFormat.Structure.SIMPLE);
    }

    /** 
     * constructor that accepts a structure used by the
     * renderer to format the xml string.
     * @param _structure the type of xml to return.
     */ 
    public XmlDirectoryFormat(XmlDirectoryFormat.Structure _structure)
    {
        m_structure = _structure;
        // Both resource strings are read once per instance. setTitleName and setHeaderName
        // overwrite them, and null becomes "".
        m_titleName = ActionUtils.getResourceString("com.lorrovia.rdtech.shared.action.catalog.CatalogResources", "UsageTitle");
        m_headerName = ActionUtils.getResourceString("com.lorrovia.rdtech.shared.action.catalog.CatalogResources", "UsageHeader");
    }

    // implementing inner workings of DirectoryFormat

    /**
     * Accept the catalog populated directory bean and 
     * return the XML string using the overriden values
     * or defaulting to the constant strings. 
     */ 
    public String format(DirectoryBean _bean)
	{
        if(m_structure == null)
        {
            //failsafe and default
            m_structure = XmlDirectoryFormat.Structure.SIMPLE;
        }

		// Only DETAILED has a case, so SIMPLE and any other value fall through to doSimple.
		switch(m_structure)
		{
			case DETAILED:
				return doDetailed(_bean);
		}

		return doSimple(_bean);
	}

	// helper methods

	/**
	 * Accept the catalog populated directory bean and
	 * return the XML string using the overriden values
	 * or defaulting to the constant strings the simple xml (just id nodes)
	 */
	private String doSimple(DirectoryBean _bean)
	{
	    // create our return package
	    ActionResult result = new ActionResult(m_titleName);

	    //build up the SimpleActionNode objects
	    List<SimpleActionResultNode> nodes = new ArrayList<SimpleActionResultNode>();

	    // expect this to be non-null
	    Collection<DirectoryBeanRow> rows = _bean.getRows();
	    // With no rows, no nodes are added, but the result is still rendered with its title.
	    if(rows.size() > 0)
	    {
	        for(DirectoryBeanRow row : rows)
	        {
	            // Each row becomes one ACTIONID node that carries the action id and the
	            // description as its name and description attributes.
	            SimpleActionResultNode actionIdNode = new SimpleActionResultNode(SIMPLE_ACTION_NODE);
	            actionIdNode.addAttribute("name", row.getActionId());
	            actionIdNode.addAttribute("description", row.getDescription());
	            // Message and status output are switched off on every node built here, so only the
	            // data is written.
	            actionIdNode.setIncludeMessage(false);
	            actionIdNode.setIncludeStatus(false);
	            nodes.add(actionIdNode);
	        }
	    }

	    // tell the result where it's stuff is
	    result.setNodeList(nodes);

	    return result.render();
	}

    /**
     * Accept the catalog populated directory bean and 
     * return the XML string using the overriden values
     * or defaulting to the constants for the more open
     * structured detailed xml.
     */ 
    private String doDetailed(DirectoryBean _bean)
    {
        // create our return package
	    ActionResult result = new ActionResult(m_titleName);

	    // build up the list of SimpleActionNode objects
	    List<SimpleActionResultNode> nodes = new ArrayList<SimpleActionResultNode>();

	    // build up the header element container <headers><header>col1</header><header>col2</header></headers>
	    Collection<String> headers = _bean.getHeaders();
        // The HEADERS node gets one HEADER child per header string, in the bean's iteration order.
        SimpleActionResultNode headerNode = new SimpleActionResultNode(DETAILED_HEADER_LIST_NODE);
        headerNode.addAttribute("name", m_headerName);
        headerNode.setIncludeMessage(false);
        headerNode.setIncludeStatus(false);

        // populate the list
        List<CDataSectionResultNode> columns = new ArrayList<CDataSectionResultNode>();
        for(String header : headers)
        {
            CDataSectionResultNode aNode = new CDataSectionResultNode(DETAILED_HEADER_NODE);
            aNode.setCharacterData(header);
            columns.add(aNode);
        }
        headerNode.setChildNodes(columns);

        // at this point we have a complete headerNode
	    
        // expect this to be non-null
	    Collection<DirectoryBeanRow> rows = _bean.getRows();
	    
	    // action list node <lines count="n">
	    SimpleActionResultNode linesNode = new SimpleActionResultNode(DETAILED_ACTION_LIST_NODE);
	    linesNode.setIncludeMessage(false);
        linesNode.setIncludeStatus(false);
        // The count is set even when it is zero, so an empty directory still yields a LINES node
        // with count 0 and no children.
        linesNode.addAttribute("count", rows.size());

        // the <lines> node will get replaced by whatever is built here
	    if(rows.size() > 0)
	    {
	        // Each LINE holds a COLS node, followed by a CALL node only for describable rows.
	        List<SimpleActionResultNode> lines = new ArrayList<SimpleActionResultNode>();
	        for(DirectoryBeanRow row : rows)
	        {
	            // for each row create the nodes
	            SimpleActionResultNode actionNode = new SimpleActionResultNode(DETAILED_ACTION_NODE);
                actionNode.setIncludeMessage(false);
                actionNode.setIncludeStatus(false);
                
                // detail container <cols><col>actionid</col><col>description</col></cols>
                List<Object> actionDetails = new ArrayList<Object>();
                
                // dtailed node container <cols>AC02XXXXXXX</cols>
                SimpleActionResultNode actionDetailsNode = new SimpleActionResultNode(DETAILED_ACTION_DETAILS_NODE);
                actionDetailsNode.setIncludeMessage(false);
                actionDetailsNode.setIncludeStatus(false);
                
                // actionid node container <col>AC02XXXXXXX</col>
                List<CDataSectionResultNode> cols = new ArrayList<CDataSectionResultNode>();
               
                // actionid node
                CDataSectionResultNode actionIdNode = new CDataSectionResultNode(DETAILED_ACTION_ACTIONID_NODE);
                actionIdNode.setCharacterData(row.getActionId());

                // description node <col>AC02 XXXXXXXXX</col>
                CDataSectionResultNode descriptionNode = new CDataSectionResultNode(DETAILED_ACTION_DESCRIPTION_NODE);
                descriptionNode.setCharacterData(row.getDescription());

                // assemble the cols array of existing nodes
                cols.add(actionIdNode);
                // The id must be added before the description, because the two elements share the
                // name COL.
                cols.add(descriptionNode);
                
                // async nodes below can't be set on the base node.  they get their own
                // call node <call>url?id=actionid</call> if so marked as describable
                actionDetailsNode.setChildNodes(cols);

                // assemble the detail (cols) container with async nodes
                actionDetails.add(actionDetailsNode);

                // For server URL "/srv" and action id "AB01", the CALL text is "/srv?" + the
                // StdParm.Action.id name + "=AB01". If setServletUrl was never called, the text
                // starts with "?".
                if (row.getIsDescribable())
                {
                    CDataSectionResultNode callNode = new CDataSectionResultNode(DETAILED_ACTION_CALL_NODE);
                    callNode.setCharacterData(m_servletUrl+"?"+StdParm.Action.id+"="+row.getActionId());
                    actionDetails.add(callNode);
                }
                
                // wire up it all and currnet cols (single objects) entries
                actionNode.setChildNodes(actionDetails);

                // now that we have assembled the fully workd out line
                // item add it woth lines to the array that is populated
                // by a line item for each row of output.
                lines.add(actionNode);
	        }
	        // we should have a lines collection contining one line node per
	        // directory row, containing actionid and description detailed columns
	        linesNode.setChildNodes(lines);
	    } // there are rows, but if not linesNode is just the essnetail decription is the count is 0

        // under current circumstances there are two parents of the result one
        // is the headerNode populated with the passed string collection and
        // the other is the linesNode populated with the passed row collection
        nodes.add(headerNode);
        // HEADERS always comes before LINES in the rendered result.
        nodes.add(linesNode);
        
        // tell the result where it's stuff is
        result.setNodeList(nodes);

        return result.render();
    }

    /** Part of the DirectoryFormat interface
     * used by the ActionManager when constructing
     * the XmlDirectoryFormat to pass in this value.
     * This is only used for structuredXml types.
     * @param _headerName the name of the headle of the output.
     */ 
    public void setHeaderName(String _headerName)
    {
        m_headerName = (_headerName == null) ? "" : _headerName;
    }

    /** Part of the DirectoryFormat interface
     * that sets the class level attribute to
     * track the complete servlet path so that
     * the renderers can embed it into a return
     * package for processing.
     *
     * @param _servletUrl the complete servlet URL.
     */ 
    public void setServletUrl(String _servletUrl)
    {
        // Null is stored as "", so the CALL text never contains "null".
        m_servletUrl = (_servletUrl == null) ? "" : _servletUrl;
    }

    /** Part of the DirectoryFormat interface
     * used by the ActionManager when constructing
     * the XmlDirectoryFormat to pass in the value
     * for the name of the part of the output.
     *
     * @param _titleName the title string.
     */ 
    public void setTitleName(String _titleName)
    {
        m_titleName = (_titleName == null) ? "" : _titleName;
    }

    /**
     * defines the 2 types of output that the renderer
     * can return.  these are SIMPLE (actionid=>) and 
     * DETAILED (whatever is important but with full meta data
     * e.g. headers and nodes, cdata etc.) and can be 
     * expanded to include other types later.
     */ 
    public enum Structure
    { 
        /**
         * SIMPLE is the default in the no-argument constructor and the fallback in format.
         */
        SIMPLE,
        DETAILED; 
    }
}
