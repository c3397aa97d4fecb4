package com.lorrovia.util.eli.txlt;

import org.w3c.dom.Node;

/**
 * This class represents a title element.
 * <p>
 */
public class TitleElement {
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/util/eli/txlt/Attic/TitleElement.java,v 1.6.2.1 2006/12/19 18:31:41 asmith Exp $";
	private String productLine;
	private String token;
	private Node node;

	/** Constructor */
	public TitleElement(String productLine, String token, Node node) {
		this.productLine = productLine;
		this.token = token;
		this.node = node;
	}

	/** Returns the product line associated with this title element. */
	public String getProductLine() {
		return this.productLine;
	}

	/** Returns the token associated with this title element. */
	public String getToken() {
		return this.token;
	}

	/** Sets the title on the underlying node of this title element. */
	public void setTitle(String title) {
		// Only the node value changes. The product line and token stay as they were set at
		// construction.
		node.setNodeValue(title);
	}
}
