/*
 * Describes a Java class, without any instance, as an SDO type whose properties are the JavaBeans
 * properties of that class. The property map is built on the first getPropertyDescriptors call and
 * then reused. Each entry is a StaticIntrospectedProperty keyed by its bean name and typed from
 * the descriptor's declared class.
 */
package com.ibm.itim.sdo.reflect;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.SDOException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import commonj.sdo.Property;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 Introspector for class, interface, abstract name. Represents the class definition without being associated to an
 object instance.
 */
public class StaticIntrospectedType
    extends IntrospectedType
{
    private static final PDLogger logger = JLogUtil.getTraceLogger( StaticIntrospectedType.class );
    private Class clazz;
    private Map properties;
    /**
     * "class" is the bean property produced by Object.getClass(); it is not treated as data.
     */
    private static final Set excludes = new HashSet();

    static
    {
        excludes.add( "class" );
    }

    public StaticIntrospectedType( Class clazz )
    {
        this.clazz = clazz;
    }

    public String getName()
    {
        return getName( clazz );
    }

    public String getURI()
    {
        // Unlike the instance-based type, this type reports no package URI.
        return null;
    }

    public Class getInstanceClass()
    {
        return clazz;
    }

    public boolean isInstance( Object object )
    {
        return clazz.isInstance( object );
    }

    protected Map getPropertyDescriptors()
        throws SDOException
    {
        if ( properties == null )
        {
            try
            {
                // Checked once so that the per-property trace messages cost nothing when tracing
                // is off.
                boolean debugMax = logger.isLoggable( Level.DEBUG_MAX );
                if ( debugMax )
                {
                    logger.text( Level.DEBUG_MAX, this, "getPropertyDescriptors()", new StringBuffer().append( "Introspecting " ).append( clazz.getName() ).toString() ); //$NON-NLS-1$ //$NON-NLS-2$
                }
                properties = new HashMap();
                BeanInfo info = Introspector.getBeanInfo( clazz );
                PropertyDescriptor[] props = info.getPropertyDescriptors();
                for ( int i = 0; i < props.length; i++ )
                {
                    if ( ! excludes.contains( props[i].getName() ) )
                    {
                        if ( debugMax )
                        {
                            logger.text( Level.DEBUG_MAX, this, "getPropertyDescriptors()", new StringBuffer().append( "Creating property " ).append( props[i].getName() ).append( " (" ).append( props[i].getPropertyType() ).append( ")" ).toString() ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                        }
                        // Descriptors with no plain property type are left out; indexed properties
                        // that have only indexed accessors are one example.
                        if ( props[i].getPropertyType() != null )
                        {
                            Property prop = new StaticIntrospectedProperty( props[i].getName(), props[i].getPropertyType(), this );
                            properties.put( props[i].getName(), prop );
                        }
                    }
                }
            }
            catch ( IntrospectionException e )
            {
                // Unlike the other introspection paths, this one does not log before it wraps.
                throw new SDOException( e.getMessage(), e );
            }
        }
        return properties;
    }
}
