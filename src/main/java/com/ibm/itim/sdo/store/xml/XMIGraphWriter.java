/*
 * Serializes an SDO data graph into a jar stream as XMI-style XML, spreading the output over
 * numbered jar entries. write runs a depth-first traversal that combines the caller's criteria
 * with an inner criteria object. That object's startDataObject, visit and endDataObject callbacks
 * build a detached DOM element for each data object that has both a name and a type. Nested
 * objects lacking those are written inline, while named ones appear as sdo:ref attributes pointing
 * at generated ids. Each named object's element is serialized when it ends, a new entry is opened
 * after ten objects, and finishing the "id.0" object writes an index.properties entry.
 */
package com.ibm.itim.sdo.store.xml;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.DepthFirstTraversal;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.TraversalCriteria;
import com.ibm.itim.sdo.store.StoreProgressEvent;
import com.ibm.itim.sdo.util.CompositeCriteria;
import com.ibm.itim.sdo.util.TypeMapper;
import com.ibm.log.PDLogger;

import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Stack;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class is responsible for writing the datagraph to the given output stream in
 * Datagraph XMI format.
 */
public class XMIGraphWriter implements XMLGraphWriter {
	private static final String XMI_URI = "http://www.omg.org/XMI";

	private static final String XMI_PREFIX = "xmi";

	private static final String XMI_ID = "id";

	private static final String SDO_URI = "commonj.sdo";

	private static final String SDO_PREFIX = "sdo";

	private static final String SDO_REF = SDO_PREFIX + ':' + "ref";

	private static final String SDO_ROOT = "datagraph";

	private static final String NAMESPACE_URI = "http://www.w3.org/2000/xmlns/";

	private static final String NAMESPACE_ATTR = "xmlns";

	private static final String UTF8 = "utf-8";

	/**
	 * Tag name of the element created under the datagraph element; it becomes the starting current
	 * node of the traversal.
	 */
	private String selector = null;

	/**
	 * Base name for the numbered entries, so the first rollover opens "<fileName>1.xml".
	 */
	private String fileName;

	/**
	 * Every write and putNextEntry from the criteria goes straight to this stream, so its bytes
	 * land in whichever jar entry is open at the time.
	 */
	private JarOutputStream os;

	private static DocumentBuilderFactory builderFactory = DocumentBuilderFactory
			.newInstance();

	private static TransformerFactory transformerFactory = TransformerFactory
			.newInstance();

	private static PDLogger logger = JLogUtil
			.getTraceLogger(XMIGraphWriter.xmiGraphWriterClass == null ? XMIGraphWriter.xmiGraphWriterClass = loadClass("com.ibm.itim.sdo.store.xml.XMIGraphWriter") : XMIGraphWriter.xmiGraphWriterClass);

	/**
	 * Supplies and receives the progress event type and the processed-object count used while
	 * writing.
	 */
	private XMLStore store;

	private class XMIWriterCriteria implements TraversalCriteria {

		/**
		 * Maps an object key from getDataObjetIdentifier to its id string, so every reference to
		 * the same object reuses one id.
		 */
		private HashMap idMap = new HashMap();

		/**
		 * Maps each written id to the filecount value at the time it was written, which is the
		 * number of the jar entry holding it; it is stored as the index entry.
		 */
		private Properties idFileNoMap = new Properties();

		private Element rootNode; // Used for creating other nodes in the XML
		// doc
		private Element currentNode, parentNode; // Currently selected node
		private DataObject objParent; // parent object

		/**
		 * Counter behind generateId; while it is still zero, no id has been handed out, which
		 * startDataObject uses to recognise the first named object.
		 */
		private int id = 0;

		/**
		 * Named objects finished in the current entry; it is reset to zero after each rollover.
		 */
		private int objectCount = 0;

		private int filecount = 0;

		private ArrayList listNodes = new ArrayList();

		private XMLPropertyWriterFactory writers = XMLPropertyWriterFactory
				.getInstance();
		/**
		 * Saves the current node at each startDataObject so that endDataObject can restore it.
		 */
		private Stack nodes = new Stack();
		/**
		 * Enclosing named object for each level of named nesting, popped back into objParent when
		 * the inner object ends.
		 */
		private Stack parents = new Stack();
		/**
		 * List-property elements created for list members without name or type, waiting to be
		 * reused as the current node when those members are visited.
		 */
		private Stack listProperty = new Stack();
		/**
		 * Detached DataObject elements of the enclosing named objects, kept in step with parents.
		 */
		private Stack parentNodes = new Stack();

		/**
		 * Keys of named objects already started, used so that reference targets are not returned
		 * for another traversal.
		 */
		private ArrayList dataObjectWritten = new ArrayList();

		/**
		 * Wraps the output under a datagraph element with xmlns:xmi and xmlns:sdo declarations,
		 * then a selector element that becomes the first current node.
		 */
		public XMIWriterCriteria(Node root, String selector) {
			// TODO figure out why we are creating a datagraph node

			if (root.getNodeType() == Node.DOCUMENT_NODE)
				rootNode = ((Document) root).createElement(SDO_ROOT);
			else
				rootNode = root.getOwnerDocument().createElement(SDO_ROOT);

			root.appendChild(rootNode);

			Node node;
			node = rootNode.getOwnerDocument().createElement(selector);
			rootNode.appendChild(node);
			currentNode = (Element) node;

			// Create namespace attributes
			rootNode.setAttributeNS(NAMESPACE_URI, NAMESPACE_ATTR + ':'
					+ XMI_PREFIX, XMI_URI);
			rootNode.setAttributeNS(NAMESPACE_URI, NAMESPACE_ATTR + ':'
					+ SDO_PREFIX, SDO_URI);

			// From here on rootNode serves only as the source of the owner document for creating
			// nodes.
			rootNode = (Element) node; // Root will be selector element
		}

		/**
		 * Pre-increments the counter, so the first call returns "id.1" and "id.0" stays reserved
		 * for the first named object.
		 */
		private String generateId() {
			return new StringBuffer().append("id.").append(String.valueOf(++id))
					.toString();
		}

		/**
		 * Writes one property of obj under the current node and returns what the traversal should
		 * go on with: a single DataObject, a list of retained objects, or null.
		 */
		public Object visit(DataObject obj, Property property)
				throws SDOException {

			Object result = null;

			// Organization containers produce no output, here and in both start and end callbacks.
			if (obj.getType().getInstanceClass().equals(
					organizationContainerClass == null ? organizationContainerClass = loadClass("com.ibm.itim.sdo.store.itim.model.roots.ITIMOrganizationContainer")
							: organizationContainerClass)) {
				return null;
			}

			// event type 5: skip this object and switch the store to event type 6
			if (store.getEventType() == StoreProgressEvent.CANCEL_EVENT_TYPE) {
				store.setEventType(StoreProgressEvent.CANCEL_COMPLETED_EVENT_TYPE);
				return null;
			}

			// Reset the current node to the (old) parent node whenever the
			// current object
			// corresponds to the parent dataobject
			if (obj.equals(objParent)
					&& obj.getString("type") != null
					&& parentNode != null)
				currentNode = parentNode;

			Type type = property.getType();

			if (property.isMany() && type != null) {
				// Each primitive value becomes its own element named after the property, for
				// example values [a, b] give two sibling elements holding a and b.
				if (TypeMapper.isPrimitive(type)) {
					List values = obj.getList(property);
					for (int i = 0; i < values.size(); i++) {
						Element node = rootNode.getOwnerDocument()
								.createElement(property.getName());
						currentNode.appendChild(node);
						Object value = values.get(i);
						Node valueNode = rootNode.getOwnerDocument()
								.createTextNode(value.toString());
						node.appendChild(valueNode);
					}
				} else {
					List objects = obj.getList(property);
					ArrayList objectsToRetain = new ArrayList();

					if (objects != null) {

						for (int i = 0; i < objects.size(); i++) {

							DataObject fromList = (DataObject) objects.get(i);
							// A member missing name or type is written inline later, so its empty
							// element is queued on listProperty and the member is always retained.
							if (fromList.getString("name") == null
									|| fromList.getString("type") == null) {
								Element node = rootNode.getOwnerDocument()
										.createElement(property.getName());
								currentNode.appendChild(node);
								listProperty.push(node);
								objectsToRetain.add(fromList);
							} else {
								Element node = rootNode.getOwnerDocument()
										.createElement(property.getName());
								currentNode.appendChild(node);
								String key = getDataObjetIdentifier(fromList);
								String ID = null;
								// Looks up the member's id or allocates a new one, so repeated
								// references share one id such as "#id.3".
								if (!idMap.containsKey(key)) {
									ID = generateId();
									idMap.put(key, ID);
								} else
									ID = (String) idMap.get(key);

								node.setAttributeNS(XMI_URI, SDO_REF, "#" + ID);
								// Named members already started are only referenced and are left
								// out of the result.
								if(dataObjectWritten.contains(key) == false){
									objectsToRetain.add(fromList);
								}
							}
							// Result stays null until at least one member is retained.
							if (objectsToRetain.size() > 0)
								result = objectsToRetain;
						}
					}
				}

			} else if (type != null) {
				XMLPropertyWriter writer = writers.createWriter(type);
				if (writer != null) {

					// When an entitlement, membership or activity participant is visited while the
					// current node is a DataObject element, the queued list element is popped so
					// the writer fills that element instead.
					if (!listProperty.isEmpty()
							&& (obj.getType().getInstanceClass().equals(
									entitlementClass == null ? entitlementClass = loadClass("com.ibm.itim.sdo.store.itim.model.ITIMEntitlement")
											: entitlementClass)
									|| obj.getType().getInstanceClass().equals(
											membershipClass == null ? membershipClass = loadClass("com.ibm.itim.sdo.store.itim.model.ITIMMembership")
													: membershipClass) || obj
									.getType().getInstanceClass().equals(
											activityParticipantClass == null ? activityParticipantClass = loadClass("com.ibm.itim.sdo.store.itim.model.ITIMActivityParticipant")
													: activityParticipantClass))
							&& currentNode.getNodeName().equals("DataObject")) {
						currentNode = (Element) listProperty.pop();
					}

					else if (!listProperty.isEmpty()
							&& obj.getType().getInstanceClass().equals(
									entitlementParameterClass == null ? entitlementParameterClass = loadClass("com.ibm.itim.sdo.store.itim.model.ITIMEntitlementParameter")
											: entitlementParameterClass)
							&& (currentNode.getNodeName().equals("entitlement")))
						currentNode = (Element) listProperty.pop();

					// Property writers from the factory handle their types and append output to
					// the current node themselves.
					writer.write(obj, property, currentNode);
				} else {

					// A primitive without a writer becomes bare text inside the current node; null
					// values add nothing.
					if (TypeMapper.isPrimitive(type)) {
						Object value = obj.get(property);
						if (value != null) {
							Node valueNode = rootNode.getOwnerDocument()
									.createTextNode(value.toString());
							currentNode.appendChild(valueNode);
						}
					} else {
						DataObject node = obj.getDataObject(property);

						// A single named child is written as a reference element; if the key was
						// already started, node and result are cleared so it is not visited again.
						if (!property.isMany() && node != null && node.getString("name") != null && node.getString("type") != null) {
							if (!listProperty.isEmpty()
									&& (obj
											.getType()
											.getInstanceClass()
											.equals(
													entitlementClass == null ? entitlementClass = loadClass("com.ibm.itim.sdo.store.itim.model.ITIMEntitlement")
															: entitlementClass) || obj
											.getType()
											.getInstanceClass()
											.equals(
													membershipClass == null ? membershipClass = loadClass("com.ibm.itim.sdo.store.itim.model.ITIMMembership")
															: membershipClass))
									&& currentNode.getNodeName().equals(
											"DataObject")) {
								currentNode = (Element) listProperty.pop();
							}

							Element propertyNode = rootNode
									.getOwnerDocument().createElement(
											property.getName());
							currentNode.appendChild(propertyNode);
							String key = getDataObjetIdentifier(node);
							if (idMap.containsKey(key)) {
								String ID = (String) idMap.get(key);
								propertyNode.setAttributeNS(XMI_URI, SDO_REF,
										"#" + ID);
							} else {
								String ID = generateId();
								idMap.put(key, ID);
								propertyNode.setAttributeNS(XMI_URI, SDO_REF,
										"#" + ID);
							}
							if(dataObjectWritten.contains(key))
							{
								node = null;
								result = null;    
							}
						} 
						// A named child not yet written is returned so the traversal visits it as
						// its own DataObject element.
						if(node != null && (node.getString("name") != null && node.getString("type") != null )){
								if (node != null)
									result = node;
						}

						else if (node != null) {
							// A nested object without name and type is written
							// inline as a child element of the current node
							Element childNode = rootNode.getOwnerDocument()
									.createElement(property.getName());
							currentNode.appendChild(childNode);
							currentNode = childNode;
							return node;
						}
					}
				}
			}
			return result;
		}

		/**
		 * Builds the key from erglobalid (when present and not the literal "null") followed by
		 * name and type; for example erglobalid "123", name "n", type "t" gives "123nt", and
		 * without erglobalid "nt".
		 */
		private String getDataObjetIdentifier(DataObject obj) {
			DataObject attributes = obj
					.getDataObject("attributes");
			String key = "";

			if (attributes != null && attributes.getString("erglobalid") != null && !attributes.getString("erglobalid").equals("null") ) {
				key = attributes.getString("erglobalid");
			}
			key = key + obj.getString("name")
					+ obj.getString("type");
			return key;
		}

		/**
		 * Reports completion unless a cancel is in progress, then restores the node saved by
		 * startDataObject.
		 */
		public void endDataObject(DataObject obj) throws SDOException {
			if( store.getEventType() != StoreProgressEvent.CANCEL_EVENT_TYPE && store.getEventType() != StoreProgressEvent.CANCEL_COMPLETED_EVENT_TYPE)
				store.setEventType(StoreProgressEvent.COMPLETED_EVENT_TYPE);

			if(obj.getType().getInstanceClass().equals(organizationContainerClass == null ? organizationContainerClass = loadClass("com.ibm.itim.sdo.store.itim.model.roots.ITIMOrganizationContainer") : organizationContainerClass))
				return;

			if (!nodes.isEmpty())
				currentNode = (Element) nodes.pop();

			// Only named objects count toward the entry size and are serialized, after which the
			// enclosing object's context is restored.
			if (obj.getString("name") != null && obj.getString("type") != null) {
				store.incrementProcessedCount();
				objectCount++;
				if (!parents.isEmpty() && !parentNodes.isEmpty()) {
					writeDataObjectsToStream(parentNode);
					objParent = (DataObject) parents.pop();
					parentNode = (Element) parentNodes.pop();
				}
			}

		}

		/**
		 * Opens the datagraph and itim wrapper that writeEndRoot closes, declaring the same
		 * namespaces the constructor sets on the DOM.
		 */
		private void writeStartRoot() throws IOException {
			String root = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><datagraph xmlns:sdo=\"commonj.sdo\" xmlns:xmi=\"http://www.omg.org/XMI\"><itim>";
			os.write(root.getBytes(UTF8));
		}

		private void writeEndRoot() throws IOException {
			String root = "</itim></datagraph>";
			os.write(root.getBytes(UTF8));

		}

		/**
		 * Serializes one DataObject element to the stream, records its id's entry number, and
		 * handles entry rollover and the closing index.
		 */
		private void writeDataObjectsToStream(Node dataObject)
				throws SDOException {
			try {
				String id = "";
				if (dataObject.getNodeName().equalsIgnoreCase("dataObject")) {
					id = ((Element) dataObject).getAttribute(XMI_ID);
					idFileNoMap.put(id, filecount + "");
				}
				Properties props = new Properties();
				props.put(OutputKeys.METHOD, "xml");
				StringWriter wr = new StringWriter();
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperties(props);
				transformer.transform(new DOMSource(dataObject),
						new StreamResult(wr));
				String xml = wr.getBuffer().toString();
				// Drops the XML declaration the transformer emits so fragments can be concatenated
				// inside one wrapper.
				xml = xml.substring(xml.indexOf("?>") + 2);
				os.write(xml.getBytes(UTF8));

				// Every 10 objects, close the current entry and start a new one
				if (objectCount == 10 && id.equalsIgnoreCase("id.0") == false) {
					writeEndRoot();
					String name = fileName;
					// Example: with filecount at 0, the tenth object closes the wrapper, opens
					// "<fileName>1.xml" and starts a fresh wrapper.
					filecount++;
					name = name + filecount;
					JarEntry entry = new JarEntry(name + ".xml");
					os.putNextEntry(entry);
					objectCount = 0;
					writeStartRoot();
				}

				// The root object finishes the output with the index entry
				if (id.equalsIgnoreCase("id.0")) {
					writeEndRoot();
					String name = "index";
					JarEntry entry = new JarEntry(name + ".properties");
					os.putNextEntry(entry);
					// The index is written as a properties file with an empty comment, mapping
					// each id to its entry number.
					idFileNoMap.store(os, "");
				}
			} catch (Exception e) {
				throw new SDOException(e.getMessage());
			}

		}

		/**
		 * Reports a start unless a cancel is in progress, then saves the current node and, for
		 * named objects, opens a new detached DataObject element.
		 */
		public void startDataObject(DataObject obj) throws SDOException {
			if( store.getEventType() != StoreProgressEvent.CANCEL_EVENT_TYPE && store.getEventType() != StoreProgressEvent.CANCEL_COMPLETED_EVENT_TYPE)
				store.setEventType(StoreProgressEvent.STARTED_EVENT_TYPE);

			if(obj.getType().getInstanceClass().equals(organizationContainerClass == null ? organizationContainerClass = loadClass("com.ibm.itim.sdo.store.itim.model.roots.ITIMOrganizationContainer") : organizationContainerClass))
				return;

			nodes.push(currentNode);

			// Only DataObject with name and type properties should be written
			// out separately into the jar file
			if (obj.getString("name") != null && obj.getString("type") != null) {
				String key = getDataObjetIdentifier(obj);
				String ID = (String) idMap.get(key);
				Element DataObjectNode = rootNode.getOwnerDocument()
						.createElement("DataObject");

				// If the dataobject has been written as a reference section then
				// create
				// an attribute which suggests that.
				if (idMap.containsKey(key)) {
					// An object already referenced keeps the id its sdo:ref attributes point to.
					String value = (String) idMap.get(key);
					DataObjectNode.setAttributeNS(SDO_URI, XMI_ID, value);
				} else if (id == 0) // For first entry write the root tags
				{
					DataObjectNode.setAttributeNS(SDO_URI, XMI_ID,
							XMI_ID + '.' + id);
					idMap.put(key, XMI_ID + '.' + id);
					try {
						writeStartRoot();
					} catch (IOException e) {
						throw new SDOException(e.getMessage());
					}
				}
				// Marks the object as written and pushes the enclosing context before making this
				// object the parent for its properties.
				dataObjectWritten.add(key);
				parents.push(objParent);
				parentNodes.push(parentNode);
				objParent = obj;
				parentNode = DataObjectNode;

				currentNode = DataObjectNode;
			}
		}
	}

	/**
	 * Constructor
	 */
	public XMIGraphWriter(XMLStore store, String selector,
			OutputStream os, String fileName) {
		this.store = store;
		this.selector = selector;
		// The cast means the stream passed in must be a JarOutputStream, otherwise the constructor
		// throws ClassCastException.
		this.os = (JarOutputStream) os;
		this.fileName = fileName;
	}

	/**
	 * Each call builds fresh criteria, so ids, counters and entry numbering start over, and the
	 * method returns true whenever the traversal does not throw.
	 */
	public boolean write(DataGraph graph, Node parent,
			TraversalCriteria criteria) throws SDOException {
		DepthFirstTraversal depth = new DepthFirstTraversal(false);
		// The caller's criteria is added before the writer's criteria in the composite.
		CompositeCriteria jc = new CompositeCriteria();
		jc.addCriteria(criteria);
		XMIWriterCriteria nodeCriteria = new XMIWriterCriteria(parent, selector);

		jc.addCriteria(nodeCriteria);

		depth.traverse(graph, jc);
		return true;

	}

	/**
	 * Resolves the class by name and rethrows a missing class as NoClassDefFoundError; the static
	 * Class fields below are filled on first use through this method.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException ne) {
			throw new NoClassDefFoundError(ne.getMessage());
		}
	}

	static Class xmiGraphWriterClass;

	static Class organizationContainerClass;

	static Class entitlementClass;

	static Class membershipClass;

	static Class activityParticipantClass;

	static Class entitlementParameterClass;
}
