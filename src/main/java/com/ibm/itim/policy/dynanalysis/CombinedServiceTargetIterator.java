package com.ibm.itim.policy.dynanalysis;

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
 * Provides iteration over service target set returning services based on per service
 * type.
 * 
 * <p>
 * Traverses the service target set. In case of a service type instances
 * all services of such type are returned. Duplicates are removed.
 * 
 */
class CombinedServiceTargetIterator implements IPartitionDataProvider, Iterator {
	/** Trace logger used by CombinedServiceTargetIteratorEntryExit. */
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_CombinedServiceTargetIteratorEntryExit$__TRC = JLogUtil.getTraceLogger(CombinedServiceTargetIterator.class);


	/**
	 * The one and only Logger.
	 */
	private PDLogger m_traceLogger;

	/**
	 * Flag indicating if any of individual service targets is set to ALL
	 */
	private boolean m_isOneOfTargetSetToAll;

	/**
	 * Flag indicating if any individual service targets is of service type instances type 
	 */
	private boolean m_isServiceTypeTargetExists;

	/**
	 * Service names iteration
	 */
	private Iterator m_serviceDNIterator;

	/**
	 * Array of iterators over services.
	 * When a target is set to all services, a single all-services iterator
	 * is the only element in this array.
	 */
	private IPartitionDataProvider[] m_iteratorsArray;
	
	/**
	 * Index pointing to the currently used iterator in the m_iteratorsArray
	 */
	private int m_currentIteratorIndex;

	/**
	 * Next element of the iteration or null if there is none.
	 */
	private DistinguishedName m_nextElement;

	/**
	 * Constructor.
	 * 
	 * @param searchContextCDN subtree in which to search service instances.
	 * @param targets Set of policy targets
	 * @param scope search scope defined for the enforced operation
	 * @throws PolicyAnalysisException if a targeted service can not be looked up
	 */
	public CombinedServiceTargetIterator(CompoundDN searchContextCDN, Set targets, int scope) throws PolicyAnalysisException {
		
		HashSet serviceDNs = new HashSet(targets.size());
		// Sets drop repeated targets, so a type or DN named twice is searched only once.
		HashSet serviceProfiles = new HashSet(targets.size());

		Iterator i = targets.iterator();
		while (i.hasNext()) {
			ServiceTarget target = (ServiceTarget)i.next();
			long targetType = target.getTargetType();
			String targetName = target.getTargetName();
			
			// target covering all services
			if(targetType == ServiceTarget.TYPE_ALL){
				m_isOneOfTargetSetToAll = true;
				// An ALL target covers every service, so the remaining targets are not examined.
				// Type and individual targets collected so far are ignored.
				break;
			}
			// target naming a service type
			if(targetType == ServiceTarget.TYPE_SERVICE_TYPE) {
				serviceProfiles.add(targetName);
				continue;
			}
			// target naming an individual service
			if(targetType == ServiceTarget.TYPE_SERVICE_NAME)
				serviceDNs.add(new DistinguishedName(targetName));
		}
		
		// if service target is set to All all services are returned 
		if(m_isOneOfTargetSetToAll) {
			// In ALL mode this single iterator is the only source, and m_serviceDNIterator stays
			// null.
			m_iteratorsArray = new AllServicesIterator[1];
			m_iteratorsArray[0] = new AllServicesIterator(searchContextCDN);
        return;
		}
		
		// search service instances of each service type
		int numOfServiceProfiles = serviceProfiles.size();
		if(numOfServiceProfiles == 0) {
			// there are no service targets of service types instances
			m_isServiceTypeTargetExists = false;
			// just traverse the services
			m_serviceDNIterator = serviceDNs.iterator();
        // Here m_iteratorsArray stays null. hasNext() and close() never touch it because both
        // flags are false.
        return;
		}
		
		m_isServiceTypeTargetExists = true;
		
		// If there are targets referencing individual services
		if(serviceDNs.size() > 0) {
			
			// Individual services may be instances of service types that
			// are already targeted; keep only those that are not.
			HashSet newServiceDNs = removeDuplicates(serviceDNs, serviceProfiles);	
			// If there are no individual targets, m_serviceDNIterator stays null. hasNext() treats
			// null as no elements.
			m_serviceDNIterator = newServiceDNs.iterator();
		}
		
		// for each service type target allocate iterator over service type instances
		m_iteratorsArray = new AllServiceTypeInstancesIterator[numOfServiceProfiles];
		int counter = 0;
		
		// The counter advances together with the set iterator. serviceProfiles is a set, so each
		// type name gets exactly one slot in an array sized to its count.
		for (i = serviceProfiles.iterator(); i.hasNext(); counter++) {
			String serviceProfileName = (String)i.next();
			m_iteratorsArray[counter] = new AllServiceTypeInstancesIterator(searchContextCDN, serviceProfileName, scope);
		}

		// set index to the first iterator in the array
		m_currentIteratorIndex = 0;	
	}

	/**
	 * Returns true if the iteration has more elements.
	 * 
	 * @return true if the iterator has more elements.
	 */
	public boolean hasNext() {
		
        // A prefetched element is kept until next() takes it, so repeated hasNext() calls do not
        // skip elements.
        if (m_nextElement != null) {
            return true;
        }

		boolean isNext = false;
		
		// if service target is set to All all services are returned 
		if(m_isOneOfTargetSetToAll) {
			AllServicesIterator currentIterator = (AllServicesIterator)m_iteratorsArray[0];			
			isNext = currentIterator.hasNext();
			// The element is taken from the all-services iterator now and cached until next().
			if(isNext)
				m_nextElement = (DistinguishedName)currentIterator.next();
			
			return isNext;
		}
		
		// If there are service type instances targets, evaluate hasNext on
		// their iterators first.
		if(m_isServiceTypeTargetExists) {
			
			// Check each iterator if it has elements
			while(m_currentIteratorIndex<m_iteratorsArray.length) {
				AllServiceTypeInstancesIterator currentIterator = (AllServiceTypeInstancesIterator)m_iteratorsArray[m_currentIteratorIndex];
				// An exhausted type iterator is skipped for good by advancing the index. Later
				// calls resume at the first iterator that may still have elements.
				isNext = currentIterator.hasNext();
				// If the lookup is successful
				if(isNext) {
					m_nextElement = (DistinguishedName)currentIterator.next();
					return true;
				}
				// If there are no more elements in the current iterator - move to the next one
				m_currentIteratorIndex++;
			}
		}
			
		// if the service target set does not contain extra iterators use name set iterator or if
		// all extra iterators were traversed, traverse over name set iterator which returns elements
		// that are unique (i.e. are not instances of service types specified in the target set). 
		isNext = m_serviceDNIterator==null ? false : m_serviceDNIterator.hasNext();
		if(isNext)
			m_nextElement = (DistinguishedName)m_serviceDNIterator.next();
			
		return isNext;
	}
	
	/**
	 * Returns the DistinguishedName of the next element of iteration.
	 * 
	 * @return the DistinguishedName of the next element
	 *			or null if no next element 
	 */
	public Object next() {

		// next() only hands out what hasNext() prefetched. Calling it without a preceding true
		// hasNext() returns null rather than throwing.
		DistinguishedName nextDN = null;
		if(m_nextElement != null) {
			// Create a copy
			nextDN = new DistinguishedName(m_nextElement.toString());
		}
		
		// Clearing the cache makes the following hasNext() fetch a fresh element.
		m_nextElement = null;
		
		return nextDN;
	}
	
	/**
	 * Cleans up internal data structures.
	 */
	public void close() {
		
		// if service target is set to All all services are returned 
		if(m_isOneOfTargetSetToAll) {
			// Only the iterators created for the active mode are closed. With only individual
			// targets there is nothing to close.
			AllServicesIterator iterator = (AllServicesIterator)m_iteratorsArray[0];			
			iterator.close();
		}
		// Close service by ServiceProfile iterators - if they exist
		else if(m_isServiceTypeTargetExists) {
			for(int i=0; i<m_iteratorsArray.length; i++) {
				AllServiceTypeInstancesIterator iterator = (AllServiceTypeInstancesIterator)m_iteratorsArray[i];
				iterator.close();
			}
		}		
	}

	 /**
     * Returns the service names that are not instances of any of the given
     * service types.
     *  
     * @throws PolicyAnalysisException if ServiceSearch can not find a service specified in service names
     */
	private HashSet removeDuplicates(Set serviceDNs, Set serviceProfiles) throws PolicyAnalysisException {

		// The caller only reaches this method when at least one type target exists. An empty set
		// would make the filtering pointless.
		if( (serviceProfiles == null) || (serviceProfiles.size() == 0) ) {
			               
			throw new IllegalArgumentException("serviceProfiles is null or empty");
		}
		                
		String methodName = "removeDuplicates";
		ServiceSearch serviceSearch = new ServiceSearch();
		HashSet DNSet = new HashSet(serviceDNs.size());
		
		// Iterate over service names looking for a ServiceProfile name
		// or instance of service type specified in service target set.
		for (Iterator i = serviceDNs.iterator();i.hasNext();) {
			DistinguishedName dn = (DistinguishedName)i.next();
			ServiceEntity serviceEntity = null;
			ServiceProfile serviceProfile = null;
			
			try {
				// Any individual service that cannot be looked up aborts construction with
				// PolicyAnalysisException, even if other targets are valid.
				serviceEntity = serviceSearch.lookup(dn);
				serviceProfile = serviceEntity.getConcreteServiceProfile();
			} catch (ObjectNotFoundException e) {
				
				traceException(methodName, e, null);
				throw new PolicyAnalysisException(e.getMessageId(), e.getTokens(), e);

			} catch (ModelCommunicationException e) {
			
				traceException(methodName, e, null);
				throw new PolicyAnalysisException(e.getMessageId(), e.getTokens(), e);
			}               

			// If the current service name is not service instance add it to set.
			if (!serviceProfiles.contains(serviceProfile.getName()))
				DNSet.add(dn);
		}

        // return set containing service names unique to this object
		return DNSet;
	}
	   
	 /**
     * Checks if one of the service target specifications in the set has 'All' scope.
     */			                    	
	private boolean isOneOfTargetSetToAll(Set targets) {
		// Returns false for an empty set and true as soon as the first target of type 2 is found.
		Iterator i = targets.iterator();
		boolean z;
		do {
			if(!i.hasNext()) {
				z = false;
        break;
			}
			ServiceTarget target = (ServiceTarget)i.next();
			long targetType = target.getTargetType();
			if(targetType == ServiceTarget.TYPE_ALL) {
				z = true;
        break;
			}
		} while(true);
    return z;
	}

	/**
	 * Traces an exception that has been caught in the given method.
	 * @param methodName the method in which the exception happened
	 * @param e the exception that has been caught
	 * @param additionalInfo optional, a string containing additional information
	 */
	private void traceException(String methodName, Exception e, String additionalInfo) {
		
		// The logger is created on first use, so it only exists once an exception has been traced.
		if (m_traceLogger == null) {
			m_traceLogger = JLogUtil.getTraceLogger(this);
		}

		m_traceLogger.exception(
				Level.DEBUG_MIN,
				this,
				methodName,
				e,
				additionalInfo);
	}
	

	/**
	 * Elements come from searches, so removal is not supported.
	 */
	public void remove() {
		throw new UnsupportedOperationException();
    }
	
}
