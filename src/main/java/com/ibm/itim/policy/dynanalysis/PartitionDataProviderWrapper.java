/*
 * Presents a Collection as an IPartitionDataProvider by walking one iterator taken at construction
 * and clearing the collection on close. Each public method builds a join point, calls the tracing
 * aspect's before advice and does its work. Only if the aspect's helper reports tracing enabled
 * does it call the matching after-returning advice with the result. The static initializer
 * prepares the join point descriptions those calls pass in.
 */
package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.partition.IPartitionDataProvider;
import com.ibm.itim.partition.PartitionException;
import com.ibm.itim.partition.PartitionFailureException;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * This class simply wraps a Collection and implements the IPartitionDataProvider
 */
class PartitionDataProviderWrapper implements IPartitionDataProvider
{
	/* (non-Javadoc)
	 * @see com.ibm.itim.partition.IPartitionDataProvider#close()
	 */
	public void close() throws PartitionFailureException {
		// The join point carries this object as both the executing object and the target. It is
		// built on every call, even when tracing is off.
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this);
		PartitionDataProviderWrapperEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$1$cd102c33(point);
		// Clears the caller's collection itself, because m_items is the same reference passed to
		// the constructor. If clear throws, no exit is logged.
		m_items.clear();
		if (PartitionDataProviderWrapperEntryExit.ajc$if_2739()) {
			PartitionDataProviderWrapperEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$11$96b80ff(ajc$tjp_0);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.partition.IPartitionDataProvider#hasNext()
	 */
	public boolean hasNext() throws PartitionException
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this);
		PartitionDataProviderWrapperEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$1$cd102c33(point);
		boolean hasNext = m_itemsIterator.hasNext();
		if (PartitionDataProviderWrapperEntryExit.ajc$if_2731()) {
			PartitionDataProviderWrapperEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$3$8e3a0ceb(hasNext,
					ajc$tjp_1);
		}
		return hasNext;
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.partition.IPartitionDataProvider#next()
	 */
	public Object next() throws PartitionException
	{
		JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this);
		PartitionDataProviderWrapperEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$1$cd102c33(point);
		// Running past the end is left to the underlying iterator; if it throws, the exit advice
		// is skipped.
		Object item = m_itemsIterator.next();
		if (PartitionDataProviderWrapperEntryExit.ajc$if_2730()) {
			PartitionDataProviderWrapperEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$2$c29bdfb4(item,
					ajc$tjp_2);
		}
		return item;
	}
    public PartitionDataProviderWrapper (Collection items)
    {
        // A null collection fails here with NullPointerException. The iterator is taken once, so a
        // wrapper can be walked only a single time.
        m_itemsIterator = items.iterator();
        m_items = items;
    }
    /**
     * Field initializers run before the constructor body even though they appear after it, so
     * these nulls do not undo its assignments.
     */
    Iterator m_itemsIterator = null;
    Collection m_items = null;
    /**
     * Trace logger for this class, installed by the aspect initializer called at the end of the
     * static block.
     */
    public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$__TRC;
    private static final JoinPoint.StaticPart ajc$tjp_0;
    private static final JoinPoint.StaticPart ajc$tjp_1;
    private static final JoinPoint.StaticPart ajc$tjp_2;

    // Join point descriptions for the traced methods and the trace logger setup
    static
    {
        // Any failure here is rethrown as the original throwable. Because this is class
        // initialization, an exception surfaces as ExceptionInInitializerError.
        try {
            Factory factory = new Factory("PartitionDataProviderWrapper.java",
                    Class.forName("com.ibm.itim.policy.dynanalysis.PartitionDataProviderWrapper"));
            ajc$tjp_0 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-close-com.ibm.itim.policy.dynanalysis.PartitionDataProviderWrapper---com.ibm.itim.partition.PartitionFailureException:-void-"),
                    38);
            ajc$tjp_1 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-hasNext-com.ibm.itim.policy.dynanalysis.PartitionDataProviderWrapper---com.ibm.itim.partition.PartitionException:-boolean-"),
                    42);
            ajc$tjp_2 = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1-next-com.ibm.itim.policy.dynanalysis.PartitionDataProviderWrapper---com.ibm.itim.partition.PartitionException:-java.lang.Object-"),
                    46);
            PartitionDataProviderWrapperEntryExit.ajc$interFieldInit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapperEntryExit$com_ibm_itim_policy_dynanalysis_PartitionDataProviderWrapper$__TRC();
        } catch (Throwable thrown) {
            // Writing throw here shows the compiler that the block ends abruptly, which keeps the
            // final join point fields definitely assigned.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable without having to declare it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at the call site and the cast is erased, so any
        // Throwable, checked or not, propagates unwrapped. The method never returns normally.
        throw (T) thrown;
    }
}
