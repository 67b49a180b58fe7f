package com.ibm.itim.systemConfig.weblogic;

import java.util.Collection;
import java.util.Iterator;

/**
 * The class Representing the Server Weblogic component
 * 
 *
 */
public class Server extends WeblogicComponent {

	/**
	 * Represents the type of Weblogic Component
	 */
	public final static String ELEMENT_TYPE = "Server"; //$NON-NLS-1$
	  
	/**
	 * Attribute names are used verbatim. XML attribute names are case-sensitive, so each constant
	 * must match the config element's spelling exactly.
	 */
	private static final String ADMINISTRATION_PORT_ATTR = "AdministrationPort"; //$NON-NLS-1$
	private static final String CLUSTER_ATTR = "Cluster";  //$NON-NLS-1$
	private static final String CLUSTER_RUNTIME_ATTR = "ClusterRuntime";  //$NON-NLS-1$
	private static final String CLUSTER_WEIGHT_ATTR = "ClusterWeight";  //$NON-NLS-1$
	private static final String DEFAULT_IIOP_PASSWORD_ATTR = "DefaultIIOPPassword";  //$NON-NLS-1$
	private static final String DEFAULT_IIOP_USER_ATTR = "DefaultIIOPUser";  //$NON-NLS-1$
	private static final String DEFAULT_PROTOCOL_ATTR = "DefaultProtocol";  //$NON-NLS-1$
	private static final String DEFAULT_SECURE_PROTOCOL_ATTR = "DefaultSecureProtocol";  //$NON-NLS-1$
	private static final String DOMAIN_LOG_FILTER_ATTR = "DomainLogFilter";  //$NON-NLS-1$
	private static final String ENABLED_FOR_DOMAIN_LOG_ATTR = "EnabledForDomainLog";  //$NON-NLS-1$
	private static final String EXPECTED_TO_RUN_ATTR = "ExpectedToRun";  //$NON-NLS-1$
	private static final String EXTRA_RMIC_OPTIONS_ATTR = "ExtraRmicOptions";  //$NON-NLS-1$
	private static final String HELP_PAGE_URL_ATTR = "HelpPageURL";  //$NON-NLS-1$
	private static final String HTTPD_ENABLED_ATTR = "HttpdEnabled";  //$NON-NLS-1$
	private static final String IIOP_ENBALED_ATTR = "IIOPEnabled";   //$NON-NLS-1$
	private static final String INSTRUCMENT_STACK_TRACE_ENABLED_ATTR = "InstrumentStackTraceEnabled";   //$NON-NLS-1$
	private static final String JDBC_LOG_FILE_NAME_ATTR = "JDBCLogFileName";   //$NON-NLS-1$
	private static final String JDBC_LOGGING_ENABLED_ATTR = "JDBCLoggingEnabled";   //$NON-NLS-1$
	private static final String JMS_DEFAULT_CONNECTION_FACTORIES_ENABLED_ATTR = "JMSDefaultConnectionFactoriesEnabled";   //$NON-NLS-1$
	private static final String JNDI_TRANSPORTABLE_OBJECT_FACTORY_LIST_ATTR = "JNDITransportableObjectFactoryList";   //$NON-NLS-1$
	private static final String JAVA_COMPILER_ATTR = "JavaCompiler";   //$NON-NLS-1$
	private static final String JAVA_COMPILER_POST_CLASSPATH_ATTR = "JavaCompilerPostClassPath";   //$NON-NLS-1$
	private static final String JAVA_COMPILER_PRE_CLASSPATH_ATTR = "JavaCompilerPreClassPath";   //$NON-NLS-1$
	private static final String LISTEN_ADDRESS_ATTR = "ListenAddress";   //$NON-NLS-1$
	private static final String LISTEN_PORT_ATTR = "ListenPort";   //$NON-NLS-1$
	private static final String LOG_REMOTE_EXCEPTION_EXCEPTIONS_ENABLED_ATTR = "LogRemoteExceptionsEnabled";   //$NON-NLS-1$
	private static final String LOGIN_TIMEOUT_ATTR = " LoginTimeout";   //$NON-NLS-1$
	private static final String LOGIN_TIMEOUT_MILLIS_ATTR = " LoginTimeoutMillis";   //$NON-NLS-1$
	private static final String MACHINE_ATTR = "Machine";   //$NON-NLS-1$
	private static final String NATIVE_IO_ENABLED_ATTR = "NativeIOEnabled";   //$NON-NLS-1$
	private static final String NOTES_ATTR = "Notes";   //$NON-NLS-1$
	private static final String PREFERRED_SECONDARY_GROUP_ATTR = "PreferredSecondaryGroup";   //$NON-NLS-1$
	private static final String REPLICATION_GROUP_ATTR = "ReplicationGroup";   //$NON-NLS-1$
	private static final String REVERSE_DNS_ALLOWED_ATTR = "ReverseDNSAllowed";   //$NON-NLS-1$
	private static final String ROOT_DIRECTORY_ATTR = "RootDirectory";   //$NON-NLS-1$
	private static final String STDOUT_DEBUG_ENABLED_ATTR = "StdoutDebugEnabled";   //$NON-NLS-1$
	private static final String STDOUT_ENABLED_ATTR = "StdoutEnabled";   //$NON-NLS-1$
	private static final String STDOUT_SEVERITY_LEVEL_ATTR = "StdoutSeverityLevel";   //$NON-NLS-1$
	private static final String THREAD_POOL_PERCENT_SOCKET_READERS_ATTR = "ThreadPoolPercentSocketReaders";   //$NON-NLS-1$
	private static final String THREAD_POOL_SIZE_ATTR = "ThreadPoolSize";   //$NON-NLS-1$
	private static final String TRANSACTION_LOG_FILE_PREFIX_ATTR = "TransactionLogFilePrefix";   //$NON-NLS-1$
	private static final String TUNNELING_CLIENT_PING_SECS_ATTR = "TunnelingClientPingSecs";   //$NON-NLS-1$
	private static final String TUNNELING_CLIENT_TIMEOUT_SECS_ATTR = "TunnelingClientTimeoutSecs";   //$NON-NLS-1$
	private static final String TUNNELING_ENBALED_ATTR = "TunnelingEnabled";   //$NON-NLS-1$
	private static final String VALID_PROTOCOLS_ATTR = "ValidProtocols";   //$NON-NLS-1$
	private static final String WORKSPACE_SHOW_USER_KEYS_ONLY_ATTR = "WorkspaceShowUserKeysOnly";   //$NON-NLS-1$
	private static final String XML_REGISTRY_ATTR = "XMLRegistry";   //$NON-NLS-1$
	private static final String ZAC_ENABLED_ATTR = "ZACEnabled";   //$NON-NLS-1$
	private static final String ZAC_PUBLISH_ROOT_ATTR = "ZACPublishRoot";  //$NON-NLS-1$
	
	/**
	 * Get SSLServer Element
	 * @return SSL
	 */
	public SSL getSSL() {
		// Looks only at the first SSL child, so a later one is never returned. If that first child
		// is not already an SSL object, the result is null rather than a new wrapper.
		Collection children = getChild(SSL.ELEMENT_TYPE);
		
		Iterator iterator = children.iterator();
		// Also returns null when the server has no SSL child.
		if( iterator.hasNext()) {
			Object child = iterator.next();
			
			if( child instanceof SSL ) return (SSL)child;
		}
		
		return null;
	}
	
	public String getListenAddress() {
		// Returned as stored. The "none" value described on setListenAddress is not translated
		// here.
		return getAttribute(LISTEN_ADDRESS_ATTR);
	}
	
	/**
	 * The URL in a server's managed host from which you can access online help.
	 * 
	 * @return the URL of Help
	 */
	public String getHelpPageURL() {
		return getAttribute(HELP_PAGE_URL_ATTR);
	}
	
	/**
	 * The URL in a server's managed host from which you can access online help.
	 * @param url URL of Help page
	 */
	public void setHelpPageURL(String url) {
		setAttribute(HELP_PAGE_URL_ATTR, url);
	}
	
	/**
	 * The JDBC log file name
	 * 
	 * @return the file name
	 */
	public String getJDBCLogFileName() {
		return getAttribute(JDBC_LOG_FILE_NAME_ATTR);
	}
	
	/**
	 * The JDBC log file name
	 * @param logFileName the file name
	 */
	public void setJDBCLogFileName(String logFileName) {
		setAttribute(JDBC_LOG_FILE_NAME_ATTR,logFileName);
	}
	
	/**
	 * The port on which the server listens for regular (non-SSL) connection requests.
	 * 
	 * @return int the port number
	 */
	public int getListenPort() {
		// This is the non-SSL port. The SSL port lives on the SSL child and is read with
		// getSSL().getListenPort().
		return getIntAttribute(LISTEN_PORT_ATTR);
	}
	
	/**
	 * The port on which the server listens for regular (non-SSL) connection requests.
	 * @param port the port number to set
	 */
	public void setListenPort(int port) {
		// No range check is made. A valid TCP port is 0 to 65535.
		setIntAttribute(LISTEN_PORT_ATTR,port);
	}
	
	/**
	 * The port on which the server listens for administration requests. In a production 
	 * environment, you will typically set the same port number for both the administration 
	 * port and the listen port to avoid administrative access to the server through the default 
	 * channel or a custom channel. During development or to prevent denial-of-service 
	 * attacks, you may want to set the administration port to a non-default value.
	 * 
	 * @return int the adminitration port number
	 */
	public int getAdministrationPort() {
		return getIntAttribute(ADMINISTRATION_PORT_ATTR);
	}
	
	/**
	 * The port on which the server listens for administration requests. In a production 
	 * environment, you will typically set the same port number for both the administration 
	 * port and the listen port to avoid administrative access to the server through the default 
	 * channel or a custom channel. During development or to prevent denial-of-service 
	 * attacks, you may want to set the administration port to a non-default value.
	 * 
	 * @param port the administration port number
	 */
	public void setAdministrationPort(int port) {
		// Stored apart from ListenPort. Giving both the same number, as the description advises,
		// takes two separate calls.
		setIntAttribute(ADMINISTRATION_PORT_ATTR,port);
	}
	
	/**
	 * A flag that indicates whether the WebLogic Server native IO feature is set. 
	 * Setting this flag to true provides for enhanced server performance. Setting 
	 * it to false optimizes performance during development cycles.
	 * 
	 * @return
	 */
	public boolean getNativeIOEnabled() {
		return getBooleanAttribute(NATIVE_IO_ENABLED_ATTR);
	}
	
	/**
	 * A flag that indicates whether the WebLogic Server native IO feature is set. 
	 * Setting this flag to true provides for enhanced server performance. Setting 
	 * it to false optimizes performance during development cycles.
	 * 
	 * @param enabled boolean
	 */
	public void setNativeIOEnabled(boolean enabled) {
		setBooleanAttribute(NATIVE_IO_ENABLED_ATTR,enabled);
	}
	
	/**
	 * A flag that indicates whether debug messages for the server is 
	 * sent to standard out. If this flag is true, the following 
	 * kinds of messages are sent to standard out:
	 * 
	 *  Deployment information at the REST level
	 *  Timing information for the security framework
	 *  Information about the transaction manager
	 *  Timing information for class finding
	 * 
	 * @return
	 */
	public boolean getStdoutDebugEnabled() {
		return getBooleanAttribute(STDOUT_DEBUG_ENABLED_ATTR);
	}
	
	/**
	 * A flag that indicates whether debug messages for the server is 
	 * sent to standard out. If this flag is true, the following 
	 * kinds of messages are sent to standard out:
	 * 
	 *  Deployment information at the REST level
	 *  Timing information for the security framework
	 *  Information about the transaction manager
	 *  Timing information for class finding
	 *  
	 * @param enabled
	 */
	public void setStdoutDebugEnabled(boolean enabled) {
		setBooleanAttribute(STDOUT_DEBUG_ENABLED_ATTR,enabled);
	}
	
	/**
	 * A flag that indicates whether the server's output is 
	 * send to the console. A common redirection is to a log file.
	 * 
	 * @return
	 */
	public boolean getStdoutEnabled() {
		return getBooleanAttribute(STDOUT_ENABLED_ATTR);
	}
	
	/**
	 * A flag that indicates whether the server's output is 
	 * send to the console. A common redirection is to a log file.
	 * 
	 * @param enabled
	 */
	public void setStdoutEnabled(boolean enabled) {
		setBooleanAttribute(STDOUT_ENABLED_ATTR,enabled);
	}
	
	/**
	 * A flag that indicates whether the ZenWorks Application Control 
	 * (ZAC) feature is enabled.
	 * 
	 * @return
	 */
	public boolean getZACEnabled() {
		return getBooleanAttribute(ZAC_ENABLED_ATTR);
	}
	
	/**
	 * A flag that indicates whether the ZenWorks Application Control 
	 * (ZAC) feature is enabled.
	 * 
	 * @param enabled
	 */
	public void setZACEnabled(boolean enabled) {
		setBooleanAttribute(ZAC_ENABLED_ATTR,enabled);
	}
	
	/**
	 * The stdout log filter level of severity for the server. Possible 
	 * values are:

		0 - Emergency	System unusable
		1 - Alert		Immediate action needed
		2 - Critical	Critical conditions
		3 - Error		Error conditions
		4 - Warning		Warning conditions
		5 - Notice		Normal but significant
		6 - Info		Informational (default)
		7 - Debug		Debug-level messages

	 * 
	 * @return
	 */
	public int getStdoutSeverityLevel() {
		return getIntAttribute(STDOUT_SEVERITY_LEVEL_ATTR);
	}
	
	/**
	 * The stdout log filter level of severity for the server. Possible 
	 * values are:

		0 - Emergency	System unusable
		1 - Alert		Immediate action needed
		2 - Critical	Critical conditions
		3 - Error		Error conditions
		4 - Warning		Warning conditions
		5 - Notice		Normal but significant
		6 - Info		Informational (default)
		7 - Debug		Debug-level messages

	 * 
	 * @param num
	 */
	public void setStdoutSeverityLevel(int num) {
		// Any int is stored. The scale above runs from 0 to 7, with 6 as the listed default.
		setIntAttribute(STDOUT_SEVERITY_LEVEL_ATTR,num);
	}
	
	/**
	 * The number of execute threads in the server's thread pool. WebLogic 
	 * Server assigns each thread to a request. When a thread finishes a 
	 * request, WebLogic Server assigns it the next request in the queue. 
	 * If a response time threshold is defined, WebLogic Server monitors the 
	 * time that execute threads take to process requests and checks for
	 * stuck threads.
	 * 
	 * @return int
	 */
	public int getThreadPoolSize() {
		return getIntAttribute(THREAD_POOL_SIZE_ATTR);
	}
	
	/**
	 * The number of execute threads in the server's thread pool. WebLogic 
	 * Server assigns each thread to a request. When a thread finishes a 
	 * request, WebLogic Server assigns it the next request in the queue. 
	 * If a response time threshold is defined, WebLogic Server monitors the 
	 * time that execute threads take to process requests and checks for
	 * stuck threads.
	 * 
	 * @param num
	 */
	public void setThreadPoolSize(int num) {
		setIntAttribute(THREAD_POOL_SIZE_ATTR,num);
	}
	
	/**
	 * The name of the root of the XML schema for validating the contents of the XML registry.
	 * 
	 * @return 
	 */
	public String getXMLRegistry() {
		return getAttribute(XML_REGISTRY_ATTR);
	}
	
	/**
	 * The name of the root of the XML schema for validating the contents of the XML registry.
	 * 
	 * @param value
	 */
	public void setXMLRegistry(String value) {
		setAttribute(XML_REGISTRY_ATTR,value);
	}
	
	/**
	 * The name of the cluster.
	 * 
	 * @return The name of the cluster
	 */
	public String getCluster() {
		return getAttribute(CLUSTER_ATTR);
	}
	
	/**
	 * The name of the cluster.
	 * 
	 * @param value
	 */
	public void setCluster(String value) {
		setAttribute(CLUSTER_ATTR,value);
	}
	
	/**
	 * The server's IP address or Domain Name Server (DNS) name. The address you enter must map to 
	 * one of the addresses used by the machine that hosts a server, as listed in the DNS name table 
	 * of your system. If you are unsure of the address, you can use one of these techniques:
	 *    In Windows, ping the computer name using the Command window. For example, if you are working 
	 *    on the computer named myserver, enter the following on your command line:
	 * 
	 *     	ping myserver
	 * 
	 *	The system responds with a line similar to the following:
	 * 
	 * 		Pinging myserver [000.000.000.000] with 32 bytes of data:
	 * 
	 *	The numeric address is displayed in brackets.
	 * 
	 * 	On UNIX, ping the computer name using a shell tool. The syntax of the ping command varies on different systems
	 *  but typically looks like the following:
	 * 
	 * 		ping myserver
	 * 
	 * 	The system responds with a list of the computer's network interfaces, for example:
	 * 
	 * 		eth1: 000.000.000.000
	 * 		eth0: 203.0.113.11
	 * 		localhost: 127.0.0.1
	 * 
	 *For servers
	 * 
	 * If a server contains more than one NIC, determine which address you want your server to listen on:
	 *    To enable the server to listen for all client requests on all addresses configured on the named machine, enter none 
	 *     		(the default). The server listens on all addresses assigned to all NICs configured on the machine on which the 
	 *     		server is running. The reported listen address is actually the first NIC address in the list of NICs.
	 *    To create an address that clients can use to connect to the server, enter the address that you checked using the ping command.
	 * 
	 * 	  IP sockets can only have one listen address, so you cannot specify multiple addresses in this field or enter the 
	 * 	  asterisk (*) character to configure a server to listen on a specific address.
	 * 	  If you set this value to none:
	 *    	Do not specify none or 0.0.0.0 if a firewall exists between the server and its clients, because the client must 
	 *    		possess the address of the server on which the request is targeted.
	 *    If the value of the this attribute changes while the server is running, a restart of the server is required before the change takes effect. 
	 *    If the server is part of a cluster, set other servers' ListenAddress values to the same address. You may need to stop and restart the cluster for changes to take effect.
	 *  
	 * @param value
	 */
	public void setListenAddress(String value) {
		// Stored as one string. Per the description above, a socket takes only one address, so a
		// list or "*" has no meaning here.
		setAttribute(LISTEN_ADDRESS_ATTR,value);
	}
	
	/**
	 * The filename prefix for the server's transaction log (TLOG) file. 
	 * If the prefix is not an absolute path, it is made relative to the 
	 * root directory of the server that hosts the transaction log. By 
	 * default, the transaction log is written to the servername\tlogs 
	 * directory under your domain directory, where servername is the 
	 * server's name.
	 * 
	 * @return String
	 */
	public String getTransactionLogFilePrefix() {
		return getAttribute(TRANSACTION_LOG_FILE_PREFIX_ATTR);
	}
	
	/**
	 * The filename prefix for the server's transaction log (TLOG) file. 
	 * If the prefix is not an absolute path, it is made relative to the 
	 * root directory of the server that hosts the transaction log. By 
	 * default, the transaction log is written to the servername\tlogs 
	 * directory under your domain directory, where servername is the 
	 * server's name.
	 * 
	 * @param value
	 */
	public void setTransactionLogFilePrefix(String value) {
		// Stored as given. Relative prefixes are not resolved against the root directory here.
		setAttribute(TRANSACTION_LOG_FILE_PREFIX_ATTR,value);
	}
}
