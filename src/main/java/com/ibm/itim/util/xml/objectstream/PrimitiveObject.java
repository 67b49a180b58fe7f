package com.ibm.itim.util.xml.objectstream;

import com.ibm.itim.util.xml.stream.XMLElement;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.IdentityHashMap;

/**
 * This class represents a SerializedObject which is
 * a primitive type.
 */
public class PrimitiveObject extends SerializedObject
{
  /**
   * Lazily resolved String class; concurrent first use resolves it more than once but always
   * stores the same class.
   */
  static Class stringClass;

  /**
   * Constructor for deserialization.
   * @param primitive XMLElement holding primitive data.
   */
  PrimitiveObject(XMLElement primitive)
  {
    super(SerializedObject.TYPE_PRIMITIVE, primitive);
  }

  /**
   * Constructor for serialization.
   * @param name String name of this SerializedObject.
   * @param className String className of this SerializedObject.
   * @param value String value of the primitive this primitive object is representing.
   */
  PrimitiveObject(String name, String className, String value)
  {
    super(SerializedObject.TYPE_PRIMITIVE, name, className, value);
  }

  /**
   * Determines if the passed object is a primitive type.
   * @param object Object to compare.
   * @return boolean true if the object is a primitive type, false if it is not.
   */
  protected static boolean isPrimitiveObject(Object object)
  {
    // Only the eight wrapper types count; String and null are not primitives here.
    return object != null &&
      (object instanceof java.lang.Integer ||
       object instanceof java.lang.Short ||
       object instanceof java.lang.Long ||
       object instanceof java.lang.Float ||
       object instanceof java.lang.Double ||
       object instanceof java.lang.Byte ||
       object instanceof java.lang.Character ||
       object instanceof java.lang.Boolean);
  }

  /**
   * Serializes the specified primitive object and returns the corresponding XMLElement.
   * @param name String name of the primitive object.
   * @param object Object primitive object to serialize.
   * @param objectRef int[] integer to hold reference number. This will be the next
   * reference number to assign.
   * @param referenceList IdentityHashMap to hold serialized objects. Not used for primitives.
   * @return XMLElement representing the serialized object.
   * @exception XMLObjectStreamException general exception.
   */
  protected static XMLElement serialize(String name, Object object, int[] objectRef,
                                        IdentityHashMap referenceList) throws XMLObjectStreamException
  {
    XMLElement xmlPrimitive = new XMLElement(SerializedObject.TAG_PRIMITIVE);
    xmlPrimitive.addAttribute(SerializedObject.TAG_NAME, name);
    // Stores the primitive keyword, e.g. "int" for an Integer, which getPrimitiveClassName maps
    // back when reading.
    xmlPrimitive.addAttribute(SerializedObject.TAG_CLASS,
                              getPrimitiveSimpleName(object.getClass().getName()));
    // Value is the wrapper's toString form, e.g. 42 gives "42" and true gives "true", which the
    // wrapper's String constructor reads back.
    xmlPrimitive.addAttribute(SerializedObject.TAG_VALUE, object.toString());
    return xmlPrimitive;
  }

  /**
   * Deserialize this Serialized primitive's contents and return the recreated object.
   * @param serialHandle Hashtable keeping track of all deserialized objects.
   * @param object null or existing Object matching the class name of this SerializedObject.
   * @return Object recreated object contents.
   * @exception XMLObjectStreamException general exception.
   * @exception ClassNotFoundException if the primitive wrapper class was not found.
   */
  public Object deserialize(Object serialHandle, Object object) throws XMLObjectStreamException,
    ClassNotFoundException
  {
    // The recorded class name must be one of the eight primitive keywords for a wrapper class to
    // be found.
    Class primitiveClass = Class.forName(getPrimitiveClassName(getClassName()));

    try
    {
      // Character has no String constructor, so only the first character of the value is used; an
      // empty value throws StringIndexOutOfBoundsException.
      if (getClassName().equals("char"))
      {
        Constructor constructor = primitiveClass.getConstructor(new Class[] {char.class});

        return constructor.newInstance(new Object[] {new Character(getValue().charAt(0))});
      }
      else
      {
        // Malformed text, e.g. "abc" for an int, makes the constructor throw, which reaches the
        // caller as an XMLObjectStreamException.
        Constructor constructor = primitiveClass.getConstructor(new Class[] {stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass});

        return constructor.newInstance(new Object[] {getValue()});
      }
    }
    catch (NoSuchMethodException excp)
    {
      throw new XMLObjectStreamException(excp);
    }
    catch (InstantiationException excp)
    {
      throw new XMLObjectStreamException(excp);
    }
    catch (IllegalAccessException excp)
    {
      throw new XMLObjectStreamException(excp);
    }
    catch (InvocationTargetException excp)
    {
      throw new XMLObjectStreamException(excp);
    }
  }

  /**
   * Create an instance of the primitive type passed in.
   * @param objectClass Class primitive class to instantiate.
   * @param value String value of the primitive to instantiate.
   * @return Object instantiated wrapped primitive representing objectClass and value.
   * @exception ClassNotFoundException ClassNotFoundException if a needed class was not found.
   * @exception XMLObjectStreamException general exception.
   */
  protected static Object createInstance(Class objectClass, String value) throws XMLObjectStreamException, ClassNotFoundException
  {
    // objectClass must be a primitive type such as int.class, whose name "int" is a recognised
    // keyword; the handle is unused for primitives.
    return new PrimitiveObject(null, objectClass.getName(), value).deserialize(null, null);
  }

  /**
   * Determines if the class specified by deserializedClass can be assigned to
   * the class specified by objectFieldClass.
   * @param deserializedClass Class to compare.
   * @param objectFieldClass Class to compare.
   * @return boolean true if deserializedClass can be assigned to objectFieldClass.
   */
  protected static boolean isClassAssignable(Class deserializedClass, Class objectFieldClass)
  {
    // Matches exact names only: an Integer value is assignable to an int field because "int" maps
    // to "java.lang.Integer"; subclasses are not considered.
    String deserializedClassName = deserializedClass.getName();
    String objectClassName = objectFieldClass.getName();
    String objectWrapperClassName = getPrimitiveClassName(objectClassName);
    return (deserializedClassName.equals(objectClassName) ||
            (objectWrapperClassName != null &&
             deserializedClassName.equals(objectWrapperClassName)));
  }

  /**
   * Returns the simple class name for the specified primitive wrapper class name.
   * @param className String wrapper class name.
   * @return String simple class name for the specified primitive class name.
   */
  private static String getPrimitiveSimpleName(String className)
  {
    // Must stay the inverse of getPrimitiveClassName, or values written here cannot be read back.
    if (className.equals("java.lang.Integer"))        return "int";
    else if (className.equals("java.lang.Short"))     return "short";
    else if (className.equals("java.lang.Long"))      return "long";
    else if (className.equals("java.lang.Float"))     return "float";
    else if (className.equals("java.lang.Double"))    return "double";
    else if (className.equals("java.lang.Byte"))      return "byte";
    else if (className.equals("java.lang.Character")) return "char";
    else if (className.equals("java.lang.Boolean"))   return "boolean";
    else                                              return null;
  }

  /**
   * Returns the primitive class name for the specified primitive simple name.
   * @param simpleName String primitive simple name.
   * @return String primitive class name for the specified primitive simple name.
   */
  private static String getPrimitiveClassName(String simpleName)
  {
    if (simpleName.equals("int"))          return "java.lang.Integer";
    else if (simpleName.equals("short"))   return "java.lang.Short";
    else if (simpleName.equals("long"))    return "java.lang.Long";
    else if (simpleName.equals("float"))   return "java.lang.Float";
    else if (simpleName.equals("double"))  return "java.lang.Double";
    else if (simpleName.equals("byte"))    return "java.lang.Byte";
    else if (simpleName.equals("char"))    return "java.lang.Character";
    else if (simpleName.equals("boolean")) return "java.lang.Boolean";
    else                                   return null;
  }

  static Class classForName(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      // Turns the checked exception into an error, since callers only request core classes.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
