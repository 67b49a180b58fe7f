package com.ibm.itim.messaging;

import com.ibm.itim.logging.SystemLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;

/**
 * QueueInfo encapsulates JMS queue information needed to send/receive messages
 * on the queue.
 * 
 */
public class QueueInfo implements Serializable {

    /**
     * Defaults are in milliseconds. The 1000L literal makes the product long, for example 15 * 60
     * * 1000L = 900000.
     */
    public static final long 		DEFAULT_FIRST_RETRY_DELAY = 15 * 60 * 1000L; 	// 15 minutes
    public static final long 		DEFAULT_RETRY_DELAY = 60 * 60 * 1000L; 			// 60 minutes
    public static final long 		DEFAULT_MAX_RETRY_TIME = 24 * 60 * 60 * 1000L;	// 1 day

    /**
     * These are the attribute keys that setAttributes recognises. They are compared ignoring case,
     * so "shared" also matches.
     */
    public static final String SHARED 	= "SHARED";
    public static final String FIRST_RETRY_DELAY 	= "FIRST_RETRY_DELAY";
    public static final String RETRY_DELAY 		= "RETRY_DELAY";
    public static final String MAX_RETRY_TIME 		= "MAX_RETRY_TIME";

    private String  keyName 		= null;
    private String  name 			= null;
    private boolean shared 			= false;
    /**
     * Retry fields start at the defaults, so a queue configured with no attributes keeps the
     * DEFAULT_ values.
     */
    private long firstRetryDelay	= DEFAULT_FIRST_RETRY_DELAY; 
    private long retryDelay		= DEFAULT_RETRY_DELAY;
    private long maxRetryTime		= DEFAULT_MAX_RETRY_TIME;

    
    /**
     * Constructor.
     * @param keyName the queue key name.
     * @param queueName the name of the queue.
     */
    public QueueInfo(String keyName, String queueName) {
        this.keyName = keyName;
        this.name = queueName;
    }
    
    /**
     * Constructor.
     * 
     * @param keyName the info keyName
     * @param name the queue's manager string
     * @param attrs the HashMap key/value pairs containing the extra
     *		queue attributes, if any.
     */
    public QueueInfo(String keyName, String name, HashMap attrs) {
        // The name is assigned before setAttributes runs because the unknown-attribute warning
        // includes it. attrs must not be null, because it is iterated directly.
        this.keyName = keyName;
        this.name = name;
        this.setAttributes( attrs );
    }

    
    /**
     * Sets the supported attributes.  Unsupported attributes are not loaded
     * and a warning is logged.
     * 
     * @param attrs the HashMap key/value pairs containing attributes.
     */
    public void setAttributes(HashMap attrs) {
        // Note - attr keys are stored as they are encountered in the 
        //        properties file, but they are matched case-insensitively
        // 		  here to facilitate the mapping to Info fields.
        Iterator e = attrs.keySet().iterator();
        while (e.hasNext()) {
            String key = (String)e.next();
            // HashMap iteration order is unspecified. If two keys differ only in case, which value
            // wins is unspecified too.
            if (key.equalsIgnoreCase(SHARED)) {
                // Boolean(String) is true only for "true", ignoring case. Any other value,
                // including null, makes the queue unshared.
                Boolean value = new Boolean((String)attrs.get(key));
                this.shared = value.booleanValue();
            } else if (key.equalsIgnoreCase(FIRST_RETRY_DELAY)) {
                // Long.parseLong throws NumberFormatException on a missing or non-numeric value.
                // The exception propagates, and fields set from keys visited earlier keep their
                // new values.
                this.firstRetryDelay = Long.parseLong((String)attrs.get(key));
            } else if (key.equalsIgnoreCase(RETRY_DELAY)) {
                this.retryDelay = Long.parseLong((String)attrs.get(key));
            } else if (key.equalsIgnoreCase(MAX_RETRY_TIME)) {
                this.maxRetryTime = Long.parseLong((String)attrs.get(key));
            } else {
            		// An unknown key is not fatal. It is skipped, and a warning names the key and
            		// the queue.
            		Object[] msgParams = {key, name};
                SystemLog.getInstance().logWarning(this, "setAttributes", 
                		"com.ibm.itim.messaging.QUEUE_INFO_LOAD_WARNING", msgParams);
            }
        }
    }
    
    /**
     * Returns the queue's key name.
     * @return the queue's key name.
     */
    public String getKeyName() {
        return keyName;
    }

    /**
     * Returns the queue's name.
     * @return the queue's name.
     */
    public String getQueueName() {
        return name;
    }

    /**
     * Returns the flag setting for the shared attribute.
     * @return true if the shared attribute has been set, false otherwise.
     */
    public boolean isShared() {
        return shared;
    }

    /**
     * Sets the flag setting for the shared attribute.
     * @param b true to set the shared attribute on the queue, false to reset.
     */
    public void setShared(boolean b) {
        shared = b;
    }

    /**
     * Returns the first retry delay.
     * @return the first retry delay.
     */
    public long getFirstRetryDelay() {
        return firstRetryDelay;
    }

    /**
     * Sets the first retry delay.
     * @param i the first retry delay.
     */
    public void setFirstRetryDelay(long i) {
        this.firstRetryDelay = i;
    }

    /**
     * Returns the retry delay.
     * @return the retry delay.
     */
    public long getRetryDelay() {
        return retryDelay;
    }

    /**
     * Sets the retry delay.
     * @param i the retry delay.
     */
    public void setRetryDelay(long i) {
        retryDelay = i;
    }

    /**
     * Returns the maximum amount of time spent retrying to send/recieve a 
     * message.
     * @return the maximum amount of time spent retrying to send/recieve a 
     * message.
     */
    public long getMaxRetryTime() {
        return maxRetryTime;
    }

    /**
     * Sets the maximum amount of time spent retrying to send/receive a message.
     * @param i the maximum amount of time spent retrying to send/recieve a 
     * message.
     */
    public void setMaxRetryTime(long i) {
        maxRetryTime = i;
    }

    /**
     * Returns the human-readable representation of the QueueInfo.
     * @return the human-readable representation of the QueueInfo.
     */
    public String toString() {
        // super.toString() supplies the class name and identity hash code, so two instances with
        // equal fields still print differently.
        StringBuffer buffer = new StringBuffer(super.toString());
        buffer.append(": [keyName: ").append(keyName);
        buffer.append(", name: ").append(name);
        buffer.append(", shared: ").append(shared);
        buffer.append(", firstRetryDelay: ").append(firstRetryDelay);
        buffer.append(", retryDelay: ").append(retryDelay);
        buffer.append(", maxRetryTime: ").append(maxRetryTime).append("]");
        
        return buffer.toString();
    }
}
