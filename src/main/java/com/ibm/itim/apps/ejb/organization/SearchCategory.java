/*
 * Integer codes for the searchable object categories, numbered 1 to 15 with no value repeated, so
 * callers can select a category by number.
 */
package com.ibm.itim.apps.ejb.organization;

public class SearchCategory {
	public static final int ORG = 1;
	public static final int BPUNIT = 2;
	public static final int PERSON = 3;
	public static final int SERVICE = 4;
	public static final int ACCOUNT = 5;
	public static final int ROLE = 6;
	public static final int SYSTEM_ROLE = 7;
	public static final int SYSTEM_USER = 8;
	public static final int IDENTITY_POLICY = 9;
	public static final int PASSWORD_POLICY = 10;
	public static final int PROVISIONING_POLICY = 11;
	public static final int CUSTOM_PROCESS = 12;
	public static final int ATTR_SCHEMA = 13;
	public static final int ORPHAN_ACCOUNT = 14;
	public static final int SERVICE_SELECTION_POLICY = 15; 
}
