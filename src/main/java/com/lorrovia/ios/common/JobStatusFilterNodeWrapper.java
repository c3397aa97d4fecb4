package com.lorrovia.ios.common;

import com.lorrovia.ios.common.impl.IllegalFilterException;
import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdParm;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is responsible to convert the FilterNode object to both
 * left and right string of DBFilterNode. 
 * 
 */
public class JobStatusFilterNodeWrapper
{
    public static final String WhatStr = 
        "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/common/Attic/JobStatusFilterNodeWrapper.java,v 1.1.2.1 2009/09/08 07:02:56 builduser Exp $";

    /**
     * Initializes Job status filternode
     * 
     * @param filterNode
     *            FilterNode object to initialize 'this' object.
     */
    public JobStatusFilterNodeWrapper(FilterNode filterNode)
    {
        m_filterNode = filterNode;
        // Used for jobStatus nodes, whose SQL is the node's own fragment.
        m_dbFilterNode = filterNode.toDBStrings();
    }

    /**
     * Returns a string representing a DB left field
     * 
     * @return The DB left string.
     * @throws IllegalFilterException
     */
    public String getLeft() throws IllegalFilterException
    {
        StringBuffer sb = new StringBuffer(30);
        if (PARAM_STATE.equals(m_filterNode.getLeft())) {
            String op = m_filterNode.getOp();
            if (op.startsWith("EQ")) {
                sb.append("STATUS >= ? AND STATUS <= ?");    
            } else if (op.startsWith("NE")) {
                sb.append("STATUS < ? OR STATUS > ?");
            } else if (op.startsWith("LT")) {
                sb.append("STATUS < ? AND STATUS < ?");
            } else if (op.startsWith("LE")) {
                sb.append("STATUS <= ? OR STATUS <= ?");
            } else if (op.startsWith("GT")) {
                sb.append("STATUS > ? AND STATUS > ?");
            } else if (op.startsWith("GE")) {
                sb.append("STATUS >= ? OR STATUS >= ?");
            }else {
                throw new IllegalFilterException(m_filterNode.toString(),
                    "Unknown operator for state.");
            }
        } else if (StdParm.jobStatus.id.equals(m_filterNode.getLeft())) {
            sb.append(m_dbFilterNode.getLeft());
        }
        
        return sb.toString();
    }

    /**
     * Returns list of values for the wildcard characters in the value returned by
     * getLeft()
     * 
     * @return The list of values.
     * @throws IllegalFilterException
     */
    public List<String> getRight() throws IllegalFilterException
    {
        List<String> values = new ArrayList<String>();
        if (PARAM_STATE.equals(m_filterNode.getLeft())) {
            String right =  m_filterNode.getRight();
            // State names are matched case-sensitively; each pair is the lower and upper bound
            // bound to the two placeholders.
            if ("completed".equals(right)) {
                values.add("60");
                values.add("89");
            } else if ("waiting".equals(right)) {
                values.add("30");
                values.add("59");
            } else if ("active".equals(right)) {
                values.add("0");
                values.add("29");
            } else {
                throw new IllegalFilterException(m_filterNode.toString(),
                    "Invalid value for state." );
            }
        } else if (StdParm.jobStatus.id.equals(m_filterNode.getLeft())) {
            // Bound as the enum's toInt value, not its ordinal.
            values.add(Integer.toString(StdConst.JobStatus.getValue(
                m_filterNode.getRight()).toInt()));
        }

        return values;
    }

    private FilterNode m_filterNode;
    private DBFilterNode m_dbFilterNode;

    private static final String PARAM_STATE = StdParm.State.id;
}
