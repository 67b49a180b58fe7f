package com.ibm.itim.passworddelivery;

import com.ibm.itim.common.ValueObject;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.util.Date;

/**
 * Represents a password retrieval transaction.
 *
 *
 */
public class PasswordTransaction extends ValueObject
{
    private long transactionID;
    private DistinguishedName accountDN;
    /**
     * Set from CREATION_DATE by the manager, which stores it as a string through
     * DateStringConverter.
     */
    private Date creationDate;
    private long processID;
    private long activityID;
    /**
     * Holds the PASSWORD column value as stored; this class neither encrypts nor decrypts it.
     */
    private String encryptedPwd;

    /**
     * Default constructor
     */
    public PasswordTransaction()
    {

    }

    /**
     * Fields are assigned as given with no null checks; the Date is referenced, not copied.
     */
    public PasswordTransaction(long transID, DistinguishedName acctDN, Date creationDate, long pID, long aID, String pwd)
    {
        this.transactionID = transID;
        this.accountDN = acctDN;
        this.creationDate = creationDate;
        this.processID = pID;
        this.activityID = aID;
        this.encryptedPwd = pwd;

    }

    /**
     * @return Returns the transactionID.
     */
    public long getTransactionID()
    {
        return transactionID;
    }
    /**
     * @param aTransactionID The transactionID to set.
     */
    public void setTransactionID(long aTransactionID)
    {
        transactionID = aTransactionID;
    }
    /**
     * @return Returns the accountDN.
     */
    public DistinguishedName getAccountDN()
    {
        return accountDN;
    }
    /**
     * @param aAccountDN The accountDN to set.
     */
    public void setAccountDN(DistinguishedName aAccountDN)
    {
        accountDN = aAccountDN;
    }
    /**
	 * @return Returns the creationDate.
	 */
	public Date getCreationDate() {
		return creationDate;
	}
	/**
	 * @param aDate The creationDate to set.
	 */
	public void setCreationDate(Date aDate) {
		this.creationDate = aDate;
	}
	/**
     * @return Returns the processID.
     */
    public long getProcessID()
    {
        return processID;
    }
    /**
     * @param aProcessID The processID to set.
     */
    public void setProcessID(long aProcessID)
    {
        processID = aProcessID;
    }
    /**
     * @return Returns the activityID.
     */
    public long getActivityID()
    {
        return activityID;
    }
    /**
     * @param aActivityID The activityID to set.
     */
    public void setActivityID(long aActivityID)
    {
        activityID = aActivityID;
    }
    /**
     * @return Returns the encryptedPwd.
     */
    public String getEncryptedPwd()
    {
        return encryptedPwd;
    }
    /**
     * @param aEncryptedPwd The encryptedPwd to set.
     */
    public void setEncryptedPwd(String aEncryptedPwd)
    {
        encryptedPwd = aEncryptedPwd;
    }
}
