package com.ibm.itim.util.xml.objectstream;

import com.ibm.itim.util.xml.stream.XMLElement;

import java.io.InvalidClassException;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.IdentityHashMap;

/**
 * Provides facilities for XML serializing directives for classes defined by a user
 * in their application model.
 * @see com.ibm.itim.util.xml.objectstream.UserObject
 * @see com.ibm.itim.util.xml.objectstream.SpecialObject
 * @see com.ibm.itim.util.xml.objectstream.Importable
 */
public class UserObject extends SerializedObject {
   /**
    * Cached lookup of <code>java.io.Serializable</code>
    */
    static Class serializableClassCache;

    /**
     * Restrictive constructor
     */
    UserObject(String name, String className) {
        super(1, name, className);
    }
    
    /**
     * Restrictive constructor
     */
    UserObject(XMLElement xmlElement) {
        super(1, xmlElement);
    }
    
    /**
     * Determine if object has been determined to have no state, reported when
     * the collection of class details is empty
     * @return boolean true if the object is empty
     */
    public boolean isNull() {
        // Empty when serialize wrote no class children, as it does for a null object; such an
        // entry deserializes to null.
        return getClassCount() == 0;
    }
    
    /**
     * Get total number of classes making up hierarchy for serialization
     * @return int
     */
    public int getClassCount() {
        return getEntryCount();
    }
    
    /**
     * Get class detail by index
     * @param index int where first class is indexed at 0
     * @return UserClass
     */
    public UserClass getClass(int index) {
        return (UserClass)getEntry(index);
    }
    
    /**
     * Get class detail by name
     * @param name String
     * @return UserClass
     */
    public UserClass getClass(String name) {
        return (UserClass)getEntry(name);
    }
    
    /**
     * Get class detail by type
     * @param cl Class
     * @return UserClass
     */
    public UserClass getClass(Class cl) {
        return getClass(cl.getName());
    }
    
    /**
     * Get all classes as array
     * @return UserClass[]
     */
    public UserClass[] getClassList() {
        return (UserClass[])getEntryList();
    }
    
    /**
     * Append a class to the collection of this object spec
     * @param cl UserClass
     */
    protected void addClass(UserClass cl) {
        addEntry(cl);
    }

    /**
     * Determine if the argument is different in type to that of <code>obj</code>
     * up class hierarchy
     * @param obj Object for class and version to be compared against
     * @return boolean
     */
    public boolean isObjectDifferent(Object obj) {
        int index = 0;
        Class objClass = obj.getClass();
        
        while (index < getClassCount() && objClass != null) {
            // The serializable check comes first, so lookup is reached only for classes it can
            // describe. Entries are compared in order against the hierarchy, most derived first.
            if (!isClassSerializable(objClass) || getClass(index++).getSerialVersion()
                != ObjectStreamClass.lookup(objClass).getSerialVersionUID()) {
                return true;
            }
            
            objClass = objClass.getSuperclass();
        }
        
        // Entries left over mean the stored form has more classes than the object. Extra
        // superclasses beyond the stored entries are not compared.
        return (index != getClassCount());
    }
    
    /**
     * Construct special entity element based on a ser/deser method
     * @param name String
     * @param obj Object
     * @param objectRef int[]
     * @param objectMap IdentityHashMap
     * @return XMLElement
     */
    protected static XMLElement serialize(String name, Object obj, int[] objectRef, IdentityHashMap objectMap)
            throws XMLObjectStreamException {
        Class objClass = null;
        if (obj != null) {
            objClass = obj.getClass();
        }

        /* Describe this object */
        XMLElement xmlObject = new XMLElement("object");
        xmlObject.addAttribute("name", name);
        // A null object is written with class "(null)" and no class children.
        xmlObject.addAttribute("class", obj == null ? "(null)" : objClass.getName());
        
        /* Check object hash to detect cyclical reference */
        boolean isSerialized = addObjectReference(obj, objectRef, objectMap, xmlObject);
        // Already-referenced objects get only their reference, which keeps cycles from recursing
        // forever.
        if (obj != null && !isSerialized) {
            
            // Rejects the object before anything is written. Without a no-arg constructor this
            // builds and discards an instance, so constructor side effects happen at write time.
            confirmSuitableConstructor(objClass.getName());
            
            /* Step through class hierarchy */
            while (objClass.getSuperclass() != null && isClassSerializable(objClass)) {
                /* Append class information */
                XMLElement xmlClass = new XMLElement("class");
                // Entries run from the most derived class upward and stop at the first
                // non-serializable class or at Object; isObjectDifferent depends on this order.
                xmlClass.addAttribute("name", objClass.getName());
                // lookup is non-null here because the loop condition guarantees the class is
                // serializable.
                xmlClass.addAttribute("version", ObjectStreamClass.lookup(objClass).getSerialVersionUID());
                xmlObject.addElement(xmlClass);
                 
                /* Persist each non-transient field */
                Field[] objFields = getFieldList(objClass);
                setAccessible(objFields);
                for (int findex = 0; findex < objFields.length; findex++) {
                    String fldName = objFields[findex].getName();
                    Object fldObject = getFieldValue(obj, objFields[findex]);
                    
                    /* Use non-transient, non-static, and serializable field for reflection */
                    if (isFieldNonTransientAndStatic(objFields[findex]) && (fldObject == null
                        || (fldObject instanceof Serializable))) {
                        // Static and transient fields are skipped, and so is any non-null value
                        // that is not Serializable. Nulls are kept.
                        XMLElement fldspec = SerializedObject.serialize(fldName, fldObject, objectRef, objectMap);
                        xmlClass.addElement(fldspec);
                    }
                }
               
                /* Examine next up the hierarchy */
                objClass = objClass.getSuperclass();
            }
        }
        
        return xmlObject;
    }
   
    /**
     * Instantiate and populate a standard object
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
        // Returns before the reference lookup, so an entry with no class children always yields
        // null.
        if (isNull()) {
            return null;
        }
        
        /* Only serializable classes carry class details in the serialized form */
        if (object == null && !isClassSerializable(Class.forName(getClassName(), false, UserObject.class.getClassLoader()))) {
            // Reached only when no target object was supplied. The class was loaded without
            // initialisation, so its static initialisers have not run when it is rejected.
            throw new XMLObjectStreamException(new InvalidClassException(getClassName(), "class is not serializable"));
        }
        
        Object collObject;
        
        /* Locate previously serialized entity before deserializing */
        if ((collObject = getReferencedObject(getReference(), (Hashtable)parent)) != null) {
            /* Detected cyclical reference */
            return collObject;
        }
        else if (object != null || (object = createInstance(getClassName(), getParent() == null)) != null) {
            /* Register instance for possible cyclical check */
            addReferencedObject(object, getReference(), (Hashtable)parent);
            
            /* If object permits it (SerializedObjectImporter), then allow custom population */
            if (object instanceof SerializedObjectImporter) {
                ((SerializedObjectImporter)object).customObjectImport(parent, this);
            }
            
            /* Populate object through reflection otherwise */
            else {
                // The instance was registered before population, so fields referring back to it
                // resolve to this object.
                defaultObjectImport(parent, object);
            }
        
            /* Return generated object */
            return object;
        }
        else {
            return null;
        }
    }
    
    /**
     * Reflect on the framework provided to populate a non-custom instance
     * @param parent The owning entity
     * @param object The object to be populated
     * @exception XMLObjectStreamException thrown if problem encountered
     */
    public void defaultObjectImport(Object parent, Object object) throws XMLObjectStreamException, ClassNotFoundException {
        Class type = object.getClass();
        // Holds every serializable class of the object; each stored class found removes its entry,
        // and anything left means the stream lacks that class.
        Hashtable identifiedClasses = getSerializableClasses(object);
        // Entries are processed from the last, the topmost superclass, down to the most derived,
        // so superclass fields are set first.
        int delta = getClassCount() - 1;
        // These start true and are set false when a mismatch is found.
        boolean foundAnomalousClass = true;
        boolean foundAnomalousField = true;
        
        /* Go thru serialization directives and populate this object */
        for (int index = delta; index >= 0; index--) {
            /* Check order in population is consistent */
            UserClass cl = getClass(index);
            Class sourceType = type;
    
            /* Locate equivalent class in the object's hierarchy */
            while (sourceType != null) {
                // Classes are matched by name only; serialVersionUID is not compared here.
                if (sourceType.getName().equals(cl.getName()) && isClassSerializable(sourceType)) {
                    identifiedClasses.remove(sourceType.getName());
                    break;
                }
                sourceType = sourceType.getSuperclass();
            }
            
            if (sourceType != null) {
                /* Get serializable fields which may be ones provided in the deserialized object */
                Hashtable serialFields = getSerializableFields(sourceType);
                // Reset for each class, so the check below covers only this class.
                foundAnomalousField = true;
                
                /* Reflect serialized object in fields of replication object */
                for (int fidx = 0; fidx < cl.getFieldCount(); fidx++) {
                    SerializedObject designated = cl.getField(fidx);
                    Field f = getField(sourceType, designated.getName());
                    
                    if (f != null) {
                        // serialFields ends up holding this class's serializable fields that the
                        // stream did not supply.
                        serialFields.remove(f.getName());
                        
                        /* Fill field from specification */
                        Object value = designated.deserialize(parent);
                        
                        // The value is deserialized even when it will not be assigned, so any
                        // references it registers still appear in the table.
                        setAccessible(f);
                        // Final and transient fields are left unchanged without counting as a
                        // mismatch.
                        if (!Modifier.isFinal(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                            if (value == null || isClassAssignable(value.getClass(), f.getType())) {
                                setFieldValue(object, f, value);
                            }
                            else {
                                foundAnomalousField = false;
                            }
                        }
                    }
                    else {
                        /* Field specified no longer exists; treat as class mismatch to prompt
                           custom population routine */
                        foundAnomalousField = false;
                    }
                }
    
                /* If all fields not all built populate either thru Importable interface, or fail */
                if (!foundAnomalousField || serialFields.size() != 0) {
                    // A mismatch is tolerated only for Importable objects, or
                    // SerializedObjectImporter objects whose customObjectImport is found on
                    // sourceType.
                    if (!(object instanceof Importable)) {
                       /* Check to see if an object importer is implemented for this class */
                       if (!(object instanceof SerializedObjectImporter) || !isCustomImporterImplemented(sourceType)) {
                            throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_SERIAL_VERSION,
                                    type.getName() + " : " + sourceType.getName());
                        }
                    }
                }
            }
            else {
                /* Class has changed */
                foundAnomalousClass = false;
            }
        }
        
        /* If all classes in hierarchy not identified, populate thru Importable interface, or fail */
        if (!foundAnomalousClass || identifiedClasses.size() != 0) {
            // Importable objects accept a changed hierarchy silently; SerializedObjectImporter
            // objects also pass, and anything else fails.
            if (object instanceof Importable) {
                return;
            }
            
            if (!(object instanceof SerializedObjectImporter)) {
                throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_SERIAL_VERSION,
                        type.getName());
            }
        }
    }
    
    /**
     * Instantiate a object through reflection with all primitive parameters being set to their
     * default values.
     * @param className String
     * @return Object to be populated
     * @exception XMLObjectStreamException thrown if the object cannot be constructed
     * @exception ClassNotFoundException raised if the named class cannot be found
     */
    private static Object createInstance(String className, boolean confirmDefaultConstructor) throws XMLObjectStreamException, ClassNotFoundException {
        try {
            Constructor construct = getNoArgConstructor(className);
            Object[] cons = new Object[]{};
            
            /* Pick the cheapest constructor if there is no no-arg constructor */
            if (construct == null) {
                Constructor[] constructList = getConstructorList(className);
                
                /* Ensure all constructors are accessible */
                setAccessible(constructList);
                
                int sel = 0;
                // Starts at 100, so only constructors with fewer parameters can replace index 0.
                // Example: constructors taking 3 and 1 parameters select the 1-parameter one; ties
                // keep the earlier one.
                int lastBest = 100;
                for (int index = 0; index < constructList.length; index++) {
                    Class[] params = constructList[index].getParameterTypes();
                    if (params.length < lastBest) {
                        sel = index;
                        lastBest = params.length;
                    }
                }
                
                construct = constructList[sel];
                Class[] params = constructList[sel].getParameterTypes();
                cons = new Object[params.length];
                for (int index = 0; index < params.length; index++) {
                    // Primitive parameters get zero values; reference parameters stay null.
                    if (params[index].isPrimitive()) {
                        cons[index] = PrimitiveObject.createInstance(params[index], "0");
                    }
                }
            }
            
            setAccessible(construct);
            return construct.newInstance(cons);
        }
        catch (InstantiationException excp) {
            throw new XMLObjectStreamException(excp);
        }
        catch (IllegalAccessException excp) {
            throw new XMLObjectStreamException(excp);
        }
        catch (InvocationTargetException invocatedExcp) {
            // Failures thrown by the constructor itself are reported with the class name and the
            // cause.
            Throwable excp = invocatedExcp.getTargetException();
            throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_NOARG_CONSTRUCTOR,
                    className + " -> " + excp);
        }
        catch (ClassNotFoundException excp) {
            // Rethrown unchanged so callers can tell an unknown class apart from a construction
            // failure.
            throw excp;
        }
    }
   
    /**
     * Confirm that the object provides a suitable constructor which
     * can be used to build a raw entity. This is used to reject unsupportable
     * objects before they are serialized
     * @param className String
     * @exception XMLObjectStreamException thrown reason why the constructor cannot
     * be used as it requires arguments which cannot be constructed
     */
    private static void confirmSuitableConstructor(String className) throws XMLObjectStreamException {
        try {
            // A no-arg constructor is taken as sufficient without being invoked.
            if (getNoArgConstructor(className) == null) {
                /* Without a no-arg constructor, check that the object can be
                   built through its cheapest constructor */
                createInstance(className, false);
            }
        }
        catch (ClassNotFoundException excp) {
            throw new XMLObjectStreamException(excp);
        }
    }
    
    /**
     * Check if type argument is classed serializable
     * @param type The class to be checked for this implemented interface
     * @return boolean true of the argument provides java.io.Serializable
     */
    private static boolean isClassSerializable(Class type) {
        return (serializableClassCache == null ? (serializableClassCache = classForName("java.io.Serializable"))
                : serializableClassCache).isAssignableFrom(type);
    }

    /**
     * Determine is the object field class is assignable from the deserialized instance
     */
    private static boolean isClassAssignable(Class deserializedClass, Class objectFieldClass) {
        // True when the field's declared type accepts the value's class, or when
        // PrimitiveObject.isClassAssignable accepts the pair.
        return objectFieldClass.isAssignableFrom(deserializedClass) ||
               PrimitiveObject.isClassAssignable(deserializedClass, objectFieldClass);
    }
    
    /**
     * Determine if the field provided is non static and non transient
     * @param field Field
     * @return boolean
     */
    private static boolean isFieldNonTransientAndStatic(Field field) {
        // True only when the field is neither transient nor static.
        return (!Modifier.isTransient(field.getModifiers()) && !Modifier.isStatic(field.getModifiers()));
    }

    /**
     * Build collection of serializable classes that are visible to the class representing the object instance.
     * @param object Object
     */
    private static Hashtable getSerializableClasses(Object object) {
        Hashtable map = new Hashtable();
        Class objClass = object.getClass();
        while (objClass != null) {
            // Includes the object's own class as well as its serializable superclasses.
            if (isClassSerializable(objClass)) {
                map.put(objClass.getName(), objClass);
            }
            
            objClass = objClass.getSuperclass();
        }
        return map;
    }

    /**
     * Filter fields that are all serializable.
     * @param objClass Class the class being interrogated (should be previously filter as serializable)
     */
    private static Hashtable getSerializableFields(Class objClass) throws XMLObjectStreamException {
        Hashtable map = new Hashtable();
        Field[] fields = getFieldList(objClass);
        setAccessible(fields);
        
        for (int index = 0; index < fields.length; index++) {
            /* Check that field is serialiable and not declared as transient */
            if (isFieldNonTransientAndStatic(fields[index]) && (isClassSerializable(fields[index].getType()) || fields[index].getType().isPrimitive())) {
                map.put(fields[index].getName(), fields[index].getType());
            }
        }
        
        return map;
    }
    
    /**
     * Utility to discover if the method is implemented by the class
     * @param objClass Class
     * @return boolean true if the importer has been implemented at the current class level
     */
    private static boolean isCustomImporterImplemented(Class objClass) throws XMLObjectStreamException {
        return (getMethod(objClass, "customObjectImport", SerializedObjectImporter.METHOD_PARAM) != null);
    }
    
    /**
     * Method forces a class load with general throwable tinting
     * @param name String of class to load
     * @return Class object
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException excp) {
            throw new java.lang.NoClassDefFoundError(excp.getMessage());
        }
    }
}
