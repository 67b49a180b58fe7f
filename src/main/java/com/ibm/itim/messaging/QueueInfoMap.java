package com.ibm.itim.messaging;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * QueueInfoMap is a thread safe static class which maintains the mappings
 * betweem (symbolic) queue names and their associated queue information.
 * <p>
 * The mapping information is maintained within a HashMap implementation.
 * On the first call to getQueueInfo, the information is loaded from
 * configuration properties.  
 * </p>
 * 
 */
public class QueueInfoMap {

    private static final PDLogger trace = JLogUtil.getTraceLogger(QueueInfoMap.class);
    
    private static final String ENROLE_CONFIG   = "enrole";
    private static final String QUEUE_LIST_KEY  = "enrole.messaging.managers";
    private static final String ATTRIBUTE_KEY   = "attributes";
    private static final String KEY_VALUE_DELIM = "=";
    
    /**
     * This singleton is created lazily, and only inside the synchronized getInstance.
     */
    private static QueueInfoMap instance = null;
    
    private HashMap     infoMap = null;
    private boolean     loaded  = false;

    /**
     * Constructor.
     */
    private QueueInfoMap() {
        infoMap = new HashMap();
        loaded = false;
    }
    
    /**
     * Returns the singleton instance of the QueueInfoMap.
     * @return the QueueInfoMap instance.
     */
    public static synchronized QueueInfoMap getInstance() {
        if (instance == null) {
            instance = new QueueInfoMap();
        }
        return instance;
    }
    
    /**
     * Gets the QueueInfo for the specified queue.
     * 
     * @param queueName the queue name.
     * @return the QueueInfo for the specified queue.
     */
    public synchronized QueueInfo getQueueInfo(String queueName) {
        // loaded takes loadAll's result, so after an IOException every later call retries the
        // load. Entries stored before the failure remain in the map.
        if (!loaded) {
            loaded = loadAll();
        }
        // The map is keyed by the qualified queue name, not by the key name.
        QueueInfo qInfo = (QueueInfo) infoMap.get(queueName);
        
        // If no information yet exists for this queue Name, we'll
        // load in the key name and qualified queue name with default values.
        if (qInfo == null) {
            // This fallback is not stored in the map. Each call returns a fresh default instance,
            // so setter changes made to it are lost.
            qInfo = new QueueInfo(queueName, queueName);
        } 
        return qInfo;
    }
    

    /**
     * Loads the QueueInfo for all known destination queues found in the
     * properties configuration.
     * 
     * @return true if all queue information was successfully loaded.
     */
    protected boolean loadAll() {
        boolean success = false;

        try {
            QueueInfo qInfo = null;
            String queueKeyName = null;

            // Load the managers - these are queue key names.
            String managers =
                PropertiesManager.gInstance().getProperty(ENROLE_CONFIG,
                                                          QUEUE_LIST_KEY);

            // The managers property is a whitespace-separated list of queue key names.
            StringTokenizer tokenizer = new StringTokenizer(managers);
            while (tokenizer.hasMoreTokens()) {
                queueKeyName = tokenizer.nextToken();
                qInfo = loadQueueInfo(queueKeyName);
                // If two key names resolve to the same queue name, the later one overwrites the
                // earlier.
                infoMap.put(qInfo.getQueueName(), qInfo);
            }
            // This is reached only if every key name loaded without an IOException.
            success = true;
        }
        catch (IOException ioe) {
            // Only IOException is handled here. A runtime exception, such as a bad number in an
            // attribute, propagates out of getQueueInfo and leaves loaded false.
            if (trace.isLoggable(Level.DEBUG_MIN)) {
                trace.exception(Level.DEBUG_MIN, this, "loadAll", ioe);
            }
            StandardExceptionParameters sep = new StandardExceptionParameters(ioe);
            SystemLog.getInstance().logWarning(this, "loadAll", sep.getMessageId(), sep.getTokens());
        }
        return success;
    }
    

    /**
     * Loads the queue information for the specified queue.
     * 
     * @param queueKeyName the queue key name.
     * @return the queue info.
     * @throws java.io.IOException if an error occurs while reading queue config info.
     */
    protected static QueueInfo loadQueueInfo(String queueKeyName) throws IOException {
        QueueInfo retValue = null;
        
        // Load the qualified queue name then load its attrs.
        String managerName = 
            PropertiesManager.gInstance().getProperty(ENROLE_CONFIG,
                                                      queueKeyName);
        
        // Attributes are read from "<key>.attributes", for example "q1.attributes" for key name
        // q1.
        String attributes = 
            PropertiesManager.gInstance().getProperty(ENROLE_CONFIG,
                                          new StringBuffer().append(queueKeyName)
                                              .append(".")
                                              .append(ATTRIBUTE_KEY).toString());
        
        // Build the attributes map
        HashMap attrMap = new HashMap();
        
        // Pairs are separated by whitespace, for example "SHARED=true RETRY_DELAY=60000" yields
        // two entries.
        StringTokenizer attrPairTokenizer = new StringTokenizer(attributes);
        while (attrPairTokenizer.hasMoreElements()) {
            StringTokenizer keyValue = 
                new StringTokenizer((String) attrPairTokenizer.nextElement(), 
                                    KEY_VALUE_DELIM);
            // A token without "=" makes the second nextElement throw NoSuchElementException. Any
            // part after a second "=" is ignored, so "a=b=c" maps a to b.
            String key = (String)keyValue.nextElement();
            String value = (String)keyValue.nextElement();
            attrMap.put(key, value);
        }
            
        
        retValue = new QueueInfo(queueKeyName, managerName, attrMap);        
        
        return retValue;
    }
}
