// Stand-in for the maker's form definition store: finds and keeps form definitions read from
// $LAWDIR/forms/<TOKEN>.form, re-read after PersistentTran.getTranCacheSeconds().
package com.lorrovia.rdtech.crtio;

import com.lorrovia.rdtech.util.Lawson;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TranFactory {

    private static final Map<String, Tran> trans = new HashMap<String, Tran>();

    public static Tran getTran(String productLine, String token) throws TranNotFoundException {
        if (token == null || token.trim().length() == 0)
            throw new TranNotFoundException("No form token given");
        String tkn = token.trim().toUpperCase();
        synchronized (trans) {
            Tran tran = trans.get(tkn);
            if (tran != null && System.currentTimeMillis() - tran.loaded < PersistentTran.getTranCacheSeconds() * 1000L)
                return tran;
            File file = getFile(tkn);
            if (!file.isFile())
                throw new TranNotFoundException("Form " + tkn + " not found in " + productLine + ": " + file);
            try {
                tran = new Tran(tkn, file);
            } catch (IOException e) {
                throw new TranNotFoundException("Form " + tkn + " not readable: " + e.getMessage());
            } catch (RuntimeException e) {
                throw new TranNotFoundException("Form " + tkn + " badly defined: " + e);
            }
            trans.put(tkn, tran);
            return tran;
        }
    }

    static File getFile(String token) {
        return new File(new File(Lawson.lawdir, "forms"), token + ".form");
    }

    public static void clear() {
        synchronized (trans) {
            trans.clear();
        }
    }
}
