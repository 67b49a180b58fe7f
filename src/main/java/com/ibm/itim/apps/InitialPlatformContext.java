package com.ibm.itim.apps;

import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.util.GUIDGenerator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.rmi.RemoteException;
import java.util.Hashtable;

import javax.ejb.ObjectNotFoundException;

/**
 * This class implements the default platform context. The actual context is created by the
 * factory class named in the environment.
 * 
 *
 */
public class InitialPlatformContext
        implements PlatformContext {

    // error codes
    private static final String METHOD_INVOCATION_ERROR = "com.ibm.itim.apps.ejb.search.METHOD_INVOCATION_ERROR";
    /**
     * These codes are message ids passed to ApplicationException, not display text.
     */
    private static final String METHOD_SECURITY_ERROR = "com.ibm.itim.apps.ejb.search.METHOD_SECURITY_ERROR";
    private static final String CLASS_NOT_FOUND = "com.ibm.itim.apps.InitialPlatformContext.CLASS_NOT_FOUND";
    private static final String OBJECT_NOT_FOUND = "com.ibm.itim.dataservices.model.OBJECT_NOT_FOUND";
    private static final String DATA_COMM_ERROR = "com.ibm.itim.dataservices.model.DS_COMMUNICATION_ERROR";
    private static final String NO_OBJECT_IMPLEMENTATION = "com.ibm.itim.apps.NO_OBJECT_IMPLEMENTATION";

    // default bootstrap factory method name
    private static final String CREATE_CONTEXT_METHOD = "createContext";

    // environment key naming the context factory class
    public static final String CONTEXT_FACTORY = "enrole.platform.contextFactory";

    /**
     * The factory's result must be a PlatformContextImpl, because it is cast to that type and
     * registered with the manager by ID.
     */
    private PlatformContextImpl impl;

    /**
     * Constructor for InitialPlatformContext.
     * 
     * @param env platform environment; must name the context factory class
     * @throws RemoteException
     */
    public InitialPlatformContext(Hashtable env)
            throws RemoteException, ApplicationException {

        // retrieve the context factory class name identifier
        String contextFactoryName = (String) env.get(CONTEXT_FACTORY);
        // parameter is no loger necessary so, remove it from the environment
        env.remove(CONTEXT_FACTORY);

        // create platform context
        impl = (PlatformContextImpl) createPlatformContext(contextFactoryName, env);
        // add to the list of opened platform contexts
        PlatformContextImplManager.getInstance().add(impl.getID(), impl);
    }

    public Hashtable getEnvironment() {
        // All PlatformContext methods delegate to the implementation created by the factory.
        return impl.getEnvironment();
    }

    public Object getEnvProperty(Object propertyName) {
        return impl.getEnvProperty(propertyName);
    }

    /**
     * 
     * @see com.ibm.itim.apps.PlatformContext#getID()
     */
    public Long getID() {
        // This ID is the key under which Request and RequestManager look up the implementation.
        return impl.getID();
    }

    /**
     * Closes this platform context and releases any system resources associated with it.
     * 
     * @see com.ibm.itim.apps.PlatformContext#close()
     */
    public void close() {
        // Closing is delegated to the implementation.
        impl.close();
    }

    /**
     * The factory's createContext(Long, Hashtable) is found by reflection and called with a new
     * GUID as the context ID. Each reflection failure is mapped to an ApplicationException code.
     */
    private PlatformContext createPlatformContext(String className, Hashtable env)
            throws ApplicationException {

        // Retrieve factory reference
        PlatformContextFactory factoryObject = null;
        // A null or unknown class name ends up in CLASS_NOT_FOUND. A class that does not implement
        // PlatformContextFactory throws ClassCastException, which is not caught.
        try {
            Class classDefinition = Class.forName(className);
            factoryObject = (PlatformContextFactory) classDefinition.newInstance();
        } catch (InstantiationException e) {
            throw new ApplicationException(NO_OBJECT_IMPLEMENTATION, e);

        } catch (IllegalAccessException e) {
            throw new ApplicationException(METHOD_SECURITY_ERROR, e);

        } catch (ClassNotFoundException e) {
            throw new ApplicationException(CLASS_NOT_FOUND, e);
        }

        // Reference the factory class definition
        Class cls = factoryObject.getClass();

        // Find the behavior needed (init of context ) and pull out the method object.
        Class[] parameterType = {longClass == null ? (longClass = classForName("java.lang.Long"))
                : longClass,
                hashtableClass == null ? (hashtableClass = classForName("java.util.Hashtable"))
                        : hashtableClass};

        // getDeclaredMethod sees only methods declared directly on the factory class, so a
        // createContext inherited from a superclass is not found.
        Method m = null;
        try {
            m = cls.getDeclaredMethod(CREATE_CONTEXT_METHOD, parameterType);
        } catch (NoSuchMethodException e) {
            // The NoSuchMethodException is not attached as the cause.
            throw new ApplicationException(METHOD_INVOCATION_ERROR);

        }

        // Run the factory method
        PlatformContext platformContext = null;
        try {
            // Each context gets a fresh GUID-based ID, so manager entries do not collide.
            Long contextID = new Long(GUIDGenerator.gInstance().guid());
            platformContext = (PlatformContext) m.invoke(factoryObject, new Object[] {contextID, env});
        } catch (InvocationTargetException e) {
            // The factory's own exception is unwrapped so the caller sees the real failure.
            Throwable te = e.getTargetException();
            // process database errors and rethrow them as top-level exceptions
            if (te instanceof ObjectNotFoundException) {
                throw new ApplicationException(OBJECT_NOT_FOUND, te);                
            } else {
                // The target's message is used as the error code, which may be null or may not be
                // a defined code.
                throw new ApplicationException(te.getMessage(), te);
            }
        } catch (IllegalAccessException e) {
            throw new ApplicationException(METHOD_SECURITY_ERROR, e);

        } catch (IllegalArgumentException e) {
            throw new ApplicationException(METHOD_INVOCATION_ERROR, e);
        }

        return platformContext;
    }

    // lazily resolved parameter classes of the factory method
    static Class longClass;
    /**
     * Resolving the class twice when threads race is harmless because both threads get the same
     * Class.
     */
    static Class hashtableClass;

    /**
     * A missing core class is treated as an unrecoverable Error, not as a checked exception.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
