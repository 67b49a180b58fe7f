package com.ibm.itim.workflow.model.type;

/**
 * A value object that keeps track of its loaded, modified and original field
 * values for optimistic updates, through its helper.
 */
public interface OptimisticVO {

	/**
	 * Returns the helper that holds the field values of this object.
	 */
	public OptimisticVOHelper getVOHelper();
}
