package com.ibm.itim.sdo.reflect;

import com.ibm.itim.sdo.SDOException;

/**
 <p>
 This interface specifies the methods required for providing general purpose property access(ors). The default is the
 JavaBeans Introspector. May be overriden and added to the factory as application contexts require.
 */
public interface PropertyIntrospector
{
    /**
     Return the names of all properties for an Object. Entries for excluded properties may be null.
     @param obj  the object to introspect
     @return the names of all properties for the Object or null if no properties
     @throws SDOException when there are introspection problems
     */
    public String[] getPropertyNames( Object obj )
        throws SDOException;

    /**
     Return the <Code>Class</Code> of the Object.
     @param obj  the object to introspect
     @return the Class of an Object, or null if none
     @throws SDOException when there are introspection problems
     */
    public Class getJavaType( Object obj )
        throws SDOException;

    /**
     Return the <Code>Class</Code> associated with a named property. An implementation should return null if the
     property name is not mapped.
     @param obj  the object to introspect
     @param name the name of the property
     @return the Class of the named property or null if none
     @throws SDOException when there are introspection problems
     */
    public Class getPropertyType( Object obj, String name )
        throws SDOException;

    /**
     Get the value of a named property.
     @param obj  the object to introspect
     @param name the name of the property of interest
     @return the value of the named property or null if none
     @throws SDOException when there are introspection problems
     */
    public Object getPropertyValue( Object obj, String name )
        throws SDOException;

    /**
     Set the value of a named property for an object.
     @param obj   the object to introspect
     @param name  the name of the property of interest
     @param value the value to associate to the named property
     @throws SDOException when there are introspection problems
     */
    public void setPropertyValue( Object obj, String name, Object value )
        throws SDOException;

    /**
     Create a default instance of a named property.
     @param obj  the object to introspect
     @param name the name of the property of interest
     @return a new instance of the default value of the named property or null if none
     @throws SDOException when the instance cannot be created
     */
    public Object createProperty( Object obj, String name )
        throws SDOException;
}
