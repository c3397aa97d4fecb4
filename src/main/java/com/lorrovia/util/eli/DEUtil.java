package com.lorrovia.util.eli;

import java.io.UnsupportedEncodingException;

/**
 * This is a pure java implementation of a simple table based obfuscation.
 * This class is used when obfuscating and de-obfuscating strings.
 * 
 */
public class DEUtil
{
	
	//ARTISAN STRINGS	
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/Attic/DEUtil.java,v 1.1.4.1 2006/12/19 18:31:33 bjones Exp $";

	public static String ecstr(String inStr, String pwStr) {
		byte[] inBuf = null, pwBuf = null;
		int[] encTbl = new int[256];
		int[] decTbl = new int[256];
		StringBuffer outStr = new StringBuffer();
		
		try {
			// use US-ASCII so that if any char is greater than 7f then getBytes
			// will fill it with '?' and therefore remove the sign extension
			inBuf = inStr.getBytes("US-ASCII");
			pwBuf = pwStr.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		buildTables(encTbl, decTbl, hashCode(pwBuf));

		for (int i = 0; i < inBuf.length; i++) {
			String tmpStr = Integer.toHexString(encTbl[inBuf[i] & 0xff]);
			if (tmpStr.length() == 1) {
				outStr.append('0');
			}
			outStr.append(tmpStr);
		}

		java.util.Arrays.fill(encTbl, 0);
		java.util.Arrays.fill(decTbl, 0);

		return outStr.toString();
	}

	public static String dcstr(String inStr, String pwStr) {
		byte[] pwBuf = null;
		int[] encTbl = new int[256];
		int[] decTbl = new int[256];
		StringBuffer outStr = new StringBuffer();
		
		try {
			// use US-ASCII so that if any char is greater than 7f then getBytes
			// will fill it with '?' and therefore remove the sign extension
			pwBuf = pwStr.getBytes("US-ASCII");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		buildTables(encTbl, decTbl, hashCode(pwBuf));

		for (int i = 0; i < inStr.length(); i += 2) {
			int idx = Integer.parseInt(inStr.substring(i, i + 2), 16);

			outStr.append((char) decTbl[idx]);
		}

		java.util.Arrays.fill(encTbl, 0);
		java.util.Arrays.fill(decTbl, 0);

		return outStr.toString();
	}

	// build the encryption and decryption lookup tables
	private static void buildTables(int[] encTbl, int[] decTbl, int seed) {
		initTables(encTbl, decTbl);
		shuffleTable(encTbl, seed);
		System.arraycopy(encTbl, 0, decTbl, 0, 256);
		reverseTable(decTbl);
	}

	/**
	 * Returns a hash code for this string, the algorithm is the djb2 hash
	 * 
	 * @return the hash code for the string
	 */
	private static int hashCode(byte[] buf) {
		int hashValue = 5381;

		for (int i = 0; i < buf.length; i++) {
			hashValue = (hashValue * 33) + buf[i];
		}
		return hashValue;
	}	

	// initialize the encryption and decryption tables
	private static void initTables(int[] encTbl, int[] decTbl) {
		for (int i = 0; i < 256; i++) {
			decTbl[i] = i;
			encTbl[i] = i;
		}
	}

	// reverse the specified table
	private static void reverseTable(int[] inTbl) {
		int[] tmpTbl = new int[256];

		for (int i = 0; i < 256; i++) {
			tmpTbl[inTbl[i]] = i;
		}

		System.arraycopy(tmpTbl, 0, inTbl, 0, 256);
	}

	// shuffle the set of single byte encryption characters
	private static void shuffleTable(int[] inTbl, int seed) {
		int temp = 0;

		for (int i = 0; i < 256; i++) {
			seed = seed * 214013 + 2531011;
			int next = (seed >> 16) & 0x7fff;
			next %= 256;
			next = (next >= 0) ? next : -next;

			//swap
			temp = inTbl[i];
			inTbl[i] = inTbl[next];
			inTbl[next] = temp;
		}
	}

	// simple main for testing
	public static void main(String[] args) {
		String ecstr = ecstr(args[0], args[1]);
		System.out.println(ecstr);
		String dcstr = dcstr(ecstr, args[1]);
		System.out.println(dcstr);
	}
}
