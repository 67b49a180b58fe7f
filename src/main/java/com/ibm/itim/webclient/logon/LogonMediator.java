package com.ibm.itim.webclient.logon;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.ITIMCredentialExpiredException;
import com.ibm.itim.apps.ITIMFailedLoginException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManager;
import com.ibm.itim.apps.ejb.properties.TenantPropertiesManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.identity.ChallengeResponseManager;
import com.ibm.itim.apps.identity.ChallengesAndResponses;
import com.ibm.itim.apps.jaas.callback.PlatformCallbackHandler;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.authentication.Credentials;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.challengeresponse.ChallengeResponseConstants;
import com.ibm.itim.webclient.challengeresponse.ChallengeResponseServlet;
import com.ibm.itim.webclient.home.EnroleSessionFactory;
import com.ibm.itim.webclient.home.HomePageUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.itim.webclient.util.UIContext;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.login.CredentialExpiredException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Mediating objects that take requested logon and perform the actual logon
 * and login commands.
 */
public class LogonMediator implements ChallengeResponseConstants {
    
    /**
     * Change password page
     */
    public final static String CHANGE_PASSWD_PAGE = "change_password";
    
    /**
     * Sign on with account information page
     */
    public final static String ACCOUNT_PAGE    = "ACCOUNT_HOMEPAGE"; 
    
    /**
     * Sign on and redirect to To Do page
     */
    public final static String TODO_PAGE    = "TODO_HOMEPAGE";
    
    /**
     * Sign on and redirect to To Do pending page
     */
    public final static String PENDING_PAGE    = "PENDING_HOMEPAGE";
    
    /**
     * Sign on and redirect to To Do completed page
     */
    public final static String COMPLETED_PAGE    = "COMPLETED_HOMEPAGE";
    
    /**
     * Sign on and redirect to To Do Delegates page
     */
    public final static String DELEGATE_PAGE    = "DELEGATE_HOMEPAGE"; 
    
    /**
     * Invalid attempts name
     */
    public final static String INVALID_PASSWORD_ATTEMPTS = "com.ibm.itim.authentication.INVALID_PASSWORD_ATTEMPTS";
    
    
    //Needed for login support
    /**
     * User not found name
     */
    private final static String USER_NOT_FOUND = "com.ibm.itim.authentication.USER_NOT_FOUND";
    
    /**
     * Invalid password name
     */
    private final static String INVALID_PASSWORD = "com.ibm.itim.authentication.INVALID_PASSWORD";
    
    /**
     * Password authentication successful name
     */
    private final static String USER_PASSWORD_AUTHENTICATION_SUCCESSFUL = "com.ibm.itim.security.USER_PASSWORD_AUTHENTICATION_SUCCESSFUL";
    
    /**
     * User athentication failed name
     */
    private final static String USER_AUTHENTICATION_FAILED = "com.ibm.itim.security.USER_AUTHENTICATION_FAILED";
    
    /**
     * Password authentication failed name
     */
    private final static String PASSWORD_AUTHENTICATION_FAILED = "com.ibm.itim.security.PASSWORD_AUTHENTICATION_FAILED";
        
    /** enrole.ui properties file parameter */
    private static final String UI_PROPERTIES = "enrole.ui"; 
    
    /** SSO enabled property parameter name */
    private static final String SSO_ENABLED = "enrole.ui.ssoEnabled";
    
    /**enrole logging properties file parameter*/
    private static final String ENROLE_LOGGING_PROPERTIES = "enrole.logging";
    
    /**
     * Security logging
     */
    private final static String SECURITY_LOGGING = "logger.msg.com.ibm.itim.security.logChoice";
    
    /**
     * Servlet request
     */
    private HttpServletRequest req;
    
    /**
     * Servlet response
     */
    private HttpServletResponse res;
    
    
    /**
     * Success string
     */
    private static final String SUCCESS = "success";
    
    /**
     * Failure string
     */
    private static final String FAILURE = "failure";
    
    /**
     * Both string
     */
    private static final String BOTH = "both";
    
    //general logger objects
    private static final String CLASS_NAME = ChallengeResponseServlet.class.getName();
    /**
     * The trace logger is keyed by the challenge-response servlet's class name, so trace output
     * from this class appears under that name.
     */
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger( CLASS_NAME );
    private static final SystemLog messageLogger = SystemLog.getInstance();
    
    //LoginContext literals
    /**
     * ITIM login module as defined in the LoginContext
     */
    private static final String ITIM_LOGIN_MODULE = "ITIM";
    
    
    //Subject literal
    /**
     * Session attribute name under which the authenticated subject is stored
     */
    public static final String SUBJECT = "subject";
    
    /**
     * Creates a new instance of LogonMediator
     * 
     * @param req The HttpServletRequest
     * @param res The HttpServletResponse
     */
    public LogonMediator(HttpServletRequest req, HttpServletResponse res) {
        // The mediator holds one request and response pair, so an instance serves a single logon
        // request and is not shared across requests.
        this.req = req; this.res = res;
    }
        
    /**
     * Sign on with user id and password and defers to the home page of the person
     * specified by parameter credentials.
     * 
     * @param credentials - the credentials for signing on
     * 
     * @throws LogonException when the user account can't logon or an exception occurs
     * @throws RemoteException
     */
    public void signIn(Credentials credentials)
    	throws LogonException, RemoteException, AuthenticationException {
        signIn(credentials, null);
    }

    /**
     * Sign on with user id and password and displays the specified page.
     * 
     * @param credentials - the credentials to validate
     * @param startPage - the name of the page to redirect to
     * 
     * @throws LogonException when the user account can't logon or an exception occurs
     * @throws RemoteException
     */
    public void signIn(Credentials credentials, String startPage)
        throws LogonException, RemoteException, AuthenticationException {
        try {
            UserAuthInfo userAuthInfo = new UserAuthInfo(credentials);
            signIn(userAuthInfo, startPage);
        } catch (AppProcessingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "signIn", e);
            // Only the message id of the processing failure is kept; the original exception is
            // logged at debug level and then dropped.
            throw new LogonException(e.getMessageId());
        }
    }
    
    /**
     * Sign on with user id and displays the specified page.
     * 
     * @param userID - the userID to authenticate
     * @param startPage - the name of the page to redirect to
     * 
     * @throws LogonException when the user account can't logon or an exception occurs
     * @throws RemoteException
     */
    public void signIn(String userID, String startPage)
            throws LogonException, RemoteException, AuthenticationException {
        try {
            UserAuthInfo userAuthInfo = new UserAuthInfo(userID);
            signIn(userAuthInfo, startPage);
        } catch (AppProcessingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "signIn", e);
            throw new LogonException(e.getMessageId());
        }
    }
    
    /**
     * Sign on with user id and tenant and displays the specified page.
     * 
     * @param userID - the userID to authenticate
     * @param tenantID - the tenant associated with user
     * @param startPage - the name of the page to redirect to
     * 
     * @throws LogonException when the user account can't logon or an exception occurs
     * @throws RemoteException
     */
    public void signIn(String userID, String tenantID, String startPage)
            throws LogonException, RemoteException, AuthenticationException {
        try {
            // The tenant variant supplies only user and tenant; the remaining fields are null and
            // the final argument is -1.
            UserAuthInfo userAuthInfo = new UserAuthInfo(userID, tenantID, null, null, null,
                    null, null, null, -1);
            signIn(userAuthInfo, startPage);
        } catch (AppProcessingException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "signIn", e);
            throw new LogonException(e.getMessageId());
        }
    }

 

    /**
     * Logon to site based of passed in credentials.
     *
     * Authenticates the credentials and redirects to the user's home page.
     * @param credentials - the credentials to validate
     *
     * @throws LogonException
     * @throws RemoteException
     * @throws AuthenticationException
     */
    public void logon( Credentials credentials ) throws LogonException, RemoteException,
            AuthenticationException{
        AuthenticationObject p = authenticate( credentials );
        redirectToHomePage( p, null );
    }



    /**
     * Will use the pass in credentials to create a login context that is then used
     * to authenticate the user
     * @param credentials - credentials used to login
     * @throws LogonException thrown if the logon fails
     * @throws RemoteException thrown if RPCs fail
     * @throws FailedLoginException thrown in case of failed authentication
     * @throws CredentialExpiredException thrown in case of expired login credentials
     */
    public void login( Credentials credentials ) throws LogonException,
            RemoteException, FailedLoginException, CredentialExpiredException{

        // authenticateUser passes the login exceptions through, where logon and signIn convert
        // them into AuthenticationException.
        AuthenticationObject p = authenticateUser( credentials );
        redirectToHomePage( p, null );
    }
    
    /**
     * Sign on with user id and password and displays the specified page.
     * 
     * @param userAuthInfo - container with the authentication credentials
     * 
     * @throws LogonException when the user account can't logon or an exception occurs
     * @throws RemoteException
     * @throws AuthenticationException
     */
    private void signIn(UserAuthInfo userAuthInfo)
        throws LogonException, RemoteException, AuthenticationException {
        signIn(userAuthInfo, null);
    }

    /**
     * Sign on with user id and password and displays the specified page.
     * 
     * @param userAuthInfo - container with the authentication credentials
     * @param startPage - the name of the page to redirect to
     * 
     * @throws LogonException when the user account can't logon or an exception occurs
     * @throws RemoteException
     * @throws AuthenticationException
     */
    private void signIn(UserAuthInfo userAuthInfo, String startPage)
            throws LogonException, RemoteException, AuthenticationException {

        Credentials credentials = userAuthInfo.getCredentials();
        AuthenticationObject p = authenticate( credentials );
        redirectToHomePage( p, startPage );
    }


    /**
     * Will use the directory credentials to create a login context that is then used to authenticate
     * the user.  The login context is created using the ITIM login module.
     * @param credentials - authentication credentials
     * @return  the authenticated user's AuthenticationObject.
     * @throws LogonException thrown if the logon fails.  This will be thrown as a catch all exception
     * and the exception message will contain the detailed reason of the logon failure.
     * @throws ITIMFailedLoginException
     * @throws ITIMCredentialExpiredException
     */
    private AuthenticationObject authenticateUser(Credentials credentials)
            throws LogonException, ITIMFailedLoginException, ITIMCredentialExpiredException {
        
        //Extract the user information from the credentials
        String tenantID = (String) credentials.
            getCredential( "com.ibm.itim.authentication.tenant" );
        // Credential values are cast to String, so a non-String value under one of these keys
        // fails with ClassCastException before any login is tried.
        String userID = (String)credentials.
        	getCredential( "com.ibm.itim.authentication.principal" );
        String pswd = (String)credentials.
        	getCredential( "com.ibm.itim.authentication.key" );
                
        // The handler is declared outside the try because the failed-login branch reads the
        // remaining attempts from the same handler that was used for the login.
        PlatformCallbackHandler cbh = null;
        
        try {
            //Get platform context
            PlatformContext platform = ITIMPlatformContext.getInstance();
            
            //set up the callbackHandler which servers to pass the user information to
            //the LoginModule
            cbh = new PlatformCallbackHandler(tenantID, userID, pswd);
            cbh.setPlatformContext(platform);
                        
            LoginContext lc = new LoginContext(ITIM_LOGIN_MODULE, cbh );
            // login() throws on failure, so every step after this line runs only for an
            // authenticated user.
            lc.login();
            // Success is logged before the subject and session are built, so a failure later in
            // this block still leaves a success entry in the security log.
            successfulAuthenticationLogging(userID);
            //Retrieve the results
            Subject subject = lc.getSubject();
            //resolve the platform principal
            PlatformPrincipal pPrinc = PlatformPrincipal.getPrincipal(subject);
            // The result is discarded; this call only fails fast if the subject holds no platform
            // principal.
            pPrinc.getName();
            
            // Set-up the session manually.
            EnroleSessionFactory esf = new EnroleSessionFactory(req, res);
            AuthenticationObject p = AuthenticationObjectExtractor.getAuthenticationObject( subject );
            esf.createSession(p);
            // getSession(false) returns the session created by createSession just above; if it
            // were null, SessionBinder would be called with no session.
            HttpSession session = req.getSession(false);
            // redirectToHomePage reads the subject back under the literal "subject", which must
            // stay equal to SUBJECT.
            SessionBinder.setAttribute(session, LogonMediator.SUBJECT, subject);            
           
            
            return p;
            
        } catch (ApplicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticateUser", e );
            throw new LogonException( e.getMessageId() );
        } catch(ITIMCredentialExpiredException e) {
        	// Expired credentials are rethrown unchanged so the caller can route the user to a
        	// password change instead of reporting a plain failure.
        	throw e;
        } catch (ITIMFailedLoginException e) {
        	//Log the security failure and, for an invalid password,
        	//report the number of remaining attempts.
        	
        	String errorCode = e.getMessageId();
        	
        	if( errorCode != null && errorCode.equals(USER_NOT_FOUND) ){
        		userFailureLogging( userID );
        		
        	}else if( errorCode != null && errorCode.equals( INVALID_PASSWORD ) ){
        		
    			passwordFailureLogging(userID);
                
                //Get number of remaining attempts
    			int remainingAttempts = -1;
    			
                try {
					remainingAttempts = cbh.getRemainingAttempts();
                	
                	
                } catch (ApplicationException ex) {
                	// The outer exception e is logged here, not ex, so the trace shows the login
                	// failure while the thrown message comes from ex.
                	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticateUser", e );
                    throw new LogonException( ex.getMessageId() );
                		
                } catch (RemoteException ex) {
                	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticateUser", e );
                	StandardExceptionParameters sep = new StandardExceptionParameters(ex);
                	throw new LogonException( sep.getMessageId() );
                }
                
                // A count of -1 means no count is known; in that case the original failed-login
                // exception is rethrown below instead of the attempts message.
                if( remainingAttempts > -1 ){
                	// The count goes in as a string, the only message argument of the attempts
                	// message; for example, 2 attempts left gives the argument "2".
                	throw new ITIMFailedLoginException( INVALID_PASSWORD_ATTEMPTS, new Object[]{Integer.toString(remainingAttempts)} );
                }

        	}
				
        	// A user-not-found error, an error with a null id or any other id is rethrown as is,
        	// after the matching security log entry, if any.
        	throw e; 

        } catch (LoginException e) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticateUser", e );
        	// LoginException carries no message id, so its text message is used in its place.
        	throw new LogonException( e.getMessage() );
        } catch (ServletException e) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticateUser", e );
        	StandardExceptionParameters sep = new StandardExceptionParameters(e);
        	throw new LogonException( sep.getMessageId() );
        } catch (RemoteException e) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticateUser", e );
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new LogonException( sep.getMessageId() );
		}
    }
    
    /**
     * Will use the directory credentials to create a login context that is then used to authenticate
     * the user.  The login context is created using the ITIM login module.
     * @param credentials - authentication credentials 
     * @return the authenticated user's AuthenticationObject. If the logon fails the exception 
     * will be thrown
     * @throws LogonException thrown if the logon fails.  This will be thrown as a catch all exception
     * and the exception message will contain the detailed reason of the logon failure.
     * @throws AuthenticationException thrown when the user can't be authenticated
     */
    private AuthenticationObject authenticate(Credentials credentials)
    	throws LogonException, AuthenticationException {
        
        //Extract the user information from the credentials
        String tenantID = (String) credentials.
            getCredential( "com.ibm.itim.authentication.tenant" );
        String userID = (String)credentials.
        	getCredential( "com.ibm.itim.authentication.principal" );
        String pswd = (String)credentials.
        	getCredential( "com.ibm.itim.authentication.key" );
                
        PlatformCallbackHandler cbh = null;
        
        try {
            //Get platform context
            PlatformContext platform = ITIMPlatformContext.getInstance();
            
            //set up the callbackHandler which servers to pass the user information to
            //the LoginModule
            cbh = new PlatformCallbackHandler(tenantID, userID, pswd);
            cbh.setPlatformContext(platform);
                        
            LoginContext lc = new LoginContext(ITIM_LOGIN_MODULE, cbh );
            lc.login();
            successfulAuthenticationLogging(userID);
            //Retrieve the results
            Subject subject = lc.getSubject();
            //resolve the platform principal
            PlatformPrincipal pPrinc = PlatformPrincipal.getPrincipal(subject);
            pPrinc.getName();
            
            // Set-up the session manually.
            EnroleSessionFactory esf = new EnroleSessionFactory(req, res);
            AuthenticationObject p = AuthenticationObjectExtractor.getAuthenticationObject( subject );
            esf.createSession(p);
            HttpSession session = req.getSession(false);
            SessionBinder.setAttribute(session, LogonMediator.SUBJECT, subject);            
           
            
            return p;
            
        } catch (ApplicationException e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", e );
            throw new LogonException( e.getMessageId() );
        } catch(ITIMCredentialExpiredException e) {
            // Here the expired-credentials case becomes an AuthenticationException carrying the
            // same message id, unlike authenticateUser, which rethrows it.
            throw new AuthenticationException( e.getMessageId() );
        } catch (ITIMFailedLoginException e) {
        	//Log the security failure and, for an invalid password,
        	//report the number of remaining attempts.
        	
        	String errorCode = e.getMessageId();
        	
        	if( errorCode != null && errorCode.equals(USER_NOT_FOUND) ){
        		userFailureLogging( userID );
        		
        	}else if( errorCode != null && errorCode.equals( INVALID_PASSWORD ) ){
        		
    			passwordFailureLogging(userID);
                
                //Get number of remaining attempts
    			int remainingAttempts = -1;
    			
                try {
					remainingAttempts = cbh.getRemainingAttempts();		
                	
                } catch (ApplicationException ex) {
                	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", e );
                    throw new LogonException( ex.getMessageId() );
                		
                } catch (RemoteException ex) {
                	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", e );
                	StandardExceptionParameters sep = new StandardExceptionParameters(ex);
                	throw new LogonException( sep.getMessageId() );
                }
                
                if( remainingAttempts > -1 ){
                	// Same rule as in authenticateUser: a count of 0 or more replaces the generic
                	// failure with the attempts message and the count as a string.
                	throw new AuthenticationException( INVALID_PASSWORD_ATTEMPTS, Integer.toString(remainingAttempts) );
                }

        	}
				
        	// This also covers invalid-password failures where no count is known, so the caller
        	// sees only the original message id.
        	throw new AuthenticationException( e.getMessageId() ); 

        } catch (LoginException e) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", e );
        	throw new LogonException( e.getMessage() );
        } catch (ServletException e) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", e );
        	StandardExceptionParameters sep = new StandardExceptionParameters(e);
        	throw new LogonException( sep.getMessageId() );
        } catch (RemoteException e) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", e );
            StandardExceptionParameters sep = new StandardExceptionParameters(e);
            throw new LogonException( sep.getMessageId() );
		}
    }
    
    
    /**
     * Used by the logon and login functions to handling redirecting the user to 
     * their appropriate home page
     * 
     * @param p - authenticaton object
     * @param startPage - the specified start page
     * @throws RemoteException thrown if RPCs fail
     * @throws LogonException thrown if the redirect preparation fails
     */
    private void redirectToHomePage( AuthenticationObject p, String startPage ) 
    	throws LogonException, RemoteException {
        
        TenantPropertiesManager tpm = null;
        
        try {
            // A session is expected to exist already from authenticate; if none exists, null is
            // returned and the SessionBinder calls below get no session.
            HttpSession session = req.getSession(false);
            
            // person_dn and tenant_dn are expected to be set on the authentication object; if
            // either is missing the cast call fails with NullPointerException.
            DistinguishedName personDN = (DistinguishedName) p.getProperty("person_dn");
            
            String username = personDN.toString();
            
            NavigationHelper.setSelectedPerson(req, username);
            
           //get the challenges and 
           //put them in the session
            TenantPropertiesManagerHome tpmh = (TenantPropertiesManagerHome) 
                EJBFactory.getHome("enroleejb.TenantPropertiesManagerHome", 
                        TenantPropertiesManagerHome.class);
            
              
            // The bean is created inside the try so the finally block can remove it on every path,
            // success or failure.
            tpm = tpmh.create();
            
            //get the dir systems object
            DirectorySystem dirSystem 
                = tpm.getDirectorySystem(p, ((DistinguishedName) p.getProperty("tenant_dn")).toString() );
           
            //challenges are defined by the user
            if(dirSystem.getChallengeDefinitionMode() == DirectorySystem.USER_DEFINED)
            {
                // The session key is spelled "userDefintionMode"; readers must use this exact
                // spelling.
                SessionBinder.setAttribute(session, "userDefintionMode", new Boolean(true)); 
            }
            else
            {
                // Challenges are stored only in admin-defined mode; in user-defined mode the
                // "challenges" attribute is not set.
                SessionBinder.setAttribute(session, "userDefintionMode", new Boolean(false));
                
                  //get challenges
                   
                Collection challenges = tpm.getChallenges(p,((DistinguishedName) p.getProperty("tenant_dn")).toString()); 
                   
                SessionBinder.setAttribute(session, "challenges", challenges);

            }
            //challenge mode
            SessionBinder.setAttribute(session, "challengeMode", dirSystem.getChallengeMode());
            //get number of challenges
            SessionBinder.setAttribute(session, "numUserMustAnswer", new Integer(dirSystem.getNumberOfRequiredChallenges()));
            
            //get users challengesAndResponses object
            PlatformContext platform = ITIMPlatformContext.getInstance();
            // This relies on authenticate having stored the subject under this same key earlier in
            // the request.
            Subject subject = (Subject)session.getAttribute( "subject" );
            ChallengeResponseManager crm =  new ChallengeResponseManager(platform, subject);
            
            ChallengesAndResponses cAndr = crm.getChallengesAndResponses();
            
            SessionBinder.setAttribute(session, "challengeAndResponse", cAndr);
            
            // An unknown or null start page falls back to the home page stored on the
            // authentication object instead of failing.
            if(startPage != null && HomePageUtil.isValidHomePage(startPage))
            {
                //set the users homepage to startPage
            	HomePageUtil.setHomePage(req, startPage);
            }
            else
            {
                HomePageUtil.setHomePage(req, (String) p.getProperty("home_page"));
            }
                        
            // A missing enforce_challenge_response property would unbox to a NullPointerException
            // on the next line.
            Boolean isChallengeResponseEnforced = (Boolean) p.getProperty("enforce_challenge_response");
          
            if(isChallengeResponseEnforced.booleanValue() == true){
                
                // An enforced challenge response sends the user to the challenge pick list before
                // the home page; the home page set above is still stored for later.
                res.sendRedirect(
                        new StringBuffer().append(UIContext.getWebappContext()).append("enforce_challenge_response").append('?').append("action").append('=')
                           .append("challengepicklist").toString());
            } else {          
       
        	//forward the request
        	HomePageUtil.redirectToHomePage(req, res, true);
            }  
        } catch (NamingException e) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "redirectToHomePage", e );
        	StandardExceptionParameters sep = new StandardExceptionParameters(e);
        	throw new LogonException( sep.getMessageId() );
        } catch (CreateException e) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "redirectToHomePage", e );
        	StandardExceptionParameters sep = new StandardExceptionParameters(e);
        	throw new LogonException( sep.getMessageId() );
        } catch (AppProcessingException e) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "redirectToHomePage", e );
        	throw new LogonException( e.getMessageId() );
        } catch (ApplicationException e) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "redirectToHomePage", e );
        	throw new LogonException( e.getMessageId() );
        } catch (IOException e) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "redirectToHomePage", e );
        	StandardExceptionParameters sep = new StandardExceptionParameters(e);
        	throw new LogonException( sep.getMessageId() );
        } catch (ServletException e) {
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "redirectToHomePage", e );
        	StandardExceptionParameters sep = new StandardExceptionParameters(e);
        	throw new LogonException( sep.getMessageId() );
        } finally {
            try {
                // Removing the stateful bean releases it on every path; a failure to remove is
                // only traced so it never hides the real outcome.
                if(tpm != null)
                    tpm.remove();
            } catch (RemoveException  e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "redirectToHomePage", e );
            }
        }
    }
    
       
    /**
     * Logs a user failure against the system log and event log
     * @param userId the user id that failed to authenticate
     */
    private void userFailureLogging(String userId){
    	String securityLogging = getSecurityLoggingProperty();
    	
    	// The log choice setting picks which events are written: "failure" or "both" enable
    	// failure entries, compared without regard to case.
    	if( securityLogging.equalsIgnoreCase( FAILURE ) || securityLogging.equalsIgnoreCase( BOTH ) ){
    	
    	String remoteAddress = req.getRemoteAddr();
    	String serverPort = Integer.toString(req.getServerPort());
    	
    	messageLogger.logInformation( "com.ibm.itim.security", "", "", USER_AUTHENTICATION_FAILED, 
    			new Object[]{ userId, remoteAddress, serverPort } );
    	}
    		
    }
    
    /**
     * Logs a password failure against the system log and event log
     * @param userId the user id whose password was rejected
     */
    
    private void passwordFailureLogging(String userId){
    	String securityLogging = getSecurityLoggingProperty();
    	
    	if( securityLogging.equalsIgnoreCase( FAILURE ) || securityLogging.equalsIgnoreCase( BOTH ) ){
    	
    		String remoteAddress = req.getRemoteAddr();
    		String serverPort = Integer.toString(req.getServerPort());
    	
    		messageLogger.logInformation( "com.ibm.itim.security", "", "", PASSWORD_AUTHENTICATION_FAILED, 
    			new Object[]{ userId, remoteAddress, serverPort } );
    	}
    }
    
    /**
     * Logs a successful Authentication Login against the system log and event log
     * @param userId the authenticated user id
     */
    
    private void successfulAuthenticationLogging(String userId){
    	
    	String securityLogging = getSecurityLoggingProperty();
    	
    	// Success entries are written only when the setting is "success" or "both".
    	if( securityLogging.equalsIgnoreCase( SUCCESS ) || securityLogging.equalsIgnoreCase( BOTH ) ){
    	
    		String remoteAddress = req.getRemoteAddr();
    		String serverPort = Integer.toString(req.getServerPort());
    	
    		messageLogger.logInformation( "com.ibm.itim.security", "", "", USER_PASSWORD_AUTHENTICATION_SUCCESSFUL, 
    			new Object[]{ userId, remoteAddress, serverPort } );
    	}
    }
    
    /**
     * Retrieves the security logging property that determines
     * what information should be logged.
     * 
     * @return the configured log choice of the security logger
     */
    private String getSecurityLoggingProperty(){
    	PDLogger securityLogger = JLogUtil.getSecurityLogger();
    	// A null log choice would make the equalsIgnoreCase calls in the logging methods throw
    	// NullPointerException.
    	return JLogUtil.getConfigProperty( securityLogger, "logChoice" );    	
    }

}
