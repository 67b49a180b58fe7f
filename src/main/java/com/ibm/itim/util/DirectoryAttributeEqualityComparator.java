package com.ibm.itim.util;

import com.ibm.directory.GeneralizedTime;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaEntryNotFoundException;
import com.ibm.itim.dataservices.schema.SchemaException;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * This class provides methods to compare an LDAP Attribute, based on its syntax,
 * to another LDAP Attribute of the same type.
 */
public final class DirectoryAttributeEqualityComparator
{
    /**
     * Compute whether the two given LDAP attribute values are equal.
     * 
     * @param syntaxId
     * @param valueA may be <code>null</code>
     * @param valueB may be <code>null</code>
     */
    public static boolean equals(int syntaxId, AttributeValue valueA, AttributeValue valueB) {
		// Each value of A must match some value of B, and then each value of B must match some
		// value of A; one pass alone would let a list with a repeated value equal a list holding
		// another value in its place.
		boolean tf = compareOneWay(syntaxId, valueA, valueB);

		// The second pass runs only when the first succeeded, so a mismatch costs a single pass.
		if (tf)
			return compareOneWay(syntaxId, valueB, valueA);

		return tf;
	}

    /**
     * Compute whether the two given stateless attributes are equivalent.
     * @param a1 The first AttributeValues, may be null.
     * @param a2 The second AttributeValues, may be null.
     * @return true if they are equivalent, false otherwise.
     */
    public static boolean equals(AttributeValues a1, AttributeValues a2) {
        return compareAttributeValues(a1, a2);
    }
    
    /**
     * This method will call the internal compare method to try to do
     * the compare of two values.
     *
     * @param attrSyntaxOID
     * @param avList1 - AttributeValue from either Inventory (ighost) or pending change
     * @param avList2 - AttributeValue from other object being compared.
     * @return boolean
     */
    public static boolean equals(String attrSyntaxOID, AttributeValue avList1, AttributeValue avList2)
    {
        // The OID is turned into a numeric syntax id so the switch in doCompare can pick the
        // comparison rule.
        int nSyntax = AttributeSyntaxIdFactory.getSyntaxId(attrSyntaxOID);
        return equals(nSyntax, avList1, avList2);
    }

    /**
     * Compare two single attribute values according to the given LDAP syntax OID.
     * 
     * @param attrSyntaxOID The syntax of the LDAP attribute.
     * @param value The first attribute value, one of the objects to be compared.
     * @param value1 The second attribute value, one of the objects to be compared.
     */	
	public static boolean equals(String attrSyntaxOID, Object value, Object value1)
    {
        int nSyntax = AttributeSyntaxIdFactory.getSyntaxId(attrSyntaxOID);
        return equals(nSyntax, value, value1);
    }    
    
    /**
     * This method will call the internal compare method to try to do
     * the compare of two values.
     *
     * @param nSyntax
     * @param value
     * @param value1
     * @return boolean
     */
    public static boolean equals(int nSyntax, Object value, Object value1)
    {
    	
        // Values of unexpected types fall through to the default case, where anything but two
        // Strings compares unequal.
        return doCompare(nSyntax, value, value1);
    }
    
    /**
     * Retrieve a LDAP syntax id for the given attribute name.
     * <p>
     * Returns <code>null</code> if the name is <code>null</code> or empty,
     * or if the attribute cannot be found in the LDAP schema.
     *
     * @param attr_name The Attribute Name to which the take the syntax
     */
    public static String getSyntaxId(String attr_name)
    {
        // Blank or missing names yield null without building a schema object.
        if(attr_name == null || attr_name.trim().length() == 0)
        {
            return null;
        }
        else
        {
            // The schema lookup is done on the lower-cased name, so attribute names match
            // regardless of case.
            String           attributeName = attr_name.toLowerCase();
	       	SchemaAttribute schemaAttr  = null;            
		   	try
		   	{			   		
		   		// A new schema object is built on every call; nothing is cached here.
		   		LDAPSchema ldapSchema = new LDAPSchema();
		   		schemaAttr = ldapSchema.getAttributeSchema(attributeName);				
		   		return schemaAttr.getSyntax();
		   	}
		   	catch(SchemaEntryNotFoundException snfex)
		   	{
		   	}
		   	catch (SchemaException schemaex)
		   	{		
		   	}
		   	// A missing schema entry and a general schema failure both give null, so callers
		   	// cannot tell them apart.
		   	return null;
        } 	
    }
    
    /**
     * Return the equality match type by specifying the LDAP attribute name
     *
     * @param attr_name LDAP Attribute name
     * @return the equality match type, or <code>null</code> if it cannot be determined
     */
    public static String getEquality(String attr_name)
    {
        if(attr_name == null || attr_name.trim().length() == 0)
        {
            return null;
        }
        else
        {
            String           attributeName = attr_name.toLowerCase();
            SchemaAttribute schemaAttr  = null;            
            try
            {			   		
                LDAPSchema ldapSchema = new LDAPSchema();
                schemaAttr = ldapSchema.getAttributeSchema(attributeName);				
                return schemaAttr.getEquality();
            }
            catch(SchemaEntryNotFoundException snfex)
            {
            }
            catch (SchemaException schemaex)
            {		
            }
            return null;
        }       
    }
    /**
     * Compare two single values according to the given syntax id.
     *
     * @param attId
     * @param value
     * @param value1
     * @return
     */
    private static boolean doCompare(int attId,Object value, Object value1)
    {
        boolean bComparisonResult = false;
        // Two nulls are equal; one null against a value is not, whatever the syntax.
        if(value == null && value1 == null)
        {
            return true;
        }
        else if(value == null && value1 != null)
        {
            return false;
        }
        else if(value1 == null && value != null)
        {
            return false;
        }
           
        switch (attId)
        {
            // Syntax 0 turns byte arrays into strings, then casts both sides to String, so any
            // other type ends in a ClassCastException instead of false.
            case (AttributeSyntaxIdFactory.BINARY_SYNTAX_ID) :
            {
                if(value instanceof byte[])
                {
                    value = DirectoryAttributeEqualityComparator.toString(value);
                }
                if(value1 instanceof byte[])
                {
                    value1 = DirectoryAttributeEqualityComparator.toString(value1);
                }
                bComparisonResult = compareCis((String)value,(String)value1);
                break;
            }
            case (AttributeSyntaxIdFactory.BOOLEAN_SYNTAX_ID) :
            {
            	
                // Boolean values must both be Strings; "TRUE" and "true" compare equal, and any
                // text other than "true" counts as false, so "yes" equals "no".
                if( (value instanceof String) && (value1 instanceof String) )
                    bComparisonResult = compareBoolean(DirectoryAttributeEqualityComparator.toString(value),DirectoryAttributeEqualityComparator.toString(value1));
                else
                    bComparisonResult = false;
                break;
            }
            case (AttributeSyntaxIdFactory.DN_SYNTAX_ID) :
            {
                // DN values are parsed and compared as distinguished names rather than as raw
                // text.
                if( (value instanceof String) && (value1 instanceof String) )
                    bComparisonResult = compareDN(DirectoryAttributeEqualityComparator.toString(value),DirectoryAttributeEqualityComparator.toString(value1));
                else
                	bComparisonResult = false;
                break;
            }               
            case (AttributeSyntaxIdFactory.DIRECTORY_STRING_SYNTAX_ID) :
            {
                if( ((value instanceof byte[]) || (value instanceof String)) && ((value1 instanceof byte[]) || (value1 instanceof String)) )
                    bComparisonResult = compareCis(DirectoryAttributeEqualityComparator.toString(value),DirectoryAttributeEqualityComparator.toString(value1));
                else
                	bComparisonResult =  false;
                break;
            }
            // Telephone and fax syntaxes share one rule: dashes and spaces are ignored and case is
            // not significant.
            case (AttributeSyntaxIdFactory.FAX_SYNTAX_ID) :
            case (AttributeSyntaxIdFactory.PHONE_NUMBER_SYNTAX_ID) :
            {
                bComparisonResult = compareTelOrFax(DirectoryAttributeEqualityComparator.toString(value),DirectoryAttributeEqualityComparator.toString(value1));
                break;
            }
            // Syntax 8 is the only one that compares case-sensitively.
            case (AttributeSyntaxIdFactory.IA5_STRING_SYNTAX_ID) :
            {
                if( ((value instanceof byte[]) || (value instanceof String)) && ((value1 instanceof byte[]) || (value1 instanceof String) ) )
                    bComparisonResult = compareCes(DirectoryAttributeEqualityComparator.toString(value),DirectoryAttributeEqualityComparator.toString(value1));
                else
                	bComparisonResult =  false;
                break;
            }
            case (AttributeSyntaxIdFactory.INTEGER_SYNTAX_ID) :
            {
                // Numeric values may be Strings or Numbers; a blank String is read as
                // Double.MAX_VALUE, so two blanks are equal.
                bComparisonResult = compareNumeric(value,value1);
                break;
            }
            case (AttributeSyntaxIdFactory.NUMERIC_STRING_SYNTAX_ID) :
            {
                // Integer values may be Strings or Integers; a blank String is read as
                // Integer.MAX_VALUE, so two blanks are equal.
                bComparisonResult = compareInteger(value,value1);
                break;
            }
            default:
            {
                if( (value instanceof String) && (value1 instanceof String) )
                    bComparisonResult = compareCis(DirectoryAttributeEqualityComparator.toString(value),DirectoryAttributeEqualityComparator.toString(value1));
                else
                	bComparisonResult = false;
            }
        }
        return bComparisonResult;
        
    }
    
    /**
     * Compare attribute values from two sources. An attribute that is missing
     * from one source and has an empty value in the other is considered equal.
     * 
     * @param o1 the first attribute values.
     * @param o2 the second attribute values.
     * @return <code>true</code> if both source have same attribute values.
     */
    private static boolean compareAttributeValues(final Object o1, final Object o2)
    {
        if (o1 == null && o2 == null)
            return true;
        else
            if (o1 == null && o2 != null)
                return false;
            else
                if (o2 == null && o1 != null)
                    return false;

        if (o1 instanceof AttributeValues && o2 instanceof AttributeValues)
        {
            final AttributeValues attrValuesA = (AttributeValues) o1;
            final AttributeValues attrValuesB = (AttributeValues) o2;

            final Set keys = attrValuesA.getMap().keySet();
            final Iterator it = keys.iterator();
            while (it.hasNext())
            {
				String name = (String)it.next();
                AttributeValue thisAttribute = attrValuesA.get(name);
                AttributeValue compareToAttribute = attrValuesB.get(name);
                
                // An attribute that is empty in A and absent from B counts as matching.
                if (compareToAttribute == null && thisAttribute.isValueEmpty())
                {                    
                	continue;
                }
                                
                if (compareToAttribute == null)
                {                    
                    return false;
                }
				
				// The syntax is looked up by name for every attribute, so each attribute means one
				// schema lookup.
				String attributeSyntaxId = getSyntaxId(name);
                if (!equals(attributeSyntaxId,thisAttribute, compareToAttribute))
                    return false;

			}

            // The second loop finds attributes present only in B; those that are also in A are
            // compared a second time.
            final AttributeValueIterator itCompare = attrValuesB.iterator();
            while (itCompare.hasNext())
            {
                AttributeValue compareAttribute = itCompare.next();                
                String name = compareAttribute.getName();
				AttributeValue thisAttribute = attrValuesA.get(name);
                
				// Likewise, an attribute that is empty in B and absent from A counts as matching.
				if (thisAttribute == null && compareAttribute.isValueEmpty())
				{
				    continue;
				}
                
                if (thisAttribute == null)
                {
                    return false;
                }
                
                String attributeSyntaxId = getSyntaxId(name);
                if (!equals(attributeSyntaxId, thisAttribute, compareAttribute))
                    return false;

            }

            return true;
        }

        return false;
    }

    /**
     * Convert the given object into the String representation after checking the object's runtime type.
     * @param value
     * @return a String represetntation of the given object.
     */
    private static String toString(Object value)
    {
        // Byte arrays are decoded with the platform default charset, so non-ASCII bytes can decode
        // differently on different hosts.
        if (value instanceof byte[])
            return new String((byte[])value);
        else
            return value.toString();
    }
    
    /**
     * Convert the given object into the byte array representation after checking the object's runtime
     * type.
     * 
     * @param value must not be <code>null</code>.
     * @return a byte array representation of the given object.
     */
    private static byte[] toBinary(Object value)
    {
        if (value instanceof byte[])
            return (byte[])value;
        else
            return value.toString().getBytes();
    }
    
    /**
     * Compares Telephone And Fax allowing to ignore "-" and " " characters
     * @param value
     * @param value1
     * @return
     */
    private static boolean compareTelOrFax(String value, String value1)
    {
       // Example: "555-1234" and "555 1234" both become "5551234" and compare equal.
       value = normalizeTelephoneFaxString(value);
       value1 = normalizeTelephoneFaxString(value1);
       
        if (value.compareToIgnoreCase(value1)==0)
            return true;
        else
            return false;
    }

    /**
     * Return a string stripped of dashes and blanks
     * @param val
     * @return
     */
    private static String normalizeTelephoneFaxString(String val)
    {
        // strip of "-" and " "
        StringBuffer buff = new StringBuffer();
        // A null input throws a NullPointerException here.
        char[] ar = val.toCharArray();
        for (int i = 0, len = ar.length; i < len; i++)
        {
            if (ar[i] != '-' && ar[i] != ' ')
                buff.append(ar[i]);
        }
        return buff.toString();
    }
    
    /**
     * @param value
     * @param value1
     * @return
     */
    private static boolean compareDateTime(String value, String value1)
    {
        GeneralizedTime gt1 = null;
        GeneralizedTime gt2 = null;
        
        if(value instanceof String)
        {
            String str = value;
            // A blank time string is read as time 0, so two blanks are equal.
            if(str.trim().length() == 0)
                gt1 = new GeneralizedTime(0L);
            else
                gt1 = new GeneralizedTime(str);
        }
        else
            gt1 = new GeneralizedTime(0L);
        
        
        if(value1 instanceof String)
        {
            String str = value1;
            if(str.trim().length() == 0)
                gt2 = new GeneralizedTime(0L);
            else
                gt2 = new GeneralizedTime(str);
        }
        else
            gt2 = new GeneralizedTime(0L);
        
        

        return gt1.equals(gt2);
    }    
    
    
    /**
     * @param value
     * @param value1
     * @return
     */
    private static boolean compareCes(String value, String value1)
    {
        return value.equals(value1);
    }

    /**
     * @param value
     * @param value1
     * @return
     */
    private static boolean compareCis(String value, String value1)
    {
        return value.equalsIgnoreCase(value1);
    }

    /**
     * Since we are not supporting Syntax Certificate at the moment, this method 
     * does not implement its content
     * @param value
     * @param value1
     * @return
     */
    private static boolean compareCertificate(String value, String value1)
    {
        throw new IllegalArgumentException("LDAP Certificate syntax is not supported at the moment.");
    }

    /**
     * @param value
     * @param value1
     * @return
     */
    private static boolean compareBoolean(String value, String value1)
    {
        Boolean b1 = new Boolean(value);
        boolean bv1 = b1.booleanValue();
        Boolean b2 = new Boolean(value1);
        boolean bv2 = b2.booleanValue();     
        return (bv1 == bv2 );   
    }

    /**
     * @param value
     * @param value1
     * @return
     */
    private static boolean compareBinary(byte[] value, byte[] value1)
    {
       // Every byte of one array is checked against every byte of the other, so this returns true
       // only when all bytes in both arrays are the same single value, or when either array is
       // empty.
       int len     = value.length;
       int len1    = value1.length;
       for(int i=0; i <len; i++)
       {
        for(int j=0; j <len1; j++)
          if (value[i] != value1[j] )
            return false;
       }
       return true;
    }

    /**
     * @param value
     * @param value1
     * @return
     */
    private static boolean compareDN(String value, String value1)
    {
        DistinguishedName dn = new DistinguishedName(value);
        DistinguishedName dn1 = new DistinguishedName(value1);
        return dn.equals(dn1);
    }
    
    /**
     * @param value
     * @param value1
     * @return
     */
    private static boolean compareNumeric(Object value, Object value1)
    {
        Number dbl1 = null;
        Number dbl2 = null;
        
        
        if(value instanceof java.lang.String )
        {
            String str = (String)value;
            if(str.trim().length() == 0)
                dbl1 = new Double(Double.MAX_VALUE);
            else
                dbl1 = new Double(str);
        }
        else
        {
            dbl1 = (Number)value;
        }
        
        if(value1 instanceof java.lang.String )
        {
            String str = (String)value1;
            if(str.trim().length() == 0)
                dbl2 = new Double(Double.MAX_VALUE);
            else
                dbl2 = new Double(str);
        }
        else
        {
            dbl2 = (Number)value1;
        }
        
        // Both values are compared as doubles, so a Double equals an Integer holding the same
        // number.
        return Double.compare(dbl1.doubleValue(), dbl2.doubleValue()) == 0;	
        	
    }

    /**
     * @param value
     * @param value1
     * @return
     */
    private static boolean compareInteger(Object value, Object value1)
    {
        Integer int1 = null;
         Integer int2 = null; 
        
        
        if(value instanceof java.lang.String )
        {
            String str = (String)value;
            if(str.trim().length() == 0)
                int1 = new Integer(Integer.MAX_VALUE);
            else
                int1 = new Integer(str);
        }
        else
        {
            // Any non-String value must be an Integer, or the cast throws.
            int1 = (Integer)value;
        }
        
        if(value1 instanceof java.lang.String )
        {
            String str = (String)value1;
            if(str.trim().length() == 0)
                int2 = new Integer(Integer.MAX_VALUE);
            else
                int2 = new Integer(str);
        }
        else
        {
            int2 = (Integer)value1;
        }
        
        return int1.equals(int2);
    	
    }
    /**
     * This method compares attribute values. Values may be either <code>String</code> or <code>byte[]</code>
     * entities.
     *
     * @param syntaxId
     * @param av1
     * @param av2
     */
    private static boolean compareOneWay(int syntaxId, AttributeValue av1, AttributeValue av2) {
        if (av1 == null && av2 == null)
            return true;
        else
            if (av1 == null && av2 != null)
                return false;
            else
                if (av2 == null && av1 != null)
                    return false;

        final Collection values1 = av1.getValues();
        final Collection values2 = av2.getValues();
        // Lists of different sizes are unequal, before any values are compared.
        if (values1.size() != values2.size())
            return false;

        for (final Iterator iter1 = values1.iterator(); iter1.hasNext();)
        {
            final Object value1 = iter1.next();
            boolean bEqual = false;

            Object value2 = null;
            for (final Iterator iter2 = values2.iterator(); iter2.hasNext();)
            {
                value2 = iter2.next();
                // Each value is compared pairwise under the rules of the given syntax.
                bEqual = doCompare(syntaxId, value1, value2 );
                if (bEqual)
                    break;
            }
            if (!bEqual)
                return false;
        }
        
        return true;
    }
}
