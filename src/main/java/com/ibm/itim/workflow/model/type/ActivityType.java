package com.ibm.itim.workflow.model.type;

/**
 * Defines activity types for {@link com.ibm.itim.workflow.model.Activity}.
 * 
 * @see com.ibm.itim.workflow.model.AppActivity
 * @see com.ibm.itim.workflow.model.ManualActivity
 * @see com.ibm.itim.workflow.model.SubprocActivity
 * @see com.ibm.itim.workflow.model.LoopActivity
 * 
 */
public interface ActivityType
{
	/**
	 * Defines data management workflow activity.
	 * 
	 * @see com.ibm.itim.workflow.model.AppActivity
	 */
	public static final String APPLICATION = "A";

	/**
	 * Defines manual services workflow activity.
	 * 
	 * @see com.ibm.itim.workflow.model.ManualActivity
	 */
	public static final String MANUAL = "M";

	/**
	 * Defines operation workflow activity.
	 * 
	 * @see com.ibm.itim.workflow.model.AppActivity
	 */
	public static final String OPERATION = "O";

	/**
	 * Defines route workflow activity.
	 * 
	 * @see com.ibm.itim.workflow.model.AppActivity
	 */
	public static final String ROUTE = "R";

	/**
	 * Defines subprocess workflow activity.
	 * 
	 * @see com.ibm.itim.workflow.model.SubprocActivity
	 */
	public static final String SUBPROCESS = "S";

	/**
	 * Defines loop activity.
	 * 
	 * @see com.ibm.itim.workflow.model.LoopActivity
	 */
	public static final String LOOP = "L";
}
