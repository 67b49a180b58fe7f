/*
 * Walks the people found by a subtree search of one role's members, returning each person's
 * distinguished name. The constructor runs the search and keeps both the results and their
 * iterator. hasNext and next read that iterator, and close releases the results, so close belongs
 * after iteration ends. Each public method and traceException reports entry and exit to
 * AllPeopleInRoleIteratorEntryExit, with the exit call gated by that class's ajc$if_ guards.
 * Search failures become PolicyAnalysisException. A partial-results failure makes hasNext return
 * false and next throw NoSuchElementException.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.PersonSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.NoSuchElementException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * This class provides a method for iterating through all people in a given role.
 * 
 */
class AllPeopleInRoleIterator implements IPartitionDataProvider {
	
	/**
	 * Kept alongside its iterator because close must release the results object, not the iterator.
	 */
	private SearchResults m_searchResults;
	private SearchResultsIterator m_searchResultsIterator;
	
	/**
	 * Created lazily on the first traced exception and then reused by this instance.
	 */
	private PDLogger m_traceLogger;

	// trace logger set by AllPeopleInRoleIteratorEntryExit
	public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$__TRC;

	/**
	 * The join-point descriptors are built once per class in the static initializer and shared by
	 * all instances; each advised method passes its own descriptor to the advice.
	 */
	private static final JoinPoint.StaticPart ajc$tjp_0;
	private static final JoinPoint.StaticPart ajc$tjp_1;
	private static final JoinPoint.StaticPart ajc$tjp_2;
	private static final JoinPoint.StaticPart ajc$tjp_3;

	static {
		try {
			Factory factory = new Factory("AllPeopleInRoleIterator.java",
					Class.forName("com.ibm.itim.policy.dynanalysis.AllPeopleInRoleIterator"));
			ajc$tjp_0 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-hasNext-com.ibm.itim.policy.dynanalysis.AllPeopleInRoleIterator----boolean-"),
					92);
			ajc$tjp_1 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-next-com.ibm.itim.policy.dynanalysis.AllPeopleInRoleIterator----java.lang.Object-"),
					110);
			ajc$tjp_2 = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-close-com.ibm.itim.policy.dynanalysis.AllPeopleInRoleIterator----void-"),
					130);
			ajc$tjp_3 = factory.makeSJP("method-execution",
					factory.makeMethodSig("2-traceException-com.ibm.itim.policy.dynanalysis.AllPeopleInRoleIterator-java.lang.String:java.lang.Exception:java.lang.String:-methodName:e:additionalInfo:--void-"),
					142);
			// Sets up the entry/exit class's trace logger before any instance method can run its
			// advice.
			AllPeopleInRoleIteratorEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIterator$__TRC();
		} catch (Throwable throwable) {
			// The original throwable escapes unchanged. Under the language rules, anything other
			// than an Error thrown from a static initializer reaches callers wrapped in
			// ExceptionInInitializerError.
			throw rethrow(throwable);
		}
	}

	public AllPeopleInRoleIterator(DistinguishedName roleDN)
	throws PolicyAnalysisException {
		
		// A null role is rejected before any search object is built.
		if (roleDN == null) {
			throw new IllegalArgumentException("roleDN is null");
		}
		
		String methodName = "AllPeopleInRoleIterator";
		
		PersonSearch personSearch = new PersonSearch();
		SearchParameters searchParams = new SearchParameters();
		// Subtree scope widens the search below the starting point instead of limiting it to one
		// level.
		searchParams.setScope(SearchParameters.SUBTREE_SCOPE);
		
		try {
			// Both failure types are traced, then rethrown as PolicyAnalysisException with the
			// same message id, tokens and cause, so callers handle one exception type.
			this.m_searchResults = personSearch.searchByRole(roleDN, searchParams);
			this.m_searchResultsIterator = m_searchResults.iterator();
		} catch (ModelCommunicationException ex) {
			this.traceException(methodName, ex, null);
			throw new PolicyAnalysisException(ex.getMessageId(), ex.getTokens(), ex);
		} catch (ObjectNotFoundException e) {
			this.traceException(methodName, e, null);
			throw new PolicyAnalysisException(e.getMessageId(), e.getTokens(), e);
		}				
	}
	
	public boolean hasNext() {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this);
		AllPeopleInRoleIteratorEntryExit.aspectOf()
			.ajc$before$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$1$cd102c33(joinPoint);
		String methodName = "hasNext";
		
		// Starting from false means a PartialResultsException makes hasNext report no more people,
		// which ends a caller's loop instead of throwing.
		boolean result = false;
		try {
			result = this.m_searchResultsIterator.hasNext();
		} catch (PartialResultsException ex) {
			this.traceException(methodName, ex, "PartialResultsException while iterating through people.");
	        // The failure goes to both the trace log and the system log, because it is otherwise
	        // swallowed here.
	        SystemLog.getInstance().logError(this, methodName, ex.getMessageId(), ex.getTokens());
		}
		
		if (AllPeopleInRoleIteratorEntryExit.ajc$if_2701()) {
			AllPeopleInRoleIteratorEntryExit.aspectOf()
				.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$3$8e3a0ceb(result, ajc$tjp_0);
		}
		return result;
	}

	public Object next() {
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this);
		AllPeopleInRoleIteratorEntryExit.aspectOf()
			.ajc$before$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$1$cd102c33(joinPoint);
		String methodName = "next";
		
		DistinguishedName result = null;
		try {
			// Each result is assumed to be a PersonEntity; the caller receives only its
			// distinguished name, not the entity.
			PersonEntity personEntity = 
				(PersonEntity) this.m_searchResultsIterator.next();
			result = personEntity.getDistinguishedName();
		} catch (PartialResultsException ex) {
			this.traceException(methodName, ex, "PartialResultsException while iterating through people.");
	        SystemLog.getInstance().logError(this, methodName, ex.getMessageId(), ex.getTokens());
	        // The checked exception is converted to the unchecked NoSuchElementException. On this
	        // path the exit advice does not run.
	        throw new NoSuchElementException(ex.getMessage());
		}
		
		if (AllPeopleInRoleIteratorEntryExit.ajc$if_2700()) {
			AllPeopleInRoleIteratorEntryExit.aspectOf()
				.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$2$c29bdfb4(result, ajc$tjp_1);
		}
		return result;
	}	
	
	public void close() { 
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this);
		AllPeopleInRoleIteratorEntryExit.aspectOf()
			.ajc$before$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$1$cd102c33(joinPoint);
		// Releases the search results; the iterator is not used after this.
		this.m_searchResults.close();
		if (AllPeopleInRoleIteratorEntryExit.ajc$if_2709()) {
			AllPeopleInRoleIteratorEntryExit.aspectOf()
				.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$11$96b80ff(ajc$tjp_2);
		}
	}

	/**
	 * Records the exception at DEBUG_MIN, a different level from the DEBUG_MAX entry and exit
	 * tracing.
	 */
	private void traceException(String methodName, Exception ex, String info) {
		Object[] args = new Object[] { methodName, ex, info };
		JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, args);
		AllPeopleInRoleIteratorEntryExit.aspectOf()
			.ajc$before$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$1$cd102c33(joinPoint);
		// The logger is created on first use, so instances that never hit an exception do not
		// obtain one.
		if (this.m_traceLogger == null) {
			this.m_traceLogger = JLogUtil.getTraceLogger(this);
		}			
		
		this.m_traceLogger.exception(Level.DEBUG_MIN, this, methodName, ex, info);
		if (AllPeopleInRoleIteratorEntryExit.ajc$if_2709()) {
			AllPeopleInRoleIteratorEntryExit.aspectOf()
				.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleInRoleIteratorEntryExit$11$96b80ff(ajc$tjp_3);
		}
	}

	// rethrows any throwable unchanged without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
