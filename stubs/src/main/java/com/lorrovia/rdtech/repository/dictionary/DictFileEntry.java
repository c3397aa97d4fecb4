/* Stand-in for the maker's data dictionary API: one file of a product line and its system (built from datadict.txt by DictLoader). */
package com.lorrovia.rdtech.repository.dictionary;

public class DictFileEntry {
    private final String name;
    private final int sysNbr;

    DictFileEntry(String name, int sysNbr) {
        this.name = name;
        this.sysNbr = sysNbr;
    }

    public String getName() { return name; }
    public int getSysNbr() { return sysNbr; }
}
