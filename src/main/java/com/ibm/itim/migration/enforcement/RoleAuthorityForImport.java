package com.ibm.itim.migration.enforcement;

import com.ibm.itim.dataservices.dit.DITLayout;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.domain.DynamicRoleEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.role.RoleAuthorityException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * Calculates the add/remove membership sets for Dynamic Roles during an import.
 * This class only calculates the add/remove sets. It has no access to the model
 * to actually update members of the role.
 * 
 */
class RoleAuthorityForImport {
	static private final PDLogger trace = JLogUtil
			.getTraceLogger(com.ibm.itim.migration.enforcement.RoleAuthorityForImport.class);

	/**
	 * Constructs a new instance.
	 */
	public RoleAuthorityForImport() {
		super();
	}

	/**
	 * Calculate the add membership search for a role.
	 * 
	 * @param roleEntity
	 * @return RoleMembershipSearchInfo
	 */
	public RoleMembershipSearchInfo calculateAddSet(DynamicRoleEntity roleEntity) throws RoleAuthorityException {
		if (trace.isLoggable(Level.DEBUG_MAX))
			trace.entry(Level.DEBUG_MAX, this, "calculateAddSet", roleEntity);

		RoleMembershipSearchInfo retValue = null;


		try {
			DynamicRole role = (DynamicRole) roleEntity.getDirectoryObject();

			// we need:
			// - the role's search context.
			// - the role's filter.
			// - the options for the search

			// the role scope.
			int scope = role.getScope();

			// the role filter
			String filter = role.getDefinition();

			// // Build the search context -- the start point in the DIT.
			DistinguishedName parentDN = roleEntity.getParent().getDistinguishedName();
			DistinguishedName roleDN = roleEntity.getDistinguishedName();
			DITLayout layout = DITLayoutManager.getInstance().getLayout();
			DistinguishedName tenantDN = layout.getNamingAuthority().getTenantDN(roleDN);
			DistinguishedName orgDN = layout.getNamingAuthority().getOrganizationDN(roleDN);

			// The context is built from tenant, then organization, then the role's parent, so the
			// parent is the last and most specific element; the remove filter relies on last()
			// being the parent.
			CompoundDN searchContext = new CompoundDN(tenantDN);
			searchContext.append(orgDN);
			searchContext.append(parentDN);

			// Build the search parameters object
			SearchParameters params = new SearchParameters();

			// a role scope of 1 means one level, anything else means subtree.
			if (scope == DynamicRole.SINGLE_LEVEL_SCOPE) {
				params.setScope(SearchParameters.ONELEVEL_SCOPE);
			} else {
				params.setScope(SearchParameters.SUBTREE_SCOPE);
			}

			if (trace.isLoggable(Level.DEBUG_MID)) {
				trace.text(Level.DEBUG_MID, this, "calculateAddSet", "searchContext " + searchContext);
				trace.text(Level.DEBUG_MID, this, "calculateAddSet", "filter " + filter);
				trace.text(Level.DEBUG_MID, this, "calculateAddSet", "params " + params);
			}

			// The result only describes the search; nothing here reads or changes role members.
			retValue = new RoleMembershipSearchInfo(roleDN, searchContext, filter, params,
					RoleMembershipSearchInfo.ADD);
		} catch (ModelCommunicationException mce) {
			// Both model failures are rethrown as RoleAuthorityException, so callers see one
			// exception type.
			throw RoleAuthorityException.wrapException(mce);
		} catch (ModelIntegrityException nfe) {
			throw RoleAuthorityException.wrapException(nfe);
		}


		if (trace.isLoggable(Level.DEBUG_MAX))
			trace.exit(Level.DEBUG_MAX, this, "calculateAddSet", retValue);

		return retValue;
	}

	/**
	 * Calculate the remove membership search for a role.
	 * 
	 * @param newRoleEntity
	 * @return RoleMembershipSearchInfo
	 */
	public RoleMembershipSearchInfo calculateRemoveSet(DynamicRoleEntity newRoleEntity) throws RoleAuthorityException {
		if (trace.isLoggable(Level.DEBUG_MAX))
			trace.entry(Level.DEBUG_MAX, this, "calculateRemoveSet", newRoleEntity);
		RoleMembershipSearchInfo retValue = null;
		// Starts empty and is always replaced in the try block; an exception leaves the method
		// before it is used.
		String filter = "";
		try {


			DynamicRole newRole = (DynamicRole) newRoleEntity.getDirectoryObject();


			// building the search for a role's new criteria is the easy bit.
			// the role's scope
			int newScope = newRole.getScope();

			// the role's filter
			String newDefinition = newRole.getDefinition();
			// // Build the search context -- the start point in the DIT.
			DistinguishedName parentDN = newRoleEntity.getParent().getDistinguishedName();
			DistinguishedName roleDN = newRoleEntity.getDistinguishedName();
			DITLayout layout = DITLayoutManager.getInstance().getLayout();
			DistinguishedName tenantDN = layout.getNamingAuthority().getTenantDN(roleDN);
			DistinguishedName orgDN = layout.getNamingAuthority().getOrganizationDN(roleDN);

			CompoundDN searchContext = new CompoundDN(tenantDN);
			searchContext.append(orgDN);
			searchContext.append(parentDN);


			// build the role search string.

			// For a one level scope, members whose parent is no longer the
			// search context are removed as well.
			if (newScope == 1) {
				StringBuffer filterBuffer = new StringBuffer("(&(erroles="); //$NON-NLS-1$
				filterBuffer.append(roleDN.toString());
				filterBuffer.append(")(|(!"); //$NON-NLS-1$
				filterBuffer.append(newDefinition);
				filterBuffer.append(")(!(erparent="); //$NON-NLS-1$
				// searchContext.last() is the parent DN appended last above, so members are
				// compared with the role's own parent.
				filterBuffer.append(searchContext.last());
				filterBuffer.append("))))"); //$NON-NLS-1$
				filter = filterBuffer.toString();
			} else {
				// Example: for role DN R and definition D, the subtree filter is
				// (&(erroles=R)(!D)), matching current members that no longer meet D.
				StringBuffer filterBuffer = new StringBuffer("(&(erroles="); //$NON-NLS-1$
				filterBuffer.append(roleDN.toString());
				filterBuffer.append(")(!"); //$NON-NLS-1$
				// The definition is inserted unchanged and must already be a complete
				// parenthesised filter, or the result is not well formed.
				filterBuffer.append(newDefinition);
				filterBuffer.append("))"); //$NON-NLS-1$
				filter = filterBuffer.toString();

			}

			// Build the search parameters object
			SearchParameters params = new SearchParameters();
			// Always a subtree search, even for a one-level role, because former members can sit
			// outside the parent; the erparent clause limits the one-level case instead.
			params.setScope(SearchParameters.SUBTREE_SCOPE);

			if (trace.isLoggable(Level.DEBUG_MID)) {
				trace.text(Level.DEBUG_MID, this, "calculateRemoveSet", "searchContext " + searchContext);
				trace.text(Level.DEBUG_MID, this, "calculateRemoveSet", "filter " + filter);
				trace.text(Level.DEBUG_MID, this, "calculateRemoveSet", "params " + params);
			}

			retValue = new RoleMembershipSearchInfo(roleDN, searchContext, filter, params,
					RoleMembershipSearchInfo.REMOVE);

		} catch (ModelCommunicationException mce) {
			throw RoleAuthorityException.wrapException(mce);
		} catch (ModelIntegrityException nfe) {
			throw RoleAuthorityException.wrapException(nfe);
		}
		if (trace.isLoggable(Level.DEBUG_MAX))
			trace.exit(Level.DEBUG_MAX, this, "calculateRemoveSet", retValue);
		return retValue;
	}
}
