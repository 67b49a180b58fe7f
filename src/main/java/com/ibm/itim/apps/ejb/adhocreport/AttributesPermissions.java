/*
 * Holds a list of attribute names and, keyed by filter string, one FilterAttributePermissions for
 * each filter, whose permission arrays are sized to that list. The constructor seeds the map with
 * a zero-permission entry for the given filter. clone() rebuilds the map with cloned values, so
 * editing a copy's per-filter permissions leaves the source unchanged.
 */
package com.ibm.itim.apps.ejb.adhocreport;

import java.util.HashMap;
import java.util.Iterator;

/**
 * limited attribute permissions
 * 
 */
public class AttributesPermissions implements Cloneable{
	// attribute names
	private String[] attribs;
	// FilterAttributePermissions keyed by the filter
	private HashMap filterPermissions;
	
	public AttributesPermissions(String filter, String[] attribs) {
		FilterAttributePermissions gap = new FilterAttributePermissions(attribs);
		// Copies the names into a new array, so later writes to the caller's array do not alter
		// this list; the initial entry was sized from the caller's array just before.
		this.attribs = new String[attribs.length];
		for(int i=0; i<attribs.length; i++) {
			this.attribs[i] = attribs[i];
		}
		this.filterPermissions = new HashMap();
		addFilterAttributePermissions(gap, filter);
	}
	
	public String[] getAttributes() {
		return attribs;
	}
	
	public HashMap getFilterAttributePermissions() {
		return filterPermissions;
	}
	
	public FilterAttributePermissions getFilterAttributePermissions(String filter) {
		return (FilterAttributePermissions) filterPermissions.get(filter);
	}
	
	/**
	 * HashMap.put replaces any entry already stored under the same filter.
	 */
	public void addFilterAttributePermissions(FilterAttributePermissions fap, String filter) {
		filterPermissions.put(filter, fap);
	}
	
    private HashMap createClone(HashMap map) {
    		HashMap clone = new HashMap();
        	Iterator itr = map.keySet().iterator();
        	while(itr.hasNext()) {
        		String key = (String) itr.next();
        		FilterAttributePermissions ap = (FilterAttributePermissions) map.get(key);
        		Object apNew = ap.clone();
        		clone.put(key, apNew);
        	}
    		return clone;
    }
    
	public Object clone() {
		AttributesPermissions retval = null;
		try {
			retval = (AttributesPermissions) super.clone();
		}
		catch(CloneNotSupportedException cnse) {}
		
		// super.clone() copied fields by reference, so the attribs array stays shared while the
		// map gets cloned values.
		retval.filterPermissions = createClone(this.filterPermissions);
		
		return retval;
	}	
}
