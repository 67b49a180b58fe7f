/*
 * Integer codes 0 to 8 naming kinds of account action, with a getter through which each
 * implementing action reports its kind as an int.
 */
package com.ibm.itim.policy.dynanalysis;

public interface IAccountAction {
	/**
	 * The provision action type.
	 */    
	public static final int PROVISION = 0;
	public static final int DEPROVISION = 1;
	public static final int MODIFY = 2;
	public static final int FLAG = 3;
	public static final int UNFLAG = 4;
	public static final int SUSPEND = 5;
	public static final int ALERT = 6;
	public static final int NULL = 7;
	public static final int ERROR = 8;
	
	public int getActionType ();
}
