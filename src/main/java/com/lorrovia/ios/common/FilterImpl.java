/*
 * Holds a parsed filter as its original text plus its comparison nodes, and turns it into a
 * parameterised database condition or a smaller filter. getDBFilterComponents walks the nodes in
 * list order and maps each node's left field to a database name through filterParms. It rewrites
 * the node's token in the filter text into an SQL fragment with ? placeholders and collects the
 * bind values in the same order. purgeFilter keeps only nodes whose left field has a mapping,
 * rewriting the text to match. Both rely on the node list following the order in which the tokens
 * appear in the text.
 */
package com.lorrovia.ios.common;

import com.lorrovia.ios.common.impl.IdentityNotFoundException;
import com.lorrovia.ios.common.impl.IllegalFilterException;

import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**********************************************************************************
 * FilterImpl.java
 * This class is an implementation of the Filter interface.
 *
 *********************************************************************************/

public class FilterImpl implements Filter
{
    private static final Log log                   = LogFactory.getLog(FilterImpl.class);

    public FilterImpl(String filterString, ArrayList<FilterNode> nodes)
    {
        m_filterString = filterString;
        m_nodes = nodes;
    }

    @Override
    public String toString() {
        return m_filterString;
    }

    @Override
    public boolean containsNode(String nodeName)
    {
        // Matches on the node's left field name with exact case, so a node is found by the field
        // it tests, not by its value.
        boolean containsNode = false;

        for (FilterNode filterNode : m_nodes) {
            //if nodes are found break out of the for loop.
            if (filterNode.getLeft().equals(nodeName)) {
                containsNode = true;
                break;
            }
        }
        return containsNode;
    }

    @Override
    public FilterNode getNode(String nodeName)
    {
        // Returns the first node whose left field equals nodeName, or null when none does.
        FilterNode node = null;

        for (FilterNode filterNode : m_nodes) {
            //if nodes are found break out of the for loop. Find the first occurence only.
            if (filterNode.getLeft().equals(nodeName)) {
                node = filterNode;
                break;
            }
        }
        return node;
    }

    @Override
    public ArrayList<FilterNode> getNodes() {
        return m_nodes;
    }

    @Override
    public DBFilterComponents getDBFilterComponents(Map<String, String> filterParms) {
        // Any node whose left field has no key in filterParms aborts the whole conversion; callers
        // that may hold unknown fields can call purgeFilter first.
        String methodSignature = "FilterImpl:getDBFilterComponents(): ";

        //filter string that lets you create parenthetical statements
        String dbFilterString = new String(m_filterString);
        ArrayList<String> dbFilterValues = new ArrayList<String>();

        //loop through the set of nodes in the filter
        for (FilterNode node : m_nodes) {
            String leftField = node.getLeft();
            if (filterParms.containsKey(leftField)) {
                // For field-to-field operators the right side names a second field, which must
                // also be known; see isKnownFieldReference.
                if (!isKnownFieldReference(node, filterParms)) {
                    if (log.isDebugEnabled()) {
                        log.debug(methodSignature + node.getRight() +
                            " is not a valid filter field.");
                    }
                    throw new IllegalFilterException(node.toString(), methodSignature +
                        node.getRight() + " is not a valid filter field.");
                }
                // setLeftDB changes the node object itself. Filters built by purgeFilter share
                // these node objects, so they also keep the mapped name.
                node.setLeftDB(filterParms.get(leftField));
                DBFilterNode dbNode = node.toDBStrings();
                if (node.isUserFieldNode()) {
                    try {
                        UserFieldDBFilterNodeWrapper userFldDbNode =
                            new UserFieldDBFilterNodeWrapper(dbNode);
                        // Pattern.quote makes characters in the token such as '*' or parentheses
                        // literal. replaceFirst with nodes in text order makes the n-th identical
                        // token pair with the n-th such node.
                        dbFilterString = dbFilterString.replaceFirst(Pattern.quote(node.getToken()),
                            userFldDbNode.getLeft());

                        if (dbNode.getRight() != null) {
                            dbFilterValues.addAll(userFldDbNode.getRight());
                        }
                    } catch (IdentityNotFoundException infe) {
                        if (log.isDebugEnabled()) {
                            log.debug(methodSignature + "Unable to find the identity for " +
                                "user field node: \"" + node.toString() + "\".");
                        }
                        throw new IllegalFilterException(node.toString(),
                            methodSignature + "Unable to find the identity for user field node.");
                    }
                } else if (node.isJobStatusNode()) {
                    try {
                        // A state node with op EQ and right value completed becomes "STATUS >= ?
                        // AND STATUS <= ?" with values 60 and 89. Its two placeholders and two
                        // values stay aligned.
                        JobStatusFilterNodeWrapper jobStatusFilterNode =new JobStatusFilterNodeWrapper(node);
                        dbFilterString = dbFilterString.replaceFirst(Pattern.quote(node.getToken()),
                                jobStatusFilterNode.getLeft());

                        if (dbNode.getRight() != null) {
                            dbFilterValues.addAll(jobStatusFilterNode.getRight());
                        }
                    } catch (IllegalFilterException ife) {
                        if (log.isDebugEnabled()) {
                            log.debug(methodSignature + "Unable to convert job status node: \"" +
                                node.toString() + "\".");
                        }
                        throw new IllegalFilterException(node.toString(),
                            methodSignature + ife.getMessage());
                    }
                } else {
                    //Replace the node with the left DB string.
                    dbFilterString = dbFilterString.replaceFirst(Pattern.quote(
                        node.getToken()), dbNode.getLeft());

                    //add the right DB string to values
                    if (dbNode.getRight() != null) {
                        // Field-to-field nodes have a null right DB value because their right side
                        // is a column in the SQL, so nothing is bound for them.
                        dbFilterValues.add(dbNode.getRight());
                    }
                }
            } else {
                //if the filter field is not valid throw the IllegalFilterException
                if (log.isDebugEnabled()) {
                    log.debug(methodSignature + leftField +
                        " is not a valid filter parameter.");
                }
                throw new IllegalFilterException(node.toString(), methodSignature + leftField +
                    " is not a valid filter parameter.");
            }
        }

        // Bind values are in the same order as the ? placeholders in the returned string, because
        // each node's values are appended as its token is replaced.
        return new DBFilterComponents(dbFilterString, dbFilterValues.toArray(new String[] {}));
    }

    @Override
    public Filter purgeFilter(Map<String, String> filterParms) {

        ArrayList<FilterNode> validNodes = new ArrayList<FilterNode>();

        //Given a list of valid filter parameters, clear this filter of all nodes
        // which are not valid.
        for (FilterNode node : m_nodes) {
            // get() returning null drops a node, so a key mapped to null counts as missing here,
            // unlike the containsKey check in getDBFilterComponents.
            if (filterParms.get(node.getLeft()) == null) {
                continue;
            } else {
                validNodes.add(node);
            }
        }

        Filter filter;

        if (validNodes.size() == 0) {
            // A null result means no node survives; when every node survives, this same filter is
            // returned rather than a copy.
            filter = null;
        } else if (m_nodes.size() == validNodes.size()) {
            filter = this;
        } else {
            //rebuild the filter to reflect the valid filter parameter list. Each purged node
            // becomes an empty group "( )", which is then dropped with the AND that joins it to a
            // neighbour, else with its OR; a group holding only an empty group becomes one. The
            // remaining nodes keep their conjunctions and parentheses.
            String filterString = m_filterString;
            for (FilterNode node : m_nodes) {
                if (filterParms.get(node.getLeft()) == null) {
                    filterString = filterString.replaceFirst(Pattern.quote(node.getToken()), "( )");
                }
            }
            String previous = null;
            // One rewrite per pass, trying nested groups first, then AND, then OR, until a pass
            // changes nothing. Each rewrite shortens the text, so the loop ends. Example: "( a EQ
            // 1 ) AND ( b EQ 2 )" with b purged becomes "( a EQ 1 ) AND ( ( ) )", then "( a EQ 1 )
            // AND ( )", then "( a EQ 1 )".
            while (!filterString.equals(previous)) {
                previous = filterString;
                filterString = filterString.replaceFirst("\\(\\s+\\(\\s+\\)\\s+\\)", "( )");
                if (filterString.equals(previous)) {
                    filterString = filterString.replaceFirst("\\s+AND\\s+\\(\\s+\\)|\\(\\s+\\)\\s+AND\\s+", "");
                }
                if (filterString.equals(previous)) {
                    filterString = filterString.replaceFirst("\\s+OR\\s+\\(\\s+\\)|\\(\\s+\\)\\s+OR\\s+", "");
                }
            }

            // The new filter shares the surviving node objects with this one.
            filter = new FilterImpl(filterString, validNodes);
        }

        return filter;
    }

    /**
     * Operators without the F prefix pass unchecked. For F operators, the right side must be
     * either a parameter name (key) or a database name (value) in filterParms. A null right side
     * fails.
     */
    private static boolean isKnownFieldReference(FilterNode node, Map<String, String> filterParms) {
        String op = node.getOp();
        if (op == null || !op.toUpperCase().startsWith("F")) {
            return true;
        }
        String right = node.getRight();
        return right != null && (filterParms.containsKey(right) || filterParms.containsValue(right));
    }

    private String m_filterString;
    /**
     * Returned as is by getNodes, so callers see and can change this list.
     */
    private ArrayList<FilterNode> m_nodes;
}
