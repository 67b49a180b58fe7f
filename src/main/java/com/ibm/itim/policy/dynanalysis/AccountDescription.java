package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;

/**
 * This class contains information about an account of interest. 
 * Examples of an account of interest: orphaned accounts, suspended accounts. 
 * The information includes which service the account belongs to, which person owns the account, 
 * and the status of the account.
 *
 */
public class AccountDescription implements Serializable
{	
	private DistinguishedName serviceDN = null;
	private DistinguishedName ownerDN = null;
	
	private String serviceName = null;
	private String uid = null;
	
	private String owner = null;
	
	private DistinguishedName accountDN = null;
	
	/**
	 * -1 means no status has been set. The meaning of other values is given by the callers.
	 */
	private int status = -1;
	
	public String getOwner() {
		return owner;
	}

	public DistinguishedName getOwnerDN() {
		return ownerDN;
	}

	public String getUid() {
		return uid;
	}

	public String getServiceName() {
		return serviceName;
	}

	public DistinguishedName getServiceDN() {
		return serviceDN;
	}

	public AccountDescription() {
		super();
	}
	
	/**
	 * Sets the DistinguishedName  of the owner of this account.
	 */
	public void setOwnerDN(DistinguishedName ownerDN) {
		this.ownerDN = ownerDN;
	}
	
	/**
	 * Sets the name of the account owner.
	 */
	public void setOwnerName(String owner) {
		this.owner = owner;
	}
	
	/**
	 * Sets the service DistinguishedName  this account belongs to.
	 */
	public void setServiceDN(DistinguishedName serviceDN) {
		this.serviceDN = serviceDN;
	}
	
	/**
	 * Sets the service name for this account.
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
	/**
	 * Sets the uid of this account.
	 */
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	/**
	 * Returns the DistinguishedName of this account.
	 */
	public DistinguishedName getAccountDN() {
		return accountDN;
	}

	/**
	 * Sets the DistinguishedName of this account.
	 */
	public void setAccountDN(DistinguishedName accountDN) {
		this.accountDN = accountDN;
	}

	/**
	 * Returns the status of this account.
	 */
	public int getAccountStatus() {
		return status;
	}

	/**
	 * Sets the status of this account.
	 */
	public void setAccountStatus(int status) {
		this.status = status;
	}

	/**
	 * Returns a string representation of this object. 
	 */
	public String toString() {
		// Each field that is set goes on its own line with a leading newline, so an empty object
		// prints as "".
		StringBuffer buff = new StringBuffer();
		
		if (uid != null) {
			buff.append("\nuid: ");
			buff.append(uid);
		}
		if (accountDN != null) {
			buff.append("\naccount DN: ");
			buff.append(accountDN);
		}
		if (owner != null) {
			buff.append("\nowner name: ");
			buff.append(owner);
		}
		if (ownerDN != null) {
			buff.append("\nowner DN: ");
			buff.append(ownerDN);
		}
		if (serviceName != null) {
			buff.append("\nservice name: ");
			buff.append(serviceName);
		}
		if (serviceDN != null) {
			buff.append("\nservice DN: ");
			buff.append(serviceDN);
		}
		return buff.toString();
}
}
