package com.ibm.itim.dataservices.model.policy;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelRemoveException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.naming.directory.SearchControls;

/**
 * ProvisioningPolicyEntity
 */

public class ProvisioningPolicyEntity extends ServicePolicyEntity {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_ProvisioningPolicyEntityEntryExit$__TRC;
	//	*******************************************************************
		//
		// Static data types, variables and initializers
		//
		//	*******************************************************************
			
		static {
			// Register with factory
			ProfileLocator.registerProfile(new ObjectProfile("ProvisioningPolicy", 
				ProvisioningPolicy.PROFILE_NAME, "erProvisioningPolicy",
				"erpolicyitemname", 
				new HashMap(), "erpolicyitemname"));
		}
		
		private static PDLogger trace = JLogUtil.getTraceLogger(ProvisioningPolicyEntity.class);
		
		//	*******************************************************************
		//
		// Constructors
		//
		//	*******************************************************************
		private ProvisioningPolicyEntity()
		{
			// Used only to satisfy the superclass; an instance built this way has no profile or
			// directory object.
			super(null);
		}
		
		
		/**
		 * Constructs an entity of a ProvisioningsPolicy backed by this entity.
		 * 
		 * @param policy The ProvisioningPolicy which this entity is representing.
		 */
		public ProvisioningPolicyEntity(ProvisioningPolicy policy)
		{
			// The profile is chosen per tenant, derived from the policy's own DN, so the policy
			// must already carry a DN when this is constructed.
			super(ProfileLocator.getProfileByName(DITLayoutManager.getInstance().getLayout().getNamingAuthority().getTenantDN(policy.getDistinguishedName()), ProvisioningPolicy.PROFILE_NAME), policy);
		}
	
		//	*******************************************************************
		//
		// 'public' Methods and their related 'protected' methods
		//
		//	*******************************************************************

	/**
	 * Turns this policy into an active one, so that it will be taken effect during provisioning.
	 * 
	 * This method removes the original policy that this policy replaces, if there is one.
	 */
	public void makeActive() throws ModelCommunicationException,
			ObjectNotFoundException, ModelRemoveException {
		ProvisioningPolicy policy = (ProvisioningPolicy) getDirectoryObject();

		DistinguishedName orgPolicyDN = policy.getOriginalPolicyDN();

		// The draft flag is cleared whether or not this policy replaces another, so a draft with
		// no original still becomes active here.
		policy.removeAttribute("erdraft");

		// A null original DN means this policy was never a draft of an existing one; only the
		// final update is needed then.
		if(orgPolicyDN != null){

			// The link to the original is dropped before the original is removed, so the saved
			// policy never points at a deleted entry.
			policy.removeAttribute("eroriginalpolicydn"); 
			
			// get the original policy
			DirectoryObjectSearch dirSearch = new DirectoryObjectSearch();
			// lookup throws ObjectNotFoundException if the original was already deleted; the
			// policy is then left with its attributes cleared in memory but not yet written by
			// update().
			DirectoryObjectEntity orgEnt = dirSearch
					.lookup(orgPolicyDN);

			//	delete the original policy
			orgEnt.remove();
		}

		//	update policy model
		update();
	}

	/**
	 * Find out if this policy has a draft
	 * @return true if a draft exists; otherwise false
	 * @throws ModelIntegrityException
	 *             if a failure occurs while searching for the backing data
	 *             store.
	 * @throws ModelCommunicationException
	 *             if an error occurs during communication with the directory
	 *             server.
	 */
	public boolean doesDraftExist() throws ModelCommunicationException,
			ModelIntegrityException {
		LdapDao ldapDao = null;
		boolean isExist = false;
		DistinguishedName dn = null;
		
		try {
			StringBuffer filterBuf = new StringBuffer("(");
			DistinguishedName originalPolicyDN = getDistinguishedName();
			filterBuf.append("eroriginalpolicydn");
			filterBuf.append("=");
			// The DN is inserted unescaped, so a value holding filter specials such as parentheses
			// or asterisks changes the filter. Drafts are found by pointing back at this policy's
			// DN rather than the reverse.
			filterBuf.append(originalPolicyDN.toString());
			filterBuf.append(")");
			String filter = filterBuf.toString();
			
			DITLayout ditLayout = DITLayoutManager.getInstance().getLayout();
			NamingAuthority nameAuth = ditLayout.getNamingAuthority();
			DistinguishedName tenantdn = nameAuth
					.getTenantDN(originalPolicyDN);
			DistinguishedName platformdn = nameAuth
					.getOrganizationDN(originalPolicyDN);
			
			// The search base is the tenant followed by the organization of this policy, so only
			// drafts in the same organization are found.
			CompoundDN searchRoot = new CompoundDN(tenantdn);
			searchRoot.append(platformdn);
			String entityName = "ProvisioningPolicy";
			
			dn = ditLayout.getPhysicalContext(searchRoot, entityName);
			
			SearchControls searchCtls = new SearchControls();
			// One level only: drafts are expected to sit directly under the policy container, not
			// in sub-containers.
			searchCtls.setSearchScope(SearchControls.ONELEVEL_SCOPE);

			ldapDao = new LdapDao();
			// searchPK is used instead of search because only existence matters, not the attribute
			// values.
			Collection objs = ldapDao.searchPK(dn.toString(), filter,
					searchCtls);
			
			// The result may be null as well as empty; both mean no draft.
			if (objs != null && !objs.isEmpty()) {
			    isExist = true;
			}
			
		} catch (javax.naming.NameNotFoundException e) {
			trace.exception(Level.DEBUG_MIN, this, "doesDraftExist()", e);
			// dn is still null here if the failure happened before getPhysicalContext returned, in
			// which case dn.toString() throws NullPointerException instead.
			throw new ModelIntegrityException(
					"com.ibm.itim.dataservices.OBJECT_NOT_FOUND", new Object[] {
							dn.toString(), e.getExplanation(), e.getRootCause() },
					null);
		} catch (javax.naming.NamingException e) {
			trace.exception(Level.DEBUG_MIN, this, "doesDraftExist()", e);
			final StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			throw new ModelIntegrityException(sep.getMessageId(), sep
					.getTokens(), null);
		} catch (LDAPServerException e) {
			trace.exception(Level.DEBUG_MIN, this, "doesDraftExist()", e);
			final StandardExceptionParameters sep = new StandardExceptionParameters(
					e.getRootException());
			throw new ModelCommunicationException(sep.getMessageId(), sep
					.getTokens());
		} finally {
			// Closing failures are only traced, so they never hide the result or the exception
			// already being thrown.
			try {
				if (ldapDao != null) {
					ldapDao.close();
				}
			} catch (javax.naming.NamingException ne) {
				trace.exception(Level.DEBUG_MIN, this, "doesDraftExist()", ne);
			}

		}

		return isExist;

	}

	
	/**
	 * Return an entity of provisioning policy which is the draft policy of this
	 * one. If the draft policy does not exit, return null.
	 * 
	 * @return a ProvisioningPolicy with a draft ProvisioningPolicy
	 * @throws ModelIntegrityException
	 *             if a failure occurs while searching for the backing data
	 *             store.
	 * @throws ModelCommunicationException
	 *             if an error occurs during communication with the directory
	 *             server.
	 */
	public ProvisioningPolicyEntity getDraftPolicy()
			throws ModelCommunicationException, ModelIntegrityException {
		LdapDao ldapDao = null;
		ProvisioningPolicyEntity draftPolicy = null;
		DistinguishedName dn = null;

		try {

			DistinguishedName originalPolicyDN = getDistinguishedName();

			StringBuffer filterBuf = new StringBuffer("(");
			filterBuf.append("eroriginalpolicydn");
			filterBuf.append("=");
			filterBuf.append(originalPolicyDN.toString());
			filterBuf.append(")");
			String filter = filterBuf.toString();

			DITLayout ditLayout = DITLayoutManager.getInstance().getLayout();
			NamingAuthority nameAuth = ditLayout.getNamingAuthority();
			DistinguishedName tenantdn = nameAuth
					.getTenantDN(originalPolicyDN);
			DistinguishedName platformdn = nameAuth
					.getOrganizationDN(originalPolicyDN);

			CompoundDN searchRoot = new CompoundDN(tenantdn);
			searchRoot.append(platformdn);
			String entityName = "ProvisioningPolicy";
			dn = ditLayout.getPhysicalContext(searchRoot, entityName);

			SearchControls searchCtls = new SearchControls();
			searchCtls.setSearchScope(SearchControls.ONELEVEL_SCOPE);

			ldapDao = new LdapDao();
			// Full attribute values are fetched, unlike doesDraftExist, because a policy object is
			// built from them.
			Collection objs = ldapDao.search(dn.toString(), filter,
					searchCtls);

			if (objs != null && !objs.isEmpty()) {

				Iterator objit = objs.iterator();
				// Only the first match is used; if several drafts point at this policy, which one
				// comes back depends on the directory's result order.
				LDAPObject obj = (LDAPObject) objit.next();
				DistinguishedName dnTemp = new DistinguishedName(obj.getDN());
				// Assumes every draft carries erpolicyitemname, the naming attribute registered
				// for this profile; a draft without it fails here.
				final String policyName = obj.getAttribute("erpolicyitemname").getString();
				ProvisioningPolicy policy = new ProvisioningPolicy(dnTemp,
						policyName, obj.getAttributeValues());
				draftPolicy = new ProvisioningPolicyEntity(policy);
			}

		} catch (javax.naming.NameNotFoundException e) {
			trace.exception(Level.DEBUG_MIN, this, "getDraftPolicy()", e);
			// Same null dn caveat as in doesDraftExist applies to this message token.
			throw new ModelIntegrityException(
					"com.ibm.itim.dataservices.OBJECT_NOT_FOUND", new Object[] {
							dn.toString(), e.getExplanation(), e.getRootCause() },
					null);
		} catch (javax.naming.NamingException e) {
			trace.exception(Level.DEBUG_MIN, this, "getDraftPolicy()", e);
			final StandardExceptionParameters sep = new StandardExceptionParameters(
					e);
			throw new ModelIntegrityException(sep.getMessageId(), sep
					.getTokens(), null);
		} catch (LDAPServerException e) {
			trace.exception(Level.DEBUG_MIN, this, "getDraftPolicy()", e);
			final StandardExceptionParameters sep = new StandardExceptionParameters(
					e.getRootException());
			throw new ModelCommunicationException(sep.getMessageId(), sep
					.getTokens());
		} finally {
			try {
				if (ldapDao != null) {
					ldapDao.close();
				}
			} catch (javax.naming.NamingException ne) {
				trace.exception(Level.DEBUG_MIN, this, "getDraftPolicy()", ne);
			}
		}
		return draftPolicy;

	}

	/**
	 * Returns the string form of the backing directory object.
	 */
	public String toString() {
		return getDirectoryObject().toString();
	}

}
