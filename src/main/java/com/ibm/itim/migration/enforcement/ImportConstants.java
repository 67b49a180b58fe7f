/*
 * Integer status codes: zero means success, minus one means failure.
 */
package com.ibm.itim.migration.enforcement;

public interface ImportConstants
{

	public static final int SUCCESS = 0;

	public static final int FAILURE = -1;

}
