package com.ibm.itim.util.xml.objectstream;

import com.ibm.itim.util.xml.stream.XMLElement;

import java.io.ObjectStreamClass;

/**
 * Provides facilities for XML serializing directives for classes defined by a user
 * in their application model.
 * @see UserObject
 * @see SpecialObject
 * @see Importable
 */
public class UserClass extends SerializedObject {
    /**
     * The serial version value captured for this class
     */
    private long serialVersion;

    /**
     * Restrictive constructor
     */
    UserClass(String name, long version) {
        super(2, name);
        this.serialVersion = version;
    }
    
    /**
     * Restrictive constructor
     */
    UserClass(XMLElement xmlElement) {
        super(2, xmlElement);
        // The version attribute must be a valid long; if it is missing or malformed, parseLong
        // throws NumberFormatException.
        this.serialVersion = Long.parseLong(xmlElement.getAttributeValue("version"));
    }
    
    /**
     * Get total number of fields
     * @return int
     */
    public int getFieldCount() {
        return getEntryCount();
    }
   
    /**
     * Get field detail by index
     * @param index int where first field is indexed at 0
     * @return SerializedObject the field which may be of
     * restrictive generic type
     */
    public SerializedObject getField(int index) {
        return getEntry(index);
    }
   
    /**
     * Get field detail by name
     * @param name String
     * @return SerializedObject the field which may be of
     * restrictive generic type
     */
    public SerializedObject getField(String name) {
        return getEntry(name);
    }

    /**
     * Get field integer value by name
     * @param name String
     * @exception NumberFormatException thown if field is not constructed using a numerical argument
     */
    public int getIntField(String name) {
        SerializedObject entry = getField(name);
        
        // A missing field yields 0; a present but non-numeric value throws NumberFormatException.
        return entry == null ? 0 : Integer.parseInt(entry.getValue());
    }

    /**
     * Get field String value by name
     * @param name String of field
     * @return String with null if does not exist
     */
    public String getStringField(String name) {
        SerializedObject entry = getField(name);
        
        return entry == null ? null : entry.getValue();
    }

    /**
     * Get all fields as array
     * @return SerializedObject[] where each field may be of restrictive generic type
     */
    public SerializedObject[] getFieldList() {
        return getEntryList();
    }
    
    /**
     * Append a field to the collection of this class spec
     * @param field SerializedObject
     */
    protected void addField(SerializedObject field) {
        addEntry(field);
    }

    /**
     * Get the serialization version number
     */
    public long getSerialVersion() {
        return serialVersion;
    }

    /**
     * Set the serialization version number
     */
    protected void setSerialVersion(long serialVersion) {
        this.serialVersion = serialVersion;
    }

    /**
     * Deterine if the argument is different in version to that of <code>obj</code>
     * up class hierarchy
     * @param obj Object to compare against for class and version
     * @return boolean
     */
    public boolean isClassDifferent(Object obj) {
        Class browsed = obj.getClass();
        
        while (browsed != null) {
            // Matches by name and serialVersionUID at any level of obj's hierarchy. lookup returns
            // null for non-serializable classes, which counts as different.
            if (browsed.getName().equals(getName()) && ObjectStreamClass.lookup(browsed) != null
                && getSerialVersion() == ObjectStreamClass.lookup(browsed).getSerialVersionUID()) {
                return false;
            }
            
            browsed = browsed.getSuperclass();
        }
        
        // Reached when no class in the hierarchy, up to Object, has both a matching name and
        // version.
        return true;
    }

    public Object deserialize(Object parent, Object object) throws XMLObjectStreamException, ClassNotFoundException {
        // Class entries are descriptions only; asking one to build an object is always an error.
        throw new XMLObjectStreamException(XMLObjectStreamException.ERROR_DESERIALIZE_CLASS);
    }
}
