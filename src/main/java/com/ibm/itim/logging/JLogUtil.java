package com.ibm.itim.logging;

import com.ibm.log.LogNode;
import com.ibm.log.PDLogger;

/**
 * Static Utility used to Access PDLoggers outside of a 
 * com.ibm.itim.logging.Logger instance.
 * 
 */
public class JLogUtil
{
    /**
     * All static helpers share one provider, and through it the single configuration holder.
     */
    private static final JLogProvider logProvider = new JLogProvider();
    
    
    /**
     * Return the PDLogger instance to support Trace logging.
     * 
     * @param category 
     * @return PDLogger instance
     */
    public static final PDLogger getTraceLoggerByCategory(String category)
    {
        return logProvider.getLogger( JLogProvider.TRACE_LOGGER_ROOT, category );
    }
    
    
    /**
     * Return the PDLogger instance to support Trace logging.
     * 
     * @param src Reference object from where PDLogger instance is obtained. 
     * @return PDLogger instance
     */
    public static final PDLogger getTraceLogger( Object src)
    {
        // The category is the package of src, so all classes of one package share a trace logger;
        // a null src gives the root trace logger.
        return logProvider.getLogger( JLogProvider.TRACE_LOGGER_ROOT, logProvider.toCategory(src) );
    }
    
    
    /**
     * Return the PDLogger instance for security events.
     * 
     * @return PDLogger instance for security
     */
    public static final PDLogger getSecurityLogger()
    {
        // Security events go to a fixed message category, independent of the caller's class.
        return logProvider.getLogger( JLogProvider.MSG_LOGGER_ROOT, "com.ibm.itim.security" ); //$NON-NLS-1$
    }
    
    
    /**
     * Returns the property information for the given logNode.
     * 
     * @param logNode
     * @param propName
     * @return property value
     */
    public static final String getConfigProperty(LogNode logNode, String propName)
    {
        // Returns null for a null node.
        return logProvider.getConfigProperty( logNode, propName );
    }
    
}
