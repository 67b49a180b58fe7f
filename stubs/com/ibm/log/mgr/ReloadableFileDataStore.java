// Stand-in for the logging toolkit's com.ibm.log.mgr.ReloadableFileDataStore (not served by any
// registry): the logging configuration read from a properties file, which can be read again.
// A key "<name>.<key>" belongs to the object <name>; e.g. "logger.trace.level=DEBUG_MIN".
package com.ibm.log.mgr;

import com.ibm.log.util.LogException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ReloadableFileDataStore {
    private final String fileName;
    private Properties props = new Properties();
    private final List managers = new ArrayList();

    public ReloadableFileDataStore(String fileName) throws IOException, LogException {
        this.fileName = fileName;
        load();
    }

    /** Reads the file again; every manager over this store then applies the new settings. */
    public void reloadFromFile() throws IOException, LogException {
        load();
        notifyManagers();
    }

    private void load() throws IOException, LogException {
        if (fileName == null)
            throw new LogException("No logging configuration file given");
        Properties p = new Properties();
        InputStream in = new FileInputStream(fileName);
        try {
            p.load(in);
        } catch (IllegalArgumentException e) {
            throw new LogException("Invalid entry in " + fileName, e);
        } finally {
            in.close();
        }
        synchronized (this) {
            props = p;
        }
    }

    /** The settings of the named object, or null if the store has none for it. */
    public synchronized DataStoreConfig getConfig(String name) {
        String prefix = name + ".";
        Properties own = null;
        for (Iterator it = props.entrySet().iterator(); it.hasNext();) {
            Map.Entry e = (Map.Entry) it.next();
            String key = (String) e.getKey();
            if (key.startsWith(prefix)) {
                if (own == null)
                    own = new Properties();
                own.setProperty(key.substring(prefix.length()), ((String) e.getValue()).trim());
            }
        }
        return own == null ? null : new DataStoreConfig(name, own);
    }

    /** Stores the given settings under their object's name. */
    public void updateConfig(DataStoreConfig config) {
        synchronized (this) {
            for (Iterator it = config.getProperties().entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                props.setProperty(config.getName() + "." + e.getKey(), (String) e.getValue());
            }
        }
        notifyManagers();
    }

    void addManager(LogManager mgr) {
        synchronized (managers) {
            managers.add(mgr);
        }
    }

    private void notifyManagers() {
        Object[] ms;
        synchronized (managers) {
            ms = managers.toArray();
        }
        for (int i = 0; i < ms.length; i++)
            ((LogManager) ms[i]).reconfigure();
    }
}
