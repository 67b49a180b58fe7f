package com.ibm.itim.dataservices.model;

import com.ibm.itim.common.formModel.TextUtility;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 *
 * This class represents a single AccessRight in <code>ACIItem</code>.
 * A single AccessRight is a set of Permissions applied to a target in specific scope and to principals.
 *
 * @see ACIItem
 */
public class AccessRight implements Serializable{
	
	/**
	 * specify the access rights scope of applying to a single object
	 */
	public static final String SINGLE_SCOPE = "single";
	/**
	 * specify the access rights scope of applying to the target object and its subordinates
	 */
	public static final String SUBTREE_SCOPE = "subtree";
	
	private static final int INIT_PRINCIPALS_SIZE   = 12;
	private static final int INIT_PERMISSIONS_SIZE   = 12;

	private String name;
	private String scope;
	private String target;
	private Collection roleDNs;
	private String filter;
	/**
	 * Both sets are HashSets, so duplicates are dropped and XML element order is unspecified.
	 */
	private Collection principals = new HashSet(INIT_PRINCIPALS_SIZE);
	private Collection permissions = new HashSet(INIT_PERMISSIONS_SIZE);


	/**
	 * Gets the name of the access right.
	 * @return a String object representing the name of the access right.
	 */
	public String getName() {
		return name;
	}
	/**
	 * Sets the name of the access right.
	 * 
	 * @param name a String object representing the name of the access right.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Gets the target object class of this access right.
	 * 
	 * @return a String object representing the target object classes.
	 */
	public String getTarget() {
		return target;
	}
	/**
	 * Sets the target object class of this access right.
	 * 
	 * @param target a String objects representing the target object classes.
	 */
	public void setTarget(String target) {
		this.target = target;
	}
	/**
	 * Gets a collection of Permission objects. 
	 * @return the collection of Permissions of this access right.
	 */
	public Collection getPermissions() {
		// The fields start non-null, so these lazy branches run only if a field is set to null.
		// The returned collection is the live field, and callers add to it directly.
		if (permissions == null) {
			permissions = new Vector(0);
		}
		return permissions;
	}
	/**
	 * Gets the roles of this AccessRight.
	 * @return a collection of String objects representing role DN.
	 */
	public Collection getRoles() {
		// No setter exists for roles, so entries are added through this returned live set.
		if (roleDNs == null) {
			roleDNs = new HashSet();
		}
		return roleDNs;
	}
	/**
	 * Gets the principals of this AccessRight.
	 * @return a collection of String objects representing relationship principal DNs.
	 */
	public Collection getPrincipals() {
		if (principals == null) {
			principals = new HashSet();
		}
		return principals;
	}
	/**
	 * Gets the scope of this access right. The values are the static
	 * string constant in this class.
	 * 
	 * @return the String obejct representing the scope of the access right.
	 */
	public String getScope() {
		return scope;
	}
	/**
	 * Sets the scope of this access right. The possible values are
	 * the static string constants defined in this class.
	 * 
	 * @param scope A String object to be used as the scope of this access right. 
	 */
	public void setScope(String scope) {
		this.scope = scope;
	}

	/**
	 * Gets the search filter that limits the target.
	 * @return a String object representing a filter that limits the target.
	 */
	public String getFilter() {
		return filter;
	}
	
	/**
	 * Sets a filter string as a search filter to limit the target.
	 * @param filter a String object representing a filter that limits the target.
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}
	
	/**
	 * Retrieves the AccessRight details in the XML format.
	 * 
	 * @return a String object representing the AccessRight details in the XML format.
	 */
	String toXML() {

		StringBuffer xmlsb = new StringBuffer();

		// constructs XML here
		xmlsb.append( new StringBuffer().append("<AccessRight name=\"").append(
				TextUtility.escapeSpecialCharacters(getName()))
				.append('"').append(" scope=").append('"').append(
				String.valueOf(getScope())).append('"').append(">")
				.toString());

		// constructs XML for target
		xmlsb.append("<target>");
		// target is inserted without escaping.
		xmlsb.append(new StringBuffer().append("<objectclass>").append(target)
				.append("</objectclass>").toString());
		if (filter != null) {
			// The filter goes into CDATA so that characters such as < and & need no escaping.
			xmlsb.append(new StringBuffer().append("<filter><![CDATA[").append(
					filter).append("]]></filter>").toString());
		}
		xmlsb.append("</target>");

		// constructs XML for principals
		xmlsb.append("<principals>");

		// Roles
		if (roleDNs != null) {
			for (Iterator iroles = roleDNs.iterator(); iroles.hasNext(); /* no increment */) {
				xmlsb.append(new StringBuffer().append("<systemRole>").append(
						TextUtility.escapeSpecialCharacters((String) iroles.next())).append("</systemRole>")
						.toString());
			}
		}
		// Relationship
		if (principals != null) {
			for (Iterator iprincipals = principals.iterator(); iprincipals
					.hasNext(); /* no increment */) {
				xmlsb.append(new StringBuffer().append("<relationship>").append(
						TextUtility.escapeSpecialCharacters((String) iprincipals.next())).append(
				"</relationship>").toString());
			}
		}

		xmlsb.append("</principals>");

		// constructs XML for permissions
		if (permissions != null) {
			for (Iterator ipermissions = permissions.iterator(); ipermissions
					.hasNext(); /* no increment */) {
				// Every element must be a Permission, or the cast throws ClassCastException.
				Permission p = (Permission) ipermissions.next();
				String spermission = p.toXML();
				xmlsb.append(spermission);
			}
		}

		xmlsb.append("</AccessRight>");
		String xmlString = xmlsb.toString();
		return xmlString;
	}
}
