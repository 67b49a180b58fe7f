package com.ibm.itim.apps.ejb.account;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.exception.EnRoleManagerException;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.HostedServiceEntity;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.policy.PasswordPolicyAuthority;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.ProvisioningPolicyAuthority;
import com.ibm.itim.policy.dynanalysis.AccountAuthority;
import com.ibm.itim.policy.dynanalysis.AnalysisError;
import com.ibm.itim.policy.dynanalysis.NewAccountEnforcement;
import com.ibm.itim.policy.dynanalysis.PolicyAnalysisException;
import com.ibm.itim.policy.dynanalysis.ProvisionAccount;
import com.ibm.itim.util.Response;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class AccountManagerBean extends SessionBeanBase
implements AccountManagerConstants
{

    /**
     * Returns the subset of accountCol the signed-in user may perform the action on. The result is
     * empty when the token does not verify or when any argument is null or empty. Elements must be
     * DistinguishedName, otherwise a ClassCastException is wrapped as an application exception.
     */
    public Collection checkAccountAccess(AuthenticationObject signedToken,
                                         Object [] accountCol,
                                         String action)
    throws EnRoleManagerException, ApplicationException{
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        if( userDN == null
            || accountCol == null
            || accountCol.length == 0
            || action == null
        )
        {
            Collection allowedAccounts = new Vector(0);
            return allowedAccounts;
        }

        Collection allowedAccounts = new Vector(accountCol.length);
        DistinguishedName acctDN = null;
        AccountEntity acctEntity = null;
        DirectoryObjectEntity parent = null;
        String customClass = null;
        String methodName = "checkAccountAccess";
        try{
            AccessAuthority accessAuthority = new AccessAuthority();
            SystemUserEntity sysUserEntity = new SystemUserSearch().lookup(userDN);
            for (int i = 0; i < accountCol.length; i++) {
                acctDN = (DistinguishedName) accountCol[i];
                acctEntity = searchAccount(acctDN);
                parent = acctEntity.getParent();
                customClass = acctEntity.getProfile().getCustomClass();

                if(!accessAuthority.isClassOperationAllowed(sysUserEntity, parent, customClass, action)){
                    continue;
                }
                // A restore sets a new password, so the class-level permission alone is not
                // enough; write access to erpassword on the account is also required.
                if(action.equals("restore")){
                    if(accessAuthority.isAttributeOperationAllowed(sysUserEntity, acctEntity, "erpassword", "w")){
                        allowedAccounts.add(acctDN);
                    }
                    else{
                        continue;
                    }
                }
                else {
                    allowedAccounts.add(acctDN);
                }
            }
        }
        catch (EnRoleManagerException erme) {
            throw erme;
        } catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (ModelIntegrityException mie) {
            throw traceAndCreateAppException(mie, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }

        return allowedAccounts;
    };


    /**
     * Returns the accounts that are non-compliant, meaning a compliance value other than 1, and
     * whose service enforcement action is 1 or 2. Accounts that cannot be read are also reported
     * as non-compliant rather than aborting the whole batch. The signer's returned DN is ignored,
     * so the token is checked but the caller's identity is not used for authorization.
     */
    public Collection checkAccountsAreCompliant(AuthenticationObject signedToken,
                                                Collection accountDNs)
    throws ApplicationException, AppProcessingException, RemoteException{
        String methodName = "checkAccountsAreCompliant";
        PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken);
        Vector notCompliant = new Vector<DistinguishedName>(0);
        if(accountDNs == null){
            return notCompliant;
        }
        Iterator it = accountDNs.iterator();
        while(it.hasNext()){
            DistinguishedName accountDN = (DistinguishedName) it.next();
            try{
                AccountEntity acctEntity = searchAccount(accountDN);
                Account account = (Account) acctEntity.getDirectoryObject();
                int compliance = account.getCompliance();
                if( compliance != 1 ){
                    ServiceEntity serviceEntity = acctEntity.getService();
                    Service service = (Service) serviceEntity.getDirectoryObject();
                    int enforceAction = getEnforcementAction(signedToken, service);
                    if(enforceAction == 1 ||
                                    enforceAction == 2){
                        notCompliant.add(accountDN);
                    }
                }
            } catch (ModelCommunicationException mce) {
                this.traceException(methodName, mce, mce.getMessageId());
                this.logError(methodName, mce);
                notCompliant.add(accountDN);
            } catch (ObjectNotFoundException onfe) {
                this.traceException(methodName, onfe, onfe.getMessageId());
                this.logError(methodName, onfe);
                notCompliant.add(accountDN);
            }
        }
        return notCompliant;
    }




    /**
     * Returns the account directory objects the user may view. Owned accounts need "search"
     * permission on the account class. Orphan accounts instead need "reconcile" permission on the
     * service's profile class, since they are reached through reconciliation. Denied accounts are
     * traced and left out. A null accountDNs surfaces as a wrapped NullPointerException.
     */
    public Collection getAuthorizedAccountDirectoryObjects (AuthenticationObject signedToken,
                                                       Collection accountDNs)
    throws RemoteException, ApplicationException{
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);
        Collection accounts = new Vector();
        DistinguishedName acctDN = null;
        Account acct = null;
        AccountEntity acctEntity = null;
        DirectoryObjectEntity parent = null;
        String customClass = null;
        String methodName = "getAuthorizedAccountDirectoryObjects";

        try {
            Iterator i = accountDNs.iterator();
            while(i.hasNext()){
                acctDN = (DistinguishedName) i.next();
                acctEntity = searchAccount(acctDN);
                acct = (Account) acctEntity.getDirectoryObject();
                parent = acctEntity.getParent();
                customClass = acctEntity.getProfile().getCustomClass();
                SystemUserEntity sysUserEntity = new SystemUserSearch().lookup(userDN);
                AccessAuthority accessAuth = new AccessAuthority();
                if(!acctEntity.isOrphan()){
                    if(accessAuth.isClassOperationAllowed(sysUserEntity,
                                              parent,
                                              customClass, "search")){
                                accounts.add(acct);
                    }
                    else{
                        this.traceText(methodName, "ACCESS NOT ALLOWED TO VIEW THE ACCOUNT: " + acct.getName());
                    }
                }
                else{
                    customClass = acctEntity.getService().getProfile().getCustomClass();
                    if(accessAuth.isClassOperationAllowed(sysUserEntity, parent, customClass, "reconcile")){
                        accounts.add(acct);
                    }
                    else{
                        this.traceText(methodName, "ACCESS NOT ALLOWED TO VIEW THE ACCOUNT: " + acct.getName());
                    }
                }
            }
        }
        catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (ModelIntegrityException mie) {
            throw traceAndCreateAppException(mie, methodName);
        } catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        return accounts;
    }


    /**
     * check if the ITIM Manager is being deleted or suspended
     *
     * @param acctEntity
     * @param action
     * @throws EnRoleManagerException
     * @throws ApplicationException
     */
    private void checkDeletingSuspendingEnroleManager(AccountEntity acctEntity, String action)
    throws EnRoleManagerException, ApplicationException{
        if(!action.equals("remove") && !action.equals("suspend")){
            return;
        }

        String methodName = "checkDeletingSuspendingEnroleManager";
        try{
            ServiceEntity serviceEntity = acctEntity.getService();
            Service service = (Service) serviceEntity.getDirectoryObject();
            if(!service.isEnrole()){
                return;
            }
            Account account = (Account) acctEntity.getDirectoryObject();
            if(account.getUserId().equalsIgnoreCase("ITIM Manager")){
                if(action.equalsIgnoreCase("remove")){
                    throw new EnRoleManagerException("com.ibm.itim.apps.exception.EnRoleManagerException.CANNOT_DELETE");
                }
                else{
                    throw new EnRoleManagerException("com.ibm.itim.apps.exception.EnRoleManagerException.CANNOT_SUSPEND");
                }
            }

        }
        catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }

    }



    // Return a string representation of the attribute names and changes
    // of the passed AttributeChangeOperation, one attribute per line.
    private String attrChangeOpToString (AttributeValues originalAttrVals,
                                         AttributeChangeOperation attrChangeOp) {

        StringBuffer sb = new StringBuffer();
        int modAction;
        String attrName;
        Collection attrValCol, attrVals;

        modAction = attrChangeOp.getModificationAction();
        attrValCol = attrChangeOp.getChangeData();
        Iterator i = attrValCol.iterator();
        while (i.hasNext()) {
           AttributeValue attrVal = (AttributeValue) i.next();
           attrName = attrVal.getName();
           attrVals = attrVal.getValues();
           sb.append(attrName);
           if (modAction == 1) {
                sb.append(":: + ");
           } else if (modAction == 3) {
                sb.append(":: - ");
           } else if (modAction == 2) {
                sb.append(":: ");
                AttributeValue originalAttrVal = originalAttrVals.get(attrName);
                if(originalAttrVal != null){
                    Collection originalValCol = originalAttrVal.getValues();
                    sb.append(originalValCol.toString());
                }
                sb.append(" -> ");
            }
            sb.append(attrVals.toString());
            if(i.hasNext()){
                sb.append("\n");
        }
        }
        return sb.toString();
    }


    /**
     * Returns an empty string, not null, when the service has no ServiceProfile.
     */
    private String getAccountProfileName(DistinguishedName serviceDN)
    throws RemoteException, ApplicationException{
        String accountProfileName = "";
        String methodName = "getAccountProfileName";
        try{
            ServiceEntity serviceEntity = new ServiceSearch().lookup(serviceDN);
            ServiceProfile serviceProfile = getServiceProfile(serviceEntity);
            if(serviceProfile != null){
                accountProfileName = serviceProfile.getAccountProfileName();
            }
        } catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        return accountProfileName;
    }


    /**
     * Hosted services carry their own hosted service profile, which takes the place of the
     * entity's ordinary profile. A profile that is not a ServiceProfile yields null.
     */
    private ServiceProfile getServiceProfile (ServiceEntity serviceEntity) throws
                                                                          ModelCommunicationException,
                                                                          ObjectNotFoundException {
        if (serviceEntity == null) {
            return null;
        }
        ObjectProfile objProfile = null;

        if (serviceEntity instanceof HostedServiceEntity) {
            objProfile = ((HostedServiceEntity) serviceEntity).
                                               getHostedServiceProfile();
        } else {
            objProfile = serviceEntity.getProfile();
        }
        if (objProfile instanceof ServiceProfile) {
            return (ServiceProfile) objProfile;
        }
        return null;
    }


    /**
     * Returns the attribute defaults from the provisioning policy for a new account of this person
     * on this service. A policy analysis error is raised as an application exception, and a null
     * value set becomes an empty list.
     */
    public Collection createDefaultParameters(AuthenticationObject signedToken,
                                              DistinguishedName serviceDN,
                                              DistinguishedName personDN)
                                       throws RemoteException, ApplicationException {
        PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken);
        String methodName = "createDefaultParameters";
        try {
            PersonEntity personEntity = new PersonSearch().lookup(personDN);
            ServiceEntity serviceEntity = new ServiceSearch().lookup(serviceDN);
            NewAccountEnforcement nae = AccountAuthority.analyzeEnforcementForNewAccount(serviceEntity, personEntity);

            Collection serviceAttributeDefaults = null;

            if (nae.isError()) {
               AnalysisError error = nae.getAnalysisError();
               throw createAppExceptionFromPolicyError(methodName,error);
            }

            ProvisionAccount pa = nae.getProvisionAction();
            AttributeValues avs = pa.getAttributeValues();

            //Collection of AttributeValue objects
            serviceAttributeDefaults = avs.values();
            if(serviceAttributeDefaults == null) {
                serviceAttributeDefaults = new ArrayList<AttributeValue>();
            }
            return serviceAttributeDefaults;
        } catch (PolicyAnalysisException pape) {
            throw traceAndCreateAppException(pape, methodName);
        } catch (ModelIntegrityException uoe) {
            throw traceAndCreateAppException(uoe, methodName);
        } catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
    }


    /**
     * Validates the candidate password against the service's password policy. The person's name
     * and the proposed user ID are passed so that rules referring to them can be applied.
     */
    public Response isPasswordCompliant(AuthenticationObject signedToken,
                                      String newPassword,
                                      DistinguishedName serviceDN,
                                      String userID,
                                      DistinguishedName personDN)
                                      throws ApplicationException{
        PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken);
        PasswordPolicyAuthority passwordPolicyAuthority = null;
        PersonSearch personSearch = null;
        ServiceSearch serviceSearch = null;
        PersonEntity personEntity = null;
        ServiceEntity serviceEntity = null;
        HashMap attributes = new HashMap();
        String methodName = "isPasswordCompliant";
        
        try {
          personSearch = new PersonSearch();
          personEntity = personSearch.lookup(personDN);
          serviceSearch = new ServiceSearch();
          serviceEntity = serviceSearch.lookup(serviceDN);
          
          return checkPassword(personEntity, serviceEntity, newPassword, userID);

        } catch (ObjectNotFoundException onfe) {
          throw traceAndCreateAppException(onfe, methodName);
        } catch (ModelCommunicationException mce) {
          throw traceAndCreateAppException(mce, methodName);
        } catch (PolicyAuthorityException pae) {
          throw traceAndCreateAppException(pae, methodName);
        } catch (RuntimeException e) {
          throw traceAndCreateAppException(e, methodName);
        }
        
    }

    private Response checkPassword(PersonEntity personEntity,
                                   ServiceEntity serviceEntity,
                                   String newPassword,
                                   String userID)
        throws PolicyAuthorityException
    {
      HashMap attributes = new HashMap();
      Person person = (Person)personEntity.getDirectoryObject();
      String personName = person.getName();

      attributes.put("name", personName);
      attributes.put("uid", userID);

      PasswordPolicyAuthority passwordPolicyAuthority = new PasswordPolicyAuthority();
      return passwordPolicyAuthority.checkPassword(serviceEntity, newPassword, attributes);
    }


    public Collection getPrerequisites(AuthenticationObject signedToken,
                                       DistinguishedName serviceDN,
                                       DistinguishedName personDN)
    throws RemoteException, ApplicationException{
        PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken);
        Collection servicePrerequisiteNames = new Vector();
        Collection acctEntities = null;
        String methodName = "getPrerequisites";

        try {
          acctEntities = new AccountSearch().searchByOwner(personDN);
          ServiceSearch serviceSearch = new ServiceSearch();
          ServiceEntity serviceEntity = serviceSearch.lookup(serviceDN);

          DistinguishedName prereqSDN = getPrerequisite(serviceEntity);
          boolean accountPresent = isAccountPresent(prereqSDN, acctEntities);
          // Follows the chain of first prerequisites, recording service names until it reaches a
          // service the person already has an account on, or the end of the chain. The starting
          // service itself is never added. For example, with the chain C -> B -> A and an existing
          // account only on A, the result is [B]. A cycle in which the person has no account on
          // any service would loop forever.
          while(prereqSDN != null && accountPresent == false){
              serviceEntity = serviceSearch.lookup(prereqSDN);
              servicePrerequisiteNames.add(serviceEntity.getDirectoryObject().getName());
              prereqSDN = getPrerequisite(serviceEntity);
              accountPresent = isAccountPresent(prereqSDN, acctEntities);
          }

        } catch (ModelCommunicationException mce) {
          throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
          throw traceAndCreateAppException(onfe, methodName);
        } catch( RuntimeException e ){
          throw traceAndCreateAppException(e, methodName);
        }
        return servicePrerequisiteNames;
    }

    private boolean isAccountPresent(DistinguishedName serviceDN, Collection acctEntities)
                throws ApplicationException {
        String methodName = "isAccountPresent";
        try{
            DistinguishedName aServiceDN = null;
            Iterator i = acctEntities.iterator();
            while(i.hasNext()){
                AccountEntity acctEntity = (AccountEntity) i.next();
                ServiceEntity serviceEntity = acctEntity.getService();
                aServiceDN = serviceEntity.getDistinguishedName();
                // A null serviceDN means the end of the prerequisite chain, and it is treated as
                // "not present" so the caller's loop stops on the prereqSDN check instead.
                if(serviceDN != null && serviceDN.equals(aServiceDN)){
                    return true;
                }
            }
        } catch (ModelCommunicationException mce) {
          throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
          throw traceAndCreateAppException(onfe, methodName);
        } catch( RuntimeException e ){
          throw traceAndCreateAppException(e, methodName);
    }
        return false;
    }

    /**
     * Only the first prerequisite in iteration order is used; any others are ignored. Returns null
     * when there are none.
     */
    private DistinguishedName getPrerequisite(ServiceEntity serviceEntity)
                throws ApplicationException {
        String methodName = "getPrerequisite";
        try{
            Collection servicePrerequisites = serviceEntity.getPrerequisites();
            if(servicePrerequisites == null){
                return null;
            }
            Iterator i = servicePrerequisites.iterator();
            if(i.hasNext()){
                ServiceEntity returnServiceEntity = (ServiceEntity) i.next();
                return returnServiceEntity.getDistinguishedName();
            }
        } catch (ModelCommunicationException mce) {
          throw traceAndCreateAppException(mce, methodName);
        } catch (ModelIntegrityException mie) {
          throw traceAndCreateAppException(mie, methodName);
        } catch( RuntimeException e ){
          throw traceAndCreateAppException(e, methodName);
        }
        return null;
    }



    /**
     * Returns the first group of selected accounts that covers every account a person holds on one
     * service that policy requires for that person. Returns null when no such group exists. Orphan
     * accounts, which have no owner, are skipped. A null accountDNCol fails in the ArrayList copy
     * before the try block, so the NullPointerException is not wrapped.
     */
    public Collection checkLastAccountByEntitlement(AuthenticationObject signedToken,
                                                    Collection accountDNCol)
    throws ApplicationException{
        PlatformSigner signer = new PlatformSigner();
        DistinguishedName userDN = signer.verify(signedToken);

        ArrayList accountDNList = new ArrayList(accountDNCol);
        String methodName = "checkLastAccountByEntitlement";
        Collection selectedAccountsForPersonWithService = null;
        try{

            Iterator i = accountDNCol.iterator();
            while(i.hasNext()){
                DistinguishedName accountDN = (DistinguishedName) i.next();
                AccountEntity acctEntity = searchAccount(accountDN);
                PersonEntity personEntity = acctEntity.getOwner();
                if(personEntity == null){
                    // orphan accounts
                    continue;
                }
                ServiceEntity serviceEntity = acctEntity.getService();
                DistinguishedName serviceDN = serviceEntity.getDistinguishedName();
                DistinguishedName personDN = personEntity.getDistinguishedName();
                Collection allAccountEntitiesForPerson =
                                    getAccountEntitiesForPerson(userDN, personDN);
                // This is rebuilt from the shrinking accountDNList on each pass, so
                // already-grouped DNs drop out.
                Collection selectedAccountEntities =
                                    getAccountEntities(userDN, accountDNList);
                Collection allAccountsForPersonWithService =
                                            getAccountsForPersonWithService(
                                             allAccountEntitiesForPerson,
                                             personDN,
                                             serviceDN,
                                             null);
                selectedAccountsForPersonWithService =
                                            getAccountsForPersonWithService(
                                                selectedAccountEntities,
                                                personDN,
                                                serviceDN,
                                                accountDNList);
                // All of the person's accounts on this service are selected, so acting on them
                // would leave the person with none there. If policy requires the service for the
                // person, this matched group is returned at once and any remaining DNs are not
                // examined. If the service is not required, execution falls through to the rewind
                // below.
                if(selectedAccountsForPersonWithService != null &&
                            selectedAccountsForPersonWithService.size() ==
                            allAccountsForPersonWithService.size()){
                    try{
                       ProvisioningPolicyAuthority prov = new ProvisioningPolicyAuthority();
                       boolean isServiceRequiredForPerson = prov.isServiceRequiredForPerson
                                                                    (serviceEntity, personEntity);
                       if(isServiceRequiredForPerson){
                           return selectedAccountsForPersonWithService;
                       }
                    }
                    catch(PolicyAuthorityException pae){
                        throw traceAndCreateAppException(pae, methodName);
                    }
                }
                else if(selectedAccountsForPersonWithService == null ||
                                selectedAccountsForPersonWithService.size() == 0){
                                continue;
                }
                // Rewinds the outer loop onto accountDNList, which getAccountsForPersonWithService
                // has trimmed of every DN already grouped for this person and service. The next
                // pass therefore starts with a DN from a different person/service group and never
                // rechecks one that was handled. The list is copied from accountDNCol so the
                // caller's collection is not modified.
                i = accountDNList.iterator();
            }
        }
        catch (ModelCommunicationException mce) {
            throw traceAndCreateAppException(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
            throw traceAndCreateAppException(onfe, methodName);
        } catch (ModelIntegrityException mie) {
            throw traceAndCreateAppException(mie, methodName);
        } catch (EnroleAuthorizationException eae) {
            throw traceAndCreateAppException(eae, methodName);
        } catch (RuntimeException e) {
            throw traceAndCreateAppException(e, methodName);
        }
        return null;
    }



    /**
     * Collects the account directory objects owned by personDN on serviceDN. Returns null, never
     * an empty collection, when the input is empty or nothing matches, and callers test for null.
     * When accountDNList is given, each matched account's DN is removed from it in place.
     * Duplicate DNs are all removed.
     */
    private Collection getAccountsForPersonWithService(Collection accountEntitiesCol,
                                                 DistinguishedName personDN,
                                                 DistinguishedName serviceDN,
                                                 Collection accountDNList)
                                                 throws ModelCommunicationException,
                                                 ModelIntegrityException,
                                                 ObjectNotFoundException {
        if(accountEntitiesCol == null || accountEntitiesCol.size() == 0){
            return null;
        }
        Collection accounsForPersonWithService = new Vector();
        Iterator i = accountEntitiesCol.iterator();
        while(i.hasNext()){
            AccountEntity acctEntity = (AccountEntity) i.next();
            PersonEntity aPersonEntity = acctEntity.getOwner();
            if(aPersonEntity == null){
                // orphan accounts
                continue;
            }
            DistinguishedName aPersonDN = aPersonEntity.getDistinguishedName();
            DistinguishedName aServiceDN = acctEntity.getService().getDistinguishedName();

            if (aPersonDN.equals(personDN) && aServiceDN.equals(serviceDN)){
                accounsForPersonWithService.add(acctEntity.getDirectoryObject());
                // drop the matched account from the remaining DNs
                if(accountDNList != null && accountDNList.size() != 0){
                    Iterator j = accountDNList.iterator();
                    while(j.hasNext()){
                        DistinguishedName accountDN = (DistinguishedName) j.next();
                        if(accountDN.equals(acctEntity.getDistinguishedName())){
                            j.remove();
                        }
                    }
                }
            }
        }

        // An empty result is turned into null so callers can test one condition for both "no
        // input" and "no match".
        if(accounsForPersonWithService.size() == 0){
            accounsForPersonWithService = null;
        }

        return accounsForPersonWithService;
    }

}
