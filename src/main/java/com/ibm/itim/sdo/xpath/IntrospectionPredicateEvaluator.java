/*
 * Evaluates a parsed predicate tree against an evaluation context by walking it with a visitor
 * that holds one running result. Each visit method overwrites that result. Binary nodes save it
 * after visiting the left operand and before visiting the right, so that order must be kept.
 * Location nodes resolve a path from the visitor's context, and index nodes pick a list element
 * out of whatever result came just before them. And and or yield null unless both sides are
 * Boolean, and the comparisons yield null if either side is null.
 */
package com.ibm.itim.sdo.xpath;

import com.ibm.itim.sdo.SDOException;

import java.util.List;

public class IntrospectionPredicateEvaluator extends XPathPredicateEvaluator {

  /**
   * Set through setContext before evaluate is called, and copied into a fresh visitor on each
   * evaluation.
   */
  private XPathEvaluationContext context;

  private class DefaultEvaluationVisitor implements XPathPredicateVisitor {
    
    /**
     * Shared scratch value: every visit method writes it, and binary visits read it back between
     * operands.
     */
    private Object result;
    /**
     * Starts as the evaluator's context and moves forward each time a location is visited.
     */
    private XPathEvaluationContext context;
    
    public DefaultEvaluationVisitor(XPathEvaluationContext ctx) {
      this.context = ctx;
    }
    
    public Object getResult() {
      return result;
    }
    
    public void visitAnd(XPathPredicate left, XPathPredicate right) throws XPathException {
      left.visit(this);
      Object lhs = result;
      // A non-Boolean left side makes the whole result null without visiting the right. A false
      // left side still visits the right.
      if ( lhs instanceof Boolean ) {
        right.visit(this);
        Object rhs = result;
        if ( rhs instanceof Boolean ) {
          result = new Boolean( ((Boolean)lhs).booleanValue()
                             && ((Boolean)rhs).booleanValue() );
        } else {
          result = null;
        }
      } else {
        result = null;
      }
    }

    public void visitEquals(XPathPredicate left, XPathPredicate right) throws XPathException {
      left.visit(this);
      Object lhs = result;
      // Compared with equals, so types must match: a String property "x" equals the literal x, but
      // an Integer 1 does not equal the literal "1".
      if ( lhs != null ) {
        right.visit(this);
        Object rhs = result;
        if ( rhs != null ) {
          result = new Boolean( lhs.equals(rhs) );
        } else {
          result = null;
        }
      } else {
        result = null;
      }
    }
    
    public void visitIndex(XPathPredicate index) throws XPathException {
      // Acts on the previous result. A List is replaced by its element at the zero-based index,
      // and any other value is left unchanged.
      if ( result != null && result instanceof List ) {
        result = ((List)result).get(((XPathIndexPredicate)index).getIndex());
      }
    }

    public void visitLiteral(XPathPredicate literal) throws XPathException {
      result = ((XPathLiteralPredicate)literal).getLiteral();
    }

    public void visitNotEquals(XPathPredicate left, XPathPredicate right) throws XPathException {
      left.visit(this);
      Object lhs = result;
      if ( lhs != null ) {
        right.visit(this);
        Object rhs = result;
        if ( rhs != null ) {
          result = new Boolean( !lhs.equals(rhs) );
        } else {
          result = null;
        }
      } else {
        result = null;
      }
    }

    public void visitOr(XPathPredicate left, XPathPredicate right) throws XPathException {
      left.visit(this);
      Object lhs = result;
      // Same rule as visitAnd: the right operand is visited only when the left one produced a
      // Boolean.
      if ( lhs instanceof Boolean ) {
        right.visit(this);
        Object rhs = result;
        if ( rhs instanceof Boolean ) {
          result = new Boolean( ((Boolean)lhs).booleanValue()
                              || ((Boolean)rhs).booleanValue() );
        } else {
          result = null;
        }
      } else {
        result = null;
      }
    }

    public void visitLocation(XPathPredicate predicate) throws XPathException {
      try {
        XPathExpression location = ((XPathLocationPredicate)predicate).getLocationExpression();
        // A null context from the location becomes a null result rather than an error.
        XPathEvaluationContext locationCtx = location.evaluate(context);
        result = locationCtx != null ? locationCtx.getObject() : null;
        // Later locations in the same predicate are evaluated from this result, with the previous
        // context as parent.
        context = new XPathEvaluationContext(result, context);
      } catch (SDOException e) {
        throw new XPathException(e.getMessage(), e);
      }
    }
  }
  
  public void setContext(XPathEvaluationContext context) throws XPathException {
    this.context = context;
  }

  public Object evaluate(XPathPredicate predicate) throws XPathException {
    // A new visitor per call keeps one evaluation's result and moved context out of the next.
    DefaultEvaluationVisitor visitor = new DefaultEvaluationVisitor(context);
    predicate.visit( visitor );
    return visitor.getResult();
  }

}
