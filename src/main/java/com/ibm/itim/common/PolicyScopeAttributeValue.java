package com.ibm.itim.common;

import com.ibm.itim.common.formModel.TextUtility;

import java.util.Vector;

/**
 * An extension of AttributeValue for holding policy scope values (one level or subtree).  The value
 * is sent as a scalar label instead of a reference to the string table.
 *
 */

public class PolicyScopeAttributeValue extends AttributeValue
{

   /**
    * These labels replace the numeric scope codes in the XML.
    */
   private static String POLICY_SINGLE_SCOPE_LABEL = "single";
   private static String POLICY_SUBTREE_SCOPE_LABEL = "subTree";
   
   public static int ONELEVEL_SCOPE = 1;
   public static int SUBTREE_SCOPE = 2;
	/**
    * Creates an empty policy scope attribute value with an empty list of values.
    */
   public PolicyScopeAttributeValue()
   {      
      setValues(new Vector(0));
   }

   /**
    * Constructs a PolicyScopeAttributeValue for the given name.
    * @param attributeName      the name of the policy scope attribute
    * @param value              the scope value
    */
   public PolicyScopeAttributeValue(String attributeName, String value)
   {
      setName(attributeName);
      setSingleValue(value);
   }

   /**
    * Get the readable format of a policy scope value. 
    * @return                   the XML version of this attribute value
    */
   public String toXML()
   {
      // <Attribute name="erPolicyScope" type="Object">
      //        <Scalar>single</Scalar>
      // </Attribute>
      //
      StringBuffer xml = new StringBuffer(255);
	  // valueOf turns a null value into "null", which matches neither scope code.
	  String scopeValue = String.valueOf(getSingleValue());
      xml.append("<Attribute name=\"");
      xml.append(TextUtility.escapeSpecialCharacters(getName()));
      xml.append("\" type=\"Object\">");
      xml.append("<Scalar>");
      // convert scopeValue into "single" or "subTree"
      if(Integer.toString(ONELEVEL_SCOPE).equals(scopeValue))
      {
    	  xml.append(TextUtility.escapeSpecialCharacters(POLICY_SINGLE_SCOPE_LABEL));
      }
      else if(Integer.toString(SUBTREE_SCOPE).equals(scopeValue))
      {
    	  xml.append(TextUtility.escapeSpecialCharacters(POLICY_SUBTREE_SCOPE_LABEL));
      }      
      xml.append("</Scalar>");

      xml.append("</Attribute>");
      return xml.toString();
   }



}
