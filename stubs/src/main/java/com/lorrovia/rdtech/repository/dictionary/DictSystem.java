/* Stand-in for the maker's data dictionary API: a system code and its slice of Dict.getFilesBySystems() (built from datadict.txt by DictLoader). */
package com.lorrovia.rdtech.repository.dictionary;

public class DictSystem {
    private final String name;
    int sysFileInd;
    int nFiles;

    DictSystem(String name) {
        this.name = name;
    }

    public String getName() { return name; }
    public short getSysFileInd() { return (short) sysFileInd; }
    public short getnFiles() { return (short) nFiles; }
}
