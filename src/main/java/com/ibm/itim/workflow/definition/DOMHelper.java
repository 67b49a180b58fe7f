package com.ibm.itim.workflow.definition;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Internal utility class to assist in getting attribute information out of the base file.
 */
class DOMHelper
{

  /**
   * Helper for retrieving attribute info.
   */
  static String getAttrString( Node attr )
  {
    // Assumes any non-null node is an Attr; other node types cause a ClassCastException.
    return ( attr == null )? null : ( (Attr) attr ).getValue();
  }


  static void setAttrString( Element e,
                             String attr,
                             String value )
   {
      // null values are not written as attributes
      if (null != value){
         // Skipping null means an existing attribute keeps its old value instead of being cleared.
         e.setAttribute(attr,value);
      }
   }


  // Similar method for 'int' handling.
  static int getAttrInt( Node attr )
  {
    // A missing attribute gives 0, but a present non-numeric value throws NumberFormatException.
    return ( attr == null )? 0 : Integer.parseInt( ( (Attr) attr ).getValue() );
  }


  static void setAttrInt( Element e,
                          String attr,
                          int value )
  {
    e.setAttribute( attr, Integer.toString( value ) );
  }


  // Similar methods for boolean handling.
  static boolean getAttrBoolean( Node attr )
  {
    // Only "true" in any letter case gives true; missing or other values give false.
    return ( attr == null || ((Attr) attr).getValue() == null)? false : ((Attr) attr).getValue().equalsIgnoreCase("true"); //$NON-NLS-1$
  }


  static void setAttrBoolean( Element e,
                              String attr,
                              boolean value )
  {
    // write as true/false
    e.setAttribute( attr, ( value )? "true" : "false" ); //$NON-NLS-1$ //$NON-NLS-2$
  }


  // Similar method for 'long' handling.
  static long getAttrLong( Node attr )
  {
    // Same rule as getAttrInt: missing gives 0, and malformed text throws NumberFormatException.
    return ( attr == null )? 0 : Long.parseLong( ( (Attr) attr ).getValue() );
  }


  static void setAttrLong( Element e,
                           String attr,
                           long value )
  {
    e.setAttribute( attr, Long.toString( value ) );
  }

  // Private reusable date format
  private static SimpleDateFormat df = new SimpleDateFormat( "dd-MMM-yyyy" );


  // Similar 'date' handling (uses format)
  static synchronized Date getAttrDate( Node attr ) 
  	throws InvalidDefinitionFormat
  {
    try
	{
		// Only the time of day is lost; a value like "05-Mar-2004" parses to midnight local time.
		return ( attr == null )? null : df.parse( ((Attr)attr).getValue() );
	} 
    catch (ParseException e)
	{
    	throw new InvalidDefinitionFormat("com.ibm.itim.workflow.definition.dateFormat", new Object[]{((Attr)attr).getValue()}, e); // $NON-NLS-1$
	}
  }


  static synchronized void setAttrDate( Element e,
                           String attr,
                           Date value )
  {
    if( value != null )
    e.setAttribute( attr, df.format( value ) );
  }


  // Similar 'Class' handling - stored as the name of the class.
  static Class getAttrClass( Node attr  )
  	throws InvalidDefinitionFormat
  {
    try
	{
		// The class is loaded from the attribute's text, using this class's loader.
		return ( attr == null )? null : Class.forName( ( (Attr) attr ).getValue() );
	}
    catch (ClassNotFoundException e)
	{
    	throw new InvalidDefinitionFormat("com.ibm.itim.workflow.definition.invalidRelevantDataType", new Object[] {((Attr)attr).getValue()}, e); // $NON-NLS-1$
	}
  }


  static void setAttrClass( Element e,
                            String attr,
                            Class value )
  {
    if( value != null )
    e.setAttribute( attr, value.getName() );
  }
}
