/*
 * Implements the JAAS CallbackHandler contract by copying four values, fixed at construction, into
 * each ServiceCallback it is asked to fill.
 */
package com.ibm.itim.remoteservices.provider;

import com.ibm.itim.remoteservices.provider.itim.ServiceCallback;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Hands a service's credentials (tenant, name, password and the filter that finds the service)
 * to the ServiceCallback of the service LoginModule.
 */
public class ServiceCallbackHandler implements CallbackHandler {

	private String tenantID;

	private String name;

	private char[] password;

	private String serviceFilter;

	public ServiceCallbackHandler(String tenantID, String name, char[] password, String serviceFilter) {
		this.tenantID = tenantID;
		this.name = name;
		// The caller's array is kept by reference, not copied, so later changes to it show up
		// here.
		this.password = password;
		this.serviceFilter = serviceFilter;
	}

	public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
		for (int i = 0; i < callbacks.length; i++) {
			// Callbacks are filled in order; the first one of another type ends handling with
			// UnsupportedCallbackException, and the ones before it stay filled.
			if (callbacks[i] instanceof ServiceCallback) {
				ServiceCallback callback = (ServiceCallback) callbacks[i];
				callback.setTenantID(tenantID);
				callback.setName(name);
				callback.setPassword(password);
				callback.setServiceFilter(serviceFilter);
			}
			else {
				throw new UnsupportedCallbackException(callbacks[i]);
			}
		}
	}
}
