package com.lorrovia.ios.groups;

import java.util.List;

/**
 * 
 * A group of items. A group can include one or more items, subgroups, or
 * both. Subgroups are resolved into the items they contain.
 * 
 */
public interface Group extends Item {

    /**
     * Gets a list of the items included in the group.
     * 
     * @return item The list of items included in the group. Could be empty if there are no items in the group.
     */
    public List<Item> getItemsInGroup();
    
    /**
     * Gets a portion of the items included in the group.
     * 
     * @param _startRow starting row of items for the returned list
     * @param _numRows number of rows to be returned
     * @return The list of item of _numRows size starting at _startRow in the group. Could be empty if there are no items in the group.
     */
    public List<Item> getItemsInGroup(int _startRow, int _numRows);

    /**
     * Gets the number of items in the group.
     * 
     * @return The number of items in the group.
     */
    public Integer getSize();
    
    /**
     * Checks if the group has no items.
     * 
     * @return Boolean true if there are no items in the group. False otherwise.
     */
    public Boolean isEmpty();
    
    /**
     * Checks if an item is in the group.
     * 
     * @param _item The item to find in the group.
     * @return Boolean true if the item is found in the group. False otherwise.
     */
    public Boolean isItemInGroup(Item _item);
    
    /**
     * Checks if an item is in the group.
     * 
     * @param _itemName The name of the item to find in the group.
     * @return Boolean true if the item is found in the group. False otherwise.
     */
    public Boolean isItemInGroup(String _itemName);
}
