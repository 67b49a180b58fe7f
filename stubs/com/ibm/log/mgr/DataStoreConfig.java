// Stand-in for the logging toolkit's com.ibm.log.mgr.DataStoreConfig (not served by any registry):
// the settings of one named logging object (logger, handler or formatter), i.e. the keys
// "<name>.<key>" of the data store with the name part removed.
package com.ibm.log.mgr;

import java.util.Properties;

public class DataStoreConfig {
    private final String name;
    private final Properties props;

    public DataStoreConfig(String name, Properties props) {
        this.name = name;
        this.props = props;
    }

    public String getName() {
        return name;
    }

    public String getProperty(String key) {
        return props.getProperty(key);
    }

    public void setProperty(String key, String value) {
        props.setProperty(key, value);
    }

    public Properties getProperties() {
        return props;
    }
}
