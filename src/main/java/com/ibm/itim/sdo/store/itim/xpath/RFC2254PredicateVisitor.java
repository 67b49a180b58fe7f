package com.ibm.itim.sdo.store.itim.xpath;

import com.ibm.itim.dataservices.util.LdapFilterHelper;
import com.ibm.itim.sdo.xpath.XPathEvaluationException;
import com.ibm.itim.sdo.xpath.XPathException;
import com.ibm.itim.sdo.xpath.XPathLiteralPredicate;
import com.ibm.itim.sdo.xpath.XPathLocationPredicate;
import com.ibm.itim.sdo.xpath.XPathPredicate;
import com.ibm.itim.sdo.xpath.XPathPredicateVisitor;

/**
 * Visits an XPathPredicate tree to produce an RFC2254 filter.
 *
 */
public class RFC2254PredicateVisitor implements XPathPredicateVisitor
{
	private StringBuffer filter;
	
	public RFC2254PredicateVisitor()
	{
		filter = new StringBuffer();
	}
	
	/**
	 * @return RFC2254 filter previously visited.
	 */
	public String getFilter()
	{
		return filter.toString();
	}
	
	/**
	 * Produces prefix form, e.g. a=1 and b=2 gives "(&(a=1)(b=2))".
	 */
	public void visitAnd(XPathPredicate left, XPathPredicate right) throws XPathException
	{
		filter.append("(&");
		left.visit(this);
		right.visit(this);
		filter.append(")");
	}

	public void visitOr(XPathPredicate left, XPathPredicate right) throws XPathException
	{
		filter.append("(|");
		left.visit(this);
		right.visit(this);
		filter.append(")");
	}

	public void visitEquals(XPathPredicate left, XPathPredicate right) throws XPathException
	{
		filter.append("(");
		left.visit(this);
		filter.append("=");
		right.visit(this);
		filter.append(")");
	}

	/**
	 * The negation wraps the equality in its own parentheses, e.g. a!=1 gives
	 * "(!(a=1))".
	 */
	public void visitNotEquals(XPathPredicate left, XPathPredicate right) throws XPathException
	{
		filter.append("(!(");
		left.visit(this);
		filter.append("=");
		right.visit(this);
		filter.append("))");
	}

	public void visitIndex(XPathPredicate index) throws XPathException
	{
		// Positional indexes have no form in an LDAP filter, so any index in the tree fails the
		// whole conversion.
		throw new XPathEvaluationException("Indexes not supported on RFC2254 filters");
	}

	public void visitLocation(XPathPredicate predicate) throws XPathException
	{
		filter.append(((XPathLocationPredicate)predicate).toString());
	}

	public void visitLiteral(XPathPredicate literal) throws XPathException
	{
		// Literal text is appended with filter special characters escaped.
		filter.append(LdapFilterHelper.escapeSpecialCharactersForLDAPSearchFilter(((XPathLiteralPredicate)literal).getLiteral()));
	}
	
	public String toString()
	{
		return filter.toString();
	}


}
