package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.util.ObjectCloner;
import com.ibm.itim.util.xml.objectstream.Importable;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * <code>DirectoryObject</code> represents an LDAP directory entry (object). The entry is comprised of a DN
 * (Distinguished Name) and a collection of attributes (AttributeValues), each of which may be a multivalued
 * string.
 * 
 * Note that the String name for a DirectoryObject must be used with caution because while the value for an
 * object's <code>Name</code> is not necessarily unique within the directory, it may be unique within a given
 * list of objects (accounts, for example). A DN should be used to uniquely identify an object.
 */
public class DirectoryObject extends DirectoryEntry implements Importable, ProtectedObject, Serializable {

	// The name of the object
	private String name;

	// Map of semantic names to attribute names - may be null
	private Map mapAttrNames;

	// The profile this entry uses
	private String profileName;

	// The DN of the tenant associated with the object
	private DistinguishedName tenantDN;

	// The name to use for getName on a mapped object
	private String nameAttribute = null;

	public static final String ATTR_ACCESS_RIGHT = "eracl";

	public static final String ATTR_LIFECYCLE_ENABLE = "erLifecycleEnable";

	// Constructor for the object is not public
	protected DirectoryObject(String profileName) {
		super();
		this.profileName = profileName;
	}

	/*
	 * Constructor for an object without a profile name or DN.
	 */
	protected DirectoryObject() {
		super();
	}

	// Constructor for the object is not public
	protected DirectoryObject(String profileName, AttributeValues customAttributes) {
		super(customAttributes);
		this.profileName = profileName;
	}

	// Constructor for the object is not public
	protected DirectoryObject(DistinguishedName dn, String profileName, String name,
			AttributeValues customAttributes, Map mapAttrs) {
		super(dn, customAttributes);
		this.name = name;
		this.mapAttrNames = mapAttrs;
		this.profileName = profileName;
	}

	/**
	 * Return the name of the object.
	 * 
	 * If a name attribute is set and that attribute has a value on this object, that value is returned.
	 * Otherwise the name explicitly set on the object is returned if it is not empty, and failing that the
	 * full DN as a string. May return null if none of these is available.
	 * 
	 * @return the name of the object.
	 */
	public String getName() {
		String objName = null;

		// A name attribute that is set but has no value on this object falls back to the stored
		// name, then to the DN.
		if (this.nameAttribute != null) {
			AttributeValue av = getAttribute(this.nameAttribute);
			if (av != null) {
				return av.getString();
			}
		}

		if (this.name != null && this.name.length() > 0) {
			objName = this.name;
		} else {
			DistinguishedName dn = getDistinguishedName();

			if (dn != null) {
				objName = dn.toString();
			}
		}

		return objName;
	}

	/**
	 * Sets the attribute whose value is returned by <code>getName</code>.
	 * 
	 * The name to pass in is the attribute name; it is looked up through the same name mapping as
	 * <code>getAttribute</code>.
	 * 
	 * @param nameAttribute
	 *            : the directory attribute to use as the value for getName.
	 */
	protected void setNameAttribute(String nameAttribute) {
		this.nameAttribute = nameAttribute;
	}

	/**
	 * Gets the name attribute that is used to derive the name of this object.
	 * 
	 * @return the attribute to use in order to derive a name for the object.
	 */
	public String getNameAttribute() {
		return this.nameAttribute;
	}

	/**
	 * Returns the Access Rights on this object.
	 * 
	 * @return Collection of the XML strings of the access rights on the object represented by this
	 *         <code>DirectoryObject</code>.
	 */
	public Collection getAccessRights() {
		// Null values are skipped. Any value that is not a String causes a ClassCastException.
		Collection result = new HashSet(0);
		AttributeValue erAclValue = getAttribute(ATTR_ACCESS_RIGHT);

		if (erAclValue != null) {
			Collection accessRightXMLs = erAclValue.getValues();
			Iterator accessRightXMLIt = accessRightXMLs.iterator();
			while (accessRightXMLIt.hasNext()) {
				String accessRight = (String) accessRightXMLIt.next();
				if (accessRight != null) {
					result.add(accessRight);
				}
			}
		}
		return result;
	}

	/**
	 * Sets the Access Rights associated with the object represented by this <code>DirectoryObject</code>.
	 * 
	 * @param rights
	 *            : The set of <code>AccessRight</code> objects.
	 * 
	 */
	public void setAccessRights(Collection rights) {
		// from this Collection, get the erAcl values
		Collection xmlValues = new HashSet();
		Iterator it = rights.iterator();
		while (it.hasNext()) {
			AccessRight ar = (AccessRight) it.next();
			String xml = getAcessRightXML(ar);
			xmlValues.add(xml);
		}

		// create an access right from this
		AttributeValue erACL = new AttributeValue(ATTR_ACCESS_RIGHT, xmlValues);
		// super.setAttribute bypasses the name mapping, so "eracl" is always written under that
		// exact name. Duplicate XML strings collapse because the values are collected in a
		// HashSet.
		super.setAttribute(erACL);
	}

	/**
	 * Returns the internal representation of the attributes for this object.
	 * 
	 * @return AttributeValues representing the internal attributes of this object (with attribute names not
	 *         mapped to semantic values).
	 */
	public AttributeValues getRawAttributes() {
		return super.getAttributes();
	}

	/**
	 * Gets the internal map of semantic names to attribute names.
	 * 
	 * @return the internal map of semantic names to attribute names - may be null.
	 */
	public Map getMapAttributeNames() {
		return this.mapAttrNames;
	}

	/**
	 * Get the set of attributes that have been defined for this entry in the directory.
	 * 
	 * Attributes are represented by <code>AttributeValue</code>.
	 * 
	 * @return the attributes that have been defined for the entry
	 * @see AttributeValue
	 */
	public AttributeValues getAttributes() {
		AttributeValues dirAtrs = super.getAttributes();

		// Attributes are copied under their semantic names only when that name differs from the
		// mapped one. The entry under the directory name is kept as well, so both names appear.
		if (this.mapAttrNames != null) {
			Collection keys = mapAttrNames.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				String semAttr = (String) it.next();
				String mapAttr = (String) mapAttrNames.get(semAttr);
				/*
				 * no mapping is needed if there's a 1:1 mapping -- that is, a semAttr=mapAttr and there is a
				 * corresponding mapAttr in the attributes
				 */
				if ((!semAttr.equals(mapAttr)) && dirAtrs.containsKey(mapAttr.toLowerCase())) {
					AttributeValue attr = dirAtrs.get(mapAttr.toLowerCase());

					// We need a deep copy of the attributes, not a shallow copy
					AttributeValue newAttr = (AttributeValue) ObjectCloner.deepCopy(attr);
					newAttr.setName(semAttr);
					dirAtrs.put(newAttr);
				}

			}
		}

		return dirAtrs;
	}

	/**
	 * This method returns a copy of the attributes of this object, with mapped attributes also stored under
	 * their semantic names. The renamed attributes are cloned to avoid side effects from renaming attributes.
	 * 
	 * @return the copy of the attributes of the entry as a <code>AttributeValues</code> object
	 */
	public AttributeValues getMappedAttributes() {
		AttributeValues dirAtrs = super.getAttributes();

		if (this.mapAttrNames != null) {
			Collection keys = mapAttrNames.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				String semAttr = (String) it.next();
				String mapAttr = (String) mapAttrNames.get(semAttr);

				// Unlike getAttributes, identical mappings are also copied; putting the clone back
				// just replaces the entry.
				if (dirAtrs.containsKey(mapAttr.toLowerCase())) {
					AttributeValue attr = (AttributeValue) ObjectCloner.deepCopy(dirAtrs.get(mapAttr.toLowerCase()));
					attr.setName(semAttr);
					dirAtrs.put(attr);
				}
			}
		}
		return dirAtrs;
	}

	/**
	 * This method returns a copy of the unchanged attributes of this object, or of the current attributes if
	 * there are no unchanged ones, with mapped attributes also stored under their semantic names. The renamed
	 * attributes are cloned to avoid side effects from renaming attributes.
	 * 
	 * @return the copy of the attributes of the entry as a <code>AttributeValues</code> object
	 */
	public AttributeValues getOldMappedAttributes() {
		AttributeValues dirAtrs = super.getOldAttributes();

		// With no baseline recorded, the current attributes are used instead, so the result can
		// include unsaved edits.
		if (dirAtrs == null || dirAtrs.size() == 0) {
			dirAtrs = super.getAttributes();
		}

		if (this.mapAttrNames != null) {
			Collection keys = mapAttrNames.keySet();
			Iterator it = keys.iterator();
			while (it.hasNext()) {
				String semAttr = (String) it.next();
				String mapAttr = (String) mapAttrNames.get(semAttr);

				if (dirAtrs.containsKey(mapAttr.toLowerCase())) {
					AttributeValue attr = (AttributeValue) ObjectCloner.deepCopy(dirAtrs.get(mapAttr.toLowerCase()));
					attr.setName(semAttr);
					dirAtrs.put(attr);
				}
			}
		}
		return dirAtrs;
	}

	/**
	 * Replace all of the attributes in the specified entry in the directory.
	 * 
	 * Attributes are represented by <code>AttributeValue</code>.
	 * 
	 * @param attributes
	 *            the attributes of the entry as a <code>AttributeValues</code>
	 */
	public void setAttributes(AttributeValues attributes) {
		AttributeValues mappedAttributes = null;

		if (this.mapAttrNames == null) {
			super.setAttributes(attributes);
		} else {
			// We have to re-map all of the names back again
			mappedAttributes = new AttributeValues();

			Iterator it = attributes.values().iterator();
			while (it.hasNext()) {
				AttributeValue av = (AttributeValue) it.next();
				String attrName = av.getName();
				// The map is keyed by lower-case semantic names. Names with no mapping are passed
				// through as they are.
				String mapAttrName = (String) mapAttrNames.get(attrName.toLowerCase());

				if (mapAttrName != null) {
					av = new AttributeValue(mapAttrName, av.getValues());
				}

				mappedAttributes.put(av);
			}

			super.setAttributes(mappedAttributes);
		}

	}

	/**
	 * Get the attribute with the specified name.
	 * 
	 * Attributes are represented by <code>AttributeValue</code>.
	 * 
	 * @param name
	 *            the name of the attribute
	 * 
	 * @return the attribute with the specified name
	 * @see AttributeValue
	 */
	public AttributeValue getAttribute(String name) {
		// Without a mapping the name goes straight through. A mapped semantic name is turned into
		// the directory name before the lower-case lookup.
		String attrName = "";
		if (this.mapAttrNames == null) {
			attrName = name;
		} else {
			if (this.mapAttrNames.containsKey(name.toLowerCase())) {
				attrName = (String) this.mapAttrNames.get(name.toLowerCase());
			} else {
				attrName = name;
			}
		}

		return super.getAttribute(attrName.toLowerCase());
	}

	/**
	 * Add an attribute value to the entry's local representation.
	 * 
	 * @param attribute
	 *            the new <code>AttributeValue</code> to be added
	 */
	public void addAttribute(AttributeValue attribute) {
		AttributeValue av = attribute;
		String attrName = attribute.getName();

		// Each mutator converts a semantic name into its directory name before delegating, so the
		// change lists only ever hold directory names.
		if (this.mapAttrNames != null && this.mapAttrNames.containsKey(attrName.toLowerCase())) {
			attrName = (String) this.mapAttrNames.get(attrName.toLowerCase());
			av = new AttributeValue(attrName, av.getValues());
		}

		super.addAttribute(av);
	}

	/**
	 * Remove the attribute with the specified name.
	 * 
	 * 
	 * @param attributeName
	 *            the name of the attribute to be removed
	 * 
	 * @return the attribute that was removed
	 */
	public AttributeValue removeAttribute(String attributeName) {
		String removeName = attributeName;
		
		if (this.mapAttrNames != null && this.mapAttrNames.containsKey(attributeName.toLowerCase())) {
			removeName = (String) this.mapAttrNames.get(attributeName.toLowerCase());
		}
		
		return super.removeAttribute(removeName);
	}

	/**
	 * Remove attribute values from the attribute with the specified name.
	 * 
	 * Attributes contain a collection of values and those specified by the attribute specified in
	 * <code>attribute</code> are removed.
	 * 
	 * If the attribute doesn't already exist or if the value doesn't already exist then the removal becomes a
	 * no-op.
	 * 
	 * @param attribute
	 *            the attribute with values to remove from the representation of the directory object.
	 * 
	 * @return the attribute that was removed
	 */
	public AttributeValue removeAttribute(AttributeValue attribute) {
		AttributeValue av = attribute;
		String removeName = attribute.getName();

		if (this.mapAttrNames != null && this.mapAttrNames.containsKey(removeName.toLowerCase())) {
			removeName = (String) this.mapAttrNames.get(removeName.toLowerCase());

			av = new AttributeValue(removeName, av.getValues());
		}

		return super.removeAttribute(av);
	}

	/**
	 * Set the specified value for the specified attribute.
	 * 
	 * @param attribute
	 *            the attribute to be set
	 */
	public void setAttribute(AttributeValue attribute) {
		AttributeValue av = attribute;
		String attrName = attribute.getName();

		if (this.mapAttrNames != null && this.mapAttrNames.containsKey(attrName.toLowerCase())) {
			attrName = (String) this.mapAttrNames.get(attrName.toLowerCase());

			av = new AttributeValue(attrName, av.getValues());
		}

		super.setAttribute(av);
	}

	/**
	 * Gets all the authorization owners of the object contained in this entry.
	 * 
	 * @return the Collection of AuhtorizationOwner objects for this entry.
	 */
	public Collection getAuthorizationOwners() {
		Collection authOwners = new Vector(0);
		AttributeValue authAttr = getAttribute("erauthorizationowner");

		if (authAttr != null) {
			Collection owners = authAttr.getValues();
			Iterator it = owners.iterator();
			while (it.hasNext()) {
				// create a new AuthorizationOwner
				String value = (String) it.next();
				// Each stored value is reparsed and normalized as a DN.
				DistinguishedName authOwnerDN = new DistinguishedName(value);
				AuthorizationOwner authOwner = new AuthorizationOwner(authOwnerDN);
				authOwners.add(authOwner);
			}
		}

		return authOwners;
	}

	/**
	 * Set all the authorization owners of the object contained in this entry.
	 * 
	 * @param owners:
	 *            A Collection of AuhtorizationOwner objects.
	 */
	public void setAuthorizationOwners(Collection owners) {
		// we need to convert AuthorizationOwner to String
		Collection authValues = new Vector();
		Iterator it = owners.iterator();

		while (it.hasNext()) {
			AuthorizationOwner authOwner = (AuthorizationOwner) it.next();
			String value = authOwner.getOwnerDistinguishedName().getAsString();
			authValues.add(value);
		}

		AttributeValue authAttr = new AttributeValue("erauthorizationowner",
				authValues);
		// This writes directly under "erauthorizationowner", without going through the name
		// mapping.
		super.setAttribute(authAttr);
	}

	/**
	 * Returns the DN of the tenant associated with this object.
	 * 
	 * @return the DistinguishedName of the tenant that this object belongs to. may return null if this
	 *         directory object does not have a tenant associated with it.
	 */
	public DistinguishedName getTenantDN() {
		return this.tenantDN;
	}

	/**
	 * Sets the tenant DN associated with this object.
	 * 
	 * @param tenantDN
	 *            the tenant DN associated with this object.
	 */
	public void setTenantDN(DistinguishedName tenantDN) {
		this.tenantDN = tenantDN;
	}

	/**
	 * Gets the name of the profile of this object.
	 * 
	 * @return the name of the profile. may be null.
	 */
	public String getProfileName() {
		return this.profileName;
	}

	/**
	 * Sets the profile name for this object.
	 * 
	 * @param profileName
	 *            the name of the profile to set.
	 */
	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	/**
	 * Method returns true if the object represented by this <code>DirectoryObject</code> is enabled for
	 * lifecycle management.
	 * 
	 * @return true if lifecycle enabled on the object, false otherwise.
	 */
	public boolean isLifecycleDefined() {
		boolean isDefined = false;
		AttributeValue av = getAttribute(ATTR_LIFECYCLE_ENABLE);
		if (av != null) {
			// A missing attribute counts as not enabled.
			isDefined = av.getBoolean();
		}
		return isDefined;
	}

	/**
	 * Private method to get an XML representation of an AccessRight object to set as the erAcl attribute for
	 * this object.
	 * 
	 * @param accessRight
	 *            : the AccessRight object whose XML representation to return.
	 * 
	 * @return String containing the XML representation of the access right.
	 */
	private String getAcessRightXML(AccessRight accessRight) {
		return accessRight.toXML();
	}

	/**
	 * Returns a String representation of the object, followed by its name if it has one.
	 * 
	 * @return String representation of this object.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString());

		String name = getName();
		if (name != null && name.length() > 0) {
			sb.append("\nName: " + name);
		}

		return sb.toString();
	}

}
