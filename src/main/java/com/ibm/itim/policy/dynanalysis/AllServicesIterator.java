/*
 * Walks the service entries found by a subtree search for erservicename=* below a given CompoundDN
 * and hands back each entry's DistinguishedName through Iterator. The constructor runs the search
 * and keeps both the SearchResults and its iterator. hasNext and next delegate to that iterator,
 * and close releases the results; nothing else here closes them. A PartialResultsException makes
 * hasNext answer false and next throw NoSuchElementException. hasNext, next, close, remove and
 * traceException start with entry tracing from AllServicesIteratorEntryExit. All of them except
 * remove end with exit tracing guarded by an ajc$if_ test, using static join point parts built
 * once when the class loads.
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
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * An iterator for iterating through all services in the directory.
 * <p />
 * This iterator returns the DistinguishedName of each service.
 */
class AllServicesIterator implements IPartitionDataProvider, Iterator
{
    /**
     * Owned by this iterator and released only through close.
     */
    private SearchResults m_searchResults;
    /**
     * Cursor over m_searchResults that hasNext and next both advance through.
     */
    private SearchResultsIterator m_searchResultsIterator;

	/**
	 * Created on first use by traceException, so an instance that never meets an error never
	 * fetches a logger.
	 */
	private PDLogger m_traceLogger;

    // Entry/exit trace logger, set up by AllServicesIteratorEntryExit.
    public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$__TRC;

    // Static join points handed to the entry/exit tracing advice.
    private static final JoinPoint.StaticPart HAS_NEXT_STATIC_PART;
    private static final JoinPoint.StaticPart NEXT_STATIC_PART;
    private static final JoinPoint.StaticPart CLOSE_STATIC_PART;
    private static final JoinPoint.StaticPart TRACE_EXCEPTION_STATIC_PART;
    private static final JoinPoint.StaticPart REMOVE_STATIC_PART;

    /**
     * Builds each static part once from a method signature string, then installs the trace logger.
     * Any failure is rethrown so that class initialization fails instead of leaving the parts
     * unset.
     */
    static
    {
        try
        {
            Factory factory = new Factory("AllServicesIterator.java",
                Class.forName("com.ibm.itim.policy.dynanalysis.AllServicesIterator"));
            HAS_NEXT_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-hasNext-com.ibm.itim.policy.dynanalysis.AllServicesIterator----boolean-"),
                101);
            NEXT_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-next-com.ibm.itim.policy.dynanalysis.AllServicesIterator----java.lang.Object-"),
                123);
            CLOSE_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-close-com.ibm.itim.policy.dynanalysis.AllServicesIterator----void-"), 143);
            TRACE_EXCEPTION_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("2-traceException-com.ibm.itim.policy.dynanalysis.AllServicesIterator-java.lang.String:java.lang.Exception:java.lang.String:-methodName:e:additionalInfo:--void-"),
                156);
            REMOVE_STATIC_PART = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-remove-com.ibm.itim.policy.dynanalysis.AllServicesIterator----void-"), 164);
            // Runs during class initialization, before any constructor or traced method of this
            // class can execute.
            AllServicesIteratorEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$com_ibm_itim_policy_dynanalysis_AllServicesIterator$__TRC();
        }
        catch (Throwable throwable)
        {
            // rethrow always throws, and writing throw here marks the catch as ending abruptly,
            // which Java's definite-assignment rules need for the final static fields.
            throw rethrow(throwable);
        }
    }

    /**
     * Constructor.
     * 
     * @param searchContextCDN
     *             starting point for the service search.
     * @throws PolicyAnalysisException
     *             if the service search fails.
     */
    public AllServicesIterator(CompoundDN searchContextCDN) throws PolicyAnalysisException
    {
    	String methodName = "AllServicesIterator";
        ServiceSearch serviceSearch = new ServiceSearch();
        SearchParameters parameters = new SearchParameters();

        // SUBTREE_SCOPE makes the search cover every level below searchContextCDN, not only its
        // direct children.
        parameters.setScope(SearchParameters.SUBTREE_SCOPE);

        try 
        {
	        // retrieve all services below the search context
	        m_searchResults = serviceSearch.searchByFilter(
                searchContextCDN, "(erservicename=*)", parameters);
	        
			// If the search threw, no iterator is ever created, because the constructor exits
			// through one of the catches below.
			m_searchResultsIterator = m_searchResults.iterator();
		}
        catch (ModelCommunicationException modelCommunicationException)
        {
            // Each failure kind is traced without extra text, then rewrapped as
            // PolicyAnalysisException keeping the message id, tokens and original exception as
            // cause.
            traceException(
                methodName, modelCommunicationException, null);
            throw new PolicyAnalysisException(
                modelCommunicationException.getMessageId(), 
                modelCommunicationException.getTokens(), 
                modelCommunicationException);
        }
        catch (ObjectNotFoundException objectNotFoundException)
        {
            traceException(
                methodName, objectNotFoundException, null);
            throw new PolicyAnalysisException(
                objectNotFoundException.getMessageId(), 
                objectNotFoundException.getTokens(), 
                objectNotFoundException);
        }	
    }
    
    /**
     * Returns true if the iteration has more elements.
     */
    public boolean hasNext()
    {
        // Entry trace for hasNext, with this instance passed as both the current object and the
        // target.
        JoinPoint joinPoint = Factory.makeJP(HAS_NEXT_STATIC_PART, this, this);
        AllServicesIteratorEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$1$cd102c33(joinPoint);
    	String methodName = "hasNext";
    	boolean returned = false; // default
    	
        try
        {
			returned = m_searchResultsIterator.hasNext();
		}
        catch (PartialResultsException partialResultsException)
        {
            // This should not happen because no size limit is set on 
            // directory search.
            traceException(
            		methodName, partialResultsException, "PartialResultsException while iterating through all services.");
            SystemLog.getInstance().logError(
                this, methodName, 
                partialResultsException.getMessageId(), 
                partialResultsException.getTokens());

            // A PartialResultsException is logged to the system log and ends the iteration by
            // answering false instead of propagating.
            returned = false;
        }    
        
        // The exit trace for the boolean result runs only when ajc$if_2671 returns true.
        if (AllServicesIteratorEntryExit.ajc$if_2671())
        {
            AllServicesIteratorEntryExit.aspectOf()
                .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$3$8e3a0ceb(returned,
                    HAS_NEXT_STATIC_PART);
        }
        return returned;
    }

    /**
     * Returns the next element in the iteration.
     */
    public Object next()
    {
        JoinPoint joinPoint = Factory.makeJP(NEXT_STATIC_PART, this, this);
        AllServicesIteratorEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$1$cd102c33(joinPoint);
    	String methodName = "next";
    	DistinguishedName returned = null; // default
    	
        try
        {
            // The cast requires each search result to be a ServiceEntity; the caller receives only
            // its DistinguishedName.
            ServiceEntity service = (ServiceEntity) m_searchResultsIterator.next();
            returned = service.getDistinguishedName();
        }
        catch (PartialResultsException partialResultsException)
        {
             // This should not happen because no size limit is set on 
            // directory search.
                traceException(
                		methodName, partialResultsException,
                    "PartialResultsException while iterating through services.");
            SystemLog.getInstance().logError(
                this, methodName, 
                partialResultsException.getMessageId(), 
                partialResultsException.getTokens());
            // Rethrown as NoSuchElementException, the unchecked exception that Iterator.next may
            // throw, so callers see the same failure as reading past the end.
            throw new NoSuchElementException(
            partialResultsException.getMessage());
        }

        // The exit trace for the returned DistinguishedName runs only when ajc$if_2670 returns
        // true.
        if (AllServicesIteratorEntryExit.ajc$if_2670())
        {
            AllServicesIteratorEntryExit.aspectOf()
                .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$2$c29bdfb4(returned,
                    NEXT_STATIC_PART);
        }
        return returned;
    }

    /** 
     * Close the iterator.
     */
    public void close()
    {
        JoinPoint joinPoint = Factory.makeJP(CLOSE_STATIC_PART, this, this);
        AllServicesIteratorEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$1$cd102c33(joinPoint);
        // Releases the underlying SearchResults; this is the only place in the class that does so.
        m_searchResults.close();
        if (AllServicesIteratorEntryExit.ajc$if_2679())
        {
            AllServicesIteratorEntryExit.aspectOf()
                .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$11$96b80ff(CLOSE_STATIC_PART);
        }
    }

    /**
     * Logs an exception at DEBUG_MIN together with the method name and optional extra text; the
     * constructor passes null as that text.
     */
    private void traceException(String methodName, Exception e, String additionalInfo)
    {
        JoinPoint joinPoint = Factory.makeJP(TRACE_EXCEPTION_STATIC_PART, this, this,
            new Object[] { methodName, e, additionalInfo });
        AllServicesIteratorEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$1$cd102c33(joinPoint);
        // The logger is fetched once per instance and reused for every later exception.
        if(null == this.m_traceLogger)
        {
            this.m_traceLogger = JLogUtil.getTraceLogger(this);
        }
        
        this.m_traceLogger.exception(
            Level.DEBUG_MIN, this, methodName, e, additionalInfo);
        // Uses the same exit guard and void exit advice as close.
        if (AllServicesIteratorEntryExit.ajc$if_2679())
        {
            AllServicesIteratorEntryExit.aspectOf()
                .ajc$afterReturning$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$11$96b80ff(TRACE_EXCEPTION_STATIC_PART);
        }
    }


    /**
     * {@inheritDoc}
     */
    public void remove() {
        // Only the entry is traced, because the method always throws and so never reaches an exit
        // trace.
        JoinPoint joinPoint = Factory.makeJP(REMOVE_STATIC_PART, this, this);
        AllServicesIteratorEntryExit.aspectOf()
            .ajc$before$com_ibm_itim_policy_dynanalysis_AllServicesIteratorEntryExit$1$cd102c33(joinPoint);
    	throw new UnsupportedOperationException();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased, so any Throwable, checked or not, is thrown unchanged without
        // being declared. The RuntimeException return type only lets callers write throw
        // rethrow(...).
        throw (T) thrown;
    }
}
