package com.ibm.itim.workflow.definition.graph;

import com.ibm.itim.workflow.definition.ActivityDefinition;

import java.util.ArrayList;

/**
 * Workflow node for a loop activity; loop body transitions are kept in separate lists so the outer
 * graph does not traverse into the loop body.
 */
public class LoopGraphActivity extends GraphActivity
{
	private static final long serialVersionUID = 3545518426031337526L;
	/**
	 * Filled from transitions of type LOOP_BEGIN that leave this node.
	 */
	private ArrayList loopBeginTransitions = new ArrayList();
	/**
	 * Filled from transitions of type LOOP_END that arrive at this node.
	 */
	private ArrayList loopEndTransitions = new ArrayList();
	private LoopGraph loopGraph; 
	
	/**
	 * One GraphActivity should only be created corresponding to a
	 * single Activity. Therefore we only define one constructor.
	 * 
	 * @param activity ActivityDefinition associated with this node   
	 */
	public LoopGraphActivity(ActivityDefinition activity)
	{
		super(activity);
	}
	
	public ArrayList getLoopBeginTransitions()
	{
		return loopBeginTransitions;
	}
	
	public ArrayList getLoopEndTransitions()
	{
		return loopEndTransitions;
	}

	public void setLoopGraph(LoopGraph graph)
	{
		this.loopGraph = graph;
	}
	
	public LoopGraph getLoopGraph()
	{
		return loopGraph;
	}
	
}
