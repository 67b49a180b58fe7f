package com.ibm.itim.dataservices.ldap.filter.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

/**
 * Iterates over the parts (expressions or statements) of a filter node. Besides removing the
 * current part, it can replace it in place.
 */
public class FilterPartIterator implements Iterator {

	private ListIterator it;

	public FilterPartIterator(ArrayList elements) {
		// Works on the list itself, so remove and replace change the node's parts.
		it = elements.listIterator();
	}

	public boolean hasNext() {
		return it.hasNext();
	}

	public Object next() {
		return it.next();
	}

	public void remove() {
		it.remove();
	}

	/**
	 * Replaces the part last returned by next with the given one.
	 */
	public void replace(Object part) {
		// Valid only after next and before remove. Otherwise ListIterator throws
		// IllegalStateException.
		it.set(part);
	}
}
