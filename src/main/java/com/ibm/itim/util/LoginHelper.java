/*
 * Supplies one shared LoginHelper. Its class comes from the enrole.appServer.loginHelper.class
 * property and is created by reflection; without that property the base class is used, whose login
 * does nothing. If creation fails, gInstance returns null, and the singleton stays unset so the
 * next call tries again.
 */
package com.ibm.itim.util;

import com.ibm.itim.common.properties.PropertiesManager;

/**
 * LoginHelper
 *          Helper class for login
 */
public class LoginHelper {
    private static LoginHelper singleton = null;
    /**
     * A string literal serves as the lock object for the first creation.
     */
    private static Object SINGLETON_LOCK = "SINGLETON_LOCK";

    public static LoginHelper gInstance() {
        try {
            // The fast path reads the field without locking, and the check is repeated inside the
            // lock.
            if (singleton != null) {
                return singleton;
            }
            else {
                synchronized (SINGLETON_LOCK) {
                    if (singleton == null) {
                        String loginHelperClassName = PropertiesManager.gInstance().getProperty(
                                "enrole",
                                "enrole.appServer.loginHelper.class");
                        // The configured class needs a public no-argument constructor and must
                        // extend LoginHelper; otherwise the exception is swallowed and null is
                        // returned.
                        if (loginHelperClassName != null) {
                            singleton = (LoginHelper)((Class)Class.forName(loginHelperClassName)).newInstance();
                        }
                        else {
                            singleton = new LoginHelper();
                        }
                    }
                    return singleton;
                }
            }
        }
        catch (Exception e) {
        }
        return null;
    }

    /**
     * The base version does nothing; a configured subclass can override it.
     */
    public void login() {
    }
}
