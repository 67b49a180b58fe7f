package com.ibm.itim.adhocreport.util.policysynchronization;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Merges the services matched by a set of service targets into one stream of DNs. Target type 2
 * means all services, 0 a service profile, 1 a single service DN. Profile iterators are drained
 * first, then the explicit DNs. hasNext prefetches the element and next hands it out.
 */
public class CombinedServiceTargetIterator implements IPartitionDataProvider {

	private PDLogger m_traceLogger;

	private boolean m_isOneOfTargetSetToAll;
	private boolean m_isServiceTypeTargetExists;

	private Iterator m_serviceDNIterator;
	private IPartitionDataProvider[] m_iteratorsArray;

	private int m_currentIteratorIndex;
	private DistinguishedName m_nextElement;

	/**
	 * Constructor. Creates the iterators over the services matched by the
	 * targets.
	 * 
	 * @param searchContextCDN
	 *            - the search context.
	 * @param targets
	 *            - the service targets to iterate over.
	 * @param mgmtScope
	 *            - The scope configured in the ISP.
	 */
	public CombinedServiceTargetIterator(final CompoundDN searchContextCDN,
			final Set targets, final int mgmtScope) {

		final HashSet serviceDNs = new HashSet(targets.size());
		final HashSet serviceProfiles = new HashSet(targets.size());

		for (final Iterator i = targets.iterator(); i.hasNext();) {

			final ServiceTarget target = (ServiceTarget) i.next();
			final long targetType = target.getTargetType();
			final String targetName = target.getTargetName();

			// If one of the service targets is configured to all services,
			// only that target needs to be considered

			if (targetType == 2L) {
				// An "all services" target makes every other target redundant, so the loop stops;
				// targets already collected are ignored.
				m_isOneOfTargetSetToAll = true;
				break;
			} else if (targetType == 0L) { // service profile target
				serviceProfiles.add(targetName);

			} else if (targetType == 1L) { // service DN target
				// Targets of any other type are silently skipped.
				serviceDNs.add(new DistinguishedName(targetName));
			}

		}

		if (m_isOneOfTargetSetToAll) {
			m_iteratorsArray = new AllServicesIterator[1];
			m_iteratorsArray[0] = new AllServicesIterator(searchContextCDN);

		} else {

			final int numOfServiceProfiles = serviceProfiles.size();

			if (numOfServiceProfiles == 0) {
				// With only DN targets no search iterators are created; m_iteratorsArray stays
				// null and close does nothing.
				m_isServiceTypeTargetExists = false;
				m_serviceDNIterator = serviceDNs.iterator();

			} else {
				m_isServiceTypeTargetExists = true;

				// DN targets are kept only if they are not already covered by a profile target, so
				// a service is not returned twice.
				if (serviceDNs.size() > 0) {
					// We have a service target that is a DN and also a
					// Service-Type target
					// Remove duplicates (if exist)

					final HashSet newServiceDNs = removeDuplicates(serviceDNs,
							serviceProfiles);
					m_serviceDNIterator = newServiceDNs.iterator();
				}

				int counter = 0;
				// One search iterator per profile; each uses the policy management scope.
				m_iteratorsArray = new AllServiceTypeInstancesIterator[numOfServiceProfiles];
				for (final Iterator i = serviceProfiles.iterator(); i.hasNext();) {

					final String serviceProfileName = (String) i.next();
					m_iteratorsArray[counter] = new AllServiceTypeInstancesIterator(
							searchContextCDN, serviceProfileName, mgmtScope);

					counter++;

				}

				m_currentIteratorIndex = 0;
			}

		}

	}

	/**
	 * Returns true if the iteration has more elements.
	 */
	public boolean hasNext() {

		// A prefetched element is pending; repeated hasNext calls must not consume another.
		if (m_nextElement != null) {
			return true;
		}

		boolean hasNext = false;

		// There is only one iterator

		if (m_isOneOfTargetSetToAll) {

			final AllServicesIterator currentIterator = (AllServicesIterator) m_iteratorsArray[0];

			hasNext = currentIterator.hasNext();

			if (hasNext) {
				m_nextElement = (DistinguishedName) currentIterator.next();
			}

			return hasNext;

		} else if (m_isServiceTypeTargetExists) { // iterate over Service-Type
			// targets

			while (m_currentIteratorIndex < m_iteratorsArray.length) {

				final AllServiceTypeInstancesIterator currentIterator = (AllServiceTypeInstancesIterator) m_iteratorsArray[m_currentIteratorIndex];

				hasNext = currentIterator.hasNext();

				if (hasNext) {
					m_nextElement = (DistinguishedName) currentIterator.next();
					return true;

				} else {

					// This profile's iterator is exhausted; move on and never come back to it.
					m_currentIteratorIndex++;
				}

			}

		}

		// Check if the list of ServiceTargets doesn't contain only
		// Service-Type, but has some DNs

		hasNext = (m_serviceDNIterator == null) ? false : m_serviceDNIterator
				.hasNext();
		// Explicit DNs are returned only after all profile iterators are exhausted.
		if (hasNext) {
			m_nextElement = (DistinguishedName) m_serviceDNIterator.next();
		}

		return hasNext;
	}

	/**
	 * Returns the next element in the iteration.
	 */
	public Object next() {

		DistinguishedName nextDN = null;
		if (m_nextElement != null) {
			// A fresh DistinguishedName is built from the prefetched one's string form. Without a
			// preceding hasNext that returned true, null is returned.
			nextDN = new DistinguishedName(m_nextElement.toString());
		}
		// Clearing the prefetch lets the next hasNext advance.
		m_nextElement = null;
		return nextDN;

	}

	/**
	 * Closes the iterator.
	 */
	public void close() {

		if (m_isOneOfTargetSetToAll) {
			((AllServicesIterator) m_iteratorsArray[0]).close();

		} else if (m_isServiceTypeTargetExists) {
			// The DN iterator over an in-memory set holds no search results, so only search
			// iterators are closed.
			for (int i = 0; i < m_iteratorsArray.length; i++) {
				((AllServiceTypeInstancesIterator) m_iteratorsArray[i]).close();
			}
		}

	}

	/**
	 * This method goes over the service target DN list and removes all
	 * duplicates of the Service-Type targets.
	 * 
	 * @param serviceDNs
	 *            - the service target DN list that can contain duplicates.
	 * @param serviceProfiles
	 *            - the service profile target list.
	 * 
	 * @return the service DNs that are not instances of the service profiles.
	 */
	private HashSet removeDuplicates(final Set serviceDNs,
			final Set serviceProfiles) {

		final String methodName = "removeDuplicates";

		// Only reachable with no profiles, which the constructor never does; the input set is
		// returned unchanged, cast to HashSet.
		if ((serviceProfiles == null) || (serviceProfiles.size() == 0)) {
			traceMessage(methodName, "No service profiles. This is an illegal case");
			return (HashSet) serviceDNs;
		}

		final ServiceSearch serviceSearch = new ServiceSearch();
		final HashSet DNSet = new HashSet(serviceDNs.size());

		// Keep only the service DNs that are not instances of the service
		// profiles

		for (final Iterator i = serviceDNs.iterator(); i.hasNext();) {

			final DistinguishedName dn = (DistinguishedName) i.next();

			ServiceEntity serviceEntity = null;
			ServiceProfile serviceProfile = null;

			try {
				// A DN that cannot be looked up keeps serviceProfile null and is therefore kept
				// below.
				serviceEntity = serviceSearch.lookup(dn);
				serviceProfile = serviceEntity.getConcreteServiceProfile();

			} catch (final ObjectNotFoundException e) {
				traceException(methodName, e, null);

			} catch (final ModelCommunicationException e) {
				traceException(methodName, e, null);

			}

			// Compared by profile name, the same form in which profile targets were collected.
			if (serviceProfile == null
					|| !serviceProfiles.contains(serviceProfile.getName())) {
				DNSet.add(dn);
			}

		}

		return DNSet;
	}

	private boolean isOneOfTargetSetToAll(final Set targets) {

		for (final Iterator i = targets.iterator(); i.hasNext();) {

			final ServiceTarget target = (ServiceTarget) i.next();
			final long targetType = target.getTargetType();

			if (targetType == 2L) {
				return true;
			}

		}

		return false;

	}

	private void traceException(final String methodName, final Exception e,
			final String additionalInfo) {

		if (m_traceLogger == null) {
			m_traceLogger = JLogUtil.getTraceLogger(this);
		}

		m_traceLogger.exception(Level.DEBUG_MIN, this, methodName, e,
				additionalInfo);
	}

	private void traceMessage(final String methodName, final String msg) {
		if (m_traceLogger == null)
			m_traceLogger = JLogUtil.getTraceLogger(this);

		m_traceLogger.text(Level.DEBUG_MIN, this, methodName, msg);
	}

}
