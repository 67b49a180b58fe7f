package com.ibm.itim.apps.jaas.callback;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.Home;
import com.ibm.itim.apps.ejb.home.HomeHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;

/**
 * <n>The PlatformCallbackHandler class implements the CallbackHandler interface.
 * It provides a simple implementation which stores the user's identity and 
 * password for later retrieval. </n>
 */
public class PlatformCallbackHandler implements CallbackHandler
{
    /**
     * Tenant, credentials and locale are handed out by handle(); constructors without a tenant use
     * an empty string.
     */
    private String tenantID;
    private String userID;
    private String password;
    private Map challenges;
    private Locale locale;
    private PlatformContext context;
    /**
     * <n>This constructor creates a CallbackHandler which is initialized with the specified user id and password.</n>
     * 
     * @param userID the user id
     * @param password the password
     */    
    public PlatformCallbackHandler(String userID, String password)
    {
        tenantID = "";
        this.userID = userID;
        this.password = password;
        this.challenges = null;
        this.locale = null;
    }
    
    /**
     * <n>This constructor creates a CallbackHandler which is initialized with the specified user id, tenant and password.</n>
     * @param tenantID the tenant
     * @param userID the user id
     * @param password the password
     */
    public PlatformCallbackHandler(String tenantID, String userID, String password)
    {
        this.tenantID = tenantID;
        this.userID = userID;
        this.password = password;
        this.challenges = null;
        this.locale = null;
    }
    
    /**
     * <n>This constructor builds a simple handler initialized with a user id and language.</n>
     * 
     * @param userID the user id
     * @param locale the language locale.
     */
    public PlatformCallbackHandler(String userID, Locale locale)
    {
        tenantID = "";
    	this.userID = userID;
        // Locale-based handlers carry an empty password, so the login module takes the
        // challenge-response path once responses are set.
        this.password = "";
        this.challenges = null;
        this.locale = locale;
    }
    
    /**
     * <n>This constructor builds a simple handler initialized with a tenant, user id and language.</n>
     * 
     * @param tenantID the tenant
     * @param userID the user id
     * @param locale the language locale.
     */
    public PlatformCallbackHandler(String tenantID, String userID, Locale locale)
    {
        this.tenantID = tenantID;
    	this.userID = userID;
        this.password = "";
        this.challenges = null;
        this.locale = locale;
    }
    
    /**
     * Must be called before getChallenges, getUserChallenges or getRemainingAttempts, which
     * dereference the context without a null check.
     */
    public void setPlatformContext( final PlatformContext _context )
    {
    	this.context = _context;
    }
    /**
     * Returns a Map of Challenges and corresponding responses (as String). The responses are not set.
     * 
     * @return a Map of String with 
     *      Challenges in keySet and corresponding value responses in Map.
     */
    public Map getChallenges()
        throws RemoteException, com.ibm.itim.apps.ApplicationException, com.ibm.itim.apps.AuthenticationException
    {
        /*get the context for the dispatcher associatd with this request*/
        PlatformContextImpl platformImpl = PlatformContextImplManager.getInstance()
                                                                                           .get(context.getID());
        // The Home bean is created once per call and removed in the finally block below, so it is
        // never reused across calls.
        final Home home = getHomeInterface(platformImpl);
        Collection challengeCollection = null;
        try {
             
            // Runs under the platform subject; checked exceptions from the bean arrive wrapped in
            // PrivilegedActionException.
            challengeCollection = (Collection) platformImpl.doAs(platformImpl.getSubject(),new PrivilegedExceptionAction(){
            		 public Object run() throws Exception
            		 {
			 				 try{
								  return home.getSecretQuestion(tenantID, userID);

					 		}	finally {
								try {
									if (home != null) {
										home.remove();
									}
									}catch (javax.ejb.RemoveException e) { }
						   }
            		 }
			   });
        } catch (PrivilegedActionException pe) {

			Exception e = pe.getException();

			// Only authentication failures keep their type; every other cause becomes an
			// ApplicationException.
			if (e instanceof com.ibm.itim.apps.AuthenticationException) {
				throw (com.ibm.itim.apps.AuthenticationException) e;
			}

			throw new com.ibm.itim.apps.ApplicationException(e.getMessage(), e);
		}
        
        // Replaces any previously stored challenges; responses start empty and are filled by
        // setResponses.
        challenges = new HashMap();
        Iterator it = challengeCollection.iterator();
        while (it.hasNext()) {
            String challenge = (String) it.next();
            // Keys are trimmed, so responses passed to setResponses must use the trimmed question
            // text.
            challenge = challenge.trim();
            challenges.put(challenge, "");
        }

        // A copy is returned so callers cannot change the handler's own map; the handler keeps the
        // original for handle().
        return (Map) ((HashMap) challenges).clone();

    }

/**
 * Returns a Map of Challenges and corresponding responses (as String). The responses are not set.
 * 
 * @return a Map of String with 
 *      Challenges in keySet and corresponding value responses in Map.
 */
public Map getUserChallenges ()
    throws RemoteException, com.ibm.itim.apps.ApplicationException, FailedLoginException
{

    /*get the context for the dispatcher associatd with this request*/
    PlatformContextImpl platformImpl = PlatformContextImplManager.getInstance()
                                                                                       .get(context.getID());
    final Home home = getHomeInterface(platformImpl);
    Collection challengeCollection = null;
    try {
       
        challengeCollection = (Collection) platformImpl.doAs(platformImpl.getSubject(),new PrivilegedExceptionAction(){
        		 public Object run() throws Exception
        		 {
		 				 try{
							  return home.getSecretQuestion(tenantID, userID);

				 		}	finally {
							try {
								if (home != null) {
									home.remove();
								}
								}catch (javax.ejb.RemoveException e) { }
					   }
        		 }
		   });
    } catch (PrivilegedActionException pe) {

		Exception e = pe.getException();

		// Same as getChallenges except that failed-login exceptions keep their type instead of
		// authentication exceptions.
		if (e instanceof com.ibm.itim.apps.ITIMFailedLoginException) {
			throw (com.ibm.itim.apps.ITIMFailedLoginException) e;
		}

		throw new com.ibm.itim.apps.ApplicationException(e.getMessage(), e);
	}

    
    
    
    challenges = new HashMap();
    Iterator it = challengeCollection.iterator();
    while (it.hasNext()) {
        String challenge = (String) it.next();
        challenge = challenge.trim();
        challenges.put(challenge, "");
    }

    return (Map) ((HashMap) challenges).clone();

}

    /**
     * Returns the number of authentication attempts this user has left.
     * 
     * @return the number of remaining authentication attempts.
     */
    public int getRemainingAttempts()
        throws RemoteException, com.ibm.itim.apps.ApplicationException
	{

       
	   /*get the context for the dispatcher associatd with this request*/
        PlatformContextImpl platformImpl = PlatformContextImplManager.getInstance()
                                                                                           .get(context.getID());
		final Home home = getHomeInterface(platformImpl);
		// Stays -1 only if the call never assigns it; a thrown exception skips the return
		// entirely.
		Integer attemptsLeft = new Integer(-1);
        try {
	    	    attemptsLeft = (Integer) platformImpl.doAs(platformImpl.getSubject(),new PrivilegedExceptionAction(){
		   		 public Object run() throws Exception
		   		 {
		   			 
		   				  try{
		   					return home.getRemainingAttempts(tenantID, userID);
		   					
		   						
		   				}	finally {
		   					try {
		   						if (home != null) {
		   							home.remove();
		   						}
		   						}catch (javax.ejb.RemoveException e) { }						
		   			}
		   		 }
		   	});
        } catch (PrivilegedActionException pe) {
    			Exception e = pe.getException();
    			// ApplicationException causes are rethrown as is; other causes are wrapped.
    			if (e instanceof com.ibm.itim.apps.ApplicationException) {
    				throw (com.ibm.itim.apps.ApplicationException) e;
    			}
    			throw new com.ibm.itim.apps.ApplicationException(e.getMessage(), e);
    	}
		return attemptsLeft.intValue();
	}



    /**
     * <n>This method sets the responses for the challanges of this callback handler.</n>
     * 
     * @param responses a map of string (challange responses) as value, challange as keys
     */
    public void setResponses(Map responses)
    {
        // Does nothing unless getChallenges or getUserChallenges ran first; only keys already
        // present are updated, so extra entries in responses are ignored and missing ones become
        // null.
        if (this.challenges != null)
        {
            Iterator iter = this.challenges.keySet().iterator();
            while(iter.hasNext())
            {
                Object challange = iter.next();
                Object response = responses.get(challange);
                this.challenges.put(challange, response);
            }
        }
    }
    
    /**
     * <n>Invoked by a LoginModule to get information from a user (password, ID, challange/response or tenant.</n>
     * 
     * @param callbacks array of Callback objects containing a list of callbacks to process.
     */
    public void handle(Callback[] callbacks)
        throws java.io.IOException, UnsupportedCallbackException
    {
        // Any callback type not listed makes the whole call fail with
        // UnsupportedCallbackException.
        for(int i = 0; i < callbacks.length; i++) {
            Callback cbk = callbacks[i];
            if (cbk instanceof NameCallback) {
                NameCallback nc = (NameCallback) cbk;
                nc.setName(this.userID);
            }
            else if (cbk instanceof PasswordCallback) {
                PasswordCallback pc = (PasswordCallback) cbk;
                // A null password leaves the callback unset; the login module then treats it as an
                // empty password.
                if (password != null) {
                    pc.setPassword(this.password.toCharArray());
                }
            }
            else if (cbk instanceof TenantCallback) {
                TenantCallback tc = (TenantCallback) cbk;
                tc.setID(this.tenantID);
            }
            else if (cbk instanceof ChallengeResponseCallback) {
            		ChallengeResponseCallback challengeCallback = (ChallengeResponseCallback) cbk;
                // Passes the live map, not a copy, so later setResponses calls are visible to the
                // login module.
                challengeCallback.setChallengesAndResponses( challenges );
            }
            else if (cbk instanceof javax.security.auth.callback.LanguageCallback) {
            		javax.security.auth.callback.LanguageCallback lc = (javax.security.auth.callback.LanguageCallback) cbk;
                lc.setLocale( locale );
            }
            else if (cbk instanceof PlatformCallback) {
        		PlatformCallback platformCallback = (PlatformCallback) cbk;
        		platformCallback.setContext( context );
            } else {
                throw new UnsupportedCallbackException(callbacks[i], "Unrecognized Callback");
            }
        }
    }
	
	private Home getHomeInterface(PlatformContextImpl platformImpl) throws ApplicationException {
		try {
			final PlatformContextImpl fplat = platformImpl;

					Home home = (Home) platformImpl.doAs(platformImpl
							.getSubject(), new PrivilegedExceptionAction() {
						public Object run() throws Exception {
							// The HomeHome class is looked up lazily and cached in the static
							// field; concurrent first calls may each load it, which is harmless.
							HomeHome hHome = (HomeHome) fplat.getEJBCache()
									.getHome("enroleejb.HomeHome",
											homeHomeClass == null ? (homeHomeClass = classForName("com.ibm.itim.apps.ejb.home.HomeHome"))
													: homeHomeClass);
							return hHome.create();
						}
					});

				
			return home;
		} catch (PrivilegedActionException pe) {
			Exception e = pe.getException();
			throw new ApplicationException(
					"com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
		}
	}

	/**
	 * Shared across all handlers; set on first use by getHomeInterface.
	 */
	static Class homeHomeClass;

	static Class classForName(String className)
	 {
	        try {
	            return Class.forName( className );
	        }
	        catch ( ClassNotFoundException e ) {
	            // A missing class is reported as an Error, not a checked exception.
	            throw new NoClassDefFoundError( e.getMessage() );
	        }
	}
}
