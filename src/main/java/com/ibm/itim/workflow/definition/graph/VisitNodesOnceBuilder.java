/*
 * Walks forward from a start node along post transitions, entering each node only once, and
 * collects every node it reaches along with all incoming transitions of those nodes.
 */
package com.ibm.itim.workflow.definition.graph;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class VisitNodesOnceBuilder implements TraversalGraphBuilder {
	
	GraphActivity startNode = null;
	/**
	 * Keyed by the map key of each node's id.
	 */
	Map visitedNodesMap=new HashMap();
	/**
	 * Keyed by transition ID, so a transition seen from both of its ends is stored only once.
	 */
	Map allTransitionMap = new HashMap();
	
	
	public VisitNodesOnceBuilder(GraphActivity startNode) {
		super();
		this.startNode = startNode;
	}

	public void visitNode(GraphActivity currentNode,
			GraphTransition precedingTransition) {
		addToVisitedNodeMap(currentNode.getId(), currentNode);
		// Incoming transitions are recorded even when they come from nodes this walk never
		// reaches.
		Iterator transIt = getParentTransitions(currentNode);
		while (transIt.hasNext()) {
			GraphTransition trans = (GraphTransition) transIt.next();
			allTransitionMap.put(trans.getID(), trans);
		}
	}

	public void skipChildNode(GraphActivity currentNode,
			GraphTransition childTransition) {
	}

	public void afterChildVisited(GraphActivity currentNode,
			GraphTransition childTransition) {
	}

	public boolean continueTraverseChildNode(GraphActivity currentNode,
			GraphTransition childTransition) {
		// containsValue scans all stored nodes. For A→B, A→C and B→C, C is entered through B, and
		// A→C is later skipped because C is already stored.
		boolean result= !visitedNodesMap.containsValue(childTransition.getToNode());
		return(result);
	}


	public Map getVisitedNodesMap() {
		return visitedNodesMap;
	}

	public Map getVisitedTransitionMap() {
		return allTransitionMap;
	}

	public GraphActivity getStartNode() {
		return startNode;
	}

	public Iterator getChildTransitions(GraphActivity currentNode) {
		return currentNode.getPostTransitions().iterator();
	}
	
	public Iterator getParentTransitions(GraphActivity currentNode) {
		return currentNode.getPreTransitions().iterator();
	}	

	public void visitNodeAfterChildrenTraversal(GraphActivity node,
			GraphTransition transition) {
	}

	public void traversalCompleted() {
	}
	
	private void addToVisitedNodeMap(String id, GraphActivity activity) {
		visitedNodesMap.put(GraphActivity.getMapKey(id), activity);
	}
}
