package com.ibm.itim.common;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to iterate over the AttributeValue objects in a AttributeValues object.
 * 
 */

public class AttributeValueIterator{

	private Map map;
	private Iterator it;

    /**
     * Constructs an iterator from a Map.
     */
	public AttributeValueIterator(Map map){
		if (map != null) this.map = map;
		else this.map = new HashMap();
		// Iterates the keys of the given map, not a copy, and looks each value up; there is no
		// remove.
		Set keys = this.map.keySet();
		this.it = keys.iterator();
	}

    /**
     * Determines if the Iterator has another AttributeValue object. 
     * @returns true if there is another AttributeValue object.
     */    
	public boolean hasNext(){
		return it.hasNext();
	}

    /**
     * Returns the next AttributeValue object.
     * @returns The next AttributeValue object in the AttributeValues object.
     */    
    public AttributeValue next(){
        Object key = it.next();
        // Every map value must be an AttributeValue, or the cast throws ClassCastException.
        return (AttributeValue) this.map.get(key);
    }
}
