package com.ibm.itim.sdo.impl;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.migration.ImportConflict;
import com.ibm.log.PDLogger;

import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Property;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * @see com.ibm.itim.sdo.impl.BasicChangeSummary
 */
public class MutableChangeSummary extends BasicChangeSummary implements Serializable {
    /*
     * Name of this class
     */
    private static final String CLASS_NAME = MutableChangeSummary.class.getName();
    /*
     * Logger for trace information
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(MutableChangeSummary.class);	
    
	/**
	 * Maps an object to the DN of its container. Only the first DN
	 * added for an object is kept.
	 */
	private HashMap containerDNs = new HashMap();
	
	/**
	 * Maps an object (a DO or unique string ID) to its DN. Only the first
	 * DN added for an object is kept.
	 */
	private HashMap ObjectDNs = new HashMap();
	
	// Names used to read the details needed to create ImportConflict entries
	private String NAME = "name";
	private String ATTRIBUTES = "attributes";
	private String GLOBALID = "erglobalid";
	private String DESC = "description";
	private String TYPE = "type";
	
	
	/**
	 * Service Id used when a service is imported
	 */
	private long serviceId;

	

	public MutableChangeSummary(DataGraph graph) {
		super(graph);
	}
	
	public MutableChangeSummary() {
		super();
	}
	
	/**
	 * Notifies the change summary that a new data object has been created
	 * @param obj DataObject
	 */
	public void setCreated(DataObject obj) {
		// While logging is off, creations are dropped silently.
		if (super.isLogging()) {
			this.created.add(obj);
		}
	}

	/**
	 * Notifies the change summary that a data object has been deleted
	 * @param obj DataObject
	 */
	public void setDeleted(DataObject obj) {
		if (super.isLogging()) {
			// The object is recorded before its conflict entry, and both happen only while
			// logging.
			this.deleted.add(obj);
			createImportConflict(obj);
		}
	}
	
	/**
	 * Notifies the change summary that a data object has been changed.
	 * @param obj DataObject
	 * @param values List of "old value" objects
	 */
	public void setChanged(DataObject obj, List values) {
		if (super.isLogging()) {
			// A second call for the same object replaces the earlier list of old values.
			super.oldValues.put(obj, values);
		}
	}
	
	public List getDeleted() {
		// The live list is returned, so callers can change what this summary holds.
		return super.deleted;
	}
	
	public List getCreated() {
		return super.created;
	}
	
	public BasicSetting createBasicSetting(Property property, Object value) {
		BasicSetting setting = new BasicSetting(property,value);			
		return setting;
	}	
	
	public BasicSetting createBasicSetting(String property, Object value) {
		BasicSetting setting = new BasicSetting(property,value);			
		return setting;
	}	
			
	/**
	 * Stores the container DN for the given object, unless one is already stored.
	 *  
	 * @param object the DO corresponding to the user profile object
	 * @param DN the corresponding DN of the user profile object
	 */
	public void addContainer(Object object, String DN) {
		// The first DN put in for an object wins; later calls for it are ignored.
		if (!containerDNs.containsKey(object)) {
			containerDNs.put(object, DN);
		}
	}
	
	/**
	 * getContainerDN returns the DN corresponding to the key that is passed in 
	 * 
	 * @param object the key from which the DN is sought
	 */
	public String getContainerDN(Object object) {
		return ((String)containerDNs.get(object));
	}
	
	/**
	 * addObject stores a DO and its corresponding DN, unless a DN is already
	 * stored for that object.
	 *  
	 * @param object the DO corresponding to the deleted object
	 * @param DN the corresponding DN of the deleted object
	 */
	public void addObject(Object object, Object DN) {
		// The first DN put in for an object wins; later calls for it are ignored.
		if (!ObjectDNs.containsKey(object)) {
			ObjectDNs.put(object, DN);
		}
	}
	
	/**
	 * getObjectDN returns the DN corresponding to the key that is passed in
	 *                Object should either be passed in as a DO or unique string ID 
	 * 
	 * @param object the key from which the DN is sought
	 * @return the object's DN
	 */
	public Object getObjectDN(Object object) {
		return (ObjectDNs.get(object));
	}
	
	/**
	 * getDeletedObjectKeys returns the key set 
	 * @return the keys
	 */
	public Set getDeletedObjectKeys() {
		// The live key set of the object-to-DN map; removing a key also removes its entry.
		return ObjectDNs.keySet();
	}
	
	
	private void createImportConflict(DataObject dataobject) {
		// Called from setDeleted to record an ImportConflict for the deleted DataObject.
		
		// Make sure the dataobject is not a Helper Object
		String isHelperObject = dataobject.getString("isHelperObject");
		// Only an explicit "false" is recorded; a missing flag or any other value makes no
		// conflict.
		if ( (isHelperObject != null) && (isHelperObject.equals("false")))
		{
			StringBuffer key = new StringBuffer();

			String name = dataobject.getString(NAME);
			DataObject attr = dataobject.getDataObject(ATTRIBUTES);
			String globalID = "";
			String desc = "";
			String type = "";
			
			if (attr != null)
			{
				String temp = attr.getString(GLOBALID);
				// The literal string "null" is treated as absent.
				if ( temp != null && (!temp.equals("null")))
				{
					globalID = temp;
					key.append(globalID);	
					temp = null;
				} 
				
				temp = attr.getString(DESC);
				if ( temp != null && (!temp.equals("null")))
				{
					desc = temp;
					temp = null;
				} 				

			}
			
			// Must handle the fact that there may be no attributes, 
			// but a description must still be obtained
			if (desc.equals("")) {
				String temp = dataobject.getString(DESC);
				// A description of exactly "[description: null]" is treated as absent.
				if ( temp != null && (!temp.equals("[description: null]")))
				{
						desc = temp;
				}
			}
			
			
			String objType = dataobject.getString(TYPE);
			if (objType != null)
			{
			  type = objType;
			  objType = null;
			}


			// For this type the key and the conflict use actualName in place of name.
			if (type.equalsIgnoreCase("lifecycleoperation"))
			{
				name = dataobject.getString("actualName");
			}
			
			// The key is the global ID followed by the name, e.g. "123"+"Alice" gives "123Alice";
			// a null name appends "null".
			key.append(name);
			
			// A later conflict with the same key replaces the earlier one in the map.
			ImportConflict conf = new ImportConflict(name, globalID, desc, type, dataobject);
			
			// Add the conflict to the HashMap
			
			super.conflicts.put(key.toString(), conf);
		}

		
	}
	
	/**
	 * @return the service id
	 */
	public long getServiceId() {
		return serviceId;
	}

	/**
	 * @param serviceId the service id
	 */
	public void setServiceId(long serviceId) {
		this.serviceId = serviceId;
	}
}
