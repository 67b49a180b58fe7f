package com.ibm.itim.sdo.util;

import commonj.sdo.DataObject;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Date;
import java.util.List;

/**
 * A view over a list of plain objects that hands out each element as a DataObject made by an
 * ObjectFactory. Simple values (strings, numbers, booleans, characters, dates) and elements that
 * already are DataObjects are handed out as they are. Changes go through to the wrapped list.
 */
public class FactoryList extends AbstractList implements Serializable {

	private List list;

	private ObjectFactory factory;

	public FactoryList(List list) {
		this(list, new ObjectFactory());
	}

	public FactoryList(List list, ObjectFactory factory) {
		this.list = list;
		this.factory = factory;
	}

	public Object get(int index) {
		Object element = list.get(index);
		// Null, DataObjects and simple values are passed through. Anything else is handed to the
		// factory on every get, not only on the first.
		if (element == null || element instanceof DataObject || element instanceof String
				|| element instanceof Number || element instanceof Boolean
				|| element instanceof Character || element instanceof Date) {
			return element;
		}
		return factory.create(element);
	}

	public int size() {
		return list.size();
	}

	/**
	 * Writes go to the wrapped list as given, without wrapping or unwrapping.
	 */
	public Object set(int index, Object element) {
		return list.set(index, element);
	}

	public void add(int index, Object element) {
		list.add(index, element);
	}

	public Object remove(int index) {
		return list.remove(index);
	}
}
