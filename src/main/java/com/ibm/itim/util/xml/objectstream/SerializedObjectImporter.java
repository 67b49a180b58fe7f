package com.ibm.itim.util.xml.objectstream;

/**
 * Implemented by a class that populates its instances itself when they are read from
 * an XML object stream, typically to convert the serialized form of an older release.
 * @see com.ibm.itim.util.xml.objectstream.UserObject
 */
public interface SerializedObjectImporter {
    /**
     * Parameter types of customObjectImport, used to look the method up by reflection
     */
    public static final Class[] METHOD_PARAM = new Class[] { Object.class, UserObject.class };

    /**
     * Populates this object from its serialized form.
     * @param serialHandle the owning entity of the import, passed on to
     *  UserObject.defaultObjectImport
     * @param userObject the serialized form of this object
     * @exception XMLObjectStreamException thrown if the object cannot be populated
     * @exception ClassNotFoundException raised if a serialized class cannot be found
     */
    public void customObjectImport(Object serialHandle, UserObject userObject)
            throws XMLObjectStreamException, ClassNotFoundException;
}
