package com.ibm.itim.apps.identity;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.Home;
import com.ibm.itim.apps.ejb.home.HomeHome;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.ejb.RemoveException;
import javax.security.auth.Subject;

/**
 * This class is used to get and set challenges and responses and to read the
 * challenge and response configuration.
 */
public class ChallengeResponseManager {
    
    private Subject subject;
    private PlatformContextImpl platform;
    
    // Final Strings for passing the data.
    private static final String IS_CHALLENGE_RESPONSE_ENABLED = "isChallengeResponseEnabled";
    /**
     * These keys must match the keys in the map returned by getChallengeResponseConfiguration on
     * the Home bean; a mismatch makes the get return null and the unboxing below throw
     * NullPointerException.
     */
    private static final String IS_CHALLENGE_USER_DEFINED = "isChallengeUserDefined";
    private static final String CHALLENGE_NUMBER_REQUIRED = "challengeNumberRequired";
    private static final String ADMIN_DEFINED_CHALLENGES = "adminDefinedChallenges";
    /**
     * Not read anywhere in this class; only ADMIN_DEFINED_CHALLENGES is used to build the
     * configuration.
     */
    private static final String ADMIN_DEFINED_CHALLENGE_OBJECTS = "adminDefinedChallengeObjects";
    
    /**
     * Constructor
     * @param pc Platform context provides the context for this model object.
     * @param subject Authenticated subject of the caller.
     */
    public ChallengeResponseManager(PlatformContext pc, Subject subject) {
        // The context is looked up again by its ID, so this manager uses the registered
        // PlatformContextImpl rather than the object passed in.
        this.platform = PlatformContextImplManager.getInstance().get(pc.getID());
        this.subject = subject;
    }
    
    /**
     * Get the challenge response configuration information.
     * @return a ChallengeResponseConfiguration that contains configuration information such as the number of challenges
     * per user and the list of admin defined challenges.
     * @exception RemoteException can occur during a remote procedure call.
     * @exception ApplicationException to detect unexpected failures.
     */
    public ChallengeResponseConfiguration getChallengeResonseConfiguration() throws RemoteException, ApplicationException {
        
        // A null locale is passed straight through to the bean lookup.
        return getChallengeResonseConfiguration(null);
    }
    
    /**
     * Get the challenge response configuration information.
     * @param locale Locale passed to the configuration lookup.
     * @return a ChallengeResponseConfiguration that contains configuration information such as the number of challenges
     * per user and the list of admin defined challenges.
     * @exception RemoteException can occur during a remote procedure call.
     * @exception ApplicationException to detect unexpected failures.
     */
    public ChallengeResponseConfiguration getChallengeResonseConfiguration(Locale locale) throws RemoteException, ApplicationException {
        
        // A new session bean is created for each call, and the finally block below removes it, so
        // no bean instance outlives one call.
        final Home home = getHomeInterface();
        Map crConfig = null;
        try {
            // The token is extracted before doAs so that an extraction failure surfaces as an
            // ApplicationException and not inside the privileged action.
            final AuthenticationObject signedToken = getSignedToken();
            final Locale loc = locale;
            // The bean call runs as the platform's own subject, while the caller's identity
            // travels only in signedToken.
            crConfig = (Map) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                    public Object run() throws Exception { 
                        try {
                            return home.getChallengeResponseConfiguration(signedToken, loc);
                        } finally {
                            if (home != null)
                                try {
                                    // A failed remove is ignored so it cannot hide the result or
                                    // the original exception of the bean call.
                                    home.remove();
                                } catch (RemoveException e) {
                                }
                        }
                    } 
                });   
        } catch (PrivilegedActionException pe) {
            // The cause is unwrapped so its message becomes the ApplicationException message, with
            // the cause kept as well.
            Exception e = pe.getException();
            throw new ApplicationException(e.getMessage(), e);
        }
        
        // Get the boolean, int, and list from the EJB and create a ChallengeResponseConfiguration
        boolean challengeResponseEnabled = ((Boolean) crConfig.get(IS_CHALLENGE_RESPONSE_ENABLED)).booleanValue();
        int numRequired = ((Integer) crConfig.get(CHALLENGE_NUMBER_REQUIRED)).intValue();
        boolean userDefined = ((Boolean) crConfig.get(IS_CHALLENGE_USER_DEFINED)).booleanValue();
        // May be null if the map has no entry for this key; the configuration stores it unchanged.
        Collection adminDefinedChallenges = (Collection) crConfig.get(ADMIN_DEFINED_CHALLENGES);
        return new ChallengeResponseConfiguration(challengeResponseEnabled, userDefined, numRequired, adminDefinedChallenges);
    }
    
    /**
     * Get the challenges and responses that are associated with the user for which this model object is created.
     * @return ChallengesAndResponses object for which the challenge is the challenge question which is the key to the map, 
     * and the response is the response the user gave to the challenge.
     * @exception RemoteException can occur during a remote procedure call.
     * @exception ApplicationException to detect unexpected failures.
     */
    public ChallengesAndResponses getChallengesAndResponses() throws RemoteException, ApplicationException {
        
        final Home home = getHomeInterface();
        // This empty map is always replaced by the bean's result, so a null result from the bean
        // reaches the ChallengesAndResponses constructor as null.
        Map crMap = new HashMap();
        try {
            final AuthenticationObject signedToken = getSignedToken();
            crMap = (Map) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                    public Object run() throws Exception { 
                        try {
                            return home.getUserChallengesAndResponses(signedToken);
                        } finally {
                            if (home != null)
                                try {
                                    home.remove();
                                } catch (RemoveException e) {
                                }
                        }
                    } 
                });  
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            throw new ApplicationException(e.getMessage(), e);
        }
        
        return new ChallengesAndResponses(crMap);
    }
    
    /**
     * Set the challenges and responses associated with the user for which this model object is created.
     * @param cAndr is a ChallengesAndResponses object that contains the challenges and their responses. The 
     * challenges are the challenges for which questions are associated with that challenge. 
     * @exception RemoteException can occur during a remote procedure call.
     * @exception ApplicationException to detect unexpected failures.      
     */
    public void setChallengesAndResponses(ChallengesAndResponses cAndr) throws RemoteException, ApplicationException {
        
        // A null locale is passed straight through to the update.
        setChallengesAndResponses(cAndr, null);
    }
    
    /**
     * Set the challenges and responses associated with the user for which this model object is created.
     * @param cAndr is a ChallengesAndResponses object that contains the challenges and their responses. The 
     * challenges are the challenges for which questions are associated with that challenge. 
     * @param locale Locale passed to the update.
     * @exception RemoteException can occur during a remote procedure call.
     * @exception ApplicationException to detect unexpected failures.      
     */
    public void setChallengesAndResponses(ChallengesAndResponses cAndr, Locale locale) throws RemoteException, ApplicationException {
        
        final Home home = getHomeInterface();
        // Both the map and the hash collection are read before the privileged action, so changes
        // made to cAndr after this point are not sent.
        final Map crMap = cAndr.getChallengesAndResponses();
        final Collection cToHash = cAndr.getChallengesToHash();
        try {
            final AuthenticationObject signedToken = getSignedToken();
            final Locale loc = locale;
            platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                    public Object run() throws Exception { 
                        try {
                            // cToHash lists only the challenges added, modified or removed through
                            // this object, so a map passed in through the constructor with no
                            // further changes sends an empty collection.
                            home.setUserChallengesAndResponses(signedToken, crMap, cToHash, loc);
                            return null;
                        } finally {
                            if (home != null) 
                                try {
                                    home.remove();
                                } catch (RemoveException e) {
                                }
                        }
                    } 
                }); 
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            throw new ApplicationException(e.getMessage(), e);
        }
    }
    
    
    /**
     * Will tell you if the challenge/response answers for the user need to be set.
     * @return boolean - true if this challenge/response set for the user needs to be set.  False if not. 
     * @throws ApplicationException to detect unexpected failures.
     */
    public boolean isEnforceChallengeResponse() throws ApplicationException {
        
        final Home home = getHomeInterface();
        boolean isEnforce = false;
        try {
            final AuthenticationObject signedToken = getSignedToken();
            // RemoteException thrown by the bean is wrapped by PrivilegedActionException, so it
            // reaches the caller as ApplicationException; this method does not declare
            // RemoteException.
            Boolean changeNeeded = (Boolean) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                    public Object run() throws Exception { 
                        try {
                            return home.isChallengeResponseChangeRequired(signedToken);
                        } finally {
                            if (home != null) 
                                try {
                                    home.remove();
                                } catch (RemoveException e) {
                                }
                        }
                    } 
                }); 
            // A null result from the bean throws NullPointerException here, which is not caught
            // below.
            isEnforce = changeNeeded.booleanValue();
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            throw new ApplicationException(e.getMessage(), e);
        }
        return isEnforce;
    }
    
    /**
     * Looks up the home interface of the Home EJB and creates the session object.
     * @return An instance of the Home EJB (not Home.Home)
     * @throws ApplicationException if the session bean cannot be created.
     */
    private Home getHomeInterface() throws ApplicationException {
        
        try {
            Home home = (Home) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                    public Object run() throws Exception { 
                        // The bean home is looked up by the JNDI name "enroleejb.HomeHome" through
                        // the platform's EJB cache.
                        HomeHome hHome = (HomeHome) platform.getEJBCache().getHome(
                                "enroleejb.HomeHome", HomeHome.class);
                        return hHome.create();
                    } 
                });
            return home;
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            // A fixed message ID is used instead of the cause's message, so every creation failure
            // is reported the same way.
            throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
        }
    }

    
    /*
     * @return AuthenticationObject extracted from the subject.
     * @throws ApplicationException if it cannot be extracted.
     */
    private AuthenticationObject getSignedToken () throws ApplicationException {
        
        return AuthenticationObjectExtractor.getAuthenticationObject(subject);
    }
    
}
