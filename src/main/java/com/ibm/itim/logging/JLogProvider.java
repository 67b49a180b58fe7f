/*
 * Sends the product's logging calls to JLog loggers in two trees, one for trace and one for
 * messages, with each logger named by its tree root plus a category. logText picks the message log
 * for priorities below 5 whose category lacks the product package prefix, and the trace log
 * otherwise; logMessage always uses the message tree. Every lookup goes through one static
 * ConfigurationHolder that owns the LogManager and the reloadable file data store, and that
 * reloads the file when it has changed, checked at most once per refresh interval. Integer
 * priorities 1 to 7 map to JLog levels through toLevel and back through toInt. If the
 * configuration can't be loaded, every lookup returns one console logger.
 */
package com.ibm.itim.logging;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.log.ConsoleHandler;
import com.ibm.log.Level;
import com.ibm.log.LogNode;
import com.ibm.log.PDLogger;
import com.ibm.log.mgr.DataStoreConfig;
import com.ibm.log.mgr.LogManager;
import com.ibm.log.mgr.ReloadableFileDataStore;
import com.ibm.log.util.LogException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * SDL encapsulation of JLog framework
 * 
 */
class JLogProvider implements LogProvider 
{
    // Logger category root
    static final String LOGGER_ROOT = "logger"; //$NON-NLS-1$

    /**
     * Prefix for trace loggers; JLogUtil also uses it to fetch trace loggers directly.
     */
    static final String TRACE_LOGGER_ROOT = "logger.trace"; //$NON-NLS-1$

    /**
     * Prefix for message loggers, used by logMessage, logNonLocalizedMsg and the security logger
     * in JLogUtil.
     */
    static final String MSG_LOGGER_ROOT = "logger.msg"; //$NON-NLS-1$
    
    // Bundle file name
    private static final String BASE_MESSAGE_FILE = "tmsMessages"; //$NON-NLS-1$

    //J2EE package prefix
    private static final String PACKAGE_PREFIX = "com.ibm.itim"; //$NON-NLS-1$
   

    /**
     * Static, so every JLogProvider instance shares one configuration, built once when the class
     * is initialized.
     */
    private static ConfigurationHolder configHolder = new ConfigurationHolder();
        
    
    /**
     * Default constructor
     */
    public JLogProvider() 
    {               
    }
        
    
    /********************************************************************
    *	Tracing methods
    *********************************************************************/
    
    /**
     * Log trace and error texts
     */
    public void logText(int priority, String category, Object src, String srcMethod, Object msg, Throwable e)
    {
        //	Priorities below 5 from outside the product package go to the message log
        if (priority < 5 && (category == null || category.indexOf(PACKAGE_PREFIX) < 0)) 
            logNonLocalizedMsg(priority, category, src, srcMethod, msg, e);
        else
            trace(priority, category, src, srcMethod, msg, e);
    }
    
    
    /**
     * Place a message in the message log
     */
    public void logMessage(int priority, String category, Object src, String srcMethod, String key, Object[] inserts)
    {
        // Keyed messages always go to the message tree, whatever the category; unlike the text
        // paths, this method makes no isLoggable check.
        PDLogger logger = getLogger( MSG_LOGGER_ROOT, category );
        // A priority outside 1 to 7 maps to DEBUG_MAX.
        Level lev = toLevel( priority );
        logger.message(lev, convertClassName(src), srcMethod, key, inserts);
    }
    
    
    /**
     * Return the log priority level
     */
    public int getPriorityLevel(String category, boolean isTrace)
    {
        // Reads the level set on the logger, else on its nearest parent that has one; in the trace
        // and message trees the same category can return different values.
        PDLogger logger = null;
        
        // The flag picks the tree, so trace and message levels for one category are read
        // independently.
        if (isTrace)
            logger = getLogger( TRACE_LOGGER_ROOT, category );
        else
            logger = getLogger( MSG_LOGGER_ROOT, category );
        
        Level priority = logger.getLevel();
        for (PDLogger parent = logger.getParent(); priority == null && parent != null; parent = parent.getParent())
            priority = parent.getLevel();
        // A level that toInt does not list comes back as 7.
        return toInt(priority);
    }
    
    
    /**
     * set the log priority to the required level
     */
    public void setPriorityLevel(String category, int priority, boolean isTrace) 
    {
        // Only the chosen tree is changed; for example, (category "com.ibm.itim.x", priority 2,
        // isTrace true) sets ERROR on "logger.trace.com.ibm.itim.x" and leaves
        // "logger.msg.com.ibm.itim.x" as it was.
        if (isTrace) 
            getLogger( TRACE_LOGGER_ROOT, category ).setLevel( toLevel(priority) );
        else 
            getLogger( MSG_LOGGER_ROOT, category ).setLevel( toLevel(priority) );
    }
    
    
    /********************************************************************
    *	JLog specific methods
    *********************************************************************/
    
    /**
     * Returns the PDLogger corresponding to the name
     */
    public PDLogger getLogger(String loggerRoot, String category) 
    {
        // When the configuration failed to load, the root and category are ignored and the shared
        // console logger is returned.
        return configHolder.getLogger( loggerRoot, category );
    }
        
    
    /**
     * Reads a property from the data store config stored under the node's name; a null node gives
     * null.
     */
    public String getConfigProperty(LogNode logNode, String propName) 
    {
        return configHolder.getConfigProperty(logNode, propName);
    }    
    
    
	/********************************************************************
	*	Private methods
	*********************************************************************/

	/**
     * This method logs non-localized messages
     */
    private void logNonLocalizedMsg(int priority, String category, Object src, String srcMethod, Object msg, Throwable e)
    {
        // Text from outside the product package goes to the message tree, at the same level
        // mapping as keyed messages.
        PDLogger logger = getLogger( MSG_LOGGER_ROOT, category );
        Level level = toLevel(priority);
        
        // Checked first so the stack trace is only rendered when the level is enabled.
        if ( logger.isLoggable( level ) ) 
        {
            if ( e == null )
                logger.text(level, convertClassName(src), srcMethod, (msg == null ? null : msg.toString()));
            else {
                // The stack trace is appended after a colon; a null msg turns into the text "null"
                // before the colon through string concatenation.
                StringWriter sw = new StringWriter();
                e.printStackTrace(new PrintWriter(sw));
                String stackTrace = sw.toString();
                logger.text(level, convertClassName(src), srcMethod, (msg == null ? null : msg.toString()) + ":" + stackTrace);
            }            
        }        
    }
    
    
    /**
     * Log trace text and exceptions to the trace log
     */
    private void trace(int priority, String category, Object src, String srcMethod, Object msg, Throwable e)
    {
        Level level = null;
                
        PDLogger logger = getLogger( TRACE_LOGGER_ROOT, category );

		
		// Exceptions are always written at DEBUG_MIN, whatever the priority, and with no
		// isLoggable check in this method.
		if ( e != null )
            logger.exception(Level.DEBUG_MIN, convertClassName(src), srcMethod, e, (msg == null ? null : msg.toString()));
        else 
        {		
            // The trace mapping differs from toLevel: priority 1 or 2 gives DEBUG_MIN, 3 gives
            // DEBUG_MID, and anything else, 5 included, gives DEBUG_MAX.
            if (priority <= 2) 
                level = Level.DEBUG_MIN;
            else if (priority == 3) 
                level = Level.DEBUG_MID;
            else 
                level = Level.DEBUG_MAX;
            
            if ( logger.isLoggable( level ) )
                logger.text(level, convertClassName(src), srcMethod, (msg == null ? null : msg.toString()));
        }        
    }    
    
    
    /**
     * Any value outside 1 to 7, zero and negatives included, falls back to DEBUG_MAX.
     */
    private static final Level toLevel(int intLevel) 
    {
        switch (intLevel) 
        {
            case 1:
                return Level.FATAL;
            case 2:
                return Level.ERROR;
            case 3:
                return Level.WARN;
            case 4:
                return Level.INFO;
            case 5:
                return Level.DEBUG_MIN;
            case 6:
                return Level.DEBUG_MID;
            case 7:
                return Level.DEBUG_MAX;
            default:
                return Level.DEBUG_MAX;
        }
    }
    
    
    /**
     * Inverse of toLevel; any level not listed here comes back as 7.
     */
    private static final int toInt(Level level)
    {
        if ( level.equals(Level.FATAL) )
            return 1;
        if ( level.equals(Level.ERROR) )
            return 2;
        if ( level.equals(Level.WARN) )
            return 3;
        if ( level.equals(Level.INFO) )
            return 4;
        if ( level.equals(Level.DEBUG_MIN) )
            return 5;
        if ( level.equals(Level.DEBUG_MID) )
            return 6;
        if ( level.equals(Level.DEBUG_MAX) )
            return 7;
        
        return 7;
    }
    
    
    /**
     * Returns the package part of the class name; for example "com.ibm.itim.logging.JLogUtil"
     * gives "com.ibm.itim.logging". A String src is treated as the class name itself, a name with
     * no dot is returned whole, and null gives null.
     */
    public String toCategory(Object src) {
        if (src != null) {
            String clsName = null;
            if (src instanceof String)
                clsName = (String) src;
            else if (src instanceof Class)
                clsName = ((Class) src).getName();
            else
                clsName = src.getClass().getName();
            
            int idx = clsName.lastIndexOf("."); //$NON-NLS-1$
            if (idx >= 0)
                return clsName.substring(0, idx);
            
            return clsName;            
        }
        
        return null;
    }
    
    
    /**
     * Unlike toCategory, keeps the full class name for the logged source, and null stays null.
     */
    private static final String convertClassName(Object src) {
        String clsName = null;
        if (src != null) {
            if (src instanceof String)
                clsName = (String) src;
            else if (src instanceof Class)
                clsName = ((Class) src).getName();
            else
                clsName = src.getClass().getName();
        }
        
        return clsName;
    }
    
    
    /** 
     * Inner class
     */
    static private class ConfigurationHolder
    {
        /**
         * System property that can name another configuration file; the same text is the default
         * file name.
         */
        private static final String PROPERTIES_NAME = "enrole.logging";
        /**
         * Key read from the "logger" root config; its value is in milliseconds, since it is added
         * to currentTimeMillis readings.
         */
        private static final String LOGGING_REFRESH_INTERVAL = "refreshInterval";
        private static final String ENROLE_PROPERTIES = "enrole";
        /**
         * Key in the enrole properties whose value is the name of a JVM system property that holds
         * the server name.
         */
        private static final String APPSERVER_NAME_JAVA_OPTION_KEY = "enrole.appServer.name.java.option";
        /**
         * 300 seconds, expressed as 300000 milliseconds.
         */
        private static final long DEFAULT_REFRESH_INTERVAL = 300L * 1000; //	default 300sec
        
        /**
         * Null means the configuration is unusable and getLogger returns defaultLogger.
         */
        private LogManager logMgr = null;
        private ReloadableFileDataStore dataStore = null;
        private String filePath = null;
        private PDLogger defaultLogger = null;        
        private long refreshInterval = DEFAULT_REFRESH_INTERVAL;
        /**
         * Set here as well, so the fields have values even when the constructor fails before
         * resetting them.
         */
        private long lastLoadTime = System.currentTimeMillis();
        private long lastCheckTime = System.currentTimeMillis();
        private String appServerName = null;
        
        public ConfigurationHolder()
        {
            try {
                String propName = System.getProperty(PROPERTIES_NAME);                
                // The file path is resolved through PropertiesManager from either the overriding
                // name or the default.
                if (propName != null)
                    filePath = PropertiesManager.gInstance().getPropertyFilePath(propName);
                else
                    filePath = PropertiesManager.gInstance().getPropertyFilePath(PROPERTIES_NAME);
                
                dataStore = new ReloadableFileDataStore(filePath);
                logMgr = LogManager.getManager(dataStore);
                
                // The interval is read from the freshly loaded file, so the file sets how often it
                // is itself rechecked.
                refreshInterval = getRefreshInterval();
                lastLoadTime = System.currentTimeMillis();
                lastCheckTime = lastLoadTime;                
                
                // A missing "logger" root logger is taken to mean the file defines no usable
                // logging configuration.
                if (logMgr.getLogger( LOGGER_ROOT )!= null)
                {
                    // Two-step lookup: if the enrole property holds "srv.name" and the JVM has
                    // -Dsrv.name=server1, then "productInstance" in the root config becomes
                    // "server1"; an empty value at either step leaves the config unchanged.
                    String appServerNameJavaOption = PropertiesManager.gInstance().getProperty(ENROLE_PROPERTIES, APPSERVER_NAME_JAVA_OPTION_KEY);
                    if (appServerNameJavaOption != null && appServerNameJavaOption.length() > 0)
                    {
                        String appServerNameJavaOptionValue = java.lang.System.getProperty(appServerNameJavaOption);
                        if (appServerNameJavaOptionValue != null && appServerNameJavaOptionValue.length() > 0)                         
                        {                            
                            appServerName = appServerNameJavaOptionValue;
                            DataStoreConfig dsg = dataStore.getConfig(LOGGER_ROOT);
                            dsg.setProperty("productInstance", appServerName);
                            // The changed root config is written back to the data store so the
                            // loggers pick up the product instance.
                            dataStore.updateConfig(dsg);
                        }            
                    }
                }
                else
                {
                    // Dropping the manager makes every later getLogger call return the console
                    // logger.
                    logMgr = null;                    
                    defaultLogger = createDefaultLogger();
                    System.err.println("Logging configuration file is not defined properly. All the logging information will be sent to the console.");
                }
            }
            catch (Exception e) {                    
                // Any exception during setup, including failure to resolve the file path, falls
                // back to the console logger.
                defaultLogger = createDefaultLogger();
                System.err.println("Logging configuration file is not found. All the logging information will be sent to the console.");
            }             
        }
        
        
        public PDLogger getLogger(String loggerRoot, String category)
        {            
            if (logMgr != null) {
                // Every lookup first gives the file a chance to reload, so configuration changes
                // show up without a restart.
                checkStale();
                
                if (category != null) {
                    //        logger names are the root followed by the category, e.g. 'logger.trace.com.ibm.itim.logging'
                    StringBuffer buf = new StringBuffer(loggerRoot);
                    // Names are built as root plus "." plus category, for example
                    // "logger.trace.com.ibm.itim.logging".
                    buf.append('.');
                    buf.append(category);
                    
                    //        get the logger
                    PDLogger logger = (PDLogger) logMgr.getLogger(buf.toString());
                    //        do some component bookkeeping if that logger hasn't been used yet
                    String comName = logger.getComponent(); 
                    // The component is set to the category only on first use, so a component
                    // already set on the logger is kept.
                    if (comName == null || comName.length() == 0)
                        logger.setComponent(category);
                    return logger;
                }
                
                // A null category gives the tree's root logger itself.
                return (PDLogger) logMgr.getLogger( loggerRoot );
            }            
            return defaultLogger;
        }
        
        public String getConfigProperty(LogNode logNode, String propName) 
        {
            if (logNode != null) {
                DataStoreConfig dsg = dataStore.getConfig(logNode.getName());
                return dsg.getProperty(propName);
            }
            
            return null;
        }    
        
        
        /**
         * Console logger at DEBUG_MIN, used for every lookup when the configuration can't be
         * loaded.
         */
        private final PDLogger createDefaultLogger()
        {
            PDLogger defaultLogger = new PDLogger();
            ConsoleHandler consoleHandler = new ConsoleHandler();
            defaultLogger.addLogEventListener(consoleHandler); 
            defaultLogger.setLevel(Level.DEBUG_MIN);
            return defaultLogger;
        }
        
        
        /**
         * Synchronized so concurrent lookups don't reload the file or update the timestamps at the
         * same time; with a 300000 ms interval and a last check at T, the next check happens only
         * after T + 300000.
         */
        private final synchronized void checkStale() 
        {
            long now = System.currentTimeMillis();
            
            if (now > (lastCheckTime + refreshInterval)) 
            {
                try {
                    File propFile = new File(filePath); 
                    // File.lastModified returns 0 for a missing file, so a file that disappears
                    // never triggers a reload.
                    if (propFile.lastModified() > lastLoadTime) {
                        dataStore.reloadFromFile();
                        refreshInterval = getRefreshInterval();
                        lastLoadTime = System.currentTimeMillis();                    
                    }                    
                }
                catch (IOException e) {
                    System.err.println(e.getMessage());
                }
                catch (LogException e) {
                    System.err.println("Invalid entry found in enRoleLogging.properties.");
                }                
                // Updated even after a failed reload, so a bad file is retried only after the next
                // interval.
                lastCheckTime = now;
            }            
        }
        
        
        /**
         * The value is parsed as an int, so "60000" gives 60000 ms; a missing key, a non-numeric
         * text or a value beyond int range gives the default.
         */
        private final long getRefreshInterval()
        {
            try {
                String sRefreshInterval = dataStore.getConfig( LOGGER_ROOT ).getProperty( LOGGING_REFRESH_INTERVAL );
                if (sRefreshInterval != null) {
                    return (long) (new Integer(sRefreshInterval)).intValue();
                }        
            }
            catch (Exception e) {
                return DEFAULT_REFRESH_INTERVAL;                    
            }
            
            return DEFAULT_REFRESH_INTERVAL;
        }        
    }
}
