package com.ibm.itim.workflow.definition.graph;

import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.definition.ProcessDefinition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <code>GraphActivity</code> is a node in the workflow graph composed of <code>GraphTransition</code> and
 * a <code>ActivityDefinition</code>. Generally maps 1:1 between the activity definition for speed of lookup
 * 
 *         
 * @uml.dependency supplier="com.ibm.itim.workflow.definition.graph.Graph"
 */
public class GraphActivity implements Serializable {

    /**
     * Serializable support
     */
    private static final long serialVersionUID = 3258126942891685938L;

    /**
     * The underlying activity definition represented
     */
    private ActivityDefinition activity;
    /**
     * The parent graph this node belongs to
     */
    private Graph parentGraph = null;

    /**
     * The transitions leading into this <code>GraphActivity</code>
     */
    private ArrayList preTransitions = new ArrayList();
    /**
     * The next transitions to follow through rest of the workflow
     */
    private ArrayList postTransitions = new ArrayList();

    /**
     * 
     * Create a <code>GraphActivity</code> node in the graph datastructure
     * 
     * @param activity
     *            The underlying activity defintion that this represents
     */
    public GraphActivity(ActivityDefinition activity) {
        // The activity must be non-null: getId, equals and hashCode all delegate to it.
        this.activity = activity;
    }

    /**
     * Get the outgoing transitions for a <code>GraphActivity</code>
     * 
     * @return An array list of outgoing transitions of this activity
     */
    public ArrayList getPostTransitions() {
        return postTransitions;
    }

    /**
     * Get the preceding transitions for a <code>GraphActivity</code>
     * 
     * @return An arraylist of all the transitions preceding this activity
     */
    public ArrayList getPreTransitions() {
        return preTransitions;
    }

    /**
     * The ID of the represented node
     * 
     * @return The ID of the node in the graph
     */
    public String getId() {
        return activity.getId();
    }

    /**
     * The activity definition represented by the activity
     * 
     * @return The underlying activity definition for this node
     */
    public ActivityDefinition getActivityDefinition() {
        return activity;
    }

    /**
     * True if the underlying <code>ActivityDefinition</code> requires a
     * synchronized AND join
     * 
     * @return True if the join type is AND and there is more than one
     *         incoming transition. False otherwise.
     */
    public boolean requiresSyncAndJoin() {
        // Both conditions must hold: an AND join with a single incoming transition needs no
        // synchronization.
        return activity.getJoinType().equals("AND")
            && preTransitions.size() > 1;
    }

    /**
     * Is the passed in object equal to this node
     * 
     * @param obj
     *            The object to compare equality with
     * 
     * @return True if the passed in object is a <code>GraphActivity</code> whose underlying
     *         <code>ActivityDefinition</code> equals this nodes underlying activity definition. False
     *         otherwise
     */
    public boolean equals(Object obj) {
        if (obj instanceof GraphActivity) {
            GraphActivity n = (GraphActivity) obj;
            // Equality and hashCode both go only through the activity definition, so two nodes
            // wrapping equal definitions collapse in sets and maps regardless of transitions or
            // graph.
            return activity.equals(n.activity);
        }
        return false;
    }

    /**
     * The parent graph that contains this activity
     * 
     * @param graph
     *            The graph that contains this node
     */
    public void setGraph(Graph graph) {
        this.parentGraph = graph;
    }

    /**
     * The graph in which the graph node belongs
     * 
     * @return The graph that contains the node
     */
    public Graph getGraph() {
        return this.parentGraph;
    }

    /**
     * Returns a hash value for this activity
     * 
     * @return an integer-valued hash code
     */
    public int hashCode() {
        return activity.hashCode();
    }

    /**
     * The string representation of the node
     * 
     * @return The node description
     */
    public String toString() {
        return "GraphActivity:" + getId();
    }

    public String getDescription() {
        return activity.getDescription();
    }

    public Participant getEscalationParticipant() {
        return activity.getEscalationParticipant();
    }

    public String getImplementationType() {
        return activity.getImplementationType();
    }

    public Parameter getInputParameter(String parameterId) {
        return activity.getInputParameter(parameterId);
    }

    public List getInputParameters() {
        return activity.getInputParameters();
    }

    public String getJoinType() {
        return activity.getJoinType();
    }

    public long getLimit() {
        return activity.getLimit();
    }

    public String getName() {
        return activity.getName();
    }

    public String getOnCompleteScript() {
        return activity.getOnCompleteScript();
    }

    public String getOnCreateScript() {
        return activity.getOnCreateScript();
    }

    public Parameter getOutputParameter(String parameterId) {
        return activity.getOutputParameter(parameterId);
    }

    public List getOutputParameters() {
        return activity.getOutputParameters();
    }

    public Participant getParticipant() {
        return activity.getParticipant();
    }
    public String getProcess() {
        return activity.getProcess();
    }
    public ProcessDefinition getProcessDef() {
        return activity.getProcessDef();
    }
    public String getSplitType() {
        return activity.getSplitType();
    }
    public String getType() {
        return activity.getType();
    }
    public boolean isDeferred() {
        return activity.isDeferred();
    }
    /**
     * All node and cost maps key on this lowercased form; ids that differ only by case collide.
     */
    public static String getMapKey(String id) {
        return id.toLowerCase();
    }
}
