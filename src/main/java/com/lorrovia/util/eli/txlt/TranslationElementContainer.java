package com.lorrovia.util.eli.txlt;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * This class holds the translation elements.
 * <p>
 */
public class TranslationElementContainer {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/txlt/Attic/TranslationElementContainer.java,v 1.6.2.1.2.1 2007/01/10 23:26:31 bjones Exp $";

	/**
	 * Each list keeps insertion order and accepts duplicates. Nothing is ever removed.
	 */
	private List<PhraseElement> phrases = new ArrayList<PhraseElement>();
	private List<TitleElement> titles = new ArrayList<TitleElement>();
	private List<ValueElement> values = new ArrayList<ValueElement>();

	/** Adds a phrase element based on the data passed in */
	public void addPhrase(String phrase, Node node) {
		this.phrases.add(new PhraseElement(phrase, node));
	}

	/** Adds a title element based on the data passed in */
	public void addTitle(String pdl, String tkn, Node node) {
		// pdl and tkn become the title's product line and token.
		this.titles.add(new TitleElement(pdl, tkn, node));
	}

	/** Adds a value element based on the data passed in */
	public void addValue(String code, String value, Node codeNode, Node valueNode) {
		this.values.add(new ValueElement(code, value, codeNode, valueNode));
	}

	/** Returns the list of phrase elements */
	public List getPhrases() {
		// The backing list itself is returned, not a copy. Later adds show up in it, and changes
		// made through it affect this container.
		return this.phrases;
	}

	/** Returns the list of title elements */
	public List getTitles() {
		return this.titles;
	}

	/** Returns the list of value elements */
	public List getValues() {
		return this.values;
	}
}
