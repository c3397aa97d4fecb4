/* Stand-in for the maker's record API: the user a data area is opened for. */
package com.lorrovia.rdtech.db.api;

public class DBUser {
    private final String name;

    private DBUser(String name) {
        this.name = name;
    }

    public static DBUser makeUser(String rmid) {
        return new DBUser(rmid);
    }

    public String toString() {
        return name;
    }
}
