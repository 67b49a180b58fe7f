/*
 * Names the keys for items placed in the FESI script context for identity policies, adding to
 * those inherited from EnroleRuntimeContext.
 */
package com.ibm.itim.fesiextensions;

public interface IdentityPolicyRuntimeContext extends EnroleRuntimeContext {

	public static final String FESI_CONTEXT_ITEM_USER_CLASS_NAME = "USER_CLASS_NAME";
	public static final String FESI_CONTEXT_ITEM_SERVICE = "SERVICE";
	public static final String FESI_CONTEXT_ITEM_PERSON = "PERSON";
	public static final String FESI_CONTEXT_ITEM_SUBJECT = "subject";
	public static final String FESI_CONTEXT_ITEM_TARGET = "service";

}
