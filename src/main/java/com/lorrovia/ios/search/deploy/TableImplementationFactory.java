/*
 * Supplies the hit processor, the indexable and the definition handler for table-backed
 * indexables. Both instance methods read the S3 product properties from ClientConfiguration and
 * copy the com.lorrovia.ios.dataArea property onto the definition passed in. They then wrap that
 * same definition in the client-side table class. The definition is changed in place and is cast
 * to AbstractIndexableDefinition, so any other definition type fails with a ClassCastException.
 */
package com.lorrovia.ios.search.deploy;

import com.lorrovia.search.client.ClientConfiguration;
import com.lorrovia.search.client.ConfigurationException;
import com.lorrovia.search.client.UserData;
import com.lorrovia.search.client.managed.HitProcessor;
import com.lorrovia.search.client.managed.Indexable;
import com.lorrovia.search.client.managed.IndexableDefinition;

import java.util.Properties;

public class TableImplementationFactory extends AbstractImplementationFactory {

  public static final String WhatStr = "@(#)$Header: /cvs/cvs_archive/IOS/java/src/com/lorrovia/ios/search/deploy/Attic/TableImplementationFactory.java,v 1.1.2.3 2009/04/24 19:33:49 asmith Exp $";

  @Override
  public HitProcessor getHitProcessorInstance(IndexableDefinition definition) {

    Properties S3Props = null;

    try {
      // A checked ConfigurationException is rethrown as an IllegalStateException, so callers of
      // this factory only ever see unchecked failures.
      S3Props = ClientConfiguration.getProperties("S3");
    } catch (ConfigurationException e) {
      throw new IllegalStateException("Error getting properties for product S3", e);
    }

    if (S3Props == null)
      throw new IllegalStateException("No properties found for product S3");

    // Properties.getProperty returns null when the key is absent, and that null is passed on to
    // setDataArea unchanged.
    String srchDataArea = S3Props.getProperty("com.lorrovia.ios.dataArea");

    ((AbstractIndexableDefinition) definition).setDataArea(srchDataArea);

    return new ClientTableHitProcessor(definition);
  }

  @Override
  public Indexable getIndexableInstance(IndexableDefinition definition, UserData user) {

    Properties S3Props = null;

    try {
      // This is the same lookup as in getHitProcessorInstance, so the definition gets its data
      // area whichever instance method is called first.
      S3Props = ClientConfiguration.getProperties("S3");
    } catch (ConfigurationException e) {
      throw new IllegalStateException("Error getting properties for product S3", e);
    }

    if (S3Props == null)
      throw new IllegalStateException("No properties found for product S3");

    String srchDataArea = S3Props.getProperty("com.lorrovia.ios.dataArea");

    ((AbstractIndexableDefinition) definition).setDataArea(srchDataArea);

    return new ClientIndexableTable((AbstractIndexableDefinition) definition, user);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.lorrovia.ios.search.deploy.AbstractImplementationFactory#getDefinitionHandler()
   */
  @Override
  protected DefinitionHandler getDefinitionHandler() {
    // A new handler is created on each call, and none is cached.
    return new TableDefinitionHandler();
  }
}
