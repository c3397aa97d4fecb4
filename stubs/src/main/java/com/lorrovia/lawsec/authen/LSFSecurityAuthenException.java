// Stand-in for the maker's sign-in service library: a failure with a message category.
package com.lorrovia.lawsec.authen;

public class LSFSecurityAuthenException extends SecurityAuthenException {

    private final String m_category;

    public LSFSecurityAuthenException(String category, String message) {
        super(message);
        m_category = category;
    }

    public String getMessageCategory() {
        return m_category;
    }
}
