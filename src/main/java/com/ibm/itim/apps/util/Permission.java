/*
 * Holds string constants for operation names (search, add, suspend, modify, restore, transfer,
 * delete, remove, reconcile), the key "operation", and access codes; it declares no methods, so
 * code only reads these values.
 */
package com.ibm.itim.apps.util;

public interface Permission {

    public static final String OPERATION     = "operation";
    public static final String SEARCH        = "search";
    public static final String ADD           = "add";
    public static final String SUSPEND       = "suspend";
    public static final String MODIFY        = "modify";
    public static final String RESTORE       = "restore";
    public static final String TRANSFER      = "transfer";
    public static final String DELETE        = "delete";
    public static final String REMOVE        = "remove";
    public static final String RECONCILE     = "reconcile";
	/**
	 * RW is its own literal, not built by joining R and W.
	 */
	public static final String R			 = "r";
	public static final String W			 = "w";
	public static final String RW			 = "rw";

}
