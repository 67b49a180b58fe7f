// Stand-in for the logging toolkit's com.ibm.log.PDLogger (not served by any registry):
// a named logger of the logging tree. An event passes when logging is on and its level is at least
// the logger's level (its own, else the nearest parent's, else DEBUG_MIN); it then goes to the
// logger's listeners and to those of every parent.
package com.ibm.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class PDLogger extends LogNode {
    private static String hostName;

    private PDLogger parent;
    private volatile Level level;
    private volatile boolean logging = true;
    private final List listeners = new ArrayList();
    private String component;
    private String product;
    private String productInstance;
    private String messageFile;

    public PDLogger() {
        super();
    }

    public PDLogger(String name) {
        super(name);
    }

    public PDLogger getParent() { return parent; }
    public void setParent(PDLogger parent) { this.parent = parent; }

    /** The level set on this logger itself, or null. */
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }

    public boolean isLogging() { return logging; }
    public void setLogging(boolean logging) { this.logging = logging; }

    public String getComponent() { return component; }
    public void setComponent(String component) { this.component = component; }

    public String getProduct() { return product != null || parent == null ? product : parent.getProduct(); }
    public void setProduct(String product) { this.product = product; }

    public String getProductInstance() {
        return productInstance != null || parent == null ? productInstance : parent.getProductInstance();
    }
    public void setProductInstance(String productInstance) { this.productInstance = productInstance; }

    /** Base name of the resource bundle that message keys are looked up in (own or inherited). */
    public String getMessageFile() {
        return messageFile != null || parent == null ? messageFile : parent.getMessageFile();
    }
    public void setMessageFile(String messageFile) { this.messageFile = messageFile; }

    public void addLogEventListener(LogEventListener l) {
        synchronized (listeners) {
            if (!listeners.contains(l))
                listeners.add(l);
        }
    }

    public void removeAllLogEventListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    public boolean isLoggable(Level lev) {
        if (!logging || lev == null)
            return false;
        Level eff = null;
        for (PDLogger l = this; l != null && eff == null; l = l.parent)
            eff = l.level;
        if (eff == null)
            eff = Level.DEBUG_MIN;
        return lev.getValue() >= eff.getValue();
    }

    public void text(Level lev, Object cls, String method, String text) {
        if (isLoggable(lev))
            fire(newEvent(lev, cls, method, text));
    }

    public void text(Level lev, Object cls, String method, String text, Object insert) {
        text(lev, cls, method, text, new Object[] { insert });
    }

    public void text(Level lev, Object cls, String method, String text, Object insert1, Object insert2) {
        text(lev, cls, method, text, new Object[] { insert1, insert2 });
    }

    /** Logs the text with its {0}, {1} ... filled in from the inserts. */
    public void text(Level lev, Object cls, String method, String text, Object[] inserts) {
        if (isLoggable(lev))
            fire(newEvent(lev, cls, method, fill(text, inserts)));
    }

    private static String fill(String pattern, Object[] inserts) {
        if (inserts == null)
            return pattern;
        try {
            return MessageFormat.format(pattern, inserts);
        } catch (IllegalArgumentException e) {
            return list(pattern, inserts);
        }
    }

    private static String list(String text, Object[] inserts) {
        StringBuffer b = new StringBuffer(String.valueOf(text));
        for (int i = 0; inserts != null && i < inserts.length; i++)
            b.append(i == 0 ? ": " : ", ").append(inserts[i]);
        return b.toString();
    }

    public void exception(Level lev, Object cls, String method, Throwable t) {
        exception(lev, cls, method, t, null);
    }

    public void exception(Level lev, Object cls, String method, Throwable t, String text) {
        if (!isLoggable(lev))
            return;
        LogEvent e = newEvent(lev, cls, method, text != null ? text : String.valueOf(t));
        if (t != null) {
            StringWriter sw = new StringWriter();
            t.printStackTrace(new PrintWriter(sw));
            e.setStackTrace(sw.toString());
        }
        fire(e);
    }

    public void entry(Level lev, Object cls, String method) {
        entry(lev, cls, method, (Object[]) null);
    }

    public void entry(Level lev, Object cls, String method, Object arg) {
        entry(lev, cls, method, new Object[] { arg });
    }

    public void entry(Level lev, Object cls, String method, Object arg1, Object arg2) {
        entry(lev, cls, method, new Object[] { arg1, arg2 });
    }

    public void entry(Level lev, Object cls, String method, Object[] args) {
        if (!isLoggable(lev))
            return;
        StringBuffer b = new StringBuffer("Entry");
        if (args != null) {
            b.append(" (");
            for (int i = 0; i < args.length; i++) {
                if (i > 0)
                    b.append(", ");
                b.append(args[i]);
            }
            b.append(')');
        }
        fire(newEvent(lev, cls, method, b.toString()));
    }

    public void exit(Level lev, Object cls, String method) {
        if (isLoggable(lev))
            fire(newEvent(lev, cls, method, "Exit"));
    }

    public void exit(Level lev, Object cls, String method, Object result) {
        if (isLoggable(lev))
            fire(newEvent(lev, cls, method, "Exit, returns " + result));
    }

    public void message(Level lev, Object cls, String method, String key) {
        message(lev, cls, method, key, (Object[]) null);
    }

    public void message(Level lev, Object cls, String method, String key, Object insert) {
        message(lev, cls, method, key, new Object[] { insert });
    }

    /** Logs the message of the key from the message file, with the inserts filled in. */
    public void message(Level lev, Object cls, String method, String key, Object[] inserts) {
        if (!isLoggable(lev))
            return;
        String file = getMessageFile();
        String pattern = null;
        if (file != null) {
            try {
                pattern = ResourceBundle.getBundle(file).getString(key);
            } catch (MissingResourceException e) {
            }
        }
        LogEvent e = newEvent(lev, cls, method, pattern == null ? list(key, inserts) : fill(pattern, inserts));
        e.setMessage(file, key, inserts);
        fire(e);
    }

    protected LogEvent newEvent(Level lev, Object cls, String method, String text) {
        String clsName = cls == null || cls instanceof String ? (String) cls
            : cls instanceof Class ? ((Class) cls).getName() : cls.getClass().getName();
        LogEvent e = new LogEvent(lev, clsName, method, text);
        e.setOrigin(getHostName(), "TCP/IP", getProduct(), component, getProductInstance());
        return e;
    }

    /** Hands the event to this logger's listeners and to those of every parent. */
    protected void fire(LogEvent e) {
        for (PDLogger l = this; l != null; l = l.parent) {
            Object[] ls;
            synchronized (l.listeners) {
                ls = l.listeners.toArray();
            }
            for (int i = 0; i < ls.length; i++)
                ((LogEventListener) ls[i]).handleEvent(e);
        }
    }

    private static synchronized String getHostName() {
        if (hostName == null) {
            try {
                hostName = InetAddress.getLocalHost().getHostName();
            } catch (Exception e) {
                hostName = "localhost";
            }
        }
        return hostName;
    }
}
