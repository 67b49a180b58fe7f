/*
 * Models one node of a filter tree: each statement holds a list of sub-expressions, a list of
 * child statements and a link back to its parent, while subclasses supply evaluate and toString.
 * addExpression and addStatement append a part and then set that part's parent to this node, so
 * the two-way links hold only for trees built through them. getAttributeNames walks the tree
 * depth-first from this node and gathers expression names into a new list. Every public method and
 * the walk are wrapped with tracing: a before call into FilterStatementEntryExit, then an exit
 * call only when that class's shared loggable flag is true.
 */
package com.ibm.itim.dataservices.ldap.filter.model;

import com.ibm.itim.dataservices.ldap.filter.EvaluationContext;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Vector;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public abstract class FilterStatement {

	/**
	 * Null for a root node; addStatement on the parent sets it through setParent.
	 */
	FilterStatement parent = null;

	/**
	 * Starts as an empty list so addExpression works on a statement made with the no-argument
	 * constructor; the constructors that take lists replace it.
	 */
	FilterSubExpressions expressions = new FilterSubExpressions();

	FilterSubStatements statements = new FilterSubStatements();

	/**
	 * Trace logger for this class, assigned by FilterStatementEntryExit from the static
	 * initializer below and read back through its get dispatch method on every traced call.
	 */
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$__TRC;

	/**
	 * Each static part describes one traced method and is built once in the static block, then
	 * reused for every call of that method.
	 */
	private static final JoinPoint.StaticPart ADD_EXPRESSION_SJP;

	private static final JoinPoint.StaticPart ADD_STATEMENT_SJP;

	private static final JoinPoint.StaticPart GET_STATEMENTS_SJP;

	private static final JoinPoint.StaticPart GET_EXPRESSIONS_SJP;

	private static final JoinPoint.StaticPart GET_ATTRIBUTE_NAMES_SJP;

	private static final JoinPoint.StaticPart TRAVERSE_STATEMENT_SJP;

	private static final JoinPoint.StaticPart GET_PARENT_SJP;

	private static final JoinPoint.StaticPart SET_PARENT_SJP;

	// Join point descriptors used for entry/exit tracing.
	static {
		try {
			Factory factory = new Factory("FilterStatement.java",
					Class.forName("com.ibm.itim.dataservices.ldap.filter.model.FilterStatement"));
			ADD_EXPRESSION_SJP = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-addExpression-com.ibm.itim.dataservices.ldap.filter.model.FilterStatement-com.ibm.itim.dataservices.ldap.filter.model.FilterExpression:-expression:--void-"),
					91);
			ADD_STATEMENT_SJP = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-addStatement-com.ibm.itim.dataservices.ldap.filter.model.FilterStatement-com.ibm.itim.dataservices.ldap.filter.model.FilterStatement:-statement:--void-"),
					99);
			GET_STATEMENTS_SJP = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getStatements-com.ibm.itim.dataservices.ldap.filter.model.FilterStatement----com.ibm.itim.dataservices.ldap.filter.model.FilterSubStatements-"),
					107);
			GET_EXPRESSIONS_SJP = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getExpressions-com.ibm.itim.dataservices.ldap.filter.model.FilterStatement----com.ibm.itim.dataservices.ldap.filter.model.FilterSubExpressions-"),
					114);
			GET_ATTRIBUTE_NAMES_SJP = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getAttributeNames-com.ibm.itim.dataservices.ldap.filter.model.FilterStatement---com.ibm.itim.dataservices.ldap.filter.model.FilterEvaluationException:-java.util.Collection-"),
					140);
			TRAVERSE_STATEMENT_SJP = factory.makeSJP("method-execution",
					factory.makeMethodSig("2-traverseStatement-com.ibm.itim.dataservices.ldap.filter.model.FilterStatement-com.ibm.itim.dataservices.ldap.filter.model.FilterStatement:java.util.Collection:-statement:attributeNames:-com.ibm.itim.dataservices.ldap.filter.model.FilterEvaluationException:-void-"),
					151);
			GET_PARENT_SJP = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-getParent-com.ibm.itim.dataservices.ldap.filter.model.FilterStatement----com.ibm.itim.dataservices.ldap.filter.model.FilterStatement-"),
					184);
			SET_PARENT_SJP = factory.makeSJP("method-execution",
					factory.makeMethodSig("1-setParent-com.ibm.itim.dataservices.ldap.filter.model.FilterStatement-com.ibm.itim.dataservices.ldap.filter.model.FilterStatement:-parent:--void-"),
					192);
			// Must run after the static parts are built: it assigns the trace logger field, which
			// each before call reads, and it also triggers FilterStatementEntryExit's own static
			// setup that creates its single instance.
			FilterStatementEntryExit.ajc$interFieldInit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$com_ibm_itim_dataservices_ldap_filter_model_FilterStatement$__TRC();
		} catch (Throwable t) {
			// Any failure is rethrown unchanged, so a checked ClassNotFoundException leaves the
			// initializer unwrapped and class initialization fails.
			throw rethrow(t);
		}
	}

	public FilterStatement() {

	}

	/**
	 * Keeps the given object as is, so later addExpression calls add into the caller's list;
	 * statements stays a fresh empty list. A null argument makes addExpression and
	 * getAttributeNames throw NullPointerException.
	 */
	public FilterStatement(FilterSubExpressions expressions) {
		super();
		this.expressions = expressions;
	}

	public FilterStatement(FilterSubExpressions expressions,
			FilterSubStatements statements) {
		super();
		this.expressions = expressions;
		this.statements = statements;
	}

	public void addExpression(FilterExpression expression) {
		// The before call logs entry and refreshes the shared loggable flag that the exit check
		// below reads.
		JoinPoint point = Factory.makeJP(ADD_EXPRESSION_SJP, this, this, expression);
		FilterStatementEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$1$cd102c33(point);

		expressions.add(expression);
		// Adding first and linking second means the expression is already in the list when its
		// parent is set.
		expression.setParent(this);

		// ajc$if_1499 and ajc$if_1490 return the same flag; the no-result exit trace is used here
		// because the method is void.
		if (FilterStatementEntryExit.ajc$if_1499()) {
			FilterStatementEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$11$96b80ff(ADD_EXPRESSION_SJP);
		}
	}

	public void addStatement(FilterStatement statement) {
		JoinPoint point = Factory.makeJP(ADD_STATEMENT_SJP, this, this, statement);
		FilterStatementEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$1$cd102c33(point);
		statements.add(statement);
		// Only links made here point back to this node; items added directly to the list returned
		// by getStatements get no parent.
		statement.setParent(this);

		if (FilterStatementEntryExit.ajc$if_1499()) {
			FilterStatementEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$11$96b80ff(ADD_STATEMENT_SJP);
		}
	}

	public FilterSubStatements getStatements() {
		JoinPoint point = Factory.makeJP(GET_STATEMENTS_SJP, this, this);
		FilterStatementEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$1$cd102c33(point);
		// Returns the live list, not a copy, so changes by a caller are seen by this statement and
		// its traversal.
		FilterSubStatements result = this.statements;
		if (FilterStatementEntryExit.ajc$if_1490()) {
			FilterStatementEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$2$c29bdfb4(result,
							GET_STATEMENTS_SJP);
		}
		return result;
	}

	public FilterSubExpressions getExpressions() {
		JoinPoint point = Factory.makeJP(GET_EXPRESSIONS_SJP, this, this);
		FilterStatementEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$1$cd102c33(point);
		FilterSubExpressions result = this.expressions;
		if (FilterStatementEntryExit.ajc$if_1490()) {
			FilterStatementEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$2$c29bdfb4(result,
							GET_EXPRESSIONS_SJP);
		}
		return result;
	}

	public abstract boolean evaluate(EvaluationContext ctx)
			throws FilterEvaluationException;

	public abstract String toString();

	public Collection getAttributeNames() throws FilterEvaluationException {
		JoinPoint point = Factory.makeJP(GET_ATTRIBUTE_NAMES_SJP, this, this);
		FilterStatementEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$1$cd102c33(point);

		// A fresh list for each call, starting with room for 5 names and growing as needed; names
		// are added without any check, so a name used twice appears twice.
		Collection attributeNames = new Vector(5);
		// Starting at this node puts its own names first, then each child subtree in order: a root
		// with expression cn and one child with expressions sn and mail yields [cn, sn, mail].
		traverseStatement(this, attributeNames);

		if (FilterStatementEntryExit.ajc$if_1490()) {
			FilterStatementEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$2$c29bdfb4(attributeNames,
							GET_ATTRIBUTE_NAMES_SJP);
		}
		return attributeNames;
	}

	/**
	 * Depth-first walk that adds the names of each node's expressions. The walk of a statement ends
	 * once it and all of its sub-statements have been handled.
	 */
	private void traverseStatement(FilterStatement statement,
			Collection attributeNames) throws FilterEvaluationException {
		JoinPoint point = Factory.makeJP(TRAVERSE_STATEMENT_SJP, this, this, statement, attributeNames);
		FilterStatementEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$1$cd102c33(point);

		// After the sub-statements are traversed, this level of the walk ends.
		while (true) {

			// Names of this node's own expressions are collected before any child is visited,
			// which gives the pre-order result.
			FilterSubExpressions expressions = statement.getExpressions();
			FilterPartIterator it = (FilterPartIterator) expressions.iterator();
			while (it.hasNext()) {

				FilterExpression e = (FilterExpression) it.next();
				// A custom expression adds nothing by its own name; only when the expression it
				// creates is a RelationshipExpression is a value added, looked up in the shared
				// relationships map by the custom expression's name.
				if (e instanceof CustomExpression) {
					CustomExpression ce = (CustomExpression) e;
					FilterExpression fe = ce.createExpression();
					if (fe instanceof RelationshipExpression) {
						final RelationshipExpression re = (RelationshipExpression) fe;
						attributeNames
								.add((String) RelationshipExpression.relationships
										.get(e.name));

					}
				} else {
					// Every expression that is not custom adds its name field directly.
					attributeNames.add(e.name);

				}
			}

			FilterSubStatements statements = statement.getStatements();

			// A leaf ends this level after the void exit trace.
			if (statements.size() == 0) {
				if (FilterStatementEntryExit.ajc$if_1499()) {
					FilterStatementEntryExit.aspectOf()
							.ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$11$96b80ff(TRAVERSE_STATEMENT_SJP);
				}
				return;
			} else {
				FilterPartIterator iter = (FilterPartIterator) statements
						.iterator();
				while (iter.hasNext()) {
					// The statement variable is reused here, so after this loop it refers to the
					// last child, which has already been handled by the recursive call.
					statement = (FilterStatement) iter.next();

					// Each level of nesting adds one stack frame, and all levels add into the same
					// list.
					traverseStatement(statement, attributeNames);

				}
				if (FilterStatementEntryExit.ajc$if_1499()) {
					FilterStatementEntryExit.aspectOf()
							.ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$11$96b80ff(TRAVERSE_STATEMENT_SJP);
				}
				// Both branches return, so the outer loop body runs exactly once per call.
				return;
			}

		}

	}

	/**
	 * @return Returns the parent.
	 */
	public FilterStatement getParent() {
		JoinPoint point = Factory.makeJP(GET_PARENT_SJP, this, this);
		FilterStatementEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$1$cd102c33(point);
		// Null until a parent's addStatement or a direct setParent call links this node.
		FilterStatement result = this.parent;
		if (FilterStatementEntryExit.ajc$if_1490()) {
			FilterStatementEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$2$c29bdfb4(result,
							GET_PARENT_SJP);
		}
		return result;
	}

	/**
	 * @param parent
	 *            The parent to set.
	 */
	public void setParent(FilterStatement parent) {
		JoinPoint point = Factory.makeJP(SET_PARENT_SJP, this, this, parent);
		FilterStatementEntryExit.aspectOf()
				.ajc$before$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$1$cd102c33(point);
		// Only this side of the link is set; the parent's statements list is not changed here.
		this.parent = parent;
		if (FilterStatementEntryExit.ajc$if_1499()) {
			FilterStatementEntryExit.aspectOf()
					.ajc$afterReturning$com_ibm_itim_dataservices_ldap_filter_model_FilterStatementEntryExit$11$96b80ff(SET_PARENT_SJP);
		}
	}

	// Rethrows any throwable unchanged without declaring it.
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so callers need no throws clause,
		// and the declared return type lets them write throw rethrow(t).
		throw (T) thrown;
	}

}
