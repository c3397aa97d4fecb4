// Stand-in for the maker's application server program component: the form program behind a form.
// Every form runs as one plain maintenance program over its records, kept in this JVM per data
// area and form: the function code (the form definition's add, change, delete, inquire and
// next/previous codes) adds, changes, deletes or reads the record named by the form's key fields.
// Errors are reported as message numbers of the program's category (CRTERRMAP):
// 100 record exists, 101 record does not exist, 102 no more records, 103 function code not valid.
package com.lorrovia.rdtech.appserver;

import com.lorrovia.rdtech.crtio.DynamicCrtioMsg;
import com.lorrovia.rdtech.crtio.Tran;
import com.lorrovia.rdtech.crtio.TranFld;
import com.lorrovia.rdtech.framework.LawsonContext;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class ApplicationComponent {

    private static final Map<String, TreeMap<String, byte[]>> records = new HashMap<String, TreeMap<String, byte[]>>();

    private String programCode;

    ApplicationComponent(String programCode) {
        this.programCode = programCode;
    }

    public Object invoke(LawsonContext context, Object message, byte[] correlator, int correlatorLength)
            throws Exception {
        DynamicCrtioMsg in = (DynamicCrtioMsg) message;
        Tran tran = in.getTran();
        DynamicCrtioMsg out = new DynamicCrtioMsg(in.getProductLine(), in.getToken());
        byte[] data = out.getCrtioDataByteArray();
        System.arraycopy(in.getCrtioDataByteArray(), 0, data, 0, data.length);
        out.setErrorCat(programCode);
        out.setErrorNbr(0);
        out.setMsgNbr(0);
        out.setErrorVar("");
        out.setCrtRequest('1');

        String fc = in.get(tran.getFCFldNbr());
        fc = fc == null ? "" : fc.trim();
        String key = key(in);
        int from = in.getTranOffset(), len = tran.getTranLength();
        String store = (context.getDataArea() + "/" + tran.getToken()).toUpperCase();
        synchronized (records) {
            TreeMap<String, byte[]> recs = records.get(store);
            if (recs == null)
                records.put(store, recs = new TreeMap<String, byte[]>());
            byte[] rec = recs.get(key);
            String next = tran.getNextFCs();
            if (fc.length() == 0) {
                return error(out, 103, fc);
            } else if (tran.getAddFCs().indexOf(fc) >= 0) {
                if (rec != null)
                    return error(out, 100, fc);
                recs.put(key, copy(data, from, len));
                out.setMessage("Add Complete");
            } else if (tran.getChgFCs().indexOf(fc) >= 0) {
                if (rec == null)
                    return error(out, 101, fc);
                recs.put(key, copy(data, from, len));
                out.setMessage("Change Complete");
            } else if (tran.getDelFCs().indexOf(fc) >= 0) {
                if (rec == null)
                    return error(out, 101, fc);
                recs.remove(key);
                out.setMessage("Delete Complete");
            } else if (tran.getInqFCs().indexOf(fc) >= 0) {
                if (rec == null)
                    return error(out, 101, fc);
                System.arraycopy(rec, 0, data, from, len);
                out.setMessage("Inquiry Complete");
            } else if (next.indexOf(fc) >= 0) {
                String k = next.indexOf(fc) == 0 ? recs.higherKey(key) : recs.lowerKey(key);
                if (k == null)
                    return error(out, 102, fc);
                System.arraycopy(recs.get(k), 0, data, from, len);
                out.setMessage("Inquiry Complete");
            } else {
                return error(out, 103, fc);
            }
        }
        out.set(tran.getFCFldNbr(), fc);
        out.setHKFld();
        return out;
    }

    private static byte[] copy(byte[] data, int from, int len) {
        byte[] b = new byte[len];
        System.arraycopy(data, from, b, 0, len);
        return b;
    }

    // the fields that name the record, as stored
    private static String key(DynamicCrtioMsg msg) {
        StringBuffer k = new StringBuffer();
        for (TranFld f : msg.getTran().getRecordKey())
            k.append(String.format("%-" + f.size + "s", msg.get(f.nbr)));
        return k.toString();
    }

    private DynamicCrtioMsg error(DynamicCrtioMsg out, int nbr, String fc) {
        out.setErrorNbr(nbr);
        out.setErrorVar(fc);
        int cursor = out.getTran().getFCFldNbr();
        if (nbr != 103)
            for (TranFld f : out.getTran().getRecordKey()) {
                cursor = f.nbr;
                break;
            }
        out.setCblFldNbr(cursor);
        return out;
    }
}
