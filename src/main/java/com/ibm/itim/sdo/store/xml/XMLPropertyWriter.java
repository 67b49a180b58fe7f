/*
 * Contract for writing one DataObject property's value into a target DOM node.
 */
package com.ibm.itim.sdo.store.xml;

import com.ibm.itim.sdo.SDOException;

import commonj.sdo.DataObject;
import commonj.sdo.Property;

import org.w3c.dom.Node;

public interface XMLPropertyWriter{
	
	/**
	 * The string writer adds nothing when the value is null, yet still returns true.
	 */
	public boolean write(DataObject dobj,Property property,Node target)throws SDOException;

	

}
