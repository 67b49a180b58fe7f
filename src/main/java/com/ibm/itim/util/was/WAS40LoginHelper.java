package com.ibm.itim.util.was;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.LoginHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.ws.security.util.ServerSideAuthenticator;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.omg.SecurityLevel2.Credentials;

/**
 * This is a helper class that makes a login to WebSphere
 * Application Server (WAS) using the configured EJB user.
 * 
 * <P>This class uses the ServerSideAuthenticator class provided by
 * the com.ibm.ws.security.util package.
 * 
 * <P>Note that methods in this class are not guaranteed to be thread-safe.
 *
 */

public class WAS40LoginHelper
extends LoginHelper
{
	private static final String DEFAULT_EJBUSER_CREDENTIALS = "";
	
	/**
	 * The credentials obtained from the last login.
	 */
	private Credentials corbaCredentials = null;
	
	/** One minute, in milliseconds */
	private static final long MINUTE = 1000 * 60;
	
	private String securityPrincipal = null;
	private String securityCredentials = null;
	private boolean loginDisabled = false;
    private static final String CLASS_NAME = WAS40LoginHelper.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(WAS40LoginHelper.class);
    private static final SystemLog messageLogger = SystemLog.getInstance();
    
	private static final String GLOBAL_SECURITY_DISABLED = "com.ibm.itim.util.was.WAS40LoginHelper.GLOBAL_SECURITY_DISABLED";
	
	/**
	 * Construct a new <CODE>WAS40LoginHelper</CODE> object, reading the
	 * EJB user principal and credentials from the enrole properties.
	 */
	public WAS40LoginHelper()
	{
		try {
			// Without a principal no credentials are read, and login() will pass null to the
			// authenticator.
			securityPrincipal = PropertiesManager.gInstance().getProperty("enrole", "enrole.appServer.ejbuser.principal");
			if(securityPrincipal != null) {
				securityCredentials = PropertiesManager.gInstance().getProperty("enrole", "enrole.appServer.ejbuser.credentials");
				String pwdEncrypted = PropertiesManager.gInstance().getProperty("enrole", "enrole.password.appServer.encrypted");
				// A missing or non-"true" property yields false, so the value is used as plain
				// text.
				boolean isPwdEncrypted = new Boolean(pwdEncrypted);
	            // If the credentials are missing, then use the default.
				if (securityCredentials == null || securityCredentials.length() == 0) {
					securityCredentials = DEFAULT_EJBUSER_CREDENTIALS;
				}
	            else
	            {
	                if(isPwdEncrypted) {
	                    securityCredentials =EncryptionManager.getInstance().decrypt(securityCredentials);
	                }
	            }
	        }
		} catch(Exception e) {
			traceLogger.exception(
					Level.DEBUG_MIN,
                    CLASS_NAME, "WAS40LoginHelper",
					e);
        }
	}

	/**
	 * Performs a login to the currently connected application server,
	 * using the configured EJB user.
	 * 
	 * <P>Credentials from a previous login are reused while they remain
	 * valid for more than a minute.
	 */
	public void login()
	{
		try
		{
			if(!loginDisabled) {
				ServerSideAuthenticator serverAuth = new ServerSideAuthenticator();
				
				// Cached credentials are reused only when they expire more than one minute from
				// now; otherwise a fresh login replaces them.
				if (corbaCredentials != null &&
						((System.currentTimeMillis() + MINUTE) - getExpiration(corbaCredentials)) < 0)
				{
					serverAuth.setInvocationCredentials(corbaCredentials);
				}
				else
				{
					corbaCredentials = serverAuth.login(securityPrincipal, securityCredentials, true);
				}
			}
		}
		catch (IllegalStateException ise)
		{
			SystemLog.getInstance().logWarning(CLASS_NAME, "login", GLOBAL_SECURITY_DISABLED);
			loginDisabled = true;
		}
		catch (Exception e)
		{
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "login", e);
			messageLogger.logWarning(this, e.toString());
		}
	}
	
	/**
	 * Gets the expiration time of the credentials by calling their
	 * getExpiration method reflectively.
	 */
	public long getExpiration(Credentials creds)
		throws IllegalAccessException, 
		       InvocationTargetException,
			   NoSuchMethodException
	{
		Class credentialsClass = creds.getClass();
		
		// Reflection is used so the code works with whatever concrete Credentials class the server
		// returns; a missing method raises NoSuchMethodException, which login() logs and treats as
		// a failed attempt.
		Method expireMethod = credentialsClass.getMethod("getExpiration", null); 

		Long expirationTime = (Long)expireMethod.invoke(creds, null);
        		
		return expirationTime.longValue();
	}
}
