package com.ibm.itim.apps.ejb.organization;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.exception.NoAccountToRestoreException;
import com.ibm.itim.apps.exception.OrgManagementAuthorizationException;
import com.ibm.itim.apps.exception.RoleChangeNotAllowed;
import com.ibm.itim.apps.provisioning.PasswordRuleException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Person;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Business methods of the person manager session EJB.
 */
public interface PersonManagerBusinessMethods {
    /**
     * Retrieves the person specified by the given dn parameter.
     * 
     * @param authObject The encapsulated current session authentication object.
     * @param dn The distinguished name of the person to be retrieved from the directory
     *            infrastructure.
     * @return The person object with the given distinguished name.
     * @exception AppProcessingException
     * @exception ApplicationException
     */
    public Person getPerson(AuthenticationObject authObject, DistinguishedName dn)
            throws AppProcessingException, ApplicationException, java.rmi.RemoteException;

    /**
     * Used to add a person to the given organization.
     * 
     * @param authObject an authentication object.
     * @param person is a person model.
     * @param orgDN the dn of the parent container which the person will be created on.
     * @param validateDate is an effective date on which the account is validated.
     * @exception AppProcessingException
     */
    public long addPerson(AuthenticationObject authObject, Person person,
            DistinguishedName orgDN, Date validateDate) throws java.rmi.RemoteException,
            AppProcessingException, RoleChangeNotAllowed, SchemaViolationException,
            ApplicationException;

    /**
     * quick method to add a person and add their password in one step. This is used only when
     * user's registering themselves.
     * 
     * @throws AppProcessingException
     */
    public long selfRegisterPerson(Person person, String password, Date validateDate)
            throws java.rmi.RemoteException, AppProcessingException,
            SchemaViolationException;

    /**
     * Marking a collection of people for deletion
     * 
     * @param authObject an authentication object.
     * @param dns is a collection of distinguished names of people.
     * @param validateDate the date when this function is valid.
     * @param isSystemAdmin boolean the authenticated user is System Administrator
     * @return long
     * @exception AppProcessingException
     */
    public long deletePeople(AuthenticationObject authObject, Collection dns,
            Date validateDate, boolean isSystemAdmin) throws java.rmi.RemoteException,
            AppProcessingException, OrgManagementAuthorizationException, ApplicationException;

    /**
     * To modify a person.
     * 
     * @param authObject an authentication object.
     * @param toPerson is a person.
     * @param validateDate is an effective date on which the account is validated.
     * @exception AppProcessingException
     * @return long
     */
    public long modifyPerson(AuthenticationObject authObject, Person toPerson,
            Date validateDate) throws java.rmi.RemoteException, AppProcessingException,
            RoleChangeNotAllowed, SchemaViolationException, ApplicationException;

    /*
     * To suspend a collection of people.
     * 
     * @param authObject an authentication object.
     * @param dns is a collection of distinguished names.
     * @param validateDate is an effective date on which the account is validated.
     * @param isSystemAdmin is boolean for whether the authenticated user is System Administrator.
     * @exception AppProcessingException
     * @return long
     */
    public long suspendPeople(AuthenticationObject authObject, Collection dns,
            Date validateDate, boolean isSystemAdmin) throws java.rmi.RemoteException,
            AppProcessingException, ApplicationException;

    /**
     * Check if the person needs a password to restore person with account in ITIM.
     * 
     * @param authObject authentication object.
     * @param personDN distinguished name of the person to be restored.
     * @return <code>PwdReqInfo</code> describing whether a password is required.
     * @exception NoAccountToRestoreException
     * @exception ApplicationException
     */
    public PwdReqInfo validateResorePersonWithAccount(AuthenticationObject authObject,
            DistinguishedName personDN) throws NoAccountToRestoreException,
            PasswordRuleException, ApplicationException, java.rmi.RemoteException;

    /**
     * To restore a collection of previously deleted or suspended people.
     * 
     * @param authObject an authentication object.
     * @param dns is a collection of distinguished names.
     * @param validateDate is an effective date on which the account is validated.
     * @param isSystemAdmin is boolean for whether the authenticated user is System Administrator.
     * @exception AppProcessingException
     * @return long
     */
    public long restorePeople(AuthenticationObject authObject, Collection dns,
            Date validateDate, boolean isSystemAdmin) throws java.rmi.RemoteException,
            AppProcessingException, ApplicationException;

    /**
     * To restore a collection of previously deleted or suspended people.
     * 
     * @param authObject an authentication object.
     * @param dns is a collection of distinguished names.
     * @param validateDate is an effective date on which the account is validated.
     * @param isSystemAdmin is boolean for whether the authenticated user is System Administrator.
     * @param initialPassword is person's initialPassword.
     * @exception AppProcessingException
     * @return long
     */
    public long restorePeople(AuthenticationObject authObject, Collection dns,
            Date validateDate, boolean isSystemAdmin, String initialPassword)
            throws java.rmi.RemoteException, AppProcessingException,
            ApplicationException;

    /**
     * To transfer a person from one organization to another.
     * 
     * @param authObject an authentication object.
     * @param fromDN is the DN of the original organization from which the person is transferred.
     * @param toDN the DN of the target organization to which the person is transferred.
     * @param validateDate is an effective date on which the account is validated.
     * @exception AppProcessingException
     * @return long
     */
    public long transferPeople(AuthenticationObject authObject, DistinguishedName fromDN,
            DistinguishedName toDN, Date validateDate) throws java.rmi.RemoteException,
            AppProcessingException, ApplicationException;

    /**
     * To transfer a collection of people to a new organization.
     * 
     * @param authObject an authentication object.
     * @param dns is a collection of distinguished names.
     * @param toDN the targeted organization.
     * @param validateDate is an effective date on which the account is validated.
     * @exception AppProcessingException
     * @return long
     */
    public long transferPeople(AuthenticationObject authObject, DistinguishedName toDN,
            Collection dns, Date validateDate) throws java.rmi.RemoteException,
            AppProcessingException, ApplicationException;

    /**
     * Checks whether the given people may only be transferred to the root organization.
     * 
     * @param authObject an authentication object.
     * @param dns is a collection of distinguished names.
     * @return boolean
     * @exception AppProcessingException
     */
    public boolean isTransferAllowedToRootOrgOnly(AuthenticationObject authObject, Collection dns)
            throws java.rmi.RemoteException, AppProcessingException;

    /**
     * Gets the list of callers who aren't allowed to transfer from the specified organizational
     * units that are not the destination.
     * 
     * @param authObject an authentication object.
     * @param fromDN the DN of the original organization from which the person is transferred.
     * @param toDN the DN of the target organization to which the person is transferred.
     * @param dns the DN of the people or Organizational container
     * @param type allowed type. USER_ALLOWED or CONTAINER_ALLOWED
     * @return the list of callers who aren't allowed to transfer at the specified organization
     *         units
     * @exception AppProcessingException
     */
    public Collection checkTransferToRootOrgAllowed(AuthenticationObject authObject,
            DistinguishedName fromDN, DistinguishedName toDN, Collection dns, String type)
            throws java.rmi.RemoteException, AppProcessingException;

    /**
     * Gets the list of callers who aren't allowed to transfer to the specified organizational units
     * 
     * @param authObject is an authentication object.
     * @param toDN the DN of the targeted organizational unit
     * @param dns the DN of the people or container
     * @param type allowed type. USER_ALLOWED or CONTAINER_ALLOWED
     * @return The list of people who can't be transferred at the specified organization units
     * @exception AppProcessingException
     * @exception ApplicationException
     */
    public Collection checkTransferToAllowed(AuthenticationObject authObject,
            DistinguishedName toDN, Collection dns, String type)
            throws java.rmi.RemoteException, AppProcessingException, ApplicationException;

    /**
     * Move a collection of people to the root_organization.
     * 
     * @param authObject is an authentication object.
     * @param dns is a collection of distinguished names.
     * @exception AppProcessingException
     * @return long
     */
    public long transferPeopletoRootOrg(AuthenticationObject authObject, Collection dns,
            Date validateDate) throws java.rmi.RemoteException, AppProcessingException,
            ApplicationException;

    /**
     * To find the unique user's organization DN given a user's profile principal name.
     * 
     * @param personProfilePrincipalName is the user's profile principal name.
     * @exception AppProcessingException
     * @return the DN of the user's organization unit.
     */
    public DistinguishedName getPersonOrganizationDN(AuthenticationObject authObject, String personProfilePrincipalName)
            throws AppProcessingException, java.rmi.RemoteException;

    /**
     * Finds the types of people allowed to be added by the user.
     * 
     * @param authObject an authentication object.
     * @param dn the distinguished name of a person from which parent container name will be
     *            retrieved.
     * @param targetObject the entity which will be getting the allowed profiles.
     * @return the collection of profiles.
     */
    public Collection getTypesOfPeopleForAdd(AuthenticationObject authObject,
            DistinguishedName dn, DistinguishedName targetObject) throws java.rmi.RemoteException,
            ApplicationException;

    /**
     * Finds the list of people allowed to be managed by local admin (authenticated user).
     * 
     * @param authObject an authentication object.
     * @param dns is the given collection of distinguished names.
     * @param operation is the type of actions including ADD, DELETE, MODIFY, etc.
     * @return the collection of filtered distinguished names from the given collection. The dns
     *         returned are allowed to be managed by the given user.
     * @exception AppProcessingException
     * @exception ApplicationException
     */
    public Collection checkAuthorization(AuthenticationObject authObject,
            Collection dns, String operation) throws AppProcessingException,
            ApplicationException, java.rmi.RemoteException;

    /**
     * Gets map of person's names for the person.
     * 
     * @param authObject an authentication object.
     * @param targets DNs of the people or groups whose names are desired.
     * @return a map of with key DistinguishedName, value Person name object.
     * @exception ApplicationException thrown for any unexpected failure
     */
    public Map getPersonNames(AuthenticationObject authObject, Collection targets)
            throws java.rmi.RemoteException, ApplicationException;

    /**
     * Like getPersonNames, this takes a collection of target DNs and returns a Map built from
     * them. No javadoc describes what the map values hold.
     */
    public Map getBusinessUnit(AuthenticationObject authObject, Collection targets)
            throws java.rmi.RemoteException, ApplicationException;

    /**
     * Tells whether people are suspended and restored together with their accounts.
     * 
     * @param authObject an authentication object.
     * @exception ApplicationException
     */
    public Boolean isSuspendRestoreWithAccount(AuthenticationObject authObject)
            throws java.rmi.RemoteException, ApplicationException;

    /**
     * Checks whether the user is a domain administrator.
     * 
     * @param authObject an authentication object.
     * @param userDn the distinguished name of the user to be checked.
     * @param orgDn the distinguished name of the target domain context to be check
     * @return true if the user is domain administrator.
     * @exception ApplicationException -- unexpected failure
     */
    public boolean isDomainAdmin(AuthenticationObject authObject,
            DistinguishedName userDn,
            DistinguishedName orgDn)
            throws java.rmi.RemoteException, ApplicationException;

    /**
     * Gets the list of people with the given first and last name
     * 
     * @param authObject an authentication object
     * @param dn DistinguishedName of the organization container
     * @param firstname of the person to search
     * @param lastname of the person to search
     * @param isCritical whether to use exact search or a substring search
     * @return Collection of people matching the search criteria
     */
    public Collection getPeopleByName(AuthenticationObject authObject,
            DistinguishedName dn,
            String firstname,
            String lastname,
            boolean isCritical) throws java.rmi.RemoteException,
            AppProcessingException;

}
