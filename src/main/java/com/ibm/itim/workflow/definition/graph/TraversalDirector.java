/*
 * Runs a recursive depth-first walk that calls a builder's hooks before and after each node and
 * around each child transition, leaving the builder to decide which children to follow.
 */
package com.ibm.itim.workflow.definition.graph;

import java.util.Iterator;

public class TraversalDirector 
{
	
	public static void startDepthFirstSearch(GraphActivity startNode,
			TraversalGraphBuilder builder) {
		// The root node is reached by no transition, so null is passed for it.
		depthFirstSearch(startNode, null, builder);
		builder.traversalCompleted();
	}

	public static void depthFirstSearch(GraphActivity node,
			GraphTransition transition, TraversalGraphBuilder builder) {
		/* Visit the current node before its children */
		builder.visitNode(node, transition);		
		
		Iterator transIt = builder.getChildTransitions(node);
		while (transIt.hasNext()) {
			GraphTransition nextTrans = (GraphTransition) transIt.next();
			if (builder.continueTraverseChildNode(node, nextTrans)) {
				depthFirstSearch(nextTrans.getToNode(), nextTrans, builder);
			} else {
				builder.skipChildNode(node, nextTrans);
			}

			// This runs for every child transition, whether it was followed or skipped.
			builder.afterChildVisited(node, nextTrans);
		}
		
		builder.visitNodeAfterChildrenTraversal(node, transition);
		
		return;
	}

}
