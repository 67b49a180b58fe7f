package com.ibm.itim.migration.enforcement;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.DynamicRole;
import com.ibm.itim.dataservices.model.policy.Membership;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Handles workflow decisions
 * for roles imported in an import file.
 */
public class EnforcementWorkflowHandler
{

	private static final PDLogger trace = JLogUtil.getTraceLogger(EnforcementWorkflowHandler.class);


	/**
	 * Main point of interaction for enforcement the dynamic role policies for the dynaminc roles specified.
	 *
	 * @param dynamicRoles	Set of dynamic roles to have their policies enforced
	 * @throws ImportException
	 */
	public void handleDynamicRoleEnforcment(Set dynamicRoles) throws ImportException
	{
		ImportDynamicRoleEnforcement idre = new ImportDynamicRoleEnforcement(dynamicRoles);
		idre.evaluateDynamicRoles();
	}


	/**
	 * Collects the DNs of the roles named by the role memberships in the given set.
	 * An all or other membership cannot be narrowed to roles and raises an ImportAllException.
	 *
	 * @param affectedRoles	Set of memberships affected by an import.
	 *
	 * @return Set of role DNs that need to be enforced
	 * @throws ImportException
	 */
	public Set handleProvisioningPolicies(Set affectedRoles) throws ImportException
	{

		Set dnList = new HashSet();

		// Membership types 2 and 4 raise ImportAllException before any DNs are collected, so the
		// caller gets all the role DNs or none of them.
		if (hasAllOrOtherMembership(affectedRoles) == true)
		{
			if (trace.isLoggable(Level.DEBUG_MID))
			{
				trace.text(Level.DEBUG_MID, this, "handleProvisioningPolicies", "all or other membership encountered");
			}

			throw new ImportAllException("handleProvisioningPolicies", null);
		}

		Collection tmpRoles = getRoleDNs(affectedRoles);
		// An empty result still returns an empty set, never null.
		if (tmpRoles != null && tmpRoles.size() > 0)
		{

			dnList.addAll(tmpRoles);

		}
		return dnList;
	}


	/**
	 * Collects the distinguished names of the specified dynamic roles.
	 *
	 * @param dynamicRoles	Set of dynamic roles; null entries are skipped
	 * @return Set of distinguished names of the dynamic roles.
	 * @throws ImportException
	 */
	public Set handleDynamicRoles(Set dynamicRoles) throws ImportException
	{
		// Form set of role dns
		HashSet dnList = new HashSet();

		// dynamicRoles must not be null; every non-null entry must be a DynamicRole.
		Iterator drIt = dynamicRoles.iterator();
		while (drIt.hasNext())
		{
			DynamicRole newRole = (DynamicRole) drIt.next();

			if (newRole != null)
			{
				dnList.add(newRole.getDistinguishedName());
			}
		}

		return dnList;
	}


	/**
	 * Check to see if there is all or other membership.
	 * @param memberships
	 * @return Returns <code>true</code> if there if all or other membership.
	 */
	private boolean hasAllOrOtherMembership(Collection memberships)
	{

		Iterator it = memberships.iterator();
		while (it.hasNext())
		{
			Membership membership = (Membership) it.next();
			if (membership.getMembershipType() == 2L)
				return true;
			if (membership.getMembershipType() == 4L)
				return true;
		}
		return false;
	}


	/**
	 * Return the role DNs from the list of memberships.
	 * @param memberships
	 * @return Returns a collection of DistinguishedName objects of all roles
	 */
	private Collection getRoleDNs(Collection memberships)
	{
		// Only type 3 memberships are kept; their names are parsed as DNs, and duplicates collapse
		// in the set.
		Set roleDNs = new HashSet(memberships.size());

		Iterator it = memberships.iterator();
		while (it.hasNext())
		{
			Membership membership = (Membership) it.next();
			if (membership.getMembershipType() == 3L)
				roleDNs.add(new DistinguishedName(membership.getMembershipName()));
		}

		return roleDNs;
	}
}
