/*
 * Ties the static PasswordTransactionMonitor lifecycle to the service contract. start and stop
 * call the monitor and wrap any Throwable, Errors included, in a ServiceException that names the
 * failed step.
 */
package com.ibm.itim.startup;

import com.ibm.itim.passworddelivery.PasswordTransactionMonitor;

import java.util.Properties;

/**
 * Initializes the password management transaction processing monitor service.
 */
public class PasswordExpirationInitializer implements IService {

	public PasswordExpirationInitializer() {
	}

	public void init(Properties props) throws ServiceException {
	}

	public void start() throws ServiceException {
		// The wrapped failure reaches ServiceManager, which logs it and goes on to start the next
		// service.
		try {
			PasswordTransactionMonitor.start();
		} catch (Throwable t) {
			throw new ServiceException("Password transaction monitor failed to startup", t);
		}
	}

	public void stop() throws ServiceException {
		try {
			PasswordTransactionMonitor.stop();
		} catch (Throwable t) {
			throw new ServiceException("Password transaction monitor failed to stop", t);
		}
	}

}
