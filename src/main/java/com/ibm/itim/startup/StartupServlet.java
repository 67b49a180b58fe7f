/*
 * Starts one background service-manager thread when the container initializes this servlet, and
 * does nothing for requests. The static thread field is checked and set under a lock on a shared
 * string constant. Because of that, repeated init calls in the same class loader start the thread
 * only once.
 */
package com.ibm.itim.startup;

import com.ibm.itim.logging.SystemLog;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * 
 * JEE startup servlet. This servlet starts the service manager. The servlet
 * should be registered on server startup.
 * 
 */
public class StartupServlet extends GenericServlet {

	/**
	 * Null until the first init, and never reset here, so every later init skips creation.
	 */
	static Thread _serviceManagerThread = null;
	public static final String SERVICE_MANAGER_LOCK="SERVICE_MANAGER_LOCK";
	public void service (ServletRequest request, ServletResponse response)
			throws ServletException, IOException {
	}
	
	public void init() throws ServletException{
		super.init();
		SystemLog.getInstance().logDebug("com.ibm.itim.startup", "StartupServlet init called");
		// String literals are interned, so every instance locks the same object; the null check
		// and the start must stay inside this block so two concurrent inits cannot both start a
		// thread.
		synchronized(SERVICE_MANAGER_LOCK){
			SystemLog.getInstance().logDebug("com.ibm.itim.startup", "Acquired Service Manager Lock");
			if(_serviceManagerThread == null) {
				SystemLog.getInstance().logDebug("com.ibm.itim.startup", "Creating Service Manager");
				ServiceManager serviceManager = new ServiceManager();
				_serviceManagerThread = new Thread(serviceManager);
				// A daemon thread does not by itself keep the JVM running.
				_serviceManagerThread.setDaemon(true);
				_serviceManagerThread.start();
				SystemLog.getInstance().logDebug("com.ibm.itim.startup", "Started Service Manager");
			}
			else {
				SystemLog.getInstance().logDebug("com.ibm.itim.startup", "Service Manager Thread already exists skipping creation");
			}
		}
	}
	
}
