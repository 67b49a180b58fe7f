package com.ibm.itim.workflow.engine;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * This factory will create an activity executor for the given type of activity.
 */
class ActivityExecutorFactory
{
	private static final String CLASS_NAME = ActivityExecutorFactory.class.getName();

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ActivityExecutorFactory.class);

	/**
	 * Create an activity executor for the given type of activity.
	 * @param actType  The activity type.  The valid types are:
	 *				 <pre>
	 *					'L' -  Loop
	 *					'A' -  Application
	 *					'S' -  Sub-process
	 *					'M' -  Manual
	 *					'R' -  Route
	 *					'O' -  Operation
	 *				 </pre>
	 *               The type values are not case sensitive.
     * @return  An activity executor object according to the given activity type code.  If
     *                the parameter value did not match any of the valid activity types,
     *                a route activity executor will be returned.
	 */
	public static ActivityExecutor create(String actType)
	{
		// Matching is case-insensitive; a null type throws NullPointerException here.
		if (actType.equalsIgnoreCase("L"))
			return new LoopActivityExecutor();
		else
		if (actType.equalsIgnoreCase("A"))
			return new ApplicationActivityExecutor();
		else
		if (actType.equalsIgnoreCase("S"))
			return new SubprocessActivityExecutor();
		else
		if (actType.equalsIgnoreCase("M"))
			return new ManualActivityExecutor();
		else
		if (actType.equalsIgnoreCase("R"))
			return new RouteActivityExecutor();
		else
		if (actType.equalsIgnoreCase("O"))
			return new OperationActivityExecutor();
		else
		{
			// Unknown types never fail: they are traced at DEBUG_MAX and fall back to a route
			// executor.
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "create",
					"Attempted to create executor for unknown activity type " +
					"("+actType+").  Returning the route activity type.");

			return new RouteActivityExecutor();
		}
	}

}
