/*
 * Request to shut down either the whole dispatcher or one connector pool. It defaults to
 * dispatcher shutdown with empty request and pool IDs. The mode can be set only to one of the two
 * public constants built from the base type string.
 */
package com.ibm.di.dispatcher.remote;

public class RMIShutdownRequest implements DispatcherRequestInt {
	public static final String RMI_SHUTDOWN_REQUEST = "com.ibm.di.dispatcher.RMIShutdownRequest";
	public static final String RMI_SHUTDOWN_REQUEST_CONNECTOR_POOL   = RMI_SHUTDOWN_REQUEST+".RMI_SHUTDOWN_REQUEST_CONNECTOR_POOL";
	public static final String RMI_SHUTDOWN_REQUEST_DISPATCHER 	     = RMI_SHUTDOWN_REQUEST+".RMI_SHUTDOWN_REQUEST_DISPATCHER";
	
	private String requestID 		= "";
	private String connectorPoolID 	= "";
	/**
	 * Defaults to the dispatcher constant, so an unmodified request means full shutdown.
	 */
	private String shutdownStatus	= RMI_SHUTDOWN_REQUEST_DISPATCHER;
	
	public RMIShutdownRequest() {}
	
	public String getRequestType() {
		return RMI_SHUTDOWN_REQUEST;
	}

	/**
	 * Gets the connectorPoolID.
	 * @return Returns a String
	 */
	public String getConnectorPoolID() {
		return connectorPoolID;
	}
	
	public String getShutdownStatus() {
		return shutdownStatus;
	}

	/**
	 * Sets the connectorPoolID.
	 * @param aConnectorPoolID The connectorPoolID to set
	 */
	public void setConnectorPoolID(String aConnectorPoolID) {
		this.connectorPoolID = aConnectorPoolID;
	}

	public void setShutdownStatus(String shutdownStatus) {
		
		// Any other value, null included, is silently ignored, which keeps the status one of the
		// two constants.
		if (RMI_SHUTDOWN_REQUEST_CONNECTOR_POOL.equals(shutdownStatus) ||
			RMI_SHUTDOWN_REQUEST_DISPATCHER.equals(shutdownStatus) ) {
			this.shutdownStatus = shutdownStatus;
		}		
	}


}
