/*
 * Chooses and lazily creates one process-wide TransactionFactory. The no-argument lookup reads the
 * enrole.appServer.contextFactory property, maps the WebLogic or WebSphere JNDI context factory
 * name to a factory class name, and passes that name to the String overload. The overload builds
 * the instance by reflection. Both paths lock on the TransactionFactoryManager Class object. Once
 * the static field is set, later calls return that same instance without locking.
 */
package com.ibm.itim.transaction;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.workflow.engine.LockException;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class TransactionFactoryManager
{
   /**
    * Volatile so the unlocked null checks in both lookups see a fully built instance; it is only
    * written inside the class lock.
    */
   private static volatile TransactionFactory transactionFactory = null;
   private static final String WAS_TRANSACTION_FACTORY =
      "com.ibm.itim.transaction.was.TransactionFactory";
   private static final String WL_TRANSACTION_FACTORY =
      "com.ibm.itim.transaction.weblogic.TransactionFactory";
   
   /**
    * Get a TransactionFactory class appropriate to the current application server.
    *
    * @return TransactionFactory A transaction factory appropriate to the current application server.
    * @throws LockException
    */
   public static TransactionFactory getTransactionFactory()
   {
      //  synchronize all access to the class-static variables and methods
      if (transactionFactory == null)
      {
        // Locks on this class's Class object, resolved once and cached; Class.forName returns the
        // same Class each time, so a racing assignment still yields the same monitor. The String
        // overload takes this monitor again, which works because Java locks are reentrant.
        synchronized (transactionFactoryManagerClass != null ?
                      transactionFactoryManagerClass :
                      (transactionFactoryManagerClass = classForName("com.ibm.itim.transaction.TransactionFactoryManager")))
        {
            // Second check under the lock: a thread that waited here while another built the
            // factory returns that instance instead of reading the property again.
            if (transactionFactory == null)
            {
                String className = null;

                try
                {
                    String value = PropertiesManager.gInstance().getProperty("enrole", "enrole.appServer.contextFactory");
                    // Only these two context factory names are recognised; any other value fails
                    // with UNRECOGNIZED_CONTEXT_FACTORY.
                    if (value.equals("weblogic.jndi.WLInitialContextFactory"))
                    {
                        className = WL_TRANSACTION_FACTORY;
                    }
                    else if (value.equals("com.ibm.websphere.naming.WsnInitialContextFactory"))
                    {
                        className = WAS_TRANSACTION_FACTORY;
                    }
                    else
                    {
                        throw new LockException("com.ibm.itim.workflow.UNRECOGNIZED_CONTEXT_FACTORY", new Object[] {value});
                    }
                }
                catch (IOException e)
                {
                    // A property read failure is wrapped with its cause; LockException is thrown
                    // without a throws clause, so it reaches callers unchecked.
                    throw new LockException("com.ibm.itim.workflow.ERROR_READING_CONTEXT_FACTORY", new Object[] {e}, e);
                }

                // The return value is not needed because the overload stores the instance in the
                // static field returned below.
                getTransactionFactory(className);
            }
         }
      }

      return transactionFactory;
   }

   /**
    * Create a new trasnaction factory given the name of a class that can be instantiated as a
    * transaction factory.
    *
    * @param className String The name of the concrete TransactionFactory.
    * @throws LockException
    */
   public static TransactionFactory getTransactionFactory(String className)
   {
      // Once a factory exists, className is ignored and the existing instance is returned, so a
      // later call cannot switch implementations.
      if (transactionFactory == null)
      {
        synchronized (transactionFactoryManagerClass != null ?
                      transactionFactoryManagerClass :
                      (transactionFactoryManagerClass = classForName("com.ibm.itim.transaction.TransactionFactoryManager")))
        {
         try
         {
            // The named class needs a public no-argument constructor, and its instance is cast to
            // TransactionFactory.
            Class theclass = Class.forName(className);
            Class[] constructParameterTypes = new Class[0];
            Constructor construct = theclass.getConstructor(constructParameterTypes);
            transactionFactory = (TransactionFactory)construct.newInstance();

         }
         catch (InvocationTargetException e)
         {
            // An exception thrown by the constructor itself is unwrapped and rethrown through
            // LockException.wrapException. Lookup and access failures below share
            // INVALID_TRANSACTION_FACTORY with the class name.
            throw LockException.wrapException((Exception)e.getTargetException());
         }
         catch (ClassNotFoundException e)
         {
            throw new LockException("com.ibm.itim.workflow.INVALID_TRANSACTION_FACTORY", new Object[] {className}, e);
         }
         catch (NoSuchMethodException e)
         {
            throw new LockException("com.ibm.itim.workflow.INVALID_TRANSACTION_FACTORY", new Object[] {className}, e);
         }
         catch (InstantiationException e)
         {
            throw new LockException("com.ibm.itim.workflow.INVALID_TRANSACTION_FACTORY", new Object[] {className}, e);
         }
         catch (IllegalAccessException e)
         {
            throw new LockException("com.ibm.itim.workflow.INVALID_TRANSACTION_FACTORY", new Object[] {className}, e);
         }
      }
      }
      
      return transactionFactory;
   }

   static Class transactionFactoryManagerClass;
   /**
    * Lets the lock expressions call Class.forName without handling the checked
    * ClassNotFoundException, which becomes a NoClassDefFoundError.
    */
   static Class classForName(String name)
   {
       try
       {
           return Class.forName(name);
       }
       catch (ClassNotFoundException e)
       {
           //
           //  only can reach this code if code has been corrupted, as named
           //  class is known at compile time to exist
           //
           throw new NoClassDefFoundError(e.getMessage());
       }
   }
}
