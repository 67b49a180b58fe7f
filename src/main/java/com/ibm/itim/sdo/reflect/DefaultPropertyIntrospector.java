/*
 * Reads and writes the properties of arbitrary objects through the JavaBeans Introspector.
 * getPropertyNames lists the bean properties except "class". The other accessors first find a
 * descriptor by a case-insensitive name through getPropertyDescriptor, then call the descriptor's
 * read or write method, a create factory method, or the property type's public no-argument
 * constructor. Apart from the logger and the excluded-name set, no state is kept: each call asks
 * the Introspector again for the BeanInfo of the object's class. Introspection and reflection
 * failures are logged at debug level and rethrown as SDOException with the cause attached.
 */
package com.ibm.itim.sdo.reflect;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 <p>
 Introspector for generic classes. Uses the JavaBeans Introspector.
 */
public class DefaultPropertyIntrospector
    implements PropertyIntrospector
{
    private static PDLogger logger = JLogUtil.getTraceLogger( DefaultPropertyIntrospector.class );
    /**
     * Property names that getPropertyNames leaves out. "class" is the name the JavaBeans
     * Introspector gives to the getClass() accessor that every object inherits.
     */
    private static final Set excludes = new HashSet();

    static
    {
        excludes.add( "class" );
    }

    /* (non-Javadoc)
     @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getPropertyNames(Object)
     */
    public String[] getPropertyNames( Object obj )
        throws SDOException
    {
        // Stays null when the class has no property descriptors, which is the interface's way of
        // saying there are no properties.
        String[] result = null;
        try
        {
            BeanInfo info = Introspector.getBeanInfo( obj.getClass() );
            PropertyDescriptor[] props = info.getPropertyDescriptors();
            if ( props != null && props.length > 0 )
            {
                // The array is sized to every descriptor, so an excluded name leaves a null slot
                // at its index instead of shifting the later names. For descriptors [age, class,
                // name] the result is {"age", null, "name"}, and callers must skip the null
                // entries.
                result = new String[props.length];
                for ( int i = 0; i < props.length; i++ )
                {
                    if ( ! excludes.contains( props[i].getName() ) )
                    {
                        result[i] = props[i].getName();
                    }
                }
            }
        }
        catch ( IntrospectionException e )
        {
            // The exception is logged before it is wrapped, so the trace keeps the original stack
            // even if a caller drops the SDOException.
            logger.exception( Level.DEBUG_MIN, this, "getPropertyNames", e ); //$NON-NLS-1$
            throw new SDOException( e.getMessage(), e );
        }
        return result;
    }

    /**
     Convenience method to obtain the property descriptor for a named property.
     @param obj   the Object to introspect
     @param name  the name of property of interest
     @return property descriptor for the named property or null if none
     @throws SDOException if there is an introspection error
     */
    protected PropertyDescriptor getPropertyDescriptor( Object obj, String name )
        throws SDOException
    {
        PropertyDescriptor result = null;
        try
        {
            BeanInfo info = Introspector.getBeanInfo( obj.getClass() );
            PropertyDescriptor[] props = info.getPropertyDescriptors();
            if ( props != null && props.length > 0 )
            {
                // The loop stops at the first descriptor whose name matches when case is ignored,
                // so "Name" finds property "name". A null or unknown name matches nothing and
                // gives null.
                for ( int i = 0; i < props.length && result == null; i++ )
                {
                    if ( props[i].getName().equalsIgnoreCase( name ) )
                    {
                        result = props[i];
                    }
                }
            }
        }
        catch ( IntrospectionException e )
        {
            logger.exception( Level.DEBUG_MIN, this, "getPropertyDescriptor", e ); //$NON-NLS-1$
            throw new SDOException( e.getMessage(), e );
        }
        return result;
    }

    /* (non-Javadoc)
     @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getPropertyValue(Object, String)
     */
    public Object getPropertyValue( Object obj, String name )
        throws SDOException
    {
        Object result = null;
        // Returns null when no property matches, when the property has no getter, and when the
        // getter returns null; a caller cannot tell these cases apart.
        PropertyDescriptor descriptor = getPropertyDescriptor( obj, name );
        if ( descriptor != null )
        {
            try
            {
                Method method = descriptor.getReadMethod();
                if ( method != null )
                {
                    // The getter is invoked on obj with no arguments. An exception thrown by the
                    // getter arrives as InvocationTargetException and is wrapped below.
                    result = method.invoke( obj );
                }
            }
            catch ( IllegalAccessException e )
            {
                logger.exception( Level.DEBUG_MIN, this, "getPropertyValue", e ); //$NON-NLS-1$
                throw new SDOException( e.getMessage(), e );
            }
            catch ( InvocationTargetException e )
            {
                logger.exception( Level.DEBUG_MIN, this, "getPropertyValue", e ); //$NON-NLS-1$
                throw new SDOException( e.getMessage(), e );
            }
        }
        return result;
    }

    /* (non-Javadoc)
     @see com.ibm.itim.sdo.reflect.PropertyIntrospector#setPropertyValue(Object,String,Object)
     */
    public void setPropertyValue( Object obj, String name, Object value )
        throws SDOException
    {
        // If no property matches, or the property has no setter, the call returns without changing
        // anything.
        PropertyDescriptor descriptor = getPropertyDescriptor( obj, name );
        if ( descriptor != null )
        {
            try
            {
                Method method = descriptor.getWriteMethod();
                if ( method != null )
                {
                    // The value is passed as it is. A value that does not fit the setter's
                    // parameter type makes invoke throw IllegalArgumentException, which is not
                    // caught here.
                    method.invoke( obj, value );
                }
            }
            catch ( IllegalAccessException e )
            {
                logger.exception( Level.DEBUG_MIN, this, "setPropertyValue", e ); //$NON-NLS-1$
                throw new SDOException( e.getMessage(), e );
            }
            catch ( InvocationTargetException e )
            {
                logger.exception( Level.DEBUG_MIN, this, "setPropertyValue", e ); //$NON-NLS-1$
                throw new SDOException( e.getMessage(), e );
            }
        }
    }

    /* (non-Javadoc)
     @see com.ibm.itim.sdo.reflect.PropertyIntrospector#createProperty(Object,String)
     */
    public Object createProperty( Object obj, String name )
        throws SDOException
    {
        Object result = null;
        PropertyDescriptor descriptor = getPropertyDescriptor( obj, name );
        if ( descriptor != null )
        {
            try
            {
                Class clazz = obj.getClass();
                // Builds the factory method name by upper-casing the first letter of the property
                // name and prefixing "create": "address" becomes "createAddress".
                String methodName = new StringBuffer().append( "create" ).append( name.substring( 0, 1 ).toUpperCase() ).append( name.substring( 1 ) ).toString(); //$NON-NLS-1$
                Method creator = null;
                try
                {
                    // getDeclaredMethod finds only a no-argument method declared by obj's own
                    // class, not an inherited one. Its absence is caught so that the constructor
                    // path can run instead.
                    creator = clazz.getDeclaredMethod( methodName );
                }
                catch ( NoSuchMethodException e )
                {
                    // no factory method: fall back to the default constructor of the property type
                }
                if ( creator != null )
                {
                    result = creator.invoke( obj );
                }
                else
                {
                    // Otherwise a new instance of the descriptor's declared type is built with its
                    // public no-argument constructor. A type without such a constructor gives
                    // NoSuchMethodException, and an abstract class gives InstantiationException;
                    // both are wrapped below.
                    clazz = descriptor.getPropertyType();
                    Constructor constructor = clazz.getConstructor();
                    if ( constructor != null )
                    {
                        result = constructor.newInstance();
                    }
                }
            }
            catch ( IllegalAccessException e )
            {
                logger.exception( Level.DEBUG_MIN, this, "createProperty", e ); //$NON-NLS-1$
                throw new SDOException( e.getMessage(), e );
            }
            catch ( InvocationTargetException e )
            {
                logger.exception( Level.DEBUG_MIN, this, "createProperty", e ); //$NON-NLS-1$
                throw new SDOException( e.getMessage(), e );
            }
            catch ( NoSuchMethodException e )
            {
                logger.exception( Level.DEBUG_MIN, this, "createProperty", e ); //$NON-NLS-1$
                throw new SDOException( e.getMessage(), e );
            }
            catch ( InstantiationException e )
            {
                logger.exception( Level.DEBUG_MIN, this, "createProperty", e ); //$NON-NLS-1$
                throw new SDOException( e.getMessage(), e );
            }
        }
        return result;
    }

    /* (non-Javadoc)
     @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getJavaType(Object)
     */
    public Class getJavaType( Object obj )
        throws SDOException
    {
        // This is the runtime class of obj, so an instance of a subclass reports the subclass.
        return obj.getClass();
    }

    /* (non-Javadoc)
     @see com.ibm.itim.sdo.reflect.PropertyIntrospector#getPropertyType(Object,String)
     */
    public Class getPropertyType( Object obj, String name )
        throws SDOException
    {
        // The declared type of the bean property, found by the same case-insensitive lookup; null
        // for an unknown name.
        PropertyDescriptor descriptor = getPropertyDescriptor( obj, name );
        return descriptor != null ? descriptor.getPropertyType() : null;
    }
}
