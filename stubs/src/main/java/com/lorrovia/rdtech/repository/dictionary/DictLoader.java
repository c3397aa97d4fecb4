/*
 * Stand-in for the maker's data dictionary API: reads the data dictionary, the plain data file
 * datadict.txt on the classpath (its format is described at the top of that file), into the
 * Dict* structures the project reads.
 */
package com.lorrovia.rdtech.repository.dictionary;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DictLoader {
    public static final String RESOURCE = "/datadict.txt";

    private static DictLoader instance;

    private final Map<String, ProductLine> productLines = new HashMap<String, ProductLine>();
    private final Map<String, Dict> dicts = new HashMap<String, Dict>();

    /** the files of one product line */
    static class ProductLine {
        final String name;
        final long stamp;
        final List<DictFile> files = new ArrayList<DictFile>();
        final Map<String, Integer> fileNbrs = new HashMap<String, Integer>();
        final List<FileBlock> blocks = new ArrayList<FileBlock>();
        DictFileEntry[] entries;
        DictSystem[] systems;
        short[] filesBySystems;

        ProductLine(String name, long stamp) {
            this.name = name;
            this.stamp = stamp;
        }
    }

    /** a file block as read, resolved once all blocks are in */
    private static class FileBlock {
        String name;
        String system = "";
        String prefix = "";
        boolean attach;
        List<String[]> fields = new ArrayList<String[]>();
        List<String[]> values = new ArrayList<String[]>();
        List<String[]> indexes = new ArrayList<String[]>();
        List<String[]> conds = new ArrayList<String[]>();
        List<String[]> rels = new ArrayList<String[]>();
        int line;
    }

    public static synchronized DictLoader getInstance() {
        if (instance == null) {
            InputStream in = DictLoader.class.getResourceAsStream(RESOURCE);
            if (in == null) {
                throw new IllegalStateException("data dictionary " + RESOURCE + " not on the classpath");
            }
            try {
                try {
                    instance = new DictLoader(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read data dictionary " + RESOURCE, e);
            }
        }
        return instance;
    }

    Dict getDict(String dataAreaName) {
        return dataAreaName == null ? null : dicts.get(dataAreaName.toUpperCase());
    }

    /** every data area named in the dictionary */
    public String[] getDataAreaNames() {
        return dicts.keySet().toArray(new String[dicts.size()]);
    }

    DictLoader(InputStream in) throws IOException {
        long stamp = System.currentTimeMillis() / 1000;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        Map<String, String[]> areas = new LinkedHashMap<String, String[]>();
        FileBlock block = null;
        ProductLine blockPl = null;
        String text;
        int lineNbr = 0;
        while ((text = reader.readLine()) != null) {
            lineNbr++;
            String line = text.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] t = line.split("\\s+");
            String kw = t[0].toUpperCase();
            if (kw.equals("AREA")) {
                need(t, 3, lineNbr);
                areas.put(t[1].toUpperCase(), t);
            } else if (kw.equals("FILE")) {
                need(t, 3, lineNbr);
                if (block != null) {
                    throw error(lineNbr, "FILE inside the block of " + block.name + " (END missing)");
                }
                String plName = t[1].toUpperCase();
                blockPl = productLines.get(plName);
                if (blockPl == null) {
                    blockPl = new ProductLine(plName, stamp);
                    productLines.put(plName, blockPl);
                }
                block = new FileBlock();
                block.name = t[2].toUpperCase();
                block.line = lineNbr;
                for (int i = 3; i < t.length; i++) {
                    String[] kv = t[i].split("=", 2);
                    if (kv[0].equalsIgnoreCase("system")) {
                        block.system = kv[1].toUpperCase();
                    } else if (kv[0].equalsIgnoreCase("prefix")) {
                        block.prefix = kv[1].toUpperCase();
                    } else if (kv[0].equalsIgnoreCase("attach")) {
                        block.attach = "1".equals(kv[1]);
                    } else {
                        throw error(lineNbr, "unknown FILE option " + t[i]);
                    }
                }
            } else if (block == null) {
                throw error(lineNbr, kw + " outside a FILE block");
            } else if (kw.equals("END")) {
                if (!blockPl.fileNbrs.containsKey(block.name)) {
                    blockPl.fileNbrs.put(block.name, Integer.valueOf(blockPl.blocks.size()));
                    blockPl.blocks.add(block);
                } else {
                    // a later block of the same file replaces the earlier one
                    blockPl.blocks.set(blockPl.fileNbrs.get(block.name).intValue(), block);
                }
                block = null;
            } else if (kw.equals("FIELD")) {
                need(t, 4, lineNbr);
                block.fields.add(t);
            } else if (kw.equals("VALUE")) {
                need(t, 3, lineNbr);
                String[] parts = line.split("\\s+", 4);
                block.values.add(parts);
            } else if (kw.equals("INDEX")) {
                need(t, 3, lineNbr);
                block.indexes.add(t);
            } else if (kw.equals("COND")) {
                need(t, 3, lineNbr);
                block.conds.add(line.split("\\s+", 3));
            } else if (kw.equals("REL")) {
                need(t, 4, lineNbr);
                block.rels.add(t);
            } else {
                throw error(lineNbr, "unknown line " + t[0]);
            }
        }
        if (block != null) {
            throw error(lineNbr, "END missing for " + block.name);
        }
        for (ProductLine pl : productLines.values()) {
            build(pl);
        }
        for (String[] area : areas.values()) {
            ProductLine pl = productLines.get(area[2].toUpperCase());
            if (pl == null) {
                pl = new ProductLine(area[2].toUpperCase(), stamp);
                build(pl);
                productLines.put(pl.name, pl);
            }
            String[] ids = new String[area.length - 3];
            System.arraycopy(area, 3, ids, 0, ids.length);
            dicts.put(area[1].toUpperCase(), new Dict(area[1].toUpperCase(), ids, pl));
        }
    }

    private static void need(String[] t, int n, int line) throws IOException {
        if (t.length < n) {
            throw error(line, t[0] + " needs " + (n - 1) + " values");
        }
    }

    private static IOException error(int line, String msg) {
        return new IOException(RESOURCE + " line " + line + ": " + msg);
    }

    private void build(ProductLine pl) throws IOException {
        for (int i = 0; i < pl.blocks.size(); i++) {
            pl.files.add(new DictFile(pl.blocks.get(i).name, i));
        }
        // systems in order of first use, files grouped by system
        Map<String, List<Short>> bySystem = new LinkedHashMap<String, List<Short>>();
        for (int i = 0; i < pl.blocks.size(); i++) {
            String sys = pl.blocks.get(i).system;
            if (!bySystem.containsKey(sys)) {
                bySystem.put(sys, new ArrayList<Short>());
            }
            bySystem.get(sys).add(Short.valueOf((short) i));
        }
        List<String> sysNames = new ArrayList<String>(bySystem.keySet());
        pl.systems = new DictSystem[sysNames.size()];
        pl.filesBySystems = new short[pl.blocks.size()];
        int pos = 0;
        for (int s = 0; s < sysNames.size(); s++) {
            DictSystem sys = new DictSystem(sysNames.get(s));
            sys.sysFileInd = pos;
            for (Short f : bySystem.get(sysNames.get(s))) {
                pl.filesBySystems[pos++] = f.shortValue();
                sys.nFiles++;
            }
            pl.systems[s] = sys;
        }
        pl.entries = new DictFileEntry[pl.blocks.size()];
        for (int i = 0; i < pl.blocks.size(); i++) {
            pl.entries[i] = new DictFileEntry(pl.blocks.get(i).name, sysNames.indexOf(pl.blocks.get(i).system));
        }
        for (int i = 0; i < pl.blocks.size(); i++) {
            buildFile(pl, pl.blocks.get(i), pl.files.get(i));
        }
    }

    private void buildFile(ProductLine pl, FileBlock b, DictFile f) throws IOException {
        int n = b.fields.size();
        f.fields = new DictFileField[n];
        f.dbFields = new DictFileDBField[n];
        ByteArrayOutputStream valueList = new ByteArrayOutputStream();
        for (int i = 0; i < n; i++) {
            String[] t = b.fields.get(i);
            int elm = DictElmType.fromString(t[2]);
            if (elm < 0) {
                throw error(b.line, b.name + "." + t[1] + ": unknown type " + t[2]);
            }
            int size = Integer.parseInt(t[3]);
            int dec = 0;
            int occurs = 1;
            for (int j = 4; j < t.length; j++) {
                if (t[j].toLowerCase().startsWith("occurs=")) {
                    occurs = Integer.parseInt(t[j].substring(7));
                } else {
                    dec = Integer.parseInt(t[j]);
                }
            }
            f.fields[i] = new DictFileField(t[1].toUpperCase(), elm, size, dec, 1, i);
            // the value list: each value NUL-padded to the field size, a separator, the
            // translation, a NUL
            int offset = valueList.size();
            int nValues = 0;
            int xltSize = 0;
            for (String[] v : b.values) {
                if (v[1].equalsIgnoreCase(t[1])) {
                    String xlt = v.length > 3 ? v[3] : "";
                    xltSize = Math.max(xltSize, xlt.length());
                }
            }
            for (String[] v : b.values) {
                if (v[1].equalsIgnoreCase(t[1])) {
                    byte[] val = v[2].getBytes("UTF-8");
                    byte[] padded = new byte[size];
                    System.arraycopy(val, 0, padded, 0, Math.min(size, val.length));
                    valueList.write(padded, 0, size);
                    valueList.write('#');
                    if (xltSize > 0) {
                        byte[] xlt = (v.length > 3 ? v[3] : "").getBytes("UTF-8");
                        valueList.write(xlt, 0, xlt.length);
                        valueList.write(0);
                    }
                    nValues++;
                }
            }
            f.dbFields[i] = new DictFileDBField(occurs, xltSize, nValues, nValues > 0 ? offset : 0);
        }
        valueList.write(0);
        f.valueList = valueList.toByteArray();

        // indexes: the first is the primary index (unique), the others allow duplicates
        List<DictIndexField> idxFields = new ArrayList<DictIndexField>();
        f.indexes = new DictIndex[b.indexes.size()];
        for (int i = 0; i < b.indexes.size(); i++) {
            String[] t = b.indexes.get(i);
            int sub = idxFields.size();
            int cndNbr = -1;
            for (int j = 2; j < t.length; j++) {
                if (t[j].toLowerCase().startsWith("cond=")) {
                    cndNbr = condNbr(b, t[j].substring(5));
                    if (cndNbr < 0) {
                        throw error(b.line, b.name + " index " + t[1] + ": unknown condition " + t[j]);
                    }
                    continue;
                }
                boolean desc = t[j].startsWith("-");
                String fld = desc ? t[j].substring(1) : t[j];
                int nbr = f.getFieldNbr(fld);
                if (nbr < 0) {
                    throw error(b.line, b.name + " index " + t[1] + ": unknown field " + fld);
                }
                idxFields.add(new DictIndexField(nbr, desc));
            }
            f.indexes[i] = new DictIndex(t[1].toUpperCase(), sub, idxFields.size() - sub, i > 0, cndNbr);
        }
        f.indexFields = idxFields.toArray(new DictIndexField[idxFields.size()]);
        f.info = new DictFileInfo(b.name, b.attach, b.prefix, 0);

        f.conditions = new DictFieldCondition[b.conds.size()];
        for (int i = 0; i < b.conds.size(); i++) {
            String[] t = b.conds.get(i);
            f.conditions[i] = new DictFieldCondition(t[1].toUpperCase(), t[2]);
        }

        // relations: REL name file index [1:N] [required] [cond=NAME] [occurs=N] keys=part,part
        StringBuilder valueArea = new StringBuilder();
        List<DictValueField> relFields = new ArrayList<DictValueField>();
        f.relations = new DictFileRelation[b.rels.size()];
        for (int i = 0; i < b.rels.size(); i++) {
            String[] t = b.rels.get(i);
            Integer relFile = pl.fileNbrs.get(t[2].toUpperCase());
            if (relFile == null) {
                throw error(b.line, b.name + " relation " + t[1] + ": unknown file " + t[2]);
            }
            FileBlock rb = pl.blocks.get(relFile.intValue());
            int indNbr = -1;
            for (int j = 0; j < rb.indexes.size(); j++) {
                if (rb.indexes.get(j)[1].equalsIgnoreCase(t[3])) {
                    indNbr = j;
                }
            }
            if (indNbr < 0) {
                throw error(b.line, b.name + " relation " + t[1] + ": unknown index " + t[3]);
            }
            int relType = 0;
            int required = 0;
            int cndNbr = -1;
            int occurs = 0;
            String[] keys = new String[0];
            for (int j = 4; j < t.length; j++) {
                String o = t[j];
                if (o.equalsIgnoreCase("1:N")) {
                    relType = 1;
                } else if (o.equalsIgnoreCase("1:1")) {
                    relType = 0;
                } else if (o.equalsIgnoreCase("required")) {
                    required = 1;
                } else if (o.toLowerCase().startsWith("cond=")) {
                    cndNbr = condNbr(rb, o.substring(5));
                    if (cndNbr < 0) {
                        throw error(b.line, b.name + " relation " + t[1] + ": unknown condition " + o);
                    }
                } else if (o.toLowerCase().startsWith("occurs=")) {
                    occurs = Integer.parseInt(o.substring(7));
                } else if (o.toLowerCase().startsWith("keys=")) {
                    keys = o.substring(5).split(",");
                } else {
                    throw error(b.line, b.name + " relation " + t[1] + ": unknown option " + o);
                }
            }
            int sub = relFields.size();
            for (String k : keys) {
                if (k.startsWith("'")) {
                    int off = valueArea.length();
                    valueArea.append(k.substring(1, k.endsWith("'") ? k.length() - 1 : k.length())).append('\0');
                    relFields.add(new DictValueField(0, null, off));
                } else {
                    int dot = k.indexOf('.');
                    DictFieldValue fv;
                    if (dot > 0) {
                        int viaRel = -1;
                        for (int r = 0; r < i; r++) {
                            if (b.rels.get(r)[1].equalsIgnoreCase(k.substring(0, dot))) {
                                viaRel = r;
                            }
                        }
                        if (viaRel < 0) {
                            throw error(b.line, b.name + " relation " + t[1] + ": " + k + " needs an earlier relation");
                        }
                        DictFile viaFile = pl.files.get(f.relations[viaRel].getFINbr());
                        int fld = fieldNbr(pl, f.relations[viaRel].getFINbr(), k.substring(dot + 1));
                        fv = new DictFieldValue(viaFile.getDictNbr(), fld, viaRel);
                    } else {
                        fv = new DictFieldValue(f.getDictNbr(), f.getFieldNbr(k), -1);
                        if (fv.getFldNbr() < 0) {
                            throw error(b.line, b.name + " relation " + t[1] + ": unknown field " + k);
                        }
                    }
                    relFields.add(new DictValueField(1, fv, 0));
                }
            }
            f.relations[i] = new DictFileRelation(t[1].toUpperCase(), relFile.intValue(), indNbr, relType,
                                                  required, occurs, cndNbr, keys.length, sub);
        }
        f.relationFields = relFields.toArray(new DictValueField[relFields.size()]);
        f.valueArea = valueArea.toString();
    }

    /** the number of a condition of the block, -1 if it has none of that name */
    private static int condNbr(FileBlock b, String name) {
        for (int c = 0; c < b.conds.size(); c++) {
            if (b.conds.get(c)[1].equalsIgnoreCase(name)) {
                return c;
            }
        }
        return -1;
    }

    private int fieldNbr(ProductLine pl, int fileNbr, String field) throws IOException {
        FileBlock rb = pl.blocks.get(fileNbr);
        for (int i = 0; i < rb.fields.size(); i++) {
            if (rb.fields.get(i)[1].equalsIgnoreCase(field)) {
                return i;
            }
        }
        throw error(rb.line, rb.name + ": unknown field " + field);
    }
}
