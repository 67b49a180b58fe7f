/*
 * Holds the attribute permissions that apply under one filter: a map of GroupAttributesPermissions
 * keyed by role DN string, plus three separate sets in the da, sup and self fields. The
 * constructor creates each set with one zero entry per attribute, and callers replace them through
 * the setters. clone() copies the role map and all three sets, so a copy can be edited
 * independently.
 */
package com.ibm.itim.apps.ejb.adhocreport;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.SystemRoleEntity;

import java.util.HashMap;
import java.util.Iterator;

/**
 * - a container of GroupAttributesPermissions objects for different groups
 * - a set of permissions for using DA and Sponsor privileges
 *
 */
public class FilterAttributePermissions implements Cloneable {
	public static final String DEFAULTFILTER = "Default";
	/**
	 * An LDAP filter that matches every entry, since every entry carries an objectclass.
	 */
	public static final String ALLOBJECTS = "(objectclass=*)";
	
	private HashMap groupPermissions;
	private GroupAttributesPermissions daPermissions = null;
	private GroupAttributesPermissions supPermissions = null;
	private GroupAttributesPermissions selfPermissions = null;
	
	public FilterAttributePermissions(String[] attribs) { 
		// All three fixed sets start non-null, and clone() calls clone() on each of them.
		this.groupPermissions = new HashMap();
		this.daPermissions = new GroupAttributesPermissions(attribs);
		this.supPermissions = new GroupAttributesPermissions(attribs);
		this.selfPermissions = new GroupAttributesPermissions(attribs);
	}

    private HashMap createClone(HashMap map) {
    		HashMap clone = new HashMap();
        	Iterator itr = map.keySet().iterator();
        	while(itr.hasNext()) {
        		String key = (String) itr.next();
        		GroupAttributesPermissions ap = (GroupAttributesPermissions) map.get(key);
        		Object apNew = ap.clone();
        		clone.put(key, apNew);
        	}
    		return clone;
    }
    
	public Object clone() {
		FilterAttributePermissions retval = null;
		try {
			retval = (FilterAttributePermissions) super.clone();
		}
		catch(CloneNotSupportedException cnse) {}
		
		// The role map is rebuilt with cloned values because super.clone() left it shared with the
		// original.
		retval.groupPermissions = createClone(this.groupPermissions);
		retval.daPermissions = (GroupAttributesPermissions) this.daPermissions.clone();
		retval.supPermissions = (GroupAttributesPermissions) this.supPermissions.clone();
		retval.selfPermissions = (GroupAttributesPermissions) this.selfPermissions.clone();
		
		return retval;
	}

	/**
	 * Both setter overloads key by the DN's string form, so permissions set through an entity are
	 * found through a DistinguishedName only when the two toString() results are equal. Setting
	 * the same key again replaces the earlier entry.
	 */
	public void setGroupPermissions(SystemRoleEntity role, GroupAttributesPermissions ap) {
		groupPermissions.put(role.getDistinguishedName().toString(), ap);
	}
	
	public void setGroupPermissions(DistinguishedName roleDN, GroupAttributesPermissions ap) {
		groupPermissions.put(roleDN.toString(), ap);
	}
	
	public void setSupPermissions(GroupAttributesPermissions sap) {
		supPermissions = sap;
	}
	
	public void setDAPermissions(GroupAttributesPermissions dap) {
		daPermissions = dap;
	}
	
	public void setSelfPermissions(GroupAttributesPermissions sap) {
		selfPermissions = sap;
	}
	
	/**
	 * Returns null when nothing was stored under the role's DN string.
	 */
	public GroupAttributesPermissions getGroupPermissions(SystemRoleEntity role) {
		return (GroupAttributesPermissions) groupPermissions.get(role.getDistinguishedName().toString());
	}
	
	public GroupAttributesPermissions getGroupPermissions(DistinguishedName roleDN) {
		return (GroupAttributesPermissions) groupPermissions.get(roleDN.toString());
	}
	
	public GroupAttributesPermissions getSupPermissions() {
		return supPermissions;
	}
	
	public GroupAttributesPermissions getDAPermissions() {
		return daPermissions;
	}
	
	public GroupAttributesPermissions getSelfPermissions() {
		return selfPermissions;
	}
	
}
