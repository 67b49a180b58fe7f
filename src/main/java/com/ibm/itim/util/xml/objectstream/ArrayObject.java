package com.ibm.itim.util.xml.objectstream;

import com.ibm.itim.util.xml.stream.XMLElement;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.IdentityHashMap;

/**
 * This class represents a SerializedObject which is
 * an array.
 */
public class ArrayObject extends SerializedObject
{
  /**
   * Declared length read from the length attribute or given at creation; it can differ from the
   * number of entries actually added.
   */
  private int length;

  /**
   * Constructor for deserialization.
   * @param array XMLElement holding array data.
   */
  ArrayObject(XMLElement array)
  {
    super(SerializedObject.TYPE_ARRAY, array);

    // Integer.parseInt throws NumberFormatException if the length attribute is absent or not a
    // decimal number.
    length = Integer.parseInt(array.getAttributeValue(TAG_LENGTH));
  }

  /**
   * Constructor for serialization.
   * @param name String name of this SerializedObject.
   * @param className String className of this SerializedObject.
   * @param length int length of the array this Array is representing.
   * @exception XMLObjectStreamException general exception.
   */
  ArrayObject(String name, String className, int length) throws XMLObjectStreamException
  {
    super(SerializedObject.TYPE_ARRAY, name, className);

    this.length = length;
  }

  /**
   * Get the number of array entries.
   * @return int the number of array entries
   */
  public int getArrayCount()
  {
    return getEntryCount();
  }

  /**
   * Get an entry from the array by index.
   * @param index int index of the entry to return.
   * @return SerializedObject matching the index specified.
   */
  public SerializedObject getArrayEntry(int index)
  {
    return getEntry(index);
  }

  /**
   * Get the whole array as a list of Serialized Objects.
   * @return SerializedObject[] SerializedObjects representing this Array.
   */
  public SerializedObject[] getArrayList()
  {
    return getEntryList();
  }

  /**
   * Add an array entry to the list.
   * @param entry SerializedObject to add to the list.
   */
  protected void addArrayEntry(SerializedObject entry)
  {
    addEntry(entry);
  }

  /**
   * Returns the length of this array as specified on creation.
   * @return int the length of this array.
   */
  public int getArrayLength()
  {
    return length;
  }

  /**
   * Set the length of this array.
   * @param length int the length of this array.
   */
  protected void setArrayLength(int length)
  {
    this.length = length;
  }

  /**
   * Determines if the array represented by this SerializedObject
   * contains an nested array of any depth.
   * @return true if nested array exists, otherwise return false
   */
  public boolean containsArray()
  {
    // The second character of the class name is the element type code, so "[[I" (int[][]) has '['
    // there while "[I" (int[]) has 'I'.
    return (getClassName().charAt(1) == '[');
  }

  /**
   * Determines if the array represented by this SerializedObject
   * contains primitive types.
   * @return true if primitive types exist, otherwise return false
   */
  public boolean containsPrimitive()
  {
    // Object element types appear as "[Lname;", so an array class name without ';' that is not
    // nested has primitive elements, e.g. "[I" or "[Z".
    return !containsArray() && getClassName().indexOf(';') == -1;
  }

  /**
   * Determines if the passed object is an array.
   * @param object Object to compare.
   * @return boolean true if the object is an array, false if it is not.
   */
  protected static boolean isArrayObject(Object object)
  {
    return object != null && object.getClass().isArray();
  }

  /**
   * Serializes the specified array object and returns the corresponding XMLElement.
   * @param name String name of the array.
   * @param object Object array to serialize.
   * @param objectRef int[] integer to hold reference number. This will be the next
   * reference number to assign.
   * @param objectMap IdentityHashMap to hold serialized array objects. Used to check
   * for circular references.
   * @return XMLElement representing the serialized array.
   * @exception XMLObjectStreamException general exception.
   */
  protected static XMLElement serialize(String name, Object object, int[] objectRef,
                                        IdentityHashMap objectMap) throws XMLObjectStreamException
  {
    int arrayLength = Array.getLength(object);

    XMLElement xmlArray = new XMLElement(TAG_ARRAY);
    xmlArray.addAttribute(TAG_NAME, name);
    xmlArray.addAttribute(TAG_CLASS, object.getClass().getName());
    xmlArray.addAttribute(TAG_LENGTH, arrayLength);

    // The identity map entry is added before the elements are written, so an array that contains
    // itself is emitted again only as a reference with link="yes", with no elements, and recursion
    // stops.
    boolean isSerialized = addObjectReference(object, objectRef, objectMap, xmlArray);
    if (!isSerialized)
    {
      for (int index = 0; index < arrayLength; ++index)
      {
        // Elements carry no name; their position in the entry list is their index.
        XMLElement xmlEntry = SerializedObject.serialize(null, Array.get(object, index),
                                                         objectRef, objectMap);
        xmlArray.addElement(xmlEntry);
      }
    }
    return xmlArray;
  }

  /**
   * Deserialize this Serialized Array's contents and return the recreated object.
   * @param serialHandle Hashtable keeping track of all deserialized objects.
   * @param object null or existing Object matching the class name of this SerializedObject.
   * @return Object recreated object contents.
   * @exception XMLObjectStreamException general exception.
   * @exception ClassNotFoundException if the array class was not found.
   */
  public Object deserialize(Object serialHandle, Object object) throws XMLObjectStreamException,
    ClassNotFoundException
  {
    Object linkedObject;
    // Arrays are always written with a reference attribute, so a reference seen before returns the
    // same instance and shared or cyclic arrays keep their identity.
    if ((linkedObject = getReferencedObject(getReference(),
                                            (Hashtable)serialHandle)) != null)
      return linkedObject;

    // Null here means a nested array whose element class could not be loaded; the caller receives
    // null in its place.
    if (object == null &&
        (object = createInstance(getClassName(), getParent() == null)) == null)
      return null;

    // Registered before the elements are filled so an element linking back to this array resolves
    // to this instance instead of recursing.
    addReferencedObject(object, getReference(), (Hashtable)serialHandle);
    defaultArrayImport(serialHandle, object);

    return object;
  }

  /**
   * Deserializing just the serialized array content and add it into the provided array.
   * @param serialHandle Hashtable keeping track of all deserialized objects.
   * @param object Object that the array will get imported into.
   * @exception XMLObjectStreamException general exception.
   * @exception ClassNotFoundException if the array class was not found.
   */
  private void defaultArrayImport(Object serialHandle, Object object) throws XMLObjectStreamException,
    ClassNotFoundException
  {
    // Loops over the entries actually read, not the declared length; more entries than the length
    // makes Array.set throw ArrayIndexOutOfBoundsException.
    for (int index = 0; index < getArrayCount(); ++index)
    {
      SerializedObject serialObject = getArrayEntry(index);
      Object entryValue = serialObject.deserialize(serialHandle);
      // For primitive arrays Array.set unwraps the wrapper, e.g. an Integer into an int[] slot.
      Array.set(object, index, entryValue);
    }
  }

  /**
   * Create an instance of the array described by the class name.
   * @param className String containing the class name of the array to instantiate
   * @param isRootObject boolean value indicating if this object is the root object
   * @return instantiated array, or null if a non-root component class was not found
   * @exception ClassNotFoundException if a needed class was not found
   */
  private Object createInstance(String className, boolean isRootObject) throws ClassNotFoundException
  {
    Class arrayClass = null;
    try
    {
      // Maps the element type code to a component class: "[[I" loads "[I" (int[]), and
      // "[Ljava.lang.String;" strips "[L" and ";" to load "java.lang.String".
      switch (className.charAt(1))
      {
        case 'Z':
          arrayClass = boolean.class;
          break;
        case 'B':
          arrayClass = byte.class;
          break;
        case 'C':
          arrayClass = char.class;
          break;
        case 'D':
          arrayClass = double.class;
          break;
        case 'F':
          arrayClass = float.class;
          break;
        case 'I':
          arrayClass = int.class;
          break;
        case 'J':
          arrayClass = long.class;
          break;
        case 'S':
          arrayClass = short.class;
          break;
        case '[':
          arrayClass = Class.forName(className.substring(1));
          break;
        case 'L':
          className = className.substring(2, className.length() - 1);
          arrayClass = Class.forName(className);
          break;
      }
    }
    catch (ClassNotFoundException excp)
    {
      // A missing class is fatal only for the root array; nested arrays degrade to null.
      if (isRootObject)
        throw excp;
      else
        return null;
    }

    // Created with the declared length, so unfilled trailing slots keep default values.
    return Array.newInstance(arrayClass, length);
  }
}
