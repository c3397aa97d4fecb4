/*
 * Adds a recursive listing to File. With deep set, each listFiles overload walks the whole tree
 * under this directory and returns every entry found, optionally filtered, sorted by path. With
 * deep false, each one defers to the plain File listing of the same shape.
 */
package com.lorrovia.ios.tools.perms;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.Set;
import java.util.TreeSet;

 class pFile extends File {

	public pFile(String pathname) {
		super(pathname);
	}

	/**
	 * Returns files and directories at every depth. A path that is not a directory gives null, as
	 * the plain listing does.
	 */
	public File[] listFiles(boolean deep) {
		if (!deep) {
			return listFiles();
		}

		if (!isDirectory()) {
		    	return null;
		}

		return listFilesDeep(this).toArray(new File[0]);
	}

	public File[] listFiles(FileFilter filter, boolean deep) {
		if (!deep) {
			return listFiles(filter);
		}

		if (!isDirectory()) {
		    	return null;
		}

		return listFilesDeep(filter, this).toArray(new File[0]);
	}

	public File[] listFiles(FilenameFilter filter, boolean deep) {
		if (!deep) {
			return listFiles(filter);
		}

		if (!isDirectory()) {
		    	return null;
		}

		return listFilesDeep(filter, this).toArray(new File[0]);
	}


	private  Set<File> listFilesDeep( File start) {
   		// TreeSet orders entries by File.compareTo, so the result is sorted by pathname and holds
   		// each path once.
   		Set <File>s = new TreeSet<File>();

	    File[] files = start.listFiles();
	    for (int i=0; i<files.length; i++) {
			s.add(files[i]);
			if (files[i].isDirectory()) {
				s.addAll(listFilesDeep(files[i]));
			}
	    }
	    return s;
	}

	private  Set<File> listFilesDeep(FileFilter filter, File start) {
   		Set <File>s = new TreeSet<File>();

	    File[] files = start.listFiles();
	    for (int i=0; i<files.length; i++) {
			// A directory rejected by the filter is still descended into, so its matching contents
			// appear even though it does not.
			if (filter.accept(files[i])) {
			    s.add(files[i]);
			}
			if (files[i].isDirectory()) {
			    s.addAll(listFilesDeep(filter, files[i]));
			}
	    }
	    return s;
	}

	private  Set<File> listFilesDeep(FilenameFilter filter, File start) {
   		Set <File>s = new TreeSet<File>();

	    File[] files = start.listFiles();
	    for (int i=0; i<files.length; i++) {
			if (filter.accept(start, files[i].getName())) {
			    s.add(files[i]);
			}
			if (files[i].isDirectory()) {
			    s.addAll(listFilesDeep(filter, files[i]));
			}
	    }
	    return s;
	}

}
