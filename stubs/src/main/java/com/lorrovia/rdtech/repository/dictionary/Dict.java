/* Stand-in for the maker's data dictionary API: the dictionary of a data area's product line (from datadict.txt, see DictLoader). */
package com.lorrovia.rdtech.repository.dictionary;

public class Dict {
    private final String dataAreaName;
    private final DictLoader.ProductLine productLine;
    private final DataArea dataArea;

    /** the data area a dictionary was opened for */
    public static class DataArea {
        private final String[] dataIDNames;

        DataArea(String[] dataIDNames) {
            this.dataIDNames = dataIDNames;
        }

        public String[] getDataIDNames() { return dataIDNames; }
    }

    Dict(String dataAreaName, String[] dataIDNames, DictLoader.ProductLine productLine) {
        this.dataAreaName = dataAreaName;
        this.productLine = productLine;
        this.dataArea = new DataArea(dataIDNames);
    }

    /** the dictionary of a data area (name in any case), null if datadict.txt names no such area */
    public static Dict forDataArea(String dataAreaName) {
        return DictLoader.getInstance().getDict(dataAreaName);
    }

    public long getStamp() { return productLine.stamp; }
    public String getProductLineName() { return productLine.name; }
    public String getDataAreaName() { return dataAreaName; }
    public String getDictName() { return productLine.name; }
    public DataArea getDataArea() { return dataArea; }

    /** number of a file by name in any case, -1 if unknown */
    public int getFileNbr(String fileName) {
        Integer nbr = fileName == null ? null : productLine.fileNbrs.get(fileName.toUpperCase());
        return nbr == null ? -1 : nbr.intValue();
    }

    public int getFileCount() { return productLine.files.size(); }
    public String getFileName(int fileNbr) { return productLine.files.get(fileNbr).getName(); }
    public DictFile getFile(int fileNbr) { return productLine.files.get(fileNbr); }
    public DictFileEntry[] getFileEntries() { return productLine.entries; }
    public DictSystem[] getSystems() { return productLine.systems; }
    public short[] getFilesBySystems() { return productLine.filesBySystems; }
}
