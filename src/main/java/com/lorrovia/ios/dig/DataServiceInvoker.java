package com.lorrovia.ios.dig;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.agent.UserProfile;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.RecordSet;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs a data query in process, for callers that hold a user profile
 * instead of an HTTP request: the parameters are those of the Data broker
 * (PROD, FILE, INDEX, KEY, BEGIN, FIELD, SELECT, DBFILTERSTRING,
 * DBFILTERVALUES, MAX, OUT, ...) and the result is formatted as the broker
 * formats it.
 */
public class DataServiceInvoker {

    private static final XmlDmeFormat xmlFormat = new XmlDmeFormat();
    private static final CsvDmeFormat csvFormat = new CsvDmeFormat();

    private DataServiceInvoker() {
    }

    /**
     * @return the records in XML when OUT is XML, in CSV otherwise
     */
    public static String invokeDataService(UserProfile user, Map<String, String> parameters)
        throws AgentException {
        Map<String, String> params = new HashMap<String, String>(parameters);
        DmeRequest dmeRequest = ErpDmeAgent.populateDmeRequest(params, user);
        RecordSet recordSet = new Dme().executeRequest(dmeRequest, user);

        if ("XML".equalsIgnoreCase(params.get("OUT"))) {
            return xmlFormat.format(recordSet);
        }
        return csvFormat.format(recordSet, params.get("DELIM"), params.get("OTMDELIM"), params.get("METADATA"),
                                params.containsKey("NEXT"), params.containsKey("NOHEADER"),
                                "TRUE".equalsIgnoreCase(params.get("CSVKEYS")), params.get("LINEDELIM"),
                                params.get("LINECOUNT"));
    }
}
