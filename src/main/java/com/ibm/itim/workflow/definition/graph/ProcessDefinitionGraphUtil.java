/*
 * Turns a process definition into graphs that can be walked. Each activity gets a node, and each
 * transition is attached to its two end nodes according to its type. One depth-first pass then
 * builds the main START-to-END graph, and one pass per loop activity builds that loop's subgraph.
 * The node map filled by buildAllNodeMap is shared state that linkNodes and getGraphActivity read,
 * so setProcessDef has to run these steps in this order. Afterwards it records whether any of the
 * built graphs needs synch and join handling.
 */
package com.ibm.itim.workflow.definition.graph;

import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ActivityDefinitionLoop;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.Transition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class uses the objects in the GraphActivity.java and the GraphTransition.java
 * to link process defintion controlled nodes and creates a workflow graph 
 */
public class ProcessDefinitionGraphUtil implements Serializable
{
	private static final long serialVersionUID = 3256438097276580403L;
	private ProcessDefinition  pDef;
	private Graph graph = null;
	/**
	 * Holds one entry per loop activity, in the order the activities were iterated, and is an
	 * empty array when the definition has no loops.
	 */
	private Graph subGraphs[] = null;
	/**
	 * Keyed by GraphActivity.getMapKey of the activity id; it stays null until buildAllNodeMap
	 * runs, so a lookup made before then throws.
	 */
	private Map allNodesMap = null;
	private boolean graphsContainSyncAndJoins = false;

	/**
	 * Sets the ProcessDefinition and builds graph objects from it
	 * 
	 * @param pDef -- ProcessDefinition to condition into graph
	 */
	public void setProcessDef(ProcessDefinition pDef)
	{
		this.pDef = pDef;
		
		/* Create a GraphActivity wrapper for each activity */
		ArrayList loopNodes = new ArrayList();
		buildAllNodeMap(pDef.getActivities(), loopNodes);
		/* Link the GraphActivities with transitions */
		linkNodes(pDef.getTransitions());
		
		// Both nodes are found by id through the map, so the activities must carry the ids START
		// and END, or the builder is given a null node.
		GraphBuilder builder = new GraphBuilder(getGraphActivity("START"), getGraphActivity("END"));
		initGraph(builder);
		this.graph =  builder.getGraph();
		
		this.subGraphs =  new LoopGraph[loopNodes.size()];

		for (int i=0; i < subGraphs.length; i++)
		{
			// Each loop builder starts and ends at its own loop node and takes that node's
			// loop-begin transitions as its children, so each loop body is built as a separate
			// graph.
			builder = new LoopGraphBuilder((LoopGraphActivity)loopNodes.get(i));
			initGraph(builder);
			this.subGraphs[i] = builder.getGraph();
		}
		
		if (graph.isRequiresSynchAndJoins()==true)
		{
			this.graphsContainSyncAndJoins = true;
		}
		else if (this.subGraphs!=null)
		{
			// The loop stops at the first subgraph that requires synch and join, because after
			// that the flag can only stay true.
			for (int i=0; i < subGraphs.length && graphsContainSyncAndJoins==false; i++)
			{
				graphsContainSyncAndJoins = subGraphs[i].isRequiresSynchAndJoins();
			}	
		}
		
	}
	
	/*
	 *  Traverse graph and set nodes for parent Graph.
	 */
	public void initGraph(GraphBuilder builder)
	{
				// Kick off depth first traversal
		TraversalDirector.startDepthFirstSearch(builder.getStartNode(), builder);
						
		return;
	} 	
	public ProcessDefinition getProcessDef()
	{
		return(this.pDef);
	}

	public void buildAllNodeMap(Collection activities, ArrayList loopNodes)
	{
		allNodesMap = new HashMap();
	
		/* Loop through the activities and add them to the map */
		Iterator activityIt = activities.iterator();
		
		while (activityIt.hasNext()==true)
		{
			ActivityDefinition currAct = (ActivityDefinition)activityIt.next();
			
			GraphActivity currNode = null;
			
			// Loop activities get the subclass so that linkNodes can attach loop-begin and
			// loop-end transitions to them.
			if (currAct instanceof ActivityDefinitionLoop)
			{
				currNode = new LoopGraphActivity(currAct);
				loopNodes.add(currNode);
			}
			else
			{
				currNode = new GraphActivity(currAct);
			}
			// If a second activity has the same map key, it replaces the first node in the map.
			addGraphActivity(currNode.getId(), currNode);
		}
	}
	
	/**
	 * Links the process nodes with their transitions
	 */
	public void linkNodes(Collection transitions)
	{
		Iterator transIt = transitions.iterator();
		while (transIt.hasNext()==true)
		{
			Transition currTransDef = (Transition)transIt.next();
			GraphTransition currTrans = new GraphTransition(currTransDef);
			
			GraphActivity fromNode = getGraphActivity(currTrans.getFromActivityID());
			GraphActivity toNode   = getGraphActivity(currTrans.getToActivityID());
			
			// When either end of a transition is unknown, the transition is logged and skipped,
			// and neither node is changed.
			if (fromNode==null || toNode==null)
			{
				if (fromNode==null)
				System.out.println("Skipping transition: " + currTrans.getTransition().getID()
				 + " fromNode could not be found " + currTrans.getFromActivity());
			
				if (toNode==null)
				System.out.println("Skipping transition: " + currTrans.getTransition().getID()
				+ " toNode could not be found " + currTrans.getToActivity());
				continue;
			}
			else
			{
				currTrans.setFromNode(fromNode);
				currTrans.setToNode(toNode);

				// A transition whose type is not REGULAR, LOOP_BEGIN or LOOP_END gets its end
				// nodes set but is added to no list.
				if (currTrans.getTransitionType().equals("REGULAR"))
				{
					fromNode.getPostTransitions().add(currTrans);
					toNode.getPreTransitions().add(currTrans);
				}
				else if (currTrans.getTransitionType().equals("LOOP_BEGIN"))
				{			
					((LoopGraphActivity)fromNode).getLoopBeginTransitions().add(currTrans);
					// The from node of a LOOP_BEGIN transition must be a loop activity, or the
					// cast above fails; the transition goes into the loop node's own list, which
					// LoopGraphBuilder reads as that node's children.
					toNode.getPreTransitions().add(currTrans);
				}
				else if (currTrans.getTransitionType().equals("LOOP_END"))
				{
					// The body's last node keeps a LOOP_END transition as an ordinary post
					// transition, while the loop node files it in its loop-end list;
					// LoopGraphBuilder requires a synch and join when that list has more than one
					// entry.
					fromNode.getPostTransitions().add(currTrans);
					((LoopGraphActivity)toNode).getLoopEndTransitions().add(currTrans);
				}
			}
		}
	}
	
	private void addGraphActivity(String id, GraphActivity gActivity)
	{
		allNodesMap.put(GraphActivity.getMapKey(id), gActivity);
	}

	public  GraphActivity getGraphActivity(String id)
	{
		// Returns null for an id that has no node.
		return (GraphActivity)allNodesMap.get(GraphActivity.getMapKey(id));
	}
	
	public Graph getGraph()
	{
		return this.graph;
	}
	
	public Graph[] getSubGraphs()
	{
		return this.subGraphs;
	}	
	
	public boolean getGraphContainsSynchAndJoins()
	{
		return this.graphsContainSyncAndJoins;
	}	
}
