package com.lorrovia.ios.drill.driller;

/**
 *  Functional Description:
 *     represents a drill node in the objects window in on-line mode
 */
public class ObjWinNode
{
   /** holds the row of the node */
   int m_row;
   /** holds the node id */
   int m_nodeId;
   /** holds the label of the node */
   ObjWinLabel m_label;
   
   /** holds the value of the node */
   ObjWinValue m_value;

   /**
    * Constructor
    * 
    * @param _row
    * @param _id
    * 
    */
   public ObjWinNode(int _row, int _id)
   {
      m_row = _row;
      // Label and value stay null until setLabel and setValue are called, and their getters throw
      // NullPointerException before that.
      m_nodeId = _id;

   }

   /**
    * set the node label
    * @param _name name of the label
    * @param _column column of the label
    * @param _size size of the label
    * @param _align alignment of the label
    * 
    */
   public void setLabel(String _name, int _column, int _size, String _align)
   {
      // Calling this again replaces the label; nothing is merged.
      m_label = new ObjWinLabel(_name, _column, _size, _align);
   }

   /**
    * set the node value, type, and alignment
    * @param _name name of the label
    * @param _value value of the value
    * @param _column column of the value
    * @param _size size of the value
    * @param _align alignment of the value
    * @param _decimalSize decimal size of the value
    * @param _type type of the value
    * 
    */
   public void setValue(String _name, String _value, int _column, int _size,
      String _align, int _decimalSize, String _type)
   {
      // The value keeps its own name, column, size and alignment, independent of the label.
      m_value = new ObjWinValue(_name, _value, _column, _size, _align, _decimalSize, _type);
   }

   /**
    * getRow
    * @return row of the drill
    */
   public int getRow()
   {
      return m_row;
   }

   /**
    * getNodeId
    * @return node id of the drill
    */
   public int getNodeId()
   {
      return m_nodeId;
   }
   
   /**
    * getLabel
    * @return name of the label
    */
   public String getLabel()
   {
      // Requires setLabel to have been called first.
      return m_label.getName();
   }
   
   /**
    * getting label size
    * @return size of the label
    */
   public int getLabelSize()
   {
      return m_label.getSize();
   }
   
   /**
    * getting label column
    * @return column of the label
    */
   public int getLabelColumn()
   {
      return m_label.getColumn();
   }
   
   /**
    * getting label alignment
    * @return alignment of the label
    */
   public String getLabelAlign()
   {
      return m_label.getAlign();
   }
   
   /**
    * getValueName
    * @return name of the value
    */
   public String getValueName()
   {
      // Requires setValue to have been called first.
      return m_value.getName();
   }
   
   /**
    * getValue
    * @return value of the value
    */
   public String getValue()
   {
      return m_value.getValue();
   }
   
   /**
    * getValueDecimalSize
    * @return decimal size of the value
    */
   public int getValueDecimalSize()
   {
      return m_value.getDecimalSize();
   }
   
   /**
    * getValueType
    * @return type of the value
    */
   public String getValueType()
   {
      return m_value.getType();
   }
   
   /**
    * getValueSize
    * @return size of the value
    */
   public int getValueSize()
   {
      return m_value.getSize();
   }
   
   /**
    * getValueColumn
    * @return column of the value
    */
   public int getValueColumn()
   {
      return m_value.getColumn();
   }
   
   /**
    * getValueAlign
    * @return alignemnt of the value
    */
   public String getValueAlign()
   {
      return m_value.getAlign();
   }
   
}
