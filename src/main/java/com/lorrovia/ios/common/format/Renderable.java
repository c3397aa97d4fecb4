package com.lorrovia.ios.common.format;

/**
 * Base interface for objects containing renderable hierarchy.
 */
public interface Renderable
{
   /**
    * Render this node and any children.
    * 
    * @return rendered node as a string.
    */
   public String render();
}
