// Stand-in for the maker's environment library: reads a settings file of "KEY value" lines
// (blank lines and lines starting with '#' or '*' are skipped).
package com.lorrovia.rdtech.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class LawsonProperties extends Properties {

    private boolean m_ignoreCase;

    /** Loads the lines of in; with ignoreCase the keys are kept and looked up upper-cased. */
    public void load(InputStream in, boolean ignoreCase) throws IOException {
        m_ignoreCase = ignoreCase;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#") || line.startsWith("*")) {
                continue;
            }
            int sep = 0;
            while (sep < line.length() && !Character.isWhitespace(line.charAt(sep)) && line.charAt(sep) != '=') {
                sep++;
            }
            String key = line.substring(0, sep);
            String value = line.substring(sep).trim();
            if (value.startsWith("=")) {
                value = value.substring(1).trim();
            }
            setProperty(ignoreCase ? key.toUpperCase() : key, value);
        }
    }

    public String getProperty(String key) {
        return super.getProperty(m_ignoreCase && key != null ? key.toUpperCase() : key);
    }

    /** The value of key as an int; NumberFormatException if it is missing or not a number. */
    public int getInt(String key) {
        return Integer.parseInt(getProperty(key).trim());
    }
}
