package com.lorrovia.ios.printer;

import com.lorrovia.ios.common.GroupMember;
import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A printer group built empty and filled through its setters, or copied from another group. The
 * copy takes a new list holding the same member objects.
 */
public class PrinterGroupImpl implements PrinterGroup {

    private String m_name;
    private String m_description;
    private List<GroupMember> m_members;

    /**
     *  Constructs a new PrinterGroupImpl instance with no values.
     */
    public PrinterGroupImpl() {
        super();
    }

    public PrinterGroupImpl(PrinterGroup _printerGroup) {
        super();
        m_name = _printerGroup.getName();
        m_description = _printerGroup.getDescription();
        m_members = new ArrayList<GroupMember>(_printerGroup.getMembers());
    }

    public String getName() {
        return m_name;
    }

    public String getDescription() {
        return m_description;
    }

    public List<GroupMember> getMembers() {
        if (m_members == null) {
            m_members = new ArrayList<GroupMember>();
        }
        return m_members;
    }

    public void setName(String _name) {
        m_name = _name;
    }

    public void setDescription(String _description) {
        m_description = _description;
    }

    public void setMembers(List<GroupMember> _members) {
        m_members = _members;
    }

    /**
     * Groups are the same group when their names match; the name is the key of the group file.
     */
    public boolean equals(Object _obj) {
        if (!(_obj instanceof PrinterGroup)) {
            return false;
        }
        String name = ((PrinterGroup) _obj).getName();
        return (m_name == null) ? (name == null) : m_name.equals(name);
    }

    public int hashCode() {
        return (m_name == null) ? 0 : m_name.hashCode();
    }

    public String toString() {
        HashMap<String, String> members = new HashMap<String, String>();
        members.put(StdParm.PrinterGroup.id, m_name);
        members.put(StdParm.PrinterGroupDescription.id, m_description);
        members.put("NumberMembers", (m_members != null) ? String.valueOf(m_members.size()) : null);
        return LoggingHelper.formatParameterMap(members);
    }
}
