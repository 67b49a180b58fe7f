package com.ibm.itim.workflow.definition.graph;

/**
 * <code>LoopGraph</code> is a constrained workflow graph utilized for loops. Its start and end node are the
 * same loop activity.
 * 
 *         
 * @uml.dependency supplier="com.ibm.itim.workflow.definition.graph.Graph"
 */
public class LoopGraph extends Graph {

    /**
     * Serializable support
     */
    private static final long serialVersionUID = 3257850965389228084L;

    /**
     * Loop graphs use the loop node as both start and end node.
     * 
     * @param loopNode
     *            The node in which this graph represents
     */
    public LoopGraph(LoopGraphActivity loopNode) {
        // Passing the loop node twice satisfies the non-null start and end check and makes
        // getLoopNode a cast of the start node.
        super(loopNode, loopNode);
    }

    /**
     * Get the loop node this graph represents
     * 
     * @return The loop activity of this graph
     */
    public LoopGraphActivity getLoopNode() {
        return (LoopGraphActivity) getStartNode();
    }
}
