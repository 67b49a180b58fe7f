package com.ibm.itim.common;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.util.EntitlementPresentationWrapper;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * An extension of AttributeValue for holding Entitlement values.
 */

public class EntitlementAttributeValue extends AttributeValue
{


   /**
    * Creates an empty entitlement attribute value with an empty list of values.
    */
   public EntitlementAttributeValue()
   {      
      // The default holds an empty list so the values are never null.
      setValues(new Vector(0));
   }

   /**
    * Constructs an EntitlementAttributeValue for the given name.
    * @param attributeName      the name of the Entitlement attribute
    * @param values             the Collection of Entitlements
    */
   public EntitlementAttributeValue(String attributeName, Collection values)
   {
      setName(attributeName);
      setValue(values);
   }

   /**
    * Get the readable format of an entitlement object. 
    * @return                   the XML version of this attribute value
    */
   public String toXML()
   {
      // <Attribute name="erEntitlement" type="Object">
      //        <EntitlementWrapper><</EntitlementWrapper>
      // </Attribute>
      //
      StringBuffer xml = new StringBuffer(255);
      xml.append("<Attribute name=\"");
      xml.append(TextUtility.escapeSpecialCharacters(getName()));
      xml.append("\" type=\"Object\">");

      for (Iterator i = getValues().iterator(); i.hasNext();)
      {
         Object obj = i.next();
         String value = null;
         // A null entry is skipped and never written to the XML, because the "null" text is not
         // appended.
         if (obj == null)
            value = "null";
         else
         {
            EntitlementPresentationWrapper wrapper = new EntitlementPresentationWrapper(obj);
            value = wrapper.toXML();
            xml.append(value);
         }
      }

      xml.append("</Attribute>");
      return xml.toString();
   }



}
