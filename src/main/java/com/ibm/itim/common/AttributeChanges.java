package com.ibm.itim.common;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * 
 * Contains AttributeChangeOperation objects. Used to store changes that are made to 
 * attributes.
 * 
 */
public class AttributeChanges implements Serializable {

	/**
	 * Never null after construction; both constructors store a Vector owned by this object.
	 */
	private Collection collection = null;

	/**
	 * Constructs a new (empty) AttributeChanges object. 
	 */
	public AttributeChanges(){
		this.collection = new Vector();
	}

	/**
	 * Constructs a new AttributeChanges object with a Collection of attribute value changes. 
	 */
	public AttributeChanges(Collection collection){
		if(collection == null)
			this.collection = new Vector();
		else 	this.collection = new Vector(collection);
	}

	/**
	 * Returns an AttributeChangeIterator instance of this collection.
	 * @return An AttributeChangeIterator object. 
	 */
	public AttributeChangeIterator iterator(){
		return new AttributeChangeIterator(collection);
	}
	/**
	 * Adds an AttributeChangeOperation object to this collection. 
	 */
	public void add( AttributeChangeOperation element){
		// Null elements are silently ignored.
		if(element != null)	this.collection.add(element);
	}
	/**
	 * Adds all of this AttributeChangeOperation objects to this collection. 
	 */
	public void addAll(AttributeChanges changes){
		if(changes != null)
			this.collection.addAll(changes.values());
	}
	/**
	 * Returns the number of AttributeChangeOperation objects in this AttributeChanges instance. 
	 * @return The size of the AttributeChanges object.
	 */
	public int size(){
		if(collection == null) return 0;
		else 	return collection.size();
	}
	/**
	 * Returns this AttributeChanges collection. 
	 * @return The AttributeChanges collection.
	 */
	public Collection values(){
		// This is the live internal collection, not a copy; changes made through it change this
		// object.
		return collection;
	}
	
	/**
	 * Gets an AttributeChangeOperation matching the corresponding attribute name
	 * and attribute value.
	 * @param name The name of the requested attribute.
	 * @param value The value of the requested attribute.
	 * @return An AttributeChangeOperation matching the attribute name and 
	 * attribute value.
	 */
	public AttributeChangeOperation get(String name, Object value){

		// Returns the first operation in insertion order whose change data has an attribute with
		// this name holding this value; an operation without change data set throws
		// NullPointerException.
		if (name == null || value == null) { return null;}
		
		AttributeChangeIterator iterator = iterator();
		
		while (iterator.hasNext()) {
			
			AttributeChangeOperation change = iterator.next();

			Collection attributes = change.getChangeData();
			Iterator it = attributes.iterator();
			
			while (it.hasNext()) {
				
				AttributeValue attribute = (AttributeValue) it.next();
				// Names are stored lower-cased by AttributeValue, so a mixed-case name never
				// matches.
				if (attribute.getName().equals(name) && attribute.getValues().contains(value))
					return change;
				
			}
		}
		
		return null;
	}
	
	/**
	 * Gets an AttributeChangeOperation matching the corresponding attribute name.
	 * @param name The name of the requested attribute.
	 * @return An AttributeChangeOperation matching the attribute name.
	 */
	public AttributeChangeOperation get(String name){
		
		// Same search as above but on the name alone; the first match wins.
		if (name == null) { return null;}
		
		AttributeChangeIterator iterator = iterator();
		
		while (iterator.hasNext()) {
			
			AttributeChangeOperation change = iterator.next();

			Collection attributes = change.getChangeData();
			Iterator it = attributes.iterator();
			
			while (it.hasNext()) {
				
				AttributeValue attribute = (AttributeValue) it.next();
				if (attribute.getName().equals(name))
					return change;
			}
		}
		
		return null;
	}

	/**
	 * Creates a String representation of this object. 
	 * @return The String representation of this object.
	 */
	public String toString(){
		int i=1;
		StringBuffer buff = new StringBuffer();
		// Operations are numbered from 1 in insertion order.
		Iterator iter = collection.iterator();			
		while (iter.hasNext()){
			AttributeChangeOperation aco = (AttributeChangeOperation) iter.next();
			buff.append("\n" + i + ": ");
			buff.append(aco);
			i++;
		}
		return buff.toString();
	}

}
