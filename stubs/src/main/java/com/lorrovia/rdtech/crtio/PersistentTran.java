// Stand-in for the maker's form transaction server: how long a parsed form definition is kept.
package com.lorrovia.rdtech.crtio;

public class PersistentTran {

    private static long tranCacheSeconds = 300;

    public static synchronized long getTranCacheSeconds() {
        return tranCacheSeconds;
    }

    public static synchronized void setTranCacheSeconds(long seconds) {
        tranCacheSeconds = seconds;
    }
}
