package com.ibm.itim.util;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Interface for obtaining a database connection.
 */
public abstract class DBConnectionFactory
{
    /**
     * Shared across the whole class; once set, by registration or by the default lookup, every
     * later newInstance uses it.
     */
    private static Class factoryClass = null;
    public static final String DEFAULT_FACTORY = "com.ibm.itim.util.DBConnectionManagerFactory";
    /**
     * Creates a new instance of DBConnectionFactory from the registered factory
     * class, or from {@link #DEFAULT_FACTORY} if none has been registered.
     */
    public static DBConnectionFactory newInstance() throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Stays null only if no class was loaded, which the branch below cannot leave unset
        // because Class.forName throws instead.
        DBConnectionFactory result = null;
        // The default class is loaded only when nothing is registered and is then cached, so a
        // later registerFactory call still replaces it.
        if (factoryClass == null) {
            //  default case
            factoryClass = Class.forName(DEFAULT_FACTORY);
        }
        
        if (factoryClass != null) {
            // Needs a public no-argument constructor; otherwise InstantiationException or
            // IllegalAccessException reaches the caller.
            result = (DBConnectionFactory)factoryClass.newInstance();
        }
        
        return result;
    }
    
    /**
     * Enables an alternate factory to be registered.
     */
    public static void registerFactory(Class factory) {
        // Passing null restores the default on the next newInstance call; the class is not checked
        // to be a DBConnectionFactory until the cast in newInstance.
        factoryClass = factory;
    }
    
	/**
	 * Creates a new database connection.
	 */
	public abstract Connection createConnection() throws SQLException;
    
}
