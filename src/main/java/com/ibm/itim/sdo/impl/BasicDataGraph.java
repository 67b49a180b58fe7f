package com.ibm.itim.sdo.impl;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Type;

import java.io.Serializable;

/**
 * A basic DataGraph holding a root object and a lazily created
 * ChangeSummary.
 */
public class BasicDataGraph implements DataGraph, Serializable {
	private DataObject 		root;
	private ChangeSummary	changeSummary;
	
	public BasicDataGraph() {
	}
	
	/**
	 * A null root is accepted; the traversals call getType() on the root and would fail on it.
	 */
	public BasicDataGraph(DataObject root) {
		this.root = root;
	}
	
	/**
	 * @see commonj.sdo.DataGraph#getRootObject()
	 */
	public DataObject getRootObject() {
		return this.root;
	}

	/**
	 * and setter as well
	 */
	public void setRootObject(final DataObject root) {
		this.root = root;
	}

	/**
	 * @see commonj.sdo.DataGraph#createRootObject(String, String)
	 */
	public DataObject createRootObject(String namespaceURI, String typeName) {
		// Always null; roots come in only through the constructor or setRootObject.
		return null;
	}

	/**
	 * @see commonj.sdo.DataGraph#createRootObject(Type)
	 */
	public DataObject createRootObject(Type type) {
		return null;
	}

	/**
	 * simple lazy-init of the changesummary.
	 * 
	 * @see commonj.sdo.DataGraph#getChangeSummary()
	 */
	public ChangeSummary getChangeSummary() {
		// Created once on first use and bound to this graph; it is not thread-safe.
		if (changeSummary == null) changeSummary = new BasicChangeSummary(this);
		return changeSummary;
	}
	

	/**
	 * Always returns null.
	 * @see commonj.sdo.DataGraph#getType(String, String)
	 */
	public Type getType(String uri, String typeName) {
		Type result = null;
		
		// The lookup result is discarded, so the method always returns null.
		Package.getPackage(uri);
		  
		return result;
	}

}
