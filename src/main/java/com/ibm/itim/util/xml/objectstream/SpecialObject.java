package com.ibm.itim.util.xml.objectstream;

import com.ibm.itim.common.AttributeDateValue;
import com.ibm.itim.util.xml.stream.XMLElement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Base64;

/**
 * Provides facilities for XML serializing directives for classes
 * describing <i>special</i> entities, such as <code>String</code>,
 * <i>collections</i>
 * (e.g. <code>Collection</code> and <code>Map</code> derivatives).
 * Types of this class will have a special entry in the XML directives
 * labelled as &lt;special-object&gt;.
 * @see SerializedObject
 * @see Importable
 */
public class SpecialObject extends SerializedObject {
   /**
    * Class used for strings
    */
    private static final Class JAVA_STRING =
            SpecialObject.stringClassCache == null ? (SpecialObject.stringClassCache = classForName("java.lang.String")) : SpecialObject.stringClassCache;
    /**
     * Kept as names rather than Class constants because they are only compared against class names
     * read from the XML.
     */
    private static final String JAVA_ARRAYLIST_NAME = "java.util.ArrayList";
    /**
     * Fixed-size list view returned by Arrays.asList; it has no no-arg constructor, so deserialize
     * rebuilds it as an ArrayList.
     */
    private static final String JAVA_ARRAYSVIEW_NAME = "java.util.Arrays$ArrayList";
   /**
    * Class used for collections
    */
    private static final Class JAVA_COLLECTION =
            SpecialObject.collectionClassCache == null ? (SpecialObject.collectionClassCache = classForName("java.util.Collection")) : SpecialObject.collectionClassCache;
   /**
    * Class used for maps
    */
    private static final Class JAVA_MAP =
            SpecialObject.mapClassCache == null ? (SpecialObject.mapClassCache = classForName("java.util.Map")) : SpecialObject.mapClassCache;
   /**
    * Class used for dates
    */
    private static final Class JAVA_DATE = SpecialObject.dateClassCache == null ? (SpecialObject.dateClassCache = classForName("java.util.Date")) : SpecialObject.dateClassCache;
   /**
    * Classes which are serialized as special objects
    */
    private static final Class[] SpecialClasses = new Class[] { JAVA_STRING, JAVA_COLLECTION, JAVA_MAP, JAVA_DATE };
   /**
    * Class used for dates
    */
    private static final Class ITIM_ATTR_DATE_VALUE = SpecialObject.attributeDateValueClassCache == null
        ? (SpecialObject.attributeDateValueClassCache = classForName("com.ibm.itim.common.AttributeDateValue"))
        : SpecialObject.attributeDateValueClassCache;

    /**
     * The mechanism by which this object may be instantiated
     */
    private String method;

   /**
    * Cached class lookups
    */
    static Class stringClassCache;
    /**
     * These fields are declared after the constants above, so they are still null when those
     * initialisers run, and each constant always goes through classForName.
     */
    static Class collectionClassCache;
    static Class mapClassCache;
    static Class dateClassCache;
    static Class attributeDateValueClassCache;

    /**
     * Restrictive constructor
     */
    SpecialObject(String method, String name, String className) {
        this(method, name, className, null);
    }
    
    /**
     * Restrictive constructor
     */
    SpecialObject(String method, String name, String className, String value) {
        super(3, name, className, value);
        this.method = method;
    }
    
    /**
     * Restrictive constructor
     */
    SpecialObject(XMLElement xmlElement) {
        super(3, xmlElement);
        
        // deserialize chooses its branch from this attribute, so it must be present.
        this.method = xmlElement.getAttributeValue("method");
    }

    /**
     * Get total number of parameters required in instance recreation
     * @return int total parameters
     */
    public int getParameterCount() {
        return getEntryCount();
    }

    /**
     * Get parameter detail by index
     * @param index int where first parameter is indexed at 0
     * @return SerializedObject the parameter which may be of
     * restrictive generic type
     */
    public SerializedObject getParameter(int index) {
        return getEntry(index);
    }

    /**
     * Get parameter detail by name
     * @param name String
     * @return SerializedObject the parameter which may be of
     * restrictive generic type
     */
    public SerializedObject getParameter(String name) {
        return getEntry(name);
    }

    /**
     * Get all parameters as array
     * @return SerializedObject[] where each parameter may be of restrictive generic type
     */
    public SerializedObject[] getParameterList() {
        return getEntryList();
    }

    /**
     * Append a param to the collection of this object spec
     * @param param SerializedObject
     */
    protected void addParameter(SerializedObject param) {
        addEntry(param);
    }

    /**
     * Get the mechanism employed to instantiate a special object
     */
    public String getMethod() {
        return method;
    }

    /**
     * Set the mechanism employed to instantiate a special object
     */
    protected void setMethod(String method) {
        this.method = method;
    }
    
    /**
     * Determine if passed object qualifies as "special" to this serialization scheme
     * @return boolean true if this object is special which may be because it is:
     * 1. A {@link String}, a <code>java.*</code> {@link Collection}, a {@link Map}
     * or a {@link Date} (including {@link AttributeDateValue}).
     * 2. A foreign class, that is <code>java.util.SimpleTimeZone</code>.
     */
    protected static boolean isSpecialObject(Object obj) {
        // Null is never special. Classification loads the named class, so an unknown name counts
        // as not special.
        return (obj != null && (getSpecialClass(obj.getClass().getName()) != null || isForeignClass(obj.getClass().getName())));
    }
    
    /**
     * Construct a special entity element; rules are that it must conform to one of the
     * predefined classes for 'special' objects
     * @param name String
     * @param obj Object
     * @param objectRef int[]
     * @param objectMap IdentityHashMap
     * @return XMLElement
     */
    protected static XMLElement serialize(String name, Object obj, int[] objectRef, IdentityHashMap objectMap)
            throws XMLObjectStreamException {
        
        String className = obj.getClass().getName();
        Class specialType = getSpecialClass(className);
        boolean isForeignEntity = isForeignClass(className);

        /* Add class describing this object */
        XMLElement xmlElement = new XMLElement("special-object");
        xmlElement.addAttribute("name", name);
        xmlElement.addAttribute("class", className);
        // Strings carry their value even when the object was already referenced, because the value
        // is added before the reference check.
        if (className.equals(JAVA_STRING.getName())) {
            xmlElement.addAttribute("value", obj.toString());
        }
        // This value drives the deserialize branch. Only foreign classes are written with
        // "java-serialization"; everything else is rebuilt by constructor.
        xmlElement.addAttribute("method", isForeignEntity ? "java-serialization" : "construct");
        
        /* Check object hash to detect cyclical reference */
        boolean isSerialized = addObjectReference(obj, objectRef, objectMap, xmlElement);
        // True when obj was already written. The element then carries only the reference and no
        // value or children.
        if (!isSerialized) {
            
            if (isForeignEntity) {
                try {
                    /* Serialize foreign entity using standard serialization */
                    Base64.Encoder encoder = Base64.getMimeEncoder(76, new byte[] { '\n' });
                    // The MIME encoder above breaks lines at 76 characters with '\n'; the MIME
                    // decoder in deserialize ignores those breaks.
                    ByteArrayOutputStream bstream = new ByteArrayOutputStream();
                    ObjectOutputStream ostream = new ObjectOutputStream(bstream);
                    
                    ostream.writeObject(obj);
                    // ObjectOutputStream buffers block data, so it must be flushed before
                    // toByteArray or the encoded value comes out truncated.
                    ostream.flush();
                    
                    xmlElement.addAttribute("value", encoder.encodeToString(bstream.toByteArray()));
                }
                catch (IOException excp) {
                    throw new XMLObjectStreamException(excp);
                }
            }        
            else {
                if (specialType == JAVA_COLLECTION) {
                    // Elements are written in iteration order as unnamed children, one per
                    // element. Deserialize adds them back in the same order.
                    Object[] objArray = ((Collection)obj).toArray();
                    for (int pIndex = 0; pIndex < objArray.length; pIndex++) {
                        XMLElement param = SerializedObject.serialize(null, objArray[pIndex], objectRef, objectMap);
                        xmlElement.addElement(param);
                    }
                }
                else if (specialType == JAVA_MAP) {
                    Map objMap = (Map)obj;
                    // Each entry becomes two children, key then value, so a map of 2 entries
                    // yields 4 children. deserialize reads them in pairs.
                    Map.Entry[] objArray = (Map.Entry[])objMap.entrySet().toArray(new Map.Entry[objMap.size()]);
                    for (int pIndex = 0; pIndex < objArray.length; pIndex++) {
                        XMLElement key = SerializedObject.serialize(null, objArray[pIndex].getKey(), objectRef, objectMap);
                        XMLElement value = SerializedObject.serialize(null, objArray[pIndex].getValue(), objectRef, objectMap);
                        xmlElement.addElement(key);
                        xmlElement.addElement(value);
                    }
                }
                else if (className.equals(JAVA_DATE.getName()) || className.equals(ITIM_ATTR_DATE_VALUE.getName())) {
                    // Stored as milliseconds since the epoch and rebuilt through the long
                    // constructor of the same class name.
                    xmlElement.addAttribute("value", ((Date)obj).getTime());
                }
                else if (className.equals(JAVA_STRING.getName())) {
                    // do nothing : know how to recreate this special object
                }
                else {
                    /* Unrecognised special class */
                    throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_INTERNAL);
                }
            }
        }
        
        return xmlElement;
    }
    
    /**
     * Instantiate and populate special object which may happen to be
     * a <code>String</code>, or a collection or map.
     * @param parent Object table of objects already deserialized
     * @param object Object
     * @return Object the object, populated, and
     * not assigned to any field in any parent
     * @exception XMLObjectStreamException thrown if problem is
     * encountered
     * @exception ClassNotFoundException thrown if type provided is unknown
     * to executing VM
     */
    public Object deserialize(Object parent, Object object) throws XMLObjectStreamException, ClassNotFoundException {
        String className = getClassName();
        Class specialType = getSpecialClass(className);
        // A reference already in the parent table returns the instance built earlier, so shared
        // and cyclic references resolve to one object.
        Object collObject;
        
        /* Locate previously serialized entity before deserializing */
        if ((collObject = getReferencedObject(getReference(), (Hashtable)parent)) != null) {
            /* Detected cyclical reference */
            return collObject;
        }

        // method must be non-null here, otherwise this throws NullPointerException.
        if (method.equals("java-serialization")) {
            /* Only foreign classes are written using java serialization */
            if (!isForeignClass(className)) {
                // Java serialization is accepted only for the foreign class names; any other class
                // with this method is treated as stream corruption.
                throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_STREAM_CORRUPTION);
            }
            try {
                final Class expectedType = Class.forName(className);
                
                /* Deserialize foreign entity using default deserialization, limited to the
                   classes making up the serialized form of the foreign class */
                Base64.Decoder decoder = Base64.getMimeDecoder();
                ByteArrayInputStream bstream = new ByteArrayInputStream(decoder.decode(getValue()));
                ObjectInputStream istream = new ObjectInputStream(bstream) {
                    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        Class resolved = super.resolveClass(desc);
                        // The stream names every class in the hierarchy, so the expected type and
                        // its supertypes must resolve. Primitive arrays are let through for
                        // array-valued state; any other class is refused before it is
                        // instantiated.
                        if (!resolved.isAssignableFrom(expectedType)
                                && !(resolved.isArray() && resolved.getComponentType().isPrimitive())) {
                            throw new InvalidClassException(desc.getName(), "unexpected class in serialized value");
                        }
                        return resolved;
                    }

                    protected Class resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                        // Proxy descriptors are always refused.
                        throw new InvalidClassException("proxy", "unexpected class in serialized value");
                    }
                };
                
                object = istream.readObject();
                // resolveClass also lets supertypes through, so the top-level result must still be
                // an instance of the named class.
                if (!expectedType.isInstance(object)) {
                    throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_STREAM_CORRUPTION);
                }
                addReferencedObject(object, getReference(), (Hashtable)parent);
            }
            catch (IOException excp) {
                throw new XMLObjectStreamException(excp);
            }
        }
        else {
            if (specialType == JAVA_COLLECTION) {
                try {
                    /* Create arrays view based on ArrayList */
                    if (className.equals(JAVA_ARRAYSVIEW_NAME)) {
                        // The substitute still satisfies Collection and accepts add, which the
                        // fixed-size view would refuse.
                        className = JAVA_ARRAYLIST_NAME;
                    }
                    
                    // Requires an accessible no-arg constructor. Any failure here or while
                    // populating is wrapped as XMLObjectStreamException.
                    Collection collection = (Collection)Class.forName(className).newInstance();
                    object = collection;
                    // Registered before population so that elements referring back to this
                    // collection resolve to it.
                    addReferencedObject(collection, getReference(), (Hashtable)parent);
        
                    /* Populate collection */
                    for (int index = 0; index < getParameterCount(); index++) {
                        collection.add(getParameter(index).deserialize(parent));
                    }
                }
                catch (Exception excp) {
                    throw new XMLObjectStreamException(excp);
                }
            }
            else if (specialType == JAVA_MAP) {
                try {
                    Map map = (Map)Class.forName(className).newInstance();
                    object = map;
                    // Registered before the pairs are read for the same reason as collections: a
                    // key or value may refer back to the map.
                    addReferencedObject(map, getReference(), (Hashtable)parent);
                    
                    /* Populate map pairs */
                    for (int index = 0; index < getParameterCount(); index+=2) {
                        // Children are read as key, value pairs; index+1 relies on the even count
                        // written by serialize.
                        map.put(getParameter(index).deserialize(parent), getParameter(index+1).deserialize(parent));
                    }
                }
                catch (Exception excp) {
                    throw new XMLObjectStreamException(excp);
                }
            }
            else if (className.equals(ITIM_ATTR_DATE_VALUE.getName())) {
                // The value is a decimal millisecond count. A non-numeric value throws
                // NumberFormatException, which is not wrapped.
                object = new AttributeDateValue(new Long(getValue()).longValue());
                addReferencedObject(object, getReference(), (Hashtable)parent);
            }
            else if (className.equals(JAVA_DATE.getName())) {
                object = new Date(new Long(getValue()).longValue());
                addReferencedObject(object, getReference(), (Hashtable)parent);
            }
            else if (className.equals(JAVA_STRING.getName())) {
                object = new String(getValue());
                addReferencedObject(object, getReference(), (Hashtable)parent);
            }
            else {
                // Any other special class name is not a form serialize writes.
                throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_STREAM_CORRUPTION);
            }
        }
        
        return object;
    }
   
    /**
     * Acquire matching class from array
     * @param className String
     * @return Class
     */
    private static Class getSpecialClass(String className) {
        try {
            // Loads and initialises the named class. Any failure, such as an unknown name, yields
            // null, meaning not special.
            Class browsed = Class.forName(className);
            
            // First match in SpecialClasses wins. Collections count only when the class name
            // starts with "java.", while Map and Date subclasses from any package qualify.
            for (int index = 0; index < SpecialClasses.length; index++) {
                /* Only collections from the java.* packages are treated as special */
                if (SpecialClasses[index].isAssignableFrom(browsed)&&
                    ((SpecialClasses[index] != JAVA_COLLECTION) ||
                     className.startsWith("java."))) {
                    return SpecialClasses[index];
                }
            }
            
            return null;
        }
        catch (Exception excp) {
            return null;
        }
    }
    
    /**
     * Determine if class qualifies as "foreign", in which case we should use '<code>java-serialization</code>'
     * @param className String
     * @return boolean
     */
    private static boolean isForeignClass(String className) {
        // The only class written with Java serialization.
        return (className.equals("java.util.SimpleTimeZone"));
    }

    /**
     * Forces a class load.
     * @param className String class name
     * @return Class the class, or error
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // Turns the checked exception into an error so it can be used in static initialisers.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
