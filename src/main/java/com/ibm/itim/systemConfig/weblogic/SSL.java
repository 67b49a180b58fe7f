package com.ibm.itim.systemConfig.weblogic;

/**
 * Wraps the SSL element, which Server.getSSL looks up as a child of a Server. Each accessor reads
 * or writes one attribute named by the constants below. Nothing in this class checks ranges or
 * combinations of values.
 */
public class SSL extends WeblogicComponent {

	/**
	 * Represents the type of Weblogic Component
	 */
	public final static String ELEMENT_TYPE = "SSL"; //$NON-NLS-1$
	private final static String CERT_AUTHENTICATOR_ATTR = "CertAuthenticator"; //$NON-NLS-1$
	private final static String CERTIFICATE_CACHE_SIZE_ATTR = "CertificateCacheSize"; //$NON-NLS-1$
	/**
	 * The stored attribute name is "Ciphersuites" with a lowercase s, unlike the accessor names.
	 * It must be kept exactly as written.
	 */
	private final static String CIPHER_SUITES_ATTR = "Ciphersuites"; //$NON-NLS-1$
	private final static String CLIENT_CERTIFICATE_ENFORCED_ATTR = "ClientCertificateEnforced"; //$NON-NLS-1$
	private final static String ENABLED_ATTR = "Enabled"; //$NON-NLS-1$
	private final static String EXPORT_KEY_LIFESPAN_ATTR = "ExportKeyLifespan"; //$NON-NLS-1$
	private final static String HANDLER_ENABLED_ATTR = "HandlerEnabled"; //$NON-NLS-1$
	private final static String KEY_ENCRYPTED_ATTR = "KeyEncrypted"; //$NON-NLS-1$
	/**
	 * Same attribute name as the Server listen port, but held on the SSL element, so the two ports
	 * are separate values.
	 */
	private final static String LISTEN_PORT_ATTR = "ListenPort"; //$NON-NLS-1$
	private final static String LOGIN_TIMEOUT_MILLIS_ATTR = "LoginTimeoutMillis"; //$NON-NLS-1$
	private final static String NOTES_ATTR = "Notes"; //$NON-NLS-1$
	private final static String PEER_VALIDATION_ENFORCED_ATTR = "PeerValidationEnforced"; //$NON-NLS-1$
	private final static String SERVER_CERTIFICATE_CHAIN_FILE_NAME_ATTR = "ServerCertificateChainFileName"; //$NON-NLS-1$
	private final static String SERVER_CERTIFICATE_FILE_NAME_ATTR = "ServerCertificateFileName"; //$NON-NLS-1$
	private final static String SERVER_KEY_FILE_NAME_ATTR = "ServerKeyFileName"; //$NON-NLS-1$
	private final static String TRUSTED_CA_FILE_NAME_ATTR = "TrustedCAFileName"; //$NON-NLS-1$
	private final static String USE_JAVA_ATTR = "UseJava"; //$NON-NLS-1$
	
	/**
	 * The default port on which the server listens for SSL connection requests. This port is used 
	 * for outbound server-to-server communications where the target server does not 
	 * have an SSL listen port explicitly configured. WebLogic Server uses this port to 
	 * connect to other servers for such additional functions as JDBC connectivity.
	 * 
	 * @return int the SSL listen port number
	 */
	public int getListenPort() {
		return getIntAttribute(LISTEN_PORT_ATTR);
	}
	
	/**
	 * The default port on which the server listens for SSL connection requests. This port is used 
	 * for outbound server-to-server communications where the target server does not 
	 * have an SSL listen port explicitly configured. WebLogic Server uses this port to 
	 * connect to other servers for such additional functions as JDBC connectivity.
	 * 
	 * @param port the SSL listen port number to set
	 */
	public void setListenPort(int port) {
		// Stored as an int with no range check. A valid TCP port lies in 0 to 65535.
		setIntAttribute(LISTEN_PORT_ATTR,port);
	}
	
	/**
	 * The name of the Authentication Provider that should be used to 
	 * provide authentication services for clients that connect to the 
	 * WebLogic Server instance using two-way certificate authentication.
	 *  
	 * @return String the name of Authentication Provider
	 */
	public String getCertAuthenticator() {
		return getAttribute(CERT_AUTHENTICATOR_ATTR);
	}
	
	/**
	 * The name of the Authentication Provider that should be used to 
	 * provide authentication services for clients that connect to the 
	 * WebLogic Server instance using two-way certificate authentication.
	 *  
	 * @param value the name of Authentication Provider to set
	 */
	public void setCertAuthenticator(String value) {
		setAttribute(CERT_AUTHENTICATOR_ATTR,value);
	}
	
	/**
	 * The the maximum number of certificate-to-Subject map entries to store 
	 * in the cache. This cache improves the performance of repeat connections 
	 * that present the same trusted digital certificate. A cache that is too 
	 * small causes SSL lookups to be performed every time there is an SSL 
	 * connection (that is, no caching). A cache that is too large wastes heap space.
	 * 
	 * @return int certificate cache size
	 */
	public int getCertificateCacheSize() {
		return getIntAttribute(CERTIFICATE_CACHE_SIZE_ATTR);
	}
	
	/**
	 * The the maximum number of certificate-to-Subject map entries to store 
	 * in the cache. This cache improves the performance of repeat connections 
	 * that present the same trusted digital certificate. A cache that is too 
	 * small causes SSL lookups to be performed every time there is an SSL 
	 * connection (that is, no caching). A cache that is too large wastes heap space.
	 * 
	 * @param num the certificate cache size to set
	 */
	public void setCertificateCacheSize(int num) {
		setIntAttribute(CERTIFICATE_CACHE_SIZE_ATTR,num);
	}
	
	/**
	 * The cipher suites supported for SSL transmissions that require an exportable encryption method.
	 * 
	 * @return
	 */
	public String getCipherSuites() {
		return getAttribute(CIPHER_SUITES_ATTR);
	}
	
	/**
	 * The cipher suites supported for SSL transmissions that require an exportable encryption method.
	 * @param value The cipher suites to set
	 */
	public void setCipherSuites(String value) {
		setAttribute(CIPHER_SUITES_ATTR,value);
	}
	
	/**
	 * A flag that indicates whether clients that connect to this server 
	 * via SSL must send a client certificate. Only clients that send valid 
	 * certificates (digital signatures) are allowed to connect.
	 *
	 * @return boolean
	 */
	public boolean getClientCertificateEnforced() {
		return getBooleanAttribute(CLIENT_CERTIFICATE_ENFORCED_ATTR);
	}
	
	/**
	 * A flag that indicates whether clients that connect to this server 
	 * via SSL must send a client certificate. Only clients that send valid 
	 * certificates (digital signatures) are allowed to connect.
	 * 
	 * @param enabled the flag to set
	 */
	public void setClientCertificateEnforced(boolean enabled) {
		setBooleanAttribute(CLIENT_CERTIFICATE_ENFORCED_ATTR,enabled);
	}
	
	/**
	 * A flag that indicates whether the SSL protocol is enabled (true) or disabled (false) 
	 * for this server. You use this flag to enable SSL for a server after SSL has been 
	 * disabled for the server.
	 * 
	 * @return The Enabled flag
	 */
	public boolean getEnabled() {
		return getBooleanAttribute(ENABLED_ATTR);
	}
	
	/**
	 * A flag that indicates whether the SSL protocol is enabled (true) or disabled (false) 
	 * for this server. You use this flag to enable SSL for a server after SSL has been 
	 * disabled for the server.
	 * 
	 * @param enabled the Enabled flag to set (true/false)
	 */
	public void setEnabled(boolean enabled) {
		setBooleanAttribute(ENABLED_ATTR,enabled);
	}
	
	/**
	 * The lifespan of the domestic cipher key in minutes. That is, the duration after which a 
	 * domestic cipher key is regenerated. A value of 0 indicates that the keys are never 
	 * regenerated. The longer the lifespan, the longer a key can be accessed by brute 
	 * force methods. However, the key regeneration process ties up system resources 
	 * and is best done infrequently.
	 * 
	 * @return The lifespan
	 */
	public int getExportKeyLifespan() {
		// Held in minutes, so 1440 is one day. Per the description above, 0 means keys are never
		// regenerated.
		return getIntAttribute(EXPORT_KEY_LIFESPAN_ATTR);
	}
	
	/**
	 * The lifespan of the domestic cipher key in minutes. That is, the duration after which a 
	 * domestic cipher key is regenerated. A value of 0 indicates that the keys are never 
	 * regenerated. The longer the lifespan, the longer a key can be accessed by brute 
	 * force methods. However, the key regeneration process ties up system resources 
	 * and is best done infrequently.
	 * 
	 * @param num The lifespan duration to set
	 */
	public void setExportKeyLifespan(int num) {
		setIntAttribute(EXPORT_KEY_LIFESPAN_ATTR,num);
	}
	
	/**
	 * A flag that indicates whether a custom implementation of the weblogic.security.SSL.HostnameVerifier class is specified. A custom implementation provides a way to restrict or allow access based on the host name of the client. To specify the class implementation, you must enter a value in the HostnameVerifier field.
	 * 
	 * @return
	 */
	public boolean getHandlerEnabled() {
		return getBooleanAttribute(HANDLER_ENABLED_ATTR);
	}
	
	/**
	 * A flag that indicates whether a custom implementation of the weblogic.security.SSL.HostnameVerifier class is specified. A custom implementation provides a way to restrict or allow access based on the host name of the client. To specify the class implementation, you must enter a value in the HostnameVerifier field.
	 * 
	 * @param enabled
	 */
	public void setHandlerEnabled(boolean enabled) {
		setBooleanAttribute(HANDLER_ENABLED_ATTR,enabled);
	}
	
	/**
	 * A flag that indicates whether the private key stored using the
	 * KeyStores attribute of the Server element is encrypted. Once
	 * the key is encrypted, you cannot reverse the encryption. If you
	 * clear this attribute, change the KeyStores attribute, then set
	 * this attribute again, WebLogic Server encrypts the new key
	 * and the KeyEncyrpted setting is again true.
	 * 
	 * @return
	 */
	public boolean getKeyEncrypted() {
		return getBooleanAttribute(KEY_ENCRYPTED_ATTR);
	}
	
	/**
	 * A flag that indicates whether the private key stored using the
	 * KeyStores attribute of the Server element is encrypted. Once
	 * the key is encrypted, you cannot reverse the encryption. If you
	 * clear this attribute, change the KeyStores attribute, then set
	 * this attribute again, WebLogic Server encrypts the new key
	 * and the KeyEncyrpted setting is again true.
	 * 
	 * @param enabled
	 */
	public void setKeyEncrypted(boolean enabled) {
		// Writes the flag as given. This setter does not itself encrypt or decrypt any key.
		setBooleanAttribute(KEY_ENCRYPTED_ATTR,enabled);
	}
	
	/**
	 * The number of milliseconds to wait before timing out the login phase of an SSL connection.
	 * 
	 * @return
	 */
	public int getLoginTimeoutMillis() {
		// Milliseconds held in an int. The largest value, 2147483647, is about 24.8 days.
		return getIntAttribute(LOGIN_TIMEOUT_MILLIS_ATTR);
	}
	
	/**
	 * The number of milliseconds to wait before timing out the login phase of an SSL connection.
	 * 
	 * @param num
	 */
	public void setLoginTimeoutMillis(int num) {
		setIntAttribute(LOGIN_TIMEOUT_MILLIS_ATTR,num);
	}
	
	/**
	 * An optional property for providing a description of the SSL connection. By default, 
	 * the Configuration Wizard does not set this value, so do not expect 
	 * to find it in a default config.xml.
	 * 
	 * @return
	 */
	public String getNotes() {
		return getAttribute(NOTES_ATTR);
	}
	
	/**
	 * An optional property for providing a description of the SSL connection. By default, 
	 * the Configuration Wizard does not set this value, so do not expect 
	 * to find it in a default config.xml.
	 * 
	 * @param value
	 */
	public void setNotes(String value) {
		setAttribute(NOTES_ATTR,value);
	}
	
	/**
	 * A string that specifies one of the following four levels of peer validation:
	 *  1 = Restricted_chain_validation_without_CRL 
	 *  2 = Restricted_chain_validation_with_CRL  
	 *  3 = Unristricted_chain_validation_without_CRL 
	 *  4 = Unristricted_chain_validation_with_CRL 
	 * 
	 * @return
	 */
	public String getPeerValidationEnforced() {
		// Returned as the raw string. The numeric levels listed above are neither parsed nor
		// checked here.
		return getAttribute(PEER_VALIDATION_ENFORCED_ATTR);
	}
	
	/**
	 * A string that specifies one of the following four levels of peer validation:
	 *  1 = Restricted_chain_validation_without_CRL 
	 *  2 = Restricted_chain_validation_with_CRL  
	 *  3 = Unristricted_chain_validation_without_CRL 
	 *  4 = Unristricted_chain_validation_with_CRL 
	 * 
	 * @param value
	 */
	public void setPeerValidationEnforced(String value) {
		// Any string is stored as given. Keeping it to one of the levels above is up to the
		// caller.
		setAttribute(PEER_VALIDATION_ENFORCED_ATTR,value);
	}
	
	/**
	 * The path to the digital certificate chain PEM file. This is 
	 * used for both two-way SSL and for single-sided SSL when the server 
	 * provides a server certificate to the client.
	 * 
	 * @return
	 */
	public String getServerCertificateChainFileName() {
		return getAttribute(SERVER_CERTIFICATE_CHAIN_FILE_NAME_ATTR);
	}
	
	/**
	 * The path to the digital certificate chain PEM file. This is 
	 * used for both two-way SSL and for single-sided SSL when the server 
	 * provides a server certificate to the client.
	 * 
	 * @param value
	 */
	public void setServerCertificateChainFileName(String value) {
		setAttribute(SERVER_CERTIFICATE_CHAIN_FILE_NAME_ATTR,value);
	}
	
	/**
	 * The relative or absolute path and the name of the file that 
	 * contains the digital certificate of the server.
	 * @return
	 */
	public String getServerCertificateFileName() {
		return getAttribute(SERVER_CERTIFICATE_FILE_NAME_ATTR);
	}
	
	/**
	 * The relative or absolute path and the name of the file that 
	 * contains the digital certificate of the server.
	 * @param value
	 */
	public void setServerCertificateFileName(String value) {
		setAttribute(SERVER_CERTIFICATE_FILE_NAME_ATTR,value);
	}
	
	/**
	 * The relative or absolute path and the name of the file that 
	 * contains the private key of the server. The Configuration Wizard 
	 * populates this field if you enabled the demo identity files. The 
	 * <code>democert.pem file</code> is not intended for production environments.
	 * 
	 * @return
	 */
	public String getServerKeyFileName() {
		return getAttribute(SERVER_KEY_FILE_NAME_ATTR);
	}
	
	/**
	 * The relative or absolute path and the name of the file that 
	 * contains the private key of the server. The Configuration Wizard 
	 * populates this field if you enabled the demo identity files. The 
	 * <code>democert.pem file</code> is not intended for production environments.
	 * 
	 * @param value
	 */
	public void setServerKeyFileName(String value) {
		// The path is stored as given. Relative paths are not resolved here, and the same holds
		// for the other file name setters.
		setAttribute(SERVER_KEY_FILE_NAME_ATTR,value);
	}
	
	/**
	 * The valid digital certificate issuers that the server uses 
	 * in two-way certificate authentication. Enter the relative 
	 * or absolute path and the name of the file that contains the 
	 * trusted CAs. The Configuration Wizard sets this value to <code>democa.pem</code>.
	 * 
	 * @return
	 */
	public String getTrustedCAFileName() {
		return getAttribute(TRUSTED_CA_FILE_NAME_ATTR);
	}
	
	/**
	 * The valid digital certificate issuers that the server uses 
	 * in two-way certificate authentication. Enter the relative 
	 * or absolute path and the name of the file that contains the 
	 * trusted CAs. The Configuration Wizard sets this value to <code>democa.pem</code>.
	 * 
	 * @param value
	 */
	public void setTrustedCAFileName(String value) {
		setAttribute(TRUSTED_CA_FILE_NAME_ATTR,value);
	}
	
	/**
	 * A flag that indicates whether the server supports SSL using 
	 * the Java-SSL implementation. The Java-SSL implementation in WebLogic Server 
	 * is used by default when the Java Secure Sockets Extension (JSSE) is 
	 * added to the CLASSPATH. JSSE is not added to the CLASSPATH when you 
	 * start WebLogic Server using the scripts generated by the Configuration Wizard. 
	 * You can disable the Java-SSL implementation by setting this attribute to false.
	 * 
	 * @return
	 */
	public boolean getUseJava() {
		return getBooleanAttribute(USE_JAVA_ATTR);
	}
	
	/**
	 * A flag that indicates whether the server supports SSL using 
	 * the Java-SSL implementation. The Java-SSL implementation in WebLogic Server 
	 * is used by default when the Java Secure Sockets Extension (JSSE) is 
	 * added to the CLASSPATH. JSSE is not added to the CLASSPATH when you 
	 * start WebLogic Server using the scripts generated by the Configuration Wizard. 
	 * You can disable the Java-SSL implementation by setting this attribute to false.
	 * 
	 * @param enabled
	 */
	public void setUseJava(boolean enabled) {
		setBooleanAttribute(USE_JAVA_ATTR,enabled);
	}	
}
