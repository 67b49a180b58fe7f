package com.ibm.itim.apps.ejb.search;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.SystemLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This class defines a lookup table that provides access to existing searchable objects.<br><br>
 * Searches can be performed on multiple objects such as "person" and "group".  Each object in turn has one or more
 * elements it uses to perform this search.  <br><br>
 * For example, performing a search on the person object might permit searches by "uid" and/or by "sn".<br><br>
 * In the "enrole.ui" properties, each search type must be listed in the form:<br><br>
 * search.<search key>=<class name of search definition><br><br>
 *
 * For example, to enable searching of "person" objects using name attributes, the following property must exist:<br><br>
 *
 * search.name=com.ibm.itim.apps.ejb.search.SearchPersonByName<br><br>
 *
 * Each such class must have a public no-argument constructor.<br>
 *
 */
public class SearchObjectLookupTable implements SearchAuthorityConstants {

    /**
     * Filled lazily on the first getSearchObject call and never rebuilt, so property changes made
     * after that call are not seen. There is no synchronization, so concurrent first calls may
     * each run load and the last assignment wins.
     */
    private static Map table = null;
    public static final String PROP_PREFIX = "search.";
    static Class selfClass;


    /**
     * Returns the corresponding search object for the given type.
     *
     * @param key  the search key, i.e. the part of a "search." property name after the prefix.
     * For example, with the property
     * <br><br><code>search.name=com.ibm.itim.apps.ejb.search.SearchPersonByName</code><br><br>
     * the search object for the key name is a new SearchPersonByName.
     * @return the corresponding search object for the given type, or null if it cannot be created.
     *
     */
    public static Object getSearchObject(String key)
    {
        // perform the load if necessary
        if (table == null) {
            // An empty map is stored as well, so a failed first load is never retried.
            table = load();
        }

        // An unknown key gives null here, and the NullPointerException from newInstance is caught
        // below, so the caller gets null instead of an exception.
        Constructor con = (Constructor) table.get(key);

        Object obj = null;
        try
        {
            // A fresh instance is built on every call. The null argument list selects the
            // no-argument constructor.
            obj = con.newInstance(null);
        }
        catch (Exception ex)
        {
            // The class reference is resolved once by name and cached in selfClass for use as the
            // logging source.
            SystemLog.getInstance().logError(selfClass == null ? (selfClass = SearchObjectLookupTable.classForName("com.ibm.itim.apps.ejb.search.SearchObjectLookupTable")) : selfClass,
                    ex.getMessage(), ex);
        }

        return obj;
    }

    /**
     * Loads the contents of the lookup table.
     *
     * @return A "Map" of search keys to the no-argument constructors of their search classes.
     */
    public static Map load()
    {
        // Only keys with the "search." prefix go in, stored without the prefix. For example,
        // "search.name" is stored under "name".
        Map tab = new HashMap(0);
        try
        {
            PropertiesManager propsMgr = PropertiesManager.gInstance();
            Properties props = propsMgr.getProperties("enrole.ui");
            // loop through the properties and add any search implementations to the table
            Enumeration names = props.propertyNames();
            while (names.hasMoreElements())
            {
                String key = (String) names.nextElement();

                // find the class
                if (key.startsWith(PROP_PREFIX))
                {
                    String impl = props.getProperty(key);
                    // The substring strips the 7-character prefix, so "search.name" becomes
                    // "name". A bare "search." property maps to the empty key.
                    key = key.substring(PROP_PREFIX.length(), key.length());

                    // add the object to the table
                    try
                    {
                        // A class that is missing or has no public no-argument constructor is
                        // logged and skipped, so one bad entry does not stop the rest from
                        // loading.
                        Constructor con = Class.forName(impl).getConstructor(null);
                        tab.put(key, con);
                    }
                    catch (Exception ex)
                    {
                        SystemLog.getInstance().logError(selfClass == null ? (selfClass = SearchObjectLookupTable.classForName("com.ibm.itim.apps.ejb.search.SearchObjectLookupTable")) : selfClass,
                                ex.getMessage(), ex);
                    }
                }
            }
        }
        catch (Exception e)
        {
            // If the properties cannot be read, the error is logged and the map returned holds
            // whatever entries were added before the failure, possibly none.
            SystemLog.getInstance().logError(selfClass == null ? (selfClass = SearchObjectLookupTable.classForName("com.ibm.itim.apps.ejb.search.SearchObjectLookupTable")) : selfClass,
                    "com.ibm.itim.apps.ejb.search.SYSTEM_PROPERTY_UNAVAILABLE", e);
        }

        return tab;
    }

    /**
     * Gets the "searchByFilter" Java "Method" declared by the given search object whose parameter types match
     * the classes of the given arguments.  An example of a search object is <br>
     * {@link com.ibm.itim.apps.ejb.search.SearchPersonByName}<br>
     * Which provides a way to perform a search using the "person" objects name attribute.
     *
     * @param searchList - "Object" containing the search list
     * @param args - arguments the search will be invoked with
     * @return The method used to perform the search
     * @throws ApplicationException if no such method is declared
     */
    public static Method getSearchMethod(Object searchList, Object[] args) throws ApplicationException
    {
        return getSearchMethod(searchList, args, "searchByFilter");
    }

    /**
     * Gets the Java "Method" with the given name declared by the given search object whose parameter types match
     * the classes of the given arguments.  An example of a search object is <br>
     * {@link com.ibm.itim.apps.ejb.search.SearchPersonByName}<br>
     * Which provides a way to perform a search using the "person" objects name attribute.
     *
     * @param searchList - "Object" containing the search list
     * @param args - arguments the search will be invoked with
     * @param methodName - name of the search method
     * @return The method used to perform the search
     * @throws ApplicationException if no such method is declared
     */
    public static Method getSearchMethod(Object searchList, Object[] args, String methodName) throws ApplicationException
    {
        Class class1 = searchList.getClass();

        Method m = null;
        // Use reflection to find the declared method matching the argument types.
        try
        {
            // Only methods declared directly on the object's own class are found, not inherited
            // ones. The match is exact on the runtime classes of the arguments, so a method
            // declared with a supertype or interface parameter is not matched.
            m = class1.getDeclaredMethod(methodName, getParamTypes(args));
        }
        catch (NoSuchMethodException nsme)
        {
            SystemLog.getInstance().logError(selfClass == null ? (selfClass = SearchObjectLookupTable.classForName("com.ibm.itim.apps.ejb.search.SearchObjectLookupTable")) : selfClass,
                    "com.ibm.itim.apps.ejb.search.METHOD_INVOCATION_ERROR", nsme);
            // The failure is both logged and rethrown, so callers should not log it again.
            throw new ApplicationException(nsme.getMessage(), nsme);
        }

        return m;
    }

    /**
     * Gets the java.reflection.Method "fetch" for invoking the search on a given list
     * of arguments.
     *
     * @param searchList - "Object" containing the search list
     * @param argList    - arguments the search will be invoked with
     * @return           - the appropriate method with which the search can be invoked
     * @throws           ApplicationException if no such method is declared
     */
    public static Method getObjSearchMethod(Object searchList, Object[] argList)
            throws ApplicationException
    {
        Class searchListClass = searchList.getClass();
        Method method = null;
        try
        {
            // This uses the same exact-type, own-class-only lookup as getSearchMethod, but for a
            // method named "fetch".
            method = searchListClass.getDeclaredMethod("fetch", getParamTypes(argList));
        }
        catch (NoSuchMethodException nsme)
        {
            SystemLog.getInstance().logError(selfClass == null ? (selfClass = SearchObjectLookupTable.classForName("com.ibm.itim.apps.ejb.search.SearchObjectLookupTable")) : selfClass,
                    "com.ibm.itim.apps.ejb.search.METHOD_INVOCATION_ERROR", nsme);
            throw new ApplicationException(nsme.getMessage(), nsme);
        }

        return method;
    }

    /**
     * Gets a list of the parameter types for an array of arguments.
     *
     * @param param - the arguments
     * @return      - array of the runtime classes of the arguments (i.e. "java.lang.String", "java.lang.Object")
     */
    public static Class[] getParamTypes(Object[] param)
    {
        // Every element must be non-null, because a null argument makes getClass throw
        // NullPointerException. An empty array gives an empty type list, which matches a method
        // with no parameters.
        Class[] types = new Class[param.length];
        for (int i = 0; i < param.length; i++)
        {
            Object obj = param[i];
            types[i] = obj.getClass();
        }

        return types;
    }


    /*
     * Loads a class by name, turning a missing class into a NoClassDefFoundError.
     */
    static Class classForName(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
        // Only the message is carried over to the NoClassDefFoundError, not the original exception
        // as its cause.
        NoClassDefFoundError err = new NoClassDefFoundError(e.getMessage());
	    throw err;
	}
    }

}
