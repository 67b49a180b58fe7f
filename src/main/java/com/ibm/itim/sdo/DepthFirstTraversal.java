package com.ibm.itim.sdo;

import com.ibm.itim.sdo.impl.BasicDataGraph;
import com.ibm.itim.sdo.impl.BasicDataObject;

import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;
import commonj.sdo.Property;
import commonj.sdo.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A depth-first traversal.
 */
public class DepthFirstTraversal implements Traversal {
	/**
	 * When false, the criteria still receives every callback but the returned root holds no
	 * properties.
	 */
	private boolean returnGraph = true;
	
	public DepthFirstTraversal() {
	}
	
	public DepthFirstTraversal(boolean returnGraph) {
		this.returnGraph = returnGraph;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.itim.sdo.Traversal#traverse(commonj.sdo.DataGraph, com.ibm.itim.sdo.TraversalCriteria)
	 */
	public DataGraph traverse(DataGraph graph, TraversalCriteria criteria) throws SDOException {
		// The result is a new object built from the values the criteria returns, so the source
		// graph is left unchanged.
		DataObject result = new BasicDataObject(new HashMap());

		DataObject obj = graph.getRootObject();

		// Inform the criteria
		criteria.startDataObject(obj);

		// Get object type: has the map of properties.
		Type type = obj.getType();
		List properties = type.getProperties();

		for (int i=0; i < properties.size(); i++) {
			// get the property
			Property property = (Property) properties.get(i);

			Object value = null;
			
			// visit() returns non-null for the fields that
			// the criteria wants.
			value = criteria.visit(obj, property);
			
			if (value != null) {
				// Many-valued properties are checked first, so a DataObject held by one is not
				// recursed into unless it sits inside a Collection.
				if (property.isMany()) {
					// Is this a collection?
					if (Collection.class.isAssignableFrom(value.getClass())) {
						List list = new ArrayList();
						Iterator values = ((Collection) value).iterator();

						// Data objects are traversed recursively, other values are added as they are
						while (values.hasNext()) {
							value = values.next();
							if (value instanceof DataObject) {
								// Each child is wrapped in its own graph and traversed
								// recursively; a cycle between objects recurses until the stack
								// overflows.
								DataGraph child = traverse(new BasicDataGraph((DataObject) value), criteria);
								list.add(child.getRootObject());
							}
							else {
								list.add(value);
							}
						}
						// An empty list, from an empty collection, is left unset rather than
						// stored as an empty list.
						if (list.size() > 0 && returnGraph) {
							result.setList(property, list);
						}
					}
					else {
						if (returnGraph) result.set(property, value);
					}
				}
				else {
					if (value instanceof DataObject) {
						DataGraph child = traverse(new BasicDataGraph((DataObject) value), criteria);
						if (returnGraph) result.set(property, child.getRootObject());
					}
					else {
						if (returnGraph) result.set(property, value);
					}
				}
			}
		}

		// Tell the criteria that we're done this one
		criteria.endDataObject(obj);

		// Construct the new result graph.
		return new BasicDataGraph(result);
	}
}
