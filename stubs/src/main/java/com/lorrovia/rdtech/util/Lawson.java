// Stand-in for the maker's environment library: the roots of the settings tree, from the system
// properties lawdir, gendir (default <lawdir>/gen), ladbdir (default <lawdir>/ladb) and cobdir
// (default <gendir>/cobol).
package com.lorrovia.rdtech.util;

public class Lawson {

    public static String lawdir = System.getProperty("lawdir", "lawdir");

    public static String gendir = System.getProperty("gendir", lawdir + "/gen");

    public static String ladbdir = System.getProperty("ladbdir", lawdir + "/ladb");

    public static String cobdir = System.getProperty("cobdir", gendir + "/cobol");
}
