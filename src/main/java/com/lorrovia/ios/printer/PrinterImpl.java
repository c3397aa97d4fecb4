package com.lorrovia.ios.printer;

import com.lorrovia.ios.util.LoggingHelper;
import com.lorrovia.ios.util.StdParm;

import java.util.HashMap;

/**
 * A printer built empty and filled through its setters, or copied from another printer. Any field
 * may be null, because a missing request parameter or XML attribute reads as null.
 */
public class PrinterImpl implements Printer {

    private String m_name;
    private String m_description;
    private String m_command;

    /**
     *  Constructs a new PrinterImpl instance with no values.
     */
    public PrinterImpl() {
        super();
    }

    /**
     * Copies name, description and command.
     */
    public PrinterImpl(Printer _printer) {
        super();
        m_name = _printer.getName();
        m_description = _printer.getDescription();
        m_command = _printer.getCommand();
    }

    public String getName() {
        return m_name;
    }

    public String getDescription() {
        return m_description;
    }

    public String getCommand() {
        return m_command;
    }

    public void setName(String _name) {
        m_name = _name;
    }

    public void setDescription(String _description) {
        m_description = _description;
    }

    public void setCommand(String _command) {
        m_command = _command;
    }

    public boolean isEqual(Printer _printer) {
        if (_printer == null) {
            return false;
        }
        return same(m_name, _printer.getName())
            && same(m_description, _printer.getDescription())
            && same(m_command, _printer.getCommand());
    }

    public boolean equals(Object _obj) {
        return (_obj instanceof Printer) && isEqual((Printer) _obj);
    }

    public int hashCode() {
        return (m_name == null) ? 0 : m_name.hashCode();
    }

    public String toString() {
        HashMap<String, String> members = new HashMap<String, String>();
        members.put(StdParm.Printer.id, m_name);
        members.put(StdParm.PrinterDescription.id, m_description);
        members.put(StdParm.PrinterCommand.id, m_command);
        return LoggingHelper.formatParameterMap(members);
    }

    private static boolean same(String _a, String _b) {
        return (_a == null) ? (_b == null) : _a.equals(_b);
    }
}
