package com.ibm.itim.dataservices.ldap;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.JNDI;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.naming.ldap.Control;
import javax.naming.ldap.InitialLdapContext;
import javax.naming.ldap.LdapContext;

/**
 * This is a singleton class to maintain a connection pooling for LDAP connections using JNDI.
 * The life cycle for this class is as follows:
 * - Get a Connection from the Pool by calling getConnection.
 *   * If no pool exists a pool is created.
 * - Return the connection back to the Pool by calling returnConnection(LdapContext ctx).
 *   * If the pool is full or pooling is disabled the connection is closed.
 * - Release the Connections by calling clearConnections.
 */
public final class LdapConnectionPoolManager
{
private static LdapConnectionPoolManager instance;

private Vector pool = null;  //  Available connections
private List used = null;   //  Connections in use

private boolean poolingEnabled = true;

private static PDLogger trace = JLogUtil.getTraceLogger(LdapConnectionPoolManager.class);

private static String ldapVendor = null;

/**
 * Opens one throwaway connection only to read the vendor; if connect fails, ldapVendor stays null.
 */
private LdapConnectionPoolManager()
{
   JNDI gmgr = new JNDI();

   if (gmgr.connect()) {
   	ldapVendor = gmgr.getLdapVendor();
    gmgr.disconnect();
   }

}// Constructor()

public synchronized void returnConnection(LdapContext ctx) throws NamingException
{
   // Called first so that 'pool' and 'used' exist even when a connection is returned before any
   // was taken.
   init();

   try {
      // A connection is kept only while the pool is below its maximum and pooling is on; otherwise
      // it is closed, so after shutdown every returned connection is closed.
      if (   (pool.size() < LdapConfig.getMaxPoolSize())
          && poolingEnabled )
      {
           // only add this connection if it is not in the pool
           if (pool.contains(ctx) == false)
                pool.add(ctx);
      }
      else
      {
         ctx.close();

      }// if ... else
   } finally {
				 // remove this ctx from 'used' array in all cases
				 used.remove(ctx);
		}

}// returnConnection()


public synchronized int getUsedCount()
{
   final String THIS_METHOD = "getUsedCount()";

   int cnt = 0;
   try {
      init();
      cnt = used.size();
   } catch (NamingException ne) {
      trace.text(Level.DEBUG_MIN, this, THIS_METHOD, "Could not initialize the pool");
      trace.exception(Level.DEBUG_MIN, this, THIS_METHOD, ne);
   }

   return cnt;
}


public synchronized int getAvailableCount()
{
   final String THIS_METHOD = "getAvailableCount()";

   int cnt = 0;
   try {
      init();
      cnt = pool.size();
   } catch (NamingException ne) {
      trace.text(Level.DEBUG_MIN, this, THIS_METHOD, "Could not initialize the pool");
      trace.exception(Level.DEBUG_MIN, this, THIS_METHOD, ne);
   }

   return cnt;
}


public String getLDAPVendor() {
	return ldapVendor;
}

/**
 * Callers hold the instance lock; the pool is created once with the initial pool size, and 'used'
 * is created separately so each list is built only while null.
 */
private void init() throws NamingException
{
   // Initialize the pool, if necessary
   if(pool == null)
   {
   	// Assigned before connections are opened, so if createConnections throws, the pool stays
   	// non-null, possibly partly filled, and is not retried.
   	pool = new Vector();
   	createConnections();
   }

   // Initialize the array for in-use connections, if necessary
   if(used == null)
   {
   	used = new ArrayList();
   }

}


public synchronized LdapContext getConnection()
   throws NamingException, CommunicationException
{
   final String THIS_METHOD = "getConnection";

   LdapContext ctx = null;
   init();

   // An empty pool is refilled by up to the increment count, capped at the maximum pool size,
   // before one connection is taken.
   if (pool.size() == 0)
   	addConnections();

   if (pool.size()>0)
   {
   	// Takes from the end of the Vector, so the most recently returned connection is reused first.
   	ctx = (LdapContext)pool.lastElement();
      pool.remove(ctx);
      used.add(ctx);
   }
   else
   {
   	// Reached when pooling is disabled or the increment count is zero: the context is created on
   	// demand and still tracked in 'used', so returnConnection will close it.
   	ctx = createContext();
      used.add(ctx);
   }

   // Verify if the context is valid
   try {
      // Cheap call used as a liveness check; only NoInitialContextException triggers a
      // replacement, so other NamingExceptions reach the caller.
      ctx.getEnvironment();
   } catch (NoInitialContextException e) {
      if (ctx!=null) {
				try {
         	ctx.close();
				} catch(NamingException ne) {
		 			trace.text(Level.DEBUG_MIN, this, THIS_METHOD,
             	"Could not close the connection");
				}
      }

      // A fresh context replaces the one that failed the check; it was never in the pool, so the
      // remove has no effect, and the failed context is still listed in 'used'.
      ctx = new InitialLdapContext((Hashtable)(LdapConfig.getEnvironment()),
                                  new Control[]{});
      pool.remove(ctx);
      used.add(ctx);
   }

   return ctx;

}// getConnection


private LdapContext createContext() throws NamingException
{
   return new InitialLdapContext((Hashtable)LdapConfig.getEnvironment(), new Control[]{});

}// createContext()



private void addConnections() throws CommunicationException, NamingException
{
   if( poolingEnabled )
   {
      int size = LdapConfig.getIncrementCount();
      int max  = LdapConfig.getMaxPoolSize();

      Hashtable ld = (Hashtable)LdapConfig.getEnvironment();

      if (size > max)
         size = max;

      for (int i=0; i<size; i++)
      {
         pool.add(createContext());
      }
   }// if poolingEnabled

}// addConnections()


private void createConnections() throws CommunicationException, NamingException
{
   if( poolingEnabled )
   {
      int size;

      Hashtable ld = (Hashtable)LdapConfig.getEnvironment();

      size  = LdapConfig.getInitialPoolSize();
      for (int i=0; i<size; i++)
      {
         pool.add(createContext());
      }      
   }// if poolingEnabled

}// createConnections()

//-------------------------------------------------------
//  Static Class Methods
//----------------------------------------------------------------

public static synchronized LdapConnectionPoolManager getInstance()
{
   final String THIS_METHOD = "getInstance()";

   if(instance == null)
   {
      // The instance is assigned before the configuration check, so if that check throws, later
      // calls return this instance without repeating the check.
      instance = new LdapConnectionPoolManager();

      try
      {
         Hashtable env = (Hashtable)PropertiesManager.gInstance().getProperties("enrole.ldap.connection");

         JLogUtil.getTraceLogger(LdapConnectionPoolManager.class).text(Level.DEBUG_MAX,
                            LdapConnectionPoolManager.class, THIS_METHOD,
                            "\nDirectory Server URL: "
                            + env.get(Context.PROVIDER_URL));
      }
      catch (Exception e)
      {
         JLogUtil.getTraceLogger(LdapConnectionPoolManager.class).exception(Level.DEBUG_MIN,
                            LdapConnectionPoolManager.class, THIS_METHOD,
                                                        e);

         // Any failure reading the connection properties, including a missing PROVIDER_URL lookup
         // on a null table, ends up as this unchecked exception.
         throw new RuntimeException("[LdapConfig]Error getting LDAP configuration information.");

      }

   }

   return instance;
}

/**
 * destroy the connections for this pool.  New connections will be created
 * if connections are requested after this.
 */
public synchronized void clearConnections()
{
   final String THIS_METHOD = "clearConnections()";

   // Only idle connections are closed; connections listed in 'used' stay open and are handled when
   // they are returned.
   if(pool != null && pool.size() > 0)
   {
      LdapContext ctx = null;
      Enumeration ec = pool.elements();
      while(ec.hasMoreElements())
      {
         ctx = (LdapContext)ec.nextElement();
         try{
            ctx.close();
         }catch(NamingException ne){
				trace.text(Level.DEBUG_MIN, LdapConnectionPoolManager.this, THIS_METHOD, "Error closing context");
				trace.exception(Level.DEBUG_MIN, LdapConnectionPoolManager.this, THIS_METHOD, ne);
         }
      }// while
      pool.clear();
   }// if

}// clearConnections()
//---------------------------------------------------------------

public synchronized void shutdown()
{
   // Set before clearing so that later returns close their connections instead of refilling the
   // pool.
   poolingEnabled = false;

   clearConnections();

}// shutdown()


public synchronized void setPoolingEnabled()
{
   poolingEnabled = true;

}// setPoolingEnabled()
//------------------------------------------------------------
}
