package com.ibm.itim.apps.ejb.home;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ITIMCredentialExpiredException;
import com.ibm.itim.apps.ITIMFailedLoginException;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authentication.Credentials;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Home service to authenticate user and obtain the authentication object.
 */
public interface Home extends EJBObject
{
    /**
     * Validates user's authentication information.
     * 
     * @param credentials -	credentials of user 
     * 
     * @return AuthenticationObject
     * @throws ITIMFailedLoginException if authentication failed
     * @throws ITIMCredentialExpiredException if password has expired
     * @throws RemoteException 
     * @throws AppProcessingException
     */
    public AuthenticationObject authenticate(Credentials credentials)
            throws ITIMFailedLoginException, ITIMCredentialExpiredException,
                    RemoteException, AppProcessingException;

    /**
     * Authenticates user with an option to reset password. This is supposed to be used
     * in case of password is expired.
     * @param credentials -	credentials of user
     * @param resetPwd - if reset password is required as well
     * 
     * @return AuthenticationObject
     * @throws ITIMFailedLoginException if authentication failed
     * @throws ITIMCredentialExpiredException if password has expired
     * @throws RemoteException
     * @throws AppProcessingException
     */
    public AuthenticationObject authenticate(Credentials credentials,
            boolean resetPwd) throws ITIMFailedLoginException,
            ITIMCredentialExpiredException, RemoteException,
            AppProcessingException;
    
		/**
     * Authenticates user by user name and tenant id.
     * 
     * @param username -	username of the user
     * @param tenantId - tenant id 
     * @param authenticationProperties - Map. Optional.
     * @param locale - Locale. 
     * 
     * @return AuthenticationObject
     * @throws ITIMFailedLoginException if authentication failed
     * @throws RemoteException
     * @throws AppProcessingException
     */
    public AuthenticationObject authenticate( String username, String tenantId, Map authenticationProperties, Locale locale)
    throws RemoteException, AppProcessingException, ITIMFailedLoginException; 

		/**
     * gets Secret question configured for a user.
     * 
     * @param username -	username of the user
     * @param tenantId - tenant id 
     * 
     * @return Collection of Secret Questions configured for user
     * @throws AppProcessingException
     * @throws ITIMFailedLoginException
     */
    public Collection getSecretQuestion( String username, String tenantId)
    throws RemoteException,  AppProcessingException, ITIMFailedLoginException;

		/**
     * gets user challenge and responses on basis of which user is logged in.
     * 
     * @param authObject -	object of AuthenticationObject
     * 
     * @return Map contains user challenges and responses 
     * @throws RemoteException
     * @throws ApplicationException
     */
    public Map getUserChallengesAndResponses(AuthenticationObject authObject) throws ApplicationException, RemoteException;
    
    /**
     * Set user challenge and responses on basis of which user is logged in.
     * 
     * @param authObject -	object of AuthenticationObject
     * @param dirtyChallengesResponses -	object of user challenges and Responses
     * 
     * @throws RemoteException
     * @throws ApplicationException
     */
    public void setUserChallengesAndResponses(AuthenticationObject authObject, Map dirtyChallengesResponses, Collection categoriesSet) throws ApplicationException, RemoteException;
    
    /**
     * Get user challenge responses configuration.
     * 
     * @param authObject -	object of AuthenticationObject
     * @param locale -	locale of the user
     * 
     * @return Map contains user challenges and responses 
     * @throws RemoteException
     * @throws ApplicationException
     */
    public Map getChallengeResponseConfiguration(AuthenticationObject authObject, Locale locale) throws RemoteException, ApplicationException;

    /**
     * Return true iff the user must change challenge/response.
     * 
     * @param authObject -	object of AuthenticationObject
     * 
     * @return Boolean containing the challenge / response change required flag.
     * @throws RemoteException
     * @throws ApplicationException
     */
    public Boolean isChallengeResponseChangeRequired(AuthenticationObject authObject) throws ApplicationException, RemoteException;
    
    /**
     * Gets remaining attempts to challenge secret question.
     * 
     * @param username -	username of the user
     * @param tenantId - tenant id 
     * 
     * @throws RemoteException
     * @throws ApplicationException
     */
    public Integer getRemainingAttempts( String username, String tenantId)
    throws ApplicationException, RemoteException;
    
    /**
     * Checks whether a person is a system user or not 

     * @param dirObject
     * 			distinguished name of the person object
     * 
     * @return ISystemUser.NON_SPECIFIC
     * 		   ISystemUser.OWNER - person with owner role
     * 		   ISystemUser.ADMINISTRATOR - admin with service administrator role
     * 		   ISystemUser.POSSIBLE_ADMINISTRATOR
     * @throws AppProcessingException, RemoteException
     */	
	public int getSystemRoleCategory(DistinguishedName dirObject) throws RemoteException, AppProcessingException;
	
	/**
     * Set user challenges and responses done in other contexts
     * 
     * @param authObject -	object of AuthenticationObject
     * @param dirtyChallengesResponses -	Map of user challenges and responses that must be clean
     * @param categoriesSet List of user categories from which secret questions
     * 
     * @throws RemoteException
     * @throws ApplicationException
     */
	public void setUserChallengesAndResponses(AuthenticationObject authObject, Map dirtyChallengesResponses, Collection categoriesSet, Locale locale) 
    throws ApplicationException, RemoteException;
}
