package com.lorrovia.ios.drill.driller;

/**
 * Functional Description:
 *  <pre>
 *    encapsulates information common to the parts of a node
 *  </pre>
 */
abstract class ObjWinPart
{
   /*
    * private fields for the data
    */
   /** holds the name of the part */
   private String m_name;
   /** holds the size of the part */
   private int m_size;
   /** holds the column number of the part */
   private int m_column;
   /** holds the alignment of the part */
   private String m_alignment;

   /**
    * Constructor
    * @param _name name of the window part
    * @param _column column number of window part
    * @param _size size of window part
    * @param _align alignment of window part
    * 
    */
   public ObjWinPart(String _name, int _column, int _size, String _align)
   {
      // Fields are set only here, so a part does not change after construction. Values are stored
      // as given, with no range or null checks.
      m_name = _name;
      m_column = _column;
      m_size = _size;
      m_alignment = _align;
   }
   
   /**
    * getName
    * @return name of the window part
    */
   public String getName()
   {
      return m_name;
   }

   /**
    * getSize
    * @return size of the window part
    */
   public int getSize()
   {
      return m_size;
   }

   /**
    * getColumn
    * @return column of the window part
    */
   public int getColumn()
   {
      return m_column;
   }

   /**
    * getAlign
    * @return alignment of the window part
    */
   public String getAlign()
   {
      return m_alignment;
   }
}
