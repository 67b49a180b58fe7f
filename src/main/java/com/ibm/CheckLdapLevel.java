/*
 * Installer custom action that connects to the configured LDAP directory and records its vendor, a
 * minimum-version label and a support verdict as installer variables. install resolves the install
 * home and tries to add lib/jsafe.jar to the class path. It then sets LDAP_LEVEL_SUPPORTED to
 * empty and LDAP_CONNECTION_SUCCESS to "true" and calls checkLdap. checkLdap reads connection and
 * encryption settings from two properties files under data, decrypts stored passwords when they
 * are flagged as encrypted, and binds through JNDI. It then reads the vendor attributes from the
 * root entry, and reads cn=monitor instead when no vendor name was found. Any exception in that
 * path sets LDAP_CONNECTION_SUCCESS to "false" and keeps the variables already written.
 */
package com.ibm;

import com.ibm.itim.util.EncryptionManager;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class CheckLdapLevel extends CustomCodeActionBase
{
	private static final String INSTALL_MESSAGE = "...";
	private static final String UNINSTALL_MESSAGE = "";
	
	private static final String X86 = "x86";
	/**
	 * The values written to LDAP_VENDOR are DIR_IBM or DIR_SUN; DIR_IPLANET is only matched as a
	 * prefix of the cn=monitor version string.
	 */
	private final String DIR_IPLANET ="IPLANET";
	private final String DIR_SUN = "SUN";
	private final String DIR_NETSCAPE = "NETSCAPE";
	private final String DIR_IBM = "IBM";
	
	/**
	 * These labels go into LDAP_VERSION_MIN for display; checkLdap tests the separate numeric
	 * threshold 5.2.
	 */
	private static final String SUN_VERSION_MIN = "SunOne Directory Server 5.2";
	private static final String IDS_VERSION_MIN = "IBM Directory Server 5.2";

	private static final String ENROLELDAPCONNECTION_SECURITY_PROTOCOL = "java.naming.security.protocol";
	/**
	 * checkLdap decrypts entries by position, treating indexes 1 and 3 as the password entries, so
	 * reordering this array changes which values get decrypted.
	 */
	private static final String[] SSL_ATTRIBUTES = {
												   "javax.net.ssl.trustStore",
												   "javax.net.ssl.trustStorePassword", 
												   "javax.net.ssl.keyStore",
												   "javax.net.ssl.keyStorePassword", 
												   }; 
	private static final String SSL="ssl";	

	private String lineSeparator = System.getProperty("line.separator");
	private String osArch = System.getProperty("os.arch");

    public CheckLdapLevel()
    {
    }

    public void install(InstallerProxy ip)
        throws InstallException
    {		
		super.install(ip);
       
        System.out.println("custom code: CheckLdapLevel()...");
        
		String itimHome = (String)ip.getVariable("ITIM_HOME");
       
		// The raw ITIM_HOME value is passed through substitute to resolve installer variable
		// references, so the result can be used to build file paths.
		itimHome = ip.substitute(itimHome);

        System.out.println("install Dir:" + itimHome);
        
        //add jsafe.jar into class path.
        try {
        	// The jar is added at runtime, and Class.forName only confirms that the class now
        	// loads; any failure is printed, and the LDAP check runs either way.
        	File jsafeFile = new File ( itimHome + File.separator + 
        								  "lib" + File.separator + 
        								  "jsafe.jar"
        								);
        	if ( jsafeFile.exists() ) {
        		ClassPathHacker.addFile(jsafeFile);
        		Class classJSAFE = Class.forName("com.rsa.jsafe.JSAFE_Signature");
        		System.out.println("Find the jsafe class.");	
        	}
        }catch (Exception ex){
        	ex.printStackTrace();
        }
        // LDAP_LEVEL_SUPPORTED stays empty unless a recognized vendor reports version 5.2 or
        // higher, and the success flag stays "true" unless checkLdap catches an exception.
        ip.setVariable("LDAP_LEVEL_SUPPORTED", "");
        ip.setVariable("LDAP_CONNECTION_SUCCESS", "true");
        checkLdap(ip, itimHome);
    }

    public void uninstall(UninstallerProxy up)
    {
    }

    public String getInstallStatusMessage()
    {
    	return INSTALL_MESSAGE;
    }

    public String getUninstallStatusMessage()
    {
    	return UNINSTALL_MESSAGE;
    }
    
    private void checkLdap(InstallerProxy ip, String itimHome) {
        System.out.println("checkLdap()...");
        
        //read info from enRoleLDAPConnection.properties
        Properties connection = null;
		Hashtable env = new Hashtable();
		String initialFactory = "";
		String dirURL = "";
		String principal = "";
		String password = "";
		String isPwdEncryptedStr = "";
		String securityProtocol = "";
		
		String encryptionKey = "";
		String encryptionMethod = "";
		String encryptionDigestType = "";
		String vendor = "";
		// This stays 0.0 when no version is parsed and is only logged at the end.
		float applicationFloat = (float)0.0;
		
		try {
			connection = new Properties();
			// Both properties files must exist; a missing file throws into the catch below, which
			// marks the connection failed without any bind attempt.
			connection.load(new FileInputStream(itimHome + 
												File.separator + 
												"data" + File.separator + 
												"enRoleLDAPConnection.properties"));
        		
            initialFactory =connection.getProperty("java.naming.factory.initial");
            dirURL =connection.getProperty("java.naming.provider.url");
            principal =connection.getProperty("java.naming.security.principal");
            password =connection.getProperty("java.naming.security.credentials");
            securityProtocol = connection.getProperty("java.naming.security.protocol");
            
            //get encryption key
	    	Properties enRoleProperties = new Properties();
			enRoleProperties.load(new FileInputStream( itimHome + 
                                                        File.separator +
														"data" + File.separator + 
														"enRole.properties"));
            isPwdEncryptedStr =enRoleProperties.getProperty("enrole.password.ldap.encrypted");
            encryptionKey = enRoleProperties.getProperty("enrole.encryption.password");
			encryptionMethod =enRoleProperties.getProperty("enrole.encryption.algorithm");
            encryptionDigestType = enRoleProperties.getProperty("enrole.encryption.passwordDigest");
			System.out.println(" ----- ITIM encryption key is -> ****");
			System.out.println(" ----- ITIM encryption method is -> " + encryptionMethod);
			System.out.println(" ----- ITIM encryption digest type is -> " + encryptionDigestType);
			
			// If enrole.encryption.password is absent, toCharArray throws and the whole check is
			// reported as a failed connection, even though the manager is only used when the
			// encrypted flag is "true".
			EncryptionManager em = EncryptionManager.getInstance(encryptionDigestType, 
															     encryptionMethod,
															     encryptionKey.toCharArray());
            
            //decrypt password if needed
            if (isPwdEncryptedStr != null && isPwdEncryptedStr.equalsIgnoreCase("true")) {
                password = em.decrypt(password);    
            }
										
			System.out.println("---- initial factory: " + initialFactory);
			System.out.println("---- dirURL: " + dirURL);
			System.out.println("---- principle: " + principal);
			System.out.println("---- is pwd encrypted: " + isPwdEncryptedStr);
		
			// Hashtable rejects null values, so a missing factory, URL, principal or credential
			// property throws here and is reported as a connection failure.
			env.put(Context.INITIAL_CONTEXT_FACTORY,initialFactory);
			env.put(Context.PROVIDER_URL,dirURL);
			env.put("java.naming.security.principal",principal);
			env.put("java.naming.security.credentials",password);
			// With ssl, each non-empty store path and password is copied into JVM-wide system
			// properties, so they stay in effect for the rest of the installer process.
			if (securityProtocol!= null && securityProtocol.equalsIgnoreCase(SSL)) {
				env.put(ENROLELDAPCONNECTION_SECURITY_PROTOCOL,securityProtocol);
				File ksFile = null;	
					
				String attrValue = null;
				for(int i=0; i<SSL_ATTRIBUTES.length; i++) {		
					attrValue = connection.getProperty(SSL_ATTRIBUTES[i]);
					if (attrValue!=null && !attrValue.equals("")) {
						// the store passwords are encrypted like the LDAP password
						if( (i==1 || i==3) 
								&& isPwdEncryptedStr != null
								&& isPwdEncryptedStr.equalsIgnoreCase("true") ) {
								attrValue = em.decrypt(attrValue);    
	                    }														
					
						System.setProperty(SSL_ATTRIBUTES[i],attrValue);
					}
				}
			}		
		
        	// Constructing the context performs the bind, so bad credentials or an unreachable URL
        	// land in the catch.
        	DirContext dirContextImpl = new InitialDirContext(env);

            SearchControls constraints = new SearchControls();
        	// An empty base name with object scope reads only the root entry, which is where
        	// vendorname and vendorversion are looked up; this returns at most one result.
        	constraints.setSearchScope(SearchControls.OBJECT_SCOPE);
        	//For IBM LDAP
        	NamingEnumeration result = dirContextImpl.search("","(objectclass=*)",constraints);
        	
        	while (result.hasMore())
            {
        	    SearchResult searchresult = (SearchResult)result.next();
        		Attributes attrs = searchresult.getAttributes();
        		  
        		Attribute  vendorNameAttribute = attrs.get("vendorname");
        		Attribute  vendorVersionAttribute = attrs.get("vendorversion");
        		if (vendorVersionAttribute != null)    
        		{
        			System.out.println( "---- value of attribute vendorversion retrieved from dir server: " + ((String)vendorVersionAttribute.get()));
        		
        		}
        			
        		if (vendorNameAttribute != null)    
        		{
        			// The value is trimmed and upper-cased so the prefix tests are
        			// case-insensitive; after a match it is replaced with the short vendor code.
        			vendor = ((String)vendorNameAttribute.get()).trim().toUpperCase();
        			System.out.println( "---- value of attribute vendorname retrieved from dir server: " + vendor);   		    
        	        String appVersion = "";
        		    // A vendor name beginning with "INTERNATIONAL" is treated as IBM; the version
        		    // is parsed as a float from its leading major.minor number, so "5.2" and "5.2.1"
        		    // both give 5.2.
        		    if(vendor.startsWith("INTERNATIONAL"))
        		    {
        	            ip.setVariable("LDAP_VENDOR",DIR_IBM);
        	            vendor = DIR_IBM;
        	        	ip.setVariable("LDAP_VERSION_MIN", IDS_VERSION_MIN);        	        	
        	        	if ( vendorVersionAttribute != null ){
	        	        	appVersion = ((String)vendorVersionAttribute.get()).trim();
	        	        	appVersion = appVersion.replaceFirst("^(\\d+(\\.\\d+)?).*$", "$1");
	        	        	applicationFloat = (new Float(appVersion)).floatValue();
	        	        	// Both sides use the float literal 5.2f, so a parsed "5.2" passes
	        	        	// exactly, while "5.1" gives 5.1f and leaves LDAP_LEVEL_SUPPORTED
	        	        	// empty.
	        	        	if (applicationFloat >= (float)5.2)
	        	        	{        	        		
	        	            	ip.setVariable("LDAP_LEVEL_SUPPORTED","true");        	            	        	            	
	        	        	}	
        	        	}
        		    }
        		    else if (vendor.toUpperCase().startsWith("SUN"))
        		    {
        		    	ip.setVariable("LDAP_VENDOR", DIR_SUN); 
        		    	vendor = DIR_SUN;
        		    	ip.setVariable("LDAP_VERSION_MIN", SUN_VERSION_MIN);        	    		
        	    		
        	    		if (vendorVersionAttribute != null){
	        	    		appVersion = (String)vendorVersionAttribute.get();
	            			// The version is taken after the first '/', for example "Server/5.2
	            			// B2004" becomes "5.2 B2004", then "5.2" after the regex, then 5.2f.
	            			// With no '/', indexOf gives -1 and substring(0) keeps the whole
	            			// string.
	            			appVersion = appVersion.substring((appVersion.indexOf("/")+1)).trim();
	            			appVersion = appVersion.replaceFirst("^(\\d+(\\.\\d+)?).*$", "$1");
	            			applicationFloat = (new Float(appVersion)).floatValue();
	            			if(applicationFloat>=(float)5.2) {
	            				ip.setVariable("LDAP_LEVEL_SUPPORTED","true");
	            			}
        	    		}
                    }
        		    
        		    // Once a vendor name has been handled, the loop ends here, even when the name
        		    // matched neither prefix.
        		    break; 
        		}    
            }
        	//For SUN ONE
        	if (vendor.length()==0)
        	{
        	    // If cn=monitor has no version attribute, get returns null and the chained get
        	    // throws, which is reported as a connection failure.
        	    String appVersion = (String)dirContextImpl.getAttributes("cn=monitor").get("version").get();
        	    System.out.println( "---- attribute value retrieved from dir server: " + appVersion);
        	    
        	    // A matching version string records vendor DIR_SUN with the level explicitly
        	    // "false", because this path parses no version number; any other string leaves the
        	    // vendor variables unset.
        	    if (appVersion.toUpperCase().startsWith(DIR_IPLANET)) {
    	    		vendor = DIR_SUN;
    	    		ip.setVariable("LDAP_VENDOR", vendor);
    	    		ip.setVariable("LDAP_VERSION_MIN", SUN_VERSION_MIN);
    	    		ip.setVariable("LDAP_LEVEL_SUPPORTED","false");
    	    	}
        	}
        	
        }       
		catch (Exception ne) {
		    // A failure anywhere above lands here, so variables set before the failing step keep
		    // their values.
		    ne.printStackTrace();
		    ip.setVariable("LDAP_CONNECTION_SUCCESS", "false");
		}		
		
		// The summary reads the results back from the installer, so it shows what later installer
		// steps will see.
		System.out.println("ldap version in float: " + applicationFloat);
		System.out.println("LDAP Vendor: " + (String)ip.getVariable("LDAP_VENDOR"));
		System.out.println("LDAP Version min: " + (String)ip.getVariable("LDAP_VERSION_MIN"));
		System.out.println("LDAP level supported: " + (String)ip.getVariable("LDAP_LEVEL_SUPPORTED"));
		System.out.println("LDAP connection succeed: " + (String)ip.getVariable("LDAP_CONNECTION_SUCCESS"));
    } 
}
