/*
 * Keeps an insertion-ordered key/value table: vec holds keys in order and ht maps each key to its
 * value. Every public method is synchronized so the two stay in step, and add refuses a key
 * already present, so the first value stored for a key wins.
 */
package com.ibm.itim.remoteservices.provider.itdiprovider.servicedef;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.PDLogger;

import java.util.Hashtable;
import java.util.Vector;

public class SearchableVector {
	public static final String version = "$Id: SearchableVector.java,v 1.2 2005/05/14 11:26:47 devuser1 Exp $"; //$NON-NLS-1$
	public static final String CLASS_NAME = SearchableVector.class.getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	
	Vector vec = new Vector();
	Hashtable ht = new Hashtable();
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(CLASS_NAME+"{\n"); //$NON-NLS-1$

		for ( int i=0; i<vec.size(); i++ ) {
			Object key = vec.get(i);
			sb.append(key+"="); //$NON-NLS-1$
			Object value = ht.get(key);
			sb.append(value);
			sb.append("\n"); //$NON-NLS-1$
		}
		
		sb.append("}\n"); //$NON-NLS-1$
		return sb.toString();
	}
	public synchronized Object get(int index) {
		Object ret = null;
		
		// Looks up the key at that position, then its value; an out-of-range index throws from
		// Vector.get.
		Object key = vec.get(index);
		ret = get(key);
		
		return ret;
	}
	
	public synchronized Object get(Object key) {
		Object ret = ht.get(key);
		
		return ret;
	}
	
	public synchronized Object remove(int index) {
		Object ret = null;
		
		Object key = vec.remove(index);
		ret = ht.remove(key);
		
		return ret;
	}

	public synchronized Object remove(Object key) {
		Object ret = ht.remove(key);
		// Removes the key from the map and its first equal entry from the order list.
		vec.remove(key);
		
		return ret;
	}
	
	public synchronized boolean add (Object key,Object value,int index) {
		boolean ret = true;
		// A key counts as present when ht holds a value for it; a negative index appends, e.g. the
		// -1 passed by the shorter add overloads.
		if ( null != ht.get(key) ) {
			ret = false;
		} else {
			if ( index >= 0 ) {
				vec.add(index,key);
			} else {
				vec.add(key);
			}
			ht.put(key,value);
			ret = true;
		}
		return ret;
	}
	
	public synchronized boolean add (Object key,Object value) {
		return add(key,value,-1);
	}

	public synchronized boolean add (Object key) {
		return add(key,key,-1);
	}
	
	public synchronized int size() {
		int ret = 0;
		ret = vec.size();
		return ret;
	}

}
