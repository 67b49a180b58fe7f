package com.ibm.itim.apps;

import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authentication.Credentials;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.dit.itim.FlatHashedLayout;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.SystemLog;

import java.io.IOException;
import java.io.Serializable;

/**
 * UserAuthInfo is a serializable object that stores user related information, such as user id, tenant and persistent dn,
 * together with the user's credentials.
 * <p>
 * Application can retrieve user information from this UserAuthInfo for future uses.</p>
 */

public class UserAuthInfo implements Serializable {

    /**
    * The key used for setting/retrieving a UserAuthInfo in an application
    */
    public static final String USER_AUTH_INFO_KEY = "userAuthInfo";

    /**
     * The name of the common authentication properties
     */
    public static final String AUTH_PROPERTIES = "enrole.authentication";

    private String userID;     // user id
    private String userDN;     // user's persistent dn
    private String tenantID;    // domain or tenant id
    private String tenantDN;    // dn of user's tenant
    private String orgDN;        // user's organization dn
    private String buDN;
    private String personDN; // person's dn
    private int systemRoleCategory;
    private byte pwdHashed[];
    
    private Credentials credentials = new Credentials(); 

    /**
     * The UTF8 character set name
     */
    private static final String UTF8 = "UTF8";

    private static final String DIGEST_TYPE =
        AUTH_PROPERTIES + ".passwordDigest";
        
	private static final String LOGON_CONFIGURATION = "com.ibm.itim.apps.ejb.home.HomeBean.LOGON_CONFIGURATION";

    /**
     * enrole.authentication.requiredCredentials is a property naming the required credential type
     */
    public static final String REQUIRED_CREDENTIALS = AUTH_PROPERTIES
            + ".requiredCredentials";

    /**
     * Prefix of the authentication provider property, followed by the credential type
     */
    public static final String PROVIDER = AUTH_PROPERTIES
            + ".provider.";

    /**
     * The JNDI name of the SystemUser home reference.
     */
    private static final String USER_HOME_NAME = "enroleejb.SystemUserHome";

    
    public UserAuthInfo() throws AppProcessingException {
    }
    
    /** 
     * Create a UserAuthInfo with user id. 
     * user-info will not be loaded from persistent store. 
     */
    public UserAuthInfo(String userID) throws AppProcessingException {
        // Delegates with no password, so only the principal credential is set and every DN field
        // stays null.
        this(userID, null);
    }
    
    public UserAuthInfo(Credentials credentials) throws AppProcessingException {
        this.credentials = credentials;
    }

    /** 
     * Create a UserAuthInfo stateful representing a user with user id and password 
     * user-info will not be loaded from persistent store. 
     */
    public UserAuthInfo(String userID, String pwdClear)
        throws AppProcessingException {
        this(userID, pwdClear, null);
    }

    public UserAuthInfo(String userID, Object pwd, String userDN) throws AppProcessingException {
        // A system role category of -1 is passed when none is known; tenant id and tenant DN are
        // left null.
        this(userID, pwd, userDN, null, null, null, -1);
    }
    
    public UserAuthInfo(String userID, Object pwd, String userDN, String orgDN, String buDN, String personDN, int systemRoleCategory)
    throws AppProcessingException {
    	this(userID, null, pwd,userDN, null, orgDN, buDN, personDN, systemRoleCategory);
    }

    /**
     * Create a UserAuthInfo stateful representing a user with user id, password,
     * and optionally user's persistent dn, tenant, tenant-dn orgDN, buDN personDN and SystemRoleCategory.
     */
    public UserAuthInfo(String userID, String tenantID, Object pwd, String userDN,
            String tenantDN, String orgDN, String buDN, String personDN, int systemRoleCategory)
        throws AppProcessingException {
  
        // The authentication type is set before any principal or tenant, so a failure to read the
        // properties aborts construction with no partial credentials.
        String requiredCredentials = null;
        try {
        	PropertiesManager propertiesManager = PropertiesManager.gInstance();
        	requiredCredentials = propertiesManager.getProperty(AUTH_PROPERTIES,
                    REQUIRED_CREDENTIALS);
	
	        // The type is the provider prefix followed by the required credential name; if the
	        // property is missing, the value ends in "null".
	        String authenticationType = new StringBuffer().append(PROVIDER).append(
	                requiredCredentials).toString();
	        
    		credentials.setCredential("com.ibm.itim.authentication.type", authenticationType);
        } catch (Exception e) {
        	SystemLog.getInstance().logError(this, e.getMessage(), e);
        	throw new AppProcessingException(e.getMessage());
        }
        
        this.userID = userID;
        this.tenantID = tenantID;
        // A null user id or tenant id leaves that credential unset, so the getters can later fall
        // back to whatever the credentials hold.
        if(userID != null) {
        	credentials.setCredential("com.ibm.itim.authentication.principal", userID);
        }
        if(tenantID != null) {

            credentials.setCredential("com.ibm.itim.authentication.tenant", tenantID);
        }
        
        this.userDN = userDN;
        this.tenantDN  = tenantDN;
        this.orgDN = orgDN;
        this.buDN = buDN;
        this.personDN = personDN;
        this.systemRoleCategory = systemRoleCategory;
    }
    
    /**
     * Builds the info for a system user found by DN; the tenant DN is "ou=<default tenant id>,"
     * followed by the layout root context.
     */
    public UserAuthInfo(DistinguishedName dn) throws AppProcessingException {
    		// create the userauthinfo for System User by dn
            // Compose tenant dn
            
    	try {
    		FlatHashedLayout layout = new FlatHashedLayout();
        	String rootContext = layout.getRootContext().toString();
        	PropertiesManager propertiesManager = PropertiesManager.gInstance();
        	    
            String tenantID = propertiesManager.getProperty(
                        "enrole", "enrole.defaulttenant.id");

        	// For example, tenant id "org" and root context "dc=itim" give "ou=org,dc=itim".
        	String tenantDN = new StringBuffer().append("ou=").append(tenantID).append(",").append(rootContext).toString(); 
        	// search user
            SystemUserSearch userSearch = new SystemUserSearch();
            SystemUserEntity user = userSearch.lookup(dn);
            
            this.userID = ((Account) user.getDirectoryObject()).getUserId();

            
            this.userDN = user.getDistinguishedName().toString();
            this.tenantDN = tenantDN;
    	} catch(ModelCommunicationException mce) {
    		SystemLog.getInstance().logError(this, mce.getMessage(), mce);
    		throw new AppProcessingException(mce.getMessage());
    	} catch(ObjectNotFoundException onfe) {
    		SystemLog.getInstance().logError(this, onfe.getMessage(), onfe);
    		throw new AppProcessingException(onfe.getMessage());
        } catch(IOException ioe) {
            SystemLog.getInstance().logError(this, ioe.getMessage(), ioe);
            throw new AppProcessingException(ioe.getMessage());
        }
    }
    
    public Credentials getCredentials() {
    	return credentials;
    }
    
    /**
     * An empty or null userID is filled from the principal credential on first call and cached in
     * the field.
     */
    public String getUserID() {
    	if(userID == null || userID.equals("")) {
    		String credentialUserID = (String) credentials.getCredential("com.ibm.itim.authentication.principal");
    		if(credentialUserID != null && !credentialUserID.equals("")) {
    			this.userID = credentialUserID;
    		}
    	}
        return this.userID;
    }

    public byte[] getPwdHashed() {
        return pwdHashed;
    } 

    public void setPwdHashed(byte[] pwdHashed) {
        this.pwdHashed = pwdHashed;
    }

    public String getUserDN() {
        return this.userDN;
    }

    /**
     * Same lazy fallback as getUserID, reading the tenant credential instead.
     */
    public String getTenantID() {
    	if(tenantID == null || tenantID.equals("")) {
    		String credentialTenantID = (String) credentials.getCredential("com.ibm.itim.authentication.tenant");
    		if(credentialTenantID != null && !credentialTenantID.equals("")) {
    			this.tenantID = credentialTenantID;
    		}
    	}
        return this.tenantID;
    }

    public String getTenantDN() {
        return this.tenantDN;
    }

    public String getOrgDN() {
        return this.orgDN;
    }

    /**
     * Returns null when the business unit is the organization itself, so callers see a BU only
     * when it differs from orgDN.
     */
    public String getBuDN() {
	    if (new DistinguishedName(orgDN).equals(new DistinguishedName(buDN))) {
		    return null;
	    }
	    return this.buDN;
    }

    public String getPersonDN() {
        return this.personDN;
    }

    public int getSystemRoleCategory() {
        return this.systemRoleCategory;
    }

    /**
     * The tenant credential receives the DN here, whereas the constructor stores the tenant id in
     * the same credential.
     */
    public void setTenantDN(String tenantDN) {
        this.tenantDN = tenantDN;
		if (tenantDN != null) {
			credentials.setCredential("com.ibm.itim.authentication.tenant", tenantDN);
		}
    }

    /**
     * Unlike setTenantDN, this leaves the credentials unchanged.
     */
    public void setTenantID(String tenantID) {
        this.tenantID = tenantID;
    }
}
