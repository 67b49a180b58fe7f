package com.ibm.itim.authentication.webseal;

import com.ibm.itim.authentication.AuthenticationFailedException;
import com.ibm.itim.authentication.AuthenticationProvider;
import com.ibm.itim.authentication.ConfigurationException;
import com.ibm.itim.authentication.Credentials;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.SystemLog;

import java.util.Hashtable;

/**
 * Trusts a principal already authenticated upstream, checks no password, and only resolves it to a
 * system user in the tenant.
 */
public class WebsealAuthenticationProvider implements AuthenticationProvider {

    /** 
     * Construct authentication provider and do initialization. 
     * 
     * @param environment properties used by provider
     */
    public WebsealAuthenticationProvider(Hashtable environment) {
        // The environment is not read.
        super();
    }
    
    /**
     * @throws AuthenticationFailedException
     * @throws ConfigurationException
     */
    public SystemUser authenticate(Credentials userCredentials)
            throws AuthenticationFailedException, ConfigurationException {

        // Missing credentials are not checked here; a null tenant or idsEqual fails in the code
        // below.
        String uid       = (String) userCredentials.getCredential(("com.ibm.itim.authentication.principal"));
        String tenantDN  = (String) userCredentials.getCredential(("com.ibm.itim.authentication.tenant"));
        // Must be present: a null value throws NullPointerException, which the catch turns into
        // LOGON_CONFIGURATION.
        String idsEqual  = (String) userCredentials.getCredential((IDS_EQUAL));
		
		// The broad catch below also replaces the inner AuthenticationFailedException and
		// ConfigurationException with LOGON_CONFIGURATION.
		try	{
			// Only the exact string "false" triggers conversion; any other value uses the
			// principal as given.
			if ( idsEqual.equals("false") ) {
				String itamUid = uid;
				//Initialize a converter to convert TAM ID to ITIM ID
				TamIdConverter converter = new TamIdConverter();
				uid = converter.convert(itamUid, tenantDN);
				if ( uid == null || uid.equals("") ) {
					// By this point uid holds the failed result, so the log shows null or empty
					// rather than the TAM ID.
					SystemLog.getInstance().logWarning("com.ibm.itim.security", "[WebsealAuthenticationProvider.authenticate] Unable to convert " + uid +" to a valid ITIM ID.");
					throw new AuthenticationFailedException(LOGON_CONFIGURATION);
				}
			}
		}
		//Catch any exception that might be thrown
		catch (Exception e) 
		{
			// After a failed conversion uid may still hold the original ID or already the
			// converted value.
			SystemLog.getInstance().logWarning("com.ibm.itim.security", "[WebsealAuthenticationProvider.authenticate] Unable to convert " + uid +" to a valid ITIM ID.");
			//If an exception is thrown, we can't locate a valid identity for the ITAM ID.  Throw an exception
			throw new AuthenticationFailedException(LOGON_CONFIGURATION);
		}

		// The principal is overwritten before the lookup so that later checks on these credentials
		// see the converted ID.
		try {
			//Since this is now what we're using for the uid, we have to set it in the credentials object
			//so that we can use it in later validations
			userCredentials.setCredential(("com.ibm.itim.authentication.principal"), uid);
			//Initialize a tDN
			DistinguishedName tDN = new DistinguishedName(tenantDN);
			//Initialize a user search
			SystemUserSearch userSearch = new SystemUserSearch();
			//Retrieve the user that corresponds to the UID passed in
			SystemUserEntity user = userSearch.searchByUserID(tDN, uid);



			// If no such user exists in the repository, then throw an 
			// exception
			if(user == null) {
				// The log tag names AuthenticationHelper.findUser, not this class.
				SystemLog.getInstance().logWarning("com.ibm.itim.security",
				"[AuthenticationHelper.findUser] user == null" +
				"\n\tprincipal " + uid + " not found");

				throw new AuthenticationFailedException(LOGON_CONFIGURATION);
			}
			
			// The returned user's status is not checked here.
			return (SystemUser)user.getDirectoryObject();
		}
        catch(ObjectNotFoundException ex){
            SystemLog.getInstance().logError(this, ex.getMessage(), ex);
            // A user not found is an authentication failure, while a directory outage below is a
            // configuration error.
            throw new AuthenticationFailedException(LOGON_CONFIGURATION);
        }
        catch (ModelCommunicationException ex) {
            SystemLog.getInstance().logError(this, ex.getMessage(), ex);
            throw new ConfigurationException(DIRECTORY_UNAVAILABLE);
        }
    }
    
    // i18n messages
    private final static String DIRECTORY_UNAVAILABLE ="com.ibm.itim.authentication.DIRECTORY_UNAVAILABLE";
    private final static String LOGON_CONFIGURATION ="com.ibm.itim.authentication.LOGON_CONFIGURATION";
    private static final String IDS_EQUAL = "enrole.authentication.idsEqual";

}
