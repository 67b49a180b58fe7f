package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * An structure to contain zero, one or more statements.
 */
public class FilterSubStatements {

	/** The default initial capacity for this class. */
	private static final int INITIAL_CAPACITY = 10;

	/** The list of elements. */
	protected ArrayList elements = new ArrayList(INITIAL_CAPACITY);

	/**
	 * Default ctor.
	 */
	public FilterSubStatements() {
		// empty
	}

	/**
	 * Constructs an instance containing the given statement.
	 *
	 * @param statement
	 *            The FilterStatement to add to the new instance.
	 *
	 */
	public FilterSubStatements(FilterStatement statement) {
		// The argument is stored as given, so a null statement becomes an element and is counted
		// by size().
		elements.add(statement);
	}

    /** Aspect <code>FilterSubStatementsEntryExit</code> introduces the new field <code>__TRC</code>; <br/> The trace logger for this class. */
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$__TRC;

	/**
	 * Returns the number of statements.
	 *
	 * @return The number, or 0 if none.
	 */
	public int size() {
		// aspectOf() throws if the trace aspect failed to initialize. This call also decides
		// whether the exit trace below runs.
		FilterSubStatementsEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$1$cd102c33(
				Factory.makeJP(sizeStaticPart, this, this));
		// A subclass may set the protected list to null; that counts as 0 instead of throwing.
		int result = (elements == null) ? 0 : elements.size();
		// The exit is logged only if the entry call found DEBUG_MAX enabled.
		if (FilterSubStatementsEntryExit.ajc$if_1526()) {
			FilterSubStatementsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$8$17eb3104(result, sizeStaticPart);
		}
		return result;
	}

	/**
	 * Returns the statement at position <code>index</code>.
	 *
	 * @param index
	 *            the position from which to get the statement.
	 * @return The statement.
	 * @throws IndexOutOfBoundsException if index is invalid.
	 */
	public FilterStatement get(int index) {

		FilterSubStatementsEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$1$cd102c33(
				Factory.makeJP(getStaticPart, this, this, Conversions.intObject(index)));
		// An invalid index throws IndexOutOfBoundsException here, so only the entry is logged.
		FilterStatement result = (FilterStatement) elements.get(index);
		if (FilterSubStatementsEntryExit.ajc$if_1520()) {
			FilterSubStatementsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$2$c29bdfb4(result, getStaticPart);
		}
		return result;
	}

	/**
	 * Adds a statement
	 *
	 * @param statement
	 *            The statement to add.
	 */
	public void add(FilterStatement statement) {

		FilterSubStatementsEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$1$cd102c33(
				Factory.makeJP(addStaticPart, this, this, statement));
		// The list is recreated if a subclass set it to null, so add() does not fail on a null
		// list.
		if (elements == null) {
			elements = new ArrayList(INITIAL_CAPACITY);
		}
		elements.add(statement);
		// add() returns nothing, so the exit hook takes no value.
		if (FilterSubStatementsEntryExit.ajc$if_1529()) {
			FilterSubStatementsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$11$96b80ff(addStaticPart);
		}
	}

	/**
	 * Returns an Iterator over this collection.
	 *
	 * @return An Iterator.
	 */
	public Iterator iterator() {

		FilterSubStatementsEntryExit.aspectOf().ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$1$cd102c33(
				Factory.makeJP(iteratorStaticPart, this, this));
		FilterPartIterator result = new FilterPartIterator(elements);
		// This uses the same condition and Object exit hook as get().
		if (FilterSubStatementsEntryExit.ajc$if_1520()) {
			FilterSubStatementsEntryExit.aspectOf().ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$2$c29bdfb4(result,
					iteratorStaticPart);
		}
		return result;

	}

	/**
	 * Returns a String representation of this object.
	 */
	public String toString() {
		// Statements are joined with no separator, and an empty collection gives "". For example,
		// "(a=1)" and "(b=2)" give "(a=1)(b=2)".
		StringBuffer buff = new StringBuffer();
		
		Iterator it = elements.iterator();
		while (it.hasNext()) {
			FilterStatement statement = (FilterStatement) it.next();
			buff.append(statement.toString());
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
		try {
			// The join point parts are built here, before any traced method can run. Any failure
			// makes class initialization fail.
			Factory factory = new Factory(
					"FilterSubStatements.java",
					Class.forName("com.ibm.itim.dataservices.ldap.filter.model.FilterSubStatements"));
			sizeStaticPart = factory.makeSJP(
					"method-execution",
					factory
							.makeMethodSig("1-size-com.ibm.itim.dataservices.ldap.filter.model.FilterSubStatements----int-"),
					63);
			getStaticPart = factory
			.makeSJP(
					"method-execution",
					factory
							.makeMethodSig("1-get-com.ibm.itim.dataservices.ldap.filter.model.FilterSubStatements-int:-index:--com.ibm.itim.dataservices.ldap.filter.model.FilterStatement-"),
					71);

			addStaticPart = factory
					.makeSJP(
							"method-execution",
							factory
									.makeMethodSig("1-add-com.ibm.itim.dataservices.ldap.filter.model.FilterSubStatements-com.ibm.itim.dataservices.ldap.filter.model.FilterStatement:-statement:--void-"),
							79);

			iteratorStaticPart = factory
					.makeSJP(
							"method-execution",
							factory
									.makeMethodSig("1-iterator-com.ibm.itim.dataservices.ldap.filter.model.FilterSubStatements----java.util.Iterator-"),
							87);
			// Hook to aspect class
			FilterSubStatementsEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatementsEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterSubStatements$__TRC();
		} catch (Throwable t) {
			// sneakyThrow rethrows a checked throwable unwrapped. The throw keyword is there for
			// the compiler, since the call never returns.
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
