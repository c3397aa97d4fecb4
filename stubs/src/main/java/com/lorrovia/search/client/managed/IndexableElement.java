/*
 * Stand-in for the search server's element of an indexed document: its definition and content.
 */
package com.lorrovia.search.client.managed;

public interface IndexableElement
{
    IndexableElementDefinition getDefinition();

    String getContent();
}
