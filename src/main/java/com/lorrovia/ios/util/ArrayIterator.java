package com.lorrovia.ios.util;

import java.util.Iterator;

/**
 * Supports iterating over an array of Object.
 *
 */
public class ArrayIterator implements Iterator {

	public static final String WhatStr =
	    "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/util/Attic/ArrayIterator.java,v 1.1.4.1 2006/12/19 18:30:57 rlee Exp $;";

	private int			m_index;
	/**
	 * Must be non-null, because hasNext reads its length.
	 */
	private Object[]	m_array;

	/**
	 * Initialize the iterator to the object array
	 * @param array	the Object array over which to iterate
	 */
	public ArrayIterator(Object[] array) {
		m_array = array;
	}

	/**
	 * Returns true if there are still more elements to return, false otherwise
	 */
	 public boolean hasNext() {
	 	// Null slots are skipped here, not in next, so call hasNext before each next to avoid
	 	// getting null.
	 	Object	obj;
	 	while (m_index < m_array.length && (obj = m_array[m_index]) == null) {
	 		m_index++;
		 }
		 return (m_index < m_array.length);
	 }

	 /**
	  * Returns the next unprocessed element in the iterated object array
	  */
	 public Object next() {
		// Past the end this throws ArrayIndexOutOfBoundsException.
		return m_array[m_index++];
	 }

	 /**
	  * Exception since we don't support removing an item from the array
	  * through the iterator
	  *
	  * @throw UnsupportedOperationException
	  */
	 public void remove() {
	 	throw new UnsupportedOperationException("the remove operation is not supported by this Iterator");
	 }

}
