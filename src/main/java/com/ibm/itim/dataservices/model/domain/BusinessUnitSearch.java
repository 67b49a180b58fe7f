package com.ibm.itim.dataservices.model.domain;


import com.ibm.log.PDLogger;
import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.ldap.LDAPSchemaHelper;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.result.LDAPSearchResults;
import com.ibm.itim.dataservices.util.FilterFactory;
import com.ibm.itim.dataservices.util.RecurseOrgContainerFactory;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.naming.directory.SearchControls;

/**
 * <code>BusinessUnitSearch</code> provides the convenience methods to search for both
 * <code>Location</code> and <code>OrganizationUnit</code>.
 * @see BusinessUnitEntity
 * @see SearchParameters
 * @see com.ibm.itim.dataservices.model.domain.Location
 * @see com.ibm.itim.dataservices.model.domain.OrganizationalUnit
 */

public class BusinessUnitSearch {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_model_domain_BusinessUnitSearchEntryExit$__TRC;

	public BusinessUnitSearch() {
	}

	/**
	 * This method obtains the business item as business item entity
	 *
	 * @param dn
	 *            the identifier for the business item, BusinessUnit
	 * @return Business Item
	 * @exception ObjectNotFoundException
	 *                is thrown if the business object is not found
	 * @exception ModelCommunicationException
	 *                is thrown if an exception occurs in communication with the model
	 * @see com.ibm.itim.dataservices.model.DirectoryObjectSearch#lookup(DistinguishedName)
	 * @see OrganizationalUnit
	 * @see Location
	 * @see com.ibm.itim.dataservices.model.ProfileLocator
	 */
	public BusinessUnitEntity lookup(DistinguishedName dn) throws ModelCommunicationException, ObjectNotFoundException {

		DirectoryObjectSearch search = new DirectoryObjectSearch();
		DirectoryObject dirobj = search.lookup(dn).getDirectoryObject();

		BusinessUnitEntity bue = null;
		ObjectProfile op = null;
		Collection objCol = dirobj.getObjectClasses();

		// The object class test ignores case. An entry that is neither a location item nor an org
		// unit item is reported as not found.
		boolean bLoc = LdapUtil.containsIgnoreCase(objCol, "erLocationItem");

		boolean bOU = LdapUtil.containsIgnoreCase(objCol, "erOrgUnitItem");

		if (!bLoc && !bOU) {
			throw new ObjectNotFoundException("INVALID OBJECT REQUESTED: " + dn);
		}

		DITLayout layout = DITLayoutManager.getInstance().getLayout();
		// The profile is looked up under the tenant DN that owns the entry, not under the entry
		// itself.
		DistinguishedName baseDN_4_profile = layout.getNamingAuthority().getTenantDN(dn);

		// When an entry carries both classes, the location check comes first, so it is built as a
		// Location.
		if (bLoc) {
			op = ProfileLocator.getProfileByClass(baseDN_4_profile, "Location", objCol);
		} else if (bOU) {
			op = ProfileLocator.getProfileByClass(baseDN_4_profile, "OrganizationUnit", objCol);
		}

		String opname = op.getNameAttribute();
		// The display name is read from whatever attribute the profile names as its name
		// attribute.
		String tName = dirobj.getAttribute(opname).getString();
		Map mapAttrs = op.getAttributeMap();
		String pName = op.getName();

		if (bLoc) {
			Location loc = new Location(dn, pName, tName, dirobj.getRawAttributes(), mapAttrs);

			bue = new BusinessUnitEntity(op, loc);
		} else {
			OrganizationalUnit ou = new OrganizationalUnit(dn, pName, tName, dirobj.getRawAttributes(), mapAttrs);

			bue = new BusinessUnitEntity(op, ou);
		}
		return bue;
	}

	/**
	 * This methods returns the object class search filter
	 *
	 * @return String the object class search filter
	 */
	private String getObjectClassFilter() {
		// This builds a filter that matches either the location class or the org unit class. The
		// method is private and is not called within this class.
		Collection col = new java.util.Vector(2);
		col.add("erLocationItem");
		col.add("erOrgUnitItem");
		return LDAPSchemaHelper.getObjectClassSearchFilter(col);
	}

	/**
	 * Performs search for business items (e.g. Location, OU) using the given profile name.
	 * The search is conducted using the criteria in the <code>filter</code> input parameter and
	 * the search parameters as specified in the <code>params</code> input parameter.
	 *
	 * @param searchContext
	 *            is the parent container where the search is initiated from.
	 * @param profileName
	 *            is the name of the profile used for the search
	 * @param filter
	 *            is a search criteria to be used.
	 * @param params
	 *            is a search parameters to be used.
	 *
	 * @return <code>SearchResults</code> is returned.
	 *
	 * @exception ModelCommunicationException
	 *                if there is an exception in communicating with the controller.
	 * @exception ObjectNotFoundException
	 *                if searchContext is not found.
	 *
	 * @see SearchParameters
	 * @see SearchResults
	 * @see OrganizationalContainerEntity
	 */
	public SearchResults searchByFilter(OrganizationalContainerEntity searchContext, String profileName, String filter, SearchParameters params) throws ModelCommunicationException, ObjectNotFoundException {
		// The container entity is converted to its logical name context, and the CompoundDN
		// overload then does the search.
		return this.searchByFilter(searchContext.getLogicalNameContext(), profileName, filter, params);
	}

	/**
	 * Performs LDAP search for business items (e.g. Location, OU) using the given profile name.
	 * The search is conducted using the criteria in the <code>filter</code> input parameter and
	 * the search parameters as specified in the <code>params</code> input parameter.
	 *
	 * @param searchContext
	 *            is the parent container where the search is initiated from.
	 * @param profileName
	 *            is the name of the profile used for the search
	 * @param filter
	 *            is a search criteria to be used.
	 * @param params
	 *            is a search parameters to be used.
	 *
	 * @return <code>SearchResults</code> is returned.
	 *
	 * @exception ModelCommunicationException
	 *                if there is an exception in communicating with the controller.
	 * @exception ObjectNotFoundException
	 *                if searchContext is not found.
	 *
	 * @see SearchParameters
	 * @see SearchResults
	 * @see OrganizationalContainerEntity
	 */
	public SearchResults searchByFilter(CompoundDN searchContext, String profileName, String filter, SearchParameters params) throws ModelCommunicationException, ObjectNotFoundException {

		LDAPSearchResults lsrs = null;

		// Only a three-part context whose second and third DNs differ, searched at subtree scope,
		// is expanded container by container. Any other context goes straight to a single search.
		if (searchContext.size() == 3 && !(searchContext.get(1).equals(searchContext.get(2))) && params.getScope() == SearchParameters.SUBTREE_SCOPE) {
			lsrs = this.searchSubTree(searchContext, profileName, filter, params);
		} else {
			lsrs = this.search(searchContext, profileName, filter, params);
		}
		return lsrs;
	}

	/*
	 * search subtree
	 */
	private LDAPSearchResults searchSubTree(CompoundDN searchContext, String objProfileName, String filter, SearchParameters params) throws ModelCommunicationException, ObjectNotFoundException {
		// The copy is forced to one-level scope so each container is searched only for its direct
		// children. A subtree pass here would return the same entries again through the nested
		// containers the loop visits.
		SearchParameters params_one_level = new SearchParameters(params);
		params_one_level.setScope(SearchParameters.ONELEVEL_SCOPE);
		LDAPSearchResults rtn = this.search(searchContext, objProfileName, filter, params_one_level);
		// control mechanism to recurse orgunit further
		RecurseOrgContainerFactory containerFactory = new RecurseOrgContainerFactory();
		Collection col = containerFactory.getAllContainer(searchContext);
		Iterator ite = col.iterator();
		while (ite.hasNext()) {
			DistinguishedName dn = (DistinguishedName)ite.next();
			// Each container context keeps the first two DNs of the search context, and the third
			// is replaced by the container found. For example, [tenant, org, ou1] becomes [tenant,
			// org, child] for every child container.
			CompoundDN newOuCOmpDN = new CompoundDN(searchContext.first());
			newOuCOmpDN.append(searchContext.get(1));
			newOuCOmpDN.replace(2, dn);

			// A container that yields only partial results is skipped. The loop then goes on, so
			// results already gathered from other containers are kept.
			try {
				LDAPSearchResults sub_oulrs = this.search(newOuCOmpDN, objProfileName, filter, params_one_level);
				rtn.append(sub_oulrs);
			} catch (PartialResultsException pre) {
			}
		}

		return rtn;
	}

	/*
	 * search for business items of the given profile under the search context
	 */
	private LDAPSearchResults search(CompoundDN searchContext, String profileName, String filter, SearchParameters params) throws ModelCommunicationException, ObjectNotFoundException {

		// verify input
		if (searchContext.getDNs().size() == 0) {
			throw new NullPointerException();
		} else if (profileName == null || profileName.length() == 0) {
			throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
		}

		// set search tenant bu
		DistinguishedName dn4Tenant = searchContext.first();
		String sfilter = "";
		int jscope = 0;
		ObjectProfile profile = null;
		// A context with more than one DN is searched one level below the physical base. A context
		// holding only the tenant DN is searched across the whole subtree.
		if (searchContext != null && searchContext.getDNs().size() > 1) {
			jscope = SearchControls.ONELEVEL_SCOPE;
		} else {
			jscope = SearchControls.SUBTREE_SCOPE;
		}

		String cat = "";

		profile = ProfileLocator.getProfileByName(dn4Tenant, profileName);
		if (profile != null) {

			cat = profile.getCategory();
			// Only Location and OrganizationUnit profiles are accepted. A profile of any other
			// category is reported as not found rather than as a bad argument.
			if (cat.equals("Location") || cat.equals("OrganizationUnit")) {
				String objclassfilter = LDAPSchemaHelper.getEnroleClassByCategory(cat);
				String basefilter = profile.getCustomClass();
				sfilter = FilterFactory.create(searchContext, filter, params.getScope(), basefilter, objclassfilter);
			} else {
				throw new ObjectNotFoundException("UNKNOWN CATEGORY");
			}
		} else {
			throw new IllegalArgumentException("com.ibm.itim.dataservices.INVALID_ARG");
		}
		SystemLog.getInstance().logDebug(this, "[BusinessUnitSearch]Search Filter: " + sfilter);

		// resolve the physical search base for the category
		DITLayout layout = DITLayoutManager.getInstance().getLayout();
		// The physical base depends on the profile category, so it is resolved only after the
		// profile has been found.
		DistinguishedName base = layout.getPhysicalContext(searchContext, cat);
		LDAPSearchResults rtn;
		LdapDao dao = null;
		try {
			dao = new LdapDao();
			SearchControls controls = SearchControlFactory.create(params, jscope);
			// The search is lazy, so entries are read from the returned enumeration as results are
			// consumed. The physical base is also passed to the results object for building them.
			javax.naming.NamingEnumeration javaEnum = dao.lazySearch(base.toString(), sfilter, controls);
			BusinessUnitObjectFactory objFactory = new BusinessUnitObjectFactory(dn4Tenant, profile);

			rtn = new LDAPSearchResults(base, javaEnum, objFactory);
		} catch (javax.naming.NameNotFoundException nef) {
			throw new ObjectNotFoundException(nef.getMessage());
		} catch (com.ibm.itim.dataservices.ldap.LDAPServerException se) {
			throw new ModelCommunicationException(se.getMessage());
		} catch (javax.naming.NamingException ne) {
			throw new ObjectNotFoundException(ne.getMessage());
		} finally {
			// An error while closing the DAO is only printed, so it never hides the result or an
			// exception already raised in the try block.
			try {
				if (dao != null) {
					dao.close();
				}
			} catch (javax.naming.NamingException fex) {
				System.out.println("Exception: " + fex.getMessage());
			}
		}
		return rtn;
	}
}
