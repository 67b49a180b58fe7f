package com.ibm.itim.sdo;

import commonj.sdo.DataGraph;

/**
 * A traversal is used to walk a given datagraph and call back the criteria
 * to construct a new DataObject representation.
 * 
 **/
public interface Traversal {
	/**
	 * Perform the traversal
	 * @param graph		the graph to traverse
	 * @param criteria	the criteria to satisfy the traversal by
	 * @return the traversed graph based on the criteria
	 * @throws SDOException
	 */
	public DataGraph traverse(
		final DataGraph graph,
		final TraversalCriteria criteria)
		throws SDOException;
	
}
