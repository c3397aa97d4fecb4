/*
 * Stand-in for the search server's definition of one element of an indexed document.
 */
package com.lorrovia.search.client.managed;

public interface IndexableElementDefinition
{
    /** How the server keeps an element's content: searchable, returned with hits, or both. */
    enum IndexingOption
    {
        INDEX_AND_STORE, INDEX_ONLY, STORE_ONLY;

        /**
         * @return the option of that name (any case), or the fallback for null or an unknown name.
         */
        public static IndexingOption fromString(String name, IndexingOption fallback)
        {
            if (name != null)
            {
                for (IndexingOption option : values())
                {
                    if (option.name().equalsIgnoreCase(name.trim()))
                        return option;
                }
            }
            return fallback;
        }
    }

    String getName();

    float getWeight();

    String getContentType();

    IndexingOption getIndexingOption();
}
