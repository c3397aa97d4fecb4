// Stand-in for the maker's environment library: the installation-wide settings, read once from
// <lawdir>/system/univ.cfg ("KEY value" lines). A missing file or key reads as unset.
package com.lorrovia.rdtech.util;

import java.io.FileInputStream;
import java.io.IOException;

public class UnivCfg {

    private static LawsonProperties s_props;

    private static synchronized LawsonProperties props() {
        if (s_props == null) {
            LawsonProperties props = new LawsonProperties();
            try {
                FileInputStream in = new FileInputStream(Lawson.lawdir + "/system/univ.cfg");
                try {
                    props.load(in, true);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                // no file: every key is unset
            }
            s_props = props;
        }
        return s_props;
    }

    public static String getProperty(String key) {
        return props().getProperty(key);
    }

    /** The value of key as an int, 0 when unset or not a number. */
    public static int getInt(String key) {
        String value = getProperty(key);
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
