/* Stand-in for the maker's record API: a pool of open data areas, checked out and in by name. */
package com.lorrovia.rdtech.db.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBDataAreaFactory {
    private final int softMax;
    private final Map<String, List<DBDataArea>> idle = new HashMap<String, List<DBDataArea>>();
    private String poolName = "";

    public DBDataAreaFactory(int min, int softMax, int hardMax, long holdTimeOverMin, long holdTimeOverSoftMax,
                             long maxWaitTime, int reuseLimit) {
        this.softMax = softMax;
    }

    public DBDataAreaFactory(int min, int softMax, long holdTime) {
        this.softMax = softMax;
    }

    public void setPoolName(String poolName) {
        this.poolName = poolName;
    }

    /** an open data area by name; FileNotFoundException if the dictionary has none */
    public DBDataArea checkOut(String dataArea, String requester, DBUser user) throws IOException {
        synchronized (idle) {
            List<DBDataArea> l = idle.get(dataArea == null ? null : dataArea.toUpperCase());
            if (l != null && !l.isEmpty()) {
                return l.remove(l.size() - 1);
            }
        }
        return DBDataArea.open(dataArea, requester, user);
    }

    /** back to the pool; an open transaction is rolled back */
    public void checkIn(DBDataArea dataArea) {
        if (dataArea == null) {
            return;
        }
        dataArea.reset();
        synchronized (idle) {
            List<DBDataArea> l = idle.get(dataArea.getName());
            if (l == null) {
                l = new ArrayList<DBDataArea>();
                idle.put(dataArea.getName(), l);
            }
            if (l.size() < Math.max(softMax, 1)) {
                l.add(dataArea);
                return;
            }
        }
        dataArea.close();
    }

    public String toString() {
        return poolName;
    }
}
