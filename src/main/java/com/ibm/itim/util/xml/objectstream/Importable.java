package com.ibm.itim.util.xml.objectstream;

/**
 * Marks a class whose instances may be read from an XML object stream even when the
 * serialized form no longer matches the class: fields that cannot be matched are left
 * as the class's constructor set them, instead of failing the import.
 * @see com.ibm.itim.util.xml.objectstream.UserObject
 */
public interface Importable {
}
