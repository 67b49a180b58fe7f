/*
 * Drives the background service lifecycle from run. It reads comma-separated service names from
 * the startup properties, builds each class by reflection and calls init. It then registers an
 * optional shutdown trigger with itself as listener and starts each service. With a trigger, the
 * thread blocks until notifyShutdown sets the flag, then stops the services in load order and
 * unregisters the trigger; without one, run returns right after start. A load failure ends the
 * whole run, while start and stop failures are logged per service.
 */
package com.ibm.itim.startup;

import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.RuntimeEventInfo;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

public class ServiceManager implements Runnable, IShutdownListener {

	// tracing
	private static PDLogger trace = JLogUtil.getTraceLogger(ServiceManager.class);
	
	public static final String STARTUP_PROPERTY = "startup";
	public static final String STARTUP_PREFIX = "enrole.startup";
    public static final String SHUTDOWN_TRIGGER = STARTUP_PREFIX + ".shutdownTrigger";
	public static final String SERVICE_NAME_KEY = STARTUP_PREFIX + ".names";
	public static final String ATTR_SUFFIX = "attributes";
	public static final String NAME_SUFFIX = "name";
	public static final String DELIM = ",";
	public static final String KEY_VALUE_DELIM = "=";
	public static final String CLASS_KEY = "class";
	public static final int NAME = 0;
	public static final int SERVICE = 1;
    /**
     * A String literal used as the monitor. Literals are interned, so any other code that locks
     * the same literal shares this lock.
     */
    private String SHUTDOWN_LOCK = "SHUTDOWN_LOCK";

	/**
	 * Row NAME holds configured names and row SERVICE holds instances at the same index. Both rows
	 * stay null until loadServices runs.
	 */
	private Object[][] _services = new Object[2][];
	private IShutdownTrigger _trigger = null;

	/**
	 * Set to true only by notifyShutdown. waitForShutdown loops until it sees true.
	 */
	private boolean _shutdown = false;

	public ServiceManager() {

	}

	public void run() {

		try {

			SystemLog.getInstance().logDebug(ILogConst.LOG_CAT, "Loading Services");
			loadServices();

			SystemLog.getInstance().logDebug(ILogConst.LOG_CAT, "Registering Shutdown Trigger");
			// Registered before services start, so a shutdown event during startup has already set
			// the flag and waitForShutdown returns at once.
			_trigger = registerShutdownTrigger();

			SystemLog.getInstance().logDebug(ILogConst.LOG_CAT, "Starting Services");
			startServices();

			// Audit the starting of ITIM
			auditStartITIMEvent();
			
			// A null trigger means no name was configured, the name had no attributes, or the
			// trigger class could not be built. In that case services stay running and run simply
			// returns.
			if(_trigger != null) {
				SystemLog.getInstance().logDebug(ILogConst.LOG_CAT, "Waiting for shutdown");
				waitForShutdown();

	            //Audit the stopping of ITIM
				auditStopITIMEvent();
				
				SystemLog.getInstance().logDebug(ILogConst.LOG_CAT, "Stopping Services");
				stopServices();

				SystemLog.getInstance().logDebug(ILogConst.LOG_CAT, "Unregistering trigger");
				unregisterShutdownTrigger();
			} else {
				SystemLog.getInstance().logDebug(ILogConst.LOG_CAT, "Shutdown Trigger was null, skipping shutdown logic");
			}

		} catch(ServiceException se) {
			// Only loadServices and unregisterShutdownTrigger throw ServiceException on this path,
			// so a load failure means no service is started at all.
			SystemLog.getInstance().logError(ILogConst.LOG_CAT, "Exception occured while managing background services", se);
		} catch(Throwable t){
			SystemLog.getInstance().logError(ILogConst.LOG_CAT, "Exception occured while managing background services", t);
		}
	}
    
    /**
     * Audit failures are traced and printed but never interrupt the startup sequence.
     */
    private void auditStartITIMEvent()
    {
        try{
            // The event is built and recorded only when auditing is enabled for the RuntimeEvent
            // and StartITIM pair.
            if(AuditLog.isEventAuditable("RuntimeEvent", "StartITIM"))
            {
                RuntimeEventInfo eventInfo = new RuntimeEventInfo();
                eventInfo.startITIMEventInfo();
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(eventInfo);
            }
        }catch( Exception e) {
            trace.exception(Level.DEBUG_MIN, this, "auditStartITIMEvent", e );
            e.printStackTrace();
        }
    }
    
    
    /**
     * Mirror of the start audit for StopITIM. run calls it after the wait ends and before any
     * service is stopped.
     */
    private void auditStopITIMEvent()
    {
        try{
            if(AuditLog.isEventAuditable("RuntimeEvent", "StopITIM"))
            {
                RuntimeEventInfo eventInfo = new RuntimeEventInfo();
                eventInfo.stopITIMEventInfo();
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(eventInfo);
            }
        }catch( Exception e) {
            trace.exception(Level.DEBUG_MIN, this, "auditStopITIMEvent", e );
            e.printStackTrace();
        }
    }
    
	/**
	 * Fills both rows of _services, sizing the SERVICE row from the NAME row so indexes match. The
	 * first failing name aborts the loop, leaving later slots null and earlier services
	 * initialized but never started.
	 */
	void loadServices() throws ServiceException {
		SystemLog.getInstance().logWarning(this,
		    "-------- INFORMATION: ITIM AUDITING IS STARTING --------");
		_services[NAME] = getServiceNames();
		_services[SERVICE] = new Object[_services[NAME].length];

		Properties serviceProps = null;

		for(int i = 0; i < _services[NAME].length; i++) {
			try {
				// A name with no attributes entry yields null here. The NullPointerException that
				// follows is wrapped as a load failure for that name.
				serviceProps = getNamedObjectProperties((String)_services[NAME][i]);
				_services[SERVICE][i] = getServiceInstance(serviceProps.getProperty(CLASS_KEY));
				SystemLog.getInstance().logDebug(ILogConst.LOG_CAT, "Initializing: " + _services[NAME][i]);
				((IService)_services[SERVICE][i]).init(serviceProps);
			} catch (Throwable t) {
				throw new ServiceException("Failed to load service: " + _services[NAME][i], t);
			}
		}
	}

	/**
	 * Never throws: any ServiceException is logged. The result is null when no name is configured,
	 * the name has no attributes, or the trigger class cannot be built.
	 */
	IShutdownTrigger registerShutdownTrigger() {
		IShutdownTrigger trigger = null;
		try {
			String name = getShutdownTriggerName();
			if (name != null) {
				SystemLog.getInstance().logDebug(ILogConst.LOG_CAT, "Registering shutdown trigger: " + name);
				Properties triggerProps = getNamedObjectProperties(name);
				if (triggerProps == null) {
					SystemLog.getInstance().logWarning(this, "No attributes defined for shutdown trigger: " + name);
					return null;
				}
				trigger = getShutdownTriggerInstance(triggerProps.getProperty(CLASS_KEY));
				// The listener is set before registration so that a trigger firing during
				// registration already has a target.
				trigger.setShutdownListener(this);
				trigger.registerShutdownTrigger(triggerProps);
				SystemLog.getInstance().logDebug(ILogConst.LOG_CAT, "Shutdown trigger registered: " + name);
			} else {
				SystemLog.getInstance().logDebug(ILogConst.LOG_CAT, "Skipped shutdown trigger registation because name was null");
			}
		} catch (ServiceException se) {
			SystemLog.getInstance().logError(ILogConst.LOG_CAT, "Exception during Shutdown trigger registration", se);
		}
		return trigger;
	}

	/**
	 * Starts services in configuration order. Each failure is wrapped, logged and skipped so later
	 * services still start.
	 */
	void startServices() {
		for(int i = 0; i < _services[SERVICE].length; i++) {
			try {
				SystemLog.getInstance().logInformation(ILogConst.LOG_CAT, "Starting: " + _services[NAME][i]);
				((IService)_services[SERVICE][i]).start();
			} catch (Throwable t) {
				ServiceException se = new ServiceException("Failed to start service: " + _services[NAME][i], t);
				SystemLog.getInstance().logError(ILogConst.LOG_CAT, "Exception during background service start", se);
			}
		}
	}

	/**
	 * Blocks the run thread on SHUTDOWN_LOCK until the flag is set. An interrupt is logged and the
	 * loop waits again, so only the flag ends the wait.
	 */
	void waitForShutdown() {

		while(!_shutdown) {
			synchronized(SHUTDOWN_LOCK) {
				try {
					SystemLog.getInstance().logDebug(ILogConst.LOG_CAT, "Waiting for shutdown");
					SHUTDOWN_LOCK.wait();
				} catch (InterruptedException ie) {
					SystemLog.getInstance().logDebug(ILogConst.LOG_CAT, "Interrupted while waiting for shutdown");
					continue;
				}
			}
		}

	}

	/**
	 * Sets the flag and notifies while holding the lock, which wakes the run thread waiting in
	 * waitForShutdown.
	 */
	public void notifyShutdown() {
		synchronized(SHUTDOWN_LOCK) {
			SystemLog.getInstance().logDebug(ILogConst.LOG_CAT, "Shutdown Event Received notifying shutdown logic");
			_shutdown = true;
			SHUTDOWN_LOCK.notify();
		}
	}

	/**
	 * Stops services in the same order they were started, logging and skipping each failure.
	 */
	void stopServices() {
		SystemLog.getInstance().logWarning(this,
		    "-------- INFORMATION: ITIM AUDITING IS ENDING --------");
		for(int i = 0; i < _services[SERVICE].length; i++) {
			try {
				SystemLog.getInstance().logInformation(ILogConst.LOG_CAT, "Stopping: " + _services[NAME][i]);
				((IService)_services[SERVICE][i]).stop();
			} catch (Throwable t) {
				ServiceException se = new ServiceException("Failed to stop service: " + _services[NAME][i], t);
				SystemLog.getInstance().logError(ILogConst.LOG_CAT, "Exceptin during background service stop", se);
			}
		}
	}

	/**
	 * A failure here propagates to run, which logs it.
	 */
	void unregisterShutdownTrigger() throws ServiceException {
		if (_trigger != null) {
			SystemLog.getInstance().logDebug(ILogConst.LOG_CAT, "Unregestering shutdown trigger");
			_trigger.unregisterShutdownTrigger();
		} else {
			SystemLog.getInstance().logDebug(ILogConst.LOG_CAT, "Skipped Unregestering shutdown trigger because it was null");
		}
	}

	/**
	 * Splits the names property on commas and trims each token. StringTokenizer drops empty
	 * tokens, so "a,,b" yields two names, while " , b" yields an empty name and "b". A missing
	 * property gives an empty array, so no services load.
	 */
	Object[] getServiceNames() throws ServiceException {

		ArrayList serviceNames = new ArrayList();
		try {

			String serviceNameValue = PropertiesManager.gInstance().getProperty(STARTUP_PROPERTY, SERVICE_NAME_KEY);
			if (serviceNameValue != null) {
				StringTokenizer st = new StringTokenizer(serviceNameValue, DELIM);
				while (st.hasMoreTokens()) {
					serviceNames.add(st.nextToken().trim());
				}
			} else {
				SystemLog.getInstance().logWarning(this, "No Services Defined for startup");
			}
		} catch (IOException ioe) {
			throw new ServiceException("Failed to get Service names for startup", ioe);
		}

		return serviceNames.toArray();
	}

	/**
	 * Reads the trigger name key and turns a blank value into null, so whitespace alone means no
	 * trigger.
	 */
	String getShutdownTriggerName() throws ServiceException {
		try {
			String shutdownTriggerName = PropertiesManager.gInstance().getProperty(STARTUP_PROPERTY, STARTUP_PREFIX + ".shutdownTrigger.name");
			// Clean up trigger name.
			if (shutdownTriggerName != null) {
				String trimmedName = shutdownTriggerName.trim();
				if (trimmedName.length() > 0) {
					shutdownTriggerName = trimmedName;
				} else {
					shutdownTriggerName = null;
				}
			}
			return shutdownTriggerName;
		} catch (IOException ioe) {
			throw new ServiceException("Failed to get Shutdown trigger name", ioe);
		}
	}

	Properties getNamedObjectProperties(String name) throws ServiceException {
		Properties props = null;
		try {
			// For a name "Scheduler", the key is enrole.startup.Scheduler.attributes, looked up in
			// the startup property set.
			String attrKey = STARTUP_PREFIX + "." + name + "." + ATTR_SUFFIX;
			String propString = PropertiesManager.gInstance().getProperty(STARTUP_PROPERTY, attrKey);
			if (propString != null) {
				props = parseProperties(propString);
			}
		} catch (IOException ioe) {
			throw new ServiceException("Failed to get Startup Properties", ioe);
		}
		return props;
	}

	/**
	 * Parses comma-separated key=value pairs; for example, "class=a.B,x=1" yields class→a.B and
	 * x→1. A later duplicate key overwrites an earlier one. In "x=1=2" only "1" is kept. A pair
	 * without "=" makes the second nextElement throw NoSuchElementException.
	 */
	protected Properties parseProperties(String propString) {

		Properties props = new Properties();

		StringTokenizer propsPairTokenizer = new StringTokenizer(propString, DELIM);

		while (propsPairTokenizer.hasMoreElements()) {
			StringTokenizer keyValue = new StringTokenizer((String)propsPairTokenizer.nextElement(), KEY_VALUE_DELIM);
			String key = (String)keyValue.nextElement();
			String value = (String)keyValue.nextElement();

			props.put(key, value);

		}

		return props;

	}

	/**
	 * The class needs a public no-argument constructor. A missing class, a null name, or a class
	 * that is not an IService all surface as a ServiceException naming the class.
	 */
	IService getServiceInstance(String clazzName) throws ServiceException {
		try {
			IService service = (IService)Class.forName(clazzName).newInstance();
			return service;
		} catch (Throwable t) {
			throw new ServiceException("Failed to load service: " + clazzName, t);
		}
	}

	/**
	 * Same reflective creation as getServiceInstance, applied to the shutdown trigger class.
	 */
	IShutdownTrigger getShutdownTriggerInstance(String clazzName) throws ServiceException {
		try {
			IShutdownTrigger trigger = (IShutdownTrigger)Class.forName(clazzName).newInstance();
			return trigger;
		} catch (Throwable t) {
			throw new ServiceException("Failed to load shutdown trigger: " + clazzName, t);
		}
	}
}
