/*
 * Schedules the pending request monitor through PendingMessage.initialize at start. Unlike the
 * scheduler and monitor initializers, a failure here is only traced at DEBUG_MIN and swallowed.
 * start therefore never throws, and ServiceManager treats the service as started.
 */
package com.ibm.itim.startup;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.ejb.mediation.PendingMessage;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Properties;

/**
 * Initializes the pending request service.
 */
public class RemotePendingQueueInitializer implements IService {

    // tracing
	private final static PDLogger traceLogger = JLogUtil.getTraceLogger(RemotePendingQueueInitializer.class);
	/**
	 * Passed as the source name to each trace call in place of the instance.
	 */
	private static final String CLASS_NAME = RemotePendingQueueInitializer.class.getName();	

    public RemotePendingQueueInitializer() {
    }

	@Override
	public void init(Properties props) throws ServiceException {
		// nothing
	}


	@Override
	public void start() throws ServiceException {

		traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "start", "Verifing schedule for failed agent monitoring");
    	try {
    		PendingMessage.initialize();
    	} catch(Exception e1) {
    		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "start", e1);
    		traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, " start", "Failed to schedule the pending request monitor.");

        }
	}

	@Override
	public void stop() throws ServiceException {

	}


}
