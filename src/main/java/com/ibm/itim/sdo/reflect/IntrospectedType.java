package com.ibm.itim.sdo.reflect;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.SDORuntimeException;
import com.ibm.itim.sdo.util.TypeMapper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import commonj.sdo.Property;
import commonj.sdo.Type;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 <p>
 Abstract base class for introspected types.
 */
public abstract class IntrospectedType
    implements Type
{

    private static PDLogger logger = JLogUtil.getTraceLogger( IntrospectedType.class );

    /**
     Convenience method to return the name for a class. The package name and the following period are stripped off to
     leave the base name. Classes in the default package result in the full class name.
     @param clazz  the class
     @return name of object
     */
    protected String getName( Class clazz )
    {
        String result = null;
        Package pkg = clazz.getPackage();
        if ( pkg != null && pkg.getName() != null )
        {
            int length = pkg.getName().length();
            if ( length > 0 )
            {
                // Strips the package and its dot, e.g. "a.b.C" with package "a.b" (length 3) gives
                // substring(4) = "C". Nested classes keep their "Outer$Inner" form.
                result = clazz.getName().substring( length + 1 );
            }
        }
        if ( result == null )
        {
            result = clazz.getName();
        }
        return result;
    }

    /* (non-Javadoc)
     @see commonj.sdo.Type#getURI()
     */
    public String getURI()
    {
        return null;
    }

    public abstract Class getInstanceClass();

    public boolean isInstance( Object object )
    {
        // Throws NullPointerException when the subclass returns no instance class.
        return getInstanceClass().isInstance( object );
    }

    protected abstract Map getPropertyDescriptors()
        throws SDOException;

    public List getProperties()
    {
        List result = null;
        try
        {
            result = new ArrayList( getPropertyDescriptors().values() );
        }
        catch ( SDOException e )
        {
            logger.exception( Level.DEBUG_MIN, this, "getProperties", e ); //$NON-NLS-1$
            throw new SDORuntimeException( e.getMessage(), e );
        }
        return result;
    }

    public Property getProperty( String propertyName )
    {
        Property result = null;
        try
        {
            Map properties = getPropertyDescriptors();
            // Lookup is exact and case-sensitive, unlike the bean descriptor search.
            result = ( ( Property ) properties.get( propertyName ) );
        }
        catch ( SDOException e )
        {
            // Introspection errors are only logged here, so the caller sees null as for an unknown
            // name.
            logger.exception( Level.DEBUG_MIN, this, "getProperty", e ); //$NON-NLS-1$
        }
        return result;
    }

    // The members below are asked for by the SDO 2.1 Type interface. An introspected type is a
    // plain Java class: it is a data type when its values are simple, it is never open or
    // sequenced, and it has no base types, aliases or instance properties of its own.

    public boolean isDataType()
    {
        return TypeMapper.isPrimitive( this );
    }

    public boolean isOpen()
    {
        return false;
    }

    public boolean isSequenced()
    {
        return false;
    }

    public boolean isAbstract()
    {
        return Modifier.isAbstract( getInstanceClass().getModifiers() );
    }

    public List getBaseTypes()
    {
        return Collections.EMPTY_LIST;
    }

    public List getDeclaredProperties()
    {
        return getProperties();
    }

    public List getAliasNames()
    {
        return Collections.EMPTY_LIST;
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
