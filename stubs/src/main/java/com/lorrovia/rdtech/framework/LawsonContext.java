// Stand-in for the maker's application server context: the environment of one user's call to a
// form program (data area, user names, security switch), built from properties.
package com.lorrovia.rdtech.framework;

import java.util.Properties;

public class LawsonContext {

    private Properties props;

    private LawsonContext(Properties props) {
        this.props = props;
    }

    public static LawsonContext getContext(Properties props) {
        return new LawsonContext((Properties) props.clone());
    }

    public String getProperty(String name) {
        return props.getProperty(name);
    }

    public String getDataArea() {
        return props.getProperty("com.lorrovia.dataarea");
    }

    public String toString() {
        return "LawsonContext" + props;
    }
}
