package com.ibm.itim.sdo.reflect;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.xpath.XPathPredicateEvaluator;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 Factory for obtaining a PropertyIntrospector for a class. Maps are handled by the MapIntrospector; further
 introspectors and XPath predicate evaluators are registered from the enrole properties.
 */
public class PropertyIntrospectorFactory
{
    private static PDLogger logger = JLogUtil.getTraceLogger( PropertyIntrospectorFactory.class );

    private static final String ENROLE_PROPERTIES = "enrole"; //$NON-NLS-1$

    public static final String PROPERTY_INTROSPECTORS = "enrole.sdo.reflect.introspectors"; //$NON-NLS-1$

    public static final String PREDICATE_EVALUATORS = "enrole.sdo.xpath.evaluators"; //$NON-NLS-1$

    private static Map introspectors = Collections.synchronizedMap( new HashMap() );

    static
    {
        // Registered first, so a configured introspector for Map.class replaces it.
        registerIntrospector( Map.class, new MapIntrospector() );

        try
        {
            PropertiesManager manager = PropertiesManager.gInstance();
            Properties enrole = manager.getProperties( ENROLE_PROPERTIES );

            String introspectorsString = enrole.getProperty( PROPERTY_INTROSPECTORS );
            //register the configured introspectors
            if ( introspectorsString != null )
            {
                // Introspector names may be separated by spaces or commas; each needs
                // ".targetClass" and ".handlerClass" keys under the same prefix.
                StringTokenizer tokens = new StringTokenizer( introspectorsString, " ," ); //$NON-NLS-1$
                while ( tokens.hasMoreTokens() )
                {
                    try
                    {
                        String handlerName = tokens.nextToken();
                        String target = enrole.getProperty( new StringBuffer().append( PROPERTY_INTROSPECTORS ).append( '.' ).append( handlerName ).append( ".targetClass" ).toString() ); //$NON-NLS-1$
                        String handler = enrole.getProperty( new StringBuffer().append( PROPERTY_INTROSPECTORS ).append( '.' ).append( handlerName ).append( ".handlerClass" ).toString() ); //$NON-NLS-1$
                        // A missing key gives a null name, which makes Class.forName throw
                        // NullPointerException; that is not caught here and aborts the class
                        // initialisation.
                        Class targetClass = Class.forName( target );
                        Class handlerClass = Class.forName( handler );
                        // The handler needs a public no-argument constructor; a handler that is
                        // not a PropertyIntrospector throws ClassCastException, which is not
                        // caught.
                        PropertyIntrospector introspector = ( PropertyIntrospector ) handlerClass.newInstance();
                        registerIntrospector( targetClass, introspector );
                    }
                    catch ( ClassNotFoundException e )
                    {
                        logger.exception( Level.DEBUG_MIN, null, "<init>", e ); //$NON-NLS-1$
                    }
                    catch ( InstantiationException e )
                    {
                        logger.exception( Level.DEBUG_MIN, null, "<init>", e ); //$NON-NLS-1$
                    }
                    catch ( IllegalAccessException e )
                    {
                        logger.exception( Level.DEBUG_MIN, null, "<init>", e ); //$NON-NLS-1$
                    }
                }
            }

            String evaluatorsString = enrole.getProperty( PREDICATE_EVALUATORS );
            //register the configured XPath predicate evaluators
            if ( evaluatorsString != null )
            {
                StringTokenizer tokens = new StringTokenizer( evaluatorsString, " ," ); //$NON-NLS-1$
                while ( tokens.hasMoreTokens() )
                {
                    try
                    {
                        String handlerName = tokens.nextToken();
                        String target = enrole.getProperty( new StringBuffer().append( PREDICATE_EVALUATORS ).append( '.' ).append( handlerName ).append( ".targetClass" ).toString() ); //$NON-NLS-1$
                        String handler = enrole.getProperty( new StringBuffer().append( PREDICATE_EVALUATORS ).append( '.' ).append( handlerName ).append( ".handlerClass" ).toString() ); //$NON-NLS-1$
                        Class targetClass = Class.forName( target );
                        Class handlerClass = Class.forName( handler );
                        XPathPredicateEvaluator.registerEvaluator( targetClass, handlerClass );
                    }
                    catch ( ClassNotFoundException e )
                    {
                        logger.exception( Level.DEBUG_MIN, null, "<init>", e ); //$NON-NLS-1$
                    }
                }
            }
        }
        catch ( IOException e )
        {
            // If the properties cannot be read, only the Map introspector is registered.
            logger.exception( Level.DEBUG_MIN, null, "<init>", e ); //$NON-NLS-1$
        }
    }

    /**
     Register a new introspector.
     @param clazz  the class of interest
     @param introspector  the introspector for the class of interest
     */
    public static void registerIntrospector( Class clazz, PropertyIntrospector introspector )
    {
        introspectors.put( clazz, introspector );
    }

    /**
     Return a PropertyIntrospector for a class. Caters to inheritence.
     @param clazz  the class of interest
     @return the introspector for the class or null if none
     */
    public static PropertyIntrospector getIntrospector( Class clazz )
    {
        // The shared map is synchronised; lookups also write to it.
        PropertyIntrospector result = ( ( PropertyIntrospector ) introspectors.get( clazz ) );
        //not registered directly: search the interfaces, then the superclass
        if ( result == null )
        {
            //check the interfaces of the class
            Class[] interfaces = clazz.getInterfaces();
            if ( interfaces != null )
            {
                int i = 0;
                while ( result == null && i < interfaces.length )
                {
                    result = getIntrospector( interfaces[i] );
                    i++;
                }
            }
            //check the superclasses
            if ( result == null )
            {
                Class superClass = clazz.getSuperclass();
                if ( superClass != null )
                {
                    result = getIntrospector( superClass );
                }
            }
        }
        if ( result != null )
        {
            // Inherited matches are cached under the queried class; misses are not cached and are
            // searched again each time.
            introspectors.put( clazz, result );
            //cache the result for later look-ups
        }
        return result;
    }
}
