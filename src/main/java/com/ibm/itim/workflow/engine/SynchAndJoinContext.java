/*
 * Activity context for a synchronizing join, adding a cost and an enabled flag to what
 * ActivityContext holds.
 */
package com.ibm.itim.workflow.engine;

public class SynchAndJoinContext extends ActivityContext {

	/**
	 * This shorter form defaults to cost 1 and enabled true.
	 */
	public SynchAndJoinContext(int transitionType, long processId, String designId, int index) {
		super(transitionType, processId, designId, index);
		
		// initialize synch join input values
		cost = 1;
		enabled = true;
	}
	
	public SynchAndJoinContext(int transitionType, long processId, String designId, int index, int cost, boolean enabled) {
		super(transitionType, processId, designId, index);
		
		// initialize synch join input values
		this.cost = cost;
		this.enabled = enabled;
	}
	
	public int getCost() {
		return cost;
	}
	
	public boolean isEnabled() {
		return enabled;
	}
	

	/**
	 * These are package-private, so other engine classes can change them after construction.
	 */
	int cost;
	boolean enabled;
	
	private static final long serialVersionUID = 3690192161702361140L;

}
