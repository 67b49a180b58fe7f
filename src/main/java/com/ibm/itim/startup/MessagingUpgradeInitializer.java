/*
 * Runs a one-time copy of messages out of removed queues when the service starts. It looks up an
 * EJB home through EJBFactory, creates the bean and calls copyFromRemovedQueues. Any failure is
 * traced and written to the system log instead of being thrown, so startup goes on. init and stop
 * do nothing.
 */
package com.ibm.itim.startup;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessagingUpgrade;
import com.ibm.itim.messaging.MessagingUpgradeHome;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Properties;

/**
 * Copy messages from removed queues
 */

public class MessagingUpgradeInitializer  implements IService {
        private static final PDLogger trace = JLogUtil.getTraceLogger(MessagingUpgradeInitializer.class);
           
        
        public void init(Properties props) throws ServiceException {
        }


        public void start() throws ServiceException {
        	if (trace.isLoggable(Level.DEBUG_MAX)) {
        		trace.entry(Level.DEBUG_MAX, this, "start");
    		}
        	// Because Exception is caught here, a failed copy never raises ServiceException, so
        	// ServiceManager records no start failure for this service.
        	try {
        		MessagingUpgradeHome aHome = (MessagingUpgradeHome) EJBFactory
                .getHome("wf_ejb.enroleejb.MessagingUpgradeHome", MessagingUpgradeHome.class);
        		MessagingUpgrade anObject = aHome.create();
        		anObject.copyFromRemovedQueues();
        	} catch (Exception x) {
        		if (trace.isLoggable(Level.DEBUG_MIN)) {
        			trace.exception(Level.DEBUG_MIN, this, "start", x);
        			
        		}
        		// StandardExceptionParameters turns the caught exception into a message id and
        		// tokens for the system error log.
        		StandardExceptionParameters sep = new StandardExceptionParameters(x);
 				SystemLog.getInstance().logError(this, "start", sep.getMessageId(), sep.getTokens());
        	}
        	if (trace.isLoggable(Level.DEBUG_MAX)) {
        		trace.exit(Level.DEBUG_MAX, this, "start");
    		}
        }


        public void stop() throws ServiceException {
        }



}
