package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Orders the accounts a user asks to delete, suspend or restore by the prerequisites of
 * their services. Accounts of one owner whose services depend on each other form an ordered
 * group: prerequisites first for a restore, last for a delete or suspend. The other accounts
 * need no order.
 */
public class ManualAccountActionAnalysis {
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_ManualAccountActionAnalysisEntryExit$__TRC;

	/**
	 * This is the status of a sequence whose order could be worked out. Any other status leaves
	 * its accounts unordered.
	 */
	private static final int OK = 0;

	/**
	 * Both fields are replaced on each calculate call, so results an earlier caller holds stay as
	 * they were.
	 */
	private Set orderedAccounts = new HashSet();
	private Collection unorderedAccounts = new ArrayList();

	public ManualAccountActionAnalysis() {
	}

	/**
	 * Orders the accounts (Account objects) for a delete or suspend.
	 */
	public void calculateOrderedDisallowedActions(Collection accounts)
			throws ModelCommunicationException, ModelIntegrityException, ObjectNotFoundException {
		calculate(accounts, true);
	}

	/**
	 * Orders the accounts (Account objects) for a restore.
	 */
	public void calculateOrderedRestoreActions(Collection accounts)
			throws ModelCommunicationException, ModelIntegrityException, ObjectNotFoundException {
		calculate(accounts, false);
	}

	/**
	 * @return a set of lists of Account objects, each in the order to act upon them.
	 */
	public Set getOrderedAccounts() {
		return orderedAccounts;
	}

	/**
	 * @return the Account objects that need no order.
	 */
	public Collection getUnorderedAccounts() {
		return unorderedAccounts;
	}

	private void calculate(Collection accounts, boolean reverse)
			throws ModelCommunicationException, ModelIntegrityException, ObjectNotFoundException {
		orderedAccounts = new HashSet();
		unorderedAccounts = new ArrayList();

		// owner DN -> (service DN -> accounts of the owner on the service)
		Map owners = new LinkedHashMap();
		Iterator iter = accounts.iterator();
		while (iter.hasNext()) {
			Account account = (Account)iter.next();
			// Grouping is by owner first, so only services of the same owner are ordered against
			// each other.
			Map services = (Map)owners.get(account.getOwnerDN());
			if (services == null) {
				services = new LinkedHashMap();
				owners.put(account.getOwnerDN(), services);
			}
			List serviceAccounts = (List)services.get(account.getServiceDN());
			if (serviceAccounts == null) {
				serviceAccounts = new ArrayList();
				services.put(account.getServiceDN(), serviceAccounts);
			}
			serviceAccounts.add(account);
		}

		ServiceSearch serviceSearch = new ServiceSearch();
		Iterator ownerIter = owners.values().iterator();
		while (ownerIter.hasNext()) {
			Map services = (Map)ownerIter.next();
			// An owner with accounts on just one service has nothing to order against, so all of
			// those accounts go unordered.
			if (services.size() == 1) {
				unorderedAccounts.addAll((List)services.values().iterator().next());
				continue;
			}
			Set serviceEntities = new HashSet();
			Iterator dnIter = services.keySet().iterator();
			while (dnIter.hasNext()) {
				// A null lookup result is passed on to PrerequisiteProcessor, and it is skipped
				// when the sequences are read back.
				serviceEntities.add(serviceSearch.lookup((DistinguishedName)dnIter.next()));
			}
			PrerequisiteProcessor pp = new PrerequisiteProcessor();
			pp.resolve(serviceEntities);
			// Sequences and statuses share their indices.
			List[] sequences = pp.getOrderedSequences();
			int[] statuses = pp.getStatus();
			for (int i = 0; i < sequences.length; i++) {
				List sequence = new ArrayList();
				// This counts only services where this owner has accounts. Prerequisites pulled in
				// from elsewhere add nothing to the sequence.
				int servicesInSequence = 0;
				Iterator seqIter = sequences[i].iterator();
				while (seqIter.hasNext()) {
					ServiceEntity service = (ServiceEntity)seqIter.next();
					List serviceAccounts = service == null ? null : (List)services.get(service.getDistinguishedName());
					if (serviceAccounts != null) {
						sequence.addAll(serviceAccounts);
						servicesInSequence++;
					}
				}
				// Take services A and B where A needs B, and both carry accounts. A restore gets
				// [B accounts, A accounts], and a delete or suspend reverses that to [A accounts,
				// B accounts]. A sequence holding only one of the owner's services, or with a
				// failed status, needs no order.
				if (statuses[i] == OK && servicesInSequence > 1) {
					if (reverse)
						Collections.reverse(sequence);
					orderedAccounts.add(sequence);
				} else {
					unorderedAccounts.addAll(sequence);
				}
			}
		}
	}
}
