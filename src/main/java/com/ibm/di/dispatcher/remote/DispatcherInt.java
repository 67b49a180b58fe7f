/*
 * Remote interface through which a client drives an assembly-line dispatcher over RMI. It covers
 * initialization, loading an assembly line from an RMILoadRequest, one-shot execution that returns
 * an AdapterExecStatus, a start/next/close search cycle and shutdown. The search next and close
 * calls take only a handle string, which the search status type carries. Every method declares
 * RemoteException, as RMI requires.
 */
package com.ibm.di.dispatcher.remote;

public interface DispatcherInt  extends java.rmi.Remote {
	
	/**
	 * Port used for the RMI registry when no other port is configured.
	 */
	int DEFAULT_REGISTRY_PORT = 16231;
	String DEFAULT_DISPATCHER_BIND_NAME = "ITDIDispatcher";
	
	boolean initializeALDispatcher() throws java.rmi.RemoteException;
	
	boolean loadAL(RMILoadRequest rmiLoadRequest) throws java.rmi.RemoteException,
														 com.ibm.di.dispatcher.remote.exception.ALLoadException, 
														 com.ibm.di.exception.AdaptersException;
	
	AdapterExecStatus executeALRequest (RMIExecRequest rmiExecRequest) throws java.rmi.RemoteException, 
															  com.ibm.di.dispatcher.remote.exception.ALNotFoundException,
															  com.ibm.di.exception.AdaptersException;

	AdapterSearchStatus executeALSearchStart (RMISearchRequest rmiSearchRequest) throws java.rmi.RemoteException, 
															  com.ibm.di.dispatcher.remote.exception.ALNotFoundException,
															  com.ibm.di.exception.AdaptersException;
	
	AdapterSearchStatus executeALSearchNext (String assemblyLineHandle) throws java.rmi.RemoteException, 
															  com.ibm.di.exception.AdaptersException;
	
	public void executeALSearchClose(String assemblyLineHandle) throws java.rmi.RemoteException, 
															  com.ibm.di.exception.AdaptersException;
	
	
	void shutdownDispatcher(RMIShutdownRequest rmiShutDown) throws java.rmi.RemoteException;

}
