package com.ibm.itim.sdo.impl;

import commonj.sdo.Property;
import commonj.sdo.Sequence;

/**
 * Every method returns an empty result: size 0, null values, false from adds, and the void methods
 * do nothing.
 */
public class BasicSequence implements Sequence {

	public BasicSequence() {
		super();
	}

	/* (non-Javadoc)
	 * @see commonj.sdo.Sequence#size()
	 */
	public int size() {
		// Always zero, so callers looping up to size() never call the index accessors.
		return 0;
	}

	/* (non-Javadoc)
	 * @see commonj.sdo.Sequence#getProperty(int)
	 */
	public Property getProperty(int index) {
		return null;
	}

	/* (non-Javadoc)
	 * @see commonj.sdo.Sequence#getValue(int)
	 */
	public Object getValue(int index) {
		return null;
	}

	/* (non-Javadoc)
	 * @see commonj.sdo.Sequence#setValue(int, java.lang.Object)
	 */
	public Object setValue(int index, Object value) {
		// Nothing is stored, and no index is checked, so no InvalidIndex is thrown.
		return null;
	}

	/* (non-Javadoc)
	 * @see commonj.sdo.Sequence#add(java.lang.String, java.lang.Object)
	 */
	public boolean add(String propertyName, Object value) {
		return false;
	}

	/* (non-Javadoc)
	 * @see commonj.sdo.Sequence#add(int, java.lang.Object)
	 */
	public boolean add(int propertyIndex, Object value) {
		return false;
	}

	/* (non-Javadoc)
	 * @see commonj.sdo.Sequence#add(commonj.sdo.Property, java.lang.Object)
	 */
	public boolean add(Property property, Object value) {
		return false;
	}

	/* (non-Javadoc)
	 * @see commonj.sdo.Sequence#add(int, java.lang.String, java.lang.Object)
	 */
	public void add(int index, String propertyName, Object value) {

	}

	/* (non-Javadoc)
	 * @see commonj.sdo.Sequence#add(int, int, java.lang.Object)
	 */
	public void add(int index, int propertyIndex, Object value) {

	}

	/* (non-Javadoc)
	 * @see commonj.sdo.Sequence#add(int, commonj.sdo.Property, java.lang.Object)
	 */
	public void add(int index, Property property, Object value) {

	}

	/* (non-Javadoc)
	 * @see commonj.sdo.Sequence#remove(int)
	 */
	public void remove(int index) {

	}

	/* (non-Javadoc)
	 * @see commonj.sdo.Sequence#move(int, int)
	 */
	public void move(int toIndex, int fromIndex) {

	}


	/* (non-Javadoc)
	 * @see commonj.sdo.Sequence#add(java.lang.String)
	 */
	public void add(String text) {
	}

	/* (non-Javadoc)
	 * @see commonj.sdo.Sequence#add(int, java.lang.String)
	 */
	public void add(int index, String text) {
	}

	/* (non-Javadoc)
	 * @see commonj.sdo.Sequence#addText(java.lang.String)
	 */
	public void addText(String text) {
	}

	/* (non-Javadoc)
	 * @see commonj.sdo.Sequence#addText(int, java.lang.String)
	 */
	public void addText(int index, String text) {
	}
}
