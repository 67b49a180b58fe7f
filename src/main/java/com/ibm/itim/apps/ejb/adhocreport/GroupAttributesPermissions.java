package com.ibm.itim.apps.ejb.adhocreport;

/**
 * permission on one tenant for each attribute
 *
 */
public class GroupAttributesPermissions  implements Cloneable {
	// permission to single tenant for each attribute
	public int groupPermissionsST[];
	// permission to subtree tenants for each attribute
	public int groupPermissionsS[];
	// One id in single tenant; or a db URL in subtree tenants would be skipped
	public int skipDBEntryS = 0;
	public int skipDBEntryST = 0;
	/**
	 * Scope values used by the copying constructor: SINGLE or ALL.
	 */
	public static final int SINGLE = 1;
	public static final int ALL = 2;
	
	public Object clone() {
		GroupAttributesPermissions o = null;
		try {
			o = (GroupAttributesPermissions) super.clone();
		}
		catch(CloneNotSupportedException cnse) {}
		
		// The arrays are copied element by element so clones can be edited independently.
		o.groupPermissionsST = new int[this.groupPermissionsST.length]; 
		for(int i=0; i<this.groupPermissionsST.length; i++) {
			o.groupPermissionsST[i] = this.groupPermissionsST[i];
		}
		// This array is sized from groupPermissionsST; the two arrays are always built with the
		// same length.
		o.groupPermissionsS = new int[this.groupPermissionsST.length]; 
		for(int i=0; i<this.groupPermissionsS.length; i++) {
			o.groupPermissionsS[i] = this.groupPermissionsS[i];
		}
		
		return o;
	}	

	// set all to false, 0
	public GroupAttributesPermissions(String[] attribs) { 
		skipDBEntryS = 0;
		skipDBEntryST = 0;
		groupPermissionsST = new int[attribs.length];
		groupPermissionsS = new int[attribs.length];
		for (int i=0; i<attribs.length; i++) {
			groupPermissionsST[i] = 0;
			groupPermissionsS[i] = 0;
		}
	}
	
	// if SINGLE scope is desired, the gap param must be a SINGLE scope already
	public GroupAttributesPermissions(String[] attribs, GroupAttributesPermissions gap, int scope) {
		if (scope == SINGLE) {
			skipDBEntryS = 0;
		}
		else { 
			skipDBEntryS = gap.skipDBEntryS;
		}
		skipDBEntryST = gap.skipDBEntryST;
		
		int numAttribs = attribs.length;
		groupPermissionsST = new int[numAttribs];
		groupPermissionsS = new int[numAttribs];
		// gap must have at least attribs.length entries; the single-tenant permissions are copied
		// and the subtree permissions start at 0.
		for(int i=0; i<numAttribs; i++) {
			groupPermissionsST[i] = gap.groupPermissionsST[i];
			groupPermissionsS[i] = 0;
		}
	}

	public String toString() {
		StringBuffer retval = new StringBuffer();
		retval.append("skipS = " + skipDBEntryS);
		retval.append(" skipST = " + skipDBEntryST);
		// Arrays print as identity strings, not their contents.
		retval.append(" gpermsS = " + groupPermissionsS);
		retval.append(" gpermsST = " + groupPermissionsST);
		return retval.toString();
	}
	
}
