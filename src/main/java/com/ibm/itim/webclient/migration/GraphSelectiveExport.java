/*
 * Turns a list of ExportItem objects into an SDO data graph for selective export. Each item
 * becomes a map with its name, container, type and isHelper flag, plus its dependents as nested
 * maps, and the maps are collected under the root key "exportList".
 */
package com.ibm.itim.webclient.migration;

import com.ibm.itim.sdo.impl.BasicDataGraph;
import com.ibm.itim.sdo.impl.BasicDataObject;

import commonj.sdo.DataGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GraphSelectiveExport {

	/**
	 * Holds the ExportItem list given at construction; getGraph reads it again on each call and
	 * builds a new graph each time.
	 */
	private List exportList = null;


	public GraphSelectiveExport(List exportList) {
		this.exportList = exportList;
	}

	/**
	 * Creates a data graph for selective export
	 * 
	 */
	public DataGraph getGraph() {
	
		DataGraph graph = null;
		
		Iterator itr = exportList.iterator();
		ArrayList list = new ArrayList();
		while(itr.hasNext()) {
			Map itemMap = new HashMap();
			ExportItem exportItem = (ExportItem) itr.next();
			
			createMap(itemMap, exportItem);
			list.add(itemMap);
		}
		Map rootObject = new HashMap();
		// The single root entry wraps the item maps in their original list order.
		rootObject.put("exportList", list);

		BasicDataObject dataObject = new BasicDataObject(rootObject);
		graph = new BasicDataGraph(dataObject);
		
		return graph;
	}
	/**
	 * Converts the export item into a map for serialization
	 * @param itemMap map to fill
	 * @param item export item to convert
	 */
	private void createMap(Map itemMap, ExportItem item) {
		itemMap.put("name", item.getName());
		if(item.getContainer()!=null) {
			itemMap.put("container",item.getContainer().get(""));
		}
		itemMap.put("type", item.getType());
		// The flag is stored as its string form, such as "true".
		itemMap.put("isHelper", item.getIsHelper()+"");
		List dependents = item.getDependents();
		if (dependents!=null) {
			List objects = new ArrayList();
				
			for(int i=0;i<dependents.size();i++){
				ExportItem exportItem = (ExportItem) dependents.get(i);
				Map map = new HashMap();
				// Recursion nests each dependent's own dependents inside its map, and an item
				// whose dependents are null gets no "dependents" key.
				createMap(map, exportItem);
				objects.add(map);
			}
			itemMap.put("dependents", objects);
		}
	}

	
}
