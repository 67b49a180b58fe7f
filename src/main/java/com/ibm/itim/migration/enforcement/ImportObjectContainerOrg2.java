/*
 * Serializable holder pairing a new object with an optional old one; the one-argument constructor
 * leaves the old object null, and either value can be replaced later through its setter.
 */
package com.ibm.itim.migration.enforcement;

import java.io.Serializable;

public class ImportObjectContainerOrg2 implements Serializable {

	private static final long serialVersionUID = -1310964951652617014L;

	private Object newObject = null;
	
	private Object oldObject = null;

	public ImportObjectContainerOrg2(Object newObj, Object oldObj) {

		newObject = newObj;
		oldObject = oldObj;
	}
	
	public ImportObjectContainerOrg2(Object newObj) {

		newObject = newObj;

	}
	
	public Object getNewObject(){
		return newObject;
	}
	
	public Object getOldObject(){
		return oldObject;
	}
	
	public void setNewObject(Object object) {
		this.newObject = object;
	}

	public void setOldObject(Object object) {
		this.oldObject = object;
	}
}
