/* Stand-in for the maker's record API: told of each record a data area reads. */
package com.lorrovia.rdtech.db.api;

public interface IDBReadCounter {
    void increment(String signature);
}
