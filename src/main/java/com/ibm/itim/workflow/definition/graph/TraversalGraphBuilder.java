/*
 * Lists the callbacks TraversalDirector makes during its depth-first walk; an implementation
 * supplies each node's children, decides which of them to enter and gathers its own results.
 */
package com.ibm.itim.workflow.definition.graph;

import java.util.Iterator;

public interface TraversalGraphBuilder 
{
	public void visitNode(GraphActivity currentNode, GraphTransition precedingTransition);
	public Iterator getChildTransitions(GraphActivity currentNode);
	public boolean continueTraverseChildNode(GraphActivity currentNode, GraphTransition childTransition);
	public void skipChildNode(GraphActivity currentNode, GraphTransition childTransition);
	public void afterChildVisited(GraphActivity currentNode, GraphTransition childTransition);
	public void visitNodeAfterChildrenTraversal(GraphActivity node, GraphTransition transition);
	public void traversalCompleted();
	/**
	 * TraversalDirector never calls this; builders use it for their own bookkeeping, as
	 * VisitNodesOnceBuilder does when it visits a node.
	 */
	public Iterator getParentTransitions(GraphActivity currentNode);

}
