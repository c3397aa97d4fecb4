/*
 * Stand-in for the security server's rule store: the plain settings file stub-security.txt on the
 * classpath. Everything is granted except what a line denies. One line per rule, blank lines and
 * lines starting with # are skipped:
 *   <user|*>  <kind>  <name|*>  <values|*>
 * user is the RM id the runtime was borrowed for; values are a comma list, * for all. The kinds and
 * what their values list are written at the top of the shipped file.
 */
package com.lorrovia.lawsec.api;

import com.lorrovia.lawsec.util.LocalizedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class SecuritySettings
{
    static final String FILE = "stub-security.txt";

    private final List<String[]> m_rules;

    private SecuritySettings(List<String[]> rules)
    {
        m_rules = rules;
    }

    static SecuritySettings read() throws LocalizedException
    {
        List<String[]> rules = new ArrayList<String[]>();
        InputStream in = SecuritySettings.class.getClassLoader().getResourceAsStream(FILE);
        if (in == null)
        {
            // no settings file: nothing is denied
            return new SecuritySettings(rules);
        }
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            int lineNbr = 0;
            while ((line = reader.readLine()) != null)
            {
                lineNbr++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#"))
                {
                    continue;
                }
                String[] rule = line.split("\\s+");
                if (rule.length != 4)
                {
                    throw new LocalizedException(FILE + " line " + lineNbr
                            + ": expected <user> <kind> <name> <values>: " + line);
                }
                rules.add(rule);
            }
        }
        catch (IOException e)
        {
            throw new LocalizedException("Cannot read " + FILE, e);
        }
        finally
        {
            try
            {
                if (reader != null)
                {
                    reader.close();
                }
                else
                {
                    in.close();
                }
            }
            catch (IOException ignore)
            {
            }
        }
        return new SecuritySettings(rules);
    }

    /**
     * True when a rule for the user, kind and name lists the value (or *). A null value asks
     * whether any rule exists for the user, kind and name.
     */
    boolean denies(String user, String kind, String name, String value)
    {
        for (String[] rule : m_rules)
        {
            if (matches(rule, user, kind, name))
            {
                if (value == null || rule[3].equals("*"))
                {
                    return true;
                }
                String[] values = rule[3].split(",");
                for (int i = 0; i < values.length; i++)
                {
                    if (values[i].trim().equalsIgnoreCase(value.trim()))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** True when a rule for the user, kind and name lists * as its values. */
    boolean deniesAll(String user, String kind, String name)
    {
        for (String[] rule : m_rules)
        {
            if (matches(rule, user, kind, name) && rule[3].equals("*"))
            {
                return true;
            }
        }
        return false;
    }

    /** The values the rules for the user, kind and name list, in file order. */
    Set<String> values(String user, String kind, String name)
    {
        Set<String> result = new LinkedHashSet<String>();
        for (String[] rule : m_rules)
        {
            if (matches(rule, user, kind, name))
            {
                String[] values = rule[3].split(",");
                for (int i = 0; i < values.length; i++)
                {
                    if (values[i].trim().length() > 0)
                    {
                        result.add(values[i].trim());
                    }
                }
            }
        }
        return result;
    }

    private static boolean matches(String[] rule, String user, String kind, String name)
    {
        return rule[1].equalsIgnoreCase(kind)
                && (rule[0].equals("*") || (user != null && rule[0].equalsIgnoreCase(user.trim())))
                && (rule[2].equals("*") || (name != null && rule[2].equalsIgnoreCase(name.trim())));
    }
}
