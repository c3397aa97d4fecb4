package com.lorrovia.ios.groups;

import java.io.Serializable;

/**
 * <b>The definition of an item. An item could be one of the following:</b><br/>
 * 	<ul>
 * 		<li>a distribution list</li>
 * 		<li>a distribution list group</li>
 * 		<li>a job queue</li>
 * 		<li>a job queue group</li>
 * 	</ul>
 * @see DistributionList
 * @see DistributionListGroup
 * @see JobQueue
 * @see JobQueueGroup
 */
public interface Item extends Serializable {

    /**
     * Gets the name of the item.
     * 
     * @return name The name of the item.
     */
    public String getName();
    
    /**
     * Gets a short description of the item.
     * 
     * @return description The description of the item.
     */
    public String getDescription();
    
    /**
     * Compares an instance of this implementation of {@code Item} with the given object.
     * The contract of {@code equals} is as follows:<br/>
     * <b>Symmetric:</b> for any reference values x and y, x.equals(y) should return true if and only if y.equals(x) return true.<br/>
     * <b>Reflexive:</b> for any non-null reference value x, x.equals(x) should return true.<br/>
     * <b>Transitive:</b> for any reference values x, y, z, if x.equals(y) returns true and x.equals(z) returns true, then y.equals(z) should return true.<br/>
     * <b>Consistent:</b> multiple invocations of x.equals consistently return true or consistently return false, provided no information used in equals comparisions on the object is modified.<br/>
     * For any non-null value x, x.equals(null) should return false.
     *
     * 
     * @param _item The object to compare with.
     * @return true if the objects are the same, false otherwise.
     */
    @Override
    public boolean equals(Object _item);
}
