package com.ibm.itim.util.xml.objectstream;

import com.ibm.itim.util.xml.stream.XMLElement;
import com.ibm.itim.util.xml.stream.XMLOutputStream;
import com.ibm.itim.util.xml.stream.XMLStreamException;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Stream is used for serialising java objects to XML elements.
 * Use this stream instead of the standard object stream
 * to write XML serialized objects to a stream;
 * this class takes as input the stream provided in construction.
 * <p>
 * Note that it is important that classes intended for this format should provide a
 * <i>serialVersionUID</i> declaration to safeguard against implementation changes
 * that cause incompatibility.
 */
public class XMLObjectOutputStream {
    private XMLOutputStream xmlWriter;

    private XMLSerializer xmlSerializer;
    
    /**
     * Creates stream writing XML object serialized
     * objects to stream.
     * @param ostream OutputStream
     * @exception XMLObjectStreamException generated if
     * a problem is encountered with the XML serialization handling.
     * @exception XMLStreamException generated if there are issues
     * with initializing the XML output stream.
     * @exception IOException generated if there are issues
     * with instantiating this object.
     */
    public XMLObjectOutputStream(OutputStream ostream) throws XMLObjectStreamException,
            XMLStreamException, IOException {
        // Pair with an XMLObjectInputStream using a compatible serializer, or the written elements
        // may not be readable.
        this(ostream, new DefaultXMLSerializer());
    }

    /**
     * Creates stream writing XML object serialized
     * objects to stream using XMLSerializer.
     * @param ostream OutputStream
     * @param serializer serializer used as handler
     * for issuing object directives
     * @exception XMLObjectStreamException generated if
     * a problem is encountered with the XML serialization handling.
     * @exception XMLStreamException generated if there are issues
     * with initializing the XML output stream.
     * @exception IOException generated if there are issues
     * with instantiating this object.
     */
    public XMLObjectOutputStream(OutputStream ostream, XMLSerializer serializer) throws XMLObjectStreamException,
            XMLStreamException, IOException {
        xmlWriter = new XMLOutputStream(ostream);
        xmlSerializer = serializer;
    }

    /**
     * Flush stream cache
     * @exception IOException thrown should something catastrophic happen
     * in stream itself
     */
    public void flush() throws IOException {
        // Pushes any buffered XML to the underlying stream.
        xmlWriter.flush();
    }
    
    /**
     * Flush stream cache and finalise by closing
     * stream
     * @exception IOException thrown should something catastrophic happen
     * in stream itself
     */
    public void close() throws IOException {
        // No further writes are possible after closing.
        xmlWriter.close();
    }

    /**
     * Write the object to the stream
     * @param obj Object
     * @exception XMLStreamException generated if there are problems issuing
     * the XML
     * @exception XMLObjectStreamException thrown in event of issues
     * building serialized schema
     * @exception IOException generated if there are issues
     * in writing the information to the stream
     */
    public void writeObject(Object obj) throws XMLObjectStreamException, XMLStreamException, IOException {
        // The whole object graph is turned into an element tree in memory first. If serialization
        // throws, nothing is written for this object.
        XMLElement xmlDocument = xmlSerializer.serialize(obj);
        // One top-level element per call; each matches one readObject call on the reading side.
        xmlWriter.writeXMLElement(xmlDocument);
    }
}
