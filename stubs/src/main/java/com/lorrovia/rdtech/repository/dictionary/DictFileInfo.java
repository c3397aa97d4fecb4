/* Stand-in for the maker's data dictionary API: file facts: attachments, prefix, primary index (built from datadict.txt by DictLoader). */
package com.lorrovia.rdtech.repository.dictionary;

public class DictFileInfo {
    private final boolean hasAttach;
    private final String prefix;
    private final int pmyIndNbr;
    private final String fileName;

    DictFileInfo(String fileName, boolean hasAttach, String prefix, int pmyIndNbr) {
        this.fileName = fileName;
        this.hasAttach = hasAttach;
        this.prefix = prefix;
        this.pmyIndNbr = pmyIndNbr;
    }

    public boolean getHasAttach() { return hasAttach; }
    public String getPrefix() { return prefix; }
    public int getPmyIndNbr() { return pmyIndNbr; }
    public String getFileName() { return fileName; }
}
