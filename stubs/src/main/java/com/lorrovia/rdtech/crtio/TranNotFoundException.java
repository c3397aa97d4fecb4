// Stand-in for the maker's form transaction server: no definition exists for a form token.
package com.lorrovia.rdtech.crtio;

public class TranNotFoundException extends Exception {

    public TranNotFoundException(String message) {
        super(message);
    }
}
