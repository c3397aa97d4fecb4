/*
 * Static helpers, called from an XSLT stylesheet with DOM node-sets, that turn form layout
 * attributes given in grid units (row, col, sz, height, width) into CSS pixel strings by
 * multiplying by a column width and row height. initForm sets the grid size from the form node and
 * resets the layout state. initDetailArea and initTabArea then set detail and tab state that later
 * getters such as getRowPos, getHeight, getDtlBodyHeight and isLongTabString read, so each init
 * call must come before the getters for its region. All state is in static fields, shared by every
 * caller in the JVM. Nearly every method catches any exception and returns a fixed fallback, so a
 * missing attribute (Integer.parseInt of null throws) yields that default.
 */
package com.lorrovia.util.eli.xslt;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**     
*   Custom java functions for DOM Apsds stylesheets.
*/
public class XsltcUtil
{
    public static final String  WhatStr =  "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/xslt/Attic/XsltcUtil.java,v 1.10.2.1 2006/12/19 18:31:42 builder Exp $";

    // form info
    static int dateFldSize = 6;
    /**
     * Form size in grid units; 80 columns by 24 rows until initForm reads the form node.
     */
    static int nCols = 80;
    static int nRows = 24;
    /**
     * Pixels per grid column and per grid row; every pixel result in this class is a grid value
     * multiplied by one of these two.
     */
    static int nColWidth = 10;
    static int nRowHeight = 24;
    /**
     * Number of detail columns that share the header row, set by initDetailArea; detail row counts
     * are divided by it to get rows per column.
     */
    static int dtlCols = 1;
    /**
     * Kept as doubles so that dividing by dtlCols gives fractional rows, for example 3 / 2 = 1.5.
     */
    static double dtlHdrRows = 1;
    static double dtlBodyRows = 0;
    /**
     * Column of the first detail row node; getRowCol subtracts it so detail cells start at the
     * left edge of the detail.
     */
    static int colOffset = 1;
    /**
     * Row of the first detail field; getRowPos subtracts it for detail body fields.
     */
    static int firstRow = 1;
    /**
     * Pixel widths of one detail row and of the whole detail, set by initDetailArea and read
     * through getRowWidth and getDtlWidth.
     */
    static double rowWidth = 800;
    static double dtlWidth = 800;
    /**
     * initDetailArea sets this to -1 and incDtlRowCnt raises it by one per row, so the first row
     * counted is 0; dataBind appends it to bound names.
     */
    static int rowCnt = 0;          // detail row count
    static int tabCnt = 0;
    static int tabRow = 1;
    /**
     * Pixel budget for one tab label, picked by initTabArea from the tab count and read by
     * isLongTabString and getShortTabString.
     */
    static int tabMaxWide = 200;
    /**
     * Number of the tab shown as active; empty means the next tab checked by isActiveTab claims
     * it.
     */
    static String tabActive = "";
    static String tabActiveSub = "";
    /**
     * Count of table rows already closed by setTableTR; used to find where the next row starts.
     */
    static int tblRowCnt = 0;
    
    // private meth to access form attributes
    private static String getAttributeValue(Node rgn, String strName)
    {
        // Returns null when the attribute is absent, and also when any exception is thrown (for
        // example a null node, or a node whose getAttributes returns null); callers usually pass
        // the result to Integer.parseInt, which then throws into their own catch.
        try {
            NamedNodeMap attrMap = rgn.getAttributes();
            Node attr = attrMap.getNamedItem(strName);
            return (attr == null) ? null : attr.getNodeValue();
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * Called once per form, before any other helper, to set the grid and reset detail and tab
     * state; it returns an empty string so its value adds nothing to the output.
     */
    public static String initForm(NodeList context)
    {
        try {
            Node form = context.item(0);
            // Defaults are restored first so that if any of the four attributes below is missing
            // or not a number, the grid stays 80x24 with 10x24 pixel cells instead of keeping the
            // previous form's values. In that case the reset further down is skipped too, so the
            // detail and tab fields keep their earlier values.
            nCols = 80;
            nRows = 24;
            nColWidth = 10;
            nRowHeight = 24;

            int height = Integer.parseInt(getAttributeValue(form,"height"));
            int gHeight = Integer.parseInt(getAttributeValue(form,"gHeight"));
            int width = Integer.parseInt(getAttributeValue(form,"width"));;
            int gWidth = Integer.parseInt(getAttributeValue(form,"gWidth"));;

            // A zero grid size in either direction falls back to the default in that direction.
            // Example: height 30, gHeight 20 gives 30 rows of 20px; gHeight 0 gives 24 rows of
            // 24px whatever height says.
            nRows = (height == 0 || gHeight == 0) ? 24 : height;
            nCols = (width == 0 || gWidth == 0) ? 80 : width;
            nRowHeight = (gHeight != 0) ? gHeight : 24;
            nColWidth = (gWidth != 0) ? gWidth : 10;

            dtlCols = 1;
            dtlHdrRows = 1;
            dtlBodyRows = 0;
            colOffset = 1;
            firstRow = 1;
            rowWidth = 800;
            dtlWidth = 800;
            rowCnt = 0;          // detail row count
            tabCnt = 0;
            tabRow = 1;
            tabMaxWide = 200;
            tblRowCnt = 0;
            
            return "";

        } catch(Exception e) {
        }
        return "";
    }

    /**
     * Resets the tab state before a tab area is drawn, so isActiveTab and isActiveSubTab pick the
     * first tab of this area, and sizes the label budget by how many children the tab region has.
     */
    public static String initTabArea(NodeList context)
    {
        try {
            tabCnt = 0;
            tabRow = 1;
            tabActive = "";
            tabActiveSub = "";
            
            // this can be changed
            Node region = context.item(0);
            // Counts every child node, including any text nodes the region holds. Mapping: under 4
            // gives 250px, 4 gives 200, 5 gives 160, 6 gives 132, 7 gives 114, 9 or 10 gives 88,
            // and 8 or 11 and more give 100.
            int chLength =  region.getChildNodes().getLength(); 
            if (chLength < 4) {
                tabMaxWide = 250;
            }
            else if (chLength < 5) {
                tabMaxWide = 200;
            }
            else if (chLength < 6) {
                tabMaxWide = 160;
            }
            else if (chLength < 7) {
                tabMaxWide = 132;
            }
            else if (chLength < 8) {
                tabMaxWide = 114;
            }
            else if (chLength >= 9 && chLength <= 10) {
                tabMaxWide = 88;
            }
            else
                tabMaxWide = 100;

            return "";
        } 
        catch(Exception e) {
        }
        return "";
    }
    
    /**
     * Sets detail geometry from the detail node (context), its field nodes and its row nodes:
     * width, header and body row counts, first field row, column offset and the number of detail
     * columns. It must run before the detail getters and dataBind for that detail, and returns an
     * empty string.
     */
    public static String initDetailArea(NodeList context,
            NodeList fldnodes, NodeList rownodes)
    {
        try {
            int width = 0;

            // If the region has no width attribute and its parent is the form, dtlWidth keeps
            // whatever value it had before this call.
            Node region = context.item(0);
            // Starts at -1 so that the incDtlRowCnt call made for the first row brings it to 0.
            rowCnt = -1;        // current detail row number
            dtlCols = 1;
            colOffset = 1;
            firstRow = 1;
            
            //  get detail width   
            if (getAttributeValue(region,"width") != null)
                 dtlWidth = Integer.parseInt(getAttributeValue(region,"width")) * nColWidth;                
            
            // chk if this detail is sub detail(detail.detail)
            // the parent node of the detail is always child of the form
            // or detail can occur within a scroll region within a form
            if (!region.getParentNode().getNodeName().equalsIgnoreCase("form")) {

                // use the grand parent width, otherwise fall back to the great grand parent
                String strWidth = getAttributeValue(region.getParentNode().getParentNode(),"width");
                // For a nested detail the width comes from the grandparent, minus 10px for
                // borders. Example: grandparent width 60 with nColWidth 10 gives 590px.
                width = (strWidth != null) ? Integer.parseInt(strWidth) : 0;
                if (width != 0) {
                    dtlWidth = width * nColWidth - 10;
                }
                else if (region.getParentNode().getParentNode().getParentNode() != null &&
                    region.getParentNode().getParentNode().getParentNode().getNodeName().equalsIgnoreCase("form"))
                {
                     // When the great-grandparent is the form, the full form width is used: 80
                     // columns of 10px gives 790px.
                     dtlWidth = nCols * nColWidth - 10;
                }
                else if (region.getParentNode().getParentNode().getParentNode() != null && 
                    getAttributeValue(region.getParentNode().getParentNode().getParentNode(),"width") != null)
                {
                    // A zero width on the great-grandparent falls back to the full form width
                    // minus 10px.
                    width = Integer.parseInt(getAttributeValue(region.getParentNode().getParentNode().getParentNode(),"width"));                
                    dtlWidth = (width != 0) ? width * nColWidth - 10 : nCols * nColWidth - 10; 
                }
                else {
                    // we should nt come here, but this is just a safety value
                    dtlWidth = nCols * nColWidth - 10;
                }
                
            }

            // A single-column row is 2px narrower than the detail; this is replaced below when the
            // detail has several columns.
            rowWidth = dtlWidth - 2;

            // calculate total rows. This value will be over-written
            // if certain rows are in column mode.
            dtlBodyRows = Integer.parseInt(getAttributeValue(region,"height")) * Integer.parseInt(getAttributeValue(region,"rowspan"));
            // The body row count on the line above is height times rowspan of the detail. The
            // header row count is the row number of the first row node, and the loop below also
            // compares against it to find the cells that share that row.
            dtlHdrRows = Integer.parseInt(getAttributeValue(rownodes.item(0),"row"));    

            // With no field nodes, firstRow, colOffset and dtlCols stay at 1 as set above.
            if (fldnodes.getLength() < 1)
                return "";

            // this val is needed to convert tab region rows nbrs
            Node fld = fldnodes.item(0);
            firstRow = Integer.parseInt(getAttributeValue(fld,"row"));

            // Needs at least one row node; an empty rownodes makes getAttributeValue return null
            // and parseInt throw, which leaves dtlCols at 1.
            colOffset = Integer.parseInt(getAttributeValue(rownodes.item(0),"col"));

            // get number of detail columns
            int i=1;
            // Counts row nodes from the first one while their row equals the header row and stops
            // at the first that differs. Example: rows 2, 2, 2, 3 give dtlCols 3. A row that is
            // not a number throws and leaves dtlCols at 1.
            while (i < rownodes.getLength()) {
            
                // these cols are in the same row
                if (Integer.parseInt(getAttributeValue(rownodes.item(i),"row")) == dtlHdrRows)
                    i++;
                else
                    break;
            }
            dtlCols = i;
            
            // The product and quotient are ints, so the division truncates before widening: 80
            // columns of 10px over 3 detail columns gives 266.0, not 266.67.
            rowWidth = (dtlCols == 1) ? rowWidth : (nCols * nColWidth)/dtlCols;
            return "";

        } catch(Exception e) {
        }
        return "";
    }
   
    /**
     * These four getters return the grid set by initForm, or the 80x24, 10x24 defaults before it.
     */
    public static int getFormCols()
    {
        return nCols;
    }
    public static int getFormColWidth()
    {
        return nColWidth;
    }
    public static int getFormRows()
    {
        return nRows;
    }
    public static int getFormRowHeight()
    {
        return nRowHeight;
    }

    
    /**
     * Left offset of an element as col times the column width, formatted from a double, so col 12
     * with 10px columns gives "120.0px"; a missing col gives "0px".
     */
    public static String getColPos(NodeList context)
    {
        String strDefault = "0px";

        try {

            Node node = context.item(0);
            String strColVal = getAttributeValue(node,"col");
            
            if (strColVal == null)
                return strDefault;

            double colVal = Integer.parseInt(strColVal);
            
            double calcColVal = colVal * nColWidth;
               
            String strParentNode = node.getParentNode().getNodeName();
            
            // A push element inside a detail is moved 3px left, so col 12 gives "117.0px".
            if (strParentNode != null && strParentNode.equalsIgnoreCase("detail")) {
                String strNodeName = node.getNodeName();
                if (strNodeName != null && strNodeName.equalsIgnoreCase("push")) {
                    calcColVal = colVal * nColWidth - 3;                
                }
            }
            return "" + calcColVal + "px";
            
            // maybe we need to subtract columns if detail is within a rect
        }
        catch (Exception e) {
        }
        return strDefault;
    }

    public static String getRowCol(NodeList context)
    {
        String strDefault = "5px";

        try {
            Node node = context.item(0);
            // Column is taken relative to the detail's first column: col 7 with colOffset 3 and
            // 10px columns gives "40.0px". A missing col falls back to "5px".
            double col = Integer.parseInt(getAttributeValue(node,"col"));
            return ""+ ((col - colOffset) * nColWidth)+ "px";
        }
        catch (Exception e) {
        }
        return strDefault;
    }

    public static double getRowWidth()
    {
        return rowWidth;    
    }


    /**
     * Top offset of an element in pixels from its row, adjusted by what its parent is. Form rows
     * count from 1, so one is taken off; fields in a scroll area are placed relative to the
     * scroll's row; detail body fields are placed relative to firstRow; tab regions in a detail
     * move by 0.2 row.
     */
    public static String getRowPos(NodeList context)
    {
        try {

            Node node = context.item(0);
            double rowVal = Integer.parseInt(getAttributeValue(node,"row"));
            double rows = nRows;
            
            // if this is a form elem use top row
            if (node.getParentNode().getNodeName().equalsIgnoreCase("form")) {
                // subtract 1 because the row starts a zero
                rowVal -= 1;
            }
            else if (node.getParentNode().getNodeName().equalsIgnoreCase("tab")) {
                // A missing height or rowspan attribute read in these branches throws and sends
                // the call to the "3px" fallback.
                rows = Integer.parseInt(getAttributeValue(node.getParentNode().getParentNode(),"height"));
            }
            else if (node.getParentNode().getNodeName().equalsIgnoreCase("scroll")) {
                rows = Integer.parseInt(getAttributeValue(node.getParentNode(),"height"));
                rows = rows - 1;
                rowVal -= Integer.parseInt(getAttributeValue(node.getParentNode(),"row"));
            }
            else if (node.getParentNode().getNodeName().equalsIgnoreCase("detail")) {

                String strHeader = getAttributeValue(node,"header");
                String strDtlHdr = getAttributeValue(node,"dtlhdr");
                String strType = getAttributeValue(node,"tp");

                if (node.getNodeName().equalsIgnoreCase("tabregion")) {
                    if (node.getParentNode().getParentNode().getNodeName().equalsIgnoreCase("tab")) {
                        rows = Integer.parseInt(getAttributeValue(node.getParentNode().getParentNode().getParentNode(),"height"));
                        rowVal += .2;
                    }
                    else
                        rowVal -= .2;
                }
                else if (strHeader != null && strHeader.equals("1")) {
                    rows = dtlHdrRows/dtlCols;
                }
                else if (strDtlHdr != null && strDtlHdr.equals("1")) {
                    rows = dtlHdrRows/dtlCols;
                }
                else if (strType != null && strType.equalsIgnoreCase("rect")) {
                    rows = dtlBodyRows/dtlCols;
                }
                else if (strType != null && strType.equalsIgnoreCase("label") &&
                            getAttributeValue(node,"repeat") == null) {
                    rowVal -= firstRow;
                    rows = dtlBodyRows/dtlCols;                
                }
                else {
                    rowVal -= firstRow;
                    rows = Integer.parseInt(getAttributeValue(node.getParentNode(),"rowspan"));
                }
            }

            // A top of exactly zero is shown as 3px. Example: a form field at row 1 gives "3px";
            // at row 5 it gives 4 times 24, "96.0px".
            return rowVal != 0 ? ""+ (rowVal * nRowHeight)  + "px" : "3px";
        }
        catch (Exception e) {
        }
        return "3px";
    }

    /**
     * Width of a text field from its sz attribute: size 1 and a missing sz give "13px", a parent
     * named scroll gives "100%", any other parent gives size times the column width.
     */
    public static String getTextWidth(NodeList context)
    {
        try {

            String strDefault = "13px";

            Node node = context.item(0);
            if (node == null)
                return strDefault;

            String strAttr = getAttributeValue(node,"sz");
            if (strAttr == null)
                return strDefault;
            
            double size = Integer.parseInt(strAttr);
            if (size == 1)
                return strDefault;

            strAttr = getAttributeValue(node,"ed");
            // A date edit field uses the fixed date width of 6 columns unless its size is 4: sz 8
            // with ed date gives "60.0px".
            if (strAttr != null && size != 4 && strAttr.equalsIgnoreCase("date" ))
                size = dateFldSize;

            // for optmsgarea in detail
            String retVal = strDefault;          
            String strParentNodeName = node.getParentNode().getNodeName();
                
            if (strParentNodeName != null) {
            
                if (strParentNodeName.equalsIgnoreCase("detail")) {
                    retVal = "" + ((size)* nColWidth)+ "px";
                }
                else if (strParentNodeName.equalsIgnoreCase("scroll")) {
                    retVal = "100%";
                }
                else
                    retVal = "" + (size * nColWidth)  + "px";
            }
                
            return retVal;
        }
        catch (Exception e) {
        }
        return "13px";
    }


    public static String getLabelWidth(NodeList context)
    {
        String strDefault = "13px";

        try {
            Node node = context.item(0);
            // Size in columns times column width: sz 15 gives "150.0px"; a missing sz gives
            // "13px".
            double len = Integer.parseInt(getAttributeValue(node,"sz"));
            return ""+ (len * nColWidth)+ "px";
        }
        catch (Exception e) {
        }
        return strDefault;
    }

    
    /**
     * Button width in pixels from sz, or from the length of the btnnm caption when sz is absent,
     * empty or zero.
     */
    public static String getButtonWidth(NodeList context)
    {
        try {
            Node node = context.item(0);
            double calcWidth = 0;

            double len = 0;
            double cols = nCols;
            
            String strSZ = getAttributeValue(node,"sz");
            if (strSZ != null) {
                len = strSZ.length();
                if (len != 0) {
                    double sz = Integer.parseInt(strSZ);

                    // Very small buttons get an extra 0.3 column: sz 2 gives 2.3 times 10, about
                    // 23px.
                    if (sz < 3)
                        sz = sz + .3;

                    calcWidth = sz * nColWidth;
                }
            }
            // Calculate the width based on btnnm too.
            if (calcWidth == 0) {
                String caption = getAttributeValue(node,"btnnm");
                if(caption != null) {
                   len = caption.length();
           	   calcWidth = len * nColWidth;
                }
                else {
                   // With neither sz nor btnnm the width is 5, formatted as "5.0px"; a sz that is
                   // not a number throws and returns "5px" instead.
                   calcWidth = 5;
                }
            }
            return ""+ calcWidth + "px";
            
        }
        catch (Exception e) {
        }
        return "5px";
    }
    
    /**
     * Left offset of the button attached to a field: in a scroll area it sits 1.3 columns left of
     * the field, otherwise right after the field's last column.
     */
    public static String getSelectButtonCol(NodeList context, boolean bScroll)
    {
        String strDefault = "5px";
        
        try {
            Node node = context.item(0);

            double x = Integer.parseInt(getAttributeValue(node,"col"));
            double y = Integer.parseInt(getAttributeValue(node,"sz"));
            String edit = getAttributeValue(node,"ed"); 

            if (edit != null && y != 4 && edit.equalsIgnoreCase("date" ))
                    y = dateFldSize;

            double calcColVal;
            // Example with 10px columns: col 10 in a scroll gives 8.7 columns, about 87px; col 10
            // with sz 8 outside gives 180.0px, or 160.0px when it is a date field and sz 6 is
            // used.
            if (bScroll)
                calcColVal = (x-1.3) * nColWidth;
            else 
                calcColVal = (x + y) * nColWidth;

            return ""+ (calcColVal)+ "px";
        }
        catch (Exception e) {
        }
        return strDefault;
    }
    
   /**
    * Top offset of a rectangle: a negative row maps to 0.1 row, otherwise the rect moves down 0.3
    * row; form rects then lose one row as form rows start at 1.
    */
   public static String getRectTop(NodeList context)
   {
        try {

            Node node = context.item(0);
            double rowVal = Integer.parseInt(getAttributeValue(node,"row"));                      

            // special value for 0 in 3270 apsds
            if (rowVal < 0)
                rowVal = .1;
            else
                rowVal += .3;

            int nbrRows = nRows;
            if (node.getParentNode().getNodeName().equalsIgnoreCase("form")) {
                // subtract 1 because the row starts a zero
                rowVal -= 1;
            }
            else if (node.getParentNode().getNodeName().equalsIgnoreCase("tab")) {
                // for tab get ht of tab region
                nbrRows = Integer.parseInt(getAttributeValue(node.getParentNode().getParentNode(),"height"));  
            }
            else if (node.getParentNode().getNodeName().equalsIgnoreCase("detail")) {  

                String strHeader = getAttributeValue(node,"header");
                String strDtlHdr = getAttributeValue(node,"dtlhdr");

                // nbr of detail hdr fields(need to remove attribute in this col)
                if (strHeader != null && strHeader.equals("1")) {
                    // The cast truncates, so 3 header rows over 2 columns give 1 row.
                    nbrRows = (int)(dtlHdrRows/dtlCols);
                }             
                else if (strDtlHdr != null && strDtlHdr.equals("1")) { 
                    nbrRows = (int)(dtlHdrRows/dtlCols);
                }
                else {
                    // detail body
                    nbrRows = Integer.parseInt(getAttributeValue(node.getParentNode(),"height"));
                    // Integer division: a detail height of 7 over 2 columns gives 3 rows.
                    nbrRows = nbrRows / dtlCols;
                }
            }
            // keep the rect inside the available rows
            if (rowVal > nbrRows) {
                // A rect that would start below the available rows is pulled back to 0.2 row above
                // the bottom: row value 7.3 with 5 rows becomes 4.8. Any missing attribute returns
                // an empty string.
                rowVal = nbrRows - .2;
            }
            return "" + ((rowVal) * nRowHeight) + "px";
        } 
        catch (Exception e) {
        }
        return "";
    }

   
   public static String getRectLeft(NodeList context)
   {
        try {

            Node node = context.item(0);
            // The 0.35 column shift keeps the rect border off the cell edge: col 4 with 10px
            // columns gives 4.35 columns, "43.5px".
            double col = Integer.parseInt(getAttributeValue(node,"col")) + .35;                     

            // special value for 0 in 3270 apsds and it's has to be a "form" rect
            if (col == .35 && node.getParentNode().getNodeName().equalsIgnoreCase("form")) {
                col = 1;                      
            }
            
            return "" + (col * nColWidth) + "px";
        } 
        catch (Exception e) {
        }
        return "";
    }

   
   public static String getRectHeight(NodeList context)
   {
        try {

            Node node = context.item(0);
            // A height of 1 draws a 1px line; otherwise the box is one row shorter than its
            // height, and scroll areas get back half a row.
            double ht = (double) Integer.parseInt(getAttributeValue(node,"height"));                
            
            if (ht == 1) {                
                return "1px";
            }

            ht -= 1;
            if (node.getNodeName().equalsIgnoreCase("scroll")) {
                // needs this incr to add close to 1/2 a row
                ht += .5;
            }

            int nbrRows = nRows;
            if (node.getParentNode().getNodeName().equalsIgnoreCase("tab")) {
                nbrRows = Integer.parseInt(getAttributeValue(node.getParentNode().getParentNode(),"height"));
            }
            else if (node.getParentNode().getNodeName().equalsIgnoreCase("detail")) {
                nbrRows = Integer.parseInt(getAttributeValue(node.getParentNode(),"height"));
                nbrRows = nbrRows / dtlCols;
            }

            //chk to see if we are close to the page height
            double topRow = (double) Integer.parseInt(getAttributeValue(node,"row"));                
            if (topRow < 0) {
                topRow = 0;   // special value for 0 in 3270 apsds
            }
            else
                topRow += .5;
            
            // Only an overshoot of less than 0.75 row is trimmed. Example on a 24 row form: row
            // 20, height 5 gives ht 4 and top 20.5; 24.5 passes 24 by 0.5, so ht becomes 24 - 20.5
            // - 0.2 = 3.3 rows, about 79px. A larger overshoot is kept.
            if (topRow + ht > nbrRows && (topRow + ht - nbrRows) < .75) {
                ht = nbrRows - topRow - .2;
            }            
            
            return "" + (ht * nRowHeight) + "px";
        } 
        catch (Exception e) {
        }
        return "1px";
    }

   
   public static String getRectWidth(NodeList context)
   {
        try {

            Node node = context.item(0);
            // A width of 1 draws a 1px line; otherwise 0.8 column is taken off: width 30 gives
            // 29.2 columns, about 292px.
            double size = (double) Integer.parseInt(getAttributeValue(node,"width"));                
            if (size == 1)
                return "1px";

            return "" + ((size - .8) * nColWidth) + "px";
        } 
        catch (Exception e) {
        }
        return "1px";
    }

   
   /**
    * Picks the CSS class for a rect label from where it sits: in a detail, in a tab on the form,
    * under a grandparent whose det attribute is 1 or under a tabregion great-grandparent, or none
    * of these.
    */
   public static String getRectLabelClass(NodeList context)
   {
        try {

            // gets class for label 
            
            String strName = "";
            Node node = context.item(0);
            String strParentName = node.getParentNode().getNodeName();                

            if (strParentName.equals("detail")) {
                return "rectLabelDtl";
            }
            else if (strParentName.equals("tab")) {
                strName = node.getParentNode().getParentNode().getParentNode().getNodeName();
                
                if (strName.equals("form")) {
                    return "rectLabelTab";
                }
            }
            // Any node with a grandparent is decided here; if that grandparent has no numeric det
            // attribute, parseInt throws and the result is "rectLabel".
            if (node.getParentNode().getParentNode() != null) {
                
                // note *det attribute is added by OIIIS
                int det = Integer.parseInt(getAttributeValue(node.getParentNode().getParentNode(),"det"));
                if (det == 1)
                    return "rectLabelTabSub";
                else
                    strName = node.getParentNode().getParentNode().getParentNode().getNodeName();
                    if (strName.equals("tabregion"))
                        return "rectLabelTabSub";
                    else
                        return "rectLabelTab";
            }
            // Reached only when the node has no grandparent.
            if (Integer.parseInt(getAttributeValue(node,"height")) != 1)
                return "rectLabel";
            else
                return "rectDetailHdr";
        }
        catch (Exception e) {
        }
        return "rectLabel";
    }


   /**
    * Height of an element in pixels from its own height attribute, with a detail measured from the
    * state set by initDetailArea and a row taking the parent's rowspan.
    */
   public static String getHeight(NodeList context)
   {
        try {

            Node node = context.item(0);
            double parentHeight = nRows;
            double height = 0;

            if (getAttributeValue(node,"height") != null) 
                height = Integer.parseInt(getAttributeValue(node,"height"));

            // For Tab and SubTab
            if (node.getNodeName().equalsIgnoreCase("detail")) {
                // A detail spans its header rows plus its body rows spread over the columns,
                // rounded up, plus 2px: header 1, body 10, 3 columns gives 1 + 4 = 5 rows,
                // "122.0px".
                height = dtlHdrRows + Math.ceil(dtlBodyRows / dtlCols);
                return ""+ ((height  * nRowHeight)+ 2) + "px";
            }
            else if (node.getParentNode().getNodeName().equalsIgnoreCase("scroll")) {
                // A missing height on the scroll or tab ancestor read in these branches throws and
                // returns an empty string.
                parentHeight = Integer.parseInt(getAttributeValue(node.getParentNode(),"height"));
            }
            else if (node.getParentNode().getNodeName().equalsIgnoreCase("tab")) {
                parentHeight = Integer.parseInt(getAttributeValue(node.getParentNode().getParentNode(),"height"));
            }
            else if (node.getNodeName().equalsIgnoreCase("row")) {
                parentHeight = Math.ceil(dtlBodyRows / dtlCols);
                height = Integer.parseInt(getAttributeValue(node.getParentNode(),"rowspan"));
            }   
            else if (node.getNodeName().equalsIgnoreCase("tabregion") && 
                node.getParentNode().getNodeName().equalsIgnoreCase("detail") &&                 
                node.getParentNode().getParentNode().getNodeName().equalsIgnoreCase("tab")
                ) {
                // for tab get ht of tab region
                parentHeight = Integer.parseInt(getAttributeValue(node.getParentNode().getParentNode().getParentNode(),"height"));  
            }
            // Without a height attribute the height is 0, giving "0.0px".
            return ""+ (height  * nRowHeight)+ "px";
        }
        catch (Exception e) {
        }
        return "";
    }

    public static String getDtlRowPos(NodeList context)
    {
        try {

            Node node = context.item(0);
            // Detail rows are placed below the header rows: row 4 with 2 header rows gives
            // "48.0px".
            double rowVal = Integer.parseInt(getAttributeValue(node,"row"));      
            return ""+ ((rowVal - dtlHdrRows) * nRowHeight)+ "px";
        }
        catch (Exception e) {
        }
        return "";
     }


    public static String getDtlColPos(NodeList context)
    {
        String strCol;
        Node node;
        
        try {

            node = context.item(0);
            strCol = getAttributeValue(node,"col");            

            if (strCol != null) {
                int col = Integer.parseInt(strCol);
                // Integer arithmetic here, so col 3 gives "30px" with no decimal part.
                return "" + (col * nColWidth)+ "px";
            }
            
            // With no col, elements outside the form start at 4px; form elements and failed calls
            // get one column width, for example "10px".
            if (!node.getParentNode().getNodeName().equalsIgnoreCase("form")) {
                return "4px";
            }                
        }
        catch (Exception e) {
        }
        return "" + nColWidth + "px";
     }

    
    public static double getDtlWidth()
    {
        return dtlWidth;
    }

    
    /**
     * Pixel height of the header rows: 1 header row of 24px gives "24.0px".
     */
    public static String getDtlHdrHeight()
    {
        return "" + (dtlHdrRows * nRowHeight) +"px";
    }
    
    public static String getDtlBodyHeight()
    {
        // Body rows per column rounded up: 10 rows over 3 columns gives 4, "96.0px".
        return "" + ((Math.ceil(dtlBodyRows / (double)dtlCols)) * nRowHeight) +"px";
    }
    
    public static String getDtlRowCnt()
    {
        return "" + rowCnt;
    }
    
    /**
     * Called once per detail row so that dataBind and getDtlRowCnt see the current row number;
     * returns an empty string.
     */
    public static String incDtlRowCnt()
    {
        rowCnt++;
        return "";
    }
    
    // tab usage fns

     public static String getTabRegionCol(NodeList context)
    {
        String strCol, parName;
        Node node;

        try {

            node = context.item(0);
            // A col attribute gives its pixel position, as an int string such as "30px"; without
            // one, a region in a tab, or in a detail inside a tab, starts at "4px", and anything
            // else at one column width.
            strCol = getAttributeValue(node,"col");            
            parName = node.getParentNode().getNodeName();

            if (strCol != null) {
                return ""+ (Integer.parseInt(strCol) * nColWidth)+ "px";
            }

            if (parName.equalsIgnoreCase("tab")) {
               return "4px";
            }
            else if (parName.equalsIgnoreCase("detail") && 
                node.getParentNode().getParentNode().getNodeName().equalsIgnoreCase("tab") ) {
               return "4px";
            }
        }
        catch (Exception e) {
        }
        return "" + nColWidth + "px";
    }
    
     public static String getTabRegionWidth(NodeList context)
    {
        String strWidth, parName;
        Node node;
        int parWidth, rgnWidth;
        
        // this is the default
        try {

            node = context.item(0);

            parName = node.getParentNode().getNodeName();            
            strWidth = getAttributeValue(node,"width");
            parWidth = 0;
            rgnWidth = 0;
            // Starts at the full form width and is replaced by the region's own width when
            // present.
            rgnWidth = nCols * nColWidth;

            if (strWidth != null) {
                rgnWidth = Integer.parseInt(strWidth) * nColWidth;
            }
            
            if (!parName.equals("form")) {
                 
                // Inside a tab the width comes from the tab's parent, minus 10px, and any width of
                // the region itself is ignored; a missing or zero parent width gives the form
                // width minus 10, 790px on the default grid.
                if (parName.equalsIgnoreCase("tab")) {
               
                    if (getAttributeValue(node.getParentNode().getParentNode(),"width") != null)
                        parWidth = Integer.parseInt(getAttributeValue(node.getParentNode().getParentNode(),"width"));                
                    
                    rgnWidth = (parWidth != 0) ? parWidth * nColWidth - 10 : nCols * nColWidth - 10;
                
                }
                else if (parName.equalsIgnoreCase("detail") && 
                    node.getParentNode().getParentNode().getNodeName().equalsIgnoreCase("tab")) {
                    
                    // For a region in a detail inside a tab, the great-grandparent's width is used
                    // in the same way.
                    if (getAttributeValue(node.getParentNode().getParentNode().getParentNode(),"width") != null)
                        parWidth = Integer.parseInt(getAttributeValue(node.getParentNode().getParentNode().getParentNode(),"width"));                
                
                    rgnWidth = (parWidth != 0) ? parWidth * nColWidth - 10 : nCols * nColWidth - 10;
                } 
            }
            
            return ""+ rgnWidth + "px" ;
        }
        catch (Exception e) {
        }
        return "" + (nCols * nColWidth)+ "px";
    }

    
    // pos: 0 is tableTR, 1 is tableTRend
    public static int setTableTR( NodeList context, int pos, int nChild )
    {
        // Decides whether a table row opens before (pos 0) or closes after (pos 1) child number
        // nChild, 1-based, of a parent laid out across columns. For each child, pos 0 must be
        // asked before pos 1, as the close step advances tblRowCnt that the next open test reads.
        // Example with across 3 and 7 children: rows open at 1, 4 and 7 and close at 3, 6 and 7.
        try {
            Node node = context.item(0);

            int across = Integer.parseInt(getAttributeValue(node.getParentNode(),"across"));
            // Counts all child nodes of the parent, including any text nodes, so the last-child
            // test only matches when the children are elements alone.
            int totChild = node.getParentNode().getChildNodes().getLength();
            int bTR = 0;

            switch (pos) {

                case 0:
                    // pull inst of starting TR
                    if (nChild == 1) {
                        // The first child always opens a row and restarts the row count for this
                        // table.
                        bTR = 1;
                        tblRowCnt = 0;
                    }
                    else {                    
                        if (across * tblRowCnt + 1 == nChild)
                            bTR = 1;
                    }
                    break;

                case 1:
                    // pull inst of ending TR
                    if ((nChild % across) == 0) {
                        bTR = 1;
                        tblRowCnt++;
                    }
                    else {
                        // The last child closes a short final row. Other pos values, and any
                        // failure such as a zero across, return 0.
                        if (nChild == totChild) {
                            bTR = 1;
                            tblRowCnt++;
                        }
                    }
                    break;
            }
            return bTR;
            
        }
        catch (Exception e) {
        }
        return 0;
    }
    
    // returns databind attribute value
    public static String dataBind(NodeList context)
    {
        String db;
        Node node;
        
        try {
            node = context.item(0);
            // Outside a detail the nbr value is returned as is, which is null when the attribute
            // is absent.
            db = getAttributeValue(node,"nbr");
            
            //add the detail row nbr if we are in a detail
            if (node.getParentNode().getNodeName().equalsIgnoreCase("detail") && db.indexOf("r") != -1) {
                // strip off r4 of the attr value
                db = db.substring(0, db.indexOf("r"));
                // Everything from the first "r" on is replaced by the current detail row: "f12r4"
                // with rowCnt 2 becomes "f12r2". A missing nbr in a detail throws and returns an
                // empty string.
                db = db + "r" + rowCnt;
            }

            return db;

        }
        catch (Exception e) {
        }
        return "";
    }

    
    public static String getParentName(NodeList context)
    {
        Node node;
        String strNbr;
        
        String strReturn = "form";
        try {
            node = context.item(0);

            strNbr = getAttributeValue(node,"nbr"); 
            
            // Returns the nbr of a detail, tabregion or tab parent, which may be null; under a
            // scroll it returns the scroll parent's nbr when present; anything else, or a failure,
            // gives "form".
            if (node.getParentNode().getNodeName().equalsIgnoreCase("detail")) {
                strReturn = getAttributeValue(node.getParentNode(),"nbr");
            }
            else if (node.getParentNode().getNodeName().equalsIgnoreCase("tabregion")) {
                strReturn = getAttributeValue(node.getParentNode(),"nbr");
            }
            else if (node.getParentNode().getNodeName().equalsIgnoreCase("tab")) {
                strReturn = getAttributeValue(node.getParentNode(),"nbr");
            }
            else if(!node.getParentNode().getNodeName().equalsIgnoreCase("scroll")) {
                return strReturn;
            }
            else {
                strNbr = getAttributeValue(node.getParentNode().getParentNode(),"nbr");                
                if (strNbr != null)
                    strReturn = strNbr;            
            }      
       }
        catch (Exception e) {
        }
        return strReturn;
    }

    
    public static boolean tokenIsFlowChart(String strToken)
    {
        
        try {
            // Tokens are upper-cased, so the match ignores case; a token shorter than 5
            // characters, or null, throws and returns false.
            String strSub = strToken.substring(2, 5).toUpperCase();

            if (strSub.equals("FL.")) {
                return true;
            }

            if (strSub.equals("SU.")) {                
                return true;
            } 

            if (strSub.equals("BB.")) { 
                return true;
            } 

            if (strSub.equals("BF.")) { 
                return true;
            } 

            // When no 3-character code at positions 2 to 4 matches, the first five characters are
            // compared with a second list.
            strSub = strToken.substring(0, 5).toUpperCase();
            if (strSub.equals("APIQ.")) { 
                return true;
            } 

            if (strSub.equals("APPI.")) {                       
                return true;
            } 

            if (strSub.equals("APPR.")) {                       
                return true;
            } 

            if (strSub.equals("ARIN.")) {                       
                return true;
            } 

            if (strSub.equals("ARPF.")) {                       
                return true;
            } 

        }
        catch (Exception e) {
        }

        return false;
    }

    public static boolean isActiveTab(NodeList context)
    {
        Node node;
        String tabNbr;
        
        try {
            node = context.item(0);
            tabNbr = getAttributeValue(node,"nbr");
            if (tabNbr == null)
              return false;
            
            // The first tab with a nbr checked after initTabArea becomes the active one; later
            // calls return true only for that same nbr, so initTabArea must run before each tab
            // area.
            if (tabActive.equals("")) {
                tabActive = tabNbr;
                return true;
            }
            else
                return (tabActive.equals(tabNbr)) ? true : false;    
       }
        catch (Exception e) {
        }

        return false;
    }

    public static boolean isActiveSubTab(NodeList context)
    {
        Node node;
        String tabNbr;
        
        try {
            node = context.item(0);
            tabNbr = getAttributeValue(node,"nbr");
            if (tabNbr == null)
              return false;
            
            // Same claim rule as isActiveTab, with its own state, so sub tabs keep an active entry
            // separate from the top tabs.
            if (tabActiveSub.equals("")) {
                tabActiveSub = tabNbr;
                return true;
            }
            else
                return (tabActiveSub.equals(tabNbr)) ? true : false;    
       }
        catch (Exception e) {
        }
        return false;
    }

    public static boolean isSubTab(NodeList context)
    {
        Node node;
        
        try {
            node = context.item(0);
            
            // A tab whose grandparent is a detail or a tab is nested in another tab area; a
            // missing ancestor throws and returns false.
            if (node.getParentNode().getParentNode().getNodeName().equalsIgnoreCase("detail")) {
                return true;
            }            
            else if (node.getParentNode().getParentNode().getNodeName().equalsIgnoreCase("tab")) {
                return true;
            }            
       }
        catch (Exception e) {
        }
        return false;
    }
    
    public static boolean isLongTabString(String tabString)
    {
        try
        {
            // Compares the label's width at one column per character with the budget less 4px:
            // with tabMaxWide 160 and 10px columns, 16 characters give 160 > 156, so true. A null
            // string returns false.
            return (tabString.length() * nColWidth) > (tabMaxWide - 4);
        }
        catch (Exception e)
        {
        }
        return false;
    }
    
    public static String getShortTabString(String tabString)
    {
        try
        {
            // tabMaxWide / nColWidth is integer division, so Math.ceil sees a whole number: 160 /
            // 10 gives 16, strings up to 19 characters are kept, and a 25 character string becomes
            // its first 16 characters plus "...". A null string, or a zero column width, returns
            // the input unchanged.
            if(tabString.length() <= Math.ceil(tabMaxWide / nColWidth)+3)
                return tabString;
         
            return tabString.substring(0, tabMaxWide / nColWidth)+ "...";
        }
        catch (Exception e)
        {
        }
        return tabString;
    }

}
