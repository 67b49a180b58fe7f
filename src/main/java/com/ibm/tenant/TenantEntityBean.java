/*
 * Keeps each tenant as one LDAP entry under LdapMapping.ROOT_DN and serves it as a bean-managed
 * entity bean keyed by that entry's DistinguishedName. ejbCreate validates input and writes the
 * entry, ejbLoad reads it into the cached LDAPTenant, business methods change that cache, and
 * ejbStore writes back only its pending modifications. install fills the tenant's subtree from a
 * template and then resets passwords of accounts on one service. ejbRemove marks the tenant,
 * aborts its workflows, drops its service locks and deletes the subtree. Every directory call
 * borrows a pooled connection and returns it in a finally block.
 */
package com.ibm.tenant;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LdapConnectionPoolManager;
import com.ibm.itim.dataservices.ldap.LdapMapping;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.exception.ITIMException;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.orchestration.ApplicationOrchestrationContext;
import com.ibm.itim.orchestration.Orchestrator;
import com.ibm.itim.remoteservices.ejb.mediation.ServiceLock;
import com.ibm.itim.remoteservices.ejb.mediation.ServiceLockDAO;
import com.ibm.itim.systemConfig.LdapInstallUtil;
import com.ibm.itim.util.DataLoaderUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itim.util.PasswordHelper;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.admin.ejb.ProcessManager;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.model.type.WorkflowRequester;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.Rdn;

/*** 
 * TenantEntityBean.java
 * Implementation of the tenant entity.
 *** 
 */
public class TenantEntityBean implements EntityBean
{
    /**
     * Property set and key that install reads to pick the template file; when the key is absent
     * install falls back to "er-tenant.tmpl".
     */
    private static final String         PROPERTIES_SET         = "tenant";
    private static final String         PROPERTY_TEMPLATE_FILE = "template.file";
    /**
     * Relative DN prefix that install joins with the tenant's DN to locate the service whose
     * accounts get fresh passwords: the full DN is this string, a comma, then the tenant DN.
     */
    private static final String         ENROLE_SERVICE_RDN     = "erglobalid=00000000000000000002,ou=services,erglobalid=00000000000000000000";
    /**
     * Cached state of the tenant entry, set by ejbCreate or ejbLoad; ejbStore and every business
     * method dereference it, so one of those two must have run first.
     */
    private LDAPTenant                  ldapTenant             = null;
    /**
     * Container-supplied context; ejbLoad takes the primary key from it, so it must be set before
     * any load.
     */
    private EntityContext               entityCtx              = null;

    /**
     * ejbCreate - creates a new entity.
     *
     * @param id - Organization ID
     * @param orgName - Organization name
     * @param bucketCount - Number of queue buckets
     * @param email - Email address to alert
     * @param sharedSecret - Enrole shared secret
     * @param active - Status flag
     * @param customAttrs - Custom attributes
     * @return DistinguishedName The DN of the entity created.
     * @throws CreateException
     */
    public DistinguishedName ejbCreate(String id, String orgName, String bucketCount, String email, String sharedSecret, boolean lostPwdByMail, boolean pwdEditAllowed, boolean active, Hashtable customAttrs) throws CreateException
    {
        SystemLog.getInstance().logDebug(this, "Creating new tenant: id = " + id);

        // A null id or orgName fails here with a NullPointerException instead of a
        // CreateException, since the length checks call methods on them directly.
        if (id.length() == 0)
            throw new CreateException("Tenant name must not be blank.");

        // The id must come out of URL encoding unchanged, so only characters URLEncoder leaves
        // alone pass: "acme" is accepted, while "a b" becomes "a+b" and "a/b" becomes "a%2Fb", so
        // both are rejected.
        if (!id.equals(URLEncoder.encode(id)))
            throw new CreateException("Tenant name must not contain URL reserved characters.");

        try
        {
            // The parse only validates, and the string form is what gets stored. "0" or "-3" fail
            // the range check, and "ten" raises NumberFormatException. The CreateException thrown
            // inside this try is not a NumberFormatException, so it passes through the catch
            // unchanged.
            int buckets = Integer.parseInt(bucketCount);
            if (buckets < 1)
                throw new CreateException("Bucket count must be at least 1.");
        }
        catch (NumberFormatException nfe)
        {
            throw new CreateException("Bucket count must be an integer value.");
        }

        if (orgName.length() == 0)
            throw new CreateException("Organization name must not be blank.");
        try
        {
            DirContext ctx = getConnection();
            try
            {
                ldapTenant = new LDAPTenant(LdapMapping.ROOT_DN, id, orgName, bucketCount, email, sharedSecret, lostPwdByMail, pwdEditAllowed, active, customAttrs);
                // createSubcontext raises a NamingException if the name is already bound or the
                // server rejects the attributes, and the catch below turns that into a
                // CreateException.
                ctx.createSubcontext(ldapTenant.getDN().getAsString(), ldapTenant.getAttributes());
                // Clearing after the write means the attributes just stored are not counted as
                // pending changes by a later ejbStore.
                ldapTenant.clearModifications();
            }
            finally
            {
                returnConnection(ctx);
            }
        }
        catch (NamingException ne)
        {
            SystemLog.getInstance().logFatal(this, "Naming exception while creating " + id, ne);
            // Only the exception class and message reach the caller; the full stack trace is kept
            // in the fatal log entry.
            throw new CreateException(ne.getClass().getName() + " : " + ne.getMessage());
        }
	// The returned DN becomes the primary key that the container later hands back through
	// entityCtx in ejbLoad.
	return ldapTenant.getDN();
    }

    public void ejbPostCreate(String id, String orgName, String bucketCount, String email, String sharedSecret, boolean lostPwdByMail, boolean pwdEditAllowed, boolean active, Hashtable customAttrs) { }

    public void setEntityContext(EntityContext entityCtx)
    {
        this.entityCtx = entityCtx;
    }

    public void unsetEntityContext()
    {
        entityCtx = null;
    }

    public void ejbActivate() { }

    public void ejbPassivate() { }

    public void ejbLoad()
    {
        DistinguishedName dn = (DistinguishedName)entityCtx.getPrimaryKey();
	try
	{
            DirContext ctx = getConnection();
            try
            {
                // Replaces the cached state wholesale with the entry's attributes, discarding
                // whatever the previous LDAPTenant held.
                ldapTenant = new LDAPTenant(dn, ctx.getAttributes(dn.getAsString()));
            }
            finally
            {
                returnConnection(ctx);
            }
        }
        catch (NamingException ne)
        {
            SystemLog.getInstance().logFatal(this, "Could not load tenant, " + dn, ne);
            // EJBException is unchecked, so the container treats a failed load as a system
            // failure.
            throw new EJBException(ne.getClass().getName() + " : " + ne.getMessage());
	}
    }

    public void ejbStore()
    {
        // Nothing is written when no change is pending, so a read-only transaction costs no
        // directory call.
        if (ldapTenant.isModified())
        {
            try
            {
                DirContext ctx = getConnection();
                try
                {
                    ctx.modifyAttributes(ldapTenant.getDN().getAsString(), ldapTenant.getModifications());
                    // Pending changes are cleared only after modifyAttributes succeeds; on failure
                    // they stay queued and the EJBException reports the error.
                    ldapTenant.clearModifications();
                }
                finally
                {
                    returnConnection(ctx);
                }
            }
            catch (NamingException ne)
            {
                SystemLog.getInstance().logError(this, "Could not update tenant, " + ldapTenant.getId() + ".", ne);
                throw new EJBException(ne.getClass().getName() + " : " + ne.getMessage());
            }
        }
    }

    public void ejbRemove()
    {
	// First, set the status attribute.
        try
        {
            DirContext ctx = getConnection();
            try
            {
                // Writing status 2 first makes the tenant drop out of ejbFindByFilter, whose
                // filter excludes erTenantStatus=2, even if a later step fails and the entry stays
                // in the directory.
                ldapTenant.setState(2);
                ctx.modifyAttributes(ldapTenant.getDN().getAsString(), ldapTenant.getModifications());
                ldapTenant.clearModifications();
            }
            finally
            {
                returnConnection(ctx);
            }
	}
        catch (NamingException ne)
        {
            SystemLog.getInstance().logError(this, "Could not update tenant, " + ldapTenant.getId() + ".", ne);
            throw new EJBException(ne.getClass().getName() + " : " + ne.getMessage());
	}
	// Next, abort all outstanding requests for the tenant.
        try
        {
            // The four removal steps run in order, and any failure raises an EJBException that
            // skips the rest. For example, a workflow failure leaves the entry marked but keeps
            // its locks and subtree.
            WorkflowRequester requester = new WorkflowRequester();
            requester.setType("T");
            // The home class is loaded once and cached in the static processManagerHomeClass; a
            // missing class surfaces as NoClassDefFoundError from loadClass.
            ProcessManagerHome processHome = (ProcessManagerHome)EJBFactory.getHome("wf_ejb.enroleejb.ProcessManagerHome", processManagerHomeClass == null ? (processManagerHomeClass = loadClass("com.ibm.itim.workflow.admin.ejb.ProcessManagerHome")) : processManagerHomeClass);
            ProcessManager processManager = processHome.create();
            processManager.abortTenantProcesses(ldapTenant.getDN().getAsString());
        }
        catch (NamingException ne)
        {
            SystemLog.getInstance().logError(this, "Could not bind to workflow process manager while removing tenant, " + ldapTenant.getId() + ".", ne);
            throw new EJBException("Could not bind to workflow process manager while removing tenant [" + ldapTenant.getId() + "]. " + ne.getClass().getName() + " : " + ne.getMessage());
        }
	catch (Exception e)
        {
            // NamingException is caught first, so this branch covers every other failure from
            // create or abortTenantProcesses, including remote errors.
            SystemLog.getInstance().logError(this, "Workflow process manager raised exception while removing tenant, " + ldapTenant.getId() + ".", e);
            throw new EJBException("Workflow process manager raised exception while removing tenant [" + ldapTenant.getId() + "]. " + e.getClass().getName() + " : " + e.getMessage());
        }
	// Remove the tenant's service locks
	try
	{
		ServiceLockDAO 	serviceLockDAO = new ServiceLockDAO();
		// Locks are found by tenant DN and removed one at a time by ID; if one removal fails, the
		// earlier ones are already gone and the later ones remain.
		Set 			serviceLocks = serviceLockDAO.findByTenant(ldapTenant.getDN());
                for (Iterator itor = serviceLocks.iterator(); itor.hasNext();)
                {
                	ServiceLock		serviceLock = (ServiceLock)itor.next();
                    serviceLockDAO.remove(serviceLock.getID());
                }
	}
	catch (Exception ne )
	{
            SystemLog.getInstance().logError(this, "Exception raised while removing service providers for tenant, " + ldapTenant.getId(), ne);
            throw new EJBException(ne.getClass().getName() + " : " + ne.getMessage());
	}
	// Finally, remove the tenant and its descendants
        try
        {
            DirContext ctx = getConnection();
            try
            {
                // removeBranch deletes bottom-up, so the tenant entry itself is the last one
                // removed.
                removeBranch(ctx, ldapTenant.getDN());
            }
            finally
            {
                returnConnection(ctx);
            }
        }
        catch (NamingException ne)
        {
            SystemLog.getInstance().logError(this, "Naming exception while removing tenant, " + ldapTenant.getId(), ne);
            throw new EJBException(ne.getClass().getName() + " : " + ne.getMessage());
        }
    }

    /**
     * Deletes dn and everything beneath it depth-first. It lists direct children with a one-level
     * search, recurses into each, and only then destroys dn, because a directory entry that still
     * has children cannot be deleted. For "ou=t,R" with child "ou=a" holding "cn=x", the order is
     * "cn=x", "ou=a", then "ou=t,R".
     */
    private void removeBranch(DirContext ctx, DistinguishedName dn) throws NamingException
    {
        SearchControls searchControls = new SearchControls();
        searchControls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
        searchControls.setDerefLinkFlag(false);
        NamingEnumeration enumeration = ctx.search(dn.getAsString(), "(objectclass=*)", searchControls);
        while (enumeration.hasMoreElements())
        {
            SearchResult result = (SearchResult)enumeration.next();
            // Search results carry names relative to the search base, so the child's full DN is
            // rebuilt by appending the parent DN: "ou=a" under "ou=t,R" becomes "ou=a, ou=t,R".
            removeBranch(ctx, new DistinguishedName(result.getName() + ", " + dn.getAsString()));
        }
        ctx.destroySubcontext(dn.getAsString());
    }

    /**
     * ejbFindByPrimaryKey - Implements the findByPrimaryKey finder.
     *
     * Note: If dn specifies an object that does not exist in the directory,
     * a FinderException is thrown.
     *
     * @param dn - Distinguish Name of the Tenant Entity
     * @throws FinderException
     */
    public DistinguishedName ejbFindByPrimaryKey(DistinguishedName dn) throws FinderException
    {
        try
        {
            DirContext ctx = getConnection();
            try
            {
                SearchControls searchControls = new SearchControls();
                // An object-scope search reads only the entry named by dn, so it works as an
                // existence check without touching children.
                searchControls.setSearchScope(SearchControls.OBJECT_SCOPE);
                searchControls.setDerefLinkFlag(false);
                NamingEnumeration enumeration = ctx.search(dn.getAsString(), "(objectclass=*)", searchControls);
                // An empty result raises a FinderException here, which is not a NamingException
                // and so leaves the outer catch untouched. Directory errors, such as a base entry
                // that cannot be found, are wrapped into a FinderException below.
                if (!enumeration.hasMoreElements())
                    throw new FinderException("Tenant with dn='" + dn + "' does not exist.");
                // The key is returned exactly as passed, not normalized from the directory.
                return dn;
            }
            finally
            {
                returnConnection(ctx);
            }
        }
        catch (NamingException ne)
        {
            throw new FinderException(ne.getClass().getName() + " : " + ne.getMessage());
        }
    }

    /**
     * ejbFindById - Implements the findById finder.
     *
     * @param id - Organization ID
     * @throws FinderException
     */
    public DistinguishedName ejbFindById(String id) throws FinderException
    {
        // escapeValue quotes characters that are special in a DN, so an id such as "a,b" becomes
        // "ou=a\,b," plus ROOT_DN rather than two RDNs.
        return ejbFindByPrimaryKey(new DistinguishedName("ou=" + Rdn.escapeValue(id) + "," + LdapMapping.ROOT_DN));
    }

    /**
     * ejbFindByFilter - Implements the findByFilter finder.
     *
     * @param filter - LDAP search filter
     * @throws FinderException
     */
    public Collection ejbFindByFilter(String filter) throws FinderException
    {
        // Tenants are searched one level under ROOT_DN, where ejbCreate places them.
        String searchBase = LdapMapping.ROOT_DN;
        // Find tenants matching search criteria
        if ((filter == null) || (filter.length() == 0) || filter.equals("*"))
        {
            // Null, empty or "*" selects all tenants except those with status 2, the value
            // ejbRemove writes.
            filter = "(&(objectclass=ertenant)(!(erTenantStatus=2)))";
        }
        else
        {
            // If filter constraint expression is not enclosed in parentheses, add them.
            if (filter.indexOf("(") < 0)
                filter = "(" + filter + ")";
            // An unbalanced caller filter would change the structure of the combined expression,
            // so it is rejected before being embedded.
            if (!isBalancedFilter(filter))
                throw new FinderException("Invalid search filter: " + filter);
            // For example, "ou=acme" becomes "(ou=acme)" and then
            // "(&(objectclass=ertenant)(!(erTenantStatus=2))(ou=acme))", so a caller's filter can
            // only narrow the tenant set.
            filter = "(&(objectclass=ertenant)(!(erTenantStatus=2))" + filter + ")";
        }
        SystemLog.getInstance().logDebug(this, "[ejbFindByFilter] filter: " + filter);
        try
        {
            DirContext ctx = getConnection();
            try
            {
                SearchControls searchControls = new SearchControls();
                searchControls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
                searchControls.setDerefLinkFlag(false);
                NamingEnumeration enumeration = ctx.search(searchBase, filter, searchControls);
                List     dns = new LinkedList();
                while (enumeration.hasMoreElements())
                {
                    SearchResult result = (SearchResult)enumeration.next();
                    // Names are relative to searchBase, so each DN is rebuilt by appending it,
                    // giving the same form as the DNs ejbCreate returns.
                    dns.add(new DistinguishedName(result.getName() + ", " + searchBase));
                }
		// When nothing matches, an empty list is returned rather than a FinderException.
		return dns;
            }
            finally
            {
                returnConnection(ctx);
            }
        }
        catch (NamingException ne)
        {
            throw new FinderException(ne.getClass().getName() + " : " + ne.getMessage());
        }
    }

    /**
     * Checks only that parentheses pair up in order. Depth rises on "(" and falls on ")", failing
     * at once if it goes negative and at the end unless it is zero. "(a=1)" passes, "(a=1))("
     * fails at the second ")", and "((a=1)" ends at depth 1 and fails. Parentheses inside
     * attribute values are counted too.
     */
    private static boolean isBalancedFilter(String filter)
    {
        int depth = 0;
        for (int i = 0; i < filter.length(); i++)
        {
            char c = filter.charAt(i);
            if (c == '(')
                depth++;
            else if (c == ')' && --depth < 0)
                return false;
        }
        return depth == 0;
    }

    private DirContext getConnection() throws NamingException
    {
        return LdapConnectionPoolManager.getInstance().getConnection();
    }

    private void returnConnection(DirContext ctx) throws NamingException
    {
        // The pool takes an LdapContext, so only contexts obtained from getConnection should come
        // back here; the cast fails for any other DirContext.
        LdapConnectionPoolManager.getInstance().returnConnection((LdapContext) ctx);
    }

    public void install()
    {
        try
        {
            DirContext ctx = getConnection();
            try
            {
                PropertiesManager propMgr = PropertiesManager.gInstance();
                String            templateFile = propMgr.getProperty(PROPERTIES_SET, PROPERTY_TEMPLATE_FILE);
                if (templateFile == null)
                    templateFile = "er-tenant.tmpl";
                // The template is looked up in the properties manager's data directory, not the
                // process working directory.
                File              file = new File(propMgr.findDataDir(), templateFile);
		Properties 	  defaults = propMgr.getProperties("tenant");
		String 		  sharedSecret = ldapTenant.getSharedSecret();
		String 		  hashProperty = PropertiesManager.gInstance().getProperty("enrole", "enrole.sharedsecret.hashed");
		
		// When the "enrole" property enrole.sharedsecret.hashed equals "true" in any letter case,
		// the secret is hashed before it goes into the generated entries; any other value, or no
		// value, keeps it as cached.
		if ((hashProperty != null) && hashProperty.equalsIgnoreCase("true"))
		{
			sharedSecret = new String(EncryptionManager.getInstance().hash(sharedSecret));
		}

                // Builds the text of the tenant's child entries from the template, the tenant's
                // fields and the "tenant" property defaults; the loader below reads it back as one
                // stream.
                String            document = LdapInstallUtil.createTenantChildren("",
                                                                                  file,
                                                                                  LdapMapping.ROOT_DN,
                                                                                  ldapTenant.getId(),
                                                                                  ldapTenant.getOrgName(),
										  ldapTenant.isLostPwdByMail(),
										  ldapTenant.isPwdEditAllowed(),
										  ldapTenant.isActive(),
                                                                                  ldapTenant.getBucketCount(),
										  defaults,
                                                                                  ldapTenant.getEmail(),
										  sharedSecret);

                // The generated document carries the shared secret, so only the tenant id is logged.
                SystemLog.getInstance().logDebug(this, "Installing tenant children for " + ldapTenant.getId());

                Vector creationOrder = new Vector();

                // The loader processes its list of streams in order; here the list holds only the
                // generated document.
                creationOrder.add(new ByteArrayInputStream(document.getBytes()));

                DataLoaderUtil loader = new DataLoaderUtil(ctx, creationOrder);
                loader.writeDataToDirectory();
                // onInstall runs only after the loader finished without throwing.
                ldapTenant.onInstall();
            }
            catch (IOException ioe)
            {
                // An IOException while building or loading the entries aborts install; the finally
                // block still returns the connection.
                throw new EJBException(ioe.getClass().getName() + " : " + ioe.getMessage());
            }
            finally
            {
                returnConnection(ctx);
            }

	    //
            // Loop through the accounts of Enrole service, raise the change password event to generate password.
            //
            DistinguishedName serviceDN = new DistinguishedName(ENROLE_SERVICE_RDN + "," + ldapTenant.getDN());
            
            // The password pass runs after the connection has been returned. An ITIMException or
            // RuntimeException is logged as a warning and ends the loop, but install still
            // completes, so accounts after the failing one keep their old passwords.
            try 
            {
                WorkflowRequester 	requester = new WorkflowRequester();
                requester.setType("T");

                AccountSearch       accountSearch = new AccountSearch();	    
                SearchResults       aEntities = accountSearch.searchByService(serviceDN);
		SearchResultsIterator it = aEntities.iterator();
		
		while (it.hasNext())
		{
			AccountEntity  accountEntity = (AccountEntity) it.next();
			DistinguishedName accountDN = accountEntity.getDistinguishedName();
 
			Collection acctsParm = new Vector();
			acctsParm.add(accountDN);
			// For each account, a password is generated, encrypted and set on the account object,
			// and then changePassword is run with the tenant DN as context, so every account goes
			// through the normal change-password handling.
			String pwdString = PasswordHelper.generatePassword(accountDN, acctsParm);
			byte[] encryptedPwd = EncryptionManager.getInstance().encrypt(pwdString.getBytes());
			Account account = (Account)accountEntity.getDirectoryObject();
			account.setPassword(encryptedPwd);
 
			Orchestrator orchestrator = new Orchestrator(accountEntity);
			orchestrator.executeOperation("changePassword", new Object[]{"true"}, 
                                                      new ApplicationOrchestrationContext(ldapTenant.getDN()));
		}
            }
            catch (ITIMException ative)
            {
		StandardExceptionParameters params = new StandardExceptionParameters(ative);
		SystemLog.getInstance().logWarning(this, params.getMessage());
            } 
            catch (RuntimeException re)
            {
		StandardExceptionParameters params = new StandardExceptionParameters(re);
		SystemLog.getInstance().logWarning(this, params.getMessage());
            }
        }
        catch (NamingException ne)
        {
            // A NamingException from getting or returning a connection ends install with an
            // EJBException that wraps the original cause.
            String standardExceptionMessage = new StandardExceptionParameters(ne).getMessage();
            SystemLog.getInstance().logFatal(this, standardExceptionMessage);
            throw new EJBException(ne);
        }
    }

    /**
     * Changes go only into the cached LDAPTenant and reach the directory when the container next
     * calls ejbStore.
     */
    public void store(String orgName, String bucketCount, String email, String sharedSecret, boolean lostPwdByMail, boolean pwdEditAllowed, boolean active, Hashtable customAttrs)
    {
        ldapTenant.store(orgName, bucketCount, email, sharedSecret, lostPwdByMail, pwdEditAllowed, active, customAttrs);
    }

    public void update(boolean lostPwdByMail, boolean pwdEditAllowed, boolean active, Hashtable customAttrs)
    {
        ldapTenant.update(lostPwdByMail, pwdEditAllowed, active, customAttrs);
    }

    public void setLostPwdByMail(boolean lostPwdByMail)
    {
        ldapTenant.setLostPwdByMail(lostPwdByMail);
    }

    public void setPwdEditAllowed(boolean pwdEditAllowed)
    {
        ldapTenant.setPwdEditAllowed(pwdEditAllowed);
    }

    /**
     * Like the setters, activation and deactivation change only cached state until ejbStore writes
     * it.
     */
    public void activate()
    {
        ldapTenant.activate();
    }

    public void deactivate()
    {
        ldapTenant.deactivate();
    }

    public int getState()
    {
        return ldapTenant.getState();
    }

    public String getDN()
    {
        return ldapTenant.getDN().getAsString();
    }

    public String getId()
    {
        return ldapTenant.getId();
    }

    public String getOrgName()
    {
        return ldapTenant.getOrgName();
    }

    public String getBucketCount()
    {
        return ldapTenant.getBucketCount();
    }

    public String getEmail()
    {
        return ldapTenant.getEmail();
    }

    public String getSharedSecret()
    {
        return ldapTenant.getSharedSecret();
    }

    public Hashtable getCustomAttrs()
    {
        return ldapTenant.getCustomAttributes();
    }

    public boolean isLostPwdByMail()
    {
        return ldapTenant.isLostPwdByMail();
    }

    public boolean isPwdEditAllowed()
    {
        return ldapTenant.isPwdEditAllowed();
    }

    public boolean isActive()
    {
        return ldapTenant.isActive();
    }
    /**
     * Lazily filled cache for the ProcessManagerHome class, shared by all bean instances; two
     * threads filling it at once both store the same Class object.
     */
    static Class processManagerHomeClass;
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, so callers see an Error instead of a
     * checked exception.
     */
    static Class loadClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
