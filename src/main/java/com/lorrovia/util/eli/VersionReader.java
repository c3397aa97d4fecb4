package com.lorrovia.util.eli;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Reads the LaVersion and WhatStr fields of classes and the manifests of class path jars. The
 * lookup tables are static and filled by the first constructor call.
 */
public class VersionReader {

	public static final String WhatStr =
		"@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/VersionReader.java,v 1.4.2.1.2.4 2009/12/15 07:49:51 jsmith Exp $;";

	public static final String LAVERSION = "LaVersion";
	public static final String ERROR_MARKER = "-ERROR_MARKER-";
	public static final String NO_LAVERSION = "Unable to retrieve LaVersion from Manifest.";
	public static final String NOT_FOUND_MARKER = "-NOT_FOUND_MARKER-";
	public static final String WHATSTR = "WhatStr";

	public static final String CLASSNAME = "CLASSNAME";
	public static final String JAR_ERROR = "JAR_ERROR";
	public static final String JAR_PATH = "JAR_PATH";
	public static final String JAR_MANIFEST = "JAR_MANIFEST";
	public static final String VERSIONS = "VERSIONS";

	public static final int LAV_INDEX = 0;
	public static final int NAME_INDEX = 0;
	public static final int WHAT_INDEX = 1;

	public static final String DATA = "Data";
	public static final String DRILL = "Drill";
	public static final String TRANSACTION = "Transaction";

	private static final String DATA_SERVICE_PACKAGE = "com.lorrovia.ios.dig";
	private static final String DRILL_SERVICE_PACKAGE = "com.lorrovia.ios.drill";
	private static final String TRANSACTION_SERVICE_PACKAGE = "com.lorrovia.tesla";

	private static final String LAVERSION_PREFIX = "8-)@(#)@";

	private static String classPath;
	private static Map<String, String> jarPathMap;

	private static Map<String, JarFile> jarFileMap = new HashMap<String, JarFile>();
	private static Map<String, Manifest> manifestFileMap = new HashMap<String, Manifest>();
	private static Map<String, String> clsNameToFullClass = new HashMap<String, String>();
	private static Map<String, Set<String>> serviceToClasses = new HashMap<String, Set<String>>(3);
	
	private static Log log = LogFactory.getLog(VersionReader.class);

	public VersionReader() {
		init();
	}

	private void init() {

		boolean foundIosJar = false;
		
		// classPath is the once-only guard. It is set before the maps are filled, so later
		// instances skip the scan and share the static maps.
		synchronized (VersionReader.class) {
		if (classPath == null) {

			classPath = System.getProperty("java.class.path");
			String sep = System.getProperty("path.separator");
			if (log.isDebugEnabled()) {
				log.debug("classPath = " + classPath + "  sep = " + sep);
			}
			StringTokenizer stzJars = new StringTokenizer(classPath, sep);
			jarPathMap = new HashMap<String, String>();

			// load jarPathMap
			while (stzJars.hasMoreTokens()) {

				String nextElm = stzJars.nextToken();
				// Each class path entry is split on the file separator. Every segment ending in
				// ".jar" becomes a key to the whole entry, so "/opt/lib/IOS.jar" maps "IOS.jar" to
				// "/opt/lib/IOS.jar". When two entries share a jar name, the later entry wins.
				StringTokenizer stzPath = new StringTokenizer(nextElm, File.separator);

				while (stzPath.hasMoreTokens()) {

					String next = stzPath.nextToken();

					// skip path tokens that are not a .jar
					if (!next.endsWith(".jar"))
						continue;

					if ("IOS.jar".equals(next))
						foundIosJar = true;
					
					if (log.isDebugEnabled()) {
						log.debug("adding " + next + " :: " + nextElm + " to jarPathMap");
					}
					jarPathMap.put(next, nextElm);

				}
			} // while

			// load ios jar
			loadIosJar(foundIosJar);
		} // if
		}
	}

	/**
	 * Opens IOS.jar and indexes its classes by service.
	 * @param foundIosJar boolean indicating whether IOS.jar was located in classpath.
	 */
	private void loadIosJar(boolean foundIosJar) {
		
		// load IOS.jar into jarPathMap
		try {
			// get the jar path
			String jarPath = null;
			// IOS.jar is not named on the class path, so the jar holding this class is used. For a
			// jar URL the path looks like "file:/opt/app/IOS.jar!/", and the steps below turn it
			// into "/opt/app/IOS.jar" for JarFile.
			if (!foundIosJar) {    // ios jar was not in classpath, load manually
			     java.net.URL location = VersionReader.class.getProtectionDomain().getCodeSource().getLocation();
			     jarPath = java.net.URLDecoder.decode(location.getPath().replace("+", "%2B"), "UTF-8");
			     // remove a trailing "!/" so the path points at the jar itself
			     if (jarPath.endsWith("!/")) {
			    	 jarPath = jarPath.substring(0, jarPath.length() - 2);
			     }
			     // remove file: prefix
			     if (jarPath.startsWith("file:")) {
			    	   jarPath = jarPath.substring(jarPath.indexOf(':') + 1, jarPath.length());
			     }
			    		 
			}
			else {    // ios jar in classpath, grab the path
			     jarPath = jarPathMap.get("IOS.jar");
			}

			// create JarFile object => used to retrieve Manifest
			JarFile iosJar = new JarFile(jarPath);

			if (iosJar == null) {
				if (log.isWarnEnabled()) {
					log.warn("cannot find IOS.jar");
				}
			} 
			else { // store
				
				// The opened jar is stored under "IOS.jar", so getManifest reuses this JarFile
				// rather than opening another.
				jarPathMap.put("IOS.jar", iosJar.getName());
				jarFileMap.put("IOS.jar", iosJar);

				Enumeration myEnum = iosJar.entries();
				Set<String> dataClasses = new TreeSet<String>();
				Set<String> drillClasses = new TreeSet<String>();
				Set<String> transactionClasses = new TreeSet<String>();

				while (myEnum.hasMoreElements()) {
					String fullClass = myEnum.nextElement().toString();
					if (fullClass.endsWith(".class")) {
						// An entry "com/lorrovia/ios/dig/Foo.class" gives className "Foo" and
						// fullClassName "com.lorrovia.ios.dig.Foo". Entries at the jar root have no
						// separator and are skipped.
						int nameEndPtr = fullClass.lastIndexOf(".class");
						int nameStartPtr = fullClass.lastIndexOf("/");
						if (nameStartPtr == -1) {
							nameStartPtr = fullClass.lastIndexOf("\\");
						}
						if (nameEndPtr != -1 && nameStartPtr != -1) {
							String className = fullClass.substring(nameStartPtr + 1, nameEndPtr);
							// fix class name replacing slashes with dots
							String fullClassName = getFullClassName(fullClass, nameEndPtr);
							// Names containing '$' (nested and anonymous classes) are kept out of
							// both the service sets and the short-name map. A later class with the
							// same short name replaces an earlier one.
							if (fullClassName.indexOf('$') == -1) {
								addToService(dataClasses, drillClasses, transactionClasses, fullClassName);
								clsNameToFullClass.put(className, fullClassName);
							}
						}
					}
				}

				// The sets are keyed by package prefix, not by service name. TreeSet keeps each
				// set sorted by class name.
				serviceToClasses.put(DATA_SERVICE_PACKAGE, dataClasses);
				serviceToClasses.put(DRILL_SERVICE_PACKAGE, drillClasses);
				serviceToClasses.put(TRANSACTION_SERVICE_PACKAGE, transactionClasses);

			}
		}
		catch (IOException e) {
			if (log.isErrorEnabled()) {
				log.error("Error accessing IOS.jar.", e);
			}
			return;
		}
	}

	/**
	 * Gets the the full class name, replacing "/" or "\" with "."
	 * @param rawName
	 * @param nameEndPtr
	 * @return
	 */
	private String getFullClassName(String rawName, int nameEndPtr) {
		String newName = rawName;
		if (newName.indexOf("/") != -1) {
			newName = newName.replaceAll("/", ".");
		}
		else if (newName.indexOf("\\") != -1) {
			newName = newName.replace("\\", ".");
		}

		// nameEndPtr was measured on the raw entry name. Swapping a separator for '.' keeps the
		// length, so the cut still lands just before ".class".
		newName = newName.substring(0, nameEndPtr);

		return newName;
	}

	/**
	 * Adds full class name to correct service type.
	 * @param dataClasses
	 * @param drillClasses
	 * @param transactionClasses
	 * @param fullClassName
	 */
	private void addToService(Set<String> dataClasses, Set<String> drillClasses, Set<String> transactionClasses, String fullClassName) {

		// This is a plain string prefix test, checked in this order, so a class lands in at most
		// one set.
		if (fullClassName.startsWith(DATA_SERVICE_PACKAGE)) {
			dataClasses.add(fullClassName);
		}
		else if (fullClassName.startsWith(DRILL_SERVICE_PACKAGE)) {
			drillClasses.add(fullClassName);
		}
		else if (fullClassName.startsWith(TRANSACTION_SERVICE_PACKAGE)) {
			transactionClasses.add(fullClassName);
		}
		
	}

	/**
	 * Gets set of classes for a service name. Returns null if service not
	 * found.
	 * @param serviceName type of service ex. Data, Drill, Transaction
	 * @return Set of classes
	 */
	private Set getServiceClasses(String serviceName) {
		
		// Service names match case-insensitively. Any other name, or sets never loaded because
		// IOS.jar failed to open, gives null.
		if (DATA.equalsIgnoreCase(serviceName)) {
			return (Set) serviceToClasses.get(DATA_SERVICE_PACKAGE);
		}
		else if (DRILL.equalsIgnoreCase(serviceName)) {
			return (Set) serviceToClasses.get(DRILL_SERVICE_PACKAGE);
		}
		else if (TRANSACTION.equalsIgnoreCase(serviceName)) {
			return (Set) serviceToClasses.get(TRANSACTION_SERVICE_PACKAGE);
		}
		
		return null;

	}

	/**
	 * Returns Manifest object for the jar
	 * @param jarName
	 * @return
	 * @throws IOException
	 */
	private Manifest getManifest(String jarName) throws IOException {

		// JarFiles and Manifests are cached per jar name in static maps. The JarFiles are kept
		// open rather than closed.
		if (!manifestFileMap.containsKey(jarName)) {

			if (log.isDebugEnabled()) {
				log.debug("manifestFileMap does not contain key" + "(" + jarName + ")");
			}

			if (!jarFileMap.containsKey(jarName)) {

				String filePath = "";

				// get full path for the jar file
				if (jarPathMap.containsKey(jarName)) {
					filePath = jarPathMap.get(jarName);
					if (log.isDebugEnabled()) {
						log.debug("filePath = " + filePath);
					}
				}

				// if filePath found, get JarFile
				if (filePath != null) {
					JarFile jarFile = new JarFile(filePath);
					jarFileMap.put(jarName, jarFile);
				}
			}

			// store Manifest
			Manifest manifest = jarFileMap.get(jarName).getManifest();
			manifestFileMap.put(jarName, manifest);
		}

		return manifestFileMap.get(jarName);
	}

	/**
	 * Gets Manifest object and path info for jar filename passed in.
	 * 
	 * @param jarName
	 *            name of jar, ex. Ridie_Common.jar
	 */
	public Map<String, Object> getJarInfo(String jarName) {

		// The result always holds all three keys. JAR_ERROR is null on success. A jar missing from
		// the class path leaves path "undefined" and manifest null. The error text begins with
		// NOT_FOUND_MARKER or ERROR_MARKER, so callers can tell the two cases apart.
		String error = null;
		String path = "undefined";
		Manifest manifest = null;

		// error: jar not found in list
		if (!jarPathMap.containsKey(jarName)) {

			error = NOT_FOUND_MARKER + jarName + " not found in classpath.";

			if (log.isWarnEnabled()) {
				log.warn(jarName + " not found in classpath.");
			}

		}

		else { // happy path

			try {

				path = jarPathMap.get(jarName);
				manifest = getManifest(jarName);

			}
			catch (IOException e) {
				error = ERROR_MARKER + "Error getting manifest from " + jarName + ".";
				if (log.isErrorEnabled()) {
					log.error("Error getting manifest from " + jarName, e);
				}

			}

		}

		Map<String, Object> jarInfo = new HashMap<String, Object>(3);
		jarInfo.put(JAR_ERROR, error);
		jarInfo.put(JAR_PATH, path);
		jarInfo.put(JAR_MANIFEST, manifest);

		return jarInfo;

	}

	/**
	 * Gets Manifest & jar path for a full jar path passed in.
	 * 
	 * @param jarPath
	 *            full jar path, ex.
	 *            C:\IOS-build\lib\Driver\jndi-lbj.jar
	 * @return Map of jar info
	 */
	public Map getJarPathInfo(String jarPath) {

		// The path is normalized first, so JAR_PATH reports the reformatted path, not the caller's
		// string.
		jarPath = formatJarPath(jarPath);
		String error = null;
		String path = jarPath;
		Manifest manifest = null;

		File file = new File(jarPath);

		// check for existence of file
		if (file.exists()) {
			JarFile jarFile;

			try {
				// This JarFile is opened on each call and is not added to jarFileMap.
				jarFile = new JarFile(file);
				try {
					manifest = jarFile.getManifest();
				}
				finally {
					jarFile.close();
				}
			}
			catch (IOException e) {
				error = ERROR_MARKER + "Error getting manifest from " + jarPath + ".";
				if (log.isErrorEnabled()) {
					log.error("Error getting manifest from " + jarPath, e);
				}
			}

		}
		else { // file not found on file system
			error = NOT_FOUND_MARKER + jarPath + " not found in file system.";
			if (log.isErrorEnabled()) {
				log.error(jarPath + " not found in file system.");
			}
		}

		Map<String, Object> jarInfo = new HashMap<String, Object>(3);
		jarInfo.put(JAR_ERROR, error);
		jarInfo.put(JAR_PATH, path);
		jarInfo.put(JAR_MANIFEST, manifest);

		return jarInfo;
	}

	/**
	 * 
	 * Ensure that the jar path contains "/" or "\\" versus a mix of the two.
	 * 
	 * @param jarPath
	 *            full jar path, ex. C:\IOS-build\lib\Driver\jndi-lbj.jar
	 * @return String of fixed path
	 */
	private String formatJarPath(String jarPath) {

		StringTokenizer stz;
		// Splits on '/' when any is present, otherwise on '\', then rejoins with the platform
		// separator. On Windows "C:/a/b.jar" becomes "C:\a\b.jar". A leading separator is kept.
		if (jarPath.indexOf("/") != -1) {
			stz = new StringTokenizer(jarPath, "/");
		}
		else {
			stz = new StringTokenizer(jarPath, "\\");
		}

		StringBuffer sb = new StringBuffer(jarPath.length() + 8);
		// preserve unix path
		if (jarPath.startsWith("/") || jarPath.startsWith("\\")) {
			sb.append(File.separator);
		}
		// rest of formatting
		while (stz.hasMoreTokens())
			sb.append(stz.nextToken() + File.separator);

		// Drops the separator appended after the last token. An empty path leaves nothing to drop,
		// and substring throws StringIndexOutOfBoundsException.
		return sb.toString().substring(0, sb.length() - 1);
	}

	/**
	 * 
	 * Method for retrieving a field value from a class.
	 *  
	 */
	private String getFieldValue(Class c, String field) {
		// Lookup failures return a readable message in place of the value, which callers show as
		// the version.
		String value = "";
		try {
			Field f = c.getField(field);
			value = (String) f.get(null);
		}
		catch (NoSuchFieldException e) {
			value = field + ": no such field.";
			if (log.isErrorEnabled()) {
				log.error("Class=" + c.getName() + ", field=" + field, e);
			}
		}
		catch (IllegalAccessException e) {
			value = field + " could not be accessed.";
			if (log.isErrorEnabled()) {
				log.error("Class=" + c.getName() + ", field=" + field, e);
			}
		}

		return value;
	}

	/**
	 * Retrieve field value.  The ClassLoader should belong to the web application.
	 * 
	 */
	private String getFieldValue(Class c, String field, ClassLoader cl) throws ClassNotFoundException {

		String value = getFieldValue(c, field);

		// A null field value leads to a second lookup on the class loaded by name through cl, with
		// initialization. A null there becomes a message string. The message strings from
		// getFieldValue are never null, so they cause no retry.
		if (value == null) {

			c = Class.forName(c.getName(), true, cl);
			value = getFieldValue(c, field);

			if (value == null) {
				value = "Returning null for " + field + ".";
			}
		}

		// strip leading LAV prefix, if necessary, and if it exists
		if (field.equals(LAVERSION)) {
			value = stripLaVersionPrefix(value);
		}

		return value;
	}
	
	/**
	 * Strips the LaVersion prefix, 8-)@(#)@, from the value.
	 * @param laversion value containing the prefix
	 * @return laversion with the prefix removed
	 */
	public static String stripLaVersionPrefix(String laversion) {
		if (laversion != null) {
			// A value made of "8-)@(#)@" followed by text returns just that text. Null, and values
			// without the prefix, return unchanged.
			if (laversion.trim().startsWith(LAVERSION_PREFIX)) {
			   laversion = laversion.substring(laversion.indexOf(LAVERSION_PREFIX) + LAVERSION_PREFIX.length());
			}
		}
		
		return laversion;
	}

	/**
	 * Easy to use implementation for servlets and the like to get the
	 * fully qualified class name.  If className contains a '.', it is
	 * already fully qualified.  If it does not contain a '.', it is 
	 * not fully qualified, so we make an attempt to look it up.
	 * @param className class name 
	 * @return fully qualified class name
	 */
	public String getFullClassName(String className) {
		
		// If it doesn't contain a '.', lookup fully qualified name.
		if (className.indexOf('.') == -1) {
			// Short names resolve only for classes indexed from IOS.jar. Unknown short names come
			// back unchanged.
			if (clsNameToFullClass.containsKey(className)) {
				className = clsNameToFullClass.get(className);
			} else {
				if (log.isDebugEnabled()) {
					log.debug("Full class name for " + className + " not found.");
				}
			}
		}
		
		return className;
	}
	
	/**
	 * Retrieves the LaVersion and WhatStr for the class with the package.
	 */
	public String[] getVersionInfo(String className, ClassLoader cl, boolean isServlet) {

		// Index 0 holds LaVersion for servlets and the class name otherwise. Index 1 holds the
		// WhatStr. The class is loaded here without being initialized.
		String[] versions = new String[2];
		boolean error = false;

		try {

			Class c = Class.forName(className, false, cl);
			if (isServlet) {
				versions[LAV_INDEX] = getFieldValue(c, LAVERSION, cl);
			}
			else {
				versions[LAV_INDEX] = className;
			}
			versions[WHAT_INDEX] = getFieldValue(c, WHATSTR, cl);

		}
		catch (NoClassDefFoundError e) {
			error = true;
			if (log.isErrorEnabled()) {
				log.error("Class " + className, e);
			}

		}
		catch (ClassNotFoundException e) {
			error = true;
			if (log.isErrorEnabled()) {
				log.error("Class " + className, e);
			}
		}

		if (error) {
			if (isServlet) {
				versions[LAV_INDEX] = NOT_FOUND_MARKER + className + " not found.";
			}
			else {
				versions[LAV_INDEX] = className;
			}
			versions[WHAT_INDEX] = NOT_FOUND_MARKER + className + " not found.";
		}

		return versions;

	}

	/**
	 * Retrieves the WhatStr of every class belonging to the given service.
	 */
	public Map getServiceVersions(String serviceName, ClassLoader cl) {
		
		// The result is sorted by class name. Each class maps to its WhatStr or to a
		// NOT_FOUND_MARKER message.
		Set classes = getServiceClasses(serviceName);
		Map<String, String> versions = new TreeMap<String, String>();

		if (classes == null) {
			return versions;
		}
		Iterator iter = classes.iterator();
		while (iter.hasNext()) {
			String className = (String) iter.next();
			String version;
			try {
				Class c = Class.forName(className, false, cl);
				version = getFieldValue(c, WHATSTR, cl);
			}
			catch (NoClassDefFoundError e) {
				version = NOT_FOUND_MARKER + className + " not found.";
				if (log.isErrorEnabled()) {
					log.error("Class = " + className, e);
				}
			}
			catch (ClassNotFoundException e) {
				version = NOT_FOUND_MARKER + className + " not found.";
				if (log.isErrorEnabled()) {
					log.error("Class = " + className, e);
				}
			}

			versions.put(className, version);
		}
		
		return versions;

	}

}
