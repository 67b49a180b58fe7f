package com.ibm.itim.workflow.definition;

import com.ibm.dom.wrappers.DOMParser;
import com.ibm.dom.wrappers.InvalidDefinitionFormatException;
import com.ibm.dom.wrappers.ParserException;
import com.ibm.itim.util.ObjectCloner;
import com.ibm.itim.util.XMLExceptionUtil;

import java.io.CharArrayReader;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * WorkflowExtensions manages the creation, storage and retrieval of
 * <code>ActivityDefinitionApplication</code>s. These ADApplications
 * represent executions of user-supplied methods inside a workflow.
 * These extension activities must be defined in an XML document, and
 * unmarshalled by this class into a WorkflowExtensions object. The
 * developer can query this object for workflow extensions.
 */
public class WorkflowExtensions implements Serializable, ErrorHandler {
  /**
   * Message keys for parser callbacks; each problem is recorded as an XML fragment under one of
   * these keys and appended to the errors log.
   */
  static final String EXTENSION_PARSER_WARNING = "com.ibm.itim.workflow.definition.extensionParserWarning";
  static final String EXTENSION_PARSER_ERROR = "com.ibm.itim.workflow.definition.extensionParserError";
  static final String EXTENSION_PARSER_FATAL = "com.ibm.itim.workflow.definition.extensionParserFatal";
  
  private Map extensions;
  private Map implXref;
  /**
   * Transient and reset on every load, so it only carries the problems from the most recent parse;
   * null means the parser reported nothing.
   */
  private transient String errors;

  /**
   * Instances are built only through the static load methods, which also register the new object
   * as the parser's error handler.
   */
  private WorkflowExtensions() {
   extensions = new HashMap();
   implXref = new HashMap();
   errors = null;
  }
  
  private Element createElement(Document doc) 
    throws InvalidDefinitionFormat {
    
    Element element;
    
    element = doc.createElement("WORKFLOWEXTENSIONS");
    
    // Walks the keys of the extensions map, so the order of the output ACTIVITY elements follows
    // HashMap iteration order, not the input order.
    Iterator i = getExtensionNames().iterator();
    while (i.hasNext()) {
      ActivityDefinitionApplication extension =

        (ActivityDefinitionApplication)extensions.get(i.next());

      element.appendChild(extension.createElement(doc));
    }
    
    return element;
  }
  
  /**
   * Replaces any previous content, then reads only direct ACTIVITY children; other elements and
   * text nodes are ignored.
   */
  private void load(Node node) throws InvalidDefinitionFormat {
    extensions = new HashMap();
    implXref = new HashMap();
    
    NodeList children = node.getChildNodes();

    for (int i=0; i<children.getLength(); i++) {
      Node child = children.item(i);
      String childName = child.getNodeName();

      if (childName.equals("ACTIVITY")) {
        ActivityDefinitionApplication extension =
          (ActivityDefinitionApplication)ActivityDefinition.parse(child, null);
        String className = extension.getApplication().getClassName();
        String methodName = extension.getApplication().getMethodName();
        // The key is the activity id plus its parameter signature, e.g. "approve(String user)", so
        // two activities with one id but different parameters stay apart; a repeat of the same key
        // overwrites the earlier entry.
        String id = extension.getId() + getExtensionSignature(extension);
        extensions.put(id, extension);
        // Reverse index from "class.method(signature)" to the key above, used by getExtensionId;
        // the same method and signature under two activity ids keeps only the last id.
        implXref.put(className + "." + methodName + getExtensionSignature(extension), id);
      }
    }
  }
  
  /**
   * Builds "(type id, type id)" from the input parameters, e.g. "(String user, int count)"; no
   * parameters or a null list gives "()".
   */
  public String getExtensionSignature(ActivityDefinitionApplication extension) {
    StringBuffer signature = new StringBuffer();
    signature.append("(");
    List parameters = extension.getInputParameters();
    if (parameters != null) {
      for (Iterator j = parameters.iterator(); j.hasNext(); ) {
        Parameter parameter = (Parameter)j.next();
        signature.append(parameter.getType());
        signature.append(" ");
        signature.append(parameter.getId());
        if (j.hasNext()) {
          signature.append(", ");
        }
      }
    }
    signature.append(")");
    return signature.toString();
  }
  
  private String getErrors() {
    return errors;
  }
  
  /**
   * Returns a copy of the ADApplication represented by the unique identifier passed in,
   * with its id and name cleared.
   * The id looks like: activityId(params)
   * @param extensionId unique identifier for the ADApplication to retrieve
   * @return the ADApplication represented by the unique identifier, or null if none
   */
  public ActivityDefinitionApplication getExtension(String extensionId) {
    Object extension = extensions.get(extensionId);
    if (extension != null) {
      ActivityDefinitionApplication result =

        (ActivityDefinitionApplication)ObjectCloner.deepCopy(extension);
      result.setId(null);
      result.setName(null);
      return result;
    }
    return null;
  }
  
  /**
   * Returns a set of unique identifiers for each ADApplication in the corpus
   * @return set of unique identifiers, one for each ADApplication
   */ 
  public Set getExtensionNames() {
    // Live key view of the internal map, not a copy.
    return extensions.keySet();
  }
  
  /**
   * Returns the id for the extension passed in
   * @param extension the extension for which the id is desired
   * @return the id for the extension
   */
  public String getExtensionId(ActivityDefinitionApplication extension) {
    // Lookup is by class, method and signature only, so any extension with the same implementation
    // maps to the same id; null if none is registered.
    return (String)implXref.get(extension.getApplication().getClassName() + "." + extension.getApplication().getMethodName() + getExtensionSignature(extension));
  }
  
  /**
   * Creates a new WorkflowExtensions object, based upon the XML String passed in.
   * @param xmlString XML String representing <code>ActivityDefinitionApplication</code>s
   * @return new WorkflowExtensions object
   */
  public static WorkflowExtensions load(String xmlString)
    throws InvalidDefinitionFormat {
    
    CharArrayReader reader = new CharArrayReader(xmlString.toCharArray());
    try {
      return load(reader);
    }
    finally {
      // The reader wraps an in-memory char array, so closing it has no effect on other resources.
      reader.close();
    }
  }
  
  /**
   * Creates a new WorkflowExtensions object, based upon the XML String
   * contained in the Reader passed in.
   * @param reader XML String representing <code>ActivityDefinitionApplication</code>s
   * @return new WorkflowExtensions object
   */
  public static WorkflowExtensions load(Reader reader)
    throws InvalidDefinitionFormat {
    
    WorkflowExtensions catalog = new WorkflowExtensions();
    InputSource is = new InputSource(reader);
    DOMParser  parser = new DOMParser();
    // The catalog itself collects warnings, errors and fatal errors, so parsing continues and
    // every problem is gathered before the check after the try block.
    parser.setErrorHandler(catalog);
    parser.setValidation(false);
    
    try {
      Document doc = parser.parse(is);
      NodeList children = doc.getChildNodes();
      
      for (int i=0; i<children.getLength(); i++) {
        Node child = children.item(i);
        
        // Only a top-level WORKFLOWEXTENSIONS element is read; a document without one yields an
        // empty catalog rather than an error.
        if (child.getNodeType() ==  Node.ELEMENT_NODE) {
          if (child.getNodeName().equals("WORKFLOWEXTENSIONS")) {
            catalog.load(child);
          }
        }
      }
    }
    catch (ParserException e) {
      throw new InvalidDefinitionFormat(
        "com.ibm.itim.workflow.definition.catalogMalformed",
        new Object[] {e}, e);
    }
    catch (InvalidDefinitionFormatException e) {
      throw new InvalidDefinitionFormat(
        "com.ibm.itim.workflow.definition.catalogMalformed",
        new Object[] {e}, e);
    }
    // Any recorded problem fails the load, including mere warnings.
    if (catalog.getErrors() != null)
      throw new InvalidDefinitionFormat(
        "com.ibm.itim.workflow.definition.parsingErrorLog",
        new Object[] {catalog.getErrors()});
    
    return catalog;
  }
  
  /**
   * Generates the XML representing the set of ADApplications in this corpus.
   * @return XML for the ADApplications in this corpus
   */
  public synchronized String toXML()
    throws IOException, InvalidDefinitionFormat {
    return toXML(null);
  }
  
  public synchronized String toXML(String codeBase)
    throws IOException, InvalidDefinitionFormat {
    
    Document doc = new DocumentImpl();
    doc.appendChild(createElement(doc));
    
    CharArrayWriter pw = new CharArrayWriter();
    OutputFormat of = new OutputFormat();
    XMLSerializer output = new XMLSerializer(pw, of);
    // Format options are set after the serializer is constructed but before serialize is called,
    // and take effect at that point.
    of.setIndenting(true);
    of.setLineSeparator("\n");
    output.serialize(doc);
    return pw.toString();
  }
  
  
  public void warning(SAXParseException e) throws SAXException {
    
    // The first entry starts the log; later ones are joined with a newline.
    if (errors == null)
      errors = XMLExceptionUtil.toXML(
        EXTENSION_PARSER_WARNING, new Object[] {e});
    else
      errors += '\n' + XMLExceptionUtil.toXML(
        EXTENSION_PARSER_WARNING, new Object[] {e});
  }

  public void error(SAXParseException e) throws SAXException {
    if (errors == null)
      errors = XMLExceptionUtil.toXML(
        EXTENSION_PARSER_ERROR, new Object[] {e});
    else
      errors += '\n' + XMLExceptionUtil.toXML(
        EXTENSION_PARSER_ERROR, new Object[] {e});
  }

  public void fatalError(SAXParseException e) throws SAXException {
    if (errors == null)
      errors = XMLExceptionUtil.toXML(
        EXTENSION_PARSER_FATAL, new Object[] {e});
    else
      errors += '\n' + XMLExceptionUtil.toXML(
        EXTENSION_PARSER_FATAL, new Object[] {e});
  }
}
