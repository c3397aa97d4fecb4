/*
 * Stand-in for the search server's document to index: an id and its elements.
 */
package com.lorrovia.search.client.managed;

public interface IndexableDocument
{
    String getDocumentId();

    IndexableElement[] getElements();
}
