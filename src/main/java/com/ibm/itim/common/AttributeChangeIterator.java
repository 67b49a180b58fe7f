package com.ibm.itim.common;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * 
 * Used to iterate over the AttributeChangeOperation objects in an AttributeChanges object.
 *
 */

public class AttributeChangeIterator
 {
	private Iterator iterator;
	
	/**
	 * Constructs the iterator from a Collection.
	 */
	public AttributeChangeIterator(Collection collection) 
	{
		// A null collection becomes an empty one, so hasNext is false at once instead of failing.
		if (collection == null)
		{
			collection = new Vector(); 
		}
		
		// The iterator runs over the caller's collection, not a copy, so remove changes that
		// collection and other changes to it during iteration follow its own iterator rules.
		iterator = collection.iterator();
	}
	
	/**
	 * Determines if the Iterator has another AttributeChangeOperation.
	 * @returns <code>true</code> if the Iterator has not reached the 
	 * end of the Collection.
	 */
	public boolean hasNext() {
		return iterator.hasNext();
	}
	
	/**
	 * Gets the next AttributeChangeOperation object.
	 * @returns The next object in the Collection.
	 */
	public AttributeChangeOperation next() {
		return (AttributeChangeOperation) iterator.next();
	}
                                    
	/**
	 * Removes the the object returned by most recent call to next.
	 * @exception IllegalStateException If the next method has not 
	 * returned yet or if the remove method has already been called 
	 * after the last call to the next method 
	 */
	public void remove() throws IllegalStateException {
		iterator.remove();
	}
}
