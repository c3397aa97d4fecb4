/*
 * Models one comparison "left OP right" from a filter. setOp decodes the operator code: an F
 * prefix means the right side is another field, an IC suffix means the comparison ignores case,
 * and the rest picks the SQL operator. toDBStrings turns the node into an SQL fragment and a bind
 * value, translating enum names, '*' wildcards and a symbolic empty string. getToken supplies the
 * text that FilterImpl searches for in the filter string.
 */
package com.lorrovia.ios.common;

import com.lorrovia.ios.util.StdConst;
import com.lorrovia.ios.util.StdFilterParm;
import com.lorrovia.ios.util.StdParm;

public class FilterNodeImpl implements FilterNode
{
    public FilterNodeImpl() {
    }

    public String getLeft() {
        return m_left;
    }

    public String getRight() {
        return m_right;
    }

    public String getOp() {
        return m_op;
    }

    /**
     * Without an explicit token, the parts are rebuilt with single spaces. This text only matches
     * the filter string where the parts were separated by exactly one space.
     */
    public String getToken() {
        StringBuffer buff = new StringBuffer();
        if (m_token == null) {
            buff.append(m_left).append(" ").append(m_op).append(" ").append(m_right);
        } else {
            buff.append(m_token);
        }

        return buff.toString();
    }

    /**
     * Tells whether this filtered node is a userfield node.
     * @return boolean value.
     */
    public boolean isUserFieldNode() {
        boolean isUserField = false;

        // A user-field node is decided only by whether its left field name is in the standard
        // user-field parameter set.
        if (StdFilterParm.getStdUserFieldFilterParms().contains(getLeft())) {
            isUserField = true;
        }

        return isUserField;
    }

    /**
     * Tells whether this filtered node is a jobstatus node.
     * @return boolean value.
     */
    public boolean isJobStatusNode() {
        boolean isJobStatus = false;
        if (StdFilterParm.getStdJobStatusFilterParms().contains(getLeft())) {
            isJobStatus = true;
        }

        return isJobStatus;
    }

    public void setLeft(String _left) {
        m_left = _left;
    }

    public void setRight (String _right) {
        m_right = _right;
    }

    /**
     * Example "FEQIC": the F is stripped to leave "EQIC", marking a field-to-field node. IC sets
     * ignore-case and EQ gives " = ". The two flags are only ever set, never cleared, and an
     * unknown code leaves m_opDB unchanged.
     */
    public void setOp (String op) {
        m_op = op.toUpperCase();
        if (op.startsWith("F")) {
            op = op.substring(1, op.length());
            m_isFieldToFieldNode = true;
        }
        if (op.endsWith("IC")) {
            m_ignoreCase = true;
        }
        if (op.startsWith("EQ")) {
            m_opDB = " = ";
        } else if (op.startsWith("NE")) {
            m_opDB = " <> ";
        } else if (op.startsWith("LT")) {
            m_opDB = " < ";
        } else if (op.startsWith("LE")) {
            m_opDB = " <= ";
        } else if (op.startsWith("GT")) {
            m_opDB = " > ";
        } else if (op.startsWith("GE")) {
            m_opDB = " >= ";
        }
    }

    public void setToken(String _token)
    {
        m_token = _token;
    }

    public void setLeftDB(String _dbString) {
        m_leftDB = _dbString;
    }

    public void setRightDB(String _dbString) {
        m_rightDB = _dbString;
    }

    public String toString()
    {
        StringBuffer buff = new StringBuffer();
        if (m_token == null) {
            buff.append(m_left).append(" ").append(m_op).append(" ").append(m_right);
        } else {
            buff.append(m_token);
        }

        return buff.toString();
    }

    public DBFilterNode toDBStrings()
    {
        // Re-running setOp resets m_opDB from the stored operator, so a LIKE chosen by an earlier
        // call does not carry over.
        setOp(m_op);

        String rightVal;
        if (m_rightDB == null) {
            if (m_isFieldToFieldNode) {
                rightVal = null;
            } else {
                // A right value of two double-quote characters binds an empty string.
                if (SYMBOLIC_STRING_EMPTY.equals(m_right)) {
                    rightVal = "";
                } else if (m_left.equals(StdParm.Frequency.id)) {
                    // For the enum-valued fields below, the bound value is the ordinal of the
                    // named constant, not the name.
                    rightVal = String.valueOf(StdConst.RecurringJobFrequency.getValue(m_right).ordinal());
                } else if (m_left.equals(StdParm.JobStepType.id)) {
                    rightVal = Integer.toString(StdConst.StepType.getValue(m_right).ordinal());
                } else if (m_left.equals(StdParm.JobType.id)) {
                    rightVal = String.valueOf(StdConst.JobType.getValue(m_right).ordinal());
                } else if (m_left.equals(StdParm.LateFlag.id)) {
                    rightVal = String.valueOf(StdConst.RecurringJobLateFlag.getValue(m_right).ordinal());
                } else if (m_right.contains("*")) {
                    // Example "ab*" becomes "ab%", with " = " turned into " LIKE " and " <> " into
                    // " NOT LIKE ". Other operators keep " < " and the like, with '%' as a plain
                    // character.
                    rightVal = m_right.replace('*', '%');

                    if(m_opDB.equals(" = "))
                    {
                        m_opDB = " LIKE ";
                    }
                    else if(m_opDB.equals(" <> "))
                    {
                        m_opDB = " NOT LIKE ";
                    }
                } else {
                    rightVal = m_right;
                }
                if (m_ignoreCase) {
                    // Upper-casing the value matches the upper() applied to the column below.
                    rightVal = rightVal.toUpperCase();
                }
            }
        } else {
            // A value set through setRightDB is bound as given, with no wildcard, enum or case
            // handling.
            rightVal = m_rightDB;
        }

        // Example: left mapped to JOB_NAME, op EQIC, right "ab*", and a left field that is none of
        // the enum fields above. This gives "upper(JOB_NAME) LIKE ?" with value "AB%".
        StringBuffer buff = new StringBuffer();
        if (m_ignoreCase) {
            buff.append("upper(");
            buff.append(m_leftDB == null ? m_left : m_leftDB).append(")");
        }
        else {
            buff.append(m_leftDB == null ? m_left : m_leftDB);
        }
        buff.append(m_opDB);
        if (m_isFieldToFieldNode) {
            // Field-to-field nodes put the raw right field name into the SQL and bind nothing,
            // since rightVal is null.
            buff.append(m_ignoreCase ? "upper(" + m_right + ")" : m_right);
        } else {
            buff.append("?");
        }

        DBFilterNode result = new DBFilterNode();
        result.setLeft(buff.toString());

        result.setRight(rightVal);

        return result;
    }

    /**
     * Only the node's right value counts, and the operator is ignored. A right value of "true" in
     * any case returns value, anything else returns its negation, and a null node returns true.
     */
    public static boolean evaluateBoolean(FilterNode node, boolean value) {

        if (node == null) {
            return true;
        }

        if (node.getRight().equalsIgnoreCase("true")) {
            return value;
        } else {
            return !value;
        }
    }

    public boolean isFieldToFieldNode() {
        return m_isFieldToFieldNode;
    }

    private String m_left = null;
    private String m_leftDB = null;
    private String m_right = null;
    private String m_rightDB = null;
    private String m_op = null;
    private String m_opDB = null;
    private String m_token = null;
    private boolean m_ignoreCase = false;
    private boolean m_isFieldToFieldNode = false;

    public static final String SYMBOLIC_STRING_EMPTY = "\"\"";
}
