/*
 * Treats each key of a java.util.Map as a property name and the key's value as the property value,
 * so that a map can be navigated like a bean.
 */
package com.ibm.itim.sdo.reflect;

import com.ibm.itim.sdo.SDOException;

import java.util.Iterator;
import java.util.Map;

/**
 Introspector for Java Map objects. Property values are dynamically introspected from the data structure.
 */
public class MapIntrospector
    implements PropertyIntrospector
{
    /* (non-Javadoc)
     @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getPropertyNames(Object)
     */
    public String[] getPropertyNames( Object obj )
        throws SDOException
    {
        String[] result = null;
        Map map = ( Map ) obj;
        // An empty map returns null, the interface's sign for no properties. Every key must be a
        // String or the cast throws ClassCastException. The names follow the map's own key
        // iteration order.
        if ( map.size() > 0 )
        {
            result = new String[map.size()];
            Iterator keys = map.keySet().iterator();
            for ( int i = 0; keys.hasNext(); i++ )
            {
                result[i] = ( String ) keys.next();
            }
        }
        return result;
    }

    /* (non-Javadoc)
     @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getPropertyValue(Object,String)
     */
    public Object getPropertyValue( Object obj, String name )
        throws SDOException
    {
        // A missing key and a key mapped to null both give null.
        return ( ( Map ) obj ).get( name );
    }

    /* (non-Javadoc)
     @see com.ibm.itim.sdo.reflect.PropertyIntrospector#setPropertyValue(Object,String,Object)
     */
    public void setPropertyValue( Object obj, String name, Object value )
        throws SDOException
    {
        ( ( Map ) obj ).put( name, value );
    }

    /* (non-Javadoc)
     @see com.ibm.itim.sdo.reflect.PropertyIntrospector#createProperty(Object,String)
     */
    public Object createProperty( Object obj, String name )
        throws SDOException
    {
        // A map entry has no default instance that could be built.
        throw new UnsupportedOperationException();
    }

    /* (non-Javadoc)
     @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getJavaType(Object)
     */
    public Class getJavaType( Object obj )
        throws SDOException
    {
        return obj.getClass();
    }

    /* (non-Javadoc)
     @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getPropertyType(Object,String)
     */
    public Class getPropertyType( Object obj, String name )
        throws SDOException
    {
        // The type is the runtime class of the current value, so it can change when the value is
        // replaced. It is null when the key is missing or maps to null.
        return ( ( Map ) obj ).get( name ) != null ? ( ( Map ) obj ).get( name ).getClass() : null;
    }
}
