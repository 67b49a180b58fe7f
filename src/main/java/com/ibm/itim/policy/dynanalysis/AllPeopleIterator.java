/*
 * Walks every person entry found by a subtree person search rooted at a shortened search context,
 * and hands out each entry's DistinguishedName through hasNext, next and close. The constructor
 * runs the search and keeps both the results and their iterator. hasNext and next read from the
 * iterator, and close releases the results, so close belongs after iteration ends. Each public
 * method reports its entry to AllPeopleIteratorEntryExit and reports its return only when that
 * aspect's ajc$if condition allows. Static initialization builds the join point descriptions
 * first, then the class name and trace logger, which rely on the aspect already being bound.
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
 * Yields the DistinguishedName of each person found in a subtree search under the first two
 * components of a search context (the tenant alone when it holds one). Partial-result errors end
 * the iteration instead of propagating.
 */
class AllPeopleIterator implements IPartitionDataProvider {
    /**
     * Cached Class object for this type, filled on first use by the CLASS_NAME initializer so that
     * s_traceLogger reuses it and loadClass runs only once for the two.
     */
    static Class s_class;

    /**
     * Kept so close can release the search; the iterator below reads from it.
     */
    private SearchResults m_searchResults;

    private SearchResultsIterator m_searchResultsIterator;

    /**
     * Public and static so it can be read and written from outside this class.
     */
    public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$__TRC;

    // Static join points for the entry/exit tracing of each method
    private static final JoinPoint.StaticPart ajc$tjp_0;
    private static final JoinPoint.StaticPart ajc$tjp_1;
    private static final JoinPoint.StaticPart ajc$tjp_2;
    private static final JoinPoint.StaticPart ajc$tjp_3;
    private static final JoinPoint.StaticPart ajc$tjp_4;

    static {
        try {
            // The join point descriptions must exist before any method here runs, because each
            // method passes one of them to the aspect on entry.
            Factory factory = new Factory("AllPeopleIterator.java",
                    Class.forName("com.ibm.itim.policy.dynanalysis.AllPeopleIterator"));
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-hasNext-com.ibm.itim.policy.dynanalysis.AllPeopleIterator----boolean-"),
                    105);
            ajc$tjp_1 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-next-com.ibm.itim.policy.dynanalysis.AllPeopleIterator----java.lang.Object-"),
                    125);
            ajc$tjp_2 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-close-com.ibm.itim.policy.dynanalysis.AllPeopleIterator----void-"), 145);
            ajc$tjp_3 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("2-traceException-com.ibm.itim.policy.dynanalysis.AllPeopleIterator-java.lang.String:java.lang.Exception:java.lang.String:-methodName:e:additionalInfo:--void-"),
                    161);
            ajc$tjp_4 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("8-class$-com.ibm.itim.policy.dynanalysis.AllPeopleIterator-java.lang.String:-x0:--java.lang.Class-"),
                    51);
            AllPeopleIteratorEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllPeopleIterator$__TRC();
        } catch (Throwable thrown) {
            // Any failure, checked or not, is thrown on out of the static initializer through
            // rethrow, which lets checked types pass without a throws clause.
            throw rethrow(thrown);
        }
    }

    /**
     * Static initializers run in textual order, so this one runs after the block above. It calls
     * loadClass, which needs the aspect to be bound, and it fills s_class for the logger below.
     */
    private static final String CLASS_NAME = (s_class != null ? s_class
            : (s_class = loadClass("com.ibm.itim.policy.dynanalysis.AllPeopleIterator")))
                    .getName();

    /**
     * Reuses the s_class set just above, so no second lookup happens.
     */
    private static final PDLogger s_traceLogger = JLogUtil.getTraceLogger(s_class != null ? s_class
            : (s_class = loadClass("com.ibm.itim.policy.dynanalysis.AllPeopleIterator")));

    public AllPeopleIterator(CompoundDN searchContextCDN) throws PolicyAnalysisException {
        CompoundDN searchCDN = new CompoundDN();
        // Example: a context of three components yields a search base of components 0 and 1, a
        // context of one yields only component 0, and an empty context yields an empty base.
        int size = searchContextCDN.size();

        // At most the first two components of the search context (the tenant, then the
        // organization) are searched; a context of the tenant alone searches the whole tenant.
        for (int i = 0; i < size && i < 2; i++) {
            searchCDN.append(searchContextCDN.get(i));
        }

        String METHOD_NAME = "AllPeopleIterator";

        final String filter = "";
        PersonSearch personSearch = new PersonSearch();
        SearchParameters searchParameters = new SearchParameters();
        // Subtree scope reaches entries at every depth below the base, not only its direct
        // children.
        searchParameters.setScope(SearchParameters.SUBTREE_SCOPE);
        try {
            // Search all people below the search context.
            this.m_searchResults = personSearch.searchByFilter(searchCDN, filter, searchParameters);
            // The iterator is taken right away, so hasNext and next find the field set once
            // construction succeeds.
            this.m_searchResultsIterator = this.m_searchResults.iterator();
        } catch (ModelCommunicationException e) {
            // Both failure kinds are traced, then rethrown as PolicyAnalysisException carrying the
            // original message id, tokens and cause, so callers handle a single exception type.
            traceException(METHOD_NAME, e, null);
            throw new PolicyAnalysisException(e.getMessageId(), e.getTokens(), e);

        } catch (ObjectNotFoundException e) {
            traceException(METHOD_NAME, e, null);
            throw new PolicyAnalysisException(e.getMessageId(), e.getTokens(), e);
        }
    }

    /**
     * @see com.ibm.itim.partition.IPartitionDataProvider#hasNext()
     */
    public boolean hasNext() {
        // Log entry
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this);
        // Entry is always reported; whether the exit is reported depends on the aspect's condition
        // below.
        AllPeopleIteratorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$1$cd102c33(joinPoint);

        boolean value;

        final String METHOD_NAME = "hasNext";

        try {
            value = this.m_searchResultsIterator.hasNext();
        } catch (PartialResultsException e) {
            // Both the trace and the system log receive the error, so it stays visible even though
            // the caller only sees false.
            traceException(METHOD_NAME, e, "PartialResultsException while iterating through all people.");
            SystemLog.getInstance().logError(this, METHOD_NAME, e.getMessageId(), e.getTokens());
            // At this point, we ignore other elements exist in the iterator, as
            // it is a partial result exception.
            value = false;
        }
        // Log exit.
        if (AllPeopleIteratorEntryExit.ajc$if_2791()) {
            AllPeopleIteratorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$3$8e3a0ceb(value,
                    ajc$tjp_0);
        }
        return value;
    }

    /**
     * @see com.ibm.itim.partition.IPartitionDataProvider#next()
     */
    public Object next() {
        // Log entry
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this);
        AllPeopleIteratorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$1$cd102c33(joinPoint);

        DistinguishedName value;

        final String METHOD_NAME = "next";

        try {
            // The cast expects every search result to be a PersonEntity; any other type throws
            // ClassCastException.
            PersonEntity personEntity = (PersonEntity) this.m_searchResultsIterator.next();

            value = personEntity.getDistinguishedName();
        } catch (PartialResultsException e) {
            // Unlike hasNext, a partial result here reaches the caller as NoSuchElementException,
            // the exception an iterator raises when no element is left, and the exit trace is
            // skipped.
            traceException(METHOD_NAME, e, "PartialResultsException while iterating through people.");

            SystemLog.getInstance().logError(this, METHOD_NAME, e.getMessageId(), e.getTokens());

            // Search results are partial, so no further element is available.
            throw new NoSuchElementException(e.getMessage());
        }
        // Log exit.
        if (AllPeopleIteratorEntryExit.ajc$if_2790()) {
            AllPeopleIteratorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$2$c29bdfb4(value,
                    ajc$tjp_1);
        }
        return value;

    }

    /**
     * @see com.ibm.itim.partition.IPartitionDataProvider#close()
     */
    public void close() {

        // Log entry
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this);
        AllPeopleIteratorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$1$cd102c33(joinPoint);

        // Only the results object is closed; the iterator field is left as it is.
        this.m_searchResults.close();

        // Log exit.
        if (AllPeopleIteratorEntryExit.ajc$if_2799()) {
            AllPeopleIteratorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$11$96b80ff(ajc$tjp_2);
        }
    }

    /**
     * Trace the exception at DEBUG_MIN level.
     * 
     * @param methodName
     *            Name of the method, where exception originated.
     * @param e
     *            Exception which occurred.
     * @param additionalInfo
     *            Additional Information which might be useful while
     *            understanding the error.
     */
    private void traceException(String methodName, Exception e, String additionalInfo) {
        // The join point carries all three arguments so the entry trace can show them.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_3, this, this, new Object[] { methodName, e, additionalInfo });
        AllPeopleIteratorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$1$cd102c33(joinPoint);
        // Written at DEBUG_MIN through this class's own logger, whatever the aspect's condition
        // says.
        s_traceLogger.exception(Level.DEBUG_MIN, this, methodName, e, additionalInfo);
        // Uses the same exit condition and void-return advice as close.
        if (AllPeopleIteratorEntryExit.ajc$if_2799()) {
            AllPeopleIteratorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$11$96b80ff(ajc$tjp_3);
        }
    }

    /**
     * Loads a class by name for the static initializers; a missing class becomes
     * NoClassDefFoundError, so callers need no checked-exception handling.
     */
    static Class loadClass(java.lang.String className) {
        // A static method has no this or target, so both are null and the class name is the only
        // argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_4, null, null, className);
        AllPeopleIteratorEntryExit.aspectOf()
                .ajc$before$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$1$cd102c33(joinPoint);
        Class value;
        try {

            value = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        if (AllPeopleIteratorEntryExit.ajc$if_2790()) {
            AllPeopleIteratorEntryExit.aspectOf()
                    .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllPeopleIteratorEntryExit$2$c29bdfb4(value,
                    ajc$tjp_4);
        }
        return value;

    }

    // Rethrows any throwable unchanged, including checked ones.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown as
        // it is and no RuntimeException is ever returned; callers write throw rethrow(x) only to
        // satisfy flow analysis.
        throw (T) thrown;
    }
}
