package com.lorrovia.ios.drill.rule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Adds ordered triggers, a key list of mixed KeyListMember entries and an optional alternate index
 * name. The index name stays null until it is set.
 */
public abstract class KnRule extends DrillRule {
	
	public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/drill/rule/Attic/KnRule.java,v 1.3.2.1.2.2 2007/02/01 22:42:31 userE Exp $";
	private List<RuleKey> triggers;
	private List<KeyListMember> keys;
	private String indexName;
	
	public KnRule() {
		this.triggers = new ArrayList<RuleKey>();
		this.keys = new ArrayList<KeyListMember>();
	}

	/**
	 * Trigger and key lists are copied but their elements are shared. Adding to the copy leaves
	 * the original's lists unchanged.
	 */
	protected KnRule(KnRule original) {
		super(original);
		this.triggers = new ArrayList<RuleKey>(original.triggers);
		this.keys = new ArrayList<KeyListMember>(original.keys);
		this.setIndexName(original.getIndexName());
	}

	public void addTrigger(RuleKey key) {
		this.triggers.add(key);
	}
	
	public ListIterator getTriggerListIterator() {
		return this.triggers.listIterator();
	}
	
	public void addKey(KeyListMember member) {
		this.keys.add(member);
	}
	
	/**
	 * Returns the internal list itself, so a caller's changes alter this rule's keys.
	 */
	public List getKeys() {
		return this.keys;
	}
	
	public ListIterator getKeyListIterator() {
		return this.keys.listIterator();
	}
	
	/**
	 * Adds a Collection of <code>RuleKey</code> triggers to the rule.
	 * @param triggers A Collection of <code>RuleKey</code> objects.
	 */
	void addTriggers(Collection<RuleKey> triggers) {
		// Appends in the collection's iteration order, after the existing triggers.
		Iterator i = triggers.iterator();
		while (i.hasNext()) {
			this.addTrigger((RuleKey)i.next());			
		}
	}
	
	void addKeys(Collection<KeyListMember> keys) {
		Iterator i = keys.iterator();
		while (i.hasNext()) {
			this.addKey((KeyListMember)i.next());			
		}
	}
        
        /**
         * Sets the name of the alternate index to be used to process the rule
         */
        public void setIndexName(String indexName) {
          this.indexName = indexName;
        }
        
        /**
         * Returns the name of the alternate index to be used to process the rule
         */
        public String getIndexName() {
          return this.indexName;
        }

}
