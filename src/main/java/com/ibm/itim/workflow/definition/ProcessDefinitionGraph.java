/*
 * Adds a graph view to a process definition parsed from XML. The constructor first runs the
 * parent's parsing, then passes the finished object to a ProcessDefinitionGraphUtil. Every lookup
 * here goes through that util: graph activities by id, the start node, and the synch/join flag.
 * When mid-level debug tracing is on, the constructor also logs the main graph and any subgraphs.
 */
package com.ibm.itim.workflow.definition;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.workflow.definition.graph.Graph;
import com.ibm.itim.workflow.definition.graph.GraphActivity;
import com.ibm.itim.workflow.definition.graph.ProcessDefinitionGraphUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import org.w3c.dom.Node;

public class ProcessDefinitionGraph extends ProcessDefinition {

	private static final String CLASS_NAME = ProcessDefinitionGraph.class.getName();

    private final static PDLogger TRC = JLogUtil.getTraceLogger(ProcessDefinitionGraph.class);	
    private ProcessDefinitionGraphUtil graphUtil = new ProcessDefinitionGraphUtil();
    
	/**
	 * Constructs a process definition using information from
	 * the process definition XML and builds its activity graph.
	 */
	protected ProcessDefinitionGraph(Node node) throws InvalidDefinitionFormat {
		super(node);
		// This must follow super(node), so the util receives a definition whose activities and
		// transitions are already parsed.
		graphUtil.setProcessDef(this);

        if (TRC.isLoggable(Level.DEBUG_MID)) {                                      
        	StringBuffer sb = new StringBuffer();
        	sb.append("ProcessDefID: ");
        	sb.append(getID());
        	sb.append(" Name: ");
        	sb.append(getName());
        	sb.append("\n");
        	sb.append("Main Graph: ");
        	sb.append(graphUtil.getGraph().toDebugString());
        	sb.append("\n");

        	Graph[] subGraphs = graphUtil.getSubGraphs();
        	
        	// getSubGraphs may return null, in which case only the main graph is logged.
        	if (subGraphs != null) {
	        	for (int i=0; i < subGraphs.length; i++) {
	        		sb.append("SubGraph: ");
	        		sb.append(subGraphs[i].toDebugString());
	        		sb.append("\n");	        		
	        	}
        	}
        	
            TRC.text(Level.DEBUG_MID, CLASS_NAME, "ProcessDefinitionGraph<init>", sb.toString()); //$NON-NLS-1$
        }

	}

	/**
	 * Hides the parent's static parse, so callers of this class get the graph-backed subtype,
	 * while the parent's parse still builds a plain definition.
	 */
	static ProcessDefinition parse(Node node) throws InvalidDefinitionFormat {
		return new ProcessDefinitionGraph(node);
	}

	public GraphActivity getGraphActivity(ActivityDefinition activityDef) {
		// Looks up by the activity's id, so activityDef must not be null.
		return getGraphActivity(activityDef.getId());
	}

	
	public GraphActivity getGraphActivity(String activityDefId) {
		return graphUtil.getGraphActivity(activityDefId);
	}

	public GraphActivity getStartActivity() {
		return graphUtil.getGraph().getStartNode();
	}

	public boolean graphOrSubGraphContainsSynchAndJoins() {
		return graphUtil.getGraphContainsSynchAndJoins();
	}

}
