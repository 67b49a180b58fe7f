package com.ibm.itim.remoteservices.transformation;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.Reader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Transforms dom xml object tree into a service definition object tree
 */
public class ServiceDefTransformer {
	public static PDLogger ajc$interField$com_ibm_itim_remoteservices_transformation_ServiceDefTransformerEntryExit$__TRC;

	private Document document = null;

	private ServiceDefDescriptor serviceDefDescriptor = new ServiceDefDescriptor();

	private static PDLogger traceLogger = JLogUtil.getTraceLogger(ServiceDefTransformer.class);

	public ServiceDefTransformer(Reader r) throws SAXException, IOException {
		super();
		// External entity and DTD loading are disabled. If a feature is unsupported, the failure
		// is only traced, and parsing continues with whatever the factory defaults are.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or DTDs from the definition
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException pce) {
			traceLogger.exception(Level.DEBUG_MIN, ServiceDefTransformer.class,
					"ServiceDefTransformer", pce);
		}

		// A parse or I/O failure is traced and rethrown to the caller; only a parser configuration
		// failure is just traced, leaving the descriptor empty.
		try {
			DocumentBuilder parser = factory.newDocumentBuilder();
			InputSource inputSource = new InputSource(r);
			document = parser.parse(inputSource);
			loadDocument();
		} catch (ParserConfigurationException pce) {
			traceLogger.exception(Level.DEBUG_MIN, ServiceDefTransformer.class,
					"ServiceDefTransformer", pce);
		} catch (SAXException se) {
			traceLogger.exception(Level.DEBUG_MIN, ServiceDefTransformer.class,
					"ServiceDefTransformer", se);
			throw se;
		} catch (IOException ioe) {
			traceLogger.exception(Level.DEBUG_MIN, ServiceDefTransformer.class,
					"ServiceDefTransformer", ioe);
			throw ioe;
		}
	}

	private void loadDocument() {
		/*
		 * Get service node
		 */
		Element serviceElement = null;
		// Load document details
		NamedNodeMap attributes = document.getDocumentElement().getAttributes();
		// When an attribute appears, its value is stored under the descriptor's parameter names
		// profilename and providerfactory.
		for (int i = 0; i < attributes.getLength(); i++) {
			Node node = attributes.item(i);

			// Load values based on attribute name.
			if (node.getNodeName().equals("name")) {
				serviceDefDescriptor.addParameter("profilename", node.getNodeValue());
			}
			if (node.getNodeName().equals("erserviceproviderfactory")) {
				serviceDefDescriptor.addParameter("providerfactory", node.getNodeValue());
			}
		}

		// Type nodes load before operations and properties, but each loader writes to its own
		// descriptor fields, so the order only matters for which exception surfaces first on a
		// malformed document.
		serviceElement = document.getDocumentElement();
		// Load type nodes
		loadTypeNodes(serviceElement);
		// Load operations
		loadOperationNodes(serviceElement);
		// Load properties and protocol map values
		loadPropertyNodes(serviceElement);
	}

	/**
	 * Examines the incoming node to determine properties to load.
	 *
	 */
	private void loadTypeNodes(Element serviceElement) {

		// The category is carried between type elements, so a later type without attributes reuses
		// the previous type's category.
		String category = "";
		// Extract Type node
		NodeList typeNodes = serviceElement.getElementsByTagName("type");
		// Load each type node
		if (typeNodes != null) {
			for (int i = 0; i < typeNodes.getLength(); i++) {
				Node iNode = typeNodes.item(i);

				// get attributes for type
				NamedNodeMap attributes = iNode.getAttributes();
				if (attributes != null) {
					// getNamedItem returns null when an attribute is absent, so a type element
					// without a category attribute throws a NullPointerException here.
					category = attributes.getNamedItem("category").getNodeValue();
					readTypeAttributes(category, attributes);
				}
				// Get type children
				NodeList keyAndFormNodes = iNode.getChildNodes();
				if (keyAndFormNodes != null) {
					for (int p = 0; p < keyAndFormNodes.getLength(); p++) {
						Node pNode = keyAndFormNodes.item(p);
						// Load key information
						if (pNode.getNodeName().equals("key")) {
							NodeList fieldNodes = pNode.getChildNodes();
							if (fieldNodes != null) {
								for (int q = 0; q < fieldNodes.getLength(); q++) {
									Node qNode = fieldNodes.item(q);
									if (qNode.getNodeName().equals("field")) {
										// Only the first field under a key of a Service-category
										// type is used; for other categories the field loop runs
										// without storing anything.
										if (category != null && category.equalsIgnoreCase("Service")) {
											serviceDefDescriptor.addParameter("rdnattribute", getNodeValue(qNode));
											break;
										}
									}
								}
							}
						}
						// Load form attributes
						if (pNode.getNodeName().equals("form")) {
							Node locationNode = pNode.getAttributes().getNamedItem("location");
							if (category != null && locationNode != null) {
								if (category.equalsIgnoreCase("Service")) {
									serviceDefDescriptor.addParameter("serviceform", locationNode.getNodeValue());
								} else {
									// Any category other than Service, compared
									// case-insensitively, is treated as an account type.
									serviceDefDescriptor.addParameter("accountform", locationNode.getNodeValue());
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Concatenates the values of all direct children, not only text nodes. Element children have a
	 * null value and are skipped, so text inside nested elements is not included. With no
	 * children, this returns an empty string, never null.
	 */
	private String getNodeValue(Node node) {
		// Get any text children, this will be the value of the node.
		// If more than one text node, concatenate.
		NodeList childNodes = node.getChildNodes();
		StringBuffer value = new StringBuffer(0);
		for (int i = 0; i < childNodes.getLength(); i++) {
			if (childNodes.item(i).getNodeValue() != null) {
				value.append(childNodes.item(i).getNodeValue());
			}
		}
		return value.toString();
	}

	private void readTypeAttributes(String category, NamedNodeMap attributes) {
		if (category != null) {
			// A Service-category type must carry name, profile and location attributes; a missing
			// one makes getNamedItem return null and this throws.
			String objectclass = attributes.getNamedItem("name").getNodeValue();
			String profileName = attributes.getNamedItem("profile").getNodeValue();
			String schemaLocation = attributes.getNamedItem("location").getNodeValue();

			if (category.equalsIgnoreCase("Service")) {
				serviceDefDescriptor.addParameter("serviceclass", objectclass);
				serviceDefDescriptor.addParameter("serviceprofile", profileName);
				serviceDefDescriptor.addParameter("serviceschema", schemaLocation);
			} else {
				serviceDefDescriptor.addParameter("accountclass", objectclass);
				serviceDefDescriptor.addParameter("accountprofile", profileName);
				serviceDefDescriptor.addParameter("accountschema", schemaLocation);
			}
		}
	}

	/**
	 * Loads operations for specified element.
	 */
	private void loadOperationNodes(Element serviceElement) {

		// Get the operations
		NodeList operationNodes = serviceElement.getElementsByTagName("operation");
		// Load each operation
		for (int i = 0; i < operationNodes.getLength(); i++) {

			Node node = operationNodes.item(i);
			NamedNodeMap attributes = node.getAttributes();

			// Create operation descriptors
			ServiceDefOperation operationDesc = new ServiceDefOperation();

			// Operations without a cn attribute are skipped entirely and never reach the
			// descriptor.
			if (attributes.getNamedItem("cn") != null) {
				String cn = attributes.getNamedItem("cn").getNodeValue();
				operationDesc.setName(cn);
				// Load attributes of the operation
				NodeList children = node.getChildNodes();

				for (int p = 0; p < children.getLength(); p++) {

					Node child = children.item(p);
					String nodeName = child.getNodeName();

					if (nodeName.equals("name")) {
						String opName = getNodeValue(child);
						if (opName.length() > 0) {
							operationDesc.addOperation(opName);
						}
					}

					if (nodeName.equals("description")) {
						String description = getNodeValue(child);
						if (description.length() > 0) {
							operationDesc.description = description;
						}
					}

					if (nodeName.equals("input")) {
						// The source attribute is checked for presence, but name is dereferenced
						// directly, so an input with source and no name throws.
						if (child.getAttributes().getNamedItem("source") != null && child.getAttributes().getNamedItem("name").getNodeValue() != null) {
							String inputSource = child.getAttributes().getNamedItem("source").getNodeValue();
							String inputName = child.getAttributes().getNamedItem("name").getNodeValue();
							operationDesc.addInput(inputName, inputSource);
						}
					}

					// Load connector
					if (nodeName.equals("connector")) {
						ServiceDefConnector connectorDesc = new ServiceDefConnector();

						String connectorName = "";
						// A connector without a name attribute throws here, because getNamedItem
						// returns null before the null check on the value runs.
						if (child.getAttributes().getNamedItem("name").getNodeValue() != null) {
							connectorName = child.getAttributes().getNamedItem("name").getNodeValue();
						}
						if (!connectorName.equals("")) {
							connectorDesc.name = connectorName;
						}

						NodeList kids = child.getChildNodes();
						for (int q = 0; q < kids.getLength(); q++) {
							Node childNode = kids.item(q);
							String childNodeName = childNode.getNodeName();
							if (childNodeName.equals("parameter") || childNodeName.equals("dispatcherParameter")) {
								connectorDesc.addParameter(parseParameter(childNode));
							}
						}
						operationDesc.connectors.add(connectorDesc);
					}

					// Load parameters
					if (nodeName.equals("parameter") || nodeName.equals("dispatcherParameter")) {
						operationDesc.addParameter(parseParameter(child));
					}

					if (nodeName.equals("assemblyLine")) {
						operationDesc.setAssemblyLineLocation(getNodeValue(child));
					}
				}
				// Add the operation to the descriptor
				serviceDefDescriptor.addOperationDescriptor(operationDesc);
			}
		}
	}

	private ServiceDefParameter parseParameter(Node childNode) {
		String name = "";
		String source = "";
		String value = "";
		String paramValue = "";
		boolean dispatcherParam = false;

		String nodeName = childNode.getNodeName();
		// A parameter without a name attribute yields a ServiceDefParameter whose fields are all
		// empty strings and whose dispatcher flag is false.
		if (childNode.getAttributes().getNamedItem("name") != null) {
			name = childNode.getAttributes().getNamedItem("name").getNodeValue();
			if (childNode.getAttributes().getNamedItem("source") != null) {
				source = childNode.getAttributes().getNamedItem("source").getNodeValue();
				paramValue = getNodeValue(childNode);
			} else {

				// Load default node
				NodeList grandchildren = childNode.getChildNodes();
				for (int r = 0; r < grandchildren.getLength(); r++) {
					Node grandchild = grandchildren.item(r);
					// Look for default node
					if (grandchild.getNodeName().equals("default")) {
						paramValue = getNodeValue(grandchild);
					}
				}
			}

			// For a dispatcherParameter, value gets the concatenated text of the parameter element
			// and paramValue gets the last default element's text. For any other element,
			// paramValue takes the element's own text only when no default was found above.
			if (nodeName.equals("dispatcherParameter")) {
				dispatcherParam = true;
				// Load default node
				NodeList grandchildren = childNode.getChildNodes();
				for (int r = 0; r < grandchildren.getLength(); r++) {
					Node grandchild = grandchildren.item(r);
					// Look for default node
					if (grandchild.getNodeName().equals("default")) {
						paramValue = getNodeValue(grandchild);
						value = getNodeValue(childNode);
					}
				}
			} else if (paramValue.length() == 0) {
				paramValue = getNodeValue(childNode);
			}
		}
		// Create parameter and add it to the operation
		ServiceDefParameter parameter =
			new ServiceDefParameter(name, value, source, paramValue, dispatcherParam);
		return parameter;
	}

	/**
	 * Load properties from provided node.
	 *
	 */
	private void loadPropertyNodes(Element serviceElement) {

		// These values persist across property elements, but each is reassigned before use, so
		// nothing carries over.
		String name = "";
		String source = "";
		String value = "";

		// Load properties
		NodeList propertyNodes = serviceElement.getElementsByTagName("properties");

		// Load each property
		for (int i = 0; i < propertyNodes.getLength(); i++) {
			Node propertyNode = propertyNodes.item(i);

			NodeList children = propertyNode.getChildNodes();
			for (int p = 0; p < children.getLength(); p++) {

				Node propNode = children.item(p);
				if (propNode.getNodeName().equals("property")) {
					NamedNodeMap attributes = propNode.getAttributes();
					// A property without a name attribute throws a NullPointerException.
					name = attributes.getNamedItem("name").getNodeValue();
					if (attributes.getNamedItem("source") != null) {
						source = attributes.getNamedItem("source").getNodeValue();
					} else {
						// A null source routes the value to the plain properties map; any source
						// attribute, even an empty one, routes it to the protocol map.
						source = null;
					}

					NodeList valueNodes = propNode.getChildNodes();
					for (int q = 0; q < valueNodes.getLength(); q++) {
						Node valueNode = valueNodes.item(q);
						if (valueNode.getNodeName().equals("value")) {
							value = getNodeValue(valueNode);

							// Add property or protocol value
							if (value != null && value.length() > 0 ) {
								if (source != null) {
									serviceDefDescriptor.protocolMap.put(name, value);
								} else {
									serviceDefDescriptor.properties.put(name, value);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * get descriptor defined in this service definition
	 */
	public ServiceDefDescriptor getDescriptor() {
		// Empty if the parser could not be configured in the constructor.
		return serviceDefDescriptor;
	}

}
