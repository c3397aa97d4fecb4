package com.lorrovia.ios.groups.distlist;

import com.lorrovia.ios.groups.Item;

/**
 * <b>Distribution List</b>
 * <p>
 * This implementation of {@code Item} has the purpose of defining a
 * distribution list.
 * </p>
 * @see Item
 * @see DistributionListGroup
 * 
 */
public class DistributionList implements Item {

    /**
     * the serialization ID for this class
     */
    private static final long serialVersionUID = 1L;

    /**
     * the name of the distribution list
     */
    private String m_name;
    
    /**
     * a short description of the distribution list
     */
    private String m_description;

    /**
     * Don't allow classes outside this package to instantiate this class.
     * 
     * 
     * @param _name
     *            the name of the distribution list.
     * @param _description
     *            an optional short description of the distribution list.
     */
    DistributionList(String _name, String _description) {
        // Both values are stored as given. DistributionListGroup trims them before calling, so
        // names held here carry no padding, and equals and the name lookups compare unpadded text.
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
     * <b>Symmetric:</b> for any reference values x and y, x.equals(y) should
     * return true if and only if y.equals(x) return true.<br/>
     * <b>Reflexive:</b> for any non-null reference value x, x.equals(x) should
     * return true.<br/>
     * <b>Transitive:</b> for any reference values x, y, z, if x.equals(y)
     * returns true and x.equals(z) returns true, then y.equals(z) should return
     * true.<br/>
     * <b>Consistent:</b> multiple invocations of x.equals consistently return
     * true or consistently return false, provided no information used in equals
     * comparisions on the object is modified.<br/>
     * For any non-null value x, x.equals(null) should return false.
     *
     * Checks the equality of two objects:
     * <ul>
     * <li>_item is not null</li>
     * <li>_item is an instance of this implementation of {@code Item}</li>
     * <li>_item's "name" is the same as this object's "name"</li>
     * </ul>
     * 
     * @param _item
     *            The object to compare with.
     * @return true if the _item meets the criteria listed in the above bullet
     *         list, false otherwise.
     * 
     * @see Item#equals(Object)
     */
    @Override
    public boolean equals(Object _item) {
        boolean equivalent = false;
        if (_item != null && _item instanceof DistributionList) {
            // Equality depends on the name alone, so two lists read with different descriptions
            // are equal. DistributionListGroup relies on this when it uses contains() to drop a
            // list reached more than once. Because of the instanceof check, a list never equals a
            // group with the same name.
            equivalent = (((DistributionList) _item).getName().equals(m_name));
        }
        return equivalent;
    }

    /**
     * Consistent with {@link #equals(Object)}: depends on the name alone.
     * 
     * @see Object#hashCode()
     */
    @Override
    public int hashCode() {
        return m_name == null ? 0 : m_name.hashCode();
    }
}
