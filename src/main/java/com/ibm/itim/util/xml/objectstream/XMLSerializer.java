package com.ibm.itim.util.xml.objectstream;

import com.ibm.itim.util.xml.stream.XMLElement;

/**
 * Definition of the interface used to serialize/deserialize objects in XML format.
 * This interface includes methods used to serialize objects into an XMLElement and
 * to deserialize objects from an XMLElement.
 *
 */
public interface XMLSerializer {

  /**
   * Serialize an object as an XMLElement.
   */
  XMLElement serialize (Object object) throws XMLObjectStreamException;

  /**
   * Deserialize an object from an XMLElement.
   */
  Object deserialize (XMLElement xmlElement) throws XMLObjectStreamException, ClassNotFoundException;

  /**
   * Deserialize an object from an XMLElement.
   */
  Object deserialize (XMLElement xmlElement, Object context) throws XMLObjectStreamException, ClassNotFoundException;
}
