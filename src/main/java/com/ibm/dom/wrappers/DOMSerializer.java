package com.ibm.dom.wrappers;

import com.ibm.itim.logging.SystemLog;

import java.io.FileWriter;
import java.io.IOException;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class serilizes a XML DOM representation into a 
 * file.  This does not really serialize the entire
 * DOM tree, instead it just converts a DOM element 
 * into XML format and puts it in a file.
 */
public class DOMSerializer
    implements DOMSerializerWrapper
{

    XMLSerializer serializer = null;
    OutputFormat outputFormat = null;


    /**
     * Constructs a serializer that uses the default output format.
     */
    public DOMSerializer() {
	serializer = new XMLSerializer();
	outputFormat = getDefaultOutputFormat();
    }


    /**
     * DOMElement to XML Serialization routine.
     *
     * @param doc DOMElement to serialize.
     * @param uri Output file.
     */
    public void serialize(DOMElement doc, String uri) {

        FileWriter writer = null;
        try {
            // A fresh document is used, so the source element is copied and its own document is
            // left unchanged.
            Document document = new DocumentImpl();
            Node node = doc.getNode();
            Node newNode = document.importNode(node,true);
            document.appendChild(newNode);
            // The writer is closed once serialization ends, so buffered output reaches the
            // file.
            writer = new FileWriter(uri);
            // The format is read at each call, so setOutputFormat takes effect on the next
            // serialize.
            serializer.setOutputFormat(getOutputFormat());
            serializer.setOutputCharStream(writer);
            serializer.serialize(document);
	} catch (IOException e) {
            // Only the URI is logged; the exception and its message are dropped and the caller is
            // not told.
            SystemLog.getInstance().logError(this, new StringBuffer().append("Invalid URI ").append(uri).toString());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    SystemLog.getInstance().logError(this, new StringBuffer().append("Invalid URI ").append(uri).toString());
                }
            }
        }
    }


    /**
     * Get the output format.
     *
     * @return OutputFormat used to serialize the DOMs.
     */
    public OutputFormat getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(OutputFormat newOf) {
	outputFormat = newOf;
    }

    private OutputFormat getDefaultOutputFormat() {

        OutputFormat of = new OutputFormat();
        of.setIndenting(true);
        of.setLineSeparator("\n");
        of.setOmitComments(false);
        of.setLineWidth(80);
        // Comments and whitespace from the source are kept, while indentation wraps lines at 80
        // columns with "\n".
        of.setPreserveSpace(true);

	return of;
    }

}
