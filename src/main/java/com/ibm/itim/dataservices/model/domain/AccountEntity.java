package com.ibm.itim.dataservices.model.domain;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.Relationship;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.result.LDAPSearchResults;
import com.ibm.itim.dataservices.util.DateFactory;
import com.ibm.itim.dataservices.util.EntityHelper;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.ldap.util.DN;
import com.ibm.ldap.util.DNParserFactory;
import com.ibm.ldap.util.DNParserInterface;
import com.ibm.ldap.util.RDN;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.AttributeModificationException;
import javax.naming.directory.SearchControls;

/**
 * Represents entity managing the generic account
 */
public class AccountEntity extends DirectoryObjectEntity {
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_AccountEntityEntryExit$__TRC;

    public static final String OWNER = "owner";
    private final int UID_CHANGE_OPERATION = 0;
    private final int ORPHAN_OPERATION = 1;
    private final int ADOPT_OPERATION = 2;
    private PersonEntity ownerEntity;
    private ServiceEntity serviceEntity;
    
    private static final PDLogger trace = JLogUtil.getTraceLogger(AccountEntity.class);

    /**
     * Creates an account entity based on the profile and account managed by it.
     */
    public AccountEntity(final ObjectProfile profile, final Account directoryObject) {
        super(profile, directoryObject);
        ownerEntity = null;
        serviceEntity = null;
    }
    

    /**
     * Creates an account entity based on the account managed by it.
     */
    public AccountEntity(final Account directoryObject) {
        super(directoryObject);
        ownerEntity = null;
        serviceEntity = null;
    }
   
    /**
     * Adopts this account entity to the specified person entity. Only the orphaned accounts can be adopted
     * 
     * @param person    the person entity to adopt this account to
     * @throws ModelIntegrityException if the operation fails because it would leave the
     *                                 model in an inconsistent state.
     */
    public void adopt(PersonEntity person) throws ModelCommunicationException, ModelIntegrityException
    {
        // Accounts that already have an owner are left unchanged without any error.
        if(isOrphan()){
            AccountEntity actEntity = null;
            try{
                ServiceEntity srv = getService();
                
                // create an adopted account
                actEntity = adoptAccount(person, srv);
                
                // delete the orphan account
                remove();    
                
                // After success this entity manages the new owned entry rather than the deleted
                // orphan.
                setDirectoryObject(actEntity.getDirectoryObject());
                setProfile(actEntity.getProfile());
            }catch(ObjectNotFoundException ex){
                throw new ModelIntegrityException(ex.getMessageId(), ex.getTokens(),
                        null);   
            }catch(ModelCreationException ex){
                throw new ModelIntegrityException(ex.getMessageId(), ex.getTokens(),
                        null);
            }catch(ModelRemoveException ex){
                trace.exception(Level.DEBUG_MIN, this, "adopt()", ex);
                // Rollback is best effort: if the orphan cannot be removed, the new copy is
                // deleted so the account does not exist twice; failure of this cleanup is only
                // traced and the original removal error is still thrown.
                try{                
                    // delete the created actEntity if remove is not successful
                    if(actEntity != null) {
                        actEntity.remove();
                    }
                }catch(ModelException fex){
                    // ignore this exceptions and let it fail silently
                    trace.exception(Level.DEBUG_MIN, this, "adopt()", fex);
                }                
                
                throw new ModelIntegrityException(ex.getMessageId(), ex.getTokens(),
                        ex.getCause());
            }
        }
    }
   

    /**
     * Returns the person entity that owns this account.
     * 
     * @return the person that owns this account
     * @throws ModelCommunicationException if the operation fails due to a
     *             communication problem with the underlying data service
     * @throws ModelIntegrityException if the operation fails because it would leave the
     *             model in an inconsistent state.
     */
    public PersonEntity getOwner() throws ModelCommunicationException, ModelIntegrityException {

        String thisMethod = "getOwner()";
        // Tokens are built before the cache check, so getDistinguishedName is called even on a
        // cache hit.
        Object[] tokens = {OWNER, getDistinguishedName().toString()};
 
        // determine if the ownerEntity is stored in the local cache
        if (ownerEntity != null){
            return ownerEntity;
        }
        
        try {
            final Relationship rel = getRelationship(OWNER);
            final java.util.Collection col = rel.evaluate();
            final Iterator it = col.iterator();
        
            // there should only be one owner
            if( it.hasNext() ) {
                ownerEntity = (PersonEntity) it.next();
                return ownerEntity;
            }else {
                return null;
            }       
            
        }catch(ObjectNotFoundException ex){
            SystemLog.getInstance().logError(this, thisMethod, ex.getMessageId());        
            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null);
        }catch(InstantiationException ex){
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            throw new ModelIntegrityException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null);
        }
    }

    /**
     * Returns the service entity that owns this account.
     * 
     * @return the service entity that owns this account
     * @throws ModelCommunicationException if the operation fails due to a
     *             communication problem with the underlying data service
     * @throws ObjectNotFoundException if the operation fails because the object was not found
     */
    public ServiceEntity getService() throws ModelCommunicationException, ObjectNotFoundException {
        Object[] tokens = {"service", getDistinguishedName().toString()}; 
  
        // determine if the serviceEntity is stored in the local cache
        if (serviceEntity != null){
            return serviceEntity;
        }
   
        // now try to look up this service
        DistinguishedName serviceDN = null;
        final AttributeValue value = getDirectoryObject().getAttribute("erservice");
        
        // An account without an erservice value has no resolvable service, reported as a missing
        // relationship.
        if(value == null) {
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.RELATIONSHIP_NOT_FOUND", tokens, null);
        }else {
            serviceDN = new DistinguishedName(value.getString());
            ServiceSearch servSearch = new ServiceSearch();
            serviceEntity = servSearch.lookup(serviceDN);
            return serviceEntity;
        }
        
    }
    
    /**
     * Makes an orphan account out of this account by disowning it from its owner
     * 
     * @throws ModelCommunicationException if the operation fails due to a
     *             communication problem with the underlying data service
     * @throws ModelIntegrityException if the operation fails because it would leave the
     *             model in an inconsistent state.
     */
    public AccountEntity orphan() throws ModelCommunicationException, ModelIntegrityException
    {
        String thisMethod = "orphan()";

        AccountFactory factory = new AccountFactory();
        
        Account act = (Account)getDirectoryObject();
        
        // remove erAccountCompliance before orphaning
        act.removeAttribute("eraccountcompliance");
        
        DistinguishedName actDN = act.getDistinguishedName();
        NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
        // The result of this call is discarded.
        namer.getOrganizationDN(actDN);
        
        AccountEntity orphanEntity = null;

        try{  
          
            // The orphan copy is created from the current object before the original is removed,
            // so a failed creation leaves the owned account untouched.
            orphanEntity = factory.create(getService(), act);
            
            // delete the original account
            remove();
            
            // The orphaned account has no owner, so the cached owner must not survive.
            ownerEntity = null;
            
            return orphanEntity;
        }catch(ModelCreationException ex){
            throw new ModelIntegrityException(ex.getMessageId(), ex.getTokens(), ex.getCause());
        }catch(ObjectNotFoundException ex){
            throw new ModelIntegrityException(ex.getMessageId(), ex.getTokens(), ex.getCause());
        }catch(ModelRemoveException ex){
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            
            // Best-effort rollback: if the original cannot be deleted, the new orphan copy is
            // removed so the account is not duplicated; cleanup errors are only traced.
            try{
                // delete the created account if remove is not successful
                if(orphanEntity != null) {
                    orphanEntity.remove();
                }
            }catch(ModelException actRemEx){
                trace.exception(Level.DEBUG_MIN, this, thisMethod, actRemEx);
            }
            
            throw new ModelIntegrityException(ex.getMessageId(), ex.getTokens(), ex.getCause());
        }
    }

    /**
     * Creates a copy of this account owned by the given person.
     * 
     * @param person    the person to adopt this account to.
     * @param serv      the service that manages this account
     * @throws ModelCommunicationException if the operation fails due to a
     *             communication problem with the underlying data service
     * @throws ModelCreationException if the adopted account cannot be created
     */
    private AccountEntity adoptAccount(PersonEntity person, ServiceEntity serv) throws ModelCommunicationException, ModelCreationException
    {
        AccountFactory factory = new AccountFactory();
        Account act = (Account)getDirectoryObject();
        AccountEntity entity = factory.create(person, serv, act);
        // Caches the new owner on this entity, although the created entry is a separate entity
        // returned to the caller.
        ownerEntity = person; // set the owner entity in local cache
        
        return entity;
    }
    
    /**
     * Returns true if this account is an orphan without an owner
     * @return true if this account is an orphan without an owner
     */
    public boolean isOrphan() {
        // An account is an orphan exactly when it has no owner attribute value.
        final AttributeValue value = getDirectoryObject().getAttribute(OWNER);
        return (value == null);
    }
    
    
    /**
     * Remove the directory object (account) from the underlying datastore
     * 
     * @throws ModelCommunicationException If the data service is unable to remove the object
     * @throws ObjectNotFoundException if the operation fails because the object was not found
     * @throws ModelRemoveException if the delete would cause the model to be inconsistent
     */
    public void remove() throws ModelCommunicationException, ObjectNotFoundException, ModelRemoveException
    {
        // Child entries below the account are deleted first, since LDAP does not delete an entry
        // that still has children.
        removeAllIssues();
           
        // pass whether the account has an owner
        if (isOrphan()) {
            remove(false);
        }else {
            remove(true);
        }
        ownerEntity = null;
    }

    /**
     * Update this account entity on the Ldap with the possibly changed data object of this account.
     * This call also moves the account from the accounts ou to the orphans ou
     * if its "owner" attribute is deleted and vice versa if a value is added. In case of a systemUser account,
     * the eruid change renames the entry after the remaining attributes have been updated.
     * 
     * @throws ModelCommunicationException if the operation fails due to a
     *             communication problem with the underlying data service
     * @throws ObjectNotFoundException if the operation fails because the object was not found
     * 
     */
    public void update() throws ModelCommunicationException, ObjectNotFoundException
    {    
        LdapDao ldapDao = null;
        // Stays -1 when neither an owner nor a SystemUser eruid change is detected, which selects
        // the default plain update.
        int operation = -1;
        boolean isUIDChange = false;
        AttributeValue uidAtr = null;
        String thisMethod = "update";
        String dn = "";

        final DirectoryObject dObject = getDirectoryObject();
             
        AttributeChanges attrChanges = EntityHelper.retouchChanges(dObject);
        // retouchChanges yields the pending modifications of the object; with none there is no
        // LDAP call at all.
        if (attrChanges.size() <= 0) {
            return; // nothing to update
        }
        
        // get the account dn
        dn = dObject.getDistinguishedName().getAsString();

        trace.isLoggable(Level.DEBUG_MAX);
        
        final ObjectProfile profile = getProfile(); // get the account profile
        final String cat = (profile != null) ? profile.getCategory() :"unknown";
        // getChangeAttributes also strips eruid values out of the change vectors for SystemUser
        // accounts, so the attrChanges passed to updateAccount below no longer carry the uid; it
        // is applied only by renameEntry.
        final Hashtable table = getChangeAttributes(attrChanges.values(), cat); // get the attributes changed
      
        // determine the operation depending upon the action on the account
        if(table.containsKey(OWNER.toLowerCase()) ) 
        {
            // indexOf returns -1 when absent and 0 only if the DN starts with this text; since the
            // account's own RDN comes first, "> 0" means the container appears somewhere after it.
            int index = dn.indexOf("ou=accounts");
            // isOrphan reads the in-memory object, which already holds the pending change: no
            // owner value now means the owner was just removed, a value means one was just added.
            final boolean isOrphan = isOrphan();
            
            // the owner was removed from an account under the accounts ou
            if (isOrphan && index > 0) {
                // Orphan only when the entry still sits under ou=accounts; an ownerless account
                // already under ou=orphans falls through to a plain attribute update.
                operation = ORPHAN_OPERATION; 
            }           
            
            // an owner was added to an account under the orphans ou
            index = dn.indexOf("ou=orphans");
            // Adopt only when the entry still sits under ou=orphans; adding an owner to an account
            // already under ou=accounts is a plain update.
            if (!isOrphan && index > 0) {
                operation = ADOPT_OPERATION; 
            }
        }
            
        // if the category of this account is systemuser and attribute "eruid" is being changed 
        // it is a uid change operation
        if(table.containsKey("eruid".toLowerCase()) && cat.equals("SystemUser"))
        {
            // Set after the owner check, so a SystemUser eruid change wins over an orphan or adopt
            // detected in the same update, and the owner change is then applied through
            // updateAccount with the other attributes.
            operation = UID_CHANGE_OPERATION;
            uidAtr = dObject.getAttribute("eruid");
        }

        // log the operation that is being performed on the account
        trace.text(Level.DEBUG_MAX, this, thisMethod, new StringBuffer("Update account with operation: ").append(operation).toString());
            
        // Orphan and adopt recreate the entry elsewhere and remove this one instead of writing
        // attrChanges to the current DN.
        switch(operation) {
            case ORPHAN_OPERATION :
                orphanAccount();            
                break;
            case ADOPT_OPERATION :
                adoptAccount();            
                break;
            case UID_CHANGE_OPERATION :
            {    
                // Attributes are written at the old DN first and the entry is renamed afterwards,
                // so the modify targets a name that still exists.
                updateAccount(dn, attrChanges); // updates the account
                // Pending changes are cleared before the object is rebuilt under the new DN, so
                // the new Account starts with no changes to replay.
                dObject.clearChanges();                           
                
                //now, rename the entry
                DistinguishedName newDN = renameEntry(dn, uidAtr);
                // profile is dereferenced here without the null check used for cat; this case is
                // only reached when cat is "SystemUser", which requires a non-null profile.
                Account newAccount = new Account(newDN, profile.getName(), dObject.getName(), 
                        dObject.getRawAttributes(), profile.getAttributeMap());
                setDirectoryObject(newAccount);
            }    
            break;
            default :
                updateAccount(dn, attrChanges); // updates the account
                dObject.clearChanges();                           
                break;
        }    
    }

    /**
     * Update given account entity on the Ldap with the possibly changed data object of this account.
     * This call also moves the account from the accounts ou to the orphans ou
     * if its "owner" attribute is deleted and vice versa if a value is added. In case of a systemUser account,
     * the eruid change renames the entry after the remaining attributes have been updated.
     * 
     * @param account   the account to be updated
     * @throws ModelCommunicationException if the operation fails due to a
     *             communication problem with the underlying data service
     * @throws ObjectNotFoundException if the operation fails because the object was not found
     * 
     */
    public void update(Account account) throws ModelCommunicationException, ObjectNotFoundException
    {    
        LdapDao ldapDao = null;
        int operation = -1;
        boolean isUIDChange = false;
        AttributeValue uidAtr = null;
        String thisMethod = "update";
        String dn = "";

            
        // Changes are taken from the passed account, but isOrphan below still reads this entity's
        // own directory object, so the owner decision follows that object rather than the
        // argument.
        AttributeChanges attrChanges = EntityHelper.retouchChanges(account);
        if (attrChanges.size() <= 0) {
            return; // nothing to update
        }
        
        // get the account dn
        dn = account.getDistinguishedName().getAsString();

        trace.isLoggable(Level.DEBUG_MAX);
        
        final ObjectProfile profile = getProfile(); // get the account profile
        final String cat = (profile != null) ? profile.getCategory() :"unknown";
        final Hashtable table = getChangeAttributes(attrChanges.values(), cat); // get the attributes changed
      
        // determine the operation depending upon the action on the account
        if(table.containsKey(OWNER.toLowerCase()) ) 
        {
            int index = dn.indexOf("ou=accounts");
            final boolean isOrphan = isOrphan();
            
            // the owner was removed from an account under the accounts ou
            if (isOrphan && index > 0) {
                operation = ORPHAN_OPERATION; 
            }           
            
            // an owner was added to an account under the orphans ou
            index = dn.indexOf("ou=orphans");
            if (!isOrphan && index > 0) {
                operation = ADOPT_OPERATION; 
            }
        }
            
        // if the category of this account is systemuser and attribute "eruid" is being changed 
        // it is a uid change operation
        if(table.containsKey("eruid".toLowerCase()) && cat.equals("SystemUser"))
        {
            operation = UID_CHANGE_OPERATION;
            // The new uid comes from the passed account; the rename uses this value as the new
            // RDN.
            uidAtr = account.getAttribute("eruid");
        }

        // log the operation that is being performed on the account
        trace.text(Level.DEBUG_MAX, this, thisMethod, new StringBuffer("Update account with operation: ").append(operation).toString());
            
        switch(operation) {
            case ORPHAN_OPERATION :
                orphanAccount();            
                break;
            case ADOPT_OPERATION :
                adoptAccount();            
                break;
            case UID_CHANGE_OPERATION :
            {    
                updateAccount(dn, attrChanges); // updates the account
                account.clearChanges();                           
                
                //now, rename the entry
                DistinguishedName newDN = renameEntry(dn, uidAtr);
                Account newAccount = new Account(newDN, profile.getName(), account.getName(), 
                        account.getRawAttributes(), profile.getAttributeMap());
                setDirectoryObject(newAccount);
            }    
            break;
            default :
                updateAccount(dn, attrChanges); // updates the account
                account.clearChanges();      
                // Unlike update(), this overload keeps the passed account as the managed object
                // after a plain update.
                setDirectoryObject(account);
                break;
        }    
    }
    
    /**
     * Lists the compliance issue entries directly below this account.
     * 
     * @return List of issues as Collection
     * @throws ModelCommunicationException if the operation fails due to a
     *             communication problem with the underlying data service
     * @throws ObjectNotFoundException if the account does not exist.
     */
    public Collection getComplianceIssues() throws ModelCommunicationException, ObjectNotFoundException {
        final String thisMethod = "getComplianceIssues";
        final SearchParameters params = new SearchParameters();
        final SearchResultsStatus status = new SearchResultsStatus();
        final String filter = "(objectclass=*)";      
        final DistinguishedName accountDN = getDistinguishedName();
        LdapDao ldapDao = null;
        
        try
        {
            ldapDao = new LdapDao();
            // One-level scope returns only the direct children of the account, not the account
            // entry itself.
            final SearchControls cons = SearchControlFactory.create(params, SearchControls.ONELEVEL_SCOPE);
            final NamingEnumeration ldapCol = ldapDao.lazySearch(accountDN.toString(), filter, cons);
            final ComplianceIssueObjectFactory factory = new ComplianceIssueObjectFactory();
            final LDAPSearchResults results = new LDAPSearchResults(accountDN, ldapCol, factory);
            // The collection is built from the lazy enumeration before the finally block closes
            // the connection.
            return results.toCollection(status);
        }
        catch (final NameNotFoundException nef) 
        {
            trace.exception(Level.DEBUG_MID, this, thisMethod, nef);
            final Object[] tokens = { accountDN.toString(), nef.getExplanation() };
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null);
        }
        catch (final LDAPServerException se) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        }
        catch (final NamingException ne) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            // Any other naming failure is reported as a missing object rather than a communication
            // error.
            throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
        }
        finally 
        {
            try
            {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            }
            catch (final NamingException fex) 
            {
                trace.exception(Level.DEBUG_MAX, this, thisMethod, fex);
            }
        }
    }  
    
    /**
     * Adds a compliance issue to this account DO
     * 
     * @param issue  ComplianceIssue object
     * @return  the issue returned to the method caller after being added to ITIM. All attributes
     *          including the erGlobalId attribute as set by this method.
     * @throws ModelCommunicationException if the operation fails due to a
     *             communication problem with the underlying data service
     * @throws ModelCreationException if the issue has been added before
     */
    public DirectoryObjectEntity addComplianceIssue(ComplianceIssue issue) throws ModelCommunicationException, ModelCreationException
    {
        LdapDao ldapDao = null;
        String dn = "";
        String thisMethod = "addComplianceIssue()";
        
        try 
        {           
            // generate the new compliance issue DN
            final NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
            final DistinguishedName accountDN = getDistinguishedName();
            
            AttributeValues avs = new AttributeValues();
            // A new global id is generated per call and becomes the RDN of the issue under the
            // account, so each issue gets its own DN.
            final long id = GUIDGenerator.gInstance().guid();
            final AttributeValue globalid = new AttributeValue("erglobalid", Long.toString(id));
            avs.put(globalid);
            final DistinguishedName newDN = namer.createDN(avs, accountDN); 
                    
            
            // add other mandatory attributes
            AttributeValue av = issue.getAttribute("erAttributeName");
            // erOverride is true when the issue names no attribute and false when it does.
            if(av == null){
                issue.setAttribute(new AttributeValue("erOverride",true));
            }else {
                issue.setAttribute(new AttributeValue("erOverride",false));
            }       
            
            // The creation date is taken in GMT-adjusted form.
            final Date date = DateFactory.getDateAdjustedForGMT();
            final AttributeValue createDate = new AttributeValue("erCreateDate", date);
            issue.setAttribute(createDate);
            
            Collection classesForAdd = LDAPSchemaHelper.getClassForAdd("erComplianceIssue", false);
            // Object classes come from the schema helper so the inserted entry carries the classes
            // erComplianceIssue requires.
            issue.setAttribute(new AttributeValue(LdapDao.ATTRDEF_OBJCLASS, classesForAdd));

            // now add the compliance issue to the LDAP
            ldapDao = new LdapDao();
            dn = newDN.toString();
            ldapDao.insert(dn, issue.getRawAttributes().values());
            // The returned issue carries the new DN; the caller's issue object is also modified by
            // the setAttribute calls above.
            ComplianceIssue newIssue = new ComplianceIssue(newDN, issue.getAttributes());
         
            return new DirectoryObjectEntity(newIssue);
        }
        catch (final NameAlreadyBoundException ex) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            final Object[] tokens = { dn };
            throw new ModelCreationException("com.ibm.itim.dataservices.ENTRY_ALREADY_EXIST", tokens, ex);
        }
        catch (final LDAPServerException se) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            final StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        }
        catch (final NamingException ne) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            final StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ModelCreationException(sep.getMessageId(), sep.getTokens());
        }
        finally 
        {
            try
            {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            }
            catch (final NamingException ex) 
            {
                trace.exception(Level.DEBUG_MAX, this, thisMethod, ex);
            }
        }
    }
   
    /**
     * Remove a compliance issue of an account given the DN of the compliance issue
     * 
     * @param dn    DN of the compliance issue
     * @throws ModelCommunicationException if the operation fails due to a
     *             communication problem with the underlying data service
     * @throws ModelRemoveException if the issue cannot be removed
     */
    public void removeComplianceIssue(DistinguishedName dn) throws ModelCommunicationException, ModelRemoveException {
        final String thisMethod = "removeComplianceIssue()";
 
        LdapDao ldapDao = null;
        
        try 
        {     
            ldapDao = new LdapDao();
            ldapDao.remove(dn.toString());
        }
        catch (final NameNotFoundException nef) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            final Object[] tokens = { dn.toString(), nef.getExplanation() };
            throw new ModelRemoveException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null);
        }
        catch (final LDAPServerException se) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            final StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        }
        catch (final NamingException ne) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            final StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ModelRemoveException(sep.getMessageId(), sep.getTokens(), null);
        }
        finally 
        {
            try
            {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            }
            catch (final NamingException fex) 
            {
                trace.exception(Level.DEBUG_MAX, this, thisMethod, fex);
            }
        }
    }
    
    /**
     * Remove all compliance issues of an account.
     * 
     * @throws ModelCommunicationException if the operation fails due to a
     *             communication problem with the underlying data service
     * @throws ModelRemoveException if any of the entries cannot be removed
     */
    private void removeAllIssues() throws ModelCommunicationException, ModelRemoveException {
        final String thisMethod = "removeAllIssues()";
        final DistinguishedName searchBase = getDistinguishedName();
        final String filter = "(objectclass=*)";         
        final SearchControls cons = new SearchControls();
        // Subtree scope includes the base entry itself, so the account DN may appear in the
        // results along with its issues.
        cons.setSearchScope(SearchControls.SUBTREE_SCOPE);
        
        LdapDao ldapDao = null;
        
        try 
        {                   
            ldapDao = new LdapDao();
            final Collection col = ldapDao.searchPK(searchBase.toString(), filter, cons);
            // Entries are removed in the order searchPK returns them; a child that comes after its
            // parent would block the parent's removal.
            for (Iterator it = col.iterator(); it.hasNext(); ) {
                final String dn = (String)it.next();
                ldapDao.remove(dn);                
            }
        }
        catch (final NameNotFoundException nef) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            final Object[] tokens = { searchBase.toString(), nef.getExplanation() };
            throw new ModelRemoveException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null);
        }
        catch (final LDAPServerException se) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            final StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        }
        catch (final NamingException ne) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            final StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ModelRemoveException(sep.getMessageId(), sep.getTokens(), null);
        }
        finally 
        {
            try
            {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            }
            catch (final NamingException fex) 
            {
                trace.exception(Level.DEBUG_MAX, this, thisMethod, fex);
            }
        }
    }
    
    /**
     * This method returns a table of the changed attribute names, keyed by their lower case form
     * 
     * @param attrs the collection of changed attributes
     * @param category   category of the account
     */
    private Hashtable getChangeAttributes(final Collection attrs, String category) {
        final Hashtable table = new Hashtable();
        final String thisMethod = "getChangeAttributes";
        final boolean isDebug = trace.isLoggable(Level.DEBUG_MAX);
        for (Iterator e = attrs.iterator(); e.hasNext();) {
            final AttributeChangeOperation attOper = (AttributeChangeOperation) e.next();
            // Values are read and possibly removed through the live change vector, so the removal
            // below also changes the caller's AttributeChanges.
            final Vector changeData = (Vector) attOper.getChangeData();
            for (Iterator ee = changeData.iterator(); ee.hasNext();) {
                final AttributeValue attr = (AttributeValue) ee.next();
                if(isDebug) {
                    trace.text(Level.DEBUG_MAX, this, thisMethod, new StringBuffer("Attribute Name: ").append(attr.getName()).append(" [ ").append(attr.getValues())
                            .append(" ]").toString());
                }
                final String atrName = attr.getName();
                // Keys are lower case so callers can test for an attribute regardless of its
                // spelling; the value keeps the original name.
                table.put(atrName.toLowerCase(), atrName);
                
                // for System User accounts the eruid change is dropped from the
                // attribute change collection; it is applied by renaming the entry
                if (atrName.equalsIgnoreCase("eruid") && category.equalsIgnoreCase("SystemUser")) {
                    ee.remove();
                }
            }
        }
        return table;
    }
   
    /**
     * This is a private helper method to update the account on the LDAP.
     * 
     * @param dn    account dn as string
     * @param attrChanges changed account attributes
     * @throws ModelCommunicationException if the operation fails due to a
     *             communication problem with the underlying data service
     * @throws ObjectNotFoundException if the operation fails because the object was not found
     * @throws ObjectNotFoundException if the operation fails because the attributes set is invalid
     * 
     */
    private void updateAccount(String dn, AttributeChanges attrChanges) throws ModelCommunicationException, ObjectNotFoundException{
        LdapDao ldapDao = null;
        String thisMethod = "updateAccount";
        
        try 
        {                     
            ldapDao = new LdapDao(); 
            // An empty change set skips the modify but still opens and closes a connection.
            if (attrChanges != null && attrChanges.size() > 0) {
                ldapDao.changeAttributes(/* baseDn */dn, attrChanges.values());                
            }        
        }
        catch (final AttributeModificationException ex) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            Object[] tokens = {dn, ex.getExplanation()};
            // An attribute modification failure is reported as ObjectNotFoundException with an
            // invalid-attributes message.
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.INVALID_ATTRIBUTES", tokens, null);
        } 
        catch (final NameNotFoundException nef) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            final Object[] tokens = { dn, nef.getExplanation() };
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens, null);
        }
        catch (final AttributeInUseException aiuEx) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, aiuEx);
            final Object[] tokens = {dn, aiuEx.getExplanation()};
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.ATTRIBUTE_IN_USE", tokens, null);
        }
        catch (final LDAPServerException se) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            final StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        }
        catch (final NamingException ne) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            final StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
        } 
        finally 
        {
            try{
                if (ldapDao != null) {
                    ldapDao.close();
                }
            }catch(final Exception ex){
                trace.exception(Level.DEBUG_MAX, this, thisMethod, ex);               
            }
        }
   }

    /**
     * This is a private helper method to rename the account entry.
     * 
     * @param dn    account dn as string
     * @param uidAtr account uid attribute
     * @throws ModelCommunicationException if the operation fails due to a
     *             communication problem with the underlying data service
     * @throws ObjectNotFoundException if the operation fails because the object was not found
     * 
     */   
    private DistinguishedName renameEntry(String dn, AttributeValue uidAtr) throws ModelCommunicationException, ObjectNotFoundException{        
        LdapDao ldapDao = null;
        String thisMethod = "renameEntry";
        
        try 
        { 
            // 1. get the existing compliance issues of the account
            Collection issues = getComplianceIssues();
            
            // 2. remove compliance issues before the rename,
            // only if there are compliance issues            
            if(!issues.isEmpty()){
                removeAllIssues();
            }
    
            // get the parent dn and add the account uid for this entry.
            DNParserInterface parser = DNParserFactory.getDNParser();                 
            final DN old_dn = parser.createDN(dn);
            // Only the leftmost RDN changes: for "eruid=a,ou=x,o=y" with uid b the new DN is
            // "eruid=b,ou=x,o=y", keeping the container.
            final DN suffix = old_dn.getParent();         
            final RDN uidRDN = new RDN(uidAtr.getName(), uidAtr.getString()); 
            
            final DN new_dn = parser.addRDNtoDN(uidRDN, suffix);
            trace.text(Level.DEBUG_MAX, this, thisMethod, new StringBuffer("New DN: ").append(new_dn.toString()).toString());
            
            // rename the account entry
            ldapDao = new LdapDao(); 
            // If the rename fails after the issues were removed, they are not restored.
            ldapDao.rename(/* oldDN */dn, new_dn.toString());     
            
            // 3. now add back compliance issues to the account
            DistinguishedName newDN = new DistinguishedName(new_dn.toString());
            // Issues are recreated under the renamed account using their old global ids, so their
            // RDNs stay the same.
            copyComplianceIssues(newDN, issues);
            return newDN;
        }
        catch (final NameAlreadyBoundException nef) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, nef);
            final Object[] tokens = {dn};
            // A taken target DN is reported with the old DN as the token.
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.ENTRY_ALREADY_EXIST", tokens, null);
        }
        catch (final LDAPServerException se) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            final StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        }
        catch (final NamingException ne) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            final StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
        } 
        catch (final ModelRemoveException ex)
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            throw new ObjectNotFoundException(ex.getMessageId(), ex.getTokens());            
        }
        finally 
        {
            try{
                if (ldapDao != null) {
                    ldapDao.close();
                }
            }catch(final Exception ex){
                trace.exception(Level.DEBUG_MAX, this, thisMethod, ex);               
            }
        }
   }

    /**
     * This is a private helper method to adopt the orphan account entry.
     * 
     * @throws ModelCommunicationException if the operation fails due to a
     *             communication problem with the underlying data service
     * @throws ObjectNotFoundException if the operation fails because the object was not found
     * 
     */
    private void adoptAccount() throws ModelCommunicationException, ObjectNotFoundException
    {
        String thisMethod = "adoptAccount";
        // this is an adopt operation
        try {
            // Both must resolve before anything changes; a failure here leaves the orphan entry
            // untouched.
            PersonEntity owner = getOwner();
            ServiceEntity service = getService();

            System.out.println("333333333 owner DN: "+ownerEntity.getDistinguishedName().toString());
             
            // The owned copy is created before the orphan is removed; the new entity is discarded
            // and this entity keeps the removed entry as its directory object.
            adoptAccount(owner, service);
            // remove clears ownerEntity, so the owner cached by adoptAccount is not kept.
            remove();
        }catch(ModelIntegrityException e) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, e);
            throw new ObjectNotFoundException(e.getMessageId(), e.getTokens());
        }catch(ModelCreationException e) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, e);
            throw new ObjectNotFoundException(e.getMessageId(), e.getTokens());
        }catch(ModelRemoveException e) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, e);
            throw new ObjectNotFoundException(e.getMessageId(), e.getTokens());
        }
    }
        
    /**
     * This is a private helper method to orphan the account entry.
     * 
     * @throws ModelCommunicationException if the operation fails due to a
     *             communication problem with the underlying data service
     * @throws ObjectNotFoundException if the operation fails because the object was not found
     * 
     */    
    private void orphanAccount() throws ModelCommunicationException, ObjectNotFoundException {
        String thisMethod = "orphanAccount";
        
        try{
             // The orphan entity returned by orphan() is discarded; this entity still refers to
             // the removed owned entry.
             orphan();
        }catch(ModelIntegrityException e) {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, e);
            throw new ObjectNotFoundException(e.getMessageId(), e.getTokens());
        }
    }
    
    /**
     * Copies compliance issues of this account to a new account DN
     * 
     * @param suffix    the new suffix of the new account dn
     * @param issues the collection of issues previously set on the account.
     * @throws ModelCommunicationException if the operation fails due to a
     *             communication problem with the underlying data service
     * @throws ObjectNotFoundException if the operation fails because the object was not found
     */    
    private void copyComplianceIssues(DistinguishedName suffix, Collection issues) throws ModelCommunicationException, ObjectNotFoundException {
        LdapDao ldapDao = null;
        String dn = "";
        String thisMethod = "copyComplianceIssues";
        
        trace.text(Level.DEBUG_MAX, this, thisMethod, new StringBuffer("Copy compliance issues to dn: ").append(suffix.toString()).toString());
        
        Iterator it = issues.iterator();
        try 
        {           
            // generate the new compliance issue DN
            final NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
            
            while(it.hasNext()) {
                // Items are expected to be entities as returned by getComplianceIssues.
                DirectoryObjectEntity entity = (DirectoryObjectEntity)it.next();
                DirectoryObject issue = entity.getDirectoryObject();
                AttributeValues avs = new AttributeValues();
                // The old global id is reused, so each issue keeps its RDN and only its parent
                // changes.
                final AttributeValue globalid = issue.getAttribute("erglobalid");
                avs.put(globalid);
                final DistinguishedName newDN = namer.createDN(avs, suffix);     
                
                dn = newDN.toString();
                trace.text(Level.DEBUG_MAX, this, thisMethod, new StringBuffer("Compliance Issue New DN: ").append(dn).toString());            
            
                // now add the compliance issue to the LDAP
                if (ldapDao == null) {
                    ldapDao = new LdapDao();
                }
                // Attributes are copied as read, including the stored erglobalid.
                ldapDao.insert(dn, issue.getRawAttributes().values());
            }            
        }
        catch (final NameAlreadyBoundException ex) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ex);
            final Object[] tokens = { dn };
            // A duplicate issue DN stops the copy, leaving any issues already inserted in place.
            throw new ObjectNotFoundException("com.ibm.itim.dataservices.ENTRY_ALREADY_EXIST", tokens, ex);
        }
        catch (final LDAPServerException se) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, se);
            final StandardExceptionParameters sep = new StandardExceptionParameters(se.getRootException());
            throw new ModelCommunicationException(sep.getMessageId(), sep.getTokens());
        }
        catch (final NamingException ne) 
        {
            trace.exception(Level.DEBUG_MIN, this, thisMethod, ne);
            final StandardExceptionParameters sep = new StandardExceptionParameters(ne);
            throw new ObjectNotFoundException(sep.getMessageId(), sep.getTokens());
        }
        finally 
        {
            try
            {
                if (ldapDao != null) {
                    ldapDao.close();
                }
            }
            catch (final NamingException ex) 
            {
                trace.exception(Level.DEBUG_MAX, this, thisMethod, ex);
            }
        }
    }  
}
