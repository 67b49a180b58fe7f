package com.ibm.itim.apps.type;

import com.ibm.itim.common.ValueObject;
import com.ibm.itim.dataservices.model.DistinguishedName;

/**
 * Container for password retrieval information
 */
public class PasswordRetrievalInfo extends ValueObject {

    /**
     * With this constructor the ids stay 0, ownerName and accountDN stay null, and the other
     * strings stay empty until their setters run.
     */
    public PasswordRetrievalInfo()
    {
    }
    
    /**
     * Arguments are stored as given with no checks, so null or empty values pass straight through
     * to the getters.
     */
    public PasswordRetrievalInfo(long aTransId, String aOwnerDN, DistinguishedName aAccountDN, String aAccountLogin,
            String aAccountPwd, long aProcessID, long aActivityID, String aSharedSecretAttrName,
            String aSharedSecretAttrValue, String aServiceName)
    {
        transId = aTransId;
        // The owner argument is a DN, stored in ownerName and read back by getOwnerName; the
        // setter for it is setOwnerDN.
        ownerName = aOwnerDN;
        accountDN = aAccountDN;
        accountLogin = aAccountLogin;
        accountPwd = aAccountPwd;
        processID = aProcessID;
        activityID = aActivityID;
        // The shared secret name and value are kept as a pair; the name is an attribute name
        // rather than a display label.
        sharedSecretAttrName = aSharedSecretAttrName;
        sharedSecretAttrValue = aSharedSecretAttrValue;
        serviceName = aServiceName;
    }

    // Id of the transaction
    private long transId = 0;

    // Fully qualified DN of the person who owns the account.
    private String ownerName = null;

    // Fully qualified DN of the account.
    private DistinguishedName accountDN = null;

    // Login value of the account.
    private String accountLogin = "";

    /**
     * Holds the account password as plain String, kept until the object is discarded; it defaults
     * to empty and is set only through the constructor or setAccountPwd.
     */
    private String accountPwd = "";

    // Id of the process which the owner of the account belongs to.
    private long processID = 0;

    // Id of the activity which the broadcast type participant
    // represents for the retrieval of the password from the request
    // management process.
    private long activityID = 0;

    // Attribute name (not label) of the scope attribute.
    private String sharedSecretAttrName = "";

    // Value of the scoping attribute.
    private String sharedSecretAttrValue = "";

    // Fully qualified DN of the OU of the recon service of the account.
    private String serviceName = "";

    /**
     * @return the transaction ID.
     */
    public long getTransId()
    {
        return transId;
    }

    /**
     * @param aTransId	the transaction ID.
     */
    public void setTransId(long aTransId)
    {
        transId = aTransId;
    }

    /**
     * @return the fully qualified DN of the name of the person to whom the account belongs.
     */
    public String getOwnerName()
    {
        return ownerName;
    }

    /**
     * @param ownerName The ownerName to set.
     */
    public void setOwnerDN(String ownerName)
    {
        this.ownerName = ownerName;
    }

    /**
     * @return the fully qualified DN of the ITIM account.
     */
    public DistinguishedName getAccountDN()
    {
        return accountDN;
    }

    /**
     * @param accountDN The accountDN to set.
     */
    public void setAccountDN(DistinguishedName accountDN)
    {
        this.accountDN = accountDN;
    }

    /**
     * @return the login name of the account.
     */
    public String getAccountLogin()
    {
        return accountLogin;
    }

    /**
     * @param aAccountLogin The accountLogin to set.
     */
    public void setAccountLogin(String aAccountLogin)
    {
        accountLogin = aAccountLogin;
    }

    public String getAccountPwd()
    {
        return accountPwd;
    }

    public void setAccountPwd(String aAccountPwd)
    {
        accountPwd = aAccountPwd;
    }

    public long getProcessID()
    {
        return processID;
    }

    public void setProcessID(long aProcessID)
    {
        processID = aProcessID;
    }

    public long getActivityID()
    {
        return activityID;
    }

    public void setActivityID(long aActivityID)
    {
        activityID = aActivityID;
    }

    public String getSharedSecretAttrName()
    {
        return sharedSecretAttrName;
    }

    public void setSharedSecretAttrName(String aSharedSecretAttrName)
    {
        sharedSecretAttrName = aSharedSecretAttrName;
    }

    public String getSharedSecretAttrValue()
    {
        return sharedSecretAttrValue;
    }

    public void setSharedSecretAttrValue(String aSharedSecretAttrValue)
    {
        sharedSecretAttrValue = aSharedSecretAttrValue;
    }

    public String getServiceName()
    {
        return serviceName;
    }

    public void setServiceName(String aServiceName)
    {
        serviceName = aServiceName;
    }

}
