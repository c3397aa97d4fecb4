package com.lorrovia.ios.drill.driller;

/**
 *  Functional Description:
 *    encapsulates information about the value of a node
 */
class ObjWinValue extends ObjWinPart
{

   /** holds the value of the node */
   private String m_value;
   /** holds the decimal size of the node */
   private int    m_decimalSize;
   /** holds the type of the node */
   private String m_type;

   /**
    * Constructor
    * @param _name name of the value
    * @param _value value of the value
    * @param _column column of the value
    * @param _size size of the value
    * @param _align alignment of the value
    * @param _decimalSize decimal size of the type
    * @param _type type of the value
    * 
    */
   public ObjWinValue(String _name, String _value, int _column, int _size, String _align, int _decimalSize, String _type)
   {
      super(_name, _column, _size, _align);
      
      // The value stays a string, and its decimal size and type are stored alongside it unchanged.
      // None of them is validated.
      m_value = _value;
      m_decimalSize = _decimalSize;
      m_type = _type;
   }

   /**
    * getValue
    * @return value of the value
    */
   public String getValue()
   {
      return m_value;
   }

   /**
    * getDecimalSize
    * @return decimalSsize of the value
    */
   public int getDecimalSize()
   {
      return m_decimalSize;
   }

   /**
    * getType
    * @return type of the value
    */
   public String getType()
   {
      return m_type;
   }

}
