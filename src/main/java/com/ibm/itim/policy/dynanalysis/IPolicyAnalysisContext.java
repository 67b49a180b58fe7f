package com.ibm.itim.policy.dynanalysis;

/**
 * Codes telling what triggered an analysis and in which mode it runs.
 */
public interface IPolicyAnalysisContext {
	//Analysis was triggered by a policy that is in simulation mode.
	public static final int SIMULATION = 0;
	//Analysis was triggered by a policy that is in enforcement mode.
	public static final int ENFORCEMENT = 1;
	//Analysis was triggered by a change of person data in the ITIM server.
	public static final int PERSON_DATA_CHANGE_ENFORCEMENT = 2;

}
