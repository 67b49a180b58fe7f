package com.ibm.jvm.findroots;

/**
 * A vertex of a graph, by its index in that graph.
 */
public class Vertex {
	SimpleGraph graph;
	int index;

	Vertex(SimpleGraph graph, int index) {
		this.graph = graph;
		this.index = index;
	}

	/** the vertex id (the object address) */
	public int id() {
		// Asked of the graph on each call, not stored here.
		return graph.id(index);
	}
}
