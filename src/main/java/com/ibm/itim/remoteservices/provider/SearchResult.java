/*
 * Holds one found entry's DN, object classes and attribute values exactly as given, with getters
 * and a readable toString.
 */
package com.ibm.itim.remoteservices.provider;

import com.ibm.itim.common.AttributeValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * One entry found on a resource: its distinguished name, object classes and attributes.
 */
public class SearchResult implements Serializable {

	private String dn;

	private Collection objectClasses;

	private AttributeValues attributeValues;

	public SearchResult(String dn, Collection objectClasses, AttributeValues attributeValues) {
		this.dn = dn;
		this.objectClasses = objectClasses;
		this.attributeValues = attributeValues;
	}

	/**
	 * An entry with a single object class.
	 */
	public SearchResult(String dn, String objectClass, AttributeValues attributeValues) {
		// Starts from a new ArrayList so the single class can be added next; the other constructor
		// keeps the caller's collection itself.
		this(dn, new ArrayList(), attributeValues);
		objectClasses.add(objectClass);
	}

	public String getDN() {
		return dn;
	}

	public Collection getObjectClasses() {
		return objectClasses;
	}

	public AttributeValues getAttributeValues() {
		return attributeValues;
	}

	public String toString() {
		// Null fields print as "null"; the collection and AttributeValues give their own toString
		// text.
		return "dn: " + dn + ", objectclasses: " + objectClasses + ", attributes: " + attributeValues;
	}
}
