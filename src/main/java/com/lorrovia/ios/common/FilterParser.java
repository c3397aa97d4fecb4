/*
 * Splits a filter string at AND and OR connectives and at parenthesis edges. Each piece must be a
 * "left OP right" comparison or blank. Comparisons become FilterNodeImpl objects in text order.
 * They are wrapped with the unchanged string in a FilterImpl, which relies on that order to find
 * each node's text again.
 */
package com.lorrovia.ios.common;

import com.lorrovia.ios.common.impl.IllegalFilterException;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**********************************************************************************
 * FilterParser.java
 * This class is used to parse a filter string into an object that can
 * be more easily manipulated.
 * 
 *********************************************************************************/

public class FilterParser
{
    public FilterParser(String filterString)
    {
        m_filterString = filterString;
    }

    public Filter parse()
    {
        Filter result;
        
        // A null or empty filter yields a null result, not an error.
        if (m_filterString == null || m_filterString.isEmpty()) {
            result = null;
        }
        else {
            ArrayList<FilterNode> nodes = new ArrayList<FilterNode>();
            // Connectives and parentheses must be surrounded by whitespace. "( a EQ 1 ) OR ( b NE
            // 2 )" splits cleanly, but "(a EQ 1)" stays one piece with "(a" as its left side.
            String[] tokens = m_filterString.split("\\s+AND\\s+|\\s+OR\\s+|\\(\\s+|\\s+\\)");
            for (String token : tokens) {
                // An operator is an optional F, one of six comparison codes, then an optional IC,
                // and must be uppercase. The right group takes the rest of the piece, so "desc EQ
                // a b" gives the right value "a b".
                Pattern p = Pattern.compile("([^\\s]+)\\s+((?:F)?(?:EQ|NE|LT|LE|GT|GE)(?:IC)?)\\s+(.+)"); 
                Matcher m = p.matcher(token);
                if (m.matches()) {
                    FilterNodeImpl node = new FilterNodeImpl();
                    String left = m.group(1);
                    if (left == null) {
                        throw new IllegalFilterException(token, "FilterParser:parse: Unable to match left group");
                    }
                    node.setLeft(left);
                    String op = m.group(2);
                    if (op == null) {
                        throw new IllegalFilterException(token, "FilterParser:parse: Unable to match op group");
                    }
                    node.setOp(op);
                    String right = m.group(3);
                    if (right == null) {
                        throw new IllegalFilterException(token, "FilterParser:parse: Unable to match right group");
                    }
                    node.setRight(right);
                    
                    nodes.add(node);
                }
                else {
                    // Blank pieces, such as the empty first piece when the text starts with "( ",
                    // are skipped; any other piece that is not a comparison rejects the whole
                    // filter.
                    if (! token.matches("\\s*")) {
                       throw new IllegalFilterException(token, "FilterParser:parse: badly formatted filter node");
                    }
                }
            }
            result = new FilterImpl(m_filterString, nodes);
        }
        
        return result;
    }
    
    private String m_filterString;
}
