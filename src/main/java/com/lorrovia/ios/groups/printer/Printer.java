package com.lorrovia.ios.groups.printer;

import com.lorrovia.ios.groups.Item;

/**
 * Printer is the data container for a single printer
 * item from the printer tables and conforms to the
 * <code>com.lorrovia.ios.groups.Item</code> interface.
 * <p>This class defines only a single constructor that
 * accepts the appropriate data from the data store.
 * <p>
 * This Printer class cannot exist without creation of a 
 * PrinterGroup object. Thus the constructor defined
 * here is package private.
 *
 */
public class Printer implements Item 
{
   private static final long serialVersionUID = 1L;

   /**
    * The name is the identity used by equals; PrinterGroup passes it trimmed, so it matches the
    * trimmed lookup in isItemInGroup(String).
    */
   private String m_name;
   private String m_description;
   private String m_command;
   
   /**
    * Creates <code>Printer</code> object by initializing object properties
    * with the values specified.  
    *
    * @param _name the name of this <code>Printer</code> object.
    * @param _description the description of this <code>Printer</code> object.
    * @param _command the command of this <code>Printer</code> object.
    */
   Printer(String _name, String _description, String _command)
   {
      m_name = _name;
      m_description = _description;
      m_command = _command;
   }

   public String getDescription() 
   { 
      return m_description; 
   }

   public String getName() 
   { 
      return m_name; 
   }
   
   public String getCommand() 
   { 
      return m_command; 
   }

   /**
    * Compares two printer based on it's name.  
    *
    * @param _item the item to be compared for equality.
    * @return true if the specified object is equal to this object; else false.
    */
   @Override
   public boolean equals(Object _item) 
   {
      // Only the name is compared, so printers that differ in description or command are still
      // equal; PrinterGroup depends on this to list each printer once.
      return (_item != null && _item instanceof Printer
         && ((Printer)_item).getName().equals(m_name));
   }

   @Override
   public int hashCode()
   {
      return m_name == null ? 0 : m_name.hashCode();
   }
   
}
