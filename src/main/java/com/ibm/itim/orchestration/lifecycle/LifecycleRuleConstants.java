package com.ibm.itim.orchestration.lifecycle;

import com.ibm.itim.util.DBConnectionManager;

/**
 * LifecycleRule constants
 */
public interface LifecycleRuleConstants
{
	/**
	 * package prefix
	 */
	public static final String PACKAGE_PREFIX = "com.ibm.itim.orchestration.lifecycle.";

	/**
	 * EJB Creation Error
	 */
	public static final String LCR_EJB_CREATION_ERROR = PACKAGE_PREFIX + "LCR_EJB_CREATION_ERROR";

	/**
	 * Partition failure
	 */
	public static final String LCR_PARTITION_FAILURE = PACKAGE_PREFIX + "LCR_PARTITION_FAILURE";

	/**
	 * Orchestration problem
	 */
	public static final String LCR_ORCHESTRATION_PROBLEM = PACKAGE_PREFIX + "LCR_ORCHESTRATION_PROBLEM";

	/**
	 * Profile not found
	 */
	public static final String LCR_PROFILE_NOT_FOUND = PACKAGE_PREFIX + "LCR_PROFILE_NOT_FOUND";

	/**
	 * Category not found
	 */
	public static final String LCR_CATEGORY_NOT_FOUND = PACKAGE_PREFIX + "LCR_CATEGORY_NOT_FOUND";

	/**
	 * LC rule not found
	 */
	public static final String LCR_RULE_NOT_FOUND = PACKAGE_PREFIX + "LCR_RULE_NOT_FOUND";

	/**
	 * LC rule orchestration failure
	 */
	public static final String LCR_GLOBAL_ORCHESTRATION_PROBLEM = PACKAGE_PREFIX + "LCR_GLOBAL_ORCHESTRATION_PROBLEM";

	/**
	 * LC rule match not found
	 */
	public static final String LCR_MATCH_NOT_FOUND = PACKAGE_PREFIX + "LCR_MATCH_NOT_FOUND";
	
	/**
	 * Database connection problem
	 */
	public static final String LCR_DB_PROBLEM = PACKAGE_PREFIX + "LCR_DB_PROBLEM"; 
	
	/**
	 * Property value problem
	 */
	public static final String LCR_PROPERTY_FAILURE = PACKAGE_PREFIX + "LCR_PROPERTY_FAILURE"; 
	
	/**
	 * Non-integer value in property file
	 */
	public static final String LCR_PROPERTY_FAILURE_NONINT = PACKAGE_PREFIX + "LCR_PROPERTY_FAILURE_NONINT"; 
	
	/**
	 * Lifecycle Rule SYSWF Process Started
	 */
	public static final String LCR_SYSWF_PROCESS_STARTED = PACKAGE_PREFIX + "LCR_SYSWF_PROCESS_STARTED";
	
	/**
	 * Lifecycle Rule Global Process Started
	 */
	public static final String LCR_GLOBAL_PROCESS_STARTED = PACKAGE_PREFIX + "LCR_GLOBAL_PROCESS_STARTED";
	
	/**
	 * Lifecycle Rule Filter Failure
	 */
	public static final String LCR_FILTER_FAILURE = PACKAGE_PREFIX + "LCR_FILTER_FAILURE";
	
	/**
	 * Lifecycle Rule Schedule Submit Error
	 */
	public static final String LCR_SCHEDULE_SUBMIT_ERROR = PACKAGE_PREFIX + "LCR_SCHEDULE_SUBMIT_ERROR";
	
	/**
	 * Lifecycle Rule Schedule Empty
	 */
	public static final String LCR_SCHEDULE_EMPTY = PACKAGE_PREFIX + "LCR_SCHEDULE_EMPTY";
	
	/**
	 * Lifecycle Rule Add Error
	 */
	public static final String LCR_ADD_ERROR = PACKAGE_PREFIX + "LCR_ADD_ERROR";
	
	/**
	 * Lifecycle Rule Modify Error
	 */
	public static final String LCR_MOD_ERROR = PACKAGE_PREFIX + "LCR_MOD_ERROR";
	
	/**
	 * Lifecycle Rule Schedule Modify Error
	 */
	public static final String LCR_SCHEDULE_MOD_ERROR = PACKAGE_PREFIX + "LCR_SCHEDULE_MOD_ERROR";

	/**
	 * Lifecycle Rule Delete Error
	 */
	public static final String LCR_DEL_ERROR = PACKAGE_PREFIX + "LCR_DEL_ERROR";
	
	/**
	 * Lifecycle Rule Schedule Delete Error
	 */
	public static final String LCR_SCHEDULE_DEL_ERROR = PACKAGE_PREFIX + "LCR_SCHEDULE_DEL_ERROR";
	
	/**
	 * Lifecycle Rule Evaluation Error
	 */
	public static final String LCR_EVAL_ERROR = PACKAGE_PREFIX + "LCR_EVAL_ERROR";
	
	/**
	 * Invalid Lifecycle Rule Filter(s)
	 */
	public static final String LCR_FILTER_INVALID = PACKAGE_PREFIX + "LCR_FILTER_INVALID";
	
	/**
	 * Error Executing Lifecycle Rule Filters
	 */
	public static final String LCR_FILTER_EXECUTE_ERROR = PACKAGE_PREFIX + "LCR_FILTER_EXECUTE_ERROR";

	/**
	 * Lifecycle Rule in-progress table name
	 */
	public static final String LCR_INPROGRESS_TABLE = DBConnectionManager.DBOWNER + ".LCR_INPROGRESS_TABLE";
	
	/**
	 * Lifecycle Rule Scheduled Job processing priority
	 */
	public static final int LIFECYCLERULE_SCHED_PROCESSING_PRIORITY = 5;
	
	/**
	 * Criteria check processing priority
	 */
	public static final int LIFECYCLERULE_EVAL_PROCESSING_PRIORITY = 7;
}
