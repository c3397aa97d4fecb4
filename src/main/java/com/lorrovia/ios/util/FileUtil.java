package com.lorrovia.ios.util;

import com.lorrovia.rdtech.util.Lawson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FileUtil {

    /**
     * Filled once at class load. Later changes to the source fields are not seen here.
     */
    private static Map<String, String> environmentPaths;

    static {
        environmentPaths = new HashMap<String, String>();
        environmentPaths.put("LAWDIR", Lawson.lawdir);
        environmentPaths.put("GENDIR", Lawson.gendir);
        environmentPaths.put("LADBDIR", Lawson.ladbdir);
        environmentPaths.put("COBDIR", Lawson.cobdir);
    }
    
    //Replaces {LAWDIR}, {GENDIR}, {LADBDIR} and {COBDIR} in the input string; other text is returned unchanged
    public static String replaceEnvVarsInPath(String filePath)
    {
        return replaceEnvVarsInPath(filePath, "{", "}");
    }
    
    //Given a filename, every occurrence of [OpenVarIdentifier]NAME[CloseVarIdentifier] in any case, where NAME is
    //LAWDIR, GENDIR, LADBDIR or COBDIR, is replaced with the system's value for that directory.
    public static String replaceEnvVarsInPath(String filePath, String openVarIdentifier, String closeVarIdentifier)
    {
        ArgUtil.checkForNull(filePath, "filePath");
        ArgUtil.checkForNull(openVarIdentifier, "openVarIdentifier");
        ArgUtil.checkForNull(closeVarIdentifier, "closeVarIdentifier");
        
        String envVarRegex;
        Iterator<String> i = environmentPaths.keySet().iterator();
        while (i.hasNext())
        {
            String varName = i.next();
            // \Q...\E makes the identifiers and name literal, so "{" is not a regex token. (?i)
            // matches "{gendir}" as well as "{GENDIR}".
            envVarRegex = "(?i)\\Q" + openVarIdentifier + varName + closeVarIdentifier + "\\E";
            //'\' has special meaning in replacement strings, so double it to keep it literal
            String replace = environmentPaths.get(varName).replaceAll("\\\\", "\\\\\\\\");
            // With GENDIR "/law/gen", "{GENDIR}/bin" becomes "/law/gen/bin". HashMap order is
            // unspecified, so order matters only if one value contains another placeholder.
            filePath = filePath.replaceAll(envVarRegex, replace);             
        }
        return filePath;        
    }
}
