/*
 * Binds the static PolicyAnalysisDataMonitor lifecycle to the service contract. start and stop
 * call the monitor and wrap any Throwable, Errors included, in a ServiceException whose message
 * names the step.
 */
package com.ibm.itim.startup;

import com.ibm.itim.apps.ejb.policy.simulation.PolicyAnalysisDataMonitor;

import java.util.Properties;

/**
 * Initializes the policy analysis data monitor service.
 */
public class PolicyAnalysisDataMonitorInitializer implements IService {

	public PolicyAnalysisDataMonitorInitializer() {
	}

	public void init(Properties props) throws ServiceException {
	}

	public void start() throws ServiceException {
		try {
			PolicyAnalysisDataMonitor.start();
		} catch (Throwable t) {
			throw new ServiceException("Policy Analysis data monitor failed to startup", t);
		}
	}

	public void stop() throws ServiceException {
		// A stop failure is rethrown. ServiceManager logs it and still stops the remaining
		// services.
		try {
			PolicyAnalysisDataMonitor.stop();
		} catch (Throwable t) {
			throw new ServiceException("Policy Analysis data monitor failed to stop", t);
		}
	}

}
