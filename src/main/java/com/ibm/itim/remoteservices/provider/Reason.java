/*
 * Declares thirteen integer reason codes as implicitly public static final interface constants,
 * numbered without gaps from 100 through 112.
 */
package com.ibm.itim.remoteservices.provider;

public interface Reason {
	/**
	 * Numbering starts at 100, so no reason code equals a Status value.
	 */
	int PROCESSING_ERROR = 100;
	int COMMUNICATION_ERROR = 101;
	int CONFIGURATION_ERROR = 102;
	int AUTHENTICATION_ERROR = 103;
	int NAME_INVALID_ERROR = 104;
	int OPERATION_NOT_SUPPORTED_ERROR = 105;
	int NO_SUCH_ATTRIBUTE_ERROR = 106;
	int NAME_NOT_FOUND_ERROR = 107;
	int INVALID_SEARCH_FILTER_ERROR = 108;
	int SIZE_LIMIT_EXCEEDED_ERROR = 109;
	int TIME_LIMIT_EXCEEDED_ERROR = 110;
	int NAME_ALREADY_BOUND_ERROR = 111;
	int INVALID_SEARCH_CONTROLS_ERROR = 112;
}
