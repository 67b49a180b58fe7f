package com.ibm.itim.util.xml.objectstream;

import com.ibm.itim.util.xml.stream.XMLElement;

import java.io.Serializable;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Vector;

/**
 * This class represents a serialized object
 */
public abstract class SerializedObject implements Cloneable
{
  /**
   * Type code for a generic user object
   */
  public static final int TYPE_USER_OBJECT = 1;

  /**
   * Type code for a generic user class
   */
  public static final int TYPE_USER_CLASS = 2;

  /**
   * Type code for a special object
   */
  public static final int TYPE_SPECIAL_OBJECT = 3;

  /**
   * Type code for an Array object
   */
  public static final int TYPE_ARRAY = 4;

  /**
   * Type code for a Primitive object
   */
  public static final int TYPE_PRIMITIVE = 5;

  /**
   * Serialization method of Java Object Serialization
   */
  public static final String METHOD_JAVA = "java-serialization";

  /**
   * Serialization method of Custom Serializer
   */
  public static final String METHOD_CUSTOM = "custom-serializer";

  /**
   * Serialization method of Construct
   */
  public static final String METHOD_CONSTRUCT = "construct";

  /**
   * Serialization method of Reflect XML
   */
  public static final String METHOD_REFLECT = "reflect-java-xml";

  /**
   * Current version of serialization methods
   */
  public static final String METHOD_VERSION = "460";

  /**
   * Tag of outer serialized object
   */
  protected static final String TAG_SERIALIZED = "serialized";

  /**
   * Tag of method attribute
   */
  protected static final String TAG_METHOD = "method";

  /**
   * Tag of version attribute
   */
  protected static final String TAG_VERSION = "version";

  /**
   * Tag of user object
   */
  protected static final String TAG_OBJECT = "object";

  /**
   * Tag of user class
   */
  protected static final String TAG_CLASS = "class";

  /**
   * Tag of special object
   */
  protected static final String TAG_SPECIAL = "special-object";

  /**
   * Tag of primitive object
   */
  protected static final String TAG_PRIMITIVE = "primitive";

  /**
   * Tag of Array object
   */
  protected static final String TAG_ARRAY = "array";

  /**
   * Tag of length attribute
   */
  protected static final String TAG_LENGTH = "length";

  /**
   * Tag of name attribute
   */
  protected static final String TAG_NAME = "name";

  /**
   * Tag of value attribute
   */
  protected static final String TAG_VALUE = "value";

  /**
   * Tag of reference attribute
   */
  protected static final String TAG_REFERENCE = "reference";

  /**
   * Tag of link attribute
   */
  protected static final String TAG_LINK = "link";

  private int type;
  /**
   * Set only when reading; every object in one tree gets the root's version attribute.
   */
  private String releaseVersion;
  private String name;
  private String className;
  private String value;
  /**
   * Kept as text; getReferencedObject parses it into the Integer key used while rebuilding.
   */
  private String reference;
  /**
   * Set by addEntry; null for the root, which ArrayObject uses to decide whether a missing class
   * is fatal.
   */
  private SerializedObject parent;
  /**
   * Children in document order; array entry indexes depend on this order.
   */
  private Vector list;

  /**
   * Constructor for deserialization.
   * @param type int object type.
   * @param object XMLElement holding object data.
   */
  SerializedObject(int type, XMLElement object)
  {
    // Clones made in createInstance are shallow, so they share this list and parent with the
    // original.
    list = new Vector();

    setType(type);
    setName(object.getAttributeValue(TAG_NAME));
    setClassName(object.getAttributeValue(TAG_CLASS));
    setValue(object.getAttributeValue(TAG_VALUE));
    setReference(object.getAttributeValue(TAG_REFERENCE));
  }

  /**
   * Constructor for serialization.
   * @param type int object type.
   * @param name String object name.
   */
  SerializedObject(int type, String name)
  {
    list = new Vector();

    setType(type);
    setName(name);
  }

  /**
   * Constructor for serialization.
   * @param type int object type.
   * @param name String object name.
   * @param className String object className.
   */
  SerializedObject(int type, String name, String className)
  {
    list = new Vector();

    setType(type);
    setName(name);
    setClassName(className);
  }

  /**
   * Constructor for serialization.
   * @param type int object type.
   * @param name String object name.
   * @param className String object className.
   * @param value String object value.
   */
  SerializedObject(int type, String name, String className, String value)
  {
    list = new Vector();

    setType(type);
    setName(name);
    setClassName(className);
    setValue(value);
  }

  /**
   * @return int type of SerializedObject.
   */
  public int getType()
  {
    return type;
  }

  /**
   * Sets the type of SerializedObject.
   * @param type int the object type.
   */
  protected void setType(int type)
  {
    this.type = type;
  }

  /**
   * @return String the releaseVersion.
   */
  public String getReleaseVersion()
  {
    return releaseVersion;
  }

  /**
   * Sets the releaseVersion of SerializedObject.
   * @param releaseVersion String the release version.
   */
  public void setReleaseVersion(String releaseVersion)
  {
    this.releaseVersion = releaseVersion;
  }

  /**
   * @return String the name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Set the name of this SerializedObject
   * @param name String the object name
   */
  protected void setName(String name)
  {
    this.name = name;
  }

  /**
   * @return String the className.
   */
  public String getClassName()
  {
    return className;
  }

  /**
   * Set the className of this SerializedObject
   * @param className String the object className
   */
  protected void setClassName(String className)
  {
    this.className = className;
  }

  /**
   * Changes any matching instances of the class name being modified.
   * @param oldName String the old sub string to be replaced.
   * @param newName String the name value to replace old className.
   * @param updateChildren boolean TRUE to repair class names for all child objects.
   */
  public void changeClassName(String oldName, String newName, boolean updateChildren)
  {
    // A user class keeps its class name in the name attribute rather than the class attribute.
    String classString = (type == TYPE_USER_CLASS ? getName() : getClassName());
    int classIndex;
    // Substring match, first occurrence only, so "[Lcom.a.Old;" becomes "[Lcom.a.New;" and array
    // class names are renamed too.
    if ((classIndex = classString.indexOf(oldName)) != -1)
    {
      classString = classString.substring(0, classIndex) +
        newName + classString.substring(classIndex + oldName.length());
      if (type == TYPE_USER_CLASS)
        setName(classString);
      else
        setClassName(classString);
    }
    // Descendants are always updated recursively once updateChildren is true for this call.
    for (int index = 0; index < getEntryCount() && updateChildren; ++index)
      getEntry(index).changeClassName(oldName, newName, true);
  }

  /**
   * @return String the value.
   */
  public String getValue()
  {
    return value;
  }

  /**
   * Set the value of this SerializedObject.
   * @param value String the object value
   */
  protected void setValue(String value)
  {
    this.value = value;
  }

  /**
   * @return String the reference.
   */
  public String getReference()
  {
    return reference;
  }

  /**
   * Set reference number.
   * @param reference String reference number.
   */
  protected void setReference(String reference)
  {
    this.reference = reference;
  }

  /**
   * Test whether the value of this object is null.
   * @return boolean value true if the value of this object is null.
   */
  public boolean isNull()
  {
    return false;
  }

  /**
   * @return SerializedObject the parent of this SerializedObject.
   */
  public SerializedObject getParent()
  {
    return parent;
  }

  /**
   * @return int the number of contained SerializedObjects.
   */
  protected int getEntryCount()
  {
    return list.size();
  }

  /**
   * Return the SerializedObject at the position specified by index.
   * @param index the index of the entry to return.
   * @return SerializedObject at the specified position.
   */
  protected SerializedObject getEntry(int index)
  {
    return (SerializedObject)list.elementAt(index);
  }

  /**
   * Return the child SerializedObject of this SerializedObject
   * with the name specified by argument.
   * @param name String name of the SerializedObject to return.
   * @return SerializedObject the SerializedObject with the specified name.
   */
  protected SerializedObject getEntry(String name)
  {
    for (int index = 0; index < list.size(); ++index)
    {
      SerializedObject serialObject = (SerializedObject)list.elementAt(index);
      // First match wins; unnamed entries are skipped.
      if (serialObject.getName() != null && serialObject.getName().equals(name))
        return serialObject;
    }
    return null;
  }

  /**
   * Get all the SerializedObjects contained by this SerializedObject
   * as an array of SerializedObject instances.
   * @return SerializedObject[] list of all SerializedObjects contained by this object.
   */
  protected SerializedObject[] getEntryList()
  {
    return (SerializedObject[])list.toArray(new SerializedObject[list.size()]);
  }

  /**
   * Add a SerializedObject as a child of this object.
   * @param entry SerializedObject to add as a child.
   */
  protected void addEntry(SerializedObject entry)
  {
    list.add(entry);
    // An entry keeps only the last parent it was added to.
    entry.parent = this;
  }

  /**
   * Serializes the passed object and returns the serialized XML element.
   * @param object Object to serialize.
   * @return XMLElement serialized object.
   * @exception XMLObjectStreamException general exception.
   */
  protected static XMLElement serializeObject(Object object) throws XMLObjectStreamException
  {
    XMLElement xmlElement;
    // Only the root object is checked for Serializable here.
    if (!(object instanceof Serializable))
      throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_NOT_SERIALIZABLE, object.getClass().getName());

    xmlElement = new XMLElement(TAG_SERIALIZED);
    xmlElement.addAttribute(TAG_METHOD, METHOD_REFLECT);
    xmlElement.addAttribute(TAG_VERSION, METHOD_VERSION);
    // Reference numbers start at 1 and the identity map is per call, so shared instances are found
    // by identity, not equals.
    xmlElement.addElement(serialize(null, object, new int[] {1}, new IdentityHashMap()));
    return xmlElement;
  }

  /**
   * Serializes an object and returns an XML element describing it.
   * @param name String name to map to the object.
   * @param object Object to serialize.
   * @param objectRef Reference counter.
   * @param referenceList IdentityHashMap keeping track of all referenced objects.
   * @return XMLElement serialized object.
   * @exception XMLObjectStreamException general exception.
   */
  protected static XMLElement serialize(String name, Object object, int[] objectRef,
                                        IdentityHashMap referenceList) throws XMLObjectStreamException
  {
    // Order matters: wrappers and arrays are classified first and UserObject is the fallback for
    // anything else.
    if (PrimitiveObject.isPrimitiveObject(object))
      return PrimitiveObject.serialize(name, object, objectRef, referenceList);
    else if (ArrayObject.isArrayObject(object))
      return ArrayObject.serialize(name, object, objectRef, referenceList);
    else if (SpecialObject.isSpecialObject(object))
      return SpecialObject.serialize(name, object, objectRef, referenceList);
    else
      return UserObject.serialize(name, object, objectRef, referenceList);
  }

  /**
   * Creates a new instance of an object out of the passed XMLElement.
   * @param root XMLElement to use as a base for the created SerializedObject.
   * @return SerializedObject the configured SerializedObject based on the xmlElement passed in.
   * @exception XMLObjectStreamException general exception.
   */
  protected static SerializedObject createInstance(XMLElement root) throws XMLObjectStreamException
  {
    return createInstance(root, root.getAttributeValue(TAG_VERSION), new Hashtable());
  }

  /**
   * Creates a new instance of an object out of the passed XMLElement.
   * @param object XMLElement to use as a base for the created SerializedObject.
   * @param releaseVersion String release identifier for version header.
   * @param serialObjectList Hashtable holding references to objects previously recreated.
   * @return SerializedObject the configured SerializedObject based on the xmlElement passed in.
   * @exception XMLObjectStreamException general exception.
   */
  private static SerializedObject createInstance(XMLElement object, String releaseVersion,
                                                 Hashtable serialObjectList) throws XMLObjectStreamException
  {
    // Only the outermost element is validated and then replaced by its first child, e.g.
    // <serialized ...><object .../></serialized> continues with <object>.
    if (object.getParentElement() == null)
      object = validateXMLSchema(object);

    SerializedObject serialObject;
    String reference = object.getAttributeValue(TAG_REFERENCE);
    // A reference seen earlier yields a clone of that SerializedObject renamed for this position;
    // this element's children are not read.
    if (reference != null && (serialObject = (SerializedObject)serialObjectList.get(reference)) != null)
    {
      try
      {
        serialObject = (SerializedObject)serialObject.clone();
        serialObject.setName(object.getAttributeValue(TAG_NAME));
        return serialObject;
      }
      catch (CloneNotSupportedException excp)
      {
        throw new XMLObjectStreamException(excp);
      }
    }

    serialObject = createObject(object);
    serialObject.setReleaseVersion(releaseVersion);
    // Registered before the children are read so a descendant that refers back to this reference
    // finds it.
    if (reference != null)
      serialObjectList.put(reference, serialObject);

    for (int index = 0; index < object.getElementCount(); ++index)
    {
      SerializedObject childObject =
        createInstance(object.getElement(index), releaseVersion, serialObjectList);
      serialObject.addEntry(childObject);
    }
    return serialObject;
  }

  /**
   * Creates a new instance of a SerializedObject out of the passed XMLElement.
   * @param object XMLElement to use as a base for the created SerializedObject.
   * @return SerializedObject the configured SerializedObject based on the xmlElement passed in.
   * @exception XMLObjectStreamException general exception.
   */
  private static SerializedObject createObject(XMLElement object) throws XMLObjectStreamException
  {
    if (object.getTagName().equals(SerializedObject.TAG_OBJECT))
      return new UserObject(object);
    else if (object.getTagName().equals(SerializedObject.TAG_CLASS))
      return new UserClass(object);
    else if (object.getTagName().equals(SerializedObject.TAG_SPECIAL))
      return new SpecialObject(object);
    else if (object.getTagName().equals(SerializedObject.TAG_ARRAY))
      return new ArrayObject(object);
    else if (object.getTagName().equals(SerializedObject.TAG_PRIMITIVE))
      return new PrimitiveObject(object);
    // Any unrecognised tag aborts the whole read.
    throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_UNRECOGNIZED_SCHEMA);
  }

  /**
   * Checks if the version of the XML being read is supported by this parser.
   * @param xmlElement XMLElement to validate.
   * @return XMLElement validated element.
   * @exception XMLObjectStreamException general exception.
   */
  private static XMLElement validateXMLSchema(XMLElement xmlElement) throws XMLObjectStreamException
  {
    boolean unknownSchema = false, wrongVersion = false;

    if (!xmlElement.getTagName().equals(SerializedObject.TAG_SERIALIZED))
      unknownSchema = true;

    // The method must be exactly "reflect-java-xml"; other serialization methods are rejected.
    if (xmlElement.getAttributeValue(SerializedObject.TAG_METHOD) == null ||
        !xmlElement.getAttributeValue(SerializedObject.TAG_METHOD).equals(SerializedObject.METHOD_REFLECT))
      unknownSchema = true;

    // Any version value is accepted here; it only has to be present.
    if (xmlElement.getAttributeValue(SerializedObject.TAG_VERSION) == null)
      wrongVersion = true;

    // An unrecognised schema is reported ahead of a missing version.
    if (unknownSchema)
      throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_UNRECOGNIZED_SCHEMA);
    else if (wrongVersion)
      throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_INVALID_SCHEMA_VERSION);

    // Only the first child is used; further children of the root are ignored.
    return xmlElement.getElement(0);
  }

  /**
   * Reconstructs the serialized object.
   * @param userDefaultObject Object to use for a default object
   * @return Object the deserialized Object
   * @exception XMLObjectStreamException general exception.
   * @exception ClassNotFoundException if a needed class was not found.
   */
  protected Object deserializeObject(Object userDefaultObject) throws XMLObjectStreamException, ClassNotFoundException
  {
    // A fresh table per top-level call keeps references scoped to one stream.
    return deserialize(new Hashtable(), userDefaultObject);
  }

  /**
   * Reconstructs the serialized object.
   * Note this method is usually called recursively.
   * @param serialHandle Hashtable keeping track of all deserialized objects.
   * @return Object the deserialized Object
   * @exception XMLObjectStreamException general exception.
   * @exception ClassNotFoundException if a needed class was not found.
   */
  public Object deserialize(Object serialHandle) throws XMLObjectStreamException, ClassNotFoundException
  {
    return deserialize(serialHandle, null);
  }

  /**
   * Reconstructs the serialized object, optionally into a provided default object.
   * Note this method is usually called recursively.
   * @param serialHandle Hashtable keeping track of all deserialized objects.
   * @param object default Object to be reconstructed.
   * @return Object the deserialized Object
   * @exception XMLObjectStreamException general exception.
   * @exception ClassNotFoundException if a needed class was not found.
   */
  public abstract Object deserialize(Object serialHandle, Object object) throws XMLObjectStreamException, ClassNotFoundException;

  /**
   * Records object to reference table, creates a reference number, and attaches
   * a reference attribute to xmlElement if the object is not currently in the reference
   * table; otherwise attaches the existing reference and a link marker.
   * @param object Object that needs a reference number assigned.
   * @param objectRef int[] container holding the current object number.
   * @param objectMap IdentityHashMap containing all references that have already been assigned.
   * @param xmlElement XMLElement to receive the reference attributes.
   * @return boolean true if the object was already referenced.
   */
  protected static boolean addObjectReference(Object object, int[] objectRef, IdentityHashMap objectMap, XMLElement xmlElement)
  {
    // Null objects get no reference attribute and are reported as not yet referenced.
    boolean isReferenced = false;

    if (object != null)
    {
      Integer value = (Integer)objectMap.get(object);
      if ((isReferenced = (value != null)) == false)
      {
        // First sighting takes the current counter value as its reference number.
        xmlElement.addAttribute(TAG_REFERENCE, objectRef[0]);
        objectMap.put(object, new Integer(objectRef[0]));
        // The counter lives in an int[] so the increment is seen by every recursive call sharing
        // it.
        ++objectRef[0];
      }
      else
      {
        // A repeat carries the original number plus link="yes", so readers resolve it to the
        // object written earlier.
        xmlElement.addAttribute(TAG_REFERENCE, value.intValue());
        xmlElement.addAttribute(TAG_LINK, "yes");
      }
    }
    return isReferenced;
  }

  /**
   * Get the object from provided reference number if it has already
   * been set.
   * @param objectRef String reference number used for the Object to get.
   * @param objectList Hashtable containing previously assigned objects.
   * @return Object assigned with referenced number. Null if object does not exist.
   */
  protected static Object getReferencedObject(String objectRef, Hashtable objectList)
  {
    // Keys are Integers, so "7" and "07" resolve to the same object; a null or non-numeric
    // reference throws NumberFormatException.
    return objectList.get(new Integer(objectRef));
  }

  /**
   * Assigns the provide object to the provided reference number.
   * @param object Object to place in the hash map for later retrieval.
   * @param objectRef String reference number to be used as reference to object.
   * @param objectList Hashtable to assign object to reference number in.
   */
  protected static void addReferencedObject(Object object, String objectRef, Hashtable objectList)
  {
    objectList.put(new Integer(objectRef), object);
  }

  /**
   * Set field(s) accessible regardless of scope.
   * @param accessObject AccessibleObject field or method to make accessible.
   */
  protected static void setAccessible(AccessibleObject accessObject) throws XMLObjectStreamException
  {
    try
    {
      accessObject.setAccessible(true);
    }
    catch (SecurityException excp)
    {
      // Refusal by a security manager becomes a stream error rather than a SecurityException.
      throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_SECURITY_MANAGER);
    }
  }

  /**
   * Set field(s) accessible regardless of scope.
   * @param accessList AccessibleObject[] list to make accessible.
   */
  protected static void setAccessible(AccessibleObject[] accessList) throws XMLObjectStreamException
  {
    try
    {
      AccessibleObject.setAccessible(accessList, true);
    }
    catch (SecurityException excp)
    {
      throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_SECURITY_MANAGER);
    }
  }

  /**
   * Get the resource field from a java class.
   * @param objectClass Class object class.
   * @param name String field name.
   * @return Field The field that was requested.
   */
  protected static Field getField(Class objectClass, String name) throws XMLObjectStreamException
  {
    try
    {
      // Declared fields of this class only; inherited fields are not found, and a missing one
      // yields null.
      return objectClass.getDeclaredField(name);
    }
    catch (SecurityException excp)
    {
      throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_SECURITY_MANAGER);
    }
    catch (NoSuchFieldException excp)
    {
      return null;
    }
  }

  /**
   * Get the list of resource fields from a java class.
   * @param objectClass Class object class.
   * @return Field[] The list of fields requested.
   */
  protected static Field[] getFieldList(Class objectClass) throws XMLObjectStreamException
  {
    try
    {
      return objectClass.getDeclaredFields();
    }
    catch (SecurityException excp)
    {
      throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_SECURITY_MANAGER);
    }
  }

  /**
   * Get the specified object value of the provided resource field.
   * @param object Object instance containing field.
   * @param field Field field instance containing field variable.
   * @return Object the value of the field.
   */
  protected static Object getFieldValue(Object object, Field field) throws XMLObjectStreamException
  {
    try
    {
      return field.get(object);
    }
    catch (IllegalAccessException excp)
    {
      // Access failures are reported with the same security-manager error code.
      throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_SECURITY_MANAGER);
    }
  }

  /**
   * Set the specified object value of the provided resource field.
   * @param object Object instance containing field.
   * @param field Field field instance containing field variable.
   * @param value Object value to set to field variable.
   * @exception XMLObjectStreamException general exception.
   */
  protected static void setFieldValue(Object object, Field field, Object value) throws XMLObjectStreamException
  {
    try
    {
      field.set(object, value);
    }
    catch (IllegalAccessException excp)
    {
      throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_SECURITY_MANAGER);
    }
  }

  /**
   * Get the resource method based on the provide parameter list.
   * @param objectClass Class java class.
   * @param name String method name.
   * @param param Class[] parameter list to look for.
   * @return Method null if the given method does not exist.
   */
  protected static Method getMethod(Class objectClass, String name, Class[] param) throws XMLObjectStreamException
  {
    try
    {
      // Declared methods only, with exact parameter types; inherited methods yield null.
      return objectClass.getDeclaredMethod(name, param);
    }
    catch (SecurityException excp)
    {
      throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_SECURITY_MANAGER);
    }
    catch (NoSuchMethodException excp)
    {
      return null;
    }
  }

  /**
   * Get the default constructor for a given class.
   * @param className String the fully defined class name to spawn constructor for.
   * @return Constructor default constructor for class. Returns null if no noarg
   * constructor exists.
   */
  protected static Constructor getNoArgConstructor(String className) throws XMLObjectStreamException, ClassNotFoundException
  {
    try
    {
      // Declared lookup also finds a private no-arg constructor; an unloadable class propagates
      // ClassNotFoundException.
      return Class.forName(className).getDeclaredConstructor();
    }
    catch (NoSuchMethodException excp)
    {
      return null;
    }
  }

  /**
   * Get the constructor list for a given class.
   * @param objectClass String the fully defined class name.
   * @return Constructor[] the list of class constructors.
   */
  protected static Constructor[] getConstructorList(String objectClass) throws XMLObjectStreamException, ClassNotFoundException
  {
    try
    {
      // Includes non-public constructors.
      return Class.forName(objectClass).getDeclaredConstructors();
    }
    catch (SecurityException excp)
    {
      throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_SECURITY_MANAGER);
    }
  }
}
