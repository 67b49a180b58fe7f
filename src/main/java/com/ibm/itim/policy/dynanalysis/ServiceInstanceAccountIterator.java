/*
 * Lists the accounts linked to one service inside one tenant and hands them out one at a time as
 * distinguished names. The constructor runs a subtree account search under the tenant with an
 * erservice equality filter and keeps both the results and their iterator; hasNext and next read
 * that iterator, and close releases the results, so close belongs after the caller has finished
 * iterating. Each public method announces its entry to the singleton
 * ServiceInstanceAccountIteratorEntryExit first and reports its exit only when that class last
 * found DEBUG_MAX trace logging enabled.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.NoSuchElementException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Provides a way of iterating over service instance accounts based on an 
 * account search.
 */
class ServiceInstanceAccountIterator implements IPartitionDataProvider {

	private static final String  CLASS_NAME = ServiceInstanceAccountIterator.class.getName();

	/**
	 * Used only to record exceptions at DEBUG_MIN; entry and exit tracing go through the separate
	 * public logger field that ServiceInstanceAccountIteratorEntryExit fills.
	 */
	private static final PDLogger       traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);;
	private static final SystemLog      messageLogger = SystemLog.getInstance();

	/** the search results on which this iterator operates */
	private SearchResults m_searchResults;
	/** the iterator used to iterator over the search results */
	private SearchResultsIterator m_searchResultsIterator;

	/** the trace logger used by the entry/exit tracing aspect */
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$__TRC;

	/** join point descriptions of the traced methods */
	private static final JoinPoint.StaticPart hasNextStaticPart;
	private static final JoinPoint.StaticPart nextStaticPart;
	private static final JoinPoint.StaticPart closeStaticPart;

	static {
		// Builds the join point descriptions once, at class load, so the signature and declaring
		// type that the entry and exit advice log are fixed per method.
		Factory factory = new Factory("ServiceInstanceAccountIterator.java", ServiceInstanceAccountIterator.class);
		hasNextStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-hasNext-com.ibm.itim.policy.dynanalysis.ServiceInstanceAccountIterator----boolean-"),
				102);
		nextStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-next-com.ibm.itim.policy.dynanalysis.ServiceInstanceAccountIterator----java.lang.Object-"),
				120);
		closeStaticPart = factory.makeSJP("method-execution",
				factory.makeMethodSig("1-close-com.ibm.itim.policy.dynanalysis.ServiceInstanceAccountIterator----void-"),
				138);
		// Fills the public PDLogger field through ServiceInstanceAccountIteratorEntryExit; this
		// also loads that class, whose static block creates the singleton that aspectOf returns.
		ServiceInstanceAccountIteratorEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIterator$__TRC();
	}
	
	/** 
	 * Construct a new iterator returning all the service instance accounts 
	 * for this service within this tenant
	 * 
	 * @param serviceDN the service whose service instance accounts are returned
	 * @param tenantDN  the tenant within which to search
	 * @throws PolicyAnalysisException if there is an error
	 */
	public ServiceInstanceAccountIterator(DistinguishedName serviceDN, DistinguishedName tenantDN) throws PolicyAnalysisException {
		final String METHOD_NAME = "ServiceInstanceAccountIterator";
		AccountSearch accountSearch = new AccountSearch();
		SearchParameters searchParms = new SearchParameters();
		// Subtree scope searches every entry below the tenant, not just its direct children.
		searchParms.setScope(SearchParameters.SUBTREE_SCOPE);
		try {
			CompoundDN searchDNs = new CompoundDN();
			searchDNs.append(tenantDN);
			// Builds an equality filter on the erservice attribute; a service DN of cn=svc,o=org
			// gives the filter (erservice=cn=svc,o=org).
			StringBuffer searchFilter = new StringBuffer();
			searchFilter.append("(");
			searchFilter.append("erservice");
			searchFilter.append("=");
			searchFilter.append(serviceDN.toString());
			searchFilter.append(")");

			m_searchResults = accountSearch.searchByFilter(searchDNs, null, searchFilter.toString(), searchParms);
			m_searchResultsIterator = m_searchResults.iterator();
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
			throw new PolicyAnalysisException(e.getMessageId(), e.getTokens(), e);
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
			throw new PolicyAnalysisException(e.getMessageId(), e.getTokens(), e);
		}
	}

	public boolean hasNext() {
		JoinPoint joinPoint = Factory.makeJP(hasNextStaticPart, this, this);
		ServiceInstanceAccountIteratorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$1$cd102c33(joinPoint);
		final String METHOD_NAME = "hasNext";
		boolean hasNext = false;
		try {
			// A PartialResultsException is written to the trace and message logs and then
			// swallowed, leaving hasNext false, so a loop over this iterator stops quietly at the
			// first partial-results failure.
			hasNext = m_searchResultsIterator.hasNext();
		} catch (PartialResultsException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
			messageLogger.logError(CLASS_NAME, METHOD_NAME, e.getMessageId(), e.getTokens());
		}
		
		// The exit is logged only when the preceding before call found DEBUG_MAX enabled; the
		// boolean overload records the returned flag.
		if (ServiceInstanceAccountIteratorEntryExit.ajc$if_2551()) {
			ServiceInstanceAccountIteratorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$3$8e3a0ceb(hasNext,
					hasNextStaticPart);
		}
		return hasNext;
	}

	public Object next() {
		JoinPoint joinPoint = Factory.makeJP(nextStaticPart, this, this);
		ServiceInstanceAccountIteratorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$1$cd102c33(joinPoint);
		final String METHOD_NAME = "next";
		DistinguishedName next = null;
		try {
			// Each result is expected to be an AccountEntity; only its DN is returned, not the
			// entity itself.
			AccountEntity accountEntity = (AccountEntity) m_searchResultsIterator.next();
			next = accountEntity.getDistinguishedName();
		} catch (PartialResultsException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
			messageLogger.logError(CLASS_NAME, METHOD_NAME, e.getMessageId(), e.getTokens());
			// Unlike hasNext, a partial-results failure here reaches the caller, as a
			// NoSuchElementException carrying the original message.
			throw new NoSuchElementException(e.getMessage());
		}
		
		if (ServiceInstanceAccountIteratorEntryExit.ajc$if_2550()) {
			ServiceInstanceAccountIteratorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$2$c29bdfb4(next,
					nextStaticPart);
		}
		return next;
	}
		
	public void close() {
		JoinPoint joinPoint = Factory.makeJP(closeStaticPart, this, this);
		ServiceInstanceAccountIteratorEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$1$cd102c33(joinPoint);
		// Releases the search results behind the iterator; the exit trace below uses the overload
		// that takes no return value.
		m_searchResults.close();
		if (ServiceInstanceAccountIteratorEntryExit.ajc$if_2559()) {
			ServiceInstanceAccountIteratorEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_ServiceInstanceAccountIteratorEntryExit$11$96b80ff(closeStaticPart);
		}
	}
}
