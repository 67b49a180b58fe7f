package com.ibm.itim.workflow.definition.graph;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Represents a workflow graph composed of <code>GraphActivity</code> and <code>GraphTransition</code> objects.
 * 
 *         
 */
public class Graph implements Serializable {

    /**
     * Serializable support
     */
    private static final long serialVersionUID = 3545230323870085433L;

    /**
     * The start and end nodes, must not be null
     */
    private GraphActivity startNode;
    /**
     * nodeMap and transitionMap stay null until the builder sets them, so getActivity and
     * toDebugString need a completed build.
     */
    private GraphActivity endNode;
    /**
     * Map of all nodes in graph, map is (node key (string) -> GraphActivity)
     */
    private Map nodeMap;
    /**
     * Map of all transitions for graph, map is (transition key (string) -> GraphTransition)
     **/
    private Map transitionMap;
    /**
     * all synchAndJoins in the graph
     */
    private GraphActivity synchAndJoins[] = {};
    /**
     * Total synchAndJoin costs
     */
    private int[] totalSynchAndJoinCost = {};
    /**
     * true if the workflow requires synch and join's
     */
    private boolean requiresSynchAndJoins = false;

    /**
     * Create a new graph object. Requires a startNode and endNode
     * 
     * @param startNode
     *            the first node in the graph
     * @param endNode
     *            the final GraphNode in the graph
     * 
     * @throws IllegalArgumentException
     *             if startNode or endNode is null
     */
    protected Graph(GraphActivity startNode, GraphActivity endNode) {
        if (startNode == null || endNode == null)
            throw new IllegalArgumentException("startNode and endNode can not be null");

        this.startNode = startNode;
        this.endNode = endNode;
    }

    /**
     * Retrieve the <code>GraphActivity</code> with the specified id, case-insensitive
     * 
     * @param id
     *            The activity id
     * 
     * @return The <code>GraphActivity</code> represented by the specified id, or null if the id is not a
     *         part of the graph
     */
    public GraphActivity getActivity(String id) {
        // Keys are lowercased ids, so lookup ignores case.
        return (GraphActivity) nodeMap.get(GraphActivity.getMapKey(id));
    }

    /**
     * Plainly sets sync and join nodes to an empty set ONLY to be called by the GraphBuilder
     */
    protected void setEmptySynchAndJoins() {
        synchAndJoins = new GraphActivity[0];
        totalSynchAndJoinCost = new int[0];
    }

    /**
     * Plainly sets sync and join nodes ONLY to be called by the GraphBuilder
     * 
     * 
     * @param synchAndJoinsToSet
     *            A set of <code>GraphActivity</code> joins
     * 
     * @param synchAndJoinToCostMap
     *            An Map of synch and join IDs to their total costs across all paths
     */
    protected void setSynchAndJoins(Set synchAndJoinsToSet, Map synchAndJoinToCostMap) {
        // Cost array index i matches synchAndJoins[i]; every join node must have an entry in the
        // cost map or the Integer unboxing throws NullPointerException.
        synchAndJoins = (GraphActivity[]) synchAndJoinsToSet.toArray(new GraphActivity[synchAndJoinsToSet.size()]);
        totalSynchAndJoinCost = new int[synchAndJoinsToSet.size()];
        for (int i = 0; i < synchAndJoins.length; i++) {
            totalSynchAndJoinCost[i] = ((Integer) synchAndJoinToCostMap.get(GraphActivity.getMapKey(synchAndJoins[i]
                .getId()))).intValue();
        }
    }

    /**
     * Retrieve the total costs for all sync and joins through the graph
     * 
     * @return An integer array of sync and join total costs
     */
    public int[] getSynchAndJoinTotalCost() {
        // Returns the internal array; callers that change it change the graph.
        return totalSynchAndJoinCost;
    }

    /**
     * The starting node for the graph. Represents the start of the workflow. May be a <code>LoopGraphActivity</code>
     * 
     * @return The starting (first) node of the workflow graph
     */
    public GraphActivity getStartNode() {
        return startNode;
    }

    /**
     * 
     * The final node of the graph. Represents the end of the workflow
     * 
     * @return The ending (last) node in the workflow graph
     */
    public GraphActivity getEndNode() {
        return endNode;
    }

    /**
     * 
     * Returns all activities requiring a synchronized AND join (more than one incoming transition)
     * 
     * @return An array of <code>GraphActivity</code> requiring a synchronized AND join
     */
    public GraphActivity[] getSynchAndJoins() {
        return this.synchAndJoins;
    }

    /**
     * The string representation of the graph
     * 
     * @return The string representation of the graph (start node --> end node)
     */
    public String toString() {
        return startNode.toString() + "-->" + endNode.toString();
    }

    /**
     * Get the cost representation of all skipped join nodes
     * 
     * @param transitionsToApply
     *            All the transitions skipped
     * 
     * @return An integer array of all costs of skipped transitions
     */
    public int[] getCostsForTransitionsNotFollowed(GraphTransition transitionsToApply[]) {
        // Result index j is the summed cost, over all given transitions, toward join j; e.g. costs
        // 2 and 3 toward join 0 give costs[0] = 5. An empty input yields all zeros.
        int[] costs = new int[synchAndJoins.length];
        for (int i = 0; i < transitionsToApply.length; i++) {
            for (int j = 0; j < synchAndJoins.length; j++) {
                costs[j] += transitionsToApply[i].getActivityCost(synchAndJoins[j].getId());
            }
        }
        return costs;
    }

    /**
     * Get the cost representation of all skipped join nodes
     * 
     * @param transitionsToApply
     *            All the transitions skipped
     * 
     * @return An integer array of all costs of skipped transitions
     */
    public int[] getCostsForTransitionsNotFollowed(ArrayList transitionsToApply) {
        int costs[] = new int[synchAndJoins.length];
        for (int i = 0; i < transitionsToApply.size(); i++) {
            for (int j = 0; j < synchAndJoins.length; j++) {
                costs[j] += ((GraphTransition) transitionsToApply.get(i)).getActivityCost(synchAndJoins[j].getId());
            }
        }
        return costs;
    }

    /**
     * True if the workflow requires synchronized AND joins
     * 
     * @return True if the workflow requires synchronized AND joins, false otherwise
     */
    public boolean isRequiresSynchAndJoins() {
        return requiresSynchAndJoins;
    }

    /**
     * Set when the workflow graph requires synchronized AND joins for completion
     * 
     * @param requiresSynchAndJoins
     *            True when the workflow requires synchronized AND joins for completion
     */
    protected void setRequiresSynchAndJoins(boolean requiresSynchAndJoins) {
        this.requiresSynchAndJoins = requiresSynchAndJoins;
    }

    /**
     * Add the transitions cost to the specified costs. Calculate the total costs for the workflow after the
     * transition is applied
     * 
     * @param costs
     *            The costs to add the tranition costs to
     * 
     * @param transition
     *            The transitions to apply
     * 
     * @return An integer array of all workflow graph costs after the transition is applied
     */
    public int[] addTransitionCosts(int costs[], GraphTransition transition) {
        return addTransitionCosts(synchAndJoins, costs, transition);
    }

    /**
     * Add the transitions cost to the specified costs. Calculate the total costs for the workflow after the
     * transition is applied
     * 
     * @param synchAndJoins
     *            The synchAndJoins to add costs for
     * @param costs
     *            The costs to add the tranition costs to
     * 
     * @param transition
     *            The transitions to apply
     * 
     * @return An integer array of all workflow graph costs after the transition is applied
     */
    public int[] addTransitionCosts(GraphActivity synchAndJoins[], int costs[], GraphTransition transition) {
        // A non-null costs array is updated in place and returned; its length drives the loop, so
        // it must not be longer than synchAndJoins.
        int[] resultCosts = costs;
        if (resultCosts == null) {
            resultCosts = new int[synchAndJoins.length];
        }

        for (int j = 0; j < resultCosts.length; j++) {
            resultCosts[j] += transition.getActivityCost(synchAndJoins[j].getId());
        }
        return resultCosts;
    }

    /**
     * A longer and more informative string description of the graph representing the graph structure. This should
     * rarely be used except for debugging
     * 
     * @return The string representation of the graph
     */
    public String toDebugString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Name: ");
        sb.append(toString());
        sb.append("\n");
        sb.append("Nodes: ");
        for (Iterator nodeIt = nodeMap.values().iterator(); nodeIt.hasNext();) {
            sb.append(((GraphActivity) nodeIt.next()).getId());
            if (nodeIt.hasNext()) {
                sb.append(", ");
            }
        }

        sb.append("\n");
        sb.append("SynchJoins: ");
        for (int i = 0; i < synchAndJoins.length; i++) {
            sb.append(synchAndJoins[i].getId());
            if (i < synchAndJoins.length - 1) {
                sb.append(", ");
            }
        }
        sb.append("\n");
        sb.append("Transitions:");
        sb.append("\n");
        for (Iterator transIt = transitionMap.values().iterator(); transIt.hasNext();) {
            GraphTransition trans = (GraphTransition) transIt.next();
            sb.append(trans);
            sb.append(": ");
            sb.append(trans.getActivityCosts());
            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Set the nodes map for the graph. Only called by the <code>GraphBuilder</code>
     * 
     * @param nodeMap
     *            Map of Strings -> GraphActivity
     */
    public void setNodeMap(Map nodeMap) {
        this.nodeMap = nodeMap;
    }

    /**
     * Set the transition map for the graph. Only to be called by the <code>GraphBuilder</code>
     * 
     * @param transitionMap
     *            Map of Strings -> GraphTransitions
     */
    public void setTransitionMap(Map transitionMap) {
        this.transitionMap = transitionMap;
    }
}
