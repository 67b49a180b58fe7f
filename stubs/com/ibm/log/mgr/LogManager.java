// Stand-in for the logging toolkit's com.ibm.log.mgr.LogManager (not served by any registry):
// makes and configures the loggers named in a data store. A logger's settings are
//   <logger>.level          a Level name, e.g. DEBUG_MIN (unset: inherited from the parent logger)
//   <logger>.listenerNames  names of handlers, separated by blanks or commas
//   <logger>.messageFile    resource bundle of the message keys; also product, productInstance
// and a handler's settings are
//   <handler>.className     com.ibm.log.ConsoleHandler (default) or com.ibm.log.FileHandler
//   <handler>.fileName      file that a FileHandler appends to
//   <handler>.formatterName name of a formatter, whose <formatter>.className names its class
//                           (default com.ibm.log.Formatter) and whose other keys go to its setConfig.
package com.ibm.log.mgr;

import com.ibm.log.FileHandler;
import com.ibm.log.Formatter;
import com.ibm.log.Handler;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class LogManager {
    private static final Map managers = new HashMap();

    private final ReloadableFileDataStore store;
    private final Map loggers = new HashMap();
    private final Map handlers = new HashMap();

    private LogManager(ReloadableFileDataStore store) {
        this.store = store;
        store.addManager(this);
    }

    /** The manager of the given data store (one per store). */
    public static synchronized LogManager getManager(ReloadableFileDataStore store) {
        LogManager mgr = (LogManager) managers.get(store);
        if (mgr == null) {
            mgr = new LogManager(store);
            managers.put(store, mgr);
        }
        return mgr;
    }

    /**
     * The logger of the given name, made on first use; null if neither the name nor any name
     * above it has settings in the data store.
     */
    public synchronized Object getLogger(String name) {
        PDLogger logger = (PDLogger) loggers.get(name);
        if (logger != null)
            return logger;
        boolean configured = false;
        for (String n = name; n != null && !configured; n = parentName(n))
            configured = loggers.containsKey(n) || store.getConfig(n) != null;
        return configured ? makeLogger(name) : null;
    }

    private PDLogger makeLogger(String name) {
        PDLogger logger = (PDLogger) loggers.get(name);
        if (logger == null) {
            logger = new PDLogger(name);
            String parent = parentName(name);
            if (parent != null)
                logger.setParent(makeLogger(parent));
            configure(logger);
            loggers.put(name, logger);
        }
        return logger;
    }

    private static String parentName(String name) {
        int i = name.lastIndexOf('.');
        return i > 0 ? name.substring(0, i) : null;
    }

    /** Applies the data store's current settings to every logger (after a reload or update). */
    synchronized void reconfigure() {
        for (Iterator it = handlers.values().iterator(); it.hasNext();) {
            Object h = it.next();
            if (h instanceof FileHandler)
                ((FileHandler) h).close();
        }
        handlers.clear();
        for (Iterator it = loggers.values().iterator(); it.hasNext();)
            configure((PDLogger) it.next());
    }

    private void configure(PDLogger logger) {
        DataStoreConfig cfg = store.getConfig(logger.getName());
        Properties p = cfg == null ? new Properties() : cfg.getProperties();
        logger.setLevel(Level.getLevel(p.getProperty("level")));
        logger.setMessageFile(p.getProperty("messageFile"));
        logger.setProduct(p.getProperty("product"));
        logger.setProductInstance(p.getProperty("productInstance"));
        logger.removeAllLogEventListeners();
        String names = p.getProperty("listenerNames");
        if (names != null) {
            StringTokenizer st = new StringTokenizer(names, " ,");
            while (st.hasMoreTokens()) {
                Handler h = getHandler(st.nextToken());
                if (h != null)
                    logger.addLogEventListener(h);
            }
        }
    }

    private Handler getHandler(String name) {
        Handler h = (Handler) handlers.get(name);
        if (h != null)
            return h;
        DataStoreConfig cfg = store.getConfig(name);
        Properties p = cfg == null ? new Properties() : cfg.getProperties();
        try {
            h = (Handler) Class.forName(p.getProperty("className", "com.ibm.log.ConsoleHandler")).newInstance();
            h.setConfig(p);
            String fName = p.getProperty("formatterName");
            if (fName != null) {
                DataStoreConfig fcfg = store.getConfig(fName);
                Properties fp = fcfg == null ? new Properties() : fcfg.getProperties();
                Formatter f = (Formatter) Class.forName(fp.getProperty("className", "com.ibm.log.Formatter"))
                    .getConstructor(new Class[] { String.class }).newInstance(new Object[] { fName });
                f.setConfig(fp);
                h.setFormatter(f);
            }
        } catch (Exception e) {
            System.err.println("Logging handler " + name + " is not defined properly: " + e);
            return null;
        }
        handlers.put(name, h);
        return h;
    }
}
