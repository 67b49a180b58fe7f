/*
 * Static helpers that edit a parsed WebLogic Domain: reading and setting listen ports, filling the
 * connection pool named enrolePool, finding the cluster, and adding, removing and updating managed
 * servers. Servers are looked up by element type Server and name. The first server whose Cluster
 * attribute is missing or empty counts as the admin server, and servers whose Cluster attribute
 * matches a cluster name count as managed. createManagedServer copies a server, its JMSServer-N
 * and jmsStore_N elements and JMS settings from a filled-in template into the domain. removeServer
 * deletes those elements and the server's distributed queue members, dropping queues and JMS
 * templates once a queue has no members left.
 */
package com.ibm.itim.systemConfig.weblogic;

import com.ibm.dom.wrappers.DOMElement;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.systemConfig.TextFileManipulator;

import java.io.ByteArrayInputStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class WeblogicConfigUtil{
	
	/**
	 * Name of the properties set that PropertiesManager reads the server name from.
	 */
	static final String ENROLE_PROPERTY = "enrole";
    static final String DEFAULT_SERVER_NAME = "myserver";
	static final String CONFIG_XML = "config.xml";
	static final String MANAGED_SERVER_CONFIG_XML = "managedServerConfig.xml";
    static final String WEBLOGIC = "weblogic";
	static final String CONFIG = "config";
    static final String ENROLE = "enrole";
    static final String SERVER_ELEMENT = "Server";
    static final String CLUSTER_ELEMENT = "Cluster";
	static final String JMS_SERVER_ELEMENT = "JMSServer";
	static final String MIGRATABLE_TARGET_ELEMENT = "MigratableTarget";
	/**
	 * Appended to a server name to form its MigratableTarget name; for server s1 this gives "s1
	 * (migratable)".
	 */
	static final String MIGRATABLE_TARGET_NAME_POSTFIX = " (migratable)";
	static final String JMS_JDBC_STORE_ELEMENT = "JMSJDBCStore";
	static final String JMS_SERVER_NAME_PREFIX = "JMSServer-";
	static final String JMS_STORE_NAME_PREFIX = "jmsStore_";
	static final String JMS_TEMPLATE_ELEMENT = "JMSTemplate"; 
	static final String JMS_DISTRIBUTED_QUEUE_ELEMENT = "JMSDistributedQueue"; 	
	static final String JMS_DISTRIBUTED_QUEUE_MEMBER_ELEMENT = "JMSDistributedQueueMember"; 	
	static final String LISTEN_ADDRESS_ATTR = "ListenAddress";
    static final String CLUSTER_ATTR = "Cluster";
    static final String JMS_QUEUE_ATTR = "JMSQueue";

	/**
	 * Placeholders in the managed-server template that createManagedServer replaces with the
	 * cluster name, server name, ports and listen address.
	 */
	static final String TAG_CLUSTER_NAME = "%CLUSTER_NAME%";
	static final String TAG_MANAGED = "%MANAGED%";
	static final String TAG_PORT = "%PORT%";
	static final String TAG_SSL_PORT = "%SSL_PORT%";
	static final String TAG_LISTEN_ADDRESS = "%LISTEN_ADDRESS%";
	
    /**
     * Falls back to 80 when the domain has no admin server.
     */
    public static int getAdminListenPort(Domain wlsDomain){
		Server admin = getAdminServer(wlsDomain);
		if (admin != null){
			return admin.getListenPort();
		}
	    return 80;
	}

    /**
     * Reads the port from the admin server's SSL element and falls back to 443 when there is no
     * admin server.
     */
    public static int getAdminSSLListenPort(Domain wlsDomain){
		Server admin = getAdminServer(wlsDomain);
		if (admin != null){
			SSL ssl = admin.getSSL();
			return ssl.getListenPort();
		}	
	    return 443;
	}

	/**
	 * set Listen Port
	 */
    public static void setListenPorts(Domain wlsDomain, String listenPort, String sslListenPort){
		String serverName = "";
		try{
		   // The server name comes from the enrole.appServer.name key of the enrole properties;
		   // any exception while reading it falls back to myserver.
		   serverName = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTY, ENROLE + "." + "appServer.name");
		}catch (Exception ex){
		   serverName = DEFAULT_SERVER_NAME;
		}
		setListenPorts(wlsDomain, serverName, listenPort, sslListenPort);	
	}
	
	/**
	 * set Listen Port
	 */
    public static void setListenPorts(Domain wlsDomain, String serverName, String listenPort, String sslListenPort){
		// Does nothing when no Server has that name. Ports arrive as strings and go through
		// Integer.parseInt, so a non-numeric value throws NumberFormatException; the plain port is
		// already set before the SSL port is parsed.
		Server server = (Server)wlsDomain.getComponent(SERVER_ELEMENT, serverName);		
		if (server != null){
           server.setListenPort(Integer.parseInt(listenPort));
		   SSL ssl = server.getSSL();
		   ssl.setListenPort(Integer.parseInt(sslListenPort));
		}
	}	

	/**
	 * set JDBC connection pool
	 */
	public static void setJdbcConnectionPool(	Domain wlsDomain, String props, 
											String driverName, String strUrl,  String testTable, String passwd){

		// Only the pool named enrolePool is changed, and nothing happens if it is absent. Unlike
		// the longer overload, this one leaves capacities and targets as they are.
		JDBCConnectionPool jdbcConnPool = (JDBCConnectionPool)wlsDomain.getComponent("JDBCConnectionPool", "enrolePool");
		if (jdbcConnPool != null){
		   jdbcConnPool.setPassword(passwd);
		   jdbcConnPool.setProperties(JDBCConnectionPool.getPropertiesFromString(props));
		   jdbcConnPool.setDriverName(driverName);
		   jdbcConnPool.setTestTableName(testTable);
		   jdbcConnPool.setUrl(strUrl);
		}
	}	

	/**
	 * set JDBC connection pool
	 */
	public static void setJdbcConnectionPool(	Domain wlsDomain, String props, 
											String driverName, String url,  
		                                    String testTable, String passwd, 
											String initCapacity, String maxCapacity, 
											String capacityIncrement,String shrinkPeriodMinutes, 
											String shrinkingEnabled, String target){

		// The password and properties are set before any number is parsed, so a non-numeric
		// capacity throws NumberFormatException after those two have already changed.
		JDBCConnectionPool jdbcConnPool = (JDBCConnectionPool)wlsDomain.getComponent("JDBCConnectionPool", "enrolePool");
		if (jdbcConnPool != null){
		   jdbcConnPool.setPassword(passwd);
		   jdbcConnPool.setProperties(JDBCConnectionPool.getPropertiesFromString(props));
		   jdbcConnPool.setInitialCapacity(Integer.parseInt(initCapacity));
		   jdbcConnPool.setMaxCapacity(Integer.parseInt(maxCapacity));
		   jdbcConnPool.setCapacityIncrement(Integer.parseInt(capacityIncrement));
		   jdbcConnPool.setShrinkPeriodMinutes(Integer.parseInt(shrinkPeriodMinutes));
		   // Boolean.valueOf gives true only for "true" in any letter case; any other text,
		   // including null, disables shrinking.
		   jdbcConnPool.setShrinkingEnabled(java.lang.Boolean.valueOf(shrinkingEnabled).booleanValue());
		   jdbcConnPool.setDriverName(driverName);
		   jdbcConnPool.setUrl(url);
		   // The pool's targets are replaced by a one-element array holding just the given target.
		   String[] targets = new String[1];
		   targets[0] = target;	
		   jdbcConnPool.setTargets(targets);   
		   jdbcConnPool.setTestTableName(testTable);
		}
	}	

	public static String getClusterName(Domain wlsDomain){
		WeblogicComponent cluster = getCluster(wlsDomain);
		if (cluster != null){
			return cluster.getName();
		}
		// Returns a zero-length string rather than null when the domain has no Cluster.
		return "";
	}
	
	/**
	 * Returns the first server, in the order getComponents gives them, whose Cluster attribute is
	 * null or empty; returns null when there are no servers or every server names a cluster.
	 */
	public static Server getAdminServer(Domain domain){
		WeblogicComponent[] servers = domain.getComponents(SERVER_ELEMENT);
		if (servers != null && servers.length > 0){
            for (int i = 0; i < servers.length; i++){
				String clusterName = servers[i].getAttribute(CLUSTER_ATTR);
				if (clusterName == null || clusterName.length() == 0){
				    return (Server)servers[i];
				}
			}
		}
		return null;
	}

	/**
	 * Only the first Cluster is used; any further clusters are ignored by every caller here.
	 */
	public static WeblogicComponent getCluster(Domain wlsDomain){
		WeblogicComponent[] clusters = wlsDomain.getComponents(CLUSTER_ELEMENT);
		if (clusters != null && clusters.length > 0){
            return clusters[0];
		}
		return null;
	}
	
	public static Collection getManagedServerNames(Domain wlsDomain, String clusterName){
		Collection servers = getManagedServers(wlsDomain, clusterName);
		Collection serverNames = new Vector(5);
		Iterator ite = servers.iterator();
		while (ite.hasNext()){
            // Names are collected in the same order getManagedServers returns the servers.
            serverNames.add(((Server)ite.next()).getName());
		}
		return serverNames;
	}

	public static Collection getManagedServers(Domain wlsDomain, String clusterName){
		WeblogicComponent[] servers = wlsDomain.getComponents(SERVER_ELEMENT);
		Collection managedServers = new Vector(5);
        for (int i = 0; i < servers.length; i++){
			Server server = (Server)servers[i];
            // The cluster name is compared ignoring case, so cluster Cl1 also picks up servers
            // whose Cluster attribute is cl1.
            if (clusterName.equalsIgnoreCase(server.getAttribute(CLUSTER_ATTR))){
				managedServers.add(server);
			}
		}
		return managedServers;
	}

	public static void createManagedServer(Domain wlsDomain, String managedServerConfTemplate, String clusterName, String serverName, String listenAddress, String listenPort, String sslListenPort){
        System.out.println("----- create server: " + serverName);
	    // The template file is read as text and each placeholder is replaced before parsing, so
	    // the parsed Server, JMSServer and JMSJDBCStore carry the real names, address and ports.
	    String managedXmlString = TextFileManipulator.readDataFileIntoString(managedServerConfTemplate);
	    managedXmlString = TextFileManipulator.replace(managedXmlString, TAG_CLUSTER_NAME, clusterName);
	    managedXmlString = TextFileManipulator.replace(managedXmlString, TAG_MANAGED, serverName);
		managedXmlString = TextFileManipulator.replace(managedXmlString, TAG_LISTEN_ADDRESS, listenAddress);
		managedXmlString = TextFileManipulator.replace(managedXmlString, TAG_PORT, listenPort);
        managedXmlString = TextFileManipulator.replace(managedXmlString, TAG_SSL_PORT, sslListenPort);		
	    // getBytes uses the platform default charset, so the filled-in template is encoded that
	    // way before the parser reads it.
	    Domain managedServerDomain = WeblogicConfig.getConfiguration(new ByteArrayInputStream(managedXmlString.getBytes()));
		
	    WeblogicComponent server = managedServerDomain.getComponent(SERVER_ELEMENT, serverName);
		WeblogicComponent jmsServer = managedServerDomain.getComponent(JMS_SERVER_ELEMENT, JMS_SERVER_NAME_PREFIX + serverName);
		WeblogicComponent jdbcStore = managedServerDomain.getComponent(JMS_JDBC_STORE_ELEMENT, JMS_STORE_NAME_PREFIX + serverName);
		
        // Expects the template to contain a Server named serverName, a JMSServer named
        // JMSServer-serverName and a JMSJDBCStore named jmsStore_serverName.
        wlsDomain.appendChild(server);
		wlsDomain.appendChild(jmsServer);
		wlsDomain.appendChild(jdbcStore);
		
		WeblogicComponent[] jmsTemplates = managedServerDomain.getComponents(JMS_TEMPLATE_ELEMENT);
		if (jmsTemplates != null  && jmsTemplates.length > 0){
			System.out.println("Creating JMS template elements...");
			for (int i = 0; i < jmsTemplates.length; i ++){
                wlsDomain.appendChild(jmsTemplates[i]);
			}
		}
			
		// If the template has its own distributed queues, they are appended as they are; otherwise
		// the new server gets a member in each distributed queue already in wlsDomain.
		WeblogicComponent[] jmsDistributedQueues = managedServerDomain.getComponents(JMS_DISTRIBUTED_QUEUE_ELEMENT);
		if (jmsDistributedQueues != null  && jmsDistributedQueues.length > 0){			
			System.out.println("Creating JMS distibuted queue elements...");
		    for (int i = 0; i < jmsDistributedQueues.length; i++){
				wlsDomain.appendChild(jmsDistributedQueues[i]);
			}
		}else{ // add new member into existing distributed queue
            WeblogicComponent[] cjmsDistributedQueues = wlsDomain.getComponents(JMS_DISTRIBUTED_QUEUE_ELEMENT);
			if (cjmsDistributedQueues != null  && cjmsDistributedQueues.length > 0){
                for (int i = 0; i < cjmsDistributedQueues.length; i++){
                    WeblogicComponent jmsDistributedQueue = cjmsDistributedQueues[i];
                    Collection distributedQueueMembers = jmsDistributedQueue.getChild(JMS_DISTRIBUTED_QUEUE_MEMBER_ELEMENT);
                    if(distributedQueueMembers != null && distributedQueueMembers.size() > 0){
						Iterator ite = distributedQueueMembers.iterator();
						// The queue's first existing member is cloned as the pattern for the new
						// one, so all of its other attributes carry over.
						DOMElement firstMember = (DOMElement)ite.next();
						WeblogicComponent distributedQueueMember = new WeblogicComponent(firstMember.cloneDOMElement());
						String name = distributedQueueMember.getName();
						String queueName = distributedQueueMember.getAttribute(JMS_QUEUE_ATTR);
						System.out.println("Found existing distributed queue member: " + name);
						
						// Keeps the text up to and including the first '@' and replaces the rest
						// with this server's JMS server name: for server s2, a member named
						// q@JMSServer-s1 becomes q@JMSServer-s2.
						int idx = name.indexOf('@');
						if (idx < 0 ){
							System.out.println("Invalid distributed queue member name: " + name);
							// A member name without '@' ends the whole method, so any later queues
							// get no member for this server.
							return;
						}
						name = name.substring(0, idx + 1) + JMS_SERVER_NAME_PREFIX + serverName;
						
						distributedQueueMember.setName(name);						
							
						idx = queueName.indexOf('@');
						if (idx < 0 ){
							System.out.println("Invalid distributed queue member JMSQueue value: " + queueName);
							return;
						}
						// The JMSQueue value is rewritten the same way: for server s2,
						// q@JMSServer-s1 becomes q@JMSServer-s2.
						queueName = queueName.substring(0, idx + 1) + JMS_SERVER_NAME_PREFIX + serverName;						
						
						distributedQueueMember.setAttribute(JMS_QUEUE_ATTR, queueName);

						System.out.println("appending the new JMS distributed queue member...");
						jmsDistributedQueue.appendChild(distributedQueueMember);						
                    }
				}
			}
		}		
	}
	
	public static void removeServer(Domain wlsDomain, String serverName){
		System.out.println("----- remove server: " + serverName);
        // Each of the server's components is looked up before any is removed; any that are missing
        // are skipped.
        Server server = (Server)wlsDomain.getComponent(SERVER_ELEMENT, serverName);		
		WeblogicComponent jmsServer = wlsDomain.getComponent(JMS_SERVER_ELEMENT, JMS_SERVER_NAME_PREFIX + serverName);
		WeblogicComponent jdbcStore = wlsDomain.getComponent(JMS_JDBC_STORE_ELEMENT, JMS_STORE_NAME_PREFIX + serverName);
		WeblogicComponent migratableTarget = wlsDomain.getComponent(MIGRATABLE_TARGET_ELEMENT, serverName + MIGRATABLE_TARGET_NAME_POSTFIX);

        // failures while removing a component are ignored
		try{
			if (server != null){
			  wlsDomain.removeChild(server);
			}
		}catch (Exception ex){
		}
		try{
			if (jmsServer != null){
			    wlsDomain.removeChild(jmsServer);
			}
		}catch (Exception ex){
		}
		try{
			if (jdbcStore != null){
                wlsDomain.removeChild(jdbcStore);
			}
		}catch (Exception ex){
		}
		try{
			if (migratableTarget != null){
                wlsDomain.removeChild(migratableTarget);
			}
		}catch (Exception ex){
		}

		// Becomes false as soon as any distributed queue is left with no members; the JMSTemplate
		// elements are then removed as well.
		boolean isMemberServerExists = true;
		WeblogicComponent[] jmsDistributedQueues = wlsDomain.getComponents(JMS_DISTRIBUTED_QUEUE_ELEMENT);
		if (jmsDistributedQueues != null  && jmsDistributedQueues.length > 0){
		    for (int i = 0; i < jmsDistributedQueues.length; i++){
                WeblogicComponent jmsDistributedQueue = jmsDistributedQueues[i];
				Collection distributedQueueMembers = jmsDistributedQueue.getChild(JMS_DISTRIBUTED_QUEUE_MEMBER_ELEMENT);
				if (distributedQueueMembers != null){
				    Iterator ite = distributedQueueMembers.iterator();
					while (ite.hasNext()){
                        WeblogicComponent distributedQueueMember = new WeblogicComponent((DOMElement)ite.next());
						// Matches members whose name ends with "@" and this server's JMS server
						// name.
						if (distributedQueueMember.getName().endsWith("@" + JMS_SERVER_NAME_PREFIX + serverName)){
							System.out.println("Removing JMS distibuted queue member:" + distributedQueueMember.getName());
						    jmsDistributedQueue.removeChild(distributedQueueMember);
						}
					}
				}
				// Members are read again after the removals; a queue left with none is removed
				// from the domain.
				distributedQueueMembers = jmsDistributedQueue.getChild(JMS_DISTRIBUTED_QUEUE_MEMBER_ELEMENT);
				if (distributedQueueMembers == null || distributedQueueMembers.size() == 0){
				    System.out.println("There is no cluster member servers left.");
					System.out.println("Removing JMS distributed queue: " + jmsDistributedQueue.getName());
					wlsDomain.removeChild(jmsDistributedQueue);
					isMemberServerExists = false;
				}
			}
		}
			
		if (!isMemberServerExists){ 
          System.out.println("There is no cluster member servers left.");
          WeblogicComponent[] jmsTemplates = wlsDomain.getComponents(JMS_TEMPLATE_ELEMENT);			
		  if (jmsTemplates != null  && jmsTemplates.length > 0){
		      System.out.println("Removing JMS template elements...");
  		      // Every JMSTemplate in the domain is removed, not only those added for this server.
  		      for (int i = 0; i < jmsTemplates.length; i ++){
				  wlsDomain.removeChild(jmsTemplates[i]);
			  }
          }				
		}
	}

    public static void updateServer(Domain wlsDomain, String serverName, String listenAddress, String listenPort, String sslListenPort){
        // A Server with this name must exist, since the lookup result is used at once; the listen
        // address is set first, then both ports through setListenPorts.
        Server server = (Server)wlsDomain.getComponent(SERVER_ELEMENT, serverName);	
		server.setAttribute(LISTEN_ADDRESS_ATTR, listenAddress);
		setListenPorts(wlsDomain, serverName, listenPort, sslListenPort);	    
	}	

} // end of class WeblogicConfigUtil
