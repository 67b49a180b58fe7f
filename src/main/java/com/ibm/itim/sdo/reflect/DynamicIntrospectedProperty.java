package com.ibm.itim.sdo.reflect;

import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.SDORuntimeException;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 Property implementation for dynamic types. The property type is derived from the property value.
 */
public class DynamicIntrospectedProperty
    implements Property, Serializable
{
    private Object value;
    private String name;
    private Type container;

    /**
     Create a property for an object instance in a container.
     @param name      the property name
     @param value     the property value
     @param container the container type
     */
    DynamicIntrospectedProperty( String name, Object value, Type container )
    {
        super();
        this.name = name;
        this.value = value;
        this.container = container;
    }

    /**
     @return the property value
     */
    public Object getValue()
    {
        return value;
    }

    /* (non-Javadoc)
     @see commonj.sdo.Property#getName()
     */
    public String getName()
    {
        return name;
    }

    /* (non-Javadoc)
     @see commonj.sdo.Property#getType()
     */
    public Type getType()
    {
        try
        {
            // The type is built from the current value on every call, not cached, so it follows
            // the value held at construction.
            return TypeFactory.createType( value );
        }
        catch ( SDOException e )
        {
            throw new SDORuntimeException( e.getMessage(), e );
        }
    }

    /* (non-Javadoc)
     @see commonj.sdo.Property#isMany()
     */
    public boolean isMany()
    {
        // Throws NullPointerException for a null value; DynamicIntrospectedType only builds these
        // for non-null values.
        Class clazz = value.getClass();
        return clazz.isArray() || Collection.class.isAssignableFrom( clazz );
    }

    /* (non-Javadoc)
     @see commonj.sdo.Property#isContainment()
     */
    public boolean isContainment()
    {
        return false;
    }

    /* (non-Javadoc)
     @see commonj.sdo.Property#getContainingType()
     */
    public Type getContainingType()
    {
        return container;
    }

    /* (non-Javadoc)
     @see commonj.sdo.Property#getDefault()
     */
    public Object getDefault()
    {
        return null;
    }

    /**
     * Equality uses the name only, so any Property with the same name is equal; hashCode is not
     * overridden to match.
     */
    public boolean equals( Object obj )
    {
        if ( obj instanceof Property )
        {
            return getName().equals( ( ( Property ) obj ).getName() );
        }
        else
        {
            return false;
        }
    }

    // The members below are asked for by the SDO 2.1 Property interface. A property found by
    // introspection has no opposite, aliases or instance properties, may be written and may
    // hold null, and is never open content.

    public boolean isReadOnly()
    {
        return false;
    }

    public Property getOpposite()
    {
        return null;
    }

    public List getAliasNames()
    {
        return Collections.EMPTY_LIST;
    }

    public boolean isNullable()
    {
        return true;
    }

    public boolean isOpenContent()
    {
        return false;
    }

    public List getInstanceProperties()
    {
        return Collections.EMPTY_LIST;
    }

    public Object get( Property property )
    {
        return null;
    }
}
