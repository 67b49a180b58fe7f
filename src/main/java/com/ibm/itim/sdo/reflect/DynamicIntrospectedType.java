/*
 * Describes one object as an SDO type, taking its name, package URI, class and properties from
 * that instance through a PropertyIntrospector. The instance class and the property map are worked
 * out on first use and kept in fields, so later changes to the object do not change them. When the
 * properties are built, a property whose type has its own registered introspector (a Map, for
 * example) becomes a DynamicIntrospectedProperty typed from its current value. Other properties
 * become StaticIntrospectedProperty objects typed from their declared class.
 */
package com.ibm.itim.sdo.reflect;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.SDORuntimeException;
import com.ibm.log.PDLogger;

import commonj.sdo.Property;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 Introspector for specific object instances. May represent a subclass or indicate a common parent class for different
 subclasses.
 */
public class DynamicIntrospectedType
    extends IntrospectedType
    implements Serializable
{
    private PDLogger logger;
    /**
     * The instance being described; every introspector call is made against it.
     */
    private Object obj;
    private Class clazz;
    private Map properties;
    /**
     * May be null. Then the instance class is unknown and the type has no properties.
     */
    private PropertyIntrospector introspector;

    /**
     Create a Type for an object instance.
     @param obj           the object instance
     @param introspector  introspector for the type
     */
    public DynamicIntrospectedType( Object obj, PropertyIntrospector introspector )
    {
        super();
        logger = JLogUtil.getTraceLogger( this );
        this.obj = obj;
        this.introspector = introspector;
    }

    /* (non-Javadoc)
     @see commonj.sdo.Type#getName()
     */
    public String getName()
    {
        String result = null;
        // When no instance class is known, the name falls back to the object's runtime class.
        Class clazz = getInstanceClass();
        if ( clazz != null )
        {
            result = getName( clazz );
        }
        else
        {
            result = getName( obj.getClass() );
        }
        return result;
    }

    /* (non-Javadoc)
     @see commonj.sdo.Type#getURI()
     */
    public String getURI()
    {
        String result = null;
        Class clazz = getInstanceClass();
        if ( clazz != null )
        {
            result = clazz.getPackage().getName();
        }
        else
        {
            result = obj.getClass().getPackage().getName();
        }
        return result;
    }

    public Class getInstanceClass()
    {
        // Resolved lazily. A null result, from a missing introspector or one that returns null, is
        // not remembered, so it is asked for again on the next call.
        if ( clazz == null )
        {
            try
            {
                if ( introspector != null )
                {
                    clazz = introspector.getJavaType( obj );
                }
            }
            catch ( SDOException e )
            {
                // Wrapped in an unchecked exception because the Type methods cannot throw
                // SDOException.
                throw new SDORuntimeException( e.getMessage(), e );
            }
        }
        return clazz;
    }

    public boolean isInstance( Object object )
    {
        Class clazz = getInstanceClass();
        if ( clazz != null )
        {
            return clazz.isInstance( object );
        }
        // With no known class, nothing counts as an instance of this type.
        return false;
    }

    protected Map getPropertyDescriptors()
        throws SDOException
    {
        if ( properties == null )
        {
            properties = new HashMap();
            if ( introspector != null )
            {
                String[] props = introspector.getPropertyNames( obj );
                // A null array means there are no properties, and the null entries are names the
                // introspector excluded.
                for ( int i = 0; props != null && i < props.length; i++ )
                {
                    String name = props[i];
                    if ( name != null && name.length() > 0 )
                    {
                        Property property = null;
                        Class clazz = introspector.getPropertyType( obj, name );
                        if ( clazz != null )
                        {
                            // The introspector is found through the class, its interfaces or its
                            // superclasses. When one exists, the property's shape depends on its
                            // value, so the current value is read; a Map-typed property, for
                            // example, gets the MapIntrospector.
                            PropertyIntrospector propertyIntrospector = PropertyIntrospectorFactory.getIntrospector( clazz );
                            if ( propertyIntrospector != null )
                            {
                                Object value = introspector.getPropertyValue( obj, name );
                                // A null value, or a value with no SDO type, leaves the property
                                // out of the map entirely.
                                if ( value != null )
                                {
                                    property = new DynamicIntrospectedProperty( name, value, this );
                                    if ( property.getType() == null )
                                    {
                                        property = null;
                                    }
                                }
                            }
                            else
                            {
                                // No introspector is registered for the type, so the property is
                                // described by its declared class alone.
                                property = new StaticIntrospectedProperty( name, clazz, this );
                            }
                        }
                        if ( property != null )
                        {
                            properties.put( name, property );
                        }
                    }
                }
            }
        }
        return properties;
    }
}
