package com.ibm.itim.dataservices.dit;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;

import java.io.IOException;

/**
 * This class manages instances of a DIT Layout
 * 
 * @see com.ibm.itim.dataservices.dit.DITLayout
 */
public class DITLayoutManager {
    // Class name
    private static final String CLASS_NAME = "com.ibm.itim.dataservices.dit.DITLayoutManager";

    // Singleton instance
    private static DITLayoutManager manager = null;

    // Layout instance
    private DITLayout layout;

    /**
     * Creates a new instance of the DIT Layout based on the
     * enrole.ldapserver.ditlayout Enrole property
     * 
     * @throws ClassNotFoundException
     * @throws InstantiationException
     */
    private DITLayoutManager() throws ClassNotFoundException,
            InstantiationException {
        // The class name comes from the "enrole" properties file. If that entry is missing,
        // getProperty returns null, and Class.forName on null throws NullPointerException, which
        // is not caught here.
        try {
            String className = PropertiesManager.gInstance().getProperty(
                    "enrole", "enrole.ldapserver.ditlayout");
            Class layoutClass = Class.forName(className);
            // The class needs a public no-argument constructor and must implement DITLayout, or
            // the cast throws ClassCastException.
            this.layout = (DITLayout) layoutClass.newInstance();
        } catch (IOException ioe) {
            // Configuration read failures are reported as ClassNotFoundException so that
            // getInstance handles only two checked types.
            throw new ClassNotFoundException(ioe.getMessage());
        } catch (IllegalAccessException iae) {
            throw new InstantiationException(iae.getMessage());
        }

    }

    /**
     * Returns the DIT layout instance
     * 
     * @return the DITLayout instance
     */
    public DITLayout getLayout() {
        return layout;
    }

    /**
     * Returns the singleton manager, creating it on first use. Returns
     * <code>null</code> if the layout could not be created.
     * 
     * @return the DITLayoutManager instance
     */
    public static DITLayoutManager getInstance() {
        // There is no synchronization. A failed creation leaves manager null, so each later call
        // retries it and logs again.
        if (manager == null)
            try {
                manager = new DITLayoutManager();
            } catch (ClassNotFoundException ce) {
                Object[] tokens = { ce };
                SystemLog.getInstance().logError(
                        classForName(CLASS_NAME),
                        "getInstance()",
                        "standardException.invocationTargetException",
                        tokens);
            } catch (InstantiationException ie) {
                Object[] tokens = { ie };
                SystemLog.getInstance().logError(
                        classForName(CLASS_NAME),
                        "getInstance()",
                        "standardException.invocationTargetException",
                        tokens);
            }
        return manager;
    }

    static Class classForName(String className) {
        Class result;
        try {
            result = Class.forName(className);
        } catch (ClassNotFoundException exc) {
            // This class itself is loaded, so its own name can always be resolved. The error
            // covers only a broken class path.
            throw new NoClassDefFoundError(exc.getMessage());
        }
        return result;
    }
}
