/*
 * Triggers the PostOffice singleton's startup handling when the service starts; init and stop do
 * nothing. Trace lines go to the post office's own logger category. Any Throwable is traced and
 * then rethrown as a ServiceException.
 */
package com.ibm.itim.startup;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.postoffice.PostOffice;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Properties;

public class PostOfficeInitializer implements IService {

    private static PDLogger traceLogger = JLogUtil.getTraceLogger("com.ibm.itim.mail.postoffice.PostOffice");
    
    public PostOfficeInitializer() {
        super();
    }

    public void init(Properties props) throws ServiceException {        
    }

    public void start() throws ServiceException {
        try {
            // Logged at DEBUG_MAX without an isLoggable check, so the logger alone decides whether
            // the text is written.
            traceLogger.text(Level.DEBUG_MAX, this, "start", "Post Office being initialized");
            PostOffice.getInstance().handleStartup();
        } catch (Throwable t) {
            traceLogger.text(Level.DEBUG_MAX, this, "start", "post office failed to fully initialize");
            throw new ServiceException("Post Office failed to fully initialize", t);
        }
    }

    public void stop() throws ServiceException {

    }
}
