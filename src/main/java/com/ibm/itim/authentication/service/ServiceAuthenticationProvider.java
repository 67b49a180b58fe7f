package com.ibm.itim.authentication.service;

import com.ibm.itim.authentication.AuthenticationFailedException;
import com.ibm.itim.authentication.AuthenticationProvider;
import com.ibm.itim.authentication.Authenticator;
import com.ibm.itim.authentication.ConfigurationException;
import com.ibm.itim.authentication.Credentials;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EncryptionManager;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * To be used for authenticating a Service. The service DN is passed as the
 * serviceDN credential, the principal is the eruid of the service and the key
 * is compared with the service's erpassword attribute. These are to be passed
 * in the parameter credentials. This would just be a comparison of the
 * password stored against the password provided.
 *  
 */
public class ServiceAuthenticationProvider implements AuthenticationProvider {

	// bundle key references
	private static final String SERVICE_NOT_FOUND = "com.ibm.itim.authentication.SERVICE_NOT_FOUND";

	/**
	 * These are message bundle keys, passed as the exception message rather than readable text.
	 */
	private static final String INVALID_PASSWORD = "com.ibm.itim.authentication.INVALID_PASSWORD";

	private static final String INVALID_USER_ID = "com.ibm.itim.authentication.INVALID_USER_ID";

	private static final String USER_ID_NOT_PROVIDED = "com.ibm.itim.authentication.USER_ID_NOT_PROVIDED";

	private static final String PASSWORD_NOT_PROVIDED = "com.ibm.itim.authentication.PASSWORD_NOT_PROVIDED";

	
	private static final String DIRECTORY_UNAVAILABLE = "com.ibm.itim.authentication.DIRECTORY_UNAVAILABLE";

	private static final String LOGON_CONFIGURATION = "com.ibm.itim.authentication.LOGON_CONFIGURATION";

	private static final String PRINCIPAL_ATTR = "eruid";

	private static final String KEY_ATTR = "erpassword";

	private static final String SERVICE_DN = "serviceDN";

	private static final String UTF8 = "UTF-8";

	/**
	 * The environment is ignored; the provider keeps no state.
	 */
	public ServiceAuthenticationProvider(Hashtable env) {

	}

	/**
	 * Authenticate the given service credentials.
	 * 
	 * The service is looked up by its DN, then the user id and password
	 * supplied are matched against the ones stored on the service.
	 * Returns null when authentication succeeds.
	 * 
	 */
	public SystemUser authenticate(Credentials serviceCredentials)
			throws AuthenticationFailedException, ConfigurationException {

		// A missing user id or password is reported as a configuration error, not as a failed
		// authentication.
		Object principalObject = serviceCredentials.getCredential(Authenticator.PRINCIPAL);
		if (principalObject == null) {
			throw new ConfigurationException(USER_ID_NOT_PROVIDED);
		}
		String principal = (String) principalObject;

		Object keyObject = serviceCredentials.getCredential(Authenticator.KEY);
		if (keyObject == null) {
			throw new ConfigurationException(PASSWORD_NOT_PROVIDED);
		}
		// The key must be a char array; a String here causes a ClassCastException that is not
		// caught.
		char[] key = (char[]) keyObject;

		try {

			String serviceDNStr = (String) serviceCredentials.getCredential(SERVICE_DN);

			if (serviceDNStr == null) {
				throw new ConfigurationException(SERVICE_NOT_FOUND);
			}

			// Creating this DN and doing the lookup may throw ModelCommunicationException or
			// ObjectNotFoundException, which the catch blocks turn into a configuration error or a
			// failed authentication.
			DistinguishedName serviceDN = new DistinguishedName(serviceDNStr);
			

			ServiceSearch search = new ServiceSearch();
			Service service = (Service)search.lookup(serviceDN).getDirectoryObject();

			// Check for user id match
			AttributeValue uidVal = service.getAttribute(PRINCIPAL_ATTR);
			// A service without an eruid attribute compares as the empty string, so an empty
			// principal would match it.
			String uid = "";
			if (uidVal != null) {
				uid = uidVal.getString();
			}

			// The user id comparison is case-sensitive.
			if (!uid.equals(principal)) {
				throw new AuthenticationFailedException(INVALID_USER_ID);
			}

			// Check for password match
			AttributeValue psswdVal = service.getAttribute(KEY_ATTR);

			byte[] storedKey = null;
			if (psswdVal != null) {
				storedKey = psswdVal.getBytes();
			} else {
				// A missing stored password is treated as empty bytes before decryption.
				storedKey = new byte[0];
			}

			EncryptionManager encrpt = EncryptionManager.getInstance();
			String k = new String(key);
			byte[] decryptedStoredKey = encrpt.decrypt(storedKey);
			// The stored password is decrypted and decoded as UTF-8 before an exact,
			// case-sensitive comparison with the supplied key.
			String storedK = new String(decryptedStoredKey, UTF8);

			if (!k.equals(storedK)) {
				throw new AuthenticationFailedException(INVALID_PASSWORD);
			}

			// Success returns null rather than a SystemUser, so callers must not dereference the
			// result.
			return null;
		} catch (ModelCommunicationException ex) {
			SystemLog.getInstance().logError(this, ex.getMessage(), ex);
			throw new ConfigurationException(DIRECTORY_UNAVAILABLE);
		} catch (ObjectNotFoundException ne) {
			throw new AuthenticationFailedException(SERVICE_NOT_FOUND);
		}catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by the platform, so this branch is not expected to run; it
			// reuses the directory error key.
			SystemLog.getInstance().logError(this, e.getMessage(), e);
			throw new ConfigurationException(DIRECTORY_UNAVAILABLE);
		}
	}

}
