/*
 * Request to load an assembly line on the dispatcher. It holds the configuration name, the
 * configuration as raw bytes and a growing list of connector short names to load. Its type tag is
 * a fixed literal.
 */
package com.ibm.di.dispatcher.remote;

import java.util.Vector;

public class RMILoadRequest implements DispatcherRequestInt {
	public static final String RMI_LOAD_REQUEST = "com.ibm.di.dispatcher.RMILoadRequest";
	private String assemblyLineConfigName;
	private byte[] assemblyLineConfigImplXML;
	private Vector connectorsToLoad;
		
	public RMILoadRequest(String alConfigName, byte[] alConfigImpl) {
		this.assemblyLineConfigName = alConfigName;
		this.assemblyLineConfigImplXML = alConfigImpl;
		this.connectorsToLoad       = new Vector();
	}
	
	/**
	 * Each call appends, and duplicates are kept.
	 */
	public void setConnectorToLoad(String connectorShortName){
		this.connectorsToLoad.add(connectorShortName);
	}

	public Vector getConnectorsToLoad(){
		return this.connectorsToLoad;
	}
	

	
	public String getAssemblyLineConfigName(){
		return this.assemblyLineConfigName;
	}
	/**
	 * Returns the stored array itself, so changes made by the caller also change the request.
	 */
	public byte[] getAssemblyLineConfigImplObject(){
		return this.assemblyLineConfigImplXML;
	}		
	 
	public String getRequestType() {
		return RMI_LOAD_REQUEST;
	}

}
