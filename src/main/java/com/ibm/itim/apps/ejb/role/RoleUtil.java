/*
 * Holds string keys for role errors, each equal to its own fully qualified name: create, remove,
 * finder, model communication and duplicate user.
 */
package com.ibm.itim.apps.ejb.role;

public class RoleUtil {

	public static final String CREATE_ERROR = "com.ibm.itim.apps.ejb.role.CREATE_ERROR";
	public static final String REMOVE_ERROR = "com.ibm.itim.apps.ejb.role.REMOVE_ERROR";
	public static final String FINDER_ERROR = "com.ibm.itim.apps.ejb.role.FINDER_ERROR";
	public static final String MODEL_COMMUNICATION_ERROR = "com.ibm.itim.apps.ejb.role.MODEL_COMMUNICATION_ERROR";
	
	public static final String DUPLICATE_USER = "com.ibm.itim.apps.ejb.role.DUPLICATE_USER";

}
