/* Stand-in for the maker's data dictionary API: names of the element (data) type codes. */
package com.lorrovia.rdtech.repository.dictionary;

public class DictElmType {
    private static final int[] CODES = {0, 1, 2, 5, 7, 16, 17, 18, 19, 28, 29, 30, 33};
    private static final String[] NAMES = {"ALPHA", "NUMERIC", "DECIMAL", "DATE", "SNUMERIC",
        "MMDD", "ALPHARIGHT", "PERCENT", "TIME", "ALPHANUM", "DATE6", "ALPHALOWER", "SDECIMAL"};

    public static String toString(int elmType) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == elmType) {
                return NAMES[i];
            }
        }
        return "TYPE" + elmType;
    }

    /** code of a type name as written in datadict.txt (a name above or a number), -1 if unknown */
    static int fromString(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equalsIgnoreCase(name)) {
                return CODES[i];
            }
        }
        try {
            return Integer.parseInt(name);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
