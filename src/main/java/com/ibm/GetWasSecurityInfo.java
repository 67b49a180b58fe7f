/*
 * Loads data/enRole.properties under ITIM_HOME and publishes the system user as WAS_USERID and its
 * password as WAS_PASSWORD and WAS_PASSWORD_CF. The password is decrypted first when the encrypted
 * flag is true. A non-empty password flips WAS_SECURITY_DISABLED/ENABLED from 1/0 to 0/1. Before
 * that, lib/jsafe.jar is added to the class path through ClassPathHacker so the decryption classes
 * can load. A decryption failure aborts with InstallException; other errors are only logged and
 * leave the defaults.
 */
package com.ibm;

import com.ibm.itim.util.EncryptionManager;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

public class GetWasSecurityInfo extends CustomCodeActionBase {

	private final static String INSTALL_MESSAGE = "Find the Was security information...";
	private final static String UNINSTALL_MESSAGE = "";

	public static final String SYSTEM_USER = "enrole.appServer.systemUser"; 
	public static final String SYSTEM_USER_PWD = "enrole.appServer.systemUser.credentials";
	public static final String EJB_USER = "enrole.appServer.ejbuser.principal";
	public static final String EJB_USER_PWD = "enrole.appServer.ejbuser.credentials";
	public static final String PWD_ENCRYPTED_FLAG = "enrole.password.appServer.encrypted";
	public static final String ENCRYPTION_KEY_PROPERTY = "enrole.encryption.password";
	
	private String lineSeparator = System.getProperty("line.separator");
	
	public GetWasSecurityInfo() {
	}

	public void install(InstallerProxy ip)
	throws InstallException
	{
		super.install(ip);
		
		String installDir = ip.substitute((String) ip.getVariable("ITIM_HOME"));
		System.out.println("install Dir:" + installDir);
		
		// add jsafe.jar to the classpath
		try {
			// Attempted only when the jar exists; any failure here, including the class check, is
			// logged and the install goes on.
			File f = new File(installDir + File.separator + "lib" + File.separator + "jsafe.jar");
			if(f.exists()) {
				ClassPathHacker.addFile(f);
				Class.forName("com.rsa.jsafe.JSAFE_Signature");
				System.out.println("Find the jsafe class.");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Security starts out disabled and stays so unless a non-empty password is read, including
		// when the properties file cannot be loaded.
		ip.setVariable("WAS_SECURITY_DISABLED", "1");
		ip.setVariable("WAS_SECURITY_ENABLED", "0");
		
		String fileName = installDir + File.separator
							+ "data"
							+ File.separator
							+ "enRole.properties";
			
			try {
				Properties p = new Properties();
				// A missing or unreadable file lands in the generic catch below, so WAS_USERID and
				// the password variables are not set.
				p.load(new FileInputStream(fileName));
				if(p != null) {
					
					String user = p.getProperty(SYSTEM_USER);
					System.out.println("was system user: " + user);
					ip.setVariable("WAS_USERID", user);
					
					String isEncrypted = p.getProperty(PWD_ENCRYPTED_FLAG);
					boolean bEncrypted = false;
					if( isEncrypted != null ) {
						// Boolean of a string is true only for "true" in any case; anything else,
						// such as "yes", leaves the password treated as plain text.
						bEncrypted = new Boolean(isEncrypted).booleanValue();
					}
					
					String pwd = p.getProperty(SYSTEM_USER_PWD);
					String key = p.getProperty(ENCRYPTION_KEY_PROPERTY);
					String encryMethod = p.getProperty("enrole.encryption.algorithm");
					String digest = p.getProperty("enrole.encryption.passwordDigest");
					
					System.out.println(" ----- ITIM encryption key is -> ********");
			  		System.out.println(" ----- ITIM encryption method is -> " + encryMethod);
			  		System.out.println(" ----- ITIM encryption digest type is -> " + digest);
			  		
					if(bEncrypted) {
						try {
							// A missing encryption key makes key null, and the resulting exception
							// is turned into the InstallException below.
							EncryptionManager em = EncryptionManager.getInstance(digest, encryMethod, key.toCharArray());
					    	pwd = em.decrypt(pwd);
						} catch (Exception e) {
							e.printStackTrace();
							throw new InstallException("Unable to decrypt the application server system user password.");
						}
					}
					
					// The same plain-text value goes to both variables.
					ip.setVariable("WAS_PASSWORD", pwd); 
					ip.setVariable("WAS_PASSWORD_CF", pwd);
					
					if (pwd != null && pwd.length() > 0) {
						ip.setVariable("WAS_SECURITY_DISABLED", "0");
						ip.setVariable("WAS_SECURITY_ENABLED", "1");
					}
					
					System.out.println("was security disabled: " + (String) ip.getVariable("WAS_SECURITY_DISABLED"));
					System.out.println("was security enabled: " + (String) ip.getVariable("WAS_SECURITY_ENABLED"));
					
				} 
			} catch (InstallException e) {
				// Rethrown so the generic catch below does not swallow the decryption failure.
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	

	public void uninstall(UninstallerProxy up) {
	}

	public String getInstallStatusMessage() {
		return INSTALL_MESSAGE;
	}

	public String getUninstallStatusMessage() {
		return UNINSTALL_MESSAGE;
	}
}
