// Stand-in for the maker's job parameter validation request (see LawsonJNI.validateJob).
package com.lorrovia.rdtech.util;

public class ValidationRequest {
    public String dataArea;
    public String token;
    public String userName;
    public String jobName;
    public String params;   // the job's parameter fields as stored, plus a 4-character flag
}
