package com.ibm.itim.sdo.store.itim.reflect;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.SDORuntimeException;
import com.ibm.itim.sdo.reflect.PropertyIntrospector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Overrides the default implementation of the navigation of
 * the AttributeValues class.  Allows the users to be able to
 * navigate an ITIMContext specifying the properties directly.
 *
 */
public class AttributeValuesIntrospector implements PropertyIntrospector
{
    private static LDAPSchema schema;

    /**
     * Attribute names are kept in lower case; callers lower-case the name before checking
     * membership, so mixed-case directory names still match.
     */
    private static Set excludes;

    static
    {
        // Shared by every instance; schema lookups in the getter and setter go through this one
        // object.
        schema = new LDAPSchema();
        excludes = new HashSet();
        excludes.add("erparent");
        excludes.add("eracl");
        excludes.add("erlastmodifiedtime");
        excludes.add("objectclass");
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getPropertyNames(java.lang.Object)
     */
    public String[] getPropertyNames(Object obj)
    {
        String[] result = null;

        AttributeValues attrs = (AttributeValues)obj;
        // The array is sized to every attribute, excluded ones included, so excluded positions
        // stay null and callers must skip null entries.
        result = new String[attrs.size()];

        AttributeValueIterator it = attrs.iterator();
        int i = 0;
        while (it.hasNext())
        {
            // Names are lower-cased before the exclusion check, so "ObjectClass" and "objectclass"
            // are treated the same.
            String attribute = it.next().getName().toLowerCase();
            if (!excludes.contains(attribute))
            {
                result[i] = attribute;
            }
            // The index advances for every attribute, not only kept ones, so each name keeps the
            // position it had in the iterator.
            i++;
        }
        return result;
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getPropertyValue(java.lang.Object, java.lang.String)
     */
    public Object getPropertyValue(Object obj, String name)
    {
        Object result = null;

        AttributeValues attrs = (AttributeValues)obj;
        // A missing attribute yields a null result rather than an exception.
        AttributeValue val =  attrs.get(name);
        if (val != null)
        {
            try
            {
                // Single or multi valued is decided by the directory schema, not by how many
                // values the attribute currently holds.
                SchemaAttribute attrSchema = schema.getAttributeSchema(name);
                if (attrSchema.isSingleValued())
                {
                    result = val.getSingleValue();
                    // binary values are returned as strings
                    if (result instanceof byte[])
                    {
                        // The bytes are decoded with the platform default charset, so the
                        // resulting text depends on the JVM settings.
                        result = new String((byte[]) result);
                    }
                }
                else
                {
                    // multi-valued attributes are returned as a list copy
                    result = new ArrayList(val.getValues());
                }
            }
            catch (SchemaException e)
            {
                // SchemaException is checked but this method declares none, so it is wrapped as a
                // runtime exception.
                throw new SDORuntimeException(e.getMessage(), e);
            }
        }
        return result;
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#setPropertyValue(java.lang.Object, java.lang.String, java.lang.Object)
     */
    public void setPropertyValue(Object obj, String name, Object value)
    {
        AttributeValues attrs = (AttributeValues)obj;
        AttributeValue val = attrs.get(name);
        try
        {
            // never set erglobalid or excluded attributes
            if (!name.equalsIgnoreCase("erglobalId") && !excludes.contains(name.toLowerCase()))
            {
                // Schema lookup happens only after the exclusion check, so excluded names never
                // reach the schema.
                SchemaAttribute attrSchema = schema.getAttributeSchema(name);
                if (attrSchema != null && value != null)
                {
                    // need to create the AV to stick
                    if (attrSchema.isSingleValued())
                    {
                        // the new value replaces whatever the attribute held
                        val = new AttributeValue(name, value);
                    }
                    else if (val == null && !(value instanceof Collection))
                    {
                        // create the value, ...call addValue, ...add value to attrs
                        val = new AttributeValue(name, value);
                    }
                    else if(value instanceof Collection)
                    {
                        if (val == null)
                        {
                            val = new AttributeValue();
                            val.setName(name);
                        }
                        // A multi-valued attribute given a non-Collection value gets no values
                        // added here beyond what the constructor stored.
                        val.addValues((Collection)value);
                    }
                }
                // This put runs even when the schema or value was null, in which case val is
                // whatever attrs already held, possibly null.
                attrs.put(val);
            }
        }
        catch (SchemaException e)
        {
            // cannot set the property since not valid (basically it doesn't exist at the directory level)
        }
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#createProperty(java.lang.Object, java.lang.String)
     */
    public Object createProperty(Object obj, String name) throws SDOException
    {
      	// need to create an attribute value and pass it out, property will be
    	// created on set
        AttributeValue result = new AttributeValue();
        // The value is returned without being added to any AttributeValues; it is attached only
        // when a later set stores it.
        result.setName(name);
        return result;
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getJavaType(java.lang.Object)
     */
    public Class getJavaType(Object obj) throws SDOException
    {
        return obj.getClass();
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getPropertyType(java.lang.Object, java.lang.String)
     */
    public Class getPropertyType(Object obj, String name) throws SDOException
    {
        // The type is read from the current value, so an absent attribute gives null and a single
        // binary value reports String.
        Object value = getPropertyValue(obj, name);
        return value != null ? value.getClass() : null;
    }

}
