package com.ibm.itim.dataservices.model.policy;

/**
 * This class provides common exception keys that are shared throughout the product
 */

class ExceptionConstants {

	/**
	 * The server is not available.
	 */
	public static final String SERVER_NOT_AVAILABLE = "com.ibm.itim.dataservices.ldap.SERVER_NOT_AVAILABLE";

	/**
	 * An invalid argument was passed to the method.
	 */
	public static final String INVALID_ARG = "com.ibm.itim.dataservices.INVALID_ARG";

	/**
	 * An expected object was not found.
	 */
	public static final String OBJECT_NOT_FOUND = "com.ibm.itim.dataservices.OBJECT_NOT_FOUND";

	/**
	 * An object could not be created.
	 */
	public static final String CREATE_ERROR = "com.ibm.itim.dataservices.CREATE_ERROR";

	/**
	 * An attempt was made to add invalid attributes to an object.
	 */
	public static final String INVALID_ATTRIBUTES = "com.ibm.itim.dataservices.INVALID_ATTRIBUTES";

	/**
	 * An expected relationship was not found between two objects.
	 */
	public static final String RELATIONSHIP_NOT_FOUND = "com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND";

	/**
	 * An object could not be removed.
	 */
	public static final String REMOVE_ERROR = "com.ibm.itim.dataservices.REMOVE_ERROR";

	/**
	 * The profile could not be found.
	 */
	public static final String PROFILE_NOT_FOUND = "com.ibm.itim.dataservices.PROFILE_NOT_FOUND";

	/**
	 * An invalid DN was specified as a parameter.
	 */
	public static final String INVALID_DN = "com.ibm.itim.dataservices.INVALID_DN";

	/**
	 * An attempt was made to execute a method on an unsupported Person category.
	 */
	public static final String INVALID_CATEGORY = "com.ibm.itim.dataservices.INVALID_CATEGORY";

	/**
	 * A JNDI operation threw exception.
	 */
	public static final String JNDI_OPERATION_ERROR = "com.ibm.itim.dataservices.JNDI_OPERATION_ERROR";
}
