// Stand-in for the maker's form transaction message: the flat message (CrtioDataBuffer layout)
// that carries a form's fields to a form program and back, with its field edits, defaults,
// required-field check, hidden key, and the transaction XML returned to the client.
package com.lorrovia.rdtech.crtio;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class DynamicCrtioMsg {

    private static final Charset CS = Charset.forName("ISO-8859-1");

    // header positions (see CrtioDataBuffer)
    private static final int CTL = CrtioDataBuffer.offset[2];
    private static final int ERR = CrtioDataBuffer.offset[4];
    private static final int TRAN = CrtioDataBuffer.offset[6];

    private Tran tran;
    private String productLine;
    private int stepNumber;
    private byte[] data = new byte[CrtioDataBuffer.LENGTH];
    private String message = "";

    private String dateFmt = "3";
    private String timeFmt = "";
    private String dateSep = "/";
    private String timeSep = ":";
    private String commaSep = ",";
    private String decimalSep = ".";
    private String currencySym = "$";
    private String percentSym = "%";
    private boolean sufCurrencySym;
    private boolean pfxSign = true;
    private String cache = "";
    private String transID;
    private Set tabInfo;
    private Map<String, String> errCondSecuredFlds;

    // the last field value that could not be set
    public boolean hasBadFldValue;
    public String badFld;
    public String badFldValue;
    public String badFldMsg;
    public String badFldNbr;

    public DynamicCrtioMsg(String productLine, String token) throws TranNotFoundException {
        this(productLine, token, 0);
    }

    public DynamicCrtioMsg(String productLine, String token, int stepNumber) throws TranNotFoundException {
        this.tran = TranFactory.getTran(productLine, token);
        this.productLine = productLine;
        this.stepNumber = stepNumber;
        Arrays.fill(data, (byte) ' ');
        put(0, 0, 10, tran.getToken());
        put(CrtioDataBuffer.offset[1], 0, 14, productLine);
        setCrtRequest('1');
        setErrorNbr(0);
        setMsgNbr(0);
        setCblFldNbr(0);
    }

    // ---- bytes

    private void put(int base, int off, int len, String value) {
        byte[] b = (value == null ? "" : value).getBytes(CS);
        for (int i = 0; i < len; i++)
            data[base + off + i] = i < b.length ? b[i] : (byte) ' ';
    }

    private String take(int base, int off, int len) {
        return new String(data, base + off, len, CS);
    }

    private int takeInt(int off, int len) {
        String s = take(ERR, off, len).trim();
        try {
            return s.length() == 0 ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String rtrim(String s) {
        int i = s.length();
        while (i > 0 && s.charAt(i - 1) == ' ')
            i--;
        return s.substring(0, i);
    }

    public byte[] getCrtioDataByteArray() { return data; }
    public int getTranOffset() { return TRAN; }
    public int getTranLength() { return tran.getTranLength(); }

    // ---- form

    public Tran getTran() { return tran; }
    public String getToken() { return tran.getToken(); }
    public String getProductLine() { return productLine; }
    public String getSystemCode() { return tran.getSystemCode(); }
    public String getProgramCode() { return tran.getProgramCode(); }
    public int getStepNumber() { return stepNumber; }
    public int getFCFldNbr() { return tran.getFCFldNbr(); }
    public int getHKFldNbr() { return tran.getHKFldNbr(); }
    public boolean getIsScreenWindow() { return tran.getIsWindow(); }
    public Iterator getFldIterator() { return Collections.unmodifiableList(tran.getFldList()).iterator(); }

    private TranFld fld(int nbr) {
        List<TranFld> l = tran.getFldList();
        return nbr >= 0 && nbr < l.size() ? l.get(nbr) : null;
    }

    public String getFldId(int nbr) {
        TranFld f = fld(nbr);
        return f == null ? null : f.id;
    }

    public String getFldName(int nbr) {
        TranFld f = fld(nbr);
        return f == null ? null : f.name;
    }

    /** The id (_f<n>) of a field given by long name or id, or null. */
    public String getFldId(String name) {
        TranFld f = tran.getFld(name);
        return f == null ? null : f.id;
    }

    /** The long name of a field given by long name or id, or null. */
    public String getFldName(String name) {
        TranFld f = tran.getFld(name);
        return f == null ? null : f.name;
    }

    /** The number of a field given by long name or id, or -1. */
    public int getFN(String name) {
        TranFld f = tran.getFld(name);
        return f == null ? -1 : f.nbr;
    }

    // ---- values

    public String get(int nbr) {
        TranFld f = fld(nbr);
        if (f == null)
            return null;
        if (f.type == Tran.BUTTON)
            return "";
        return rtrim(take(TRAN, f.offset, f.size));
    }

    public String get(String name) {
        TranFld f = tran.getFld(name);
        return f == null ? null : get(f.nbr);
    }

    public void set(String name, String value) {
        TranFld f = tran.getFld(name);
        if (f == null)
            throw new IllegalArgumentException("No field " + name + " on form " + getToken());
        set(f.nbr, value);
    }

    /** Sets a field from a value in user format; a value the field can't take is refused. */
    public void set(int nbr, String value) {
        TranFld f = fld(nbr);
        if (f == null)
            throw new IllegalArgumentException("No field " + nbr + " on form " + getToken());
        if (f.type == Tran.BUTTON)
            return;
        String stored = edit(f, value == null ? "" : value);
        if (stored == null) {
            hasBadFldValue = true;
            badFld = f.id;
            badFldValue = value;
            badFldNbr = f.id;
            badFldMsg = "Invalid value for " + f.name + ": " + value;
            return;
        }
        put(TRAN, f.offset, f.size, stored);
    }

    /** A numeric job parameter as stored (zero-filled, sign last) set into its field. */
    public void setNumericJobParam(int nbr, String value) {
        String v = value.trim();
        boolean neg = v.endsWith("-") || v.startsWith("-");
        v = v.replace("-", "").replace("+", "");
        int i = 0;
        while (i < v.length() - 1 && v.charAt(i) == '0' && v.charAt(i + 1) != '.')
            i++;
        set(nbr, (neg ? "-" : "") + v.substring(i));
    }

    // the value to store, or null when the field can't take it
    private String edit(TranFld f, String value) {
        String v = value.trim();
        if (v.length() == 0)
            return "";
        switch (f.type) {
        case Tran.NUMERIC:
        case Tran.NUMERIC_DEC:
        case Tran.SIGNED:
        case Tran.SIGNED_DEC:
        case Tran.DECIMAL:
            if (commaSep.length() > 0)
                v = v.replace(commaSep, "");
            if (!decimalSep.equals("."))
                v = v.replace(decimalSep, ".");
            if (v.endsWith("-"))
                v = "-" + v.substring(0, v.length() - 1);
            boolean signed = f.type == Tran.SIGNED || f.type == Tran.SIGNED_DEC;
            if (!v.matches(signed ? "-?[0-9]*\\.?[0-9]*" : "[0-9]*\\.?[0-9]*") || v.matches("-?\\.?"))
                return null;
            int dot = v.indexOf('.');
            if (dot >= 0 && f.dec == 0 && f.type != Tran.DECIMAL)
                return null;
            if (dot >= 0 && f.dec > 0 && v.length() - dot - 1 > f.dec)
                return null;
            break;
        case Tran.DATE:
            v = UserDateYMD.parse(v, dateFmt);
            break;
        case Tran.PERIOD:
            v = UserPeriod.parse(v, dateFmt);
            break;
        case Tran.ANNIVERSARY:
            v = UserAnniversary.parse(v, dateFmt);
            break;
        case Tran.TIME:
            v = UserTimeHMS.parse(v, f.size);
            break;
        default:
            v = rtrim(value);
        }
        if (v == null || v.getBytes(CS).length > f.size)
            return null;
        return v;
    }

    /** Sets every field the map names by id (_f<n>) or long name; other keys are left out. */
    public void setFlds(Map flds) {
        if (flds == null)
            return;
        for (Iterator i = flds.entrySet().iterator(); i.hasNext();) {
            Map.Entry e = (Map.Entry) i.next();
            TranFld f = tran.getFld((String) e.getKey());
            if (f != null)
                set(f.nbr, (String) e.getValue());
        }
    }

    public void setDefaultValues() {
        for (TranFld f : tran.getFldList())
            if (f.defaultValue != null && get(f.nbr).length() == 0)
                set(f.nbr, f.defaultValue);
    }

    /** Checks the required fields; sets the error and the cursor field of the first one blank. */
    public boolean validate() {
        return validate(tran.getFldList().size());
    }

    /** Checks the required fields among the first nFlds fields. */
    public boolean validate(int nFlds) {
        for (TranFld f : tran.getFldList()) {
            if (f.nbr >= nFlds)
                break;
            if (f.required && get(f.nbr).length() == 0) {
                setErrorCat("LAPM");
                setErrorNbr(127);
                setErrorVar(f.name);
                setCblFldNbr(f.nbr);
                return false;
            }
        }
        return true;
    }

    /** Blanks the fields of the detail areas. */
    public void initDetailFlds() {
        for (TranFld f : tran.getFldList())
            if (f.detail && f.type != Tran.BUTTON)
                put(TRAN, f.offset, f.size, "");
    }

    /** Blanks the function codes of the detail lines. */
    public void blankDtlLineFCs() {
        for (TranFld f : tran.getFldList())
            if (f.detail && f.fc)
                put(TRAN, f.offset, f.size, "");
    }

    /** The hidden key: the stored values of the fields that name the record. */
    public String createHKFld() {
        StringBuffer hk = new StringBuffer();
        for (TranFld f : tran.getRecordKey())
            hk.append(take(TRAN, f.offset, f.size));
        return rtrim(hk.toString());
    }

    public void setHKFld() {
        TranFld f = fld(getHKFldNbr());
        if (getHKFldNbr() > 0 && f != null)
            put(TRAN, f.offset, f.size, createHKFld());
    }

    // ---- header

    public char getCrtRequest() { return (char) data[CTL]; }
    public void setCrtRequest(char c) { data[CTL] = (byte) c; }
    public char getPassFC() { return (char) data[CTL + 1]; }
    public void setPassFC(char c) { data[CTL + 1] = (byte) c; }
    public char getDspFC() { return (char) data[CTL + 2]; }
    public void setDspFC(char c) { data[CTL + 2] = (byte) c; }
    public boolean getfWindowButton() { return data[CTL + 3] == 'Y'; }
    public void setfWindowButton(boolean b) { data[CTL + 3] = (byte) (b ? 'Y' : ' '); }
    public String getScreen() { return take(CrtioDataBuffer.offset[3], 0, 10).trim(); }
    public void setScreen(String screen) { put(CrtioDataBuffer.offset[3], 0, 10, screen); }

    /** The form token of the screen to transfer to. */
    public String getScreenToken() { return getScreen(); }

    public String getErrorCat() { return take(ERR, 0, 4).trim(); }
    public void setErrorCat(String cat) { put(ERR, 0, 4, cat); }
    public int getErrorNbr() { return takeInt(4, 3); }
    public void setErrorNbr(int nbr) { put(ERR, 4, 3, Integer.toString(nbr)); }
    public int getMsgNbr() { return takeInt(7, 3); }
    public void setMsgNbr(int nbr) { put(ERR, 7, 3, Integer.toString(nbr)); }
    public int getCblFldNbr() { return takeInt(10, 4); }
    public void setCblFldNbr(int nbr) { put(ERR, 10, 4, Integer.toString(nbr)); }
    /** The 100-byte variable area as stored: five 20-byte message variables. */
    public String getErrorVar() { return take(CrtioDataBuffer.offset[5], 0, 100); }
    public void setErrorVar(String var) { put(CrtioDataBuffer.offset[5], 0, 100, var); }

    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message == null ? "" : message; }
    public String getErrorMsg() { return getErrorCat() + " " + getErrorNbr() + " " + getErrorVar(); }

    // ---- user settings

    public String getDateFmt() { return dateFmt; }
    public void setDateFmt(String s) { dateFmt = s; }
    public String getTimeFmt() { return timeFmt; }
    public void setTimeFmt(String s) { timeFmt = s; }
    public String getDateSep() { return dateSep; }
    public void setDateSep(String s) { dateSep = s; }
    public String getTimeSep() { return timeSep; }
    public void setTimeSep(String s) { timeSep = s; }
    public String getCommaSep() { return commaSep; }
    public void setCommaSep(String s) { commaSep = s; }
    public String getDecimalSep() { return decimalSep; }
    public void setDecimalSep(String s) { decimalSep = s; }
    public String getCurrencySym() { return currencySym; }
    public void setCurrencySym(String s) { currencySym = s; }
    public String getPercentSym() { return percentSym; }
    public void setPercentSym(String s) { percentSym = s; }
    public boolean isSufCurrencySym() { return sufCurrencySym; }
    public void setSufCurrencySym(boolean b) { sufCurrencySym = b; }
    public boolean isPfxSign() { return pfxSign; }
    public void setPfxSign(boolean b) { pfxSign = b; }

    public void setCache(String cache) { this.cache = cache; }
    public void setTransID(String transID) { this.transID = transID; }
    public String getTransID() { return transID; }

    /** The fields secured for the user: their values are left out of the XML. */
    public void setTabInfo(Set securedFlds) { this.tabInfo = securedFlds; }

    /** The secured fields the request brought, returned as they came when the request fails. */
    public void setErrCondSecuredFlds(Map<String, String> securedFlds) { this.errCondSecuredFlds = securedFlds; }

    // ---- transaction XML

    /**
     * The response document:
     * <pre>
     * &lt;XTRAN&gt;
     *   &lt;PARAMS&gt;&lt;_PDL&gt;..&lt;/_PDL&gt;&lt;_TKN&gt;..&lt;/_TKN&gt;..&lt;/PARAMS&gt;      the request's "_" parameters
     *   &lt;FIELDS&gt;&lt;_f1&gt;A&lt;/_f1&gt;..&lt;/FIELDS&gt;                     (left out for _RTN=MSG)
     *   &lt;MESSAGE nbr=".." status=".." fldnbr=".."&gt;text&lt;/MESSAGE&gt;
     *   &lt;REQUEST type=".." screen=".." passfc=".." dspfc=".." window=".."/&gt;  (a request to the client)
     * &lt;/XTRAN&gt;
     * </pre>
     * Fields are named by long name when flags[0] is set; a secured field has no value and a
     * "secured" attribute "transID:TOKEN/offset:size"; blank detail fields are left out unless
     * flags[3] is set; _RTN=SENT returns the fields as sent.
     */
    public StringBuffer getTransactionXml(boolean[] flags, Vector<String> strs, char[] chars, Map requestParams,
            Set securedFlds) {
        boolean longNames = flags[0];
        boolean emptyDetailRows = flags[3];
        String rtn = str(strs, 4);
        StringBuffer x = new StringBuffer("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<XTRAN>\n<PARAMS>");
        if (requestParams != null) {
            for (Iterator i = requestParams.entrySet().iterator(); i.hasNext();) {
                Map.Entry e = (Map.Entry) i.next();
                String k = (String) e.getKey();
                if (k.startsWith("_") && !k.startsWith("_f") && k.matches("_[A-Za-z0-9]+"))
                    elem(x, k, null, (String) e.getValue());
            }
        }
        if (transID != null && (requestParams == null || !requestParams.containsKey("_TRANSID")))
            elem(x, "_TRANSID", null, transID);
        x.append("</PARAMS>\n");
        if ("SENT".equalsIgnoreCase(rtn)) {
            x.append("<FIELDS>");
            if (requestParams != null)
                for (Iterator i = requestParams.entrySet().iterator(); i.hasNext();) {
                    Map.Entry e = (Map.Entry) i.next();
                    if (tran.getFld((String) e.getKey()) != null)
                        elem(x, (String) e.getKey(), null, (String) e.getValue());
                }
            x.append("</FIELDS>\n");
        } else if (!"MSG".equalsIgnoreCase(rtn)) {
            x.append("<FIELDS>");
            for (TranFld f : tran.getFldList()) {
                if (f.type == Tran.BUTTON)
                    continue;
                String value = get(f.nbr);
                if (f.detail && !emptyDetailRows && value.length() == 0)
                    continue;
                String name = longNames ? f.name : f.id;
                Set sec = securedFlds != null ? securedFlds : tabInfo;
                if (sec != null && (sec.contains(f.name) || sec.contains(f.id)))
                    elem(x, name, (transID == null ? "" : transID) + ":" + getToken() + "/" + f.offset + ":" + f.size, "");
                else if (errCondSecuredFlds != null && errCondSecuredFlds.containsKey(f.id))
                    elem(x, name, errCondSecuredFlds.get(f.id), "");
                else
                    elem(x, name, null, display(f, value));
            }
            x.append("</FIELDS>\n");
        }
        x.append("<MESSAGE nbr=\"").append(esc(str(strs, 1))).append("\" status=\"").append(esc(str(strs, 2)))
            .append("\" fldnbr=\"").append(esc(str(strs, 3))).append("\">").append(esc(str(strs, 0)))
            .append("</MESSAGE>\n");
        if (strs.size() > 5) {
            x.append("<REQUEST type=\"").append(esc(str(strs, 5))).append("\" screen=\"").append(esc(str(strs, 6)))
                .append("\" passfc=\"").append(esc(String.valueOf(chars[0]).trim())).append("\" dspfc=\"")
                .append(esc(String.valueOf(chars[1]).trim())).append("\" window=\"").append(esc(str(strs, 7)))
                .append("\"/>\n");
        }
        x.append("</XTRAN>\n");
        return x;
    }

    // a stored value in the user's format, as set() takes it back
    private String display(TranFld f, String value) {
        if (value.length() == 0)
            return value;
        switch (f.type) {
        case Tran.DATE: return new UserDateYMD(value).userFormat(dateFmt, dateSep);
        case Tran.PERIOD: return new UserPeriod(value).userFormat(dateFmt, dateSep);
        case Tran.ANNIVERSARY: return new UserAnniversary(value).userFormat(dateFmt, dateSep);
        case Tran.TIME: return new UserTimeHMS(value).userFormat(f.size, timeSep);
        default: return value;
        }
    }

    private static String str(Vector<String> v, int i) {
        return i < v.size() && v.get(i) != null ? v.get(i) : "";
    }

    private static void elem(StringBuffer x, String name, String secured, String value) {
        x.append('<').append(name);
        if (secured != null)
            x.append(" secured=\"").append(esc(secured)).append('"');
        x.append('>').append(esc(value == null ? "" : value)).append("</").append(name).append('>');
    }

    private static String esc(String s) {
        StringBuffer b = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '<': b.append("&lt;"); break;
            case '>': b.append("&gt;"); break;
            case '&': b.append("&amp;"); break;
            case '"': b.append("&quot;"); break;
            default:
                if (c < 32 && c != '\t' && c != '\n' && c != '\r')
                    b.append(' ');
                else
                    b.append(c);
            }
        }
        return b.toString();
    }

    public String toString() {
        return "DynamicCrtioMsg[" + productLine + "/" + getToken() + "]";
    }
}
