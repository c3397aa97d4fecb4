// Stand-in for the WebSphere request-metrics (PMI) service, which no registry serves: reports
// the server's request-metrics and ARM settings, read from pmirm.properties on the classpath;
// a same-named system property overrides each setting.
package com.ibm.ws.pmi.reqmetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PmiRmJmxService {

    private Properties settings = new Properties();

    public PmiRmJmxService() {
        InputStream in = PmiRmJmxService.class.getClassLoader().getResourceAsStream("pmirm.properties");
        if (in != null) {
            try {
                settings.load(in);
                in.close();
            } catch (IOException e) {
                throw new IllegalStateException("pmirm.properties not readable", e);
            }
        }
    }

    private String get(String name, String dflt) {
        return System.getProperty("pmirm." + name, settings.getProperty(name, dflt)).trim();
    }

    public boolean isRmEnabled() { return Boolean.valueOf(get("rmEnabled", "false")).booleanValue(); }
    public boolean isARMEnabled() { return Boolean.valueOf(get("armEnabled", "false")).booleanValue(); }
    public boolean isLogEnabled() { return Boolean.valueOf(get("logEnabled", "false")).booleanValue(); }
    public String getArmType() { return get("armType", ""); }
    public String getArmTransactionFactory() { return get("armTransactionFactory", ""); }
    public int getTraceLevel() { return Integer.parseInt(get("traceLevel", "0")); }
    public int getTraceBufferSz() { return Integer.parseInt(get("traceBufferSize", "0")); }
}
