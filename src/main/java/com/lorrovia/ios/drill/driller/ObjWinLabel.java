package com.lorrovia.ios.drill.driller;

/**
 *  Functional Description:
 *    encapsulates information about the label of a node
 */
class ObjWinLabel extends ObjWinPart
{
   /**
    * Constructor
    * @param _name name of the label
    * @param _column column of the label
    * @param _size size of the label
    * @param _align alignment of the label
    *
    */
   public ObjWinLabel(String _name, int _column, int _size, String _align)
   {
      // Adds nothing to ObjWinPart; the separate type keeps a node's label distinct from its
      // value.
      super(_name, _column, _size, _align);
   }
   
}
