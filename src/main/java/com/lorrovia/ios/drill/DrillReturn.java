package com.lorrovia.ios.drill;

import com.lorrovia.ios.drill.driller.DrillCallType;
import com.lorrovia.ios.drill.driller.ObjWinNode;
import com.lorrovia.ios.drill.rule.DrillField;
import com.lorrovia.ios.drill.rule.DrillRule;
import com.lorrovia.ios.util.StdParm;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Describes a Drill result.  This may be a list of records to
 * display or it may be a single record descriptor.  Information
 * from the Drill control file and/or the ObjectWindow definition
 * of the target program may be included.
 * A Drill result will be returned to DrillAction.  Classic Drill
 * results will be converted into XML before being presented to the user.
 */
public class DrillReturn implements Serializable {

    //  CVS revision tracking string.
    public static final String WhatStr =
      "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/Attic/DrillReturn.java,v 1.3.2.1.2.9 2009/06/24 21:08:58 cwhite Exp $" ;

    Map parameters;
    String title = "";
    String ruleId;		// Drill control file record ID
    String productline;		// Product Line
    String lastUsedRule = null;		// rule id used previously
    String fileName = "";	// Drill control file name
	DrillField[] columns ;	// Desciption of each column
	DrillField[] findFields ;  // Output format used on Find dialog
	private String keyFindField ; 		// Output format used on Find dialog 
	String findNext;	// CGI call for Find next button
    String prevPage;	// CGI call for previous page button
    String nextPage;	// CGI call for next page button
	String baseUrl;		// Request to drill to programs or another query
    private List<DrillReturnLine> lines;  // All lines that meet input criteria
    private boolean isObjWin;		// True if ObjectWindow metadata available
    private boolean isObjWinView = false;	// True if View format used
    private boolean isObjWinData = false;	// True if Data format used
    private boolean isObjWinClassical = false;	// True if Classic format used
	List<ObjWinNode> objWinFlds = null ;	// list of ObjWin fields
	private int longestColumn = 0;  // length of longest field
    private boolean m_isProfileDrill = false;
    private boolean m_isProfileNextPage = false;

    private static Log log = LogFactory.getLog(DrillReturn.class);

    // Created when Drill file or ObjectWindow metadata is not available
	public DrillReturn( String dataArea,
                        Map parameters ) {
        lines = new ArrayList<DrillReturnLine>();
        productline = dataArea;
        this.parameters = parameters;
	    isObjWin = false ;
    }

    /**
     * rule must be non-null; its title, id and file name are copied.
     */
    public DrillReturn( String dataArea,
                        DrillRule rule,
                        Map parameters ) {
        this( dataArea, parameters );
        title = rule.title ;
        ruleId = rule.id ;
        fileName = rule.fileName;
    }

    public Map getParameters() { return parameters; }
	public void setTitle( String title ) { this.title = title ; }
	public void setLastUsedRule( String lastUsedRule ) { this.lastUsedRule = lastUsedRule ; }
	public String getTitle() { return title ; }
	public String getRuleId() { return ruleId ; }
    public boolean isProfileDrill() { return m_isProfileDrill; }
    public boolean isProfileNextPage() { return m_isProfileNextPage; }

	public void setKeyFindField( String s ) { keyFindField = s ;}
	public void setBaseUrl( String s ) {baseUrl = s ;}
	public void setNextPage( String s ) {nextPage = s ;}
	public void setPrevPage( String s ) {prevPage = s ;}
	public void setFindNext( String s ) {findNext = s ;}

    //  Marks this as a profile drill response and records whether
    //  it is for next page processing.
    public void setIsProfileNextPage(boolean state) {
        m_isProfileNextPage = state;
        m_isProfileDrill = true;
    }

    /**
     * Null lines are ignored, so size counts only stored lines.
     */
    public void addLine(DrillReturnLine d){
        if (d != null) {
            lines.add(d);
        }
    }

	public void setColumns( DrillField[] columns ) {this.columns = columns ;}
	/**
	 * Null is replaced by an empty array on read, so callers never get null even after
	 * setColumns(null).
	 */
	public DrillField[] getColumns() { 
		if ( columns == null ) columns = new  DrillField[0] ;
		return columns ; 
	}
	public void setFindFields( DrillField[] findFields ) {this.findFields = findFields ; }
	public DrillField[] getFindFields() { 
		if ( findFields == null ) findFields = new  DrillField[0] ;
		return findFields ; 
	}
	public String getKeyFindField() { return keyFindField ;}
	public boolean isEmpty() {return lines.isEmpty() ;}
    public int size() { return lines.size(); }
	public String getFindNext() { return findNext; }
	public String getPrevPage() { return prevPage; }
	public String getNextPage() { return nextPage; }
	public String getBaseUrl() { return baseUrl; }
	public String getLastUsedRule() { return lastUsedRule; }
    /**
     * Returns the live list; changes made through it affect this return.
     */
    public List getLines() { return lines; }
    public void reverseLines() { Collections.reverse(lines); }


    /**
     * Replace the standard argument names with the
     * "classic" drill argument names when displaying the context
     * line buttons.
     */
    public void replaceParameterNames(Map<String, String> newParameterNames) {
        // Rewrites the names in all three links and in every line. Null links stay null.
        setFindNext(DrillBroker.replaceQueryStringParameters(getFindNext(),
          newParameterNames));
        setNextPage(DrillBroker.replaceQueryStringParameters(getNextPage(),
          newParameterNames));
        setPrevPage(DrillBroker.replaceQueryStringParameters(getPrevPage(),
          newParameterNames));

        for (DrillReturnLine line : lines) {
            line.replaceParameterNames(newParameterNames);
        }
    }

    /**
     * An index past the end gives null; a negative index throws from List.get.
     */
    public DrillReturnLine getReturnLine(int index) {
        if (index >= lines.size()) return null;
        return lines.get(index);
    }

    public static String makeCallString(String systemName, Map callMap) {
        return makeCallString(
            DrillCallType.DRILL.getCall(),
            systemName,
            callMap);
    }

    public static String makeCallString(String serviceName, String systemName, Map parameters) {
    	return makeCallString(
    		serviceName,
    		systemName,
    		parameters,
     		null);
    }
    
    public static String makeCallString(String systemName, Map callMap, String charset) {
        return makeCallString(
            DrillCallType.DRILL.getCall(),
            systemName,
            callMap,
            charset);
    }

    /**
     *  Make the call string consistenly no matter what inputs are provided.
     *  @param parameters Map containing the Name=Value parameters
     */
    public static String makeCallString(String serviceName, String systemName, Map parameters, String charset) {
        StringBuffer call = new StringBuffer(64);

        call.append(serviceName);
        if (serviceName.equals(DrillCallType.DRILL.getCall())) {
            call.append('/' + systemName);
        }

        boolean first = true;
        Iterator it = parameters.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry nvp = (Map.Entry)it.next();
            if (first) {
                call.append('?');
                first = false;
            } else {
                call.append('&');
            }
            String value = (String)nvp.getValue();
            if (value != null) {
                if ((charset != null) && (!charset.equals(""))) {
                    value = encodeCallValue(value, charset);
                } else {
                    value = encodeCallValue(value, "UTF-8");
                }
            } else {
                value = "";
            }
            call.append(nvp.getKey() + "=" + value);
        }
        return call.toString();
    }
    
    /**
     * Only the ATTACH service gets a prefix, LISTATTACH; any other serviceName is not written. '?'
     * goes before the first parameter kept.
     */
    public static String makeAttachCallString(String serviceName, String systemName, Map parameters, String charset) {
        StringBuffer call = new StringBuffer(64);

        if (serviceName.equals(DrillCallType.ATTACH.getCall())) {
        	call.append(DrillCallType.LISTATTACH.getCall());
        }

        boolean first = true;
        Map stdParms = DrillStdParm.getDrillStdParms();
        Iterator it = parameters.entrySet().iterator();
        while (it.hasNext()) {
        	String value;
            Map.Entry nvp = (Map.Entry)it.next();
            value = (String)nvp.getValue();
            if (value != null) {
                if ((charset != null) && (!charset.equals(""))) {
                    value = encodeCallValue(value, charset);
                } else {
                    value = encodeCallValue(value, "UTF-8");
                }
            } else {
                value = "";
            }
            // Names are translated to standard names. Unknown names are dropped unless they start
            // with "K". ProductLine is renamed to DataArea.
            String stdName = (String)stdParms.get(nvp.getKey());
            // Fall back to key field names (K1, K2, ...).
            if (stdName == null) {
            	String paramName = nvp.getKey().toString();
            	if (paramName.startsWith("K")) {
            		stdName = paramName;
            	}
            }
            if (stdName != null) {
            	if (stdName.equals(StdParm.ProductLine.id)) {
            		stdName = StdParm.DataArea.id;
            	}
	            if (first) {
	                call.append('?');
	                first = false;
	            } else {
	                call.append('&');
	            }
	            call.append(stdName + "=" + value);
            }
        }
        return call.toString();
    }
    
    /**
     * URL-encode a call string value with the given charset.  If the
     * charset is not supported, spaces are replaced with '+'.
     * 
     * @param value value to encode
     * @param charset charset to encode with
     * @return the encoded value
     */
    public static String encodeCallValue(String value, String charset) {
        try {
            value = URLEncoder.encode(value, charset);
        }
        catch (UnsupportedEncodingException e) {
            log.error("Error encoding Drill call string value.", e);
            // The fallback replaces only spaces; other characters stay unencoded.
            value = value.replace(' ', '+');
        }
         return value;
    }

    /**
     * Include an ObjectWindow field definition.
     * @param field definition of an ObjWin field
     */
	public void addWinFld(ObjWinNode field) { 
		// Fields are ignored until setIsObjWin has created the list.
		if ( objWinFlds != null ) 
			objWinFlds.add( field ) ;
	}

    // Format XML with ObjectWindow information
	public void setIsObjWin() {
		isObjWin = true ;
		// Calling this again discards fields added earlier.
		objWinFlds = new ArrayList<ObjWinNode>() ;
	}

	public boolean isObjWin() { return isObjWin ; }

    // Format data in View format
	public void setIsObjWinView() {
		// The format flags are independent; more than one can be true.
		isObjWinView = true ;
	}

    // Format data in Data format
	public void setIsObjWinData() {
		isObjWinData = true ;
	}

    // Format data in standard format
	public void setIsObjWinClassical() {
		isObjWinClassical = true ;
	}

	public boolean isObjWinView() { return isObjWinView ; }
	public boolean isObjWinData() { return isObjWinData ; }
	public boolean isObjWinClassical() { return isObjWinClassical ; }

	public void updateLongestColumn( int cols ) {
		// Keeps the maximum of all reported widths.
		if ( cols > longestColumn )
			longestColumn = cols ;
	}
	public int getLongestColumn() { return longestColumn ; }

}
