// Stand-in for the maker's form definition ("tran"): read from a plain form definition file,
// $LAWDIR/forms/<TOKEN>.form (format described in src/main/lawdir/forms/README).
package com.lorrovia.rdtech.crtio;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tran {

    // field type codes, by the letters the definition file uses
    public static final int ALPHA = 1;        // A
    public static final int DECIMAL = 2;      // R: numeric shown with a decimal point
    public static final int DATE = 4;         // D: YYYYMMDD
    public static final int PERIOD = 5;       // P: YYYYMM
    public static final int ANNIVERSARY = 6;  // M: MMDD
    public static final int NUMERIC = 9;      // N
    public static final int SIGNED = 10;      // S
    public static final int TIME = 11;        // T: HHMM or HHMMSS
    public static final int NUMERIC_DEC = 12; // E
    public static final int SIGNED_DEC = 13;  // F
    public static final int BUTTON = 15;      // B: no storage

    private static final String TYPE_LETTERS = " AR DPM  NST  B";  // index = code (E/F below)

    String token;
    String systemCode = "";
    String programCode = "";
    String title = "";
    boolean batch;
    boolean window;
    String addFCs = "";
    String chgFCs = "";
    String delFCs = "";
    String inqFCs = "";
    String nextFCs = "";
    String keyCheckFCs = "";
    int fcFldNbr = 1;
    int hkFldNbr = 0;
    int paramFldNbr = 0;
    private String[] recordKey;
    byte noTokenXfer;
    boolean menu;
    private Map<String, String> fcCodes = new HashMap<String, String>();
    private List<TranFld> flds = new ArrayList<TranFld>();
    private int tranLength;
    long loaded = System.currentTimeMillis();

    Tran(String token, File file) throws IOException, TranNotFoundException {
        this.token = token;
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "ISO-8859-1"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.charAt(0) == '#')
                    continue;
                String[] w = line.split("\\s+");
                String k = w[0].toLowerCase();
                String v = line.substring(w[0].length()).trim();
                if (k.equals("fld"))
                    addFld(w, file);
                else if (k.equals("system")) systemCode = v;
                else if (k.equals("program")) programCode = v;
                else if (k.equals("title")) title = v;
                else if (k.equals("batch")) batch = "true".equalsIgnoreCase(v);
                else if (k.equals("window")) window = "true".equalsIgnoreCase(v);
                else if (k.equals("menu")) menu = "true".equalsIgnoreCase(v);
                else if (k.equals("notokenxfer")) noTokenXfer = Byte.parseByte(v);
                else if (k.equals("addfcs")) addFCs = v;
                else if (k.equals("chgfcs")) chgFCs = v;
                else if (k.equals("delfcs")) delFCs = v;
                else if (k.equals("inqfcs")) inqFCs = v;
                else if (k.equals("nextfcs")) nextFCs = v;
                else if (k.equals("keycheckfcs")) keyCheckFCs = v;
                else if (k.equals("fcfld")) fcFldNbr = Integer.parseInt(v);
                else if (k.equals("hkfld")) hkFldNbr = Integer.parseInt(v);
                else if (k.equals("paramfld")) paramFldNbr = Integer.parseInt(v);
                else if (k.equals("keyflds")) recordKey = v.split("\\s+");
                else if (k.equals("fcs")) {
                    for (int i = 1; i < w.length; i++) {
                        int eq = w[i].indexOf('=');
                        if (eq > 0)
                            fcCodes.put(w[i].substring(eq + 1).toUpperCase(), w[i].substring(0, eq));
                    }
                } else
                    throw new TranNotFoundException(file + ": unknown line: " + line);
            }
        } finally {
            in.close();
        }
        if (tranLength > CrtioDataBuffer.size[6])
            throw new TranNotFoundException(file + ": fields take more than " + CrtioDataBuffer.size[6] + " bytes");
    }

    // fld <nbr> <name> <type letter> <size> [options]
    private void addFld(String[] w, File file) throws TranNotFoundException {
        TranFld f = new TranFld();
        f.nbr = Integer.parseInt(w[1]);
        if (f.nbr != flds.size())
            throw new TranNotFoundException(file + ": field " + w[1] + " out of order");
        f.id = "_f" + f.nbr;
        f.name = w[2];
        char t = Character.toUpperCase(w[3].charAt(0));
        f.type = t == 'E' ? NUMERIC_DEC : t == 'F' ? SIGNED_DEC : TYPE_LETTERS.indexOf(t);
        if (f.type <= 0)
            throw new TranNotFoundException(file + ": field " + w[1] + " has unknown type " + w[3]);
        f.size = Integer.parseInt(w[4]);
        for (int i = 5; i < w.length; i++) {
            String o = w[i];
            int eq = o.indexOf('=');
            String ov = eq > 0 ? o.substring(eq + 1) : null;
            String on = eq > 0 ? o.substring(0, eq) : o;
            if (on.equals("key")) { f.key = true; f.keyNbr = ov; }
            else if (on.equals("skey")) f.sKeyNbr = ov;
            else if (on.equals("req")) f.required = true;
            else if (on.equals("fc")) f.fc = true;
            else if (on.equals("detail")) { f.detail = true; f.detailArea = Integer.parseInt(ov); }
            else if (on.equals("company")) f.company = true;
            else if (on.equals("proclevel")) f.processLevel = true;
            else if (on.equals("altref")) f.altRef = true;
            else if (on.equals("fn")) f.hasFN = true;
            else if (on.equals("dec")) f.dec = Integer.parseInt(ov);
            else if (on.equals("default")) f.defaultValue = ov;
            else
                throw new TranNotFoundException(file + ": field " + w[1] + " has unknown option " + o);
        }
        f.offset = tranLength;
        if (f.type != BUTTON && !f.altRef)
            tranLength += f.size;
        else if (f.altRef)
            f.offset = findByName(f.name) != null ? findByName(f.name).offset : tranLength;
        flds.add(f);
    }

    private TranFld findByName(String name) {
        for (TranFld f : flds)
            if (f.name.equalsIgnoreCase(name))
                return f;
        return null;
    }

    public String getToken() { return token; }
    public String getSystemCode() { return systemCode; }
    public String getProgramCode() { return programCode; }
    public String getTitle() { return title; }
    public boolean getIsBatch() { return batch; }
    public boolean getIsWindow() { return window; }
    public String getAddFCs() { return addFCs; }
    public String getChgFCs() { return chgFCs; }
    public String getDelFCs() { return delFCs; }
    public String getInqFCs() { return inqFCs; }
    public String getNextFCs() { return nextFCs; }
    public String getKeyCheckFCs() { return keyCheckFCs; }
    public int getFCFldNbr() { return fcFldNbr; }
    public int getHKFldNbr() { return hkFldNbr; }
    public int getParamFldNbr() { return paramFldNbr; }
    public int getTranLength() { return tranLength; }
    public List<TranFld> getFldList() { return flds; }

    /** The fields that name a record of the form's program (keyflds; else all key fields). */
    public List<TranFld> getRecordKey() {
        List<TranFld> k = new ArrayList<TranFld>();
        if (recordKey != null) {
            for (int i = 0; i < recordKey.length; i++)
                k.add(flds.get(Integer.parseInt(recordKey[i])));
            return k;
        }
        for (TranFld f : flds)
            if (f.key && !f.detail && f.type != BUTTON)
                k.add(f);
        return k;
    }

    /** The one-letter code of a function named in full (e.g. ADD), or null. */
    public String getFCCode(String fullName) {
        return fcCodes.get(fullName.toUpperCase());
    }

    public TranFld getByKeyNbr(String keyNbr) {
        if (keyNbr == null)
            return null;
        for (TranFld f : flds)
            if (keyNbr.equals(f.keyNbr) || keyNbr.equals(f.sKeyNbr))
                return f;
        return null;
    }

    /** A field by its id (_f<n>) or its long name, or null. */
    public TranFld getFld(String idOrName) {
        if (idOrName == null)
            return null;
        if (idOrName.startsWith("_f")) {
            try {
                int n = Integer.parseInt(idOrName.substring(2));
                return n >= 0 && n < flds.size() ? flds.get(n) : null;
            } catch (NumberFormatException e) {
                // not a field number: try it as a name
            }
        }
        return findByName(idOrName);
    }
}
