package com.ibm.itim.sdo.reflect;

import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.SDORuntimeException;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 Property implementation for Java classes.
 */
public class StaticIntrospectedProperty
    implements Property
{
    private String name;
    private Class clazz;
    private Type container;

    /**
     Create a Property for a Class.
     @param name      the property name
     @param clazz     the class of the property
     @param container the container type
     */
    StaticIntrospectedProperty( String name, Class clazz, Type container )
    {
        super();
        this.name = name;
        this.clazz = clazz;
        this.container = container;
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
            // A new type is built on every call rather than cached.
            return TypeFactory.createType( clazz );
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
        // A null class is reported as single-valued rather than failing.
        if ( clazz == null )
        {
            return false;
        }
        else
        {
            return clazz.isArray() || Collection.class.isAssignableFrom( clazz );
        }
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
     * Equality uses the name only, so it also matches dynamic properties of the same name;
     * hashCode is not overridden.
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
