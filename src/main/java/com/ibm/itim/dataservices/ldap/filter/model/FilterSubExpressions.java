package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * An object to contain zero, one or more subexpressions.
 */
public class FilterSubExpressions
{
    /** The default initial capacity for this class. */
    private static final int INITIAL_CAPACITY = 10;

    /** The list of elements. */
    protected ArrayList elements = new ArrayList(INITIAL_CAPACITY);

    /**
     * Default ctor.
     */
    public FilterSubExpressions()
    {
        // empty
    }

    /**
     * Constructs an instance containing the given subexpression.
     *
     * @param expression the FilterExpression to add to the new instance.
     */
    public FilterSubExpressions(FilterExpression expression)
    {
        // The argument is stored as given, so a null expression becomes an element and is counted
        // by size().
        elements.add(expression);
    }

    /** Aspect <code>FilterSubExpressionsEntryExit</code> introduces the new field <code>__TRC</code>; <br/> The trace logger for this class. */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$__TRC;

    /**
     * Returns the number of subexpressions.
     *
     * @return The number, or 0 if none.
     */
    public int size()
    {
    	// The entry trace runs before the body. aspectOf() throws NoAspectBoundException if the
    	// trace aspect failed to initialize, so every traced method depends on it.
    	FilterSubExpressionsEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$1$cd102c33(Factory.makeJP(sizeStaticPart, this, this));
    	// elements is protected and can be set to null by a subclass; a null list counts as 0
    	// instead of throwing.
    	int result = (elements == null) ? 0 : elements.size();
		// The exit trace runs only if the last entry call found DEBUG_MAX enabled, so entry and
		// exit lines stay paired.
		if (FilterSubExpressionsEntryExit.ajc$if_1486()) {
		// The int overload matches the primitive return type of this method.
		FilterSubExpressionsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$8$17eb3104(result, sizeStaticPart);
		}
		return result;
    }

    /**
     * Returns the subexpression at position <code>index</code>.
     *
     * @param index the position from which to get the subexpression.
     * @return The subexpression.
     * @throws IndexOutOfBoundsException if index is invalid.
     */
    public FilterExpression get(int index)
    {
   		FilterSubExpressionsEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$1$cd102c33(Factory.makeJP(getStaticPart, this, this, Conversions.intObject(index)));
        // An out-of-range index throws IndexOutOfBoundsException here, so only the entry is logged
        // and the exit trace is skipped.
        FilterExpression result = (FilterExpression) elements.get(index);
		if (FilterSubExpressionsEntryExit.ajc$if_1480()) {
			FilterSubExpressionsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$2$c29bdfb4(result, getStaticPart);
		}
		return result;
	}

    /**
     * Adds a subexpresson.
     *
     * @param expression The expression to add.
     */
    public void add(FilterExpression expression)
    {
    	FilterSubExpressionsEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$1$cd102c33(Factory.makeJP(addStaticPart, this, this, expression));
    	// The list is recreated if a subclass set it to null, so add() does not fail on a null
    	// list.
    	if (elements == null) {
		    elements = new ArrayList(INITIAL_CAPACITY);   
		}
		elements.add(expression);
		// add() returns nothing, so the exit hook takes no value.
		if (FilterSubExpressionsEntryExit.ajc$if_1489()) {
		    FilterSubExpressionsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$11$96b80ff(addStaticPart);
		}
    }

    /**
     * Returns an Iterator over this collection.
     *
     * @return An Iterator.
     */
    public Iterator iterator()
    {
    	FilterSubExpressionsEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$1$cd102c33(Factory.makeJP(iteratorStaticPart, this, this));
    	FilterPartIterator result = new FilterPartIterator(elements);
		// This uses the same condition and Object exit hook as get().
		if (FilterSubExpressionsEntryExit.ajc$if_1480()) {
			FilterSubExpressionsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$2$c29bdfb4(result, iteratorStaticPart);
		}
		return result;
	}


    /**
     * Returns a String representation of this object.
     */
    public String toString()
    {
        // Subexpressions are joined with no separator, and an empty collection gives "". For
        // example, elements rendering as "(a=1)" and "(b=2)" give "(a=1)(b=2)".
        StringBuffer buff = new StringBuffer();
        Iterator it = elements.iterator();
        while(it.hasNext())
        {
            FilterExpression expr = (FilterExpression) it.next();
            buff.append(expr.toString());
        }
        return buff.toString();
    }	


	/**
     * <code>sizeStaticPart</code> is an internal representation of the join point.
     * @see aspectj runtime Join point
     */
	private static final JoinPoint.StaticPart sizeStaticPart;

	/**
     * <code>getStaticPart</code> is an internal representation of the join point.
     * @see aspectj runtime Join point
     */
	private static final JoinPoint.StaticPart getStaticPart;

	/**
     * <code>addStaticPart</code> is an internal representation of the join point.
     * @see aspectj runtime Join point
     */
	private static final JoinPoint.StaticPart addStaticPart;

	/**
     * <code>iteratorStaticPart</code> is an internal representation of the join point.
     * @see aspectj runtime Join point
     */
	private static final JoinPoint.StaticPart iteratorStaticPart;

	static {
		// The join point parts must exist before any traced method runs. Any failure, including
		// ClassNotFoundException, makes class initialization fail.
		try {
			Factory factory = new Factory(
					"FilterSubExpressions.java",
					Class.forName("com.ibm.itim.dataservices.ldap.filter.model.FilterSubExpressions"));
			sizeStaticPart = factory.makeSJP(
					"method-execution",
					factory
							.makeMethodSig("1-size-com.ibm.itim.dataservices.ldap.filter.model.FilterSubExpressions----int-"),
					65);
			getStaticPart = factory
			.makeSJP(
					"method-execution",
					factory
							.makeMethodSig("1-get-com.ibm.itim.dataservices.ldap.filter.model.FilterSubExpressions-int:-index:--com.ibm.itim.dataservices.ldap.filter.model.FilterExpression-"),
					73);

			addStaticPart = factory
					.makeSJP(
							"method-execution",
							factory
									.makeMethodSig("1-add-com.ibm.itim.dataservices.ldap.filter.model.FilterSubExpressions-com.ibm.itim.dataservices.ldap.filter.model.FilterExpression:-expression:--void-"),
							81);

			iteratorStaticPart = factory
					.makeSJP(
							"method-execution",
							factory
									.makeMethodSig("1-iterator-com.ibm.itim.dataservices.ldap.filter.model.FilterSubExpressions----java.util.Iterator-"),
							89);
			// Hook to aspect class
			FilterSubExpressionsEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressionsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubExpressions$__TRC();
		} catch (Throwable t) {
			// sneakyThrow lets a checked throwable leave the static block unwrapped. The throw
			// keyword is there for the compiler, since the call never returns.
			throw sneakyThrow(t);
		}

	}

	/**
	 * Rethrows the given throwable unchanged, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Because of erasure, the cast is not checked at run time, so the original throwable
		// propagates unchanged.
		throw (T) thrown;
	}
}
