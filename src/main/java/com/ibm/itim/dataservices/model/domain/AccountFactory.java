package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.DuplicateEntryException;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.util.AttributeMapper;
import com.ibm.itim.dataservices.util.DateFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.InvalidAttributesException;

/**
 * factory class used for creating account entity instances
 */
public  class AccountFactory   
{ 
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_AccountFactoryEntryExit$__TRC;
	
	/**
	 * One trace logger is shared by every create overload; the method name passed with each
	 * message tells them apart.
	 */
	private static PDLogger trace = JLogUtil.getTraceLogger(AccountFactory.class);

	/**
	 * Factory method to creates an AccountEntity.
	 * The parameters owner, service and account must not be null.
	 * @param owner - a Person.
	 * @param service - a Service. If service is a HostedService,
	 * the account to be created will be appended with an 
	 * erHostedAccountItem objectclass.
	 * @param account - a Account.
	 *
	 * @return the Account that was created in the directory.
	 * 
	 * @throws ModelCreationException
	 * @throws DuplicateEntryException if the Account already exists in the directory.
	 * @throws ModelCommunicationException
	 * @throws IllegalArgumentException 
	 */
	public AccountEntity create(
			PersonEntity owner, ServiceEntity service, Account account) 
	throws ModelCommunicationException, ModelCreationException {	
		// The account is read before any other check, so a null account surfaces as a
		// NullPointerException, not as the IllegalArgumentException used for the other arguments.
		String profileName = account.getProfileName();
		// An empty profile name is rejected the same as null, because the profile is looked up by
		// this name under the owner's tenant.
		if ((profileName == null) || (profileName.length() == 0))
		{
			// Log an error message to indicate that one of the input objects is null
			trace.text(Level.DEBUG_MIN, this, "create()", "Profile Name Not Found.");
			throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
		}
		if(owner == null)
		{
			// Log an error message to indicate that one of the input objects is null
			trace.text(Level.DEBUG_MIN, this, "create()", "Owner Not Found.");
			throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
		}
		if(service == null)
		{
			// Log an error message to indicate that one of the input objects is null
			trace.text(Level.DEBUG_MIN, this, "create()", "Service Not Found.");
			throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");

		}
		String thisMethod = "create()";


		LdapDao ldapDao = null;
		AccountEntity acctEntity = null;
		DistinguishedName _accountDN = null;
		try {
			// first get the owners DN
			DistinguishedName personDN = owner.getDistinguishedName();
			// now the service DN.
			DistinguishedName serviceDN = service.getDistinguishedName();
			// The naming authority supplies the tenant used for the profile lookup and builds the
			// new entry's DN, so both follow the same directory layout.
			NamingAuthority namingAuthority = DITLayoutManager.getInstance().getLayout().getNamingAuthority();

			//	Need tenantDn for ProfileLocator
			DistinguishedName tenantDN = namingAuthority.getTenantDN(personDN);
			//Load profile object.
			ObjectProfile profileObj = ProfileLocator.getProfileByName(tenantDN, profileName);
			if (profileObj == null)
			{
				Object[] tokens = { profileName };
				throw new ModelCreationException("com.ibm.itim.dataservices.PROFILE_NOT_FOUND", tokens);
			}
			// check to see that the profile object is account.
			String category = profileObj.getCategory();
			// Only profiles in the "Account" category can be used; the category also picks the DN
			// layout and object classes below.
			if(!category.equals("Account"))
			{
				Object[] tokens = { category };
				throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_CATEGORY", tokens);
			}
			// The GUID is written as a decimal string, so 123 becomes "123". This one value is
			// both the RDN input and the erglobalid attribute, so they always match.
			long id = GUIDGenerator.gInstance().guid();
			String globalID = Long.toString(id);
			AttributeValue gID = new AttributeValue("erglobalid", globalID);
			CompoundDN newContext = new CompoundDN(personDN); 

			// The account DN is built from erglobalid under the owner's DN, so the entry is placed
			// beneath its owning person.
			_accountDN = namingAuthority.createDN(gID, newContext, category);
			trace.text(Level.DEBUG_MAX, this, thisMethod, "Account DN: " + _accountDN.toString());


			// Ok we have a valid person entity, go ahead and pipe on the account.
			account.setCreationDate(DateFactory.getDateAdjustedForGMT());
			// Profile attribute mapping runs after the creation date is set, so the creation date
			// is part of what gets mapped.
			AttributeMapper aMapper = new AttributeMapper(account.getRawAttributes().values(),
					profileObj.getAttributeMap());
			Collection attrColl = aMapper.getRawAttributes();
			AttributeValues atValues = new AttributeValues(attrColl); 
			String customClass = profileObj.getCustomClass();
			// Object classes come from the profile's custom class plus the category. The list is
			// appended to below, so it must be modifiable.
			Collection<String> aclazz = LDAPSchemaHelper.getClassForAdd(customClass, category, true);
			// Now check to see if the service is a hosted service.
			if(service instanceof HostedServiceEntity)
			{
				HostedServiceEntity hostedService = (HostedServiceEntity)service;
				// The host DN may be null. In that case the entry gets the hosted object class but
				// no erhost attribute.
				HostedService hosted = (HostedService) hostedService.getDirectoryObject();
                 DistinguishedName concreteServiceDN = hosted.getHostDN();
				//first add the hosted objectclass.
				aclazz.add("erHostedAccountItem");
				if(concreteServiceDN  != null){
				AttributeValue erhost = new AttributeValue("erhost", concreteServiceDN.getAsString());
				atValues.put(erhost);
				}

			}

			// erglobalid, owner, erservice, erparent and objectclass are added after the profile
			// mapping, so the stored entry carries the values computed here.
			atValues.put(gID);

			// add the owner attribute.
			AttributeValue _attr = new AttributeValue("owner", personDN.getAsString());
			atValues.put(_attr);
			// now do the erservice attribute.
			_attr = new AttributeValue("erservice", serviceDN.getAsString());  
			atValues.put(_attr);
			//now do the erparent
			_attr = new AttributeValue("erparent", personDN.toString());
			atValues.put(_attr);
			//do the objectclass attribute.
			_attr = new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, aclazz);
			atValues.put(_attr);	
			String nameAttribute = profileObj.getNameAttribute();
			// The display name is read from whichever attribute the profile names. If that
			// attribute is missing, the name is the empty string, not null.
			AttributeValue nameVal = atValues.get(nameAttribute);
			String nameValue ;
			if(nameVal == null) nameValue = ""; else {
				nameValue = nameVal.getString();
			}

			// The entity is built before the insert so that a DuplicateEntryException raised by
			// the insert can carry it back to the caller.
			acctEntity = new AccountEntity(profileObj, new Account(_accountDN, profileObj.getName(), nameValue, atValues, profileObj.getAttributeMap()));
			ldapDao = new LdapDao();
			ldapDao.insert(_accountDN.toString(), atValues.values());
		}
		catch (LDAPServerException se) {
			// Server failures are reported from the root exception's message and tokens, as a
			// communication error rather than a creation error.
			trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
			StandardExceptionParameters params = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(params.getMessageId(), params.getTokens());
		}
		catch (InvalidAttributesException ex) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			Object[] tokens = { _accountDN.toString(), ex.getExplanation() };
			throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
		}
		catch (NameAlreadyBoundException ex) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			Object[] tokens = { _accountDN.toString() };
			throw new DuplicateEntryException("com.ibm.itim.dataservices.ENTRY_ALREADY_EXIST", tokens, ex, acctEntity);
		}
		catch (AttributeInUseException ex) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
			Object[] tokens = { _accountDN.toString(), ex.getExplanation() };
			throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
		}
		catch (NamingException ne) {
			trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
			StandardExceptionParameters params = new StandardExceptionParameters(ne);
			throw new ModelCreationException(params.getMessageId(), params.getTokens());
		}
		finally
		{
			// The DAO is closed on every path. A failure to close is only traced, so it never
			// replaces the result or the exception already in flight.
			try
			{
				if (ldapDao != null) ldapDao.close();
			}
			catch(NamingException ex)
			{
				trace.exception(Level.DEBUG_MAX, this, thisMethod, ex);
			}
		}
		// acctEntity is non-null here, because every failure above leaves by throwing.
		return acctEntity;
	}


	/**
	 * Factory method to creates an AccountEntity.
	 * The parameters owner, service and account must not be null.
	 * @param owner - a Person.
	 * @param service - a Service. If service is a HostedService,
	 * the account to be created will be appended with an 
	 * erHostedAccountItem objectclass.
	 * @param account - a Account.
	 * @param profile - the object profile used to map parameters; if null,
	 * the profile named by the account is used.
	 *
	 * @return the Account that was created in the directory.
	 * 
	 * @throws ModelCreationException
	 * @throws DuplicateEntryException if the Account already exists in the directory.
	 * @throws ModelCommunicationException
	 * @throws IllegalArgumentException 
	 */
	public AccountEntity create(
			PersonEntity owner, ServiceEntity service, Account account ,
			ObjectProfile profile)
	throws ModelCommunicationException, ModelCreationException {	
		// Unlike the three-argument form, the account's profile name is checked only when no
		// profile is passed in.
		String methodName ="create(PersonEntity,ServiceEntity,Account,ObjectProfile)";
	
		if(owner == null)
		{
			// Log an error message to indicate that one of the input objects is null
			trace.text(Level.DEBUG_MIN, this, methodName, "Owner Not Found.");
			throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
		}
		if(service == null)
		{
			// Log an error message to indicate that one of the input objects is null
			trace.text(Level.DEBUG_MIN, this, methodName, "Service Not Found.");
			throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");

		}
		AccountEntity acctEntity = null;
		DistinguishedName accountDN = null;
		LdapDao ldapDao = null;
		ObjectProfile profileObj = null;
		try {
			// first get the owners DN
			DistinguishedName personDN = owner.getDistinguishedName();
			// now the service DN.
			DistinguishedName serviceDN = service.getDistinguishedName();
			NamingAuthority namingAuthority = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
			DistinguishedName tenantDN = namingAuthority.getTenantDN(personDN);	
			//Has profile object been passed in?
			profileObj = profile;
		
			// A supplied profile takes precedence, and the account's profile name is then ignored
			// entirely.
			if(profile == null)
			{
				String profileName = account.getProfileName();
				// If there is no profile name set on Account Entity, raise exception.
				if ((profileName == null) || (profileName.length() == 0))
				{
					trace.text(Level.DEBUG_MIN, this, methodName, "Profile Name Not Found.");
					throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
				}
			
				//Load profile object.
				profileObj = ProfileLocator.getProfileByName(tenantDN, profileName);
			}
			if (profileObj == null)
			{
				// The token is empty because the missing profile may have been the one passed in,
				// which has no name to report.
				Object[] tokens = { "" };
				throw new ModelCreationException("com.ibm.itim.dataservices.PROFILE_NOT_FOUND", tokens);
			}
			// check to see that the profile object is account.
			String category = profileObj.getCategory();
			if(!category.equals("Account"))
			{
				Object[] tokens = { category };
				throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_CATEGORY", tokens);
			}
			long id = GUIDGenerator.gInstance().guid();
			String globalID = Long.toString(id);
			AttributeValue gID = new AttributeValue("erglobalid", globalID);
			CompoundDN newContext = new CompoundDN(personDN); 

			accountDN = namingAuthority.createDN(gID, newContext, category);
			// This overload traces the DN at DEBUG_MIN, where the three-argument form uses
			// DEBUG_MAX.
			trace.text(Level.DEBUG_MIN, this, methodName, "Account DN: " + accountDN.toString());


			// Ok we have a valid person entity, go ahead and pipe on the account.

			account.setCreationDate(DateFactory.getDateAdjustedForGMT());
			AttributeMapper aMapper = new AttributeMapper(account.getRawAttributes().values(),
					profileObj.getAttributeMap());
			Collection attrColl = aMapper.getRawAttributes();
			AttributeValues atValues = new AttributeValues(attrColl); 
			String customClass = profileObj.getCustomClass();
			Collection<String> aclazz = LDAPSchemaHelper.getClassForAdd(customClass, category, true);
			// Now check to see if the service is a hosted service.
			if(service instanceof HostedServiceEntity)
			{
				HostedServiceEntity hostedService = (HostedServiceEntity)service;
				HostedService hosted = (HostedService) hostedService.getDirectoryObject();
                // As in the three-argument form, a null host DN still adds erHostedAccountItem but
                // skips erhost.
                DistinguishedName concreteServiceDN = hosted.getHostDN();
				//first add the hosted objectclass.
				aclazz.add("erHostedAccountItem");							
				if(concreteServiceDN != null){
				AttributeValue erhost = new AttributeValue("erhost", concreteServiceDN.getAsString());
				atValues.put(erhost);
				}
			}

			atValues.put(gID);

			// add the owner attribute.
			AttributeValue _attr = new AttributeValue("owner", personDN.getAsString());
			atValues.put(_attr);
			// now do the erservice attribute.
			_attr = new AttributeValue("erservice", serviceDN.getAsString());  
			atValues.put(_attr);
			//now do the erparent
			_attr = new AttributeValue("erparent", personDN.toString());
			atValues.put(_attr);
			//do the objectclass attribute.
			_attr = new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, aclazz);
			atValues.put(_attr);	
			String nameAttribute = profileObj.getNameAttribute();
			AttributeValue nameVal = atValues.get(nameAttribute);
			String nameValue ;
			if(nameVal == null) nameValue = ""; else {
				nameValue = nameVal.getString();
			}



			// Built before the insert so the duplicate-entry path can return it.
			acctEntity = new AccountEntity(profileObj, new Account(accountDN, profileObj.getName(), nameValue, atValues, profileObj.getAttributeMap())) ;

			ldapDao = new LdapDao();
			ldapDao.insert(accountDN.toString(), atValues.values());

		}
		catch (LDAPServerException se) {
			trace.exception(Level.DEBUG_MIN, this, methodName, se);
			StandardExceptionParameters params = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(params.getMessageId(), params.getTokens());
		}
		catch (InvalidAttributesException ex) {
			trace.exception(Level.DEBUG_MIN, this, methodName, ex);
			Object[] tokens = { accountDN.toString(), ex.getExplanation() };
			throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
		}
		catch (NameAlreadyBoundException ex) {
			trace.exception(Level.DEBUG_MIN, this, methodName, ex);
			Object[] tokens = { accountDN.toString() };
			// The duplicate exception carries the entity so the caller can see what was attempted.
			throw new DuplicateEntryException("com.ibm.itim.dataservices.ENTRY_ALREADY_EXIST", tokens, ex, acctEntity);
		}
		catch (AttributeInUseException ex) {
			trace.exception(Level.DEBUG_MIN, this, methodName, ex);
			Object[] tokens = { accountDN.toString(), ex.getExplanation() };
			throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
		}
		catch (NamingException ne) {
			trace.exception(Level.DEBUG_MIN, this, methodName, ne);
			StandardExceptionParameters params = new StandardExceptionParameters(ne);
			throw new ModelCreationException(params.getMessageId(), params.getTokens());
		}
		finally
		{
			try
			{
				// Close failures are traced only, keeping the insert's outcome intact.
				if (ldapDao != null) ldapDao.close();
			}
			catch(NamingException ex)
			{
				trace.exception(Level.DEBUG_MAX, this, methodName, ex);
			}
		}
		return acctEntity;
	}


	/**
	 * Factory method to creates an orphaned account.
	 * This method does some additional processing on the service in order
	 * to create the orphaned account.  The account will be created in the same
	 * organization as the passed in service.
	 * @param service - a ServiceEntity.
	 * @param account - a Account.
	 *
	 * @return the Account that was created in the directory.
	 * 
	 * @throws ModelCreationException
	 * @throws DuplicateEntryException if the Account already exists in the directory.
	 * @throws ModelCommunicationException
	 * @throws IllegalArgumentException 
	 */
	public AccountEntity create(ServiceEntity service, Account account)
	throws ModelCommunicationException, ModelCreationException {	   
		// An orphaned account has no owner, so only the service and the account are required.
		String methodName ="create(ServiceEntity,Account)";
		String profileName = account.getProfileName();
		if ((profileName == null) || (profileName.length() == 0))
		{
			// Log an error message to indicate that one of the input objects is null
			trace.text(Level.DEBUG_MIN, this, methodName, "Profile Name Not Found.");
			throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
		}
		// The service needs a DN, because both the tenant and the organization that will hold the
		// orphan are derived from it.
		if((service == null) || (service.getDistinguishedName() == null))
		{
			// Log an error message to indicate that one of the input objects is null
			trace.text(Level.DEBUG_MIN, this, methodName, "Service Not Found.");
			throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
		}
		// The service's directory object is read here, so a service with a DN but no directory
		// object fails at this line.
		trace.text(Level.DEBUG_MIN, this, methodName, "Enter: " + service.getDirectoryObject().getName());

		AccountEntity acctEntity = null;
		DistinguishedName accountDN = null;
		LdapDao ldapDao = null;
		try
		{
			// "OrphanedAccount" selects the DN layout only; object classes below are still taken
			// for "Account".
			String orphanCategory = "OrphanedAccount";
			// remove eraccountCompliance if set.
			account.removeAttribute("eraccountcompliance");
			DistinguishedName serviceDN = service.getDistinguishedName();
			// orphan accounts are created under the organization where the service is.
			NamingAuthority namingAuthority = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
			//	Need tenantDn for ProfileLocator & organizationDN for createDN
			DistinguishedName tenantDN = namingAuthority.getTenantDN(service.getDistinguishedName());
			// The orphan is placed under the service's organization, not under a person.
			DistinguishedName orgOfServiceDN = namingAuthority.getOrganizationDN(serviceDN);

			//Load profile object.
			ObjectProfile profileObj = ProfileLocator.getProfileByName(tenantDN, profileName);
			if (profileObj == null)
			{
				Object[] tokens = { "" };
				throw new ModelCreationException("com.ibm.itim.dataservices.PROFILE_NOT_FOUND", tokens);
			}

			
			account.setCreationDate(DateFactory.getDateAdjustedForGMT());
			AttributeMapper aMapper = new AttributeMapper(account.getRawAttributes().values(),
					profileObj.getAttributeMap());
			Collection attrColl = aMapper.getRawAttributes();
			AttributeValues atValues = new AttributeValues(attrColl); 
			String customClass = profileObj.getCustomClass();
			// Object classes use the plain "Account" category, so orphans share the account
			// classes. The hosted class is added on top without any erhost value.
			Collection<String> aclazz = LDAPSchemaHelper.getClassForAdd(customClass, "Account", true);
			// Now check to see if the service is a hosted service.
			if(service instanceof HostedServiceEntity)
			{
				aclazz.add("erHostedAccountItem");
			}
			long id = GUIDGenerator.gInstance().guid();
			String globalID = Long.toString(id);

			AttributeValue gID = new AttributeValue("erglobalid", globalID);
			atValues.put(gID);
			
			// The context is the tenant followed by the service's organization; that organization
			// then holds the new entry.
			CompoundDN newContext = new CompoundDN(tenantDN);
            newContext.append( orgOfServiceDN );
			accountDN = namingAuthority.createDN(
					gID, newContext, orphanCategory);
			// add the erservice attribute.
			AttributeValue _attr = new AttributeValue("erservice", serviceDN.getAsString());  
			atValues.put(_attr);
			//now set the parent to be the erservice
			_attr = new AttributeValue("erparent", serviceDN.getAsString());
			atValues.put(_attr);
			// Now remove the account owner if its present;
			AttributeValue ownerDN = null;
			// Any owner produced by the mapping is dropped, so an orphan is never stored with an
			// owner.
			if((ownerDN = atValues.get("owner")) != null) {
				// remove the account owner
			   atValues.remove("owner");
			}
			//do the objectclass attribute.
			_attr = new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, aclazz);
			atValues.put(_attr);	
			String nameAttribute = profileObj.getNameAttribute();
			// A missing name attribute gives an empty name, as in the owned forms.
			AttributeValue nameVal = atValues.get(nameAttribute);
			String nameValue ;
			if(nameVal == null) nameValue = ""; else {
				nameValue = nameVal.getString();
			}
			
			// Built before the insert so a duplicate-entry error can carry it.
			acctEntity = new AccountEntity(profileObj, new Account(accountDN, profileObj.getName(), nameValue, atValues, profileObj.getAttributeMap()));
			ldapDao = new LdapDao();
			ldapDao.insert(accountDN.toString(), atValues.values());
		}
		catch (LDAPServerException se) {
			trace.exception(Level.DEBUG_MIN, this, methodName, se);
			StandardExceptionParameters params = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(params.getMessageId(), params.getTokens());
		}
		catch (InvalidAttributesException ex) {
			trace.exception(Level.DEBUG_MIN, this, methodName, ex);
			Object[] tokens = { accountDN.toString(), ex.getExplanation() };
			throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
		}
		catch (NameAlreadyBoundException ex) {
			trace.exception(Level.DEBUG_MIN, this, methodName, ex);
			Object[] tokens = { accountDN.toString() };
			throw new DuplicateEntryException("com.ibm.itim.dataservices.ENTRY_ALREADY_EXIST", tokens, ex, acctEntity);
		}
		catch (AttributeInUseException ex) {
			trace.exception(Level.DEBUG_MIN, this, methodName, ex);
			Object[] tokens = { accountDN.toString(), ex.getExplanation() };
			throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
		}
		catch (NamingException ne) {
			trace.exception(Level.DEBUG_MIN, this, methodName, ne);
			StandardExceptionParameters params = new StandardExceptionParameters(ne);
			throw new ModelCreationException(params.getMessageId(), params.getTokens());
		}
		finally
		{
			try
			{
				// Closing is best effort; failures are traced at DEBUG_MAX only.
				if (ldapDao != null) ldapDao.close();
			}
			catch(NamingException ex)
			{
				trace.exception(Level.DEBUG_MAX, this, methodName, ex);
			}
		}
		return acctEntity;
	}


	/**
	 * Factory method to creates an orphaned account using the passed in profile.

	 * @param service - a ServiceEntity.
	 * @param account - a Account.
	 * @param profile - an object profile; if null, the profile named by the
	 * account is used.
	 * 
	 * @throws ModelCreationException
	 * @throws DuplicateEntryException if the Account already exists in the directory.
	 * @throws ModelCommunicationException
	 * @return Account .
	 */
	public AccountEntity create(ServiceEntity service, Account account, 
			ObjectProfile profile)
	throws ModelCommunicationException, ModelCreationException 
	{		
		   // This overload traces under the generic name "create()", which it shares with the
		   // first form.
		   String methodName = "create()";
		 // A service with a DN is required because the tenant and organization come from it.
		 if((service == null) || (service.getDistinguishedName() == null))
		{
			// Log an error message to indicate that one of the input objects is null
			trace.text(Level.DEBUG_MIN, this, methodName, "Service Not Found.");
			throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
		}
        // The entry trace reads the service's directory object, so that object must exist.
        trace.text(Level.DEBUG_MAX, this, methodName, "Enter: " + service.getDirectoryObject().getName());
		AccountEntity acctEntity = null;
		DistinguishedName accountDN = null;
		LdapDao ldapDao = null;
		ObjectProfile profileObj = null;
		try
		{
			String orphanCategory = "OrphanedAccount";
			// remove eraccountCompliance if set.
			account.removeAttribute("eraccountcompliance");
			DistinguishedName serviceDN = service.getDistinguishedName();
			// orphan accounts are created under the organization where the service is.
			NamingAuthority namingAuthority = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
			//	Need tenantDn for ProfileLocator & organizationDN for createDN
			DistinguishedName tenantDN = namingAuthority.getTenantDN(service.getDistinguishedName());
			DistinguishedName orgOfServiceDN = namingAuthority.getOrganizationDN(serviceDN);
			// Has profile object been passed in?
			profileObj = profile;
				
			// A supplied profile wins; the account's profile name is needed only when none is
			// given.
			if (profile == null)
			{
				String profileName = account.getProfileName();
				// If there is no profile name set on Account Entity, raise exception.
				if ((profileName == null) || (profileName.length() == 0))
				{
					trace.text(Level.DEBUG_MIN, this, methodName, "Profile Name Not Found.");
					throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
				}
				// Load profile object.
				profileObj = ProfileLocator.getProfileByName(tenantDN, profileName);
			}
			if (profileObj == null)
			{
				// The token is empty because the profile may have been supplied directly.
				Object[] tokens = { "" };
				throw new ModelCreationException("com.ibm.itim.dataservices.PROFILE_NOT_FOUND", tokens);
			}

			account.setCreationDate(DateFactory.getDateAdjustedForGMT());
			AttributeMapper aMapper = new AttributeMapper(account.getRawAttributes().values(),
					profileObj.getAttributeMap());
			Collection attrColl = aMapper.getRawAttributes();
			AttributeValues atValues = new AttributeValues(attrColl); 
			String customClass = profileObj.getCustomClass();
			// As in the two-argument form, a hosted service adds erHostedAccountItem without any
			// erhost value.
			Collection<String> aclazz = LDAPSchemaHelper.getClassForAdd(customClass, "Account", true);
			// Now check to see if the service is a hosted service.
			if(service instanceof HostedServiceEntity)
			{
				aclazz.add("erHostedAccountItem");
			}
			
			
			long id = GUIDGenerator.gInstance().guid();
			String globalID = Long.toString(id);

			AttributeValue gID = new AttributeValue("erglobalid", globalID);
			atValues.put(gID);		
		
			// The orphan goes under the tenant plus the service's organization, matching the
			// two-argument form.
			CompoundDN newContext = new CompoundDN(tenantDN);
			 newContext.append( orgOfServiceDN );
			accountDN = namingAuthority.createDN(
					gID, newContext, orphanCategory);			
			// add the erservice attribute.
			AttributeValue _attr = new AttributeValue("erservice", serviceDN.getAsString());  
			atValues.put(_attr);
			//now set the parent to be the erservice
			_attr = new AttributeValue("erparent", serviceDN.getAsString());
			atValues.put(_attr);
			
			AttributeValue ownerDN = null;
			// An owner from the mapped attributes is removed before the insert.
			if((ownerDN = atValues.get("owner")) != null) {
				// remove the account owner
			   atValues.remove("owner");
			}
			//do the objectclass attribute.

			_attr = new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, aclazz);
			
			atValues.put(_attr);				
			String nameAttribute = profileObj.getNameAttribute();
			AttributeValue nameVal = atValues.get(nameAttribute);
			String nameValue ;
			if(nameVal == null) nameValue = ""; else {
				nameValue = nameVal.getString();
			}
			// Built before the insert so a DuplicateEntryException can carry it.
			acctEntity = new AccountEntity(profileObj, new Account(accountDN, profileObj.getName(), nameValue, atValues, profileObj.getAttributeMap()));
			ldapDao = new LdapDao();
			ldapDao.insert(accountDN.toString(), atValues.values());
		}
		catch (LDAPServerException se) {
			trace.exception(Level.DEBUG_MIN, this, methodName, se);
			StandardExceptionParameters params = new StandardExceptionParameters(se.getRootException());
			throw new ModelCommunicationException(params.getMessageId(), params.getTokens());
		}
		catch (InvalidAttributesException ex) {
			trace.exception(Level.DEBUG_MIN, this, methodName, ex);
			Object[] tokens = { accountDN.toString(), ex.getExplanation() };
			throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
		}
		catch (NameAlreadyBoundException ex) {
			trace.exception(Level.DEBUG_MIN, this, methodName, ex);
			Object[] tokens = { accountDN.toString() };
			throw new DuplicateEntryException("com.ibm.itim.dataservices.ENTRY_ALREADY_EXIST", tokens, ex, acctEntity);
		}
		catch (AttributeInUseException ex) {
			trace.exception(Level.DEBUG_MIN, this, methodName, ex);
			Object[] tokens = { accountDN.toString(), ex.getExplanation() };
			throw new ModelCreationException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
		}
		catch (NamingException ne) {
			trace.exception(Level.DEBUG_MIN, this, methodName, ne);
			StandardExceptionParameters params = new StandardExceptionParameters(ne);
			throw new ModelCreationException(params.getMessageId(), params.getTokens());
		}
		finally
		{
			try
			{
				// The close failure is only traced, so the insert result stands.
				if (ldapDao != null) ldapDao.close();
			}
			catch(NamingException ex)
			{
				trace.exception(Level.DEBUG_MAX, this, methodName, ex);
			}
		}
		
		return acctEntity;
	}		

}
