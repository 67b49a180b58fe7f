package com.ibm.itim.workflow.definition.graph;

import com.ibm.itim.workflow.definition.Transition;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A <code>GraphTransition</code> represents a transition in a workflow graph.
 * 
 *         
 */
public class GraphTransition implements Serializable {

    /**
     * Serializable support
     */
    private static final long serialVersionUID = 3257848762071069496L;

    /**
     * The underlying transition definition represented
     */
    private Transition transition;
    /**
     * The <code>GraphActivity</code> the transition comes from
     */
    private GraphActivity fromNode;
    /**
     * The <code>GraphActivity</code> the transition goes to
     */
    private GraphActivity toNode;

    /**
     * The costs for each <code>GraphActivity</code> following this transition to reach. Map is: String
     * -> Integer
     */
    Map costToActivity = new HashMap();

    /**
     * Contruct a graph transition from the underlying transition stub
     * 
     * @param transition
     *            The transition stub to represent with this graph transition
     */
    public GraphTransition(Transition transition) {
        this.transition = transition;
    }

    /**
     * The id of the underlying transition
     * 
     * @return the id of the transition
     */
    public String getID() {
        return transition.getID();
    }

    /**
     * The type of the underlying transition
     * 
     * @return The type of the transition
     */
    public String getTransitionType() {
        return transition.getTransitionType();
    }

    /**
     * The id of the activity the transition comes from
     * 
     * @return The start activity for the transition
     */
    public String getFromActivityID() {
        return transition.getFromActivity();
    }

    /**
     * The id of the activity the transition goes to
     * 
     * @return The end activity for the transition
     */
    public String getToActivityID() {
        return transition.getToActivity();
    }

    /**
     * The <code>GraphActivity</code> where the transition will send from
     * 
     * @param fromNode
     *            <code>GraphActivity</code> where transition comes from
     */
    public void setFromNode(GraphActivity fromNode) {
        this.fromNode = fromNode;
    }

    /***********************************************************************************************
     * The <code>GraphActivity</code> after the transition is applied
     * 
     * @param toNode
     *            <code>GraphActivity</code> transition lands on
     */
    public void setToNode(GraphActivity toNode) {
        this.toNode = toNode;
    }

    /**
     * The <code>GraphActivity</code> that comes before the transition
     * 
     * @return <code>GraphActivity</code>
     */
    public GraphActivity getFromNode() {
        return fromNode;
    }

    /**
     * The <code>GraphActivity</code> the transition lands on
     * 
     * @return <code>GraphActivity</code>
     */
    public GraphActivity getToNode() {
        return toNode;
    }

    /**
     * Get the underlying transition for this <code>GraphTransition</code>
     * 
     * @return <code>Transition</code>
     */
    public Transition getTransition() {
        return transition;
    }

    /**
     * Add the <code>Integer</code> cost to ActivityDefintion to the transition costs map
     * 
     * @param activityId
     *            The activity to apply a total cost too.
     * @param cost
     *            The total cost to apply to the activity
     */
    public synchronized void addActivityCost(String activityId, int cost) {
        // Adds to any existing cost rather than replacing it; repeated calls accumulate.
        int priorCost = getActivityCost(activityId);
        costToActivity.put(GraphActivity.getMapKey(activityId), new Integer(priorCost + cost));
    }
    
    /**
     * Add the costs from the Map represented by activityCosts
     * to the transition costs map
     * 
     * @param activityCosts
     *            The map of activity costs to apply
     */
    public synchronized void addActivityCost(Map activityCosts) {
        //iterate all keys.add values.
        for (Iterator costKeyIt = activityCosts.keySet().iterator(); costKeyIt.hasNext();) {
            String key = (String) costKeyIt.next();
            // Keys are lowercased before the read; a map holding mixed-case keys would make the
            // get return null and the unboxing throw.
            addActivityCost(
                GraphActivity.getMapKey(key),
                ((Integer) activityCosts.get(GraphActivity.getMapKey(key))).intValue());
        }
    }

    /**
     * Get the activity costs for the transition
     * 
     * @return Hash map of cost for each <code>GraphActivity</code> following thru the post transition
     */
    public Map getActivityCosts() {
        // Returns the live internal map, not a copy.
        return costToActivity;
    }

    /**
     * The string representation of the transition
     * 
     * @return The from and to activity ids of the underlying transition
     */
    public String toString() {
        return getFromActivityID() + "->" + getToActivityID();
    }

    /*
     * Methods delegated to the underlying transition stub
     */
    public String getCondition() {
        return transition.getCondition();
    }

    public String getDescription() {
        return transition.getDescription();
    }

    public String getFromActivity() {
        return transition.getFromActivity();
    }

    public String getName() {
        return transition.getName();
    }

    public String getToActivity() {
        return transition.getToActivity();
    }

    /**
     * Access the map of costs to each subsequent activity.
     * 
     * @param id
     *            The id of the <code>GraphActivity</code> to check the cost of
     * 
     * @return The cost it takes to get the the specified activity from taking this transition
     */
    public int getActivityCost(String id) {
        Integer activityCost = (Integer) costToActivity.get(GraphActivity.getMapKey(id));
        // An activity not reachable through this transition costs 0.
        return (activityCost != null ? activityCost.intValue() : 0);
    }

    /**
     * Add all costs represented by this transition to the passed in array of costs
     * 
     * @param activities
     *            The <code>GraphActivity</code>s dimensions of the passed in costs param
     * @param costs
     *            Must be the same length as the activities parameter
     * 
     * @return The added together costs of the passed in parameter and this transition costs
     */
    public int[] addCost(GraphActivity activities[], int costs[]) {
        // Updates costs in place; activities must be at least as long as costs, and index i of
        // each refers to the same activity.
        for (int i = 0; i < costs.length; i++) {
            costs[i] += getActivityCost(activities[i].getId());
        }

        return costs;
    }
}
