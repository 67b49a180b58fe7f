/*
 * Lets a List be navigated as if it were its first element. Property names, the Java type and
 * property types are read from element zero. Value access and property creation go straight to a
 * default introspector, with the list itself as the target. An empty list yields an empty name
 * array and null types.
 */
package com.ibm.itim.sdo.store.itim.reflect;

import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.reflect.DefaultPropertyIntrospector;
import com.ibm.itim.sdo.reflect.PropertyIntrospector;

import java.util.List;

/**
 * Introspector for lists; property names and types are taken from
 * the first element, everything else is delegated to the default
 * introspector.
 *
 */
public class ListIntrospector implements PropertyIntrospector
{

    /**
     * Default introspector that every call is delegated to; it is created once per instance in the
     * constructor.
     */
    private PropertyIntrospector introspector;


    public ListIntrospector()
    {
        introspector = new DefaultPropertyIntrospector();
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getPropertyNames(java.lang.Object)
     */
    public String[] getPropertyNames(Object obj) throws SDOException
    {
        String[] result = null;
        List list = (List) obj;
        // zero length list

        result = new String[list.size()];
        // The placeholder array sized to the list is kept only when the list is empty or element
        // zero is null, so for a three-item list whose first entry is null the caller gets three
        // null names.
        if (!list.isEmpty())
        {
            Object content = list.get(0);
            if (content != null)
            {
                // Names come from element zero alone, so the array length then follows that
                // element's properties rather than the list size.
                result = introspector.getPropertyNames(content);
            }
        }

        return result;
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getPropertyValue(java.lang.Object, java.lang.String)
     */
    public Object getPropertyValue(Object obj, String name) throws SDOException
    {
        // The list itself, not an element, is handed to the default introspector.
        return introspector.getPropertyValue(obj, name);
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#setPropertyValue(java.lang.Object, java.lang.String, java.lang.Object)
     */
    public void setPropertyValue(Object obj, String name, Object value) throws SDOException
    {
        introspector.setPropertyValue(obj, name, value);
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#createProperty(java.lang.Object, java.lang.String)
     */
    public Object createProperty(Object obj, String name) throws SDOException
    {
        return introspector.createProperty(obj, name);
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getJavaType(java.lang.Object)
     */
    public Class getJavaType(Object obj) throws SDOException
    {
        Class result = null;
        List list = (List) obj;
        if (!list.isEmpty())
        {
            Object content = list.get(0);
            // Element zero must be non-null here, since its class is taken directly; an empty list
            // returns null instead.
            result = content.getClass();
        }

        return result;
    }


    /* (non-Javadoc)
     * @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getPropertyType(java.lang.Object, java.lang.String)
     */
    public Class getPropertyType(Object obj, String name) throws SDOException
    {
        Class result = null;
        List list = (List) obj;
        if (!list.isEmpty())
        {
            Object content = list.get(0);
            // The property type is resolved on element zero only, so later elements of a different
            // class are not consulted.
            result = introspector.getPropertyType(content, name);
        }

        return result;
    }

}
