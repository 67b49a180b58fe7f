package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.util.DateFactory;
import com.ibm.itim.util.xml.objectstream.Importable;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * A DirectoryEntry represents an LDAP directory entry (object). The entry is
 * comprised of a DN (Distinguished Name) and a collection of attributes
 * (AttributeValues), each of which may be a multivalued string.
 */
public class DirectoryEntry implements Serializable, Importable {

	// The dn of the entry
	private DistinguishedName dn;

	// The local list of attributes for the object
	private AttributeValues dirAttributes;

	// Copy of the 'un-changed' attribute values at the time the object
	// is read from the directory so that we can compute changes
	private AttributeValues oldAttributes;

	// Map of attribute to change
	private Map changeList = new Hashtable();

	// When this entry was last modified
	private Date lastModifiedDate;

	// Pending value removals, keyed by lower case attribute name
	private Map removeList = new Hashtable();

	// Pending value additions, keyed by lower case attribute name
	private Map addList = new Hashtable();

	// Should we be doing a replace even if specific attributes have not changed?
	private boolean isReplaceAll = false;

	// Constructor for the object is not public
	protected DirectoryEntry() {
		dirAttributes = new AttributeValues();
		oldAttributes = new AttributeValues();
	}

	// Constructor for the object is not public
	protected DirectoryEntry(AttributeValues attributes) {
		if (attributes != null) {
			dirAttributes = attributes;
			// The caller's collection becomes the live attribute set; only the baseline is a
			// separate copy, so later edits are diffed against the values as first given.
			oldAttributes = new AttributeValues(attributes);
		} else {
			dirAttributes = new AttributeValues();
			oldAttributes = new AttributeValues();
		}
	}

	/**
	 * Constructs the directory entry representing the specified distinguished name and attributes.
	 * 
	 * @param dn
	 *            the distinguished name of the newly constructed entry.
	 * @param attributes
	 *            the attributes for the newly constructed entry.
	 */
	public DirectoryEntry(DistinguishedName dn, AttributeValues attributes) {
		this.dn = dn;

		if (attributes != null) {
			dirAttributes = attributes;
			oldAttributes = new AttributeValues(attributes);
		} else {
			dirAttributes = new AttributeValues();
			oldAttributes = new AttributeValues();
		}
	}

	/**
	 * Gets the distinguished name of the entry.
	 * 
	 * Null if no DN specified.
	 * 
	 * @return the distinguished name of the entry.
	 */
	public DistinguishedName getDistinguishedName() {
		return dn;
	}

	/**
	 * Set the distinguished name of this entry.
	 * 
	 * @param dn
	 *            - The distinguished name of this entry.
	 */
	protected void setDistinguishedName(DistinguishedName dn) {
		this.dn = dn;
	}

	/**
	 * Gets the set of attributes that have been defined for this entry in the directory.
	 * 
	 * Attributes are represented by <code>AttributeValue</code>.
	 * 
	 * @return the attributes that have been defined for the entry.
	 */
	public AttributeValues getAttributes() {
		return new AttributeValues(dirAttributes.values());
	}

	/**
	 * Gets the old set of attributes that are currently on the directory but have not been changed for this
	 * entry in the directory.
	 * 
	 * Attributes are represented by <code>AttributeValue</code>.
	 * 
	 * @return the attributes that have not been changed.
	 */
	public AttributeValues getOldAttributes() {
		return new AttributeValues(oldAttributes.values());
	}

	/**
	 * Replace all of the attributes in the specified entry in the directory.
	 * 
	 * Attributes are represented by <code>AttributeValue</code>.
	 * 
	 * @param attributes
	 *            the new set of attributes for the entry
	 */
	public void setAttributes(AttributeValues attributes) {
		// Once set, isReplaceAll stays true for the life of the object (clearChanges does not
		// reset it), so getChanges always sends one replace operation from then on.
		isReplaceAll = true;

		lastModifiedDate = DateFactory.getDateAdjustedForGMT();

		int inputAtrsSize = attributes.values().size();
		Map newDirAttributes = new Hashtable(inputAtrsSize);

		// Earlier adds, removes and replaces are dropped because the full replace computed below
		// supersedes them.
		changeList.clear();
		removeList.clear();
		addList.clear();

		/*
		 * Reset to unchanged entry, this is to check updates against unchanged entry and new entry to
		 * determine the final set of changes
		 */
		dirAttributes = new AttributeValues(oldAttributes);

		// Add each attribute to the internal DirectoryObject representation
		Iterator it = attributes.values().iterator();
		while (it.hasNext()) {
			AttributeValue av = (AttributeValue) it.next();
			String attrName = av.getName();

			// see if this attribute is already set locally
			AttributeValue oldAtrValue = dirAttributes.get(attrName);

			// Whatever is left in dirAttributes after this loop is an attribute that the new set
			// leaves out.
			if (oldAtrValue != null) {
				dirAttributes.remove(attrName.toLowerCase());
			}

			// We need to keep track of all the replaced attributes
			// to optimize the changes to send across to the server
			changeList.put(av.getName().toLowerCase(), av);

			// Put the entry in the new attribute collection
			newDirAttributes.put(attrName.toLowerCase(), av);
		}

		// To remove the attributes.
		it = dirAttributes.values().iterator();
		// Each leftover attribute is queued as a replace with an empty value list, which clears it
		// on the server.
		while (it.hasNext()) {
			AttributeValue av = (AttributeValue) it.next();
			// Vector(0) is an empty value list; sending a replace with no values is how an
			// attribute is cleared.
			AttributeValue newAttr = new AttributeValue(av.getName(), new Vector(0));
			changeList.put(av.getName().toLowerCase(), newAttr);
		}

		// Now set the attributes
		dirAttributes = new AttributeValues(newDirAttributes);
	}

	/**
	 * Get the attribute with the specified name.
	 * 
	 * Attributes are represented by <code>AttributeValue</code>. Null is returned if no such attribute is
	 * found.
	 * 
	 * @param name:
	 *            the name of the attribute to be returned.
	 * 
	 * @return the attribute with the specified name
	 */
	public AttributeValue getAttribute(String name) {
		// Lookup keys are lower case, so names match regardless of case; a null name throws.
		return dirAttributes.get(name.toLowerCase());
	}

	/**
	 * Add an attribute value to the object.
	 * 
	 * @param attribute :
	 *            the attribute to be added.
	 */
	public void addAttribute(AttributeValue attribute) {
		lastModifiedDate = DateFactory.getDateAdjustedForGMT();

		// The result is discarded; the call only makes a null name fail early, before any state
		// changes.
		attribute.getName();
		Collection col = attribute.getValues();
		String key = attribute.getName().toLowerCase();

		// Get the attribute stored locally
		AttributeValue oldAttr = dirAttributes.get(key);

		// Keep going to see that the values we are adding are not already there.
		Collection newValues = new Vector(col.size());

		// A new attribute is stored as the caller's object itself, so values added later also land
		// in the caller's collection.
		if (oldAttr == null) {
			dirAttributes.put(attribute);
			// We're adding the entire attr
			newValues.addAll(col);
		} else {
			// The stored value collection is modified in place and then rewrapped, so duplicate
			// values are skipped rather than added twice.
			Collection values = oldAttr.getValues();

			// We have a locally stored attribute, so for each one that
			// we're adding make sure we're not already there
			Iterator it = col.iterator();
			while (it.hasNext()) {
				Object obj = it.next();

				if (!values.contains(obj)) {
					values.add(obj);
					newValues.add(obj);
				}
			}

			AttributeValue newAttr = new AttributeValue(attribute.getName(), values);
			dirAttributes.put(newAttr);
		}

		// Now get the add list.
		if (addList.containsKey(key)) {
			AttributeValue AV = (AttributeValue) addList.get(key);
			Collection values = AV.getValues();
			Iterator e = newValues.iterator();

			while (e.hasNext()) {
				Object o = e.next();

				if (!values.contains(o)) {
					values.add(o);
				}
			}

			addList.put(key, new AttributeValue(attribute.getName(), values));
		} else {
			if (!newValues.isEmpty()) {
				addList.put(key, new AttributeValue(attribute.getName(), newValues));
			}
		}
	}

	/**
	 * Remove the attribute with the specified name.
	 * 
	 * Attributes are represented by <code>AttributeValue</code>. Nothing happens if no attribute is found with
	 * the specified name. Null is returned if no such attribute is found.
	 * 
	 * @param attributeName :
	 *            the name of the attribute to be removed.
	 * 
	 * @return the attribute that was removed
	 */
	public AttributeValue removeAttribute(String attributeName) {
		lastModifiedDate = DateFactory.getDateAdjustedForGMT();

		String removeName = attributeName;

		String key = removeName.toLowerCase();

		AttributeValue removeAttribute = getAttribute(removeName);

		// Pending adds and replaces for the attribute are discarded, and one queued removal with
		// an empty value list stands for "remove the whole attribute".
		if ((removeAttribute != null) && dirAttributes.containsKey(key)) {
			dirAttributes.remove(key);

			// Remove any pending additions for this attribute
			addList.remove(key);
			changeList.remove(key);

			// Queue a request to remove all the values of this attribute
			AttributeValue newAttr = new AttributeValue(removeName, new Vector(0));
			removeList.put(removeName.toLowerCase(), newAttr);

			return removeAttribute;
		}

		return null;
	}

	/**
	 * Remove attribute values from the attribute with the specified name.
	 * 
	 * Attributes contain a collection of values and those specified by the attribute specified in
	 * <code>attribute</code> are removed. Returns the given attribute, or null if the attribute is not set on
	 * this entry.
	 * 
	 * If the attribute doesn't already exist or if the value doesn't already exist then the removal becomes a
	 * no-op.
	 * 
	 * @param attribute :
	 *            the attribute with values to remove from the representation of the directory object.
	 * 
	 * @return the attribute that was removed
	 */
	public AttributeValue removeAttribute(AttributeValue attribute) {
		lastModifiedDate = DateFactory.getDateAdjustedForGMT();

		String removeName = attribute.getName();

		removeName = attribute.getName();
		// The name is written back unchanged. Because attribute is dereferenced here, passing null
		// throws before the null check below is reached.
		attribute.setName(removeName);

		if ((attribute != null) && (dirAttributes.containsKey(removeName.toLowerCase()))) {
			AttributeValue oldAtrValue = getAttribute(removeName);
			Collection oldValues = oldAtrValue.getValues();
			Collection removeValues = attribute.getValues();
			// The remaining values are kept in their original order; a value that is not present
			// is simply ignored.
			Collection newValues = new Vector(oldValues.size());
			Iterator it = oldValues.iterator();

			while (it.hasNext()) {
				Object obj = it.next();

				if (!removeValues.contains(obj))
					newValues.add(obj);
			}

			dirAttributes.put(new AttributeValue(removeName, newValues));

			// Modify the remove list, merging with pending removals as needed
			String key = removeName.toLowerCase();
			// Pending removals for the same attribute are merged, with each value listed once.
			if (removeList.containsKey(key)) {
				AttributeValue rAV = (AttributeValue) removeList.get(key);
				Collection values = rAV.getValues();
				Collection input = attribute.getValues();
				it = input.iterator();

				while (it.hasNext()) {
					Object o = it.next();

					if (!values.contains(o)) {
						values.add(o);
					}
				}

				removeList.put(key, new AttributeValue(attribute.getName(), values));
			} else {
				// The caller's value collection is queued as is, so a later merge adds into it.
				AttributeValue rAV = new AttributeValue(attribute.getName(), attribute.getValues());
				removeList.put(key, rAV);
			}

			return attribute;
		}

		return null;
	}

	/**
	 * Set the specified value for the specified attribute.
	 * 
	 * @param attribute :
	 *            the attribute to be set.
	 */
	public void setAttribute(AttributeValue attribute) {
		lastModifiedDate = DateFactory.getDateAdjustedForGMT();

		attribute.getName();

		String key = attribute.getName().toLowerCase();

		//
		// Set the new value.
		//
		changeList.put(key, attribute);

		dirAttributes.put(attribute);

		//
		// Remove all pending update operations for this attribute.
		//
		removeList.remove(key);

		addList.remove(key);
	}

	/**
	 * Returns a list of changes that have been performed on this object.
	 * 
	 * @return the list of changes that have been performed.
	 */
	public AttributeChanges getChanges() {
		AttributeChangeOperation changeAttr = new AttributeChangeOperation();
		AttributeChanges atrChanges = new AttributeChanges();

		// Replace-all mode ignores removeList and addList and sends only the single replace
		// operation built by setAttributes.
		if (isReplaceAll) {
			// The action codes used here are 2 for replace, 3 for remove and 1 for add; these are
			// the values passed to AttributeChangeOperation.
			changeAttr.setModificationAction(AttributeChangeOperation.REPLACE_ACTION);
			changeAttr.setChangeData(changeList.values());

			atrChanges.add(changeAttr);
			return atrChanges;
		}

		// When operations are emitted, the order is always replace, then remove, then add.
		if (!changeList.isEmpty()) {
			changeAttr.setModificationAction(AttributeChangeOperation.REPLACE_ACTION);
			changeAttr.setChangeData(changeList.values());
			atrChanges.add(changeAttr);
		}

		if (!removeList.isEmpty()) {
			AttributeChangeOperation remAttr = new AttributeChangeOperation();

			remAttr.setModificationAction(AttributeChangeOperation.REMOVE_ACTION);
			remAttr.setChangeData(removeList.values());
			atrChanges.add(remAttr);
		}

		if (!addList.isEmpty()) {
			AttributeChangeOperation addAttr = new AttributeChangeOperation();

			addAttr.setModificationAction(AttributeChangeOperation.ADD_ACTION);
			addAttr.setChangeData(addList.values());
			atrChanges.add(addAttr);
		}

		return atrChanges;
	}

	/**
	 * Return a <code>Date</code> object representating when this object was most recently modified on the
	 * directory server. This method may return null if, for example, this is a new object and has not yet been
	 * saved in the directory.
	 * 
	 * However if this object has been read from the directory then the date returned here is the timestamp
	 * associated with the object on the directory server.
	 * 
	 * @return the date this object was most recently modifed on the directory.
	 */
	public Date getLastModified() {
		// A local modification time already set here wins over the directory timestamp. Any setter
		// fills it with the current GMT-adjusted time.
		if (lastModifiedDate == null) {
			AttributeValue av = getAttribute("erlastmodifiedtime");
			if (av != null) {
				lastModifiedDate = av.getDate();
			}
		}

		return lastModifiedDate;
	}

	/**
	 * Clears all the changes that have been performed on this object. This results in removing all "add"
	 * attribute values, "remove"attribute values, and "pending"attribute changes.
	 * 
	 */
	public void clearChanges() {
		changeList.clear();
		removeList.clear();
		addList.clear();
	}

	/**
	 * Clears all pending changes for the specified attribute. This results in removing all "add"attribute
	 * values, "remove"attribute values, and "pending"attribute changes for the specified attribute.
	 * 
	 * @param attributeName :
	 *            the name of the attribute for which changes will be cleared.
	 */
	public void clearChange(String attributeName) {
		// Keys are stored in lower case, so the name is lowered before lookup.
		changeList.remove(attributeName.toLowerCase());
		removeList.remove(attributeName.toLowerCase());
		addList.remove(attributeName.toLowerCase());
	}

	/**
	 * Gets the list of object classes for which this directory entry belongs.
	 * 
	 * @return the collection of object classes for this entry.
	 */
	public Collection getObjectClasses() {
		Collection objClasses = null;
		AttributeValue value = getAttribute("objectclass");
		if (value == null) {
			objClasses = new Vector();
		} else {
			// The returned collection is the live value list of the stored attribute, so changing
			// it changes this entry.
			objClasses = value.getValues();
		}
		return objClasses;
	}

	/**
	 * Returns a String representation of the object.
	 * 
	 * The string will include the class name of the object followed by the DN if it has been set.
	 * 
	 * @return String representation of this object.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("\nClass: " + this.getClass().getName());

		DistinguishedName dn = this.getDistinguishedName();
		if (dn != null && dn.toString().length() > 0) {
			sb.append("\nDN: " + dn);
		}

		return sb.toString();
	}
}
