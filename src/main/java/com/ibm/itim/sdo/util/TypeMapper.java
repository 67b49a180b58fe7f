package com.ibm.itim.sdo.util;

import com.ibm.itim.sdo.SDOException;

import commonj.sdo.Type;

import java.util.HashSet;
import java.util.Set;

/**
 * Maps values from one type to another.
 *      
 */

public class TypeMapper {

  /**
   * Matched against SDO type names, not Java class names.
   */
  private static final Set PRIMITIVES = new HashSet();

  static {
    PRIMITIVES.add("String");
    PRIMITIVES.add("Integer");
    PRIMITIVES.add("Short");
    PRIMITIVES.add("Long");
    PRIMITIVES.add("Double");
    PRIMITIVES.add("Float");
  }

  /**
   * Returns the source object unchanged.
   *
   */
  public static Object map(final Object source, final Type desired)
  throws SDOException {
      // No conversion takes place; the desired type is ignored.
      return source;
  }

    /**
     * Returns true if the type is a Java primitive or one of the
     * String and numeric wrapper type names.
     *
     */
    public static boolean isPrimitive(final Type type) {

    	if(type == null) {
    		return false;
    	}

    	// Assumes getInstanceClass() is non-null for non-null types. Otherwise this line throws
    	// NullPointerException.
    	Class clazz = type.getInstanceClass();
    	return clazz.isPrimitive() || PRIMITIVES.contains(type.getName());
    }
}
