package com.lorrovia.util.eli.txlt;

import org.w3c.dom.Node;

/**
 * This class represents a phrase element.
 * <p>
 */
public class PhraseElement {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/txlt/Attic/PhraseElement.java,v 1.6.2.1 2006/12/19 18:31:41 asmith Exp $";
	private String phrase;
	private Node node;

	/** Constructor */
	public PhraseElement(String phrase, Node node) {
		this.phrase = phrase;
		this.node = node;
	}

	/** Returns the phrase associated with this phrase element. */
	public String getPhrase() {
		return this.phrase;
	}

	/** Sets the phrase on the underlying node of this phrase element. */
	public void setPhrase(String phrase) {
		// This writes only to the node. getPhrase still returns the value given to the
		// constructor.
		node.setNodeValue(phrase);
	}
}
