/*
 * Integer codes for policy change kinds; UNCHANGED is -1, outside the 0–3 range of the others.
 */
package com.ibm.itim.policy.dynanalysis;

public interface IPolicyActions {
	
	public static final int ADD = 0;
	public static final int REMOVE = 1;
	public static final int MODIFY = 2;
	
	public static final int ENFORCE = 3;
	
	public static final int UNCHANGED = -1;
}
