package com.ibm.itim.sdo.impl;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Sequence;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Logging state is cleared by beginLogging, and the shown code records nothing itself; recording
 * is done through MutableChangeSummary.
 */
public class BasicChangeSummary implements ChangeSummary, Serializable {
	
	/**
	 * A basic representation of a setting with only the value
	 * set to indicate the old value prior to it undergoing the
	 * change.
	 */
	public class BasicSetting implements Setting {
		private Property 	property;
		private Object		value;
		
		// Alternative to the Property, identifying the setting by name only
		private String 		propertyName;
		
		BasicSetting(Property property, Object value) {
			this.property = property;
			this.value = value;
		}
		
		BasicSetting(String propertyName, Object value) {
			this.propertyName = propertyName;
			this.value = value;
		}
		
		/**
		 * @see commonj.sdo.ChangeSummary$Setting#getProperty()
		 */
		public Property getProperty() {
			return property;
		}

		/**
		 * Returns the property name, if this setting was created by name.
		 */
		public String getPropertyName() {
			return propertyName;
		}

		/**
		 * @see commonj.sdo.ChangeSummary$Setting#getValue()
		 */
		public Object getValue() {
			return value;
		}

		/**
		 * @see commonj.sdo.ChangeSummary.Setting#isSet()
		 */
		public boolean isSet() {
			// Always false, whether or not a value is held.
			return false;
		}
	}
	
	/**
	 * Keyed by the changed DataObject, each value being a List of Settings with the old values.
	 */
	protected Map 		oldValues = new HashMap();
	protected List		created = new ArrayList();
	protected List		deleted = new ArrayList();
	protected HashMap	conflicts = new HashMap();// This hold the ImportConflict for each obj
	private boolean 	logging = false;
	private DataGraph 	graph;
	
	
	BasicChangeSummary(DataGraph graph) {
		this.graph = graph;
	}
	
	BasicChangeSummary() {
		this(null);
	}
	
	
	/**
	 * @see commonj.sdo.ChangeSummary#beginLogging()
	 */
	public void beginLogging() {
		// Restarting logging throws away every change recorded earlier, conflicts included.
		oldValues.clear();
		created.clear();
		deleted.clear();
		conflicts.clear();
		logging = true;
	}

	/**
	 * @see commonj.sdo.ChangeSummary#endLogging()
	 */
	public void endLogging() {
		// Stopping keeps what was recorded; only the next beginLogging clears it.
		logging = false;
	}

	/**
	 * @see commonj.sdo.ChangeSummary#isLogging()
	 */
	public boolean isLogging() {
		return logging;
	}

	/**
	 * @see commonj.sdo.ChangeSummary#getDataGraph()
	 */
	public DataGraph getDataGraph() {
		return graph;
	}

	/**
	 * Returns all the data objects changed/created/deleted.
	 * (the ordering of the objects does not have any meaning.) 
	 * @see commonj.sdo.ChangeSummary#getChangedDataObjects()
	 */
	public List getChangedDataObjects() {
		// An object that is both changed and created or deleted shows up more than once.
		List result = new ArrayList();
		
		// fill the result with the old values, which make up the changed Data Objects
		Iterator it = oldValues.keySet().iterator();
		while (it.hasNext()) {
			result.add(it.next()); 
		}

		// add the created objects
		it = created.iterator();
		while (it.hasNext()) {
			result.add(it.next()); 
		}

		// add the deleted objects
		it = deleted.iterator();
		while (it.hasNext()) {
			result.add(it.next()); 
		}

		return result;		
	}

	/**
	 * @see commonj.sdo.ChangeSummary#isCreated(DataObject)
	 */
	public boolean isCreated(DataObject dataObject) {
		// List lookup goes by equals(), in time linear in the number of created objects.
		return created.contains(dataObject);
	}

	/**
	 * @see commonj.sdo.ChangeSummary#isDeleted(DataObject)
	 */
	public boolean isDeleted(DataObject dataObject) {
		return deleted.contains(dataObject);
	}


	/**
	 * Returns a List of Settings for the given DataObject
	 * @see commonj.sdo.ChangeSummary#getOldValues(DataObject)
	 */
	public List getOldValues(DataObject dataObject) {
		// Returns null for an object with no recorded changes, not an empty list.
		return (List) oldValues.get(dataObject);
	}
	
	/**
	 * Returns the HashMap of ImportConflict entries, keyed by the
	 * conflict key built for each deleted object.
	 */
	public HashMap getConflicts()
	{
		// The live map is returned, so a caller's changes show up in this summary.
		return conflicts;
	}

	/**
	 * @see commonj.sdo.ChangeSummary#isModified(DataObject)
	 */
	public boolean isModified(DataObject dataObject) {
		return oldValues.containsKey(dataObject);
	}

	/**
	 * @see commonj.sdo.ChangeSummary#getRootObject()
	 */
	public DataObject getRootObject() {
		return graph == null ? null : graph.getRootObject();
	}

	/**
	 * Returns the recorded old value of the property, or null when none was recorded.
	 * @see commonj.sdo.ChangeSummary#getOldValue(DataObject, Property)
	 */
	public Setting getOldValue(DataObject dataObject, Property property) {
		List settings = getOldValues(dataObject);
		if (settings != null) {
			Iterator it = settings.iterator();
			while (it.hasNext()) {
				BasicSetting setting = (BasicSetting) it.next();
				if (property.equals(setting.getProperty())
						|| property.getName().equals(setting.getPropertyName())) {
					return setting;
				}
			}
		}
		return null;
	}

	/**
	 * Old containers are not recorded.
	 * @see commonj.sdo.ChangeSummary#getOldContainer(DataObject)
	 */
	public DataObject getOldContainer(DataObject dataObject) {
		return null;
	}

	/**
	 * Old containment properties are not recorded.
	 * @see commonj.sdo.ChangeSummary#getOldContainmentProperty(DataObject)
	 */
	public Property getOldContainmentProperty(DataObject dataObject) {
		return null;
	}

	/**
	 * Sequences are not recorded.
	 * @see commonj.sdo.ChangeSummary#getOldSequence(DataObject)
	 */
	public Sequence getOldSequence(DataObject dataObject) {
		return null;
	}

	/**
	 * Sets the recorded old values back on the changed objects and forgets all changes; created
	 * and deleted objects are only forgotten.
	 * @see commonj.sdo.ChangeSummary#undoChanges()
	 */
	public void undoChanges() {
		Iterator objects = oldValues.keySet().iterator();
		while (objects.hasNext()) {
			DataObject dataObject = (DataObject) objects.next();
			Iterator settings = ((List) oldValues.get(dataObject)).iterator();
			while (settings.hasNext()) {
				BasicSetting setting = (BasicSetting) settings.next();
				if (setting.getProperty() != null) {
					dataObject.set(setting.getProperty(), setting.getValue());
				} else {
					dataObject.set(setting.getPropertyName(), setting.getValue());
				}
			}
		}
		oldValues.clear();
		created.clear();
		deleted.clear();
		conflicts.clear();
	}
}
