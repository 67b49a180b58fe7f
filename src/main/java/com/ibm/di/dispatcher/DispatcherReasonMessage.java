package com.ibm.di.dispatcher;

/**
 * This is an interface listing all Dispatcher to ITIM adapter reason messages.
 */
public interface DispatcherReasonMessage {
	
	/**
	 * Reason message keys returned from the dispatcher to the adapter. Each key is a dotted name
	 * whose prefix shows where the failure arose: connector, adapter, dispatcher or itdiProvider.
	 * The comment above each key gives the message text. In those texts, $0 is the resource or
	 * assembly line name and $1 is the user name or return code; the arguments are expected in
	 * that order under REASON_MESSAGE_ARGS. The key strings are compared as values, so changing
	 * one breaks any lookup that uses the old string. ITDIPROVIDER_EMPTY_STR_FOR_SUCCESS is the
	 * one exception: it is not a message key but an empty string that stands for success when a
	 * string must be returned.
	 */
	public static final String version = "$Id: DispatcherReasonMessage.java,v 1.6 2005/08/26 11:59:32 jdoe Exp $"; 

	//Connector reason messages
	
	/**
	 * Connection error with peripheral resource $0
	 */
	
    public final static String CONNECTOR_CONNECTION_ERROR = "com.ibm.di.connector.CONNECTION_ERROR";
        
	/**
	 * Login credentials for peripheral resource $0 are invalid.
	 */
    public final static String CONNECTOR_INVALID_LOGIN_CREDENTIALS = "com.ibm.di.connector.INVALID_LOGIN_CREDENTIALS";
    
	/**
	 * Adding new user account in peripheral resource $0 failed - user $1 already exist.
	 */
	public final static String CONNECTOR_ADD_FAILED_USER_EXIST = "com.ibm.di.connector.ADD_FAILED_USER_EXIST";

	/**
	 * Adding new user account in peripheral resource $0 failed. Permission is denied.
	 */
	public final static String CONNECTOR_ADD_FAILED_PERMISSION = "com.ibm.di.connector.ADD_FAILED_PERMISSION";

	/**
	 * Adding new user account in peripheral resource $0 failed. Insufficient number of arguments passed to connector.
	 */
	public final static String CONNECTOR_ADD_FAILED_NO_REQ_ATTRIBUTES = "com.ibm.di.connector.ADD_FAILED_NO_REQ_ATTRIBUTES";

	/**
	 * Adding new user account in peripheral resource $0 failed - invalid password. $1
	 */
	public final static String CONNECTOR_ADD_FAILED_INVALID_PASSWORD = "com.ibm.di.connector.ADD_FAILED_INVALID_PASSWORD";
	
	/**
	 * Adding new user account in peripheral resource $0 failed.
	 */
	public final static String CONNECTOR_ADD_FAILED = "com.ibm.di.connector.ADD_FAILED";

	/**
	 * Adding new user account to peripheral resource $0 succeeded with warning.
	 */
	public final static String CONNECTOR_ADD_WARNING = "com.ibm.di.connector.ADD_WARNING";

	/**
	 * Modifying user account in peripheral resource $0 failed - user $1 doesn't exist.
	 */
	public final static String CONNECTOR_MOD_FAILED_USER_NOT_FOUND = "com.ibm.di.connector.MOD_FAILED_USER_NOT_FOUND";

	/**
	 * Modifying user account in peripheral resource $0 failed. Permission is denied.
	 */
	public final static String CONNECTOR_MOD_FAILED_PERMISSION = "com.ibm.di.connector.MOD_FAILED_PERMISSION";

	/**
	 * Modifying user account in peripheral resource $0 failed. No attributes passed to connector.
	 */
	public final static String CONNECTOR_MOD_FAILED_NO_ATTRIBUTES = "com.ibm.di.connector.MOD_FAILED_NO_ATTRIBUTES";

	/**
	 * Modifying user account in peripheral resource $0 failed. Insufficient number of arguments passed to connector.
	 */
	public final static String CONNECTOR_MOD_FAILED_NO_REQ_ATTRIBUTES = "com.ibm.di.connector.MOD_FAILED_NO_REQ_ATTRIBUTES";

	/**
	 * Modifying user account in peripheral resource $0 failed.
	 */
	public final static String CONNECTOR_MOD_FAILED = "com.ibm.di.connector.MOD_FAILED";

	/**
	 * Modifying user account in peripheral resource $0 succeeded with warning.
	 */
	public final static String CONNECTOR_MOD_WARNING = "com.ibm.di.connector.MOD_WARNING";

	/**
	 * Deleting user account in peripheral resource $0 failed - user $1 does not exist.
	 */
	public final static String CONNECTOR_DEL_FAILED_USER_NOT_FOUND = "com.ibm.di.connector.DEL_FAILED_USER_NOT_FOUND";

	/**
	 * Deleting user account in peripheral resource $0 failed. Permission is denied.
	 */
	public final static String CONNECTOR_DEL_FAILED_PERMISSION = "com.ibm.di.connector.DEL_FAILED_PERMISSION";

	/**
	 * Deleting user account in peripheral resource $0 failed. Insufficient number of arguments passed to connector.
	 */
	public final static String CONNECTOR_DEL_FAILED_NO_REQ_ATTRIBUTES = "com.ibm.di.connector.DEL_FAILED_NO_REQ_ATTRIBUTES";

	/**
	 * Deleting user account in peripheral resource $0 failed.
	 */
	public final static String CONNECTOR_DEL_FAILED = "com.ibm.di.connector.DEL_FAILED";

	/**
	 * Deleting user account in peripheral resource $0 succeeded with warning.
	 */
	public final static String CONNECTOR_DEL_WARNING = "com.ibm.di.connector.DEL_WARNING";

	/**
	 * Search operation in peripheral resource $0 failed. Permission is denied.
	 */
	public final static String CONNECTOR_SRCH_FAILED_PERMISSION = "com.ibm.di.connector.SRCH_FAILED_PERMISSION";

	/**
	 * Search operation in peripheral resource $0 failed. Insufficient number of arguments passed to connector.
	 */
	public final static String CONNECTOR_SRCH_FAILED_NO_REQ_ATTRIBUTES = "com.ibm.di.connector.SRCH_FAILED_NO_REQ_ATTRIBUTES";

	/**
	 * Search operation in peripheral resource $0 failed.
	 */
	public final static String CONNECTOR_SRCH_FAILED = "com.ibm.di.connector.SRCH_FAILED";

	/**
	 * Suspend operation for user $1 in peripheral resource $0 succeeded with warning.
	 */
	public final static String CONNECTOR_SUSPEND_WARN = "com.ibm.di.connector.SUSPEND_WARN";
	
	/**
	 * Suspend operation for user $1 in peripheral resource $0 failed.
	 */
	public final static String CONNECTOR_SUSPEND_FAILED = "com.ibm.di.connector.SUSPEND_FAILED";

	/**
	 * Restore operation for user $1 in peripheral resource $0 succeeded with warning.
	 */
	public final static String CONNECTOR_RESTORE_WARN = "com.ibm.di.connector.RESTORE_WARN";
	
	/**
	 * Restore operation for user $1 in peripheral resource $0 failed.
	 */
	public final static String CONNECTOR_RESTORE_FAILED = "com.ibm.di.connector.RESTORE_FAILED";

	// Assembly line reason messages
	
	/**
	 * Login credentials in assembly line $0 are invalid.
	 */
    public final static String ADAPTER_INVALID_LOGIN_CREDENTIALS = "com.ibm.di.adapter.INVALID_LOGIN_CREDENTIALS";
	
	/**
	 * Initialization of Connector failed in assembly line $0.
	 */    
	public final static String ADAPTER_ADD_FAILED_CONNECTOR = "com.ibm.di.adapter.ADD_FAILED_CONNECTOR";

	/**
	 * Adding new user account in assembly line $0 failed. Insufficient number of arguments passed to assembly line.
	 */
	public final static String ADAPTER_ADD_FAILED_NO_REQ_ATTRIBUTES = "com.ibm.di.adapter.ADD_FAILED_NO_REQ_ATTRIBUTES";

	/**
	 * Adding new user account in assembly line $0 failed with ITDI return code $1.
	 */
	public final static String ADAPTER_ADD_FAILED_ITDI = "com.ibm.di.adapter.ADD_FAILED_ITDI";		
		
	/**
	 * Adding new user account in assembly line $0 failed.
	 */
	public final static String ADAPTER_ADD_FAILED = "com.ibm.di.adapter.ADD_FAILED";

	/**
	 * Adding new user account in assembly line $0 succeeded with warning.
	 */
	public final static String ADAPTER_ADD_WARNING = "com.ibm.di.adapter.ADD_WARNING";
	
	/**
	 * Initialization of Connector failed in assembly line $0.
	 */    
	public final static String ADAPTER_MOD_FAILED_CONNECTOR = "com.ibm.di.adapter.MOD_FAILED_CONNECTOR";

	/**
	 * Modifying user account in assembly line $0 failed. Insufficient number of arguments passed to assembly line.
	 */
	public final static String ADAPTER_MOD_FAILED_NO_REQ_ATTRIBUTES = "com.ibm.di.adapter.MOD_FAILED_NO_REQ_ATTRIBUTES";

	/**
	 * Modifying user account in assembly line $0 failed. No attributes passed to assembly line.
	 */
	public final static String ADAPTER_MOD_FAILED_NO_ATTRIBUTES = "com.ibm.di.adapter.MOD_FAILED_NO_ATTRIBUTES";
	
	/**
	 * Modifying user account in assembly line $0 failed with ITDI return code $1.
	 */
	public final static String ADAPTER_MOD_FAILED_ITDI = "com.ibm.di.adapter.MOD_FAILED_ITDI";		
	
	/**
	 * Modifying user account in assembly line $0 failed.
	 */
	public final static String ADAPTER_MOD_FAILED = "com.ibm.di.adapter.MOD_FAILED";

	/**
	 * Modifying user account in assembly line $0 succeeded with warning.
	 */
	public final static String ADAPTER_MOD_WARNING = "com.ibm.di.adapter.MOD_WARNING";	
	
	/**
	 * Deleting user account in assembly line $0 failed. Insufficient number of arguments passed to assembly line.
	 */
	public final static String ADAPTER_DEL_FAILED_NO_REQ_ATTRIBUTES = "com.ibm.di.adapter.DEL_FAILED_NO_REQ_ATTRIBUTES";

	/**
	 * Deleting user account in assembly line $0 failed with ITDI return code $1.
	 */
	public final static String ADAPTER_DEL_FAILED_ITDI = "com.ibm.di.adapter.DEL_FAILED_ITDI";			
	
	/**
	 * Deleting user account in assembly line $0 failed.
	 */
	public final static String ADAPTER_DEL_FAILED = "com.ibm.di.adapter.DEL_FAILED";

	/**
	 * Deleting user account in assembly line $0 succeeded with warning.
	 */
	public final static String ADAPTER_DEL_WARNING = "com.ibm.di.adapter.DEL_WARNING";	
	
	/**
	 * Search operation in assembly line $0 failed. Insufficient number of arguments passed to assembly line.
	 */
	public final static String ADAPTER_SRCH_FAILED_NO_REQ_ATTRIBUTES = "com.ibm.di.adapter.SRCH_FAILED_NO_REQ_ATTRIBUTES";

	/**
	 * Search operation in assembly line $0 failed with ITDI return code $1.
	 */
	public final static String ADAPTER_SRCH_FAILED_ITDI = "com.ibm.di.adapter.SRCH_FAILED_ITDI";			

	/**
	 * Search operation in assembly line $0 contains invalid search attribute - error in parsing filter expression.
	 */
	public final static String ADAPTER_SRCH_FAILED_FILTER_ERROR = "com.ibm.di.adapter.SRCH_FAILED_FILTER_ERROR";
	
	/**
	 * Search operation in assembly line $0 contains invalid search parameter.
	 */
	public final static String ADAPTER_SRCH_FAILED_INVALID_FILTER = "com.ibm.di.adapter.SRCH_FAILED_INVALID_FILTER";

	/**
	 * Search operation in assembly line $0 failed.
	 */
	public final static String ADAPTER_SRCH_FAILED = "com.ibm.di.adapter.SRCH_FAILED";

	/**
	 * Suspend operation for user $1 in assembly line $0 succeeded with warning.
	 */
	public final static String ADAPTER_SUSPEND_WARN = "com.ibm.di.adapter.SUSPEND_WARN";
	
	/**
	 * Suspend operation for user $1 in assembly line $0 failed.
	 */
	public final static String ADAPTER_SUSPEND_FAILED = "com.ibm.di.adapter.SUSPEND_FAILED";

	/**
	 * Restore operation for user $1 in assembly line $0 succeeded with warning.
	 */
	public final static String ADAPTER_RESTORE_WARN = "com.ibm.di.adapter.RESTORE_WARN";
	
	/**
	 * Restore operation for user $1 in assembly line $0 failed.
	 */
	public final static String ADAPTER_RESTORE_FAILED = "com.ibm.di.adapter.RESTORE_FAILED";	

	// Dispatcher's reason messages
	
	/**	
	 * Failed to load / reload assembly line. ${0}
	 */
	public final static String DISPATCHER_FAIL_LOAD_AL = "com.ibm.di.dispatcher.FAIL_LOAD_AL";
	
	/**
	 * Failed to start up assembly line. See diag.txt file for details.
	 */
	public final static String DISPATCHER_FAIL_START_AL = "com.ibm.di.dispatcher.FAIL_START_AL";
	
	/**
	 * Failed to execute assembly line - error in assembly line's configuration file.	 
	 */
	public final static String DISPATCHER_FAIL_EXECUTE_AL = "com.ibm.di.dispatcher.FAIL_EXECUTE_AL";
	
	/**
	 * Unique assembly line handle not received from ITDI.
	 */
	public final static String DISPATCHER_UNKNOWN_AL_HANDLE = "com.ibm.di.dispatcher.UNKNOWN_AL_HANDLE";
	
	/**
	 * Assembly line $0 with this handle does not exist.
	 */
	public final static String DISPATCHER_AL_NOT_FOUND = "com.ibm.di.dispatcher.AL_NOT_FOUND";
	
	/**
	 * Dispatcher is in status of shut down. Operation failed.
	 */
	public final static String DISPATCHER_SHUTDOWN_IN_PROGRESS = "com.ibm.di.dispatcher.SHUTDOWN_IN_PROGRESS";
	
	/**
	 * Unknown exception $0.
	 */
	public final static String DISPATCHER_UNKNOWN_EXCEPTION = "com.ibm.di.dispatcher.UNKNOWN_EXCEPTION";
	
	/**
	 * Invalid result received from assembly line $0.
	 */
	public final static String DISPATCHER_AL_INVALID_RESULT = "com.ibm.di.dispatcher.AL_INVALID_RESULT";
		
	/**
	 * Invalid attribute name : $0
	 */
    public final static String DISPATCHER_AL_INVALID_FILTER = "com.ibm.di.dispatcher.AL_INVALID_FILTER";

	// ITIMProvider reason message's	
	
	/**
	 * Could not connect to IBM Tivoli Directory Integrator Dispatcher. Connection refused : $0
	 */
	public final static String ITDIPROVIDER_FAIL_CONNECT_ITDI = "com.ibm.itim.itdiProvider.FAIL_CONNECT_ITDI";
	
	/**
	 * Failed to load assembly line
	 */
	public final static String ITDIPROVIDER_FAIL_TO_LOAD_AL = "com.ibm.itim.itdiProvider.FAIL_TO_LOAD_AL";
	
	/**
	 * Failed to find assembly line for account name $0 and service $1
	 */
	public final static String ITDIPROVIDER_FAIL_TO_FIND_AL = "com.ibm.itim.itdiProvider.FAIL_TO_FIND_AL";
	
	/**
	 * Failed to find assembly line configuration for account name $0 and service IBM.itdi.connector.$1
	 */
	public final static String ITDIPROVIDER_FAIL_TO_FIND_AL_CONF = "com.ibm.itim.itdiProvider.FAIL_TO_FIND_AL_CONF";

	/**
	 * Could not parse operation attribute $0
	 */
    public final static String ITDIPROVIDER_OPERATION_PARSING_ERROR = "com.ibm.itim.itdiProvider.OPERATION_PARSING_ERROR";

	/**
	 * Execution of assembly line $0 failed with error code $1
	 */
	public final static String ITDIPROVIDER_FAIL_TO_EXECUTE_AL = "com.ibm.itim.itdiProvider.FAIL_TO_EXECUTE_AL";
	
	/**
	 * Account name attribute not found
	 */
	public final static String ITDIPROVIDER_FAIL_TO_FIND_ACCNAME = "com.ibm.itim.itdiProvider.FAIL_TO_FIND_ACCNAME";
	
	/**
	 * Account name attribute not found, unable to update search attributes
	 */
	public final static String ITDIPROVIDER_FAIL_TO_FIND_ACC_ATT= "com.ibm.itim.itdiProvider.FAIL_TO_FIND_ACC_ATT";

	/**
	 * Empty string to indicate success where ITIM provider has to return string but there is no answer from ITDI
	 */
	public final static String ITDIPROVIDER_EMPTY_STR_FOR_SUCCESS = "";

	/**
	 * Could not connect to IBM Tivoli Directory Integrator Server. SSL Connection failed : $0
	 */
	public final static String ITDIPROVIDER_FAIL_CONNECT_SSL_ITDI = "com.ibm.itim.itdiProvider.FAIL_CONNECT_SSL_ITDI";

	
	/**
	 * Search status is null.
	 */
	public final static String ITDIPROVIDER_SEARCH_STATUS_IS_NULL 
								= "com.ibm.itim.itdiProvider.SEARCH_STATUS_IS_NULL";		

}
