package com.ibm.itim.migration;

import commonj.sdo.DataObject;

import java.io.Serializable;

// -----------------------------------------------------------------
// Encapsulates information on individual import object that also
// exists in the target directory to be imported into.
//
// ImportConflict is a data bean that holds the conflict information
// together with the chosen resolution.
// -----------------------------------------------------------------

public class ImportConflict implements Serializable {
	
	private String _objectName;      // name of conflicting object
	private String _objectType;      // type of conflicting object
	/**
	 * Nothing in this class reads or writes _container.
	 */
	private String _container;       // does not seem to be used !
	private String _globalid;        // globalid of conflicting object
	private String _desc;            // description of conflicting object
	private String _type;            // type of match
	private boolean _existing;       // keep existing object
	private boolean _new;            // keep new object
	
	// values for _type
	public static String OBJECT_NAME = "object_name";
	/**
	 * These values go into _type, but they are not final, so any code can reassign them.
	 */
	public static String EXISTING = "existing";
	public static String NEW = "keepnew";

	/**
	 * A public field, so it can be changed directly, bypassing getDataObject.
	 */
	public DataObject obj;

	// --------------------
	// Constructor
	// --------------------
	public ImportConflict() {
	}

	// --------------------
	// Constructor with data
	// --------------------
	public ImportConflict(String objectName, String globalid, String desc, String type, DataObject obj) {
		_objectName = objectName;
		_globalid = globalid;
		_desc = desc;
		_type = type;
		// The data constructor defaults the resolution to keeping the existing object and dropping
		// the new one. The no-argument constructor leaves both flags false.
		_existing = true;
		_new = false;
		this.obj = obj;
	}

	// ---------
	// Accessors
	// ---------

	// return name of conflicting object
	public String getObjectName() {
		return _objectName;
	}	

	public boolean getExisting() {
		return _existing;
	}	

	public boolean getNew() {
		return _new;
	}	

	public String getGlobalId() {
		return _globalid;
	}	

	// return description of conflict
	public String getDescription() {
		return _desc;
	}	

	// return type of match
	public String getType() {
		return _type;
	}	

	public void setObjectName(String objectName) {
		_objectName = objectName;
	}	

	public void setExisting(boolean existing) {
		_existing = existing;
	}	

	public void setNew(boolean newflag) {
		_new = newflag;
	}

	// when both flags are true that means user has requested
	// to keep both objects 
	public void setResolution(boolean keepexisting, boolean keepnew) {
		// Both flags are set together. Both false is also accepted, and nothing here rejects it.
		_existing = keepexisting;
		_new = keepnew;
	}

	public void setGlobalId(String globalid) {
		_globalid = globalid;
	}	

	public void setDescription(String desc) {
		_desc = desc;
	}	

	public void setType(String type) {
		_type = type;
	}	

	public DataObject getDataObject() {
		return this.obj;
	}


}
