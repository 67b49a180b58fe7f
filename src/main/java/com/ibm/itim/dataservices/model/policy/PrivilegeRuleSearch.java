/*
 * Reads and searches privilege rule entries in the LDAP directory, returning them as
 * PrivilegeRuleEntity objects or as search results built by PrivilegeRuleObjectFactory. The lookup
 * by search context and attribute name builds a DN through the layout's naming authority, then
 * hands off to the lookup by DN and turns a not-found case into null. Every method first calls the
 * before advice of the PrivilegeRuleSearchEntryExit singleton, and calls its after-returning
 * advice only when the static loggable flag set by that advice is true. Each call opens its own
 * LdapDao: lookups always close it, while a successful search leaves it open.
 */
package com.ibm.itim.dataservices.model.policy;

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
import com.ibm.itim.dataservices.result.FactorySearchResults;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Vector;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * The PrivilegeRuleSearch class provides methods to perform queries for privilege rules in the LDAP directory.
 * Entry to and exit from each method are traced through {@link PrivilegeRuleSearchEntryExit}.
 */
public class PrivilegeRuleSearch {

	/* trace logger, set up by PrivilegeRuleSearchEntryExit */
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$__TRC;

	/**
	 * Static join point descriptions, one per traced method, built once in the static initializer
	 * and passed to the exit advice so it can log the declaring type and method name.
	 */
	private static final JoinPoint.StaticPart lookupByDnPart;
	private static final JoinPoint.StaticPart lookupByAttributePart;
	private static final JoinPoint.StaticPart createPrivilegeRuleDNPart;
	private static final JoinPoint.StaticPart searchByFilterPart;

	static {
		try {
			// Any failure here is rethrown unchanged, so the class fails to initialize rather than
			// running with unset join point parts or an unset logger.
			Factory factory = new Factory("PrivilegeRuleSearch.java",
					Class.forName("com.ibm.itim.dataservices.model.policy.PrivilegeRuleSearch"));
			lookupByDnPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-lookup-com.ibm.itim.dataservices.model.policy.PrivilegeRuleSearch-com.ibm.itim.dataservices.model.DistinguishedName:-dn:-com.ibm.itim.dataservices.model.ObjectNotFoundException:com.ibm.itim.dataservices.model.ModelCommunicationException:-com.ibm.itim.dataservices.model.policy.PrivilegeRuleEntity-"),
					53);
			lookupByAttributePart = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-lookup-com.ibm.itim.dataservices.model.policy.PrivilegeRuleSearch-com.ibm.itim.dataservices.model.CompoundDN:java.lang.String:-searchContext:attributeName:-com.ibm.itim.dataservices.model.ModelCommunicationException:-com.ibm.itim.dataservices.model.policy.PrivilegeRuleEntity-"),
					100);
			createPrivilegeRuleDNPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("2-createPrivilegeRuleDN-com.ibm.itim.dataservices.model.policy.PrivilegeRuleSearch-com.ibm.itim.common.AttributeValue:com.ibm.itim.dataservices.model.CompoundDN:-rdn:orgTreeContext:--com.ibm.itim.dataservices.model.DistinguishedName-"),
					116);
			searchByFilterPart = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-searchByFilter-com.ibm.itim.dataservices.model.policy.PrivilegeRuleSearch-com.ibm.itim.dataservices.model.CompoundDN:java.lang.String:com.ibm.itim.dataservices.model.SearchParameters:-searchContext:filter:params:-com.ibm.itim.dataservices.model.ObjectNotFoundException:com.ibm.itim.dataservices.model.ModelCommunicationException:-com.ibm.itim.dataservices.model.SearchResults-"),
					145);
			// Stores the trace logger into the public static field above. It must run before any
			// traced method, because the advice reads that field and calls it without a null
			// check.
			PrivilegeRuleSearchEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearch$__TRC();
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Reads the entry at dn and accepts it only if one of its object classes is erPrivilegeRule,
	 * in any letter case. It builds the rule from its erAttributeName value and all its attribute
	 * values. A missing entry or other naming failure becomes ObjectNotFoundException, and an
	 * LDAPServerException becomes ModelCommunicationException.
	 */
	public PrivilegeRuleEntity lookup(final DistinguishedName dn) throws ObjectNotFoundException, ModelCommunicationException {
		JoinPoint joinPoint = Factory.makeJP(lookupByDnPart, this, this, dn);
		PrivilegeRuleSearchEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$1$cd102c33(joinPoint);
		LdapDao dao = null;
		PrivilegeRule pr = null;
		PrivilegeRuleEntity pre = null;

		try {
			dao = new LdapDao();
			LDAPObject ldapObj = dao.read(dn.getAsString());

			/* validate erPrivilegeRule object class */
			Collection objCol = ldapObj.getObjectClasses();
			if (!LdapUtil.containsIgnoreCase(objCol, "erPrivilegeRule")) {
				// None of the catch clauses below handles this exception, so it reaches the
				// caller; the finally block still closes the connection.
				throw new ObjectNotFoundException("INVALID OBJECT REQUESTED: " + dn);
			}

			String ruleName = ldapObj.getAttribute("erAttributeName").getString();
			pr = new PrivilegeRule(dn, ruleName, ldapObj.getAttributeValues());
			pre = new PrivilegeRuleEntity(pr);
		} catch (javax.naming.NameNotFoundException nef) {
			throw new ObjectNotFoundException(nef.getMessage());
		} catch (LDAPServerException se) {
			throw new ModelCommunicationException(se.getMessage());
		} catch (NamingException ne) {
			throw new ObjectNotFoundException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
		} finally {
			// Close failures are printed and swallowed, so they can neither replace the returned
			// entity nor mask an exception already thrown.
			try {
				if (null != dao) {
					dao.close();
				}
			} catch (Exception ex) {
				System.out.println("Exception: " + ex.getMessage());
			}
		}
		// The flag was set by the before advice; if DEBUG_MAX is not loggable, no exit is traced.
		if (PrivilegeRuleSearchEntryExit.ajc$if_640()) {
			PrivilegeRuleSearchEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$2$c29bdfb4(pre, lookupByDnPart);
		}
		return pre;
	}

	/**
	 * Looks up a rule by name under searchContext. It returns null, not an exception, when no such
	 * entry exists, while communication errors still propagate.
	 */
	public PrivilegeRuleEntity lookup(final CompoundDN searchContext, final String attributeName) throws ModelCommunicationException {
		JoinPoint joinPoint = Factory.makeJP(lookupByAttributePart, this, this, searchContext, attributeName);
		PrivilegeRuleSearchEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$1$cd102c33(joinPoint);
		// An empty context is rejected with NullPointerException, as is a null one when getDNs is
		// called. Contexts of two or more DNs pass this check, unlike in searchByFilter.
		if (searchContext.getDNs().size() == 0) {
			throw new NullPointerException();
		}

		PrivilegeRuleEntity pre = null;
		// For attributeName "title" the RDN is erAttributeName=title, which the naming authority
		// places under the context for the PrivilegeRule category.
		AttributeValue rdn = new AttributeValue("erAttributeName", attributeName);
		DistinguishedName dn = createPrivilegeRuleDN(rdn, searchContext);

		try {
			// Any ObjectNotFoundException, including one for a wrong object class, leaves pre
			// null.
			pre = lookup(dn);
		} catch (ObjectNotFoundException e) { }
		if (PrivilegeRuleSearchEntryExit.ajc$if_640()) {
			PrivilegeRuleSearchEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$2$c29bdfb4(pre, lookupByAttributePart);
		}
		return pre;
	}

	/**
	 * Asks the naming authority of the current DIT layout to build the full DN from the RDN, the
	 * organizational context and the PrivilegeRule category.
	 */
	private DistinguishedName createPrivilegeRuleDN(AttributeValue rdn, CompoundDN orgTreeContext) {
		JoinPoint joinPoint = Factory.makeJP(createPrivilegeRuleDNPart, this, this, rdn, orgTreeContext);
		PrivilegeRuleSearchEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$1$cd102c33(joinPoint);
		NamingAuthority namer = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
		DistinguishedName name = namer.createDN(rdn, orgTreeContext, "PrivilegeRule");
		if (PrivilegeRuleSearchEntryExit.ajc$if_640()) {
			PrivilegeRuleSearchEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$2$c29bdfb4(name, createPrivilegeRuleDNPart);
		}
		return name;
	}

	/**
	 * Searches one level below the physical container for privilege rules matching filter, and
	 * returns results whose entries PrivilegeRuleObjectFactory converts relative to that
	 * container.
	 */
	public SearchResults searchByFilter(final CompoundDN searchContext, final String filter, final SearchParameters params) throws ObjectNotFoundException, ModelCommunicationException {
		JoinPoint joinPoint = Factory.makeJP(searchByFilterPart, this, this, new Object[] {searchContext, filter, params});
		PrivilegeRuleSearchEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$1$cd102c33(joinPoint);
		// Exactly one DN is needed because a single physical container is derived from it.
		if (searchContext.getDNs().size() != 1) {
			throw new IllegalArgumentException();
		}

		/*
		 * make a copy of the search params and reset scope to onelevel
		 * in case a search was requested with subtree scope.
		 */
		SearchParameters sp = new SearchParameters(params);
		// Only direct children of physicalContext are returned, whatever scope the caller asked
		// for; the caller's params object is left unchanged.
		sp.setScope(SearchParameters.ONELEVEL_SCOPE);
		Vector attrs = new Vector(1);
		DITLayout dit = DITLayoutManager.getInstance().getLayout();
		DistinguishedName physicalContext = dit.getPhysicalContext(searchContext, "PrivilegeRule");

		StringBuffer searchFilter = new StringBuffer();
		// The caller's filter is appended as given, so it must be a parenthesized LDAP filter. For
		// example, (erAttributeName=title) yields
		// (&(objectclass=erPrivilegeRule)(erAttributeName=title)), while a null or empty filter
		// yields the object class test alone.
		if ((filter != null) && (filter.length() > 0)) {
			searchFilter.append("(&").append("(objectclass=erPrivilegeRule)").append(filter).append(")");
		} else {
			searchFilter.append("(objectclass=erPrivilegeRule)");
		}

		LdapDao dao = null;
		SearchResults sr = null;

		try {
			dao = new LdapDao();
			sr = dao.sortedLazySearch(physicalContext.toString(), searchFilter.toString(), sp);

			PrivilegeRuleObjectFactory factory = new PrivilegeRuleObjectFactory();
			sr = new FactorySearchResults(physicalContext, sr, factory);
		} catch (javax.naming.NameNotFoundException nef) {
			throw new ObjectNotFoundException(nef.getMessage());
		} catch (LDAPServerException se) {
			throw new ModelCommunicationException(se.getMessage());
		} catch (NamingException ne) {
			throw new ObjectNotFoundException("com.ibm.itim.dataservices.JNDI_OPERATION_ERROR", ne);
		} finally {
			// On failure no results hold the connection, so it is closed here.
			try {
				// sr is non-null only when the search succeeded, and then the connection is left
				// for the results.
				if (sr == null && dao != null) {
					dao.close();
				}
			} catch (Exception ex) {
				System.out.println("Exception: " + ex.getMessage());
			}
		}
		if (PrivilegeRuleSearchEntryExit.ajc$if_640()) {
			PrivilegeRuleSearchEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_model_policy_PrivilegeRuleSearchEntryExit$2$c29bdfb4(sr, searchByFilterPart);
		}
		return sr;
	}

	/* rethrows the given throwable unchanged, without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// At the call site T is inferred as RuntimeException, so no checked exception needs
		// declaring, and the erased cast lets any throwable through unchanged.
		throw (T) thrown;
	}

}
