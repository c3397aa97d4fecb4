/* Stand-in for the maker's data dictionary API: names of the field kinds (1 = database field). */
package com.lorrovia.rdtech.repository.dictionary;

public class DictFldType {
    private static final String[] NAMES = {"FILE", "DB", "VALUE", "APPLICATION", "SCRATCH"};

    public static String toString(int fldType) {
        return fldType >= 0 && fldType < NAMES.length ? NAMES[fldType] : "TYPE" + fldType;
    }
}
