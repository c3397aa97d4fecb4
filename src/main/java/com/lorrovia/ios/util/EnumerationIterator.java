package com.lorrovia.ios.util;

import java.util.Enumeration;
import java.util.Iterator;

/**
 * Supports iterating over a java.util.Enumeration object
 *
 */
public class EnumerationIterator implements Iterator {

	public static final String WhatStr =
	    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/util/Attic/EnumerationIterator.java,v 1.1.4.1 2006/12/19 18:30:57 rlee Exp $;";

	/**
	 * Must be non-null. Every call delegates to it, so this iterator consumes the enumeration.
	 */
	private Enumeration	m_enumeration;

	/**
	 * Default constructor initializes the iterator.
	 *
	 * @param enumeration	a java.util.Enumeration
	 */
	public EnumerationIterator(Enumeration enumeration) {
		m_enumeration = enumeration;

	}

	/**
	 * Returns true if there are still more elements to return, false otherwise
	 */
	public boolean hasNext() {
		return m_enumeration.hasMoreElements();
	}

	/**
	 * Returns the next unprocessed element in the iterated enumeration
	 */
	public Object next() {
		// Past the end, nextElement throws NoSuchElementException, as Iterator.next does.
		return m_enumeration.nextElement();
	}

 	/**
 	 * Exception since we don't support removing an item from the enumeration
 	 * through the iterator
 	 *
 	 * @throw UnsupportedOperationException
 	 */
	public void remove() {
		// An Enumeration has no removal, so remove always throws.
		throw new UnsupportedOperationException("the remove operation is not supported by this Iterator");
	}
}
