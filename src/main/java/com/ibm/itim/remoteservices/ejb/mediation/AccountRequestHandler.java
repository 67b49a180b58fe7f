/*
 * Creates, finds and updates account entries for incoming requests on a service, either owned by a
 * person or orphaned. One shared instance, obtained through gInstance, reads the required
 * attributes of the account profile's schema class when it is built and uses them to reject
 * creates with missing or blank required values before the account factory is called. When the
 * factory rejects a create, the handler retries with only the eruid value and then applies the
 * remaining attributes one update at a time, skipping those the directory refuses. Lookups derive
 * a lowercase uid from an eruid value or a DN and query the service's account table, and a
 * person-owned create removes a matching orphan afterwards.
 */
package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountFactory;
import com.ibm.itim.dataservices.model.domain.AccountTable;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaClass;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.SearchResult;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.directory.AttributeModificationException;

/**
 * Creates, looks up and updates accounts for requests.
 * --
 * Accounts can be created for a person or, without a person,
 * as orphaned accounts on a service.
 */
class AccountRequestHandler
{    
    private final static PDLogger traceLogger = JLogUtil.getTraceLogger(AccountRequestHandler.class);
    /**
     * Shared instance handed out by gInstance; it is replaced whenever a caller asks for a
     * different account profile name.
     */
    private static AccountRequestHandler gInstance = null;
    private final static String ERROR_UPDATING_ORPHANED_ACCOUNT = "com.ibm.itim.remoteservices.ejb.mediation.AccountRequestHandler.ERROR_UPDATING_ORPHANED_ACCOUNT";
    /**
     * Static so that the static gInstance method can compare the requested profile name with the
     * one the current instance was built for; the constructor sets it even when the schema lookup
     * that follows fails.
     */
    private static String accountObjectProfileName = "";
    /**
     * Names of the attributes the account schema class requires; it stays an empty set if the
     * constructor's lookup fails, and validateReqAttrs then finds nothing missing.
     */
    private Collection reqAttrs = new HashSet();

    /**
     * Resolves the profile named acctObjProfName under tenantDN to its custom schema class and
     * caches that class's required attribute names in reqAttrs.
     */
    private AccountRequestHandler(String acctObjProfName, DistinguishedName tenantDN)
    {    
        accountObjectProfileName = acctObjProfName;
        try
        {
            ObjectProfileSearch objSearch = new ObjectProfileSearch();
            ObjectProfileEntity acctObjectProf = objSearch.lookup(tenantDN, accountObjectProfileName);
            // The profile's custom class name is the LDAP object class whose schema supplies the
            // required attributes.
            String acctSchemaClassName = acctObjectProf.getProfile().getCustomClass();

            LDAPSchema ldapSchema = new LDAPSchema();                            
            SchemaClass schemaClass = ldapSchema.getClassSchema(acctSchemaClassName);

            reqAttrs = schemaClass.getRequiredAttributes();
        } 
        catch (ObjectNotFoundException e)
        {
            // Lookup failures are only traced, so construction still succeeds and the instance
            // validates nothing.
            traceLogger.exception(Level.DEBUG_MIN, this, "AccountRequestHandler", e);
        }
        catch (ModelCommunicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "AccountRequestHandler", e);
        }
        catch (SchemaException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "AccountRequestHandler", e);
        }
    }
    
    /**
     * Synchronized so concurrent callers cannot build two instances at once. A new instance is
     * built on first use or when the requested name differs from the cached one, ignoring case, so
     * "AcctProf" after "acctprof" reuses the instance. tenantDN is read only when an instance is
     * built, so a call with the same name but another tenant gets the existing instance.
     */
    static synchronized AccountRequestHandler gInstance(String accountObjectProfileName, DistinguishedName tenantDN)
    {
        if (gInstance == null) 
            gInstance = new AccountRequestHandler(accountObjectProfileName, tenantDN);
        else if (!getObjectProfileName().equalsIgnoreCase(accountObjectProfileName))
            gInstance = new AccountRequestHandler(accountObjectProfileName, tenantDN);
        return gInstance;
    }
    
    /**
     * Treats a search result as an account when its object classes include the generic
     * erAccountItem class or the given service-specific account class; a null result or an empty
     * or null class list gives false.
     */
    boolean isAccountEntry(
            SearchResult searchResult,
            String accountClassName)
    {
        if (searchResult == null)
            return false;

        Collection classes = searchResult.getObjectClasses();

        if (classes == null || classes.isEmpty())
            return false;

        if (classes.contains("erAccountItem"))
            return true;

        if (classes.contains(accountClassName))
            return true;

        return false;
    }

    /**
     * On a creation failure other than a schema violation, retries with only eruid and then
     * applies the rest one by one. If the retry also fails, a RemoteServicesException is thrown
     * and the orphan cleanup below does not run.
     */
    AccountEntity createAccountForPerson(
            PersonEntity personEntity,
            AttributeValues attributeValues,
            String accountObjectProfileName,
            ServiceEntity service) throws RemoteServicesException
    {
        // The person's DN is read before anything else, so a null personEntity fails here rather
        // than in the factory.
        traceLogger.text(Level.DEBUG_MAX, this, "createAccountForPerson",
                "personDN: " + personEntity.getDistinguishedName());

        AccountEntity newAccountEntity = null;
        try
        {
            // The account is built from the full attribute set, and validateReqAttrs runs before
            // the factory so that missing required values surface as a SchemaViolationException
            // instead of a directory failure.
            Account account = new Account(accountObjectProfileName, attributeValues);
            validateReqAttrs(account);
            AccountFactory factory = new AccountFactory();
            newAccountEntity = factory.create(personEntity, service, account);
            String msg = "Account successfully created, accountDN: " + 
                         newAccountEntity.getDistinguishedName();
            traceLogger.text(Level.DEBUG_MAX, this, "createAccountForPerson", msg);
        } 
        catch (ModelCommunicationException e)
        {
            // A communication failure on the first attempt is not retried; only a
            // ModelCreationException leads to the eruid-only retry below.
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (SchemaViolationException sve)
        {
            String msg = "Unable to create account for person";
            traceLogger.exception(Level.DEBUG_MIN, this, "createAccountForPerson", sve, msg);
            throw new RemoteServicesException(sve.getMessage(), sve);
        }
        catch (ModelCreationException createE)
        {
            // Try creating account with just the account label (i.e. eruid),
            // then set the other attributes one at a time.  
            // This will help to identify which attributes failed to update.
            
            try
            {
                // The retry rests on the eruid value being present; its single value is used both
                // in the trace message and as the only attribute of the retry account.
                AttributeValue accountIDAV = attributeValues.get("eruid");
                String msg = "Failed for account UID: "
                           + accountIDAV.getSingleValue().toString() 
                           + "; Try creating account from the uid only.";
                traceLogger.exception(Level.DEBUG_MIN, this, "createAccountForPerson", createE, msg);

                AttributeValues uidCollection = new AttributeValues();
                uidCollection.put(accountIDAV);
                Account account = new Account(accountObjectProfileName, uidCollection);
                AccountFactory factory = new AccountFactory();
                // On success the entry exists with only its uid, and the full attribute set, eruid
                // included, is then applied one update at a time; attributes the directory rejects
                // are skipped, so the returned account may lack some requested values.
                newAccountEntity = factory.create(personEntity, service, account);
                
                //If creating the account with just the account ID succeeds,  then
                //update the account's other attributes one at a time to determine 
                //which of the attributes is failing.  
                StringBuffer msgBuf = new StringBuffer("Successfully created account with just attribute ");
                msgBuf.append(accountIDAV.getName());
                msgBuf.append("; updating attributes one at a time to identify which attributes failed");
                traceLogger.text(Level.DEBUG_MAX, this, "createAccountForPerson", msgBuf.toString());

                // A RemoteServicesException from an update failure that is not a skippable
                // directory rejection propagates from here, and the orphan cleanup below is then
                // skipped.
                updateAttributesOneAtATime(newAccountEntity, attributeValues);
            }
            catch (ModelCreationException ue)
            {
                String msg = "Unable to create account for person";
                traceLogger.exception(Level.DEBUG_MIN, this, "createAccountForPerson", ue, msg);
                throw new RemoteServicesException(ue.getMessage(), ue);
            } 
            catch (ModelCommunicationException e)
            {
                traceLogger.exception(Level.DEBUG_MIN, this, "createAccountForPerson", e);
                throw new RemoteServicesException(e.getMessage(), e);                
            }
        }
        // After the account is created for the person, 
        // try to remove any matching orphan accounts.
        try
        {
            // Runs only after the account was created, so a matching orphan with the same eruid on
            // the service is removed once it has a replacement.
            AccountEntity existingOrphanAccount = findExistingOrphanedAccount(attributeValues, service);
            // Only the first matching orphan returned by the search is removed; if none has this
            // eruid, nothing is removed.
            if (existingOrphanAccount != null)
            {
                traceLogger.text(Level.DEBUG_MID, this, "createAccountForPerson", "Removing already existing matching orphan account");
                existingOrphanAccount.remove();
            }
        }
        catch (ModelCommunicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "createAccountForPerson", e);
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (ObjectNotFoundException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "createAccountForPerson", e);
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (ModelRemoveException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "createAccountForPerson", e);
            throw new RemoteServicesException(e.getMessage(), e);
        }

        // Reached only when both the creation and the orphan cleanup succeeded.
        return newAccountEntity;
    }
    
    /**
     * Create an orphaned account
     */
    AccountEntity createOrphanedAccount(AttributeValues attributeValues, String accountObjectProfileName, ServiceEntity service) throws RemoteServicesException
    {
        // The uid is kept as a string so it can appear in trace messages and as the substitution
        // parameter of the error token.
        String userID = null;
        AccountFactory factory = null;
        AttributeValue av = attributeValues.get("eruid");
        if (av != null)
            userID = av.getSingleValue().toString(); 
        
        traceLogger.text(Level.DEBUG_MID, this, "createOrphanedAccount", "Creating orphaned account: " + userID);

        try
        {
            Account account = new Account(accountObjectProfileName, attributeValues);
            // As for person accounts, missing or blank required values stop the create before the
            // factory is called.
            validateReqAttrs(account);
            factory = new AccountFactory();
            // The factory call without a person creates the account as an orphan on the service.
            return factory.create(service, account);
        } 
        catch (SchemaViolationException sve)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "createOrphanedAccount", sve, "Unable to create orphaned account");
            throw new RemoteServicesException(sve.getMessage(), sve);
        }
        catch (ModelCreationException createE)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "createOrphanedAccount", createE, "Failed for account: " + userID + "; Try creating orphan account from the uid only.");

            // The retry account carries only the uid, rebuilt from av's name and its string value,
            // so any non-string form of the original value is not reused.
            AttributeValue newAttributeValue = new AttributeValue(av.getName(), userID);
            AttributeValues createAttrs = new AttributeValues();
            createAttrs.put(newAttributeValue);

            try
            {
                Account account = new Account(accountObjectProfileName, createAttrs);
                // The factory created for the first attempt is reused; it is assigned before the
                // first create call, so it is set whenever that call raised the creation failure.
                AccountEntity accountEntity = factory.create(service, account);            
                traceLogger.text(Level.DEBUG_MAX, this, "createOrphanedAccount", 
                        "Successfully created orphaned account with just " + av.getName() +
                        "; updating attributes one at a time to identify which attributes failed");
                // Every original attribute is then applied one update at a time, and those
                // rejected by the directory are skipped.
                updateAttributesOneAtATime(accountEntity, attributeValues);
                return accountEntity;
            }
            catch (ModelCreationException e)
            {
                traceLogger.exception(Level.DEBUG_MIN, this, "createOrphanedAccount", e);
                // generateRemoteServicesException always throws, so the return after it is never
                // reached.
                generateRemoteServicesException(e, ERROR_UPDATING_ORPHANED_ACCOUNT, userID);
                return null;                
            }
            catch (ModelCommunicationException e)
            {
                traceLogger.exception(Level.DEBUG_MIN, this, "createOrphanedAccount", e);
                generateRemoteServicesException(e, ERROR_UPDATING_ORPHANED_ACCOUNT, userID);
                return null;
            } 
        }
        catch (ModelCommunicationException e)
        {
            traceLogger.exception(Level.DEBUG_MIN, this, "createOrphanedAccount", e);
            // A communication failure on the first attempt is reported with the orphaned-account
            // error token and the uid, with no retry.
            generateRemoteServicesException(e, ERROR_UPDATING_ORPHANED_ACCOUNT, userID);
            return null;
        }        
    }

    /**
     * Sets the given attribute values on the account one at a time, updating the account after each.
     * Attributes rejected with an AttributeModificationException or a directory SchemaViolationException
     * are skipped; any other update failure ends with a RemoteServicesException.
     */
    void updateAttributesOneAtATime(AccountEntity accountEntity, AttributeValues avs) throws ModelCommunicationException, RemoteServicesException
    {       
        // The directory object is read again for the name so that trace and error messages can
        // identify the account.
        Account account = (Account)accountEntity.getDirectoryObject();
        String accountName = accountEntity.getDirectoryObject().getName();
        
        AttributeValueIterator itr = avs.iterator();
        // Attributes are applied in the iterator's order, and each is committed with its own
        // update so that a rejection can be tied to that single attribute.
        while (itr.hasNext())
        {
            AttributeValue av = itr.next();
            String msg = "Updating attribute " + av.getName();
            traceLogger.text(Level.DEBUG_MAX, this, "updateOneAtATime", msg);
            
            // Setting a single attribute.
            if (av != null && av.isValueEmpty())
            {
                // An attribute whose value is empty is removed from the account rather than set to
                // an empty value.
                account.removeAttribute(av.getName());
            }
            else
            {
                account.setAttribute(av);
            }

            // Be sure to catch the destination-specific exceptions so that 
            // we can continue to try to update the other attributes
            try
            {        
                // Each pass commits only the change made just above, because a rejected change is
                // cleared below before the next attribute is set.
                accountEntity.update();
            }
            catch (ObjectNotFoundException e)
            {
                Throwable e1 = e.getThrowable();
                // The directory's rejection arrives wrapped in an ObjectNotFoundException; only
                // its JNDI attribute-modification or schema-violation causes count as a skippable
                // attribute.
                if (e1 instanceof AttributeModificationException ||
                    e1 instanceof javax.naming.directory.SchemaViolationException)
                {
                    // expected exceptions.  we'll skip these attributes
                    StringBuffer msgBuf = new StringBuffer(e1.getClass().getName());
                    msgBuf.append( ": skipping attribute ");
                    msgBuf.append(getAttrDescription(av));
                    traceLogger.text(Level.DEBUG_MIN, this, "updateOneAtATime", msgBuf.toString());

                    // clear the pending changes before the next update
                    accountEntity.getDirectoryObject().clearChanges();
                }
                else
                {
                    // unexpected exceptions abandon the update
                    String msg2 = "update Exception for attribute " + 
                        getAttrDescription(av) +
                        ", abandoning update";
                    traceLogger.exception(Level.DEBUG_MIN, this, "updateOneAtATime", e, msg2);
                    // Any other cause throws a RemoteServicesException with the account name,
                    // which ends the loop and leaves the attributes after this one unapplied.
                    generateRemoteServicesException(e, ERROR_UPDATING_ORPHANED_ACCOUNT, accountName);
                }
            }
        }
        String msg = "Completed updating attributes one at a time";
        traceLogger.text(Level.DEBUG_MID, this, "updateAttributesOneAtATime", msg);
    }
    
    /**
     * Create a string which describes an attribute value, by Name and value 
     */
    private String getAttrDescription(AttributeValue av)
    {
        // Builds text of the form name, optional value count, value. For mail with the single
        // string value a@b it gives mail, value="a@b"; with two values it gives mail, # values=2,
        // value= followed by the quoted value string; with no value it gives mail, value=<null>.
        StringBuffer attrDesc = new StringBuffer(128);
        attrDesc.append(av.getName());
        attrDesc.append(", ");
        if (av.isValueEmpty())
            attrDesc.append("value=<null>");
        else
        {
            // if there is more than one value, include the number of values
            if (av.getValues().size() != 1)
            {
                attrDesc.append( "# values=");
                attrDesc.append(av.getValues().size());
                attrDesc.append(", ");
            }
            attrDesc.append("value=\"");
            // Only a String value is written out; any other value type, such as a byte array, is
            // shown as <Binary Value>.
            if (av.getSingleValue() instanceof String)
                attrDesc.append(av.getValueString());
            else
                attrDesc.append("<Binary Value>");
                
            attrDesc.append("\"");
        }
        return attrDesc.toString();
    }
    
    /**
     * Generate a RemoteServicesException containing a token and a userID as a substitute parameter.
     */
    private void generateRemoteServicesException(Throwable t, String token, String userID) throws RemoteServicesException
    {
        // The token is a message key and userID its only substitution parameter; a null userID
        // passes no parameters. The method always ends by throwing, never by returning.
        RemoteServicesException exception = new RemoteServicesException(token,
                userID != null ? new Object[]{userID} : null, t);

        throw exception;
    }

    /**
     * Find an orphaned account on the service matching the eruid in the attribute values.
     */
    AccountEntity findExistingOrphanedAccount(AttributeValues avs, ServiceEntity service) throws RemoteServicesException
    {
        SearchResults results = null;
        try
        {
            // A missing or empty eruid gives no uid, and the method then returns null without
            // searching.
            AttributeValue uidAV = avs.get("eruid");
            String userID = (uidAV!=null && !uidAV.isValueEmpty()) ? uidAV.getSingleValue().toString() : null;
            if (userID != null)
            {
                AccountTable accounts = new AccountTable(service);
                // Searches only orphaned accounts on this service; when several match, the first
                // one the iterator returns is used.
                results = accounts.getOrphansByUserID(userID);
                SearchResultsIterator itr = results.iterator();
                if (itr.hasNext()) 
                    return (AccountEntity)itr.next();
            }
            return null;
        }
        catch (ObjectNotFoundException e)
        {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (PartialResultsException e)
        {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (ModelCommunicationException e)
        {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        finally
        {
            // The search results are closed in every case, including after an early return of a
            // match and after a wrapped exception.
            if (results != null)
                results.close();
        }
        
    }

    /**
     * Find an orphaned account on the service matching the uid taken from the dn.
     */
    AccountEntity findExistingOrphanedAccount(String dn, ServiceEntity service) throws RemoteServicesException
    {
        SearchResults results = null;
        try
        {
            // The uid comes from the DN's first RDN, or from the whole string when it holds no
            // '=', and a DN led by any attribute other than eruid gives no search.
            String userID = getUidFromDN(dn);
            if (userID != null)
            {
                AccountTable accounts = new AccountTable(service);
                results = accounts.getOrphansByUserID(userID);
                SearchResultsIterator itr = results.iterator();
                if (itr.hasNext()) 
                    return (AccountEntity)itr.next();
            }
            return null;
        }
        catch (ObjectNotFoundException e)
        {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (PartialResultsException e)
        {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (ModelCommunicationException e)
        {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        finally
        {
            if (results != null)
                results.close();
        }
    }
    
    /**
     * Find an account on the service matching the uid taken from the dn.
     */
    AccountEntity findExistingAccount(String dn, ServiceEntity service) throws RemoteServicesException
    {
        SearchResults results = null;
        try
        {
            String userID = getUidFromDN(dn);
            traceLogger.text(Level.DEBUG_MAX, this, "findExistingAccount", 
                    "service dn: " + service.getDistinguishedName() +
                    ". uid: " + userID);
            if (userID != null)
            {
                AccountTable accounts = new AccountTable(service);
                // Unlike the orphan lookups, getByUserID is not limited to orphans, so an account
                // owned by a person on this service can also be returned.
                results = accounts.getByUserID(userID);
                SearchResultsIterator itr = results.iterator();
                if (itr.hasNext()) 
                    return (AccountEntity)itr.next();
            }
            return null;
        }
        catch (ObjectNotFoundException e)
        {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (PartialResultsException e)
        {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (ModelCommunicationException e)
        {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        finally
        {
            if (results != null)
                results.close();
        }
    }

    /**
     * Derives a lowercase uid from a DN. A string with no '=' is treated as the uid itself, so
     * JSmith gives jsmith. Otherwise explodeDN keeps the attribute types, the first RDN is split
     * at '=', and eruid=JSmith,ou=accounts gives jsmith, while cn=JSmith,ou=accounts gives null.
     */
    String getUidFromDN(String dn)
    {
        if (dn.indexOf("=") < 0)
            return dn.toLowerCase();

        String[] rdns = LdapUtil.explodeDN(dn, false);
        if (rdns.length > 0)
        {
            StringTokenizer nameValPair = new StringTokenizer(rdns[0], "=");
            // The first token is the attribute type and the second its value.
            String name = nameValPair.nextToken();
            String value = nameValPair.nextToken();
            if (name.equalsIgnoreCase("eruid"))
                return value.toLowerCase();
        }
        return null;
    }

    void updateAccount(AccountEntity accountEntity, AttributeValues attributes)
            throws RemoteServicesException
    {
        try
        {
            // eruid is dropped so that the update cannot rename the account; the removal is made
            // on the caller's AttributeValues object itself.
            Collection newAttributes = getAttributeValuesForUpdate(attributes);
            AttributeValues newAttributeValues = new AttributeValues(newAttributes);
            Account a = (Account)accountEntity.getDirectoryObject();
            // The remaining values are set on the account's own directory object, which is then
            // passed to update in one call, so all attributes are written together rather than one
            // at a time.
            a.setAttributes(newAttributeValues);
            accountEntity.update(a);
        }
        catch (ModelCommunicationException e)
        {
            throw new RemoteServicesException(e.getMessage(), e);
        }
        catch (ObjectNotFoundException e)
        {
            throw new RemoteServicesException(e.getMessage(), e);
        }
    }

    /**
     * The eruid should not be updated, so it is removed from the attribute values.
     */
    private Collection getAttributeValuesForUpdate(AttributeValues avs)
    {
        // Removes the entry from the given collection in place, so after the call the caller's
        // AttributeValues no longer contains eruid.
        avs.remove("eruid".toLowerCase());
        return avs.values();
    }

    /**
     * Returns the RDN built from the eruid attribute, or an empty string if there is none.
     */
    String getRDN(AttributeValues attributeValues)
    {
        String rdn = "";
        AttributeValue av = attributeValues.get("eruid");
        if (av != null)
        {
            // With an eruid value of jdoe the RDN is eruid=jdoe; only the single value is used
            // even when there are several.
            rdn = "eruid" + "=" + av.getSingleValue().toString();
        }
        return rdn;
    }
    
    private static String getObjectProfileName()
    {
        return accountObjectProfileName;
    }
    
    /**
     * Compile a list of required attributes that are missing from the input collection
     * and throw an exception if any exist.
     */
    private void validateReqAttrs(Account account) throws SchemaViolationException
    {
        // The account's attribute map is checked directly, so validation sees the same values the
        // factory would receive.
        AttributeValues attrVals = account.getAttributes();
        Map attrMap = attrVals.getMap();
        
        Collection missingReqAttrs = new HashSet();
        
        // For each required name, a missing entry or a value that is null or only whitespace
        // counts as missing. With eruid required and a value of two spaces, the missing set
        // becomes {eruid} and the exception is thrown.
        Iterator it = reqAttrs.iterator();
        while (it.hasNext())
        {
            String attrName = (String)it.next();
            Object val = attrMap.get(attrName);
            if (val == null)
                missingReqAttrs.add(attrName);
            else
            {
                String value = ((AttributeValue)val).getValueString();
                if (value == null ||
                    value.trim().equals(""))
                    missingReqAttrs.add(attrName);
            }
        }
        
        // All missing names are collected first and reported together in one exception, rather
        // than failing on the first one found.
        if (!missingReqAttrs.isEmpty())
            throw new SchemaViolationException("com.ibm.itim.apps.identity.schemaviolation.REQUIRED_ATTR_MISSING", missingReqAttrs);
    }
}
