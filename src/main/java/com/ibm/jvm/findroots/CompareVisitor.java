package com.ibm.jvm.findroots;

/**
 * Visitor for a search that walks two subgraphs side by side (SimpleGraph.dfsCompare).
 */
public abstract class CompareVisitor extends Visitor {

	/** whether the two vertices just entered match */
	public abstract boolean compare(int node1, int node2);
}
