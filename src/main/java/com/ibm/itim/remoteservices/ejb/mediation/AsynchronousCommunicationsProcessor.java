package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountFactory;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.system.SystemUser;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.standard.PasswordHistoryItem;

import java.util.Iterator;

/**
 * This class is resposible for processing responses received asynchronously from a
 * service provider.
 */
class AsynchronousCommunicationsProcessor {
	public static PDLogger ajc$interField$com_ibm_itim_remoteservices_ejb_mediation_AsynchronousCommunicationsProcessorEntryExit$__TRC;
    /**
     * Logger for tracing.
     */
    private final static PDLogger traceLogger = JLogUtil.getTraceLogger(AsynchronousCommunicationsProcessor.class);

	/**
	 * Receives the response to a remote request.
     *
	 * @param resourceDN the resource's distinguished name.
	 * @param rr The RequestRecord for the request that is being responded to.
	 * @param result The asynchronous result.
     * @throws RemoteServicesException 
	 */
    void processAsynchronusResponse(DistinguishedName resourceDN, RequestRecord rr, RequestStatus result)
    throws RemoteServicesException {
    	    RequestRecord.Operation operation = null;
    	    try {
    	    	    operation = rr.getOperation();
    	    	    traceLogger.text(Level.DEBUG_MID, this, "processAsynchronusResponse", "Request Record: " + rr + ", Request Status: " + result);
    	    	    ServiceSearch ss = new ServiceSearch();
    	    	    ServiceEntity se = ss.lookup(resourceDN);
    	    	    // Only an asynchronous request whose status is 1 or 3 changes the local store;
    	    	    // for any other type or status nothing is applied, but the connection point
    	    	    // below is still completed.
    	    	    if (rr.getType().equals(RequestRecord.Type.ASYNCHRONOUS_REQUEST) &&
    	    	    	    (result.getStatus() == RequestStatus.SUCCESSFUL ||
    	    	    	    	    result.getStatus() == RequestStatus.SUCCESSFUL_WARNING)) {
    	    	    	    AccountSearch srch = null;
    	    	    	    AccountEntity ae = null;
    	    	    	    Account acct = null;
    	    	    	    if (operation.equals(RequestRecord.Operation.ADD)) {
    	    	    	    	    // Add the account's local attributes
    	    	    	    	    addAccountLocalAttributes(se, rr.getTarget(), (AttributeValues)rr.getData());
    	    	    	    } else if (operation.equals(RequestRecord.Operation.MODIFY)) {
    	    	    	    	    // Apply the modifications in the request record to the account
    	    	    	    	    srch = new AccountSearch();
    	    	    	    	    ae = srch.lookup(rr.getTarget());
    	    	    	    	    modifyAccount(se, ae, (AttributeChanges)rr.getData());
    	    	    	    } else if (operation.equals(RequestRecord.Operation.DELETE)) {
    	    	    	    	    // Delete the account
    	    	    	    	    srch = new AccountSearch();
    	    	    	    	    ae = srch.lookup(rr.getTarget());
    	    	    	    	    ae.remove();
    	    	    	    } else if (operation.equals(RequestRecord.Operation.SUSPEND)) {
    	    	    	    	    // Suspend the account
    	    	    	    	    srch = new AccountSearch();
    	    	    	    	    ae = srch.lookup(rr.getTarget());
    	    	    	    	    // The suspension is made on the directory object and only
    	    	    	    	    // persists through the update that follows.
    	    	    	    	    acct = (Account)ae.getDirectoryObject();
    	    	    	    	    acct.suspend();
    	    	    	    	    ae.update(acct);
    	    	    	    } else if (operation.equals(RequestRecord.Operation.RESTORE)) {
    	    	    	    	    // Restore the account
    	    	    	    	    byte[] newPassword = null;
    	    	    	    	    srch = new AccountSearch();
    	    	    	    	    ae = srch.lookup(rr.getTarget());
    	    	    	    	    acct = (Account)ae.getDirectoryObject();
    	    	    	    	    // For RESTORE the data is an encrypted password or null; null
    	    	    	    	    // restores the account without changing its password.
    	    	    	    	    newPassword = (byte[])rr.getData();
    	    	    	    	    // The account is restored before the new password is set, and
    	    	    	    	    // both reach the store in one update.
    	    	    	    	    acct.restore();
    	    	    	    	    if (newPassword != null) {
    	    	    	    	    	    acct.setPassword(newPassword);
    	    	    	    	    }   
    	    	    	    	    ae.update(acct);
    	    	    	    } else if (operation.equals(RequestRecord.Operation.CHANGE_PASSWORD)) {
    	    	    	    	    // For CHANGE_PASSWORD the data is the encrypted password
    	    	    	    	    // bytes.
    	    	    	    	    changePasswordOnAccount(se, rr.getTarget(), (byte[])rr.getData());	 
    	    	    	    } else {
    	    	    	    	    // An unknown operation is logged only; the request is still
    	    	    	    	    // completed below.
    	    	    	    	    traceLogger.text(Level.DEBUG_MIN, this, "processAsynchronusResponse",
    	    	    	    	    	    "request record operation " + operation + " is unknown");
    	    	    	    }
    	    	    	    
    	    	    } else {
    	    	    	    traceLogger.text(Level.DEBUG_MIN, this, "processAsynchronusResponse",
    	    	    	    	    "request record type " + rr.getType() + " is unknown");
    	    	    }
    	    	    
    	    	    // The connection point is completed only after the local changes succeed; any
    	    	    // exception above skips completion and propagates to the caller.
    	    	    ConnectionPoint cp = rr.getConnectionPoint();
    	    	    cp.complete(result);	    	    	
    	    } catch (ModelCommunicationException cre) {
    	    	    throw new RemoteServicesException(cre.getMessage(), cre);
    	    } catch (ModelCreationException cre) {
    	    	    throw new RemoteServicesException(cre.getMessage(), cre);
		} catch (ObjectNotFoundException cre) {
    	    	    throw new RemoteServicesException(cre.getMessage(), cre);
		} catch (ModelRemoveException cre) {
    	    	    throw new RemoteServicesException(cre.getMessage(), cre);
		}
    }
    
    /**
     * Creates the local account for a person, or a system user if the service
     * is the ITIM service.
     * @param se The ERService representing a remote service.
     * @param personDN The person's distinguished name.
     * @param attributes The attributes belonging to the account.
     */
    private void addAccountLocalAttributes(ServiceEntity se, DistinguishedName personDN, AttributeValues attributes)
    throws ModelCommunicationException, ObjectNotFoundException, ModelCreationException {
    	    traceLogger.text(Level.DEBUG_MAX, this, "addAccountLocalAttributes", "personDN: " + personDN);
    	    Service service = (Service)se.getDirectoryObject();
    	    PersonSearch ps = new PersonSearch();
    	    PersonEntity person = ps.lookup(personDN);
    	    Person person2 = (Person)person.getDirectoryObject();
    	    DistinguishedName tenantDN = person2.getTenantDN();
    	    // The ITIM service gets a system user created in the person's tenant; any other
    	    // service gets an account built from the account profile named in the service profile.
    	    if (service.isEnrole()) {
    	    	    SystemUser user = new SystemUser(attributes);
    	    	    SystemUserFactory factory = new SystemUserFactory();
    	    	    factory.create(tenantDN, person2, service, user);
    	    } else {
	    	    	    // Create the account using the service profile's account profile.
	    	    	    ServiceProfile sp = (ServiceProfile)se.getProfile();
	    	    	    String accountProfileName = sp.getAccountProfileName();
	    	    	    traceLogger.text(Level.DEBUG_MAX, this, "addAccountLocalAttributes", "accountProfileName: " + accountProfileName);
	    	    	    // The account is created from the profile name and the received attribute
	    	    	    // values, then linked to the person and the service.
	    	    	    Account account = new Account(accountProfileName, attributes);
	    	    	    AccountFactory af = new AccountFactory();
	    	    	    af.create(person, se, account);
    	    }
    }

    /**
	 * Changes the password of an account.
	 * @param se The ERService representing the remote service.
	 * @param accountDN the local account to have the password changed.
	 * @param encryptedPassword The encrypted password.
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
	 * @throws RemoteServicesException
	 */
	private void changePasswordOnAccount(ServiceEntity se, DistinguishedName accountDN, byte[] encryptedPassword)
	throws ModelCommunicationException, ObjectNotFoundException, RemoteServicesException {
		AccountSearch accountSearch = new AccountSearch();
		AccountEntity ae = accountSearch.lookup(accountDN);
		Account acct = (Account)ae.getDirectoryObject();
		// The password is wrapped as an erpassword attribute so it passes through the same write
		// check and conversion as modified attributes.
		AttributeValue av = new AttributeValue();
		av.setName("erpassword");
		av.setBytes(encryptedPassword);
		// Get the service's resource info.
        ServiceProviderInformation serviceProviderInfo = readResourceInfo(se);
        // Change the password on the local account.
        if (shouldWriteLocalAttribute(serviceProviderInfo, ae, av)) {
        	    av = convertLocalAttribute(ae, av);
        	    acct.setPassword(av.getBytes());
        }
        // Update the account's historical passwords
        updateHistoricalPasswords(acct, encryptedPassword);
        // Update the local account
		ae.update(acct);
	}

	/**
	 * Converts a local password attribute into the representation required by the local store.
	 * @param ae The AccountEntity read from the local store.
	 * @param av The AttributeValue representing the local password.
	 * @return The local password attribute in the representation required by the local store.
	 */
	private AttributeValue convertLocalAttribute(AccountEntity ae, AttributeValue av) {
		// Only the password attribute is converted, matched case-insensitively; any other
		// attribute is returned as the same object. System users store a hash of the decrypted
		// password, other accounts keep the encrypted bytes.
		if (av.getName().toLowerCase().equals("erpassword")) {
			byte[] encryptedPassword = av.getBytes();
			av = new AttributeValue();
			av.setName("erpassword");
			if (ae instanceof SystemUserEntity) {
				byte[] unencryptedPassword = EncryptionManager.getInstance().decrypt(encryptedPassword);
				byte[] hashedPassword = EncryptionManager.getInstance().hash(unencryptedPassword);
				av.setBytes(hashedPassword);
			} else {
				av.setBytes(encryptedPassword);
			}
		}
		return av;
	}
	
    /**
     * Modifies an account's local attributes.
     * @param se The ERService representing a remote service.
     * @param ae The AccountEntity representing the account.
     * @param modifications The attribute changes to be applied to the account.
     */
    private void modifyAccount(ServiceEntity se, AccountEntity ae, AttributeChanges modifications)
    throws ModelCommunicationException, ObjectNotFoundException, RemoteServicesException {
    	    traceLogger.text(Level.DEBUG_MAX, this, "modifyAccount", "Entry");
    	    Account acct = (Account)ae.getDirectoryObject();
    	    // The provider information is read once and reused for every change in the set.
    	    ServiceProviderInformation serviceProviderInfo = readResourceInfo(se);
    	    AttributeChangeOperation aco = null;
    	    for (AttributeChangeIterator acoItor = modifications.iterator(); acoItor.hasNext();) {
    	    	    aco = acoItor.next();
    	    	    AttributeValue av = null;
    	    	    switch (aco.getModificationAction()) {
				// Action codes 1, 2 and 3 mean add, replace and remove; an unknown code is logged
				// and skipped while the remaining operations are still applied.
				case AttributeChangeOperation.ADD_ACTION: // add
					for (Iterator avItor = aco.getChangeData().iterator(); avItor.hasNext();) {
						av = (AttributeValue)avItor.next();
						if (shouldWriteLocalAttribute(serviceProviderInfo, ae, av)) {
							acct.addAttribute(convertLocalAttribute(ae, av));
						}
					}
					break;
				case AttributeChangeOperation.REPLACE_ACTION: // replace
					for (Iterator avItor = aco.getChangeData().iterator(); avItor.hasNext();) {
						av = (AttributeValue)avItor.next();
						if (shouldWriteLocalAttribute(serviceProviderInfo, ae, av)) {
							replaceLocalAttribute(ae, av);
						}
					}
					break;
				case AttributeChangeOperation.REMOVE_ACTION: // remove
					for (Iterator avItor = aco.getChangeData().iterator(); avItor.hasNext();) {
						av = (AttributeValue)avItor.next();
						// Removed values are converted by the same rules as written ones, so a
						// password value takes its stored form, for example a hash for a system
						// user.
						acct.removeAttribute(convertLocalAttribute(ae, av));
					}
					break;
				default:
					traceLogger.text(Level.DEBUG_MIN, this, "modifyAccount",
						"Invalid ACO modification action: " + aco.getModificationAction());
				}
    	    }
    	    // Add and remove changes are stored together in this single update, after every change
    	    // operation has been processed.
    	    ae.update(acct);
    }

    /**
     * Reads the ServiceProviderInformation from the resource.
     * @param se The ERService representing a remote service.
     * @return the ServiceProviderInformation for the service.
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     * @throws RemoteServicesException
     */
    private ServiceProviderInformation readResourceInfo(ServiceEntity se)
    throws RemoteServicesException, ModelCommunicationException, ObjectNotFoundException {
    	    // Get the resource's info (for this service.)
    	    ServiceProviderInfoLoader loader = new ServiceProviderInfoLoader(se);
    	    return  loader.getServiceProviderInfo();
    }
    
    /**
     * Replaces the value of a local attribute.
     * @param ae The AccountEntity representing the account.
     * @param av The AttributeValue to be replaced.
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     */
    private void replaceLocalAttribute(AccountEntity ae, AttributeValue av)
    throws ModelCommunicationException, ObjectNotFoundException {
	    Account acct = (Account)ae.getDirectoryObject();
    	    // For a system user the eruid value is added; otherwise the attribute is replaced.
    	    if (ae instanceof SystemUserEntity && av.getName().equalsIgnoreCase("eruid")) {
    	    	    acct.addAttribute(convertLocalAttribute(ae, av));
    	    } else {
    	    	    acct.setAttribute(convertLocalAttribute(ae, av));
    	    }
    	    // Each replaced value is stored at once, one update per value, before modifyAccount's
    	    // own final update.
    	    ae.update(acct);
    }
    
    /**
     * Determines whether an attribute should be written to the local account.
     * A password is written for system users, or when the provider is configured
     * to store account passwords; all other attributes are always written.
     */
    private boolean shouldWriteLocalAttribute(ServiceProviderInformation serviceProviderInfo, AccountEntity ae, AttributeValue av) { 
        boolean saveFlag = true;
        // A password is written for a system user, or when the provider stores account passwords;
        // any other attribute is always written.
        if (av.getName().toLowerCase().equals("erpassword")) {
        	    if (ae instanceof SystemUserEntity) {
        	    	// Save the password on the user.
        	    	saveFlag = true;
        	    } else if (serviceProviderInfo.isStoreAccountPassword()) {
        	    	// Save the password if the resource is configured to do so.
        	    	saveFlag = true;
        	    } else { 
        	    	saveFlag = false;
        	    }
        }
        
        return saveFlag;
    }
  
	/**
     * Updates the historical passwords of an account.
	 * @param acct The Account whos historical passwords will be updated.
	 * @param encryptedPassword The byte[] representation of the password.
	 */
	private void updateHistoricalPasswords(Account acct, byte[] encryptedPassword)
	throws ModelCommunicationException, ObjectNotFoundException {
		// Decrypt the password.
    	    byte[] unencryptedPassword = EncryptionManager.getInstance().decrypt(encryptedPassword);
    	    // Reverse the bytes of the password.
    	    byte[] reversedPassword = new byte[unencryptedPassword.length];
    	    // The reversed copy holds the bytes in opposite order, so "abc" becomes "cba"; an
    	    // empty password gives two empty arrays.
    	    for (int i=0; i < unencryptedPassword.length; ++i) {
    	    	    reversedPassword[i] = unencryptedPassword[unencryptedPassword.length - i - 1]; 
    	    }
    	    // Hash the bytes.
    	    byte[] hashedPassword = EncryptionManager.getInstance().hash(unencryptedPassword);
    	    byte[] reveresedHashedPassword = EncryptionManager.getInstance().hash(reversedPassword);
    	    // Save the historical password.
    	    acct.addHistoricalPassword(new PasswordHistoryItem(hashedPassword, reveresedHashedPassword));
	}
   
}
