package com.ibm.itim.apps.jaas.spi;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.InitialPlatformContext;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.Home;
import com.ibm.itim.apps.ejb.home.HomeHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.jaas.callback.ChallengeResponseCallback;
import com.ibm.itim.apps.jaas.callback.PlatformCallback;
import com.ibm.itim.apps.jaas.callback.TenantCallback;
import com.ibm.itim.authentication.Credentials;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * <n>
 * This class implements the LoginModule interface.
 * It provides a means of building up a princial for this user based on the secret questions
 * they have responded to or on a combination of the user id and password.
 * It also allows a series of options to be passed on initialization which can specify an 
 * alternative platform connection.
 * </n>
 * 
 * <n>User can configured to use a combination of the user id and password or a series of secret questions.</n>
 * <n>The options are provided in the JAAS login configuration, which takes the following form:</n>
 * <n>
 * <code>
 * <com.ibm.itim.apps.jaas.spi.PlatformLoginModule required
 *		url="iiop://itim.example:9443"
 *		factory="com.ibm.websphere.naming.WsnInitialContextFactory"
 *		name="<user>"
 *		pswd="<password>"
 *	/>;
 * </code>
 * </n>
 * <n>The <i>options</i> entries are as follows (all four are needed to establish the connection): </n>
 * <n> 
 * <table border="1" width="100%">
 * <tr> <td width="8%"></td><td width="18%"><b>Option</b></td><td><b>Description</b></td></tr>
 * <tr> <td><center> 1 </center></td><td><code>url</code></td><td>ITIM server URL</td></tr>
 * <tr> <td></td><td><code>factory</code></td><td>The JNDI factory class name</td></tr>
 * <tr> <td></td><td><code>name</code></td><td>The application user name</td></tr>
 * <tr> <td></td><td><code>pswd</code></td><td>The application user password</td></tr>
 * </table>
 * </n>
 */
public class PlatformLoginModule implements LoginModule {

	/**
	 * ITIM Parent config property for "enrole" properties.
	 */
	private static final String ENROLE_PROPERTIES = "enrole";

	/**
	 * Default tenant property key
	 */
	private static final String DEFAULT_TENANT_PROPERTY = "enrole.defaulttenant.id";


	/**
	* ITIM Parent config property for "enrole.authentication" properties.
	*/
	private static final String AUTH_PROPERTIES = "enrole.authentication";

	 /**
	 * Authentication provider type used for password authentication.
	 */
	private static final String CREDENTIALS_TYPE = AUTH_PROPERTIES + ".provider.simple";


	// option properties
	private static final String URL_PROP = "url";
	private static final String FACTORY_PROP = "factory";
	private static final String NAME_PROP = "name";
	private static final String PSWD_PROP = "pswd";

	// jaas augmentation
	private Subject subject = null;
	private CallbackHandler callbackHandler = null;
	private Map sharedState = null;
	private Map options = null;

	// authentication state
	private boolean authSucceeded;
	private boolean commitSucceeded;

	// principal representing this authentication
	private PlatformPrincipal principal;

	// identity for this authentication request
	private String userID;
	private String password;
	private String tenantID;
	private Map challengesAndResponses;
	private Locale locale;

	// the authentication token obtained
    private com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationToken;

	// the platform context used to communicate with the parent
	private com.ibm.itim.apps.impl.PlatformContextImpl platformImpl;

	/**
	 * Intialize is a method invoked by JAAS to initialize this LoginModule.
	 * THe login module stores the parameters of this method as state from which
	 * comit and logout methods can be invoked to complete the authentication cycle
	 * 
	 * @param subject The subject which is populated upon successful authentication.
	 * @param callbackHandler is a means to obtain identification information
	 * @param sharedState is data common to this login session accross loigin modules
	 * @param options is an serties of name-value pairs
	 * 
	 */
	public void initialize(
			Subject subject,
			CallbackHandler callbackHandler,
			Map sharedState,
			Map options) {

		// initialize any state when this login module is called
		this.subject = subject;
		this.callbackHandler = callbackHandler;
		this.sharedState = sharedState;
		this.options = options;

		// initialize overall authentication state
		authSucceeded = false;
		// Clears identity state before options are processed, so a configured platform connection
		// survives into login.
		resetPrincipal();

        // custom platform being used? 
		processOptions();
	}

	/**
	 * abort method is called when the overall authentication cycle failed.
	 * It discards the state of this login attempt.
	 *
	 * @return false if this login module did not authenticate the user, true otherwise
	 * 
	 * @exception LoginException Thrown when the abort fails
	 */
	public boolean abort() throws LoginException {

		boolean abortSucceeded = true;
		// Returns false when this module never authenticated, signalling it has nothing to abort.
		if (authSucceeded == false) {
			abortSucceeded = false;
		} else if (authSucceeded == true && commitSucceeded == false) {
			authSucceeded = false;
			resetPrincipal();
		} else {
			// After a successful commit, abort removes the committed principal like a logout.
			abortSucceeded = logout();
		}

		return abortSucceeded;
	}

	/**
	 * commit method is called when the overall authentication cycle succeeded.
	 * It creates a principal from the authentication token and adds it to the subject.
	 * 
	 * @return true if this login module authenticated the user
	 * 
	 * @exception LoginException Thrown when the commit fails
	 */
	public boolean commit() throws LoginException {

		commitSucceeded = false;

		// maintain the authenticited identity
		com.ibm.itim.apps.ejb.home.AuthenticationObject loginAuthenticationToken =
			this.authenticationToken;

		// clean up our local state
		resetPrincipal();

		if ( authSucceeded == false ) {
			// authentication must have failed!
			return false;
		}

		// create the authenticated principal
		principal = new PlatformPrincipal(loginAuthenticationToken);

		// add the principal to the subject
		if (! subject.getPrincipals().contains(principal)) {
			subject.getPrincipals().add(principal);
		}

		commitSucceeded = true;
		return commitSucceeded;
	}

	/**
	 * the log in method invoked by JAAS to perform login.
	 * a call back is placed from the login method to the caller to get
	 * the user id, password, tenant, challenge responses, locale and, if no
	 * platform connection was configured, the platform context.
	 * The user is then authenticated against the platform.
	 * 
	 * @return Boolean is the logging in succesful
	 * 
	 * @exception LoginException Thrown when the login fails 
	 */
	public boolean login () throws LoginException {

		authSucceeded = false;

		if ( callbackHandler == null ) {
			throw new LoginException("No callback handler");
		}

		// define a callback array for the standard callbacks
		Callback[] callbacks = new Callback[ platformImpl == null ? 6 : 5 ];

		callbacks[ 0 ] = new NameCallback("username: ");
		callbacks[ 1 ] = new PasswordCallback("password: ", false);
		callbacks[ 2 ] = new TenantCallback();
		callbacks[ 3 ] = new ChallengeResponseCallback();
		callbacks[ 4 ] = new javax.security.auth.callback.LanguageCallback();

		// optionally populate the platform context
		if ( platformImpl == null ){
			callbacks[ 5 ] = new PlatformCallback();
		}

		// capture the callback information
		try {
			callbackHandler.handle( callbacks );
			userID = ((NameCallback) callbacks[0]).getName();
			char[] tmpPassword = ((PasswordCallback) callbacks[1]).getPassword();
			// A handler that supplies no password yields an empty string, which selects
			// challenge-response authentication if responses exist.
			if (tmpPassword == null) {
				tmpPassword = new char[0];
			}

			password = new String(tmpPassword);
			((PasswordCallback) callbacks[1]).clearPassword();
			tenantID = ((TenantCallback) callbacks[2]).getID();
			challengesAndResponses = ((ChallengeResponseCallback) callbacks[3]).getChallengesAndResponses();
			locale = ((javax.security.auth.callback.LanguageCallback) callbacks[4]).getLocale();

			if ( platformImpl == null ){

				PlatformContext context = ((PlatformCallback)callbacks[5]).getContext();

				/*get the context for the dispatcher associated with this request*/
				platformImpl = PlatformContextImplManager.getInstance().get(context.getID());
				if ( platformImpl == null ) {
					throw new LoginException("Platform connection not available");
				}
			}
		} catch (java.io.IOException ioe) {
			throw new LoginException(ioe.toString());
		} catch (UnsupportedCallbackException uce) {
			throw new LoginException(uce.getCallback().toString() + " not supported");
		}

		// do the actual authentication here
		authSucceeded = authenticate();
		return authSucceeded;
	}

	public boolean logout() throws LoginException{

		// Removes the principal before resetPrincipal clears the reference to it.
		subject.getPrincipals().remove(principal);
		authSucceeded = false;
		commitSucceeded = true;
		resetPrincipal();
		return true;
	}

	/**
	 * Method to provide other components with a set of principals
	 * related to the authentication token.
	 * 
	 * @param authenticationToken the token of the authenticated user
	 * @return Set containing a PlatformPrincipal for the token
	 */
	public static Set getPrincipalSet(com.ibm.itim.apps.ejb.home.AuthenticationObject authenticationToken) {

		Set principalSet = new HashSet();
		principalSet.add(new PlatformPrincipal(authenticationToken));
		return principalSet;
	}

	private void resetPrincipal() {

		userID = "";
		password = "";
		tenantID = "";
		authenticationToken = null;
		principal = null;
		challengesAndResponses = null;
		locale = null;
	}

	private boolean authenticate() throws LoginException {

		final Home home = getHomeInterface();

		/*
			the EJB is created from the factory:
			authenticationToken is assigned the value returned from the EJB method
		*/
		try {
			// Challenge-response is used only with an empty password and at least one challenge;
			// otherwise a password login is attempted, even with an empty password.
			if ( (password.length() == 0) && 
					(challengesAndResponses != null) &&
					(challengesAndResponses.size() > 0) ) {
				
				// A null tenant is sent as an empty string on this path; the password path omits
				// the tenant instead.
				if(tenantID == null) {
					tenantID = "";
				}
				final String tenant = tenantID;
				final String user = userID;
				final Map chaAndRes = challengesAndResponses;
				final Locale inputLocale = locale;  

				AuthenticationObject authenticationToken = (AuthenticationObject) platformImpl.doAs(platformImpl.getSubject(),new PrivilegedExceptionAction(){
           		 public Object run() throws Exception
           		 {
		 				 try{
								// The bean is removed after the single call, whether it succeeds
								// or throws.
								return home.authenticate(tenant, user, chaAndRes ,inputLocale);
				}	finally {
								try {
									if (home != null) {
										home.remove();
									}
									}catch (javax.ejb.RemoveException e) { }
						   }
          		 }
			   });
				// transfer this to the outer scope
				this.authenticationToken = authenticationToken;

			/*
				Do a password authentication.
			*/
			} else {

				Credentials credentials = new Credentials();

				if (tenantID != null) {
					// A blank tenant is left out of the credentials rather than sent empty.
					if (tenantID.trim().length() > 0) {
						credentials.setCredential("com.ibm.itim.authentication.tenant", tenantID);
					}
				}

				credentials.setCredential("com.ibm.itim.authentication.principal", userID);
				credentials.setCredential("com.ibm.itim.authentication.key", password);

				String authenticationType = null;

				credentials.setCredential("com.ibm.itim.authentication.type", CREDENTIALS_TYPE); 
				final Credentials userCredentials = credentials;

				AuthenticationObject authenticationToken = (AuthenticationObject) platformImpl.doAs(platformImpl.getSubject(),new PrivilegedExceptionAction(){
           		 public Object run() throws Exception
           		 {

           			// home interface is a local variable
		 				 try{
								return home.authenticate(userCredentials);
		 				}	finally {

		 				try {
									if (home != null) {
										home.remove();
									}
									}catch (javax.ejb.RemoveException e) { }
						   }
          		 }
			   });

				// transfer this to the outer scope
				this.authenticationToken = authenticationToken;
				

            } 

		} catch (PrivilegedActionException pe) {

			Exception e = pe.getException();

			// Failed-login and expired-credential exceptions keep their types; any other cause
			// becomes a plain LoginException with only its message.
			if (e instanceof com.ibm.itim.apps.ITIMFailedLoginException) {
				throw (com.ibm.itim.apps.ITIMFailedLoginException) e;
			}

			if (e instanceof com.ibm.itim.apps.ITIMCredentialExpiredException) {
				throw (com.ibm.itim.apps.ITIMCredentialExpiredException) e;
			}

			throw new LoginException(e.getMessage());
		}

		return true;
	}

	private Home getHomeInterface() throws LoginException {
		
		final PlatformContextImpl fplat = this.platformImpl;

		Home home = null;
				
		try {
			// Expects platformImpl to be set by processOptions or login; a null value throws
			// NullPointerException here.
			home = (Home) platformImpl.doAs(platformImpl
					.getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception {

					HomeHome hHome = (HomeHome) fplat.getEJBCache()
							.getHome("enroleejb.HomeHome",
									homeHomeClass == null ? (homeHomeClass = classForName("com.ibm.itim.apps.ejb.home.HomeHome"))
											: homeHomeClass);
					return hHome.create();
				}
			});

		} catch (PrivilegedActionException pe) {
			Exception e = pe.getException();
			throw new LoginException(e.getMessage());
		}
		return home;
	}

	private void processOptions()
	{
		/*
		 determine if a custom platform context is specified and if
		 this is the case, establish the connection
		*/
		if ( options.size() > 0 ){

            String url = (String) options.get( URL_PROP );
            String factory = (String) options.get( FACTORY_PROP );
            String name = (String) options.get( NAME_PROP );
            String pswd = (String) options.get( PSWD_PROP );
			if ( ( url != null ) && ( factory != null ) && ( name != null ) && ( pswd != null ) ) {
				Hashtable env = new Hashtable();
				env.put("enrole.platform.contextFactory", factory );
				env.put("enrole.appServer.url", url );
				env.put("enrole.appServer.ejbuser.principal", name );
				env.put("enrole.appServer.ejbuser.credentials", pswd );
				// Connection failures are ignored, leaving platformImpl null so login falls back
				// to asking for a PlatformCallback.
				try {
					InitialPlatformContext ipc = new InitialPlatformContext( env );
					platformImpl = PlatformContextImplManager.getInstance().get(ipc.getID());
				} catch(RemoteException re) {
				} catch(ApplicationException ae ) { }
			}
		}
	}

	static Class homeHomeClass;

	static Class classForName(String className)
	 {
	        try {
	            return Class.forName( className );
	        }
	        catch ( ClassNotFoundException e ) {
	            throw new NoClassDefFoundError( e.getMessage() );
	        }
	}
}
