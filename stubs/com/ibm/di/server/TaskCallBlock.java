// Stand-in for the integration engine's com.ibm.di.server.TaskCallBlock: what a caller hands an
// assembly line to run: its name, properties, the initial work entry, parameters per connector and
// assembly line settings.
package com.ibm.di.server;

import com.ibm.di.entry.Attribute;
import com.ibm.di.entry.Entry;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaskCallBlock implements java.io.Serializable {

    private String assemblyLineName;
    private final Map properties = new LinkedHashMap();
    private Entry initialWorkEntry;
    /** One attribute per connector name, its value that connector's parameter Entry. */
    private Entry connectorParameters;
    private final Hashtable alSettings = new Hashtable();

    public String getAssemblyLineName() { return assemblyLineName; }
    public void setAssemblyLineName(String name) { assemblyLineName = name; }

    public Object getProperty(String name) { return properties.get(name); }
    public void setProperty(Object name, Object value) { properties.put(name, value); }
    public String[] getPropertyNames() {
        String[] names = new String[properties.size()];
        int i = 0;
        for (java.util.Iterator it = properties.keySet().iterator(); it.hasNext();) {
            names[i++] = String.valueOf(it.next());
        }
        return names;
    }

    public Entry getInitialWorkEntry() { return initialWorkEntry; }
    public void setInitialWorkEntry(Entry entry) { initialWorkEntry = entry; }

    /** Sets one parameter of the named connector (its parameter Entry is made on first use). */
    public void setConnectorParameter(String connectorName, String parameter, Object value) {
        if (connectorParameters == null) {
            connectorParameters = new Entry();
        }
        Entry params = getConnectorParameters(connectorName);
        if (params == null) {
            params = new Entry();
            connectorParameters.setAttribute(connectorName, params);
        }
        params.setAttribute(parameter, value);
    }

    /** The connectors' parameters (one attribute per connector), or null when none is set. */
    public Entry getConnectorParameters() { return connectorParameters; }

    public Entry getConnectorParameters(String connectorName) {
        if (connectorParameters == null) {
            return null;
        }
        Attribute a = connectorParameters.getAttribute(connectorName);
        return a == null ? null : (Entry) a.getValue(0);
    }

    public Object getALSetting(String name) { return alSettings.get(name); }
    /** Sets an assembly line setting; null removes it. */
    public void setALSetting(String name, Object value) {
        if (value == null) {
            alSettings.remove(name);
        } else {
            alSettings.put(name, value);
        }
    }
    public Hashtable getALSettings() { return alSettings; }
}
