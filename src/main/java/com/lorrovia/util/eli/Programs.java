package com.lorrovia.util.eli;

import com.lorrovia.ios.agent.AgentException;
import com.lorrovia.ios.dig.db.Dme;
import com.lorrovia.ios.dig.db.DmeRequest;
import com.lorrovia.ios.dig.db.Record;
import com.lorrovia.ios.dig.db.RecordSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides program data.
 * <br /><br />
 * Retrieves program data from the GEN database,
 * and returns them as <code>Program</code>s in an array.
 *
 * @see com.lorrovia.util.eli.Program
 */
public class Programs {

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/Programs.java,v 1.7.2.1.2.7 2010/01/27 15:25:18 asmith Exp $";

  public static final String PROGRAM_NAME = "Programs";

  /**
   * These static caches are shared by every Programs instance. systemMap and programMap map
   * "prodLine|code" to a name. executableMap maps upper-cased "PRODLINE|TOKEN" to
   * "pgmCode|sysCode|type". programCache holds Program objects by product line and token.
   * prodLineCache holds the Program list for each "prodLine|language".
   */
  private static Map<Object, String> systemMap = Collections.synchronizedMap(new HashMap<Object, String>());
  private static Map<Object, String> programMap = Collections.synchronizedMap(new HashMap<Object, String>());
  private static Map<String, Object> executableMap = Collections.synchronizedMap(new HashMap<String, Object>());
  private static Map<Object, Program> programCache = Collections.synchronizedMap(new HashMap<Object, Program>());
  private static Map<Object, ArrayList> prodLineCache = Collections.synchronizedMap(new HashMap<Object, ArrayList>());
  
  private static Log log = LogFactory.getLog(Programs.class);

  private Dme dme = new Dme();

  /**
   * Loads the systemMap static object with system codes
   */
  private void loadSystemMap() throws AgentException {
    synchronized (systemMap) {
    //if the map isn't empty, then it's already been loaded
    if (systemMap.size() > 0) {
      // A non-empty map counts as fully loaded, so the table is read once per JVM. If the table
      // yields no usable rows, every call queries it again. The other load methods follow the same
      // rule.
      return;
    }

    //Create the DmeRequest objects, set file, view and field names
    DmeRequest dmeRequest = new DmeRequest(PROGRAM_NAME, "GEN", "SYSTEM");
    String[] fieldNames = {"Productline", "SystemCode", "SysName"};
    dmeRequest.setFieldNames(fieldNames);

    String[] nextPageKeys = null;
    RecordSet rs;
    Record record;

    // Reads page after page. Each request starts at the keys the previous page returned, until
    // getNextPageKeys gives null.
    do {
      if (nextPageKeys != null) {
        dmeRequest.setBeginKeyValues(nextPageKeys);
      }
      rs = dme.executeRequest(dmeRequest);
      for (Iterator it = rs.iterator(); it.hasNext();) {
        record = (Record) it.next();

        String prodLine = record.getFieldValue(0).trim();   //Productline
        String sysCode  = record.getFieldValue(1).trim();   //SystemCode
        String sysName  = record.getFieldValue(2).trim();   //SysName
  
        // Rows with any blank field are skipped. For a repeated key, the last row read wins.
        if (prodLine != null && !prodLine.equals("") &&
            sysCode  != null && !sysCode.equals("")  &&
            sysName  != null && !sysName.equals("")) {
    
          systemMap.put(prodLine + '|' + sysCode, sysName);
        }

      }
      // Takes nextPageKeys and puts them onto the beginning argument
      nextPageKeys = rs.getNextPageKeys();
    } while (nextPageKeys != null);  
    }
  }

  /**
   * Loads the programMap static object with program codes
   */
  private void loadProgramMap() throws AgentException {
    synchronized (programMap) {
    //if the map isn't empty, then it's already been loaded
    if (programMap.size() > 0) {
      return;
    }

    //Create the DmeRequest objects, set file, view and field names
    DmeRequest dmeRequest = new DmeRequest(PROGRAM_NAME, "GEN", "PROGRAM");
    String[] fieldNames = {"Productline", "ProgramCode", "ProgramName"};
    dmeRequest.setFieldNames(fieldNames);

    String[] nextPageKeys = null;
    RecordSet rs;
    Record record;

    do {
      if (nextPageKeys != null) {
        dmeRequest.setBeginKeyValues(nextPageKeys);
      }
      rs = dme.executeRequest(dmeRequest);
      for (Iterator it = rs.iterator(); it.hasNext();) {
        record = (Record) it.next();

        String prodLine = record.getFieldValue(0).trim();   //Productline
        String pgmCode  = record.getFieldValue(1).trim();   //ProgramCode
        String pgmName  = record.getFieldValue(2).trim();   //ProgramName
  
        if (prodLine != null && !prodLine.equals("") &&
            pgmCode  != null && !pgmCode.equals("")  &&
            pgmName  != null && !pgmName.equals("")) {
    
          programMap.put(prodLine + '|' + pgmCode, pgmName);
        }

      }

      // Takes nextPageKeys and puts them onto the beginning argument
      nextPageKeys = rs.getNextPageKeys();
    } while (nextPageKeys != null);
    }
  }

  /**
   * Loads the executableMap static object with program code, system code
   * and type, keyed by product line/token
   */
  private void loadExecutableMap() throws AgentException {
    synchronized (executableMap) {
    //if the map isn't empty, then it's already been loaded
    if (executableMap.size() > 0) {
      return;
    }

    //Create the DmeRequest objects, set file, view and field names
    DmeRequest dmeRequest = new DmeRequest(PROGRAM_NAME, "GEN", "EXECUTABLE");
    String[] fieldNames = {"Productline", "Token", "Type", "ProgramCode", "Category"};
    dmeRequest.setFieldNames(fieldNames);

    String[] nextPageKeys = null;
    RecordSet rs;
    Record record;

    do {
      if (nextPageKeys != null) {
        dmeRequest.setBeginKeyValues(nextPageKeys);
      }
      rs = dme.executeRequest(dmeRequest);
      for (Iterator it = rs.iterator(); it.hasNext();) {
        record = (Record) it.next();

        String prodLine = record.getFieldValue(0).trim();   //Productline
        String token    = record.getFieldValue(1).trim();   //Token
        String type     = record.getFieldValue(2).trim();   //Type
        String pgmCode  = record.getFieldValue(3).trim();   //ProgramCode
        String sysCode  = record.getFieldValue(4).trim();   //Category
  
        if (prodLine != null && !prodLine.equals("") &&
            token    != null && !token.equals("")    &&
            pgmCode  != null && !pgmCode.equals("")  &&
            sysCode  != null && !sysCode.equals("")  ) {
    
          // Keys are upper-cased to match the upper-cased keys built from TITLE rows. Example: row
          // (pl, tk, T, PGM, SYS) is stored as "PL|TK" -> "PGM|SYS|T". With a blank Type the value
          // ends in "|", and split returns only two parts.
          String key = prodLine.toUpperCase() + '|' + token.toUpperCase();
          executableMap.put(key, pgmCode + '|' + sysCode + '|' + type);
        }

      }

      // Takes nextPageKeys and puts them onto the beginning argument
      nextPageKeys = rs.getNextPageKeys();
    } while (nextPageKeys != null);
    }
  }

  /**
   * Reads product line/token/title entries for the given product line
   * from the GEN TITLE table, for the given language and the default titles.
   * <br /><br />
   * For each entry, looks up the program filename (token) in the
   * executableMap, and gets the program code, system code and type for
   * that entry.
   * <br /><br />
   * Looks up additional data for the entry (system name,
   * program name) in the systemMap and programMap.
   * <br /><br />
   * Constructs an instance of com.lorrovia.util.eli.Program for
   * that entry, and adds it to the prodLineCache (keyed by product
   * line/language) and, when found in the executableMap, to the
   * programCache (keyed by product line/token).
   */
  private void loadProgramCache(String productLine, String lang) throws AgentException {

    Map<?, String> combined = null;
    Map locale = null;
    boolean useDefault = false;

    // en_us has no rows of its own. Its titles are the default rows with a blank Language, so only
    // one query is made.
    if (lang.equalsIgnoreCase("en_us")) {
      //en_us titles are the default titles (Language=SPACES)
      useDefault = true;
    }
    //Create the DmeRequest objects, set file, view and field names
    DmeRequest dmeRequest = new DmeRequest(PROGRAM_NAME, "GEN", "TITLE");
    String[] fieldNames = {"Productline", "Token", "Language", "Title"};
    dmeRequest.setFieldNames(fieldNames);
    // Limits the TITLE read to the requested product line. The default query below uses a fresh
    // request with the same settings, with only the filter changed.
    dmeRequest.setKeyValues(new String[] { productLine });
    
    if (!useDefault) {
      //filter by locale
      dmeRequest.setFilterString("Language="+lang);
      locale = getTitleMap(dmeRequest, lang);
      dmeRequest = new DmeRequest(PROGRAM_NAME, "GEN", "TITLE");
      dmeRequest.setFieldNames(fieldNames);
      dmeRequest.setKeyValues(new String[] { productLine });
    }

    //get the default titles
    //(always select en_us since some titles may only exist in the default locale)
    dmeRequest.setFilterString("Language=SPACES");
    // Defaults are read for every language, so tokens without a translated title are still listed.
    combined = getTitleMap(dmeRequest, "");
      
    if (!useDefault) {
      //combine default and specific locale titles - locale specific titles override defaults
      combined.putAll(locale);
    }

    for (Iterator it = combined.entrySet().iterator(); it.hasNext();) {
      Map.Entry entry = (Map.Entry) it.next();

      // Keys come from getTitleMap as "PRODLINE|TOKEN", so both parts are already upper case.
      String[] keyArray = split((String) entry.getKey(), "|");
      
      String prodLine = keyArray[0];
      String token = keyArray[1];
      String title = (String) entry.getValue();

      if (!prodLineCache.containsKey(prodLine + '|' + lang)) {
        prodLineCache.put(prodLine + '|' + lang, new ArrayList());
      }

      Program program;

      String prodLineTokenKey = prodLine.toUpperCase() + '|' + token.toUpperCase(); 
      // Reusing the cached Program lets titles for several languages accumulate on one object.
      if (programCache.containsKey(prodLineTokenKey)) {
        program = programCache.get(prodLineTokenKey);
      } else {
        program = new Program();
            
        if (executableMap.containsKey(prodLineTokenKey)) {
          String codes = (String) executableMap.get(prodLineTokenKey);
          String[] codeArray = split(codes, "|");
        
          String pgmCode = codeArray[0];
          String sysCode = codeArray[1];
          //a blank Type leaves no third token
          String type    = codeArray.length > 2 ? codeArray[2] : null;
        
          String sysName = systemMap.get(prodLine + '|' + sysCode);
          String pgmName = programMap.get(prodLine + '|' + pgmCode);
              
          program.setProdLine(prodLine);
          program.setToken(token);
          if (pgmCode != null) {
            program.setProgramCode(pgmCode);
          }
          if (pgmName != null) {
            program.setProgramName(EliXML.getXmlSafeString(pgmName));
          }
          if (sysCode != null) {
            program.setSysCode(sysCode);
          }
          if (sysName != null) {
            program.setSysName(EliXML.getXmlSafeString(sysName));
          }
          if (type != null) {
            program.setType(type);
          }
        
          // Only programs found in executableMap are cached. Others are still listed below with
          // only a title, and are built again on every load.
          programCache.put(prodLine + '|' + token, program);
        } else {
          if (log.isDebugEnabled()) {
            log.debug("codes null for " + prodLineTokenKey + ", " +
                       "couldn't put entry into programCache...");
          }
        }
      }

      if (program != null) {
        //do this whether we just created the program or got a reference
        //to one that already exists in the cache
        program.setTitle(lang, EliXML.getXmlSafeString(title));

        // The lists inside prodLineCache are plain ArrayLists, so adding here and copying in
        // getPrograms both hold this lock.
        synchronized (prodLineCache) {
          ArrayList programArray = prodLineCache.get(prodLine + '|' + lang);
          if (programArray != null) {
            programArray.add(program);
          } else {
            if (log.isDebugEnabled()) {
              log.debug("programArray null, couldn't add program...");
            }
          }
        }
      }

    }
    if (log.isDebugEnabled()) {
      log.debug("(programCache contains " + programCache.size() + " entries)...");
    }
  }

  /**
   * Call this method to force this Programs object to
   * refetch the program data from the database.
   */
  public static void refreshCache() {
    // Only the per product line lists are dropped. The system, program and executable maps and
    // programCache stay, so the next call re-reads titles but reuses those Program objects.
    prodLineCache.clear();
  }

  /**
   * Gets an array of Programs that match the supplied product line and
   * language parameters.
   *
   * @param prodLine product line
   * @param language language code
   * @return Array of Program objects
   */
  public Program[] getPrograms(String prodLine, String language) throws AgentException {

    if (log.isDebugEnabled()) {
      log.debug("in getPrograms(); prodLine: " + prodLine + "...");
    }
    if (language == null || language.equals("")) {
      language = "en_us";
    }
    if (!prodLineCache.containsKey(prodLine + '|' + language)) {
      if (log.isDebugEnabled()) {
        log.debug("prodLineCache doesn't contain this prodLine; loading...");
      }
      loadSystemMap();
      loadProgramMap();
      loadExecutableMap();
      // The three maps must be loaded first, because loadProgramCache reads them to fill in each
      // Program.
      loadProgramCache(prodLine, language);
    }

    if (log.isDebugEnabled()) {
      log.debug("prodLineCache contains " + prodLineCache.size() + " entries...");
    }
    List programArrayList = null;
    Program[] returnArray;
    synchronized(prodLineCache) {
      programArrayList = (List) prodLineCache.get(prodLine + '|' + language);
      if (programArrayList != null && programArrayList.size() > 0) {
        // Callers get a new array rather than the cached list, though the Program objects inside
        // are shared.
        returnArray = (Program[]) programArrayList.toArray(new Program[0]);
      } else {
        if (log.isDebugEnabled()) {
          log.debug("program list is null or empty");
        }     
        // No matches yields an empty array, never null.
        returnArray = new Program[0];
      }
    }

    if (log.isDebugEnabled()) {
      log.debug("returnArray contains " + returnArray.length + " results...");
    }
    return returnArray;
  }

  /**
   * StringTokenizer drops empty fields: split("A||B", "|") returns {"A", "B"}, length 2. A null
   * string gives an empty array.
   */
  private static String[] split(String string, String delim) {
    if (string == null) {
      return new String[0];
    }
    StringTokenizer st = new StringTokenizer(string, delim);
    String[] split = new String[st.countTokens()];
    int i = 0;
    while (st.hasMoreTokens()) {
      split[i++] = st.nextToken();
    }
    return split;
  }
	
	/**
	 * Generic method to retrieve a titles map
	 * @param dmeRequest
	 * @param lang
	 * @return a Map with {productline|token, title} pairs
	 * @throws AgentException
	 */
	private Map<?, String> getTitleMap(DmeRequest dmeRequest, String lang) throws AgentException {
		
		RecordSet rs = null;
    Map<String, String> titleMap = new LinkedHashMap<String,String>();
    
    // en_us titles are stored with a blank Language, so en_us is matched as an empty code.
    if (lang.equalsIgnoreCase("en_us")) {
      lang = "";
    }

    String[]nextPageKeys = null;

    do {
      if (nextPageKeys != null) {
        dmeRequest.setBeginKeyValues(nextPageKeys);
      }

      rs = dme.executeRequest(dmeRequest);
      if (rs.size() > 0) {
        for (Iterator it = rs.iterator(); it.hasNext();) {
          Record record = (Record) it.next();
          String prodLine = record.getFieldValue(0).trim();   //Productline
          String token    = record.getFieldValue(1).trim();   //Token
          String title    = record.getFieldValue(3).trim();   //Title
          String language = record.getFieldValue(2).trim();   //Language
    
          if (prodLine != null && !prodLine.equals("") &&
              token    != null && !token.equals("") &&
              title    != null && !title.equals("") &&
              language.equalsIgnoreCase(lang.trim())) {

            // Upper-cased so the key matches the executableMap keys.
            titleMap.put(prodLine.toUpperCase()+"|"+token.toUpperCase(), title);
          }
        }		
      }
      nextPageKeys = rs.getNextPageKeys();  
    } while (nextPageKeys != null);
		
		return titleMap;
  }
}
