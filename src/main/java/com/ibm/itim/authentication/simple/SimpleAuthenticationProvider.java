package com.ibm.itim.authentication.simple;

import com.ibm.itim.authentication.AuthenticationFailedException;
import com.ibm.itim.authentication.AuthenticationProvider;
import com.ibm.itim.authentication.ConfigurationException;
import com.ibm.itim.authentication.Credentials;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.util.EncryptionManager;

import java.security.MessageDigest;
import java.util.Hashtable;

/**
 * Authenticates a principal against a tenant's directory by comparing a hash of the supplied
 * password with the stored password bytes.
 */
public class SimpleAuthenticationProvider implements AuthenticationProvider {

    /** 
     * Construct authentication provider and do initialization. 
     * 
     * @param environment properties used by provider
     */
    public SimpleAuthenticationProvider(Hashtable environment) {
        // The environment is not read; the provider keeps no state, so one instance can serve any
        // number of calls.
        super();
    }
    
    public SystemUser authenticate(Credentials userCredentials)
        throws AuthenticationFailedException, ConfigurationException 
    {
		// If the USER_ID parameter wasn't specified, then throw an 
		// exception. 
        Object principalObject = userCredentials.getCredential(("com.ibm.itim.authentication.principal"));
        
        // A missing principal is reported as a configuration problem, not a failed login.
        if (principalObject == null) {
            throw new ConfigurationException(USER_ID_NOT_PROVIDED);
        }
        
        // A non-String principal makes this cast throw ClassCastException, which no catch here
        // handles.
        String principal = (String)principalObject;
		String password = (String)userCredentials.getCredential(("com.ibm.itim.authentication.key"));
		
		// Starts as an empty array, not null, so a missing or empty password never takes the
		// both-null path below.
		byte[] hashkey = new byte[0];
		
		// If the password was passed, then hash it
		if (password != null && password.length() > 0) {
			// Only non-empty passwords are hashed; an empty password leaves the zero-length array
			// to compare against the stored key.
			hashkey = EncryptionManager.getInstance().hash(password);
		}
		
		// If the DOMAIN parameter wasn't specified, then throw an 
		// exception. 
        Object tenantObject = userCredentials.getCredential(("com.ibm.itim.authentication.tenant"));
        
        // The tenant is checked after the password is hashed, so a missing tenant still costs one
        // hash.
        if ( tenantObject == null) {
            throw new ConfigurationException(TENANT_NOT_PROVIDED);
        }
	    
		// Does the specified user exist?
		SystemUser user = null;
		// Both lookups run in this block, so a missing tenant and a missing user both surface as
		// USER_NOT_FOUND.
		try {
		    DistinguishedName tenantDN = new DistinguishedName((String)tenantObject);
		    
			// Find the tenant
			DirectorySystem tenant = findTenant(tenantDN);
			
			// Check to see that the tenant is active or throw an exception
			if (tenant.isActive() != true) {	
				// Raise an exception then
				throw new AuthenticationFailedException(TENANT_NOT_ACTIVE);
			}
			 
			// Retrieve the user from the directory
			user = findUser(principal, tenantDN);
	
			// Is user account active?
			if (user.getStatus() != SystemUser.ACTIVE_STATUS) {
			    // If not, raise exception
			    throw new AuthenticationFailedException(ACCOUNT_NOT_ACTIVE);
			}
			
			// Retrieve the user's password
			byte[] storedKey = user.getPassword();

			// If a key is missing, the login only succeeds when both are missing
			if (hashkey == null || storedKey == null) {
				// Reference comparison: with hashkey never null here, this passes only if both are
				// the same array, so a null stored key always fails.
				if (hashkey != storedKey) {
					// Raise an exception
					throw new AuthenticationFailedException(INVALID_PASSWORD);
				}
				// Reached only when both keys are null.
				return(user);
			}

			// compare both hashkeys byte for byte
			if (!MessageDigest.isEqual(hashkey, storedKey)) {
				// Raise an exception
				throw new AuthenticationFailedException(INVALID_PASSWORD);
			}
			
			// Return a user
			return(user);
		}
		catch(ModelCommunicationException communicationExc) {
		    // Any directory communication failure becomes a configuration error, so callers cannot
		    // tell it apart from bad credentials setup.
		    throw new ConfigurationException(LDAP_SERVER_NOT_AVAILABLE);
		} 
		catch(ObjectNotFoundException mie) {
        	// If no such user exists in the repository, then throw an 
		    // exception
            throw new AuthenticationFailedException(USER_NOT_FOUND);
        }
		

    }
    
    /**
     * Uses the user login ID to retrieve the specified User object 
     * from the System Repository.
     * 
     * @param uid The login ID.
     * @return a User object associated with the given user.
     */
    private SystemUser findUser(String uid, DistinguishedName tenantDN) 
		throws ModelCommunicationException, ObjectNotFoundException {
    	
        // The search is scoped to the tenant DN, so the same user ID under another tenant is not
        // found.
        SystemUserSearch search  = new SystemUserSearch();
		return (SystemUser) search.searchByUserID(tenantDN, uid).getDirectoryObject();
            
    }
    
	// Retrieve the domain entry 
	private DirectorySystem findTenant(DistinguishedName tenantDN) 
			throws ModelCommunicationException, ObjectNotFoundException
	{
		// A tenant that does not exist raises ObjectNotFoundException, which the caller maps to
		// USER_NOT_FOUND.
		DirectorySystemSearch search = new DirectorySystemSearch();
		return (DirectorySystem) search.lookup(tenantDN).getDirectoryObject();
	}

    // i18n messages
    private final static String USER_NOT_FOUND ="com.ibm.itim.authentication.USER_NOT_FOUND";
    /**
     * These are message keys, not display text; they must match entries in the message resources.
     */
    private final static String INVALID_PASSWORD ="com.ibm.itim.authentication.INVALID_PASSWORD";
    private final static String USER_ID_NOT_PROVIDED = "com.ibm.itim.authentication.USER_ID_NOT_PROVIDED";
    private final static String TENANT_NOT_PROVIDED = "com.ibm.itim.authentication.TENANT_NOT_PROVIDED";
    private final static String ACCOUNT_NOT_ACTIVE = "com.ibm.itim.authentication.ACCOUNT_NOT_ACTIVE";
    private final static String TENANT_NOT_ACTIVE = "com.ibm.itim.authentication.TENANT_NOT_ACTIVE";
	private final static String LDAP_SERVER_NOT_AVAILABLE = "com.ibm.itim.authentication.LDAP_SERVER_NOT_AVAILABLE";
    	
}
