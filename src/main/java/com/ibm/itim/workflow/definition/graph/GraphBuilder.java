package com.ibm.itim.workflow.definition.graph;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * The GraphBuilder will construct a <code>Graph</code> from a workflow. It will crawl the workflow from a defined
 * start point following all transitions and calculate approximate costs to the different nodes of the workflow
 * from each transition. <BR>
 * Costs: The goal is to get as close as possible to calculating the cost to each node from the start point and
 * from every transition. The cost to a node should remain relatively constant as you follow any path to it. The
 * cost from each transition should then reflect how far along the workflow should be when following the transition.<BR>
 * 
 *         
 */
public class GraphBuilder extends VisitNodesOnceBuilder {

    /**
     * All nodes found during traversal that require a synchronized AND join
     */
    private Set synchAndJoinNodes = new HashSet();
    /**
     * Map of all sync and join node activity ids -> total cost it took from the beginning to get to this node. Any
     * activity in this map will also exist in the synchAndJoinNodes set. Total cost can be approximate.
     */
    private Map synchAndJoinToCostMap = new HashMap();
    /**
     * The graph being constructed from this builder
     */
    private Graph graph;

    /**
     * Construct a new GraphBuilder that will traverse the workflow from the start node. The built
     * graph will require both start and end nodes.
     * 
     * @param startNode
     *            Start of the node to crawl from
     * @param endNode
     *            The end node to crawl to. This node must exist in the workflow from the startNode
     */
    public GraphBuilder(GraphActivity startNode, GraphActivity endNode) {
        // The graph is created after the superclass constructor, so createGraph overrides must not
        // rely on subclass fields set in their own constructor.
        super(startNode);
        this.graph = createGraph(startNode, endNode);
    }

    /**
     * Construct the graph structure to represent the nodes. This will initially be empty structure
     * 
     * @param startNode
     *            The starting <code>GraphActivity</code> in the workflow
     * @param endNode
     *            the final <code>GraphActivity</code> in the workflow
     * 
     * @return The a <code>Graph</code> appropriate for the startNode and endNode. Automatically defaults this
     *         to a <code>Graph</code>, override if a different type of graph is needed
     */
    protected Graph createGraph(GraphActivity startNode, GraphActivity endNode) {
        return new Graph(startNode, endNode);
    }

    /**
     * During traversal if a sync and join node is found, the node is added to a Set for future reference
     * 
     * @param currentNode
     *            The current node being visited
     * 
     * @param precedingTransition
     *            The transition from the node traversal is coming from
     */
    public void visitNode(GraphActivity currentNode, GraphTransition precedingTransition) {
        // Superclass bookkeeping runs first so the node is recorded as visited before join
        // tracking and graph assignment.
        super.visitNode(currentNode, precedingTransition);

        // Keep track of all sync and joins
        if (requiresSynchAndJoin(currentNode)) {
            synchAndJoinNodes.add(currentNode);
        }

        setGraph(currentNode);
    }

    /**
     * Set the target graph as the parent for the graph node
     * 
     * @param currentNode
     *            Set the parent of this graph node to the graph parameter
     * 
     */
    protected void setGraph(GraphActivity currentNode) {
        currentNode.setGraph(this.graph);
    }

    /**
     * Access the graph for the protected class. This is created in the constructor
     * 
     * @return The target graph for the builder
     */
    protected Graph getGraph() {
        return graph;
    }

    /**
     * Get all sync and join nodes in the workflow. Should only be called after traversalCompleted();
     * 
     * @return All <code>GraphActivity</code> nodes requiring synchronization
     */
    public Set getSynchAndJoins() {
        return synchAndJoinNodes;
    }

    /**
     * After graph node has fully been traversed, calculate the costs of following the node and apply it back to
     * all pre-transitions. If this is a join node apply a cost of 1. Otherwise the summed costs of the child
     * transitions are applied to all pre-transitions.
     * 
     * @param node
     *            The node that has been visited
     * @param transition
     *            The transition to the visited node
     */
    public void visitNodeAfterChildrenTraversal(GraphActivity node, GraphTransition transition) {
        // Sum the costs of all outgoing transitions of this node
        Map postTransitionCosts = getCombinedChildTranitionCosts(node);

        // A join node records the combined downstream costs once in the total-cost map and exposes
        // only a flat cost of 1 to its incoming transitions, so costs beyond a join are not added
        // again along every path into it.
        if (requiresSynchAndJoin(node)) {
            addActivityCosts(synchAndJoinToCostMap, postTransitionCosts);
            addCostToPreTranitions(node, 1);
        } else if (node.equals(startNode)) {
            addActivityCosts(synchAndJoinToCostMap, postTransitionCosts);
        } else {
            // Any other node passes the summed downstream costs back to each incoming transition;
            // e.g. children costing {j:1} and {j:2} add 3 toward j on every pre-transition.
            addCostToPreTranitions(node, postTransitionCosts);
        }

    }

    /**
     * Called after the graph has been fully constructed, apply all information from the builder to the graph obj.
     * 
     */
    public void traversalCompleted() {
        Graph graph = getGraph();
        graph.setNodeMap(getVisitedNodesMap());
        graph.setTransitionMap(getVisitedTransitionMap());

        Set tempSynchAndJoins = getSynchAndJoins();
        // Without join nodes the graph gets empty arrays, so the cost methods return zero-length
        // results instead of hitting null.
        if (tempSynchAndJoins.size() > 0) {
            graph.setSynchAndJoins(tempSynchAndJoins, this.synchAndJoinToCostMap);
            graph.setRequiresSynchAndJoins(true);
        }
        else
            graph.setEmptySynchAndJoins();
    }

    /**
     * Combine any further child transition costs together to summed costs thru that path
     * 
     * @param node
     *            The graphnode representing the ActivityDefinition that was just traversed
     * 
     * @return A map (activityId -> cost) for summed costs from all further child transitions
     */
    private Map getCombinedChildTranitionCosts(GraphActivity node) {
        HashMap combinedCost = null;
        Iterator postTransitions = getChildTransitions(node);
        while (postTransitions.hasNext()) {
            Map transitionCosts = ((GraphTransition) postTransitions.next()).getActivityCosts();
            // Transitions without costs are skipped; if none have costs the shared immutable empty
            // map is returned, which callers only read.
            if (transitionCosts.size() > 0) {
                if (combinedCost == null) {
                    combinedCost = new HashMap();
                }
                addActivityCosts(combinedCost, transitionCosts);
            }
        }
        return combinedCost != null ? combinedCost : Collections.EMPTY_MAP;
    }

    /**
     * Apply a constant cost to all pre transitions for the ActivityDefinition
     * 
     * @param node
     *            the graphnode representing the ActivityDefinition that was just traversed
     * 
     * @param cost
     *            The total cost to the graphnode obtained along the path
     */
    private void addCostToPreTranitions(GraphActivity node, int cost) {
        Iterator preTransitions = getParentTransitions(node);
        while (preTransitions.hasNext()) {
            GraphTransition currTransition = (GraphTransition) preTransitions.next();
            currTransition.addActivityCost(node.getId(), cost);
        }
    }
   /**
   * Apply a new cost set to all pre transitions for the ActivityDefinition
   * 
   * @param node
   *            the graphnode representing the ActivityDefinition that was just traversed
   * 
   * @param costMap
   *            The total cost to the graphnode obtained along the path
   */
    private void addCostToPreTranitions(GraphActivity node, Map costMap) {
        Iterator preTransitions = getParentTransitions(node);
        while (preTransitions.hasNext()) {
            GraphTransition currTransition = (GraphTransition) preTransitions.next();
            currTransition.addActivityCost(costMap);
        }
    }

    /**
     * Add the costs of a map of (String -> Integer) costs to each activity into another such map
     * 
     * @param priorCosts
     *            The cost map to add the costs to
     * 
     * @param costsToAdd
     *            The costs to add
     */
    private void addActivityCosts(Map priorCosts, Map costsToAdd) {
        Iterator costKeyIt = costsToAdd.keySet().iterator();
        while (costKeyIt.hasNext()) {
            String key = (String) costKeyIt.next();
            addActivityCost(priorCosts, key, (Integer) costsToAdd.get(key));
        }
    }

    /**
     * Compute the new transition cost to the specified activity id given an old transition cost and the activity
     * transition cost to apply
     * 
     * @param priorCosts
     *            The cost map to add new cost to
     * @param activityId
     *            The id of the cost to add
     * @param cost
     *            cost to add
     */
    private synchronized void addActivityCost(Map priorCosts, String activityId, int cost) {
        Integer activityCost = (Integer) priorCosts.get(GraphActivity.getMapKey(activityId));
        int priorCost = (activityCost != null ? activityCost.intValue() : 0);
        // Stores under the lowercased key, so a missing entry counts as 0 before adding.
        priorCosts.put(GraphActivity.getMapKey(activityId), new Integer(priorCost + cost));
    }

    /**
     * Query to see if the node requires synchronized AND join.
     * 
     * @param node
     *            Node in question
     * 
     * @return True if the node requires synchronized AND join, false otherwise
     */
    protected boolean requiresSynchAndJoin(GraphActivity node) {
        // Overridable hook so subclasses can change which nodes count as synchronized joins.
        return node.requiresSyncAndJoin();
    }
}
