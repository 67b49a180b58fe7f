package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.itim.partition.PartitionException;
import com.ibm.itim.partition.PartitionFailureException;
import com.ibm.log.PDLogger;

import java.util.Set;

/**
 * Iterates the people a change of a policy with "others" membership may affect. Others
 * membership reaches every person of the policy container whom no other policy covers,
 * and telling who that is takes the same evaluation the analysis units make; so every
 * person of the container is visited, which includes the members of the affected roles.
 */
class OthersMembershipIterator implements IPartitionDataProvider {
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_OthersMembershipIteratorEntryExit$__TRC;

	private IPartitionDataProvider m_people;

	public OthersMembershipIterator(CompoundDN policyContainer, ProvisioningPolicy policy, Set affectedRoles)
			throws PolicyAnalysisException {
		// Every person under the container is visited, not only role members, because only a full
		// evaluation tells who falls to others.
		m_people = new AllPeopleIterator(policyContainer);
	}

	public boolean hasNext() throws PartitionException {
		return m_people.hasNext();
	}

	public Object next() throws PartitionException {
		return m_people.next();
	}

	/**
	 * Closing is passed on so the people iterator can let go of what it holds.
	 */
	public void close() throws PartitionFailureException {
		m_people.close();
	}
}
