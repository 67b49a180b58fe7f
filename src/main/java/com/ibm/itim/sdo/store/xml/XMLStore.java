package com.ibm.itim.sdo.store.xml;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.ConfigurationException;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.TraversalCriteria;
import com.ibm.itim.sdo.impl.BasicDataGraph;
import com.ibm.itim.sdo.impl.BasicDataObject;
import com.ibm.itim.sdo.reflect.PropertyIntrospectorFactory;
import com.ibm.itim.sdo.store.Store;
import com.ibm.itim.sdo.store.StoreEvent;
import com.ibm.itim.sdo.store.StoreEventAction;
import com.ibm.itim.sdo.store.StoreEventListener;
import com.ibm.itim.sdo.store.StoreProgressEvent;
import com.ibm.itim.sdo.util.TypeMapper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarInputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * An implementation of a Store which writes DataGraphs as XML to an output
 * stream and reads them back from an XML input stream or from the bulk data
 * store of a service.
 * 
 * @see com.ibm.itim.sdo.store.Store
 */
public class XMLStore implements Store{

	private static PDLogger logger = JLogUtil.getTraceLogger(XMLStore.class);
	public static final String XSD_URI = "http://www.w3.org/2001/XMLSchema";
	public static final String XSD_SCHEMA = "schema";
	
	public static final String SDO_URI = "commonj.sdo";
	public static final String SDO_ROOT = "datagraph";
	
	public static final String ITIM_NODE_ID = "id.0";
	public static final String TARGET_NS = "com.ibm.itim.sdo.store.xml.targetns";

	
	private InputStream istrm;
	private OutputStream ostrm;
	private Document dom;
	private long serviceId;
	
	private String fileName;
	
	/**
	 * Shared by all instances; the features set in the static block below apply to every parse and
	 * every new document.
	 */
	private static DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
	
	private static TransformerFactory transformerFactory = TransformerFactory.newInstance();
	
	static{
		// Keep external entities and external DTDs out of parsed input
		try{
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (ParserConfigurationException e) {
			// the parser does not support these features; its defaults apply
		}
		// Registering here means any Node handed to BasicDataObject can be introspected before the
		// first store is used.
		PropertyIntrospectorFactory.registerIntrospector(
			Node.class,
			new NodeIntrospector());
	}
	private Properties props;
	
	/**
	 * One event object is reused for every notification, so listeners see its step count keep
	 * growing across calls.
	 */
	private StoreProgressEvent event = new StoreProgressEvent();
	private List listeners;
	private Element root;
		
	/**
	 * Creates a new instance with the specified configuration parameters.
	 * @param istrm
	 * @param ostrm
	 */
	
	public XMLStore(InputStream istrm, OutputStream ostrm){

		this.istrm = istrm;
		this.ostrm = ostrm;
	}
	
	/**
	 * Creates a new instance with the specified configuration parameters.
	 * @param ostrm
	 * @param filename
	 */
	public XMLStore(OutputStream ostrm, String filename){
		
		this.ostrm = ostrm;
		this.fileName = filename;
	}
	
	/**
	 * Creates a new instance with the specified configuration parameters.
	 * @param istrm
	 */
	public XMLStore(InputStream istrm) {
		this.istrm = istrm;
	}
	
	/**
	 * Creates a new instance with the specified configuration parameters.
	 * @param istrm
	 * @param id
	 */
	public XMLStore(JarInputStream istrm, long id) {
		this.istrm = istrm;
		this.serviceId = id;
	}
	/**
	 * Creates a new instance bound to the bulk data service with the given id.
	 * @param id
	 */
	public XMLStore(long id) {
		this.istrm = null;
		this.serviceId = id;
	}
	/**
	 * Closes the input stream if there is one, and the ouput stream if there is
	 * one.
	 * 
	 * @see com.ibm.itim.sdo.store.Store#close()
	 */
	public void close() {
		if (istrm != null) {
			try {
				istrm.close();
			} catch (IOException e) {
				logger.exception(
					Level.DEBUG_MIN,
					this,
					"Couldn't close the input stream",
					e);
			}
		}
		if (ostrm != null) {
			try {
				ostrm.close();
			} catch (IOException e) {
				logger.exception(
					Level.DEBUG_MIN,
					this,
					"Couldn't close the output stream",
					e);
			}
		}
	}

	/**
	 * Delegates to TypeMapper so the notion of primitive matches the rest of the SDO layer.
	 */
	boolean isPrimitive(Type type){
		return TypeMapper.isPrimitive(type);
	}
	
	/**
	 * A type counts as a collection when its instance class is any Collection subtype, not only
	 * List.
	 */
	boolean isCollection(Type type){
		return Collection.class.isAssignableFrom(type.getInstanceClass());
	}
	

	/**
	 * Returns the <code>Document</code> held by this store.
	 * 
	 * <p>If a Document has not been created up to this point, a new empty one
	 * is created.</p>
	 * @return
	 * @throws ConfigurationException 
	 */
	private Document getDocument() throws SDOException{
		
		// Lazily created once; a later read() replaces it with the parsed document.
		if(dom == null){
			try{
				dom = builderFactory.newDocumentBuilder().newDocument();
			}
			catch (ParserConfigurationException e) {
				throw new ConfigurationException("Couldn't create XML Parser",e);
			}
		}
		return dom;
	}
		
	private Node getSchemaNode() throws SDOException{
		Node result = null;
		Document dom = getDocument();
		// Throws NullPointerException on a fresh empty document, since it has no document element
		// yet.
		Element root = dom.getDocumentElement();
		// Only the first schema element is reused; one is appended to the root when none exists.
		NodeList nodes = root.getElementsByTagNameNS(XSD_URI,XSD_SCHEMA);
		if(nodes == null || nodes.getLength() == 0){
			result = dom.createElementNS(XSD_URI,XSD_SCHEMA);
			root.appendChild(result);
		}
		else{
			result = nodes.item(0);
		}
		return result;
	}
	/**
	 * Initializes the Store with the specified configuration parameters.
	 * 
	 * @see com.ibm.itim.sdo.store.Store#init(java.util.Properties)
	 */
	public void init(Properties props) throws SDOException {
		this.props = props;
		

	}
	
	

	/**
	 * Walks the properties of the DataObject's Type; no schema content is
	 * written yet.
	 * @param obj The DataObject containing the Type information.
	 * @throws SDOException 
	 */
	private void updateSchema(DataObject obj) throws SDOException{
		Type type = obj.getType();
		List props = type.getProperties();
		for(Iterator it = props.iterator();it.hasNext();){
			Property property = (Property)it.next();
			
		}
	}
	
	
	/**
	 * Writes the supplied DataGraph as XML to the configured output stream,
	 * using the given selector and traversal criteria.
	 *  
	 * @see com.ibm.itim.sdo.store.Store#create(String, commonj.sdo.DataGraph,
	 *      com.ibm.itim.sdo.TraversalCriteria)
	 */
	public DataGraph create(String selector, DataGraph graph, TraversalCriteria criteria) throws SDOException {
		
		if(ostrm == null)
			throw new ConfigurationException("No output stream configured");
		// Return value is discarded.
		graph.getRootObject();
		Node root = getDocument();
		// The graph is serialized through an XMI writer against this store's document, so the
		// document is created first.
		XMLGraphWriter writer = new XMIGraphWriter(this,selector,ostrm,fileName);
		writer.write(graph,root,criteria);
		return graph;
	}

	/**
	 * A null criteria is passed straight through to the writer.
	 */
	public DataGraph create(String selector, DataGraph graph) throws SDOException {
		return create(selector,graph,null);
	}

	
	
	
	
	
	

	/**
	 * Creates a new DataGraph rooted at this store's document.
	 */
	public DataGraph create() throws SDOException {
		
		return new BasicDataGraph(new BasicDataObject(getDocument()));
		
	}

	/**
	 * Reads a new DataGraph for the given selector, either by parsing the
	 * input stream configured upon construction of this store or, when a
	 * service id is set, from that service's bulk data store.
	 * @see com.ibm.itim.sdo.store.Store#read(String)
	 */
	public DataGraph read(String selector) throws SDOException {

		DataGraph result = null;
		// A store needs either a stream or a non-zero service id; id 0 means no bulk data service.
		if (istrm == null && serviceId == 0) {
			throw new ConfigurationException("No inputstream available");
		}

		try {
			// A plain stream is parsed only when no service id is set; with an id, the bulk store
			// is used even if a stream is given.
			if (serviceId == 0 && istrm != null) {
				dom = builderFactory.newDocumentBuilder().parse(istrm);
			}
			else if (serviceId != 0) {
				XMLDataManager bulkDataStore = XMLDataManager.getInstance(serviceId);
				// The stream may be null here when the store was built from an id alone.
				dom = bulkDataStore.load(istrm);
			}
			BasicDataObject obj = new BasicDataObject(dom.getDocumentElement());
			// The selector picks the root object of the new graph out of the loaded document.
			result = new BasicDataGraph(obj.getDataObject(selector));
		} catch (SAXException e) {
			throw new SDOException(e.getMessage(), e);
		} catch (IOException e) {
			throw new SDOException(e.getMessage(), e);
		}
		catch (ParserConfigurationException e) {
			throw new SDOException(e.getMessage(), e);
		}
	return result;
	}

	public DataGraph traverse(String selector, TraversalCriteria criteria) throws SDOException {
		
		return null;
	}

	public DataGraph update(String selector, DataGraph graph) throws SDOException {
		return null;
	}

	public void incrementProcessedCount() throws SDOException {
		
		// Each processed item advances the step by one and fires a notification immediately.
		event.setCurrentStep(event.getCurrentStep() + 1);
		notifyListeners(event);
	}

	public int getEventType() {
		return event.getEventType();
	}

	/**
	 * Listeners are told of every event type change, including the change to 5 made below.
	 */
	public void setEventType(int eventType) throws SDOException {
		
		event.setEventType(eventType);
		notifyListeners(event);
	}

	public void addEventListener(StoreEventListener listener) throws SDOException {
		if(listeners == null){
			listeners = new ArrayList();
		}
		listeners.add(listener);

	}

	public void removeEventListener(StoreEventListener listener) throws SDOException {
		if (listeners != null) {
			listeners.remove(listener);
		}

	}

	/**
	 * Notifies this store's listeners of a new event.
	 * @param e Event to notify listeners of.
	 */
	protected void notifyListeners(StoreEvent e) throws SDOException {
		if (listeners != null) {
			for (Iterator it = listeners.iterator(); it.hasNext();) {
				StoreEventListener listener = (StoreEventListener) it.next();
				StoreEventAction action = listener.handleEvent(e);
				// Rethrows the exception carried by the event itself, so it stops the remaining
				// listeners from running.
				if (action == StoreEventAction.ABORT_EXCEPTION) {
					throw e.getException();
				} else if (
					action == StoreEventAction.ABORT_SILENT
						&& (event.getEventType() == StoreProgressEvent.COMPLETED_EVENT_TYPE
							|| event.getEventType() == StoreProgressEvent.STARTED_EVENT_TYPE)) {
					event.setEventType(StoreProgressEvent.CANCEL_EVENT_TYPE);
				}
			}
		}
	}
	/*
	 * @see com.ibm.itim.sdo.store.Store#removeAll()
	 */
	public void removeAll() throws SDOException {
		// Clears all bulk data for this store's service id, including 0 when none was set.
		XMLDataManager bulkDataStore = XMLDataManager.getInstance(serviceId);
		bulkDataStore.unload();
	}
}
