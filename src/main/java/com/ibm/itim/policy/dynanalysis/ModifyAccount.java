package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.dataservices.model.DistinguishedName;

import java.io.Serializable;

/**
 * The ModifyAccount represents a modify operation on an existing account.
 * 
 */
public class ModifyAccount implements IAccountAction, Serializable {

    /**
     * Null until setChanges is called. toString then prints "null" for the changes.
     */
    private AttributeChanges changes = null;

    private AccountCompliance accountCompliance = null;

    /** The DN of a custom provisioning process that is associated with this modification in the assignment attribute of an active provisioning policy. */ 
    private DistinguishedName customProcessDN = null;

    /**
     * Returns the attribute changes that should be applied to the account.
     * 
     * @return modify account changes
     */
    public AttributeChanges getChanges() {
        return changes;
    }

    /**
     * Sets the attribute changes that should be applied to the account.
     * 
     * @param changes the modify account changes
     */
    public void setChanges(final AttributeChanges changes) {
        this.changes = changes;
    }

    /** 
     * returns the modify account action
     */
    public int getActionType() {
        // The same code for every instance, whatever changes or compliance it holds.
        return MODIFY;
    }

    /**
     * returns the DN of a custom process defined in the assignment attribute of the active provisioning policy
     * 
     * @return Distingished name of custom provisioning process
     */
    public DistinguishedName getCustomProcessDN() {
        return customProcessDN;
    }

    /**
     * sets the DN of a custom process defined in the assignment attribute ot the active provisioning policy
     * 
     * @param customProcessDN the custom process DN
     */
    public void setCustomProcessDN(final DistinguishedName customProcessDN) {
        this.customProcessDN = customProcessDN;
    }
    
    /**
	 * Sets the AccountCompliance object.
	 * 
	 * @param compliance
	 *            an AccountCompliance object that represents the compliance
	 *            result of the provisioning policies that apply to the account.
	 * 
	 */
	public void setAccountCompliance(final AccountCompliance compliance) {
		this.accountCompliance = compliance;
	}
    
    /**
     * Returns the AccountCompliance object that was set as a result of
     * testing the account against the compliance rules defined in the provisioning policies.
     * 
     * @return AccountCompliance object
     */
	public AccountCompliance getAccountCompliance() {
		return accountCompliance;
	}
	
	/**
	 * Returns "true" if the account compliance requires revoking attribute changes.
	 * 
	 * @return boolean
	 */
	public boolean hasRevokingChanges() {
		//empty changes imply no changes
		AttributeChanges revokingChanges = accountCompliance.getRequiredRevokingChanges();
		// setAccountCompliance must have been called first, otherwise accountCompliance is null
		// and this throws NullPointerException. A null change set and an empty one both count as
		// having no revoking changes.
		if (revokingChanges!=null && revokingChanges.size()>0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
     * Returns this object as <code>String</code>. 
     * 
     * @return a human readable string representation of this object.
     */
    public String toString() { 
        StringBuffer buff = new StringBuffer();
        buff.append("\nModify account action:");
        buff.append("\nattribute changes: "); //$NON-NLS-1$
        buff.append(changes);

        // The custom process line is left out entirely when no DN was set.
        if (customProcessDN!=null) {
        	buff.append("\ncustom process DN: "); //$NON-NLS-1$
        	buff.append(customProcessDN);
        }
        return buff.toString();
    }
}
