package com.ibm.itim.dataservices.model.policy;


import com.ibm.log.PDLogger;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.result.LDAPSearchResults;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

/**
 * This class implements the search operation for Join Directive entities.
 */
public class JoinDirectiveSearch {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_JoinDirectiveSearchEntryExit$__TRC;

	/**
	 * Lookup by dn
	 * 
	 * @param dn
	 * @return JoinDirectiveEntity
	 * @throws ObjectNotFoundException
	 */
	public JoinDirectiveEntity lookup(DistinguishedName dn) throws ObjectNotFoundException, ModelCommunicationException {

		// Declared outside the try so the finally block can close it on every path.
		LdapDao ldapDao = null;
		try {

			ldapDao = new LdapDao();
			LDAPObject ldapObject = ldapDao.read(dn.getAsString());

			Collection objCol = ldapObject.getObjectClasses();

			String enRoleClass = "erJoinDirective";
			// An entry that exists but lacks the erJoinDirective object class is reported the same
			// way as a missing DN. The class name is matched without regard to case.
			if (!LdapUtil.containsIgnoreCase(objCol, enRoleClass)) {
				throw new ObjectNotFoundException("INVALID OBJECT REQUESTED: " + dn);
			}

			String name = ldapObject.getAttribute("erAttributeName").getString();
			JoinDirective policy = new JoinDirective(dn, name, ldapObject.getAttributeValues());

			return (new JoinDirectiveEntity(policy));

		} catch (NameNotFoundException nef) {
			// A missing entry becomes ObjectNotFoundException. Server and other JNDI failures
			// become ModelCommunicationException.
			throw new ObjectNotFoundException(nef.getMessage());
		} catch (LDAPServerException se) {
			throw new ModelCommunicationException(se.getMessage());
		} catch (NamingException ne) {
			throw new ModelCommunicationException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
		} finally {
			// A failure while closing is only printed, so it never replaces the returned entity or
			// the exception already being thrown.
			try {
				if (ldapDao != null) {
					ldapDao.close();
				}
			} catch (Exception fex) {
				System.out.println("Exception: " + fex.getMessage());
			}
		}
	}

	/**
	 * Look up a join directive for specific attribute name under this container.
	 * 
	 * @param searchContext The search context.
	 * @param attributeName
	 * @return JoinDirectiveEntity the join directive being looked up.
	 * @throws ObjectNotFoundException
	 * @throws ModelCommunicationException
	 */
	public JoinDirectiveEntity lookup(CompoundDN searchContext, String attributeName) throws ObjectNotFoundException, ModelCommunicationException {

		// An empty compound context is rejected before any DN is built.
		if (searchContext.getDNs().size() == 0) {
			throw new NullPointerException();
		}

		// create a JoinDirectiveDN
		AttributeValue rdn = new AttributeValue("erAttributeName", attributeName);
		// The directive's RDN is erAttributeName=<attributeName>, placed under the join directive
		// container of the given context.
		DistinguishedName dn = createJoinDirectiveDN(rdn, searchContext);
		return lookup(dn);

	}

	/**
	 * Search join directives using the string filter specified under the search
	 * context.
	 * 
	 * @param searchContext DN of the search context
	 * @param filter Native LDAP criteria.
	 * @param params Qualified search parameters.
	 * @return Search the result, can be empty.
	 * @throws ObjectNotFoundException The object containing the search context.
	 * does not exist.
	 * @throws ModelCommunicationException an error occurred in communicating with
	 * the data store
	 */
	public SearchResults searchByFilter(CompoundDN searchContext, String filter, SearchParameters params) throws ObjectNotFoundException, ModelCommunicationException {

		if (searchContext.getDNs().size() == 0) {
			throw new NullPointerException();
		}
		int searchScope = SearchControls.SUBTREE_SCOPE;
		Vector attrs = new Vector(1);

		// setup the base and filter for the search
		String cat = "JoinDirective";
		DITLayout layout = DITLayoutManager.getInstance().getLayout();
		// The search base is the physical join directive container for the context, not the
		// context DN itself. The subtree scope then covers everything below it.
		DistinguishedName searchBase = layout.getPhysicalContext(searchContext, cat);
		String objectClass = "(objectclass=erJoinDirective)";
		// The caller's filter is appended inside the AND, so it must be a complete parenthesized
		// LDAP filter. For example, "(erAttributeName=mail)" gives
		// "(&(objectclass=erJoinDirective)(erAttributeName=mail))". An empty filter leaves only
		// the object class test.
		String searchFilter = "(&" + objectClass + filter + ")";

		SystemLog.getInstance().logDebug(this, "[JoinDirectiveSearch]Search Filter: " + searchFilter);

		LdapDao ldapDao = null;
		LDAPSearchResults results = null;
		try {

			ldapDao = new LdapDao();
			SearchControls cons = SearchControlFactory.create(params, searchScope);

			// The search is lazy, so entries are turned into JoinDirectiveEntity objects by the
			// factory as the results are read.
			NamingEnumeration ldapCol = ldapDao.lazySearch(searchBase.toString(), searchFilter, cons);
			results = new LDAPSearchResults(searchBase, ldapCol, new JoinDirectiveObjectFactory());

			return results;
		} catch (NameNotFoundException nef) {
			throw new ObjectNotFoundException(nef.getMessage());
		} catch (LDAPServerException se) {
			throw new ModelCommunicationException(se.getMessage());
		} catch (NamingException ne) {
			throw new ModelCommunicationException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
		} finally {
			try {
				if (ldapDao != null) {
					ldapDao.close();
				}
			} catch (NamingException fex) {
				System.out.println("Exception: " + fex.getMessage());
			}
		}
	}

	/**
	 * Create the DN of a join directive given its relative name and search
	 * context.
	 * 
	 * @param rdn the relative name holding the name of the attribute to which
	 * this join directive applies.
	 * @param orgTreeContext DN of the search context
	 */
	private DistinguishedName createJoinDirectiveDN(AttributeValue rdn, CompoundDN orgTreeContext) {

		// create the dn
		NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
		// This category must be the same "JoinDirective" category that searchByFilter uses.
		// Otherwise a lookup by name and a search would resolve to different containers.
		String objProfileCategory = "JoinDirective";
		DistinguishedName result = namer.createDN(rdn, orgTreeContext, objProfileCategory);

		return result;

	}

}
