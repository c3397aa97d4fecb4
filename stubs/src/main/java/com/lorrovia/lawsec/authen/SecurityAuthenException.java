// Stand-in for the maker's sign-in service library: the failure of a sign-in call.
package com.lorrovia.lawsec.authen;

public class SecurityAuthenException extends Exception {

    public SecurityAuthenException(String message) {
        super(message);
    }

    public SecurityAuthenException(String message, Throwable cause) {
        super(message, cause);
    }
}
