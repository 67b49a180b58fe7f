package com.ibm.itim.workflow.definition.graph;

import java.util.ArrayList;
import java.util.Iterator;

public class LoopGraphBuilder extends GraphBuilder
{
	public LoopGraphBuilder(LoopGraphActivity loopNode)
	{
		// The loop node is both the start and end node of its loop graph.
		super(loopNode, loopNode);
	}
	
	protected Graph createGraph(GraphActivity startNode, GraphActivity endNode)
	{
		LoopGraph loopGraph = new LoopGraph((LoopGraphActivity)startNode);
		return(loopGraph);
	}
	
	
	// Stop traversal when we loop back to the loop node at the start of the loop graph,
	// in addition to the checks of the base class.
	public boolean continueTraverseChildNode(GraphActivity currentNode, GraphTransition childTransition)
	{
		boolean result = true;
		if (super.continueTraverseChildNode(currentNode, childTransition))
		{
			// Reaching the loop node again closes the loop; without this check the loop back would
			// be followed as a child.
			if (childTransition.getToNode().equals(getStartNode()) ==true)
			result = false;
		}
		else result = false;
		
 		return(result);
	}

	// Get parent transitions from the node specific map
	public Iterator getParentTransitions(GraphActivity currentNode)
	{
		Iterator outIt = null;
		if (isLoopNode(currentNode)== true)
		{
			// For the loop node, the loop body is entered through LOOP_BEGIN and left through
			// LOOP_END, so parents come from the loop end list and children from the loop begin
			// list.
			outIt = ((LoopGraphActivity)currentNode).getLoopEndTransitions().iterator();
		}
		else outIt = super.getParentTransitions(currentNode);
		return(outIt);
	}
	
	// Get child transitions from the node specific map
	public Iterator getChildTransitions(GraphActivity currentNode)
	{
		Iterator outIt = null;
		if (isLoopNode(currentNode)== true)
		{
			outIt = ((LoopGraphActivity)currentNode).getLoopBeginTransitions().iterator();
		}
		else outIt = super.getChildTransitions(currentNode);
		return(outIt);
	}
	
	private boolean isLoopNode(GraphActivity node)
	{
		return node.equals(getStartNode());
	}
	
	protected boolean requiresSynchAndJoin(GraphActivity node)
	{
		boolean result=false;
		if (isLoopNode(node) == true)
		{
			ArrayList loopEnd = ((LoopGraphActivity)node).getLoopEndTransitions();
			// More than one LOOP_END transition back into the loop node means several branches end
			// the body and must be joined.
			if (loopEnd.size() > 1)
				result = true;
		}
		else result = super.requiresSynchAndJoin(node);
		return(result);
	}

	protected void setGraph(GraphActivity currentNode)
	{
		// A node already owned by an outer graph keeps it, so each node belongs to exactly one
		// graph; the loop node records its loop graph separately.
		if (isLoopNode(currentNode) == false)
		{
			// Need to associate node with Graph if already associated with a loop graph then ignore
			// Since nodes all contain information about their preceeding and following transitions
			// We only want the node to be associated with the immediate parent graph of the loop
			Graph graph = currentNode.getGraph();
			if (graph == null) 
				super.setGraph(currentNode);
		}
		else ((LoopGraphActivity)currentNode).setLoopGraph((LoopGraph)getGraph());
	}	
}
