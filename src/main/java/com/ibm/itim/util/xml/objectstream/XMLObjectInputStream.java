package com.ibm.itim.util.xml.objectstream;

import com.ibm.itim.util.xml.stream.XMLElement;
import com.ibm.itim.util.xml.stream.XMLInputStream;
import com.ibm.itim.util.xml.stream.XMLStreamException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream is used to deserialise java objects from an XML element.
 * Use this stream instead of the standard object stream
 * to read XML serialized objects from a stream;
 * this stream takes as input the stream provided in construction.
 * <p>
 * Throws {@link com.ibm.itim.util.xml.objectstream.XMLObjectStreamException}
 * if XMLElement does not match expected values when executing #readObject.
 */
public class XMLObjectInputStream {
    private XMLInputStream xmlReader;

    private XMLSerializer xmlSerializer;
    
    /**
     * Create stream to read XML serialized object instances using default XMLSerializer
     * @param stream InputStream
     */
    public XMLObjectInputStream(InputStream stream) throws XMLObjectStreamException,
            XMLStreamException, IOException {
        // Readers and writers must use compatible serializers for the elements to round-trip.
        this(stream, new DefaultXMLSerializer());
    }

    /**
     * Create stream to read XML serialized object instances
     * @param istream InputStream
     * @param serializer XMLSerializer providing necessary
     * serialization / deserialization hooks
     */
    public XMLObjectInputStream(InputStream istream, XMLSerializer serializer) throws XMLObjectStreamException,
            XMLStreamException, IOException {
        xmlReader = new XMLInputStream(istream);
        xmlSerializer = serializer;
    }

    /**
     * Close stream
     * @exception IOException generated if there are issues with stream
     */
    public void close() throws IOException {
        // Any further readObject call after this fails in the underlying reader.
        xmlReader.close();
    }

    /**
     * Deserialize XMLObject as type Object where it will be assigned to an object
     * instance
     * @return Object instance recreated
     * @exception XMLObjectStreamException generated if there are issues building object
     * @exception ClassNotFoundException is type of argument does not
     * match type expected in XML
     * @exception XMLStreamException generated if there are a problem
     * with the XML schema or class serialization XML that cannot be interpreted
     * @exception IOException generated if there is a problem with executing
     * method
     */
    public Object readObject() throws XMLObjectStreamException, XMLStreamException, IOException, ClassNotFoundException {
        return readObject(null);
    }
    
    /**
     * Deserialize XMLObject as type Object where it will be assigned to the argument
     * passed in this #readObject invocation
     * @param rootObject Object to be populated
     * @return Object instance, the same as argument which allows chaining over deserialized
     * objects
     * @exception XMLObjectStreamException generated if there are issues deserializing object
     * @exception ClassNotFoundException is type of argument does not
     * match type expected in XML
     * @exception XMLStreamException generated if there are a problem
     * with the XML schema or class serialization XML that cannot be interpreted
     * @exception IOException generated if there is a problem with executing
     * method
     */
    public Object readObject(Object rootObject) throws XMLObjectStreamException, XMLStreamException, IOException, ClassNotFoundException {
        // Each call consumes exactly one top-level element, so reads must match the order of
        // writeObject calls.
        XMLElement xmlElement = xmlReader.readXMLElement();
        
        // A null root builds a new instance. A non-null root is populated in place, so a null
        // argument can never mean "populate".
        return rootObject == null ? xmlSerializer.deserialize(xmlElement)
                : xmlSerializer.deserialize(xmlElement, rootObject);
    }
}
