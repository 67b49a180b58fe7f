package com.ibm.jvm.findroots;

/**
 * Called back by the depth first searches of SimpleGraph. Every method does nothing (or lets the
 * search go on) unless overridden.
 */
public abstract class Visitor {

	/** once, before the search starts */
	public void init() {
	}

	/** a vertex is entered at the given depth (the start vertex has depth 0) */
	public void enterNode(int node, int depth) {
	}

	/** a vertex is left, after all its children */
	public void exitNode(int node) {
	}

	/** an edge from parent to child is followed; first is true if child was not visited before */
	public void visitChild(int parent, int child, boolean first, int depth) {
	}

	/** each edge of a vertex again when the vertex is finished */
	public void visitChildAtExit(int parent, int child, boolean flag) {
	}

	/** whether to go on into the children of node */
	public boolean continueSearch(int node, int depth) {
		// By default the search goes into the children of every vertex.
		return true;
	}

	/** the weight that orders children when sort() is true, highest first */
	public int getCount(int node) {
		return 0;
	}

	/** whether children are visited in order of getCount */
	public boolean sort() {
		return false;
	}

	/** whether the search tracks which exit edges go down the tree */
	boolean ignoreDownEdges() {
		// Package-private, so only visitors in this package can turn it on.
		return false;
	}

	/** the value the search returns */
	public Object result() {
		// Null unless a subclass collects a result.
		return null;
	}
}
