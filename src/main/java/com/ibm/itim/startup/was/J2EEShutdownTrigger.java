package com.ibm.itim.startup.was;

import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.startup.IShutdownListener;
import com.ibm.itim.startup.IShutdownTrigger;
import com.ibm.itim.startup.ServiceException;
import com.ibm.websphere.management.AdminServiceFactory;

import java.util.Properties;
import java.util.Set;

import javax.management.InstanceNotFoundException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationFilterSupport;
import javax.management.NotificationListener;
import javax.management.ObjectName;

public class J2EEShutdownTrigger implements IShutdownTrigger, NotificationListener
{
	IShutdownListener _listener			= null;
	MBeanServer		_mBeanServer		= null;
	ObjectName		_moduleObjName		= null;
	ObjectName		_serverObjName		= null;
	
	String			_moduleDomain		= null;
	String			_moduleType			= null;
	String			_moduleName			= null;
	
	private static final String 	DOMAIN_DELIM	=	":";
	private static final String 	TYPE_KEY		=	"type";
	private static final String 	EQUAL		=	"=";
	private static final String	QUERY_DELIM		=	",";
	private static final String	NAME_KEY		=	"name";
	private static final String	WILD_CARD		=	"*";
	
	/**
	 *	Sets the Shutdown Listener.
	 */
	public void setShutdownListener(IShutdownListener listener)
	{
		_listener	=	listener;
	}
	
	/**
	 *	Registers the shutdown trigger mechnaism for the service.
	 */
	public void registerShutdownTrigger(Properties props) throws ServiceException 
	{
		_moduleName		=	(String) props.get("module.name");
		_moduleType		=	(String) props.get("module.type");
		_moduleDomain	=	(String) props.get("module.domain");
		
		registerJMXListener();
	}

	/**
	 * Unregisters the shutdown trigger mechanism for the service.
	 */
	public void unregisterShutdownTrigger() throws ServiceException 
	{
		unregisterJMXListener();
	}
	
	/**
	 * Registers the listener for shutdown notifications
	 * @throws ServiceException : If unable to register the listener
	 */
	void registerJMXListener() throws ServiceException
	{
		try
		{
			ObjectName moduleObjName = getModuleObjName();
			ObjectName serverObjName = getServerObjName();
			// Lookups run before any listener is added, so a failed or ambiguous query registers
			// nothing.
			NotificationFilterSupport filter = getNotificationFilter("j2ee.state.stopping");
			// Listens on both the module and the server MBean, so stopping either one triggers
			// shutdown; the filter passes only the stopping notification type.
			_mBeanServer.addNotificationListener(moduleObjName, this, filter, null);
			_mBeanServer.addNotificationListener(serverObjName, this, filter, null);
		}
		catch (InstanceNotFoundException infe)
		{
			throw new ServiceException("Failed to register JMX shutdown listener for module: "+_moduleName,infe);
		}
	}
	
	/**
	 * Unregisters the listener for shutdown notifications
	 * @throws ServiceException : If unable to unregister the listener
	 */
	void unregisterJMXListener() throws ServiceException
	{
		try
		{
			// Uses the names cached by registerJMXListener; must only run after a successful
			// register, since the MBean server and names are still null before it.
			_mBeanServer.removeNotificationListener(_moduleObjName, this);
			_mBeanServer.removeNotificationListener(_serverObjName, this);
		}
		catch (InstanceNotFoundException infe)
		{
			throw new ServiceException("Failed to unregister JMX shutdown listener for module: "+_moduleName,infe);
		}catch (ListenerNotFoundException lnfe)
		{
			throw new ServiceException("Failed to unregister JMX shutdown listener for module: "+_moduleName,lnfe);
		}
	}
	
	/**
	 * Notification handler for shutdown notifications
	 */
	public void handleNotification(Notification notification, Object handback) 
	{
		// Notifications that arrive before a listener is set are dropped without notice.
		if(_listener !=null)
		{
			SystemLog.getInstance().logDebug("com.ibm.itim.startup", "Shutdown notification received");
			_listener.notifyShutdown();
		}
	}
	
	/**
	 * Gets the MBeanServer from using the AdminServiceFactory
	 * @return MBeanServer Object
	 */
	private MBeanServer getMBeanServer()
	{
		// The server is looked up once and cached for every later query.
		if(_mBeanServer!=null)
		{
			return _mBeanServer;
		}
		
		_mBeanServer	= AdminServiceFactory.getMBeanFactory().getMBeanServer();
		return _mBeanServer;
	}
	
	/**
	 * Gets the ObjectName for the module
	 * @return ObjectName for the module
	 * @throws ServiceException
	 */
	private ObjectName getModuleObjName()
		throws ServiceException
	{
		// Cached after the first lookup, so changing module properties after registration does not
		// change the name used.
		if(_moduleObjName!=null)
		{
			return _moduleObjName;
		}
		
		_moduleObjName	=	getObjectNameWithQuery(getQuery());

		return _moduleObjName;
	}
	
	/**
	 * Gets the ObjectName for the server
	 * @return ObjectName for the server
	 * @throws ServiceException
	 */
	private ObjectName getServerObjName()
		throws ServiceException
	{
		if(_serverObjName!=null)
		{
			return _serverObjName;
		}
		
		_serverObjName	=	getObjectNameWithQuery(getServerQuery());

		return _serverObjName;
	}
	
	/**
	 * Queries the MBeanServer to get the single ObjectName matching the query
	 * @param query
	 * @return ObjectName
	 * @throws ServiceException
	 */
	private ObjectName getObjectNameWithQuery(String query) throws ServiceException
	{
		ObjectName retObjName	= null;
		try
		{
			ObjectName queryObjName	=	new ObjectName(query);
			MBeanServer	mBeanServer = getMBeanServer();
			
			Set nameSet = mBeanServer.queryNames(queryObjName, null);
			
			// The query must match exactly one MBean; zero or several matches fail registration
			// rather than picking one.
			if(nameSet.size()!=1)
			{
				if(nameSet.size()==0)
				{
					throw new ServiceException("No Modules found with Query ["+query+"]");
				}
				throw new ServiceException("More than one module found with Query ["+query+"]");
			}
			retObjName = (ObjectName) nameSet.iterator().next();
		}
		catch(MalformedObjectNameException mone)
		{
			throw new ServiceException("Exception while querying JMX objects",mone);
		}
		return retObjName;
	}
	
	/**
	 * Gets the query to be used to get the module with the appropriate name
	 * @return Query String
	 */
	private String getQuery()
	{
		// Builds a pattern such as "WebSphere:type=Application,name=enrole,*" from the
		// module.domain, module.type and module.name properties; the trailing wildcard lets other
		// key properties match. Null properties show up as the text "null".
		StringBuffer query	= new StringBuffer();
		query.append(_moduleDomain);
		query.append(DOMAIN_DELIM);
		query.append(TYPE_KEY);
		query.append(EQUAL);
		query.append(_moduleType);
		query.append(QUERY_DELIM);
		query.append(NAME_KEY);
		query.append(EQUAL);
		query.append(_moduleName);
		query.append(QUERY_DELIM);
		query.append(WILD_CARD);
		
		return query.toString();
	}
	
	/**
	 * Gets the query for getting the Server ObjectName
	 * @return Server Query String
	 */
	private String getServerQuery()
	{
		// Builds "<domain>:type=Server,*", which must match exactly one server MBean in the
		// domain.
		StringBuffer query	= new StringBuffer();
		query.append(_moduleDomain);
		query.append(DOMAIN_DELIM);
		query.append(TYPE_KEY);
		query.append(EQUAL);
		query.append("Server");
		query.append(QUERY_DELIM);
		query.append(WILD_CARD);
		
		return query.toString();
	}
	
	/**
	 * Gets the notification filter to be used for getting shutdown notifications.
	 * @param enabledType
	 * @return filter enabled for the given notification type
	 */
	private NotificationFilterSupport getNotificationFilter(String enabledType)
	{
		NotificationFilterSupport filter = new NotificationFilterSupport();
		filter.enableType(enabledType);
		return filter;
	}
}
