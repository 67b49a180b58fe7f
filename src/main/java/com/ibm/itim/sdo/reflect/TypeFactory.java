package com.ibm.itim.sdo.reflect;

import com.ibm.itim.sdo.SDOException;

import commonj.sdo.Type;

/**
 * This class is a factory for SDO Type instances. 
 *
 */
public class TypeFactory {
	
    /**
     * The single shared introspector instance; it is not used by either createType method below.
     */
    private static PropertyIntrospector defaultIntrospector = new DefaultPropertyIntrospector();

	/**
	 * Create an SDO Type instance for the given Java object. If no introspector
	 * is registered for the object's class, a statically introspected Type is
	 * returned; if the registered introspector yields no Java type, null is
	 * returned.
	 * @param obj The object to create the Type for
	 * @return A dynamically introspected Type
	 * @throws SDOException
	 * @see #createType(Class)
	 */
	public static Type createType(Object obj) throws SDOException {
		Type type = null;
		
		// if the class is not registered in the registry, we evaluate the object to determine if it is a POJO or a DataObject...
		PropertyIntrospector introspector = PropertyIntrospectorFactory.getIntrospector(obj.getClass());
		// A null introspector means the class is unregistered, so the Type is derived statically
		// from the class alone.
		if (introspector == null) {
			type = new StaticIntrospectedType(obj.getClass());
		}
		else if (introspector.getJavaType(obj) != null) {
			type = new DynamicIntrospectedType(obj, introspector);
		}

		return type;		
	}
	
	/**
	 * Create an SDO Type instance for the given Java class.
	 * This used &quot;static&quot; SDO Type features for properties derived from
	 * member fields or getter methods of the specified class.
	 * @param clazz The class type to derive the SDO Type from
	 * @return An SDO Type
	 * @throws SDOException
	 */
	public static Type createType(Class clazz) throws SDOException {
		return new StaticIntrospectedType(clazz);
	}

}
