// Stand-in for the logging toolkit's com.ibm.log.LogEvent (not served by any registry):
// one logged event as the loggers build it and the formatters read it.
package com.ibm.log;

import java.util.Iterator;
import java.util.Map;

public class LogEvent {
    private final Level level;
    private final long timeStamp = System.currentTimeMillis();
    private final String threadName = Thread.currentThread().getName();
    private final String loggingClass;
    private final String loggingMethod;
    private final String text;
    private String messageFile;
    private String messageKey;
    private String messageId;
    private Object[] inserts;
    private String stackTrace;
    private String correlationId;
    private String client;
    private String server;
    private String serverFormat;
    private String product;
    private String component;
    private String productInstance;
    private Map keysAndValues;

    public LogEvent(Level level, String loggingClass, String loggingMethod, String text) {
        this.level = level;
        this.loggingClass = loggingClass;
        this.loggingMethod = loggingMethod;
        this.text = text;
    }

    public Level getLevel() { return level; }
    public long getTimeStamp() { return timeStamp; }
    public String getThreadName() { return threadName; }
    public String getLoggingClass() { return loggingClass; }
    public String getLoggingMethod() { return loggingMethod; }
    public String getText() { return text; }
    public String getMessageFile() { return messageFile; }
    public String getMessageKey() { return messageKey; }
    public String getMessageId() { return messageId; }
    public Object[] getInserts() { return inserts; }
    public String getStackTrace() { return stackTrace; }
    public String getCorrelationId() { return correlationId; }
    public String getClient() { return client; }
    public String getServer() { return server; }
    public String getServerFormat() { return serverFormat; }
    public String getProduct() { return product; }
    public String getComponent() { return component; }
    public String getProductInstance() { return productInstance; }

    /** The extra attributes of the event as Map.Entry items, or null when it has none. */
    public Iterator getKeysAndValues() {
        return keysAndValues == null || keysAndValues.isEmpty() ? null : keysAndValues.entrySet().iterator();
    }

    public void setMessage(String messageFile, String messageKey, Object[] inserts) {
        this.messageFile = messageFile;
        this.messageKey = messageKey;
        this.inserts = inserts;
    }

    public void setStackTrace(String stackTrace) { this.stackTrace = stackTrace; }

    public void setOrigin(String server, String serverFormat, String product, String component, String productInstance) {
        this.server = server;
        this.serverFormat = serverFormat;
        this.product = product;
        this.component = component;
        this.productInstance = productInstance;
    }
}
