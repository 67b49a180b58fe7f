package com.ibm.itim.sdo;

import com.ibm.itim.sdo.impl.BasicDataGraph;
import com.ibm.itim.sdo.impl.BasicDataObject;

import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A Breadth First Traversal implementation of Traversal.
 */
public class BreadthFirstTraversal implements Traversal {
	
	// FIFO queue of the data objects still to be processed.
	private class EdgeQueue {
		/**
		 * Only the head of the list is ever taken, so objects leave in the order they were put.
		 */
		private List fifo = new ArrayList();
		
		public EdgeQueue() {
		}
		
		public boolean isEmpty() {
			return fifo.isEmpty();
		}
		
		public boolean put(DataObject obj) {
			return(fifo.add(obj));
		}
		
		public DataObject get() {
			// Peeks at the head without removing it; on an empty queue the list throws
			// IndexOutOfBoundsException.
			return (DataObject) fifo.get(0);
		}
		
		public DataObject remove() {
			// Removing index 0 shifts the rest of the list, so each dequeue costs time linear in
			// the queue length.
			return (DataObject) fifo.remove(0);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.sdo.Traversal#traverse(commonj.sdo.DataGraph, com.ibm.itim.sdo.TraversalCriteria)
	 */
	public DataGraph traverse(
		final DataGraph graph,
		final TraversalCriteria criteria)
		throws SDOException {
		
		// Create the empty result instance.
		Map result =
			new HashMap();
			
		// Keep a hold of only the DOs to process
		EdgeQueue queue = new EdgeQueue();	
		// The result map of each queued DO.
		Map results = new IdentityHashMap();
		
		// Push the root onto the queue
		DataObject obj = graph.getRootObject();
		// A null root is queued as is and fails on getType() inside the loop.
		queue.put(obj);
		results.put(obj, result);

		// There is no visited set, so an object reachable twice is processed twice and a cycle
		// never ends.
		while (!queue.isEmpty()) {
		    // get the object.
			obj = queue.remove();
			Map objResult = (Map) results.get(obj);
			
			// Inform the criteria
			criteria.startDataObject(obj);
			
			
			// Get object type: has the map of properties.
			Type type = obj.getType();
			List properties = type.getProperties();
			
			for (int i=0; i < properties.size(); i++) {
				// get the property
				Property property = (Property) properties.get(i);
				
				// visit() returns non-null for the fields that
				// the criteria wants.
				Object value = criteria.visit(obj, property);
				
				// A null from visit() means the criteria skips the property, so nothing is queued
				// or set for it.
				if (value != null) {
					// Enqueue other new graphs to be examined.
					if (value instanceof DataObject) {
						// Only a single DataObject value is queued; a many-valued Collection is
						// set but its members are not walked.
						queue.put((DataObject) value);
						results.put(value, new HashMap());
						value = results.get(value);
					}

					// Record the value in the DO's own result.
					objResult.put(property.getName(), value);
				}
			}
			
			// Tell the criteria that we're done this one
			criteria.endDataObject(obj);
		}
		
		// Construct the new result graph.
		return new BasicDataGraph(new BasicDataObject(result));
	}
}
