package com.ibm.itim.systemConfig.weblogic;

import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Wraps a JDBCConnectionPool element. Each scalar setting maps to one attribute named by the
 * constants below. Driver properties and targets are each packed into a single attribute string.
 */
public class JDBCConnectionPool extends WeblogicComponent {

	/**
	 * Represents the type of Weblogic Component
	 */
	public final static String ELEMENT_TYPE = "JDBCConnectionPool"; //$NON-NLS-1$
	
	/**
	 * The delimiter of properties
	 */
    private static final String PROPERTY_DELIMITER = ";"; //$NON-NLS-1$
	
    /**
     * The delimiter between key & value pair in properties
     */
    private static final String KEY_VALUE_DELIMITER = "="; //$NON-NLS-1$
    
	/**
	 * These names are used exactly as written. XML attribute names are case-sensitive, so "URL"
	 * and "Url" would be different attributes.
	 */
	private final static String ACINAME_ATTR = "ACIName"; //$NON-NLS-1$
	private final static String CAPACITYINCREMENT_ATTR = "CapacityIncrement";  //$NON-NLS-1$
	private final static String DRIVERNAME_ATTR = "DriverName"; //$NON-NLS-1$ 
	private final static String INITIALCAPACITY_ATTR = "InitialCapacity"; //$NON-NLS-1$ 
	private final static String LOGINDELAYSECONDS_ATTR = "LoginDelaySeconds"; //$NON-NLS-1$
	private final static String MAXCAPACITY_ATTR = "MaxCapacity";  //$NON-NLS-1$
	private final static String NOTES_ATTR = "Notes";  //$NON-NLS-1$
	private final static String PROPERTIES_ATTR = "Properties";  //$NON-NLS-1$
	private final static String REFRESHMINUTES_ATTR = "RefreshMinutes"; //$NON-NLS-1$ 
	private final static String SHRINKPERIODMINUTES_ATTR = "ShrinkPeriodMinutes"; //$NON-NLS-1$ 
	private final static String SHRINKINGENABLED_ATTR = "ShrinkingEnabled";  //$NON-NLS-1$
	private final static String SUPPORTSLOCALTRANSACTION_ATTR = "SupportsLocalTransaction";  //$NON-NLS-1$
	private final static String TARGETS_ATTR = "Targets";  //$NON-NLS-1$
	private final static String TESTCONNECTIONSONRELEASE_ATTR = "TestConnectionsOnRelease"; //$NON-NLS-1$ 
	private final static String TESTCONNECTIONSONRESERVE_ATTR = "TestConnectionsOnReserve"; //$NON-NLS-1$ 
	private final static String TESTTABLENAME_ATTR = "TestTableName"; //$NON-NLS-1$ 
	private final static String URL_ATTR = "URL"; //$NON-NLS-1$
	
	private final static String PASSWORD_ATTR = "Password"; //$NON-NLS-1$
	
	/**
	 * The name of the Authentication Provider that should be used to 
	 * provide authentication services.
	 * 
	 * @return String the name of the Authentication Provider
	 */
	public String getACIName() {
		return getAttribute(ACINAME_ATTR);
	}
	
	/**
	 * The name of the Authentication Provider that should be used to 
	 * provide authentication services.
	 * 
	 * @param value Name of the Authentication Provider
	 */
	public void setACIName(String value) {
		setAttribute(ACINAME_ATTR,value);
	}
	
	/**
	 * The password that is used with the user name to 
	 * log into the external data source.
	 * 
	 * @return String the password
	 */
	public String getPassword() {
		return getAttribute(PASSWORD_ATTR);
	}
	
	/**
	 * The password that is used with the user name to 
	 * log into the external data source.
	 * 
	 * @param value the password
	 */
	public void setPassword(String value) {
		setAttribute(PASSWORD_ATTR,value);
	}
	
	/**
	 * The number of physical connections that this connection pool can create when it 
	 * needs to create new physical connections. The capacity increment increases the 
	 * size of the connection pool by this number of connections.
	 * 
	 * @return int the capacity increment
	 */
	public int getCapacityIncrement() {
		return getIntAttribute(CAPACITYINCREMENT_ATTR);
	}
	
	/**
	 * The number of physical connections that this connection pool can create when it 
	 * needs to create new physical connections. The capacity increment increases the 
	 * size of the connection pool by this number of connections.
	 * 
	 * @param num the capacity increment
	 */
	public void setCapacityIncrement(int num) {
		setIntAttribute(CAPACITYINCREMENT_ATTR,num);
	}
	
	/**
	 * The number of seconds to delay before creating each physical connection. 
	 * This delay only applies when creating the initial set of connections 
	 * in a connection pool. The larger this number, the longer it takes to 
	 * deploy a JDBC connection pool. The delay prevents a create storm on the 
	 * database.
	 * 
	 * @return int the number of seconds to delay
	 */
	public int getLoginDelaySeconds() {
		return getIntAttribute(LOGINDELAYSECONDS_ATTR);
	}
	
	/**
	 * The number of seconds to delay before creating each physical connection. 
	 * This delay only applies when creating the initial set of connections 
	 * in a connection pool. The larger this number, the longer it takes to 
	 * deploy a JDBC connection pool. The delay prevents a create storm on the 
	 * database.
	 * 
	 * @param num the number of seconds to delay
	 */
	public void setLoginDelaySeconds(int num) {
		setIntAttribute(LOGINDELAYSECONDS_ATTR,num);
	}
	
	/**
	 * The number of physical database connections to create when this connection 
	 * pool is initialized. If the JDBC connection pool cannot create the 
	 * specified number of connections, startup might fail. If a deployment 
	 * fails upon startup, applications that depend on this connection pool 
	 * are unavailable.
	 * 
	 * @return int the initial capacity
	 */
	public int getInitialCapacity() {
		return getIntAttribute(INITIALCAPACITY_ATTR);
	}
	
	/**
	 * The number of physical database connections to create when this connection 
	 * pool is initialized. If the JDBC connection pool cannot create the 
	 * specified number of connections, startup might fail. If a deployment 
	 * fails upon startup, applications that depend on this connection pool 
	 * are unavailable.
	 * 
	 * @param num the initial capacity
	 */
	public void setInitialCapacity(int num) {
		setIntAttribute(INITIALCAPACITY_ATTR, num);
	}
	
	/**
	 * The maximum number of physical connections that this connection pool 
	 * can create. When the maximum capacity is reached, existing unused 
	 * connections can be removed from the connection pool; however, no new 
	 * connections can be created and the caller must wait until a connection 
	 * is returned to the connection pool.
	 * 
	 * @return int the max capacity
	 */
	public int getMaxCapacity() {
		return getIntAttribute(MAXCAPACITY_ATTR);
	}
	
	/**
	 * The maximum number of physical connections that this connection pool 
	 * can create. When the maximum capacity is reached, existing unused 
	 * connections can be removed from the connection pool; however, no new 
	 * connections can be created and the caller must wait until a connection 
	 * is returned to the connection pool.
	 * 
	 * @param num the max capacity
	 */
	public void setMaxCapacity(int num) {
		setIntAttribute(MAXCAPACITY_ATTR, num);
	}
	
	/**
	 * The name of the driver that was used to create the connection pool. This 
	 * name can also be used to replace the driver with another driver. One reason 
	 * to replace the driver is to downgrade it to one that has less functionality 
	 * or stability, yet requires less work to maintain.
	 * 
	 * @return String the name of driver
	 */
	public String getDriverName() {
		return getAttribute(DRIVERNAME_ATTR);
	}
	
	/**
	 * The name of the driver that was used to create the connection pool. This 
	 * name can also be used to replace the driver with another driver. One reason 
	 * to replace the driver is to downgrade it to one that has less functionality 
	 * or stability, yet requires less work to maintain.
	 * 
	 * @param value the name of driver
	 */
	public void setDriverName(String value) {
		setAttribute(DRIVERNAME_ATTR, value);
	}
	
	/**
	 * The URL of the database (this varies depending on the database you 
	 * are using and the third party driver you are using)

	 * @return String database url
	 */
	public String getUrl() {
		return getAttribute(URL_ATTR);
	}
	
	/**
	 * The URL of the database (this varies depending on the database you 
	 * are using and the third party driver you are using)

	 * @param value database url
	 */
	public void setUrl(String value) {
		setAttribute(URL_ATTR,value);	
	}
	
	/**
	 * Driver properties used for creating the physical connection to the DBMS
	 * of a JDBC connection pool. The Properties parameter can be set on the 
	 * JDBCConnectionPool bean or other user defined properties. When the JDBC 
	 * connection pool creates physical connections, it includes these properties 
	 * when it sends the connection create request to the database. Each 
	 * property/value pair must be separated by a semicolon (;).

	 * @return Properties
	 */
	public Properties getProperties() {
		// The string is parsed again on every call. Editing the returned Properties changes
		// nothing in the element until it is passed back to setProperties.
		String propStr = getAttribute(PROPERTIES_ATTR);
		return getPropertiesFromString(propStr);
	}
	
	/**
	 * Driver properties used for creating the physical connection to the DBMS
	 * of a JDBC connection pool. The Properties parameter can be set on the 
	 * JDBCConnectionPool bean or other user defined properties. When the JDBC 
	 * connection pool creates physical connections, it includes these properties 
	 * when it sends the connection create request to the database. Each 
	 * property/value pair must be separated by a semicolon (;).

	 * @param props
	 */
	public void setProperties(Properties props) {
	    // Replaces the whole attribute, so entries missing from props are gone afterwards. The
	    // order of entries in the stored string follows the key set of props and may differ from
	    // the order they were read in.
	    setAttribute(PROPERTIES_ATTR,getPropertiesString(props));
	}
	
	/**
	 * An optional property for providing a description of the 
	 * JDBC connection pool. By default, the Configuration Wizard 
	 * does not set this value, so do not expect to find it in a 
	 * default config.xml.
	 * 
	 * @return String description of connection pool
	 */
	public String getNotes() {
		return getAttribute(NOTES_ATTR);
	}
	
	/**
	 * An optional property for providing a description of the 
	 * JDBC connection pool. By default, the Configuration Wizard 
	 * does not set this value, so do not expect to find it in a 
	 * default config.xml.
	 * 
	 * @param value description of connection pool
	 */
	public void setNotes(String value) {
		setAttribute(NOTES_ATTR,value);
	}
	
	/**
	 * The number of minutes before a scheduled job disconnects all 
	 * physical database connections held in this connection pool 
	 * and then re-creates them. This property enables a solution 
	 * to the stale connection problem. Stale connections can be 
	 * caused by unexpectedly shutting down the DBMS or a possibly 
	 * undiscovered network problem.
	 * 
	 * @return int
	 */
	public int getRefreshMinuttes() {
		return getIntAttribute(REFRESHMINUTES_ATTR);
	}
	
	/**
	 * The number of minutes before a scheduled job disconnects all 
	 * physical database connections held in this connection pool 
	 * and then re-creates them. This property enables a solution 
	 * to the stale connection problem. Stale connections can be 
	 * caused by unexpectedly shutting down the DBMS or a possibly 
	 * undiscovered network problem.
	 * 
	 * @param num
	 */
	public void setRefreshMinutes(int num) {
		setIntAttribute(REFRESHMINUTES_ATTR, num);
	}
	
	/**
	 * The number of minutes before the JDBC connection pool shrinks 
	 * back to the initial capacity value. When a manually initiated 
	 * operation increases the size of the pool to more than the 
	 * initial capacity specified earlier, the size of this JDBC 
	 * connection pool does not decrease, regardless of the 
	 * ShrinkingEnabled setting. This property takes effect 
	 * only if ShrinkingEnabled is set to true.
	 * 
	 * @return int
	 */
	public int getShrinkPeriodMinutes() {
		return getIntAttribute(SHRINKPERIODMINUTES_ATTR);
	}
	
	/**
	 * The number of minutes before the JDBC connection pool shrinks 
	 * back to the initial capacity value. When a manually initiated 
	 * operation increases the size of the pool to more than the 
	 * initial capacity specified earlier, the size of this JDBC 
	 * connection pool does not decrease, regardless of the 
	 * ShrinkingEnabled setting. This property takes effect 
	 * only if ShrinkingEnabled is set to true.
	 * 
	 * @param num
	 */
	public void setShrinkPeriodMinutes(int num) {
		setIntAttribute(SHRINKPERIODMINUTES_ATTR, num);
	}
	
	/**
	 * A flag that indicates whether the JDBC connection pool can periodically 
	 * shrink if connections become inactive.
	 *  
	 * @return boolean
	 */
	public boolean getShrinkingEnabled() {
		return getBooleanAttribute(SHRINKINGENABLED_ATTR);
	}
	
	/**
	 * A flag that indicates whether the JDBC connection pool can periodically 
	 * shrink if connections become inactive.
	 * 
	 * @param enabled
	 */
	public void setShrinkingEnabled(boolean enabled) {
		setBooleanAttribute(SHRINKINGENABLED_ATTR, enabled);
	}
	
	/**
	 * A flag that indicates whether the JDBC connection pool and driver has 
	 * support for local transactions. Set this flag to true if the JDBC 
	 * driver you use supports local transactions.
	 * 
	 * @return boolean
	 */
	public boolean getSupportsLocalTransaction() {
		return getBooleanAttribute(SUPPORTSLOCALTRANSACTION_ATTR);
	}
	
	/**
	 * A flag that indicates whether the JDBC connection pool and driver has 
	 * support for local transactions. Set this flag to true if the JDBC 
	 * driver you use supports local transactions.
	 * 
	 * @param enabled
	 */
	public void setSupportsLocalTransaction(boolean enabled) {
		setBooleanAttribute(SUPPORTSLOCALTRANSACTION_ATTR, enabled);
	}
	
	/**
	 * The names of the servers on which this JDBC connection pool is deployed.
	 * 
	 * @return <code>String[]</code> the names of the servers
	 */
	public String[] getTargets() {
		String targetsStr = getAttribute(TARGETS_ATTR);
		return getTargetsFromString(targetsStr);
	}
	
	/**
	 * The names of the servers on which this JDBC connection pool is deployed.
	 * 
	 * @param targets the names of the server
	 */
	public void setTargets(String[] targets) {
	    setAttribute(TARGETS_ATTR, getTargetsString(targets));
	}
	
	/**
	 * A flag that indicates whether connections should be tested every time 
	 * they are returned to the JDBC connection pool. The overhead involved 
	 * in testing connections can negatively affect performance.
	 * 
	 * @return boolean
	 */
	public boolean getTestConnectionsOnRelease() {
		return getBooleanAttribute(TESTCONNECTIONSONRELEASE_ATTR);
	}
	
	/**
	 * A flag that indicates whether connections should be tested every time 
	 * they are returned to the JDBC connection pool. The overhead involved 
	 * in testing connections can negatively affect performance.
	 * 
	 * @param enabled
	 */
	public void setTestConnectionsOnRelease(boolean enabled) {
		setBooleanAttribute(TESTCONNECTIONSONRELEASE_ATTR, enabled);
	}
	
	/**
	 * A flag that indicates whether connections should be automatically 
	 * tested each time an application requests a connection. The overhead 
	 * involved in testing connections can negatively affect performance.
	 * 
	 * @return boolean
	 */
	public boolean getTestConnectionOnReserve() {
		return getBooleanAttribute(TESTCONNECTIONSONRESERVE_ATTR);
	}
	
	/**
	 * A flag that indicates whether connections should be automatically 
	 * tested each time an application requests a connection. The overhead 
	 * involved in testing connections can negatively affect performance.
	 * 
	 * @param enabled
	 */
	public void setTestConnectionOnReserve(boolean enabled) {
		setBooleanAttribute(TESTCONNECTIONSONRESERVE_ATTR, enabled);
	}
	
	/**
	 * The name of table that should be used for testing.
	 * 
	 * @return String
	 */
	public String getTestTableName() {
		return getAttribute(TESTTABLENAME_ATTR);
	}
	
	/**
	 * The name of table that should be used for testing.
	 * 
	 * @param value
	 */
	public void setTestTableName(String value) {
		setAttribute(TESTTABLENAME_ATTR,value);
	}
	
	/**
	 * This method takes a string contains a set of key=value pairs, that are 
	 * separated with ";" and converts it to properties object.
	 * 
	 * @param propString
	 * @return Properties
	 */
	 public static Properties getPropertiesFromString(String propString) {
	    // Parses "k=v;k=v" text. For example, "user=a;url=jdbc:x=1;flag" gives user to "a" and url
	    // to "jdbc:x=1", since only the first "=" splits; "flag" has no "=" and is dropped.
	    // StringTokenizer skips empty segments such as ";;". A repeated key keeps its last value.
	    // Spaces around keys and values are kept. propString must be non-null, because
	    // StringTokenizer dereferences it.
	    Properties props = new Properties();
	    StringTokenizer tokenizer = new StringTokenizer(propString,PROPERTY_DELIMITER);
	    while (tokenizer.hasMoreTokens()) {
	        String prop = tokenizer.nextToken();
	        // An idx of 0 is accepted, so a segment "=v" stores the empty key.
	        int idx = prop.indexOf(KEY_VALUE_DELIMITER);
	        if (idx >= 0) {
	            String key = prop.substring(0,idx);
	            String value = prop.substring(idx+1);
	            props.put(key,value);
	        }
	    }
	    return props;
	 }
	
	 /**
	  * 
	  * This methods converts the Properties object to a String
	  * @param props
	  * @return String representation of Properties
	  */
	 public static String getPropertiesString(Properties props) {
	    // Inverse of getPropertiesFromString. For example, a=1 and b=2 give "a=1;b=2", in key-set
	    // order, and empty props give "". props must be non-null. Keys and values are cast to
	    // String, so a non-String entry throws ClassCastException. A value containing ";" does not
	    // survive a round trip: "k=a;b" reads back as k to "a", with "b" dropped.
	    StringBuffer strBuffer = new StringBuffer();
	    Set keys = props.keySet();
	    Iterator iterator = keys.iterator();
	    // Keeps a delimiter off the front, so n entries produce n-1 semicolons.
	    boolean isFirst=true;
	    while (iterator.hasNext()) {
	        String key = (String) iterator.next();
	        if (isFirst) {
	            strBuffer.append(key + KEY_VALUE_DELIMITER +(String) props.get(key));
	            isFirst=false;
	        } else {
	            strBuffer.append(PROPERTY_DELIMITER +key+ KEY_VALUE_DELIMITER +
	                    (String) props.get(key));
	        }
	    }
	    return strBuffer.toString();
	}
}
