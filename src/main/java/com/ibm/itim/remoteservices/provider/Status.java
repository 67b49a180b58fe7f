/*
 * Declares four integer status constants, numbered 0 through 3.
 */
package com.ibm.itim.remoteservices.provider;

public interface Status {
	int PENDING = 0;
	int SUCCESSFUL = 1;
	int UNSUCCESSFUL = 2;
	int SUCCESSFUL_WARNING = 3;
}
