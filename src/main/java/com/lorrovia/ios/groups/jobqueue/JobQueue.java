package com.lorrovia.ios.groups.jobqueue;

import com.lorrovia.ios.groups.Item;

/**
 * <b>Job Queue</b>
 * <p>
 * This implementation of {@code Item} has the purpose of defining a
 * job queue.
 * </p>
 * @see Item
 * @see JobQueueGroup
 * 
 */
public class JobQueue implements Item {

    /**
     * the serialization ID for this class
     */
    private static final long serialVersionUID = 1L;

    /**
     * the name of the job queue
     */
    private String m_name;
    
    /**
     * a short description of the job queue
     */
    private String m_description;

    /**
     * Don't allow classes outside this package to instantiate this class. 
     * 
     * 
     * @param _name
     *            the name of the job queue.
     * @param _description
     *            an optional short description of the job queue.
     */
    JobQueue(String _name, String _description) {
        // The constructor is package-private, so instances come from code in this package such as
        // JobQueueGroup. That code trims the name before calling and passes a null description.
        m_name = _name;
        m_description = _description;
    }

    /**
     * @see Item#getDescription()
     */
    @Override
    public String getDescription() {
        return m_description;
    }

    /**
     * @see Item#getName()
     */
    @Override
    public String getName() {
        return m_name;
    }

    /**
     * The contract of {@code equals} is as follows:<br/>
     * <b>Symmetric:</b> for any reference values x and y, x.equals(y) should return true if and only if y.equals(x) return true.<br/>
     * <b>Reflexive:</b> for any non-null reference value x, x.equals(x) should return true.<br/>
     * <b>Transitive:</b> for any reference values x, y, z, if x.equals(y) returns true and x.equals(z) returns true, then y.equals(z) should return true.<br/>
     * <b>Consistent:</b> multiple invocations of x.equals consistently return true or consistently return false, provided no information used in equals comparisions on the object is modified.<br/>
     * For any non-null value x, x.equals(null) should return false.
     *
     * Checks the equality of two objects:
     * <ul>
     * 			<li>_item is not null</li>
     * 			<li>_item is an instance of this implementation of {@code JobQueue}</li>
     * 			<li>_item's "name" is the same as this object's "name"</li>
     * </ul>
     * 
     * @param _item The object to compare with.
     * @return true if the _item meets the criteria listed in the above bullet list, false otherwise.
     * 
     * @see Item#equals(Object)
     */
    @Override
    public boolean equals(Object _item) {
        boolean equivalent = false;
        if (_item != null && _item instanceof JobQueue) {
            // Equality depends on the name alone and requires the same class. JobQueueGroup relies
            // on this when it uses contains() to keep each queue once.
            equivalent = (((JobQueue) _item).getName().equals(m_name));
        }
        return equivalent;
    }

    /**
     * Returns a hash code based on the name, consistent with {@link #equals(Object)}.
     *
     * @return the hash code of this job queue.
     */
    @Override
    public int hashCode() {
        return m_name == null ? 0 : m_name.hashCode();
    }
}
