package com.ibm.itim.remoteservices.provider;

import com.ibm.itim.remoteservices.exception.RemoteServicesException;

/**
 * An instance of this interface gets provided by the platform and it
 *	is meant to be used by the service provider to notify the platform 
 *	when the asynchronous processing of a request completed.
 */

public interface Notifier {

	/**
	 *	Notify the platform when an asynchronous processing is completed,
	 *	passing up the AsynchronousResponse object.
	 *	
	 *	@param response the asynchronous response to be passed to the platform
	 *
	 *	@exception RemoteServicesException container of the exception encountered
	 */
	public void
	notifyOfAsynchronousResponse(AsynchronousResponse response)
		throws RemoteServicesException;
}
