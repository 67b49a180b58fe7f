/*
 * Extends StoreEvent with access to a changed data object. getDataGraph reads the graph from that
 * object; the created and deleted checks return false and getOldValues returns null.
 */
package com.ibm.itim.sdo.store;

import com.ibm.itim.sdo.SDOException;

import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;

import java.util.List;

public class StoreChangeEvent extends StoreEvent {

	private DataObject obj;
	
	public StoreChangeEvent() {
	}

	public DataGraph getDataGraph() throws SDOException
	{
		return obj.getDataGraph();
	}

	public DataObject getChangedDataObject() throws SDOException
	{
		return obj;
	}

	boolean isCreated() throws SDOException
	{
		return false;
	}

	boolean isDeleted() throws SDOException
	{
		return false;
	}

	public List getOldValues() throws SDOException
	{
		return null;
	}
}
