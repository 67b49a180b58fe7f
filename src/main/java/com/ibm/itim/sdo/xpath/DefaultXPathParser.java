/*
 * Parses a path string into a CompositeExpression with a state machine. Each token from
 * XPathTokens is classified in parse and passed to the current State, whose handler may append to
 * the shared Context and returns the next State. The base State rejects every token, so each
 * subclass overrides only the tokens it accepts. Steps become axes built by the Context's factory,
 * and bracketed predicates are assembled across the predicate states and appended when the bracket
 * closes. The current state and the context are instance fields reset by each parse, so concurrent
 * parses on one instance would share them.
 */
package com.ibm.itim.sdo.xpath;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Stack;

public class DefaultXPathParser extends XPathParser {
    
    private PDLogger logger = JLogUtil.getTraceLogger(this);
    
    /**
     * Working data for one parse, shared by all states: the expression being built, a stack of
     * enclosing location predicates for nested brackets, and the factory that creates axis and
     * predicate expressions.
     */
    private class Context {
        private CompositeExpression expression = new CompositeExpression();
        private Stack predicateStack = new Stack();
        private XPathExpressionFactory factory;

        public Context() {
        }
       
        public void appendExpression(XPathExpression expr) {
            expression.append(expr);
        }                
       
        /**
         * Returns the same CompositeExpression that parse hands back, and the base State prints it
         * in its error messages.
         */
        public XPathExpression getExpression() {
            return expression;
        }
       
        public void setFactory(XPathExpressionFactory factory) {
            this.factory = factory;
        }                
       
        public XPathExpressionFactory getFactory() {
            return this.factory;
        }              
       
        /**
         * Replaces the expression rather than emptying it, so an expression returned by an earlier
         * parse keeps its steps. The factory is left unchanged here and is set again by parse.
         */
        public void clear() {
            expression = new CompositeExpression();
            predicateStack.clear();
        }           
       
        public Stack getPredicateStack() {
            return predicateStack;
        }                                                              
   }
     
   /**
    * Base of every parser state. Each handler logs and throws XPathParseException naming the token
    * and the expression built so far, so a subclass accepts a token only by overriding its handler
    * and returning the next state.
    */
   private class State {
        public State() {}
       
        public State handleSlash(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleSlash()", "Not supported");
             throw new XPathParseException("SLASH token not supported in context " + ctx.getExpression().toString());
        }
       
        public State handleParent(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleParent()", "Not supported");
             throw new XPathParseException("PARENT token not supported in context " + ctx.getExpression().toString());
        }
       
        public State handleDescendantOrSelf(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleDescendantOrSelf()", "Next state is WAIT_FOR_DESC_OR_SELF");
             throw new XPathParseException("DESCENDANT OR SELF token not supported in context " + ctx.getExpression().toString());
        }
       
        public State handleSelf(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleSelf()", "Next state is this");
             throw new XPathParseException("SELF token not supported in context " + ctx.getExpression().toString());
        }

        public State handleAt(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleAt()", "Next state is this");
             throw new XPathParseException("AT token not supported in context " + ctx.getExpression().toString());
        }
       
        public State handleString(Context ctx, String s) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleString(" + s + ")", "Next state is this");
             throw new XPathParseException("String token not supported in context " + ctx.getExpression().toString());
        }    
       
        public State handleNumber(Context ctx, String number) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleNumber(" + number + ")", "Next state is this");
             throw new XPathParseException("NUMBER token not supported in context " + ctx.getExpression().toString());
        }
       
        public State handlePipe(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handlePipe()", "Next state is this");
             throw new XPathParseException("PIPE token not supported in context " + ctx.getExpression().toString());
        }
       
        public State handleDot(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleDot()", "Next state is this");
             throw new XPathParseException("DOT token not supported in context " + ctx.getExpression().toString());
        }

        public State handleOpenBracket(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleOpenBracket()", "Next state is this");
             throw new XPathParseException("OPEN BRACKET token not supported in context " + ctx.getExpression().toString());
        }

        public State handleCloseBracket(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleCloseBracket()", "Next state is this");
             throw new XPathParseException("CLOSE BRACKET token not supported in context " + ctx.getExpression().toString());
        }
       
        public State handleOpenParenthesis(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleOpenParenthesis()", "Next state is this");
             throw new XPathParseException("OPEN PARENTHESIS token not supported in context " + ctx.getExpression().toString());
        }
       
        public State handleCloseParenthesis(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleCloseParenthesis()", "Next state is this");
             throw new XPathParseException("CLOSE PARENTHESIS token not supported in context " + ctx.getExpression().toString());
        }
       
        public State handleEquals(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleEquals()", "Next state is this");
             throw new XPathParseException("EQUALS token not supported in context " + ctx.getExpression().toString());
        }
       
        public State handleNotEquals(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleNotEquals()", "Next state is this");
             throw new XPathParseException("NOT EQUALS token not supported in context " + ctx.getExpression().toString());
        }
       
        public State handleOr(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleOr()", "Next state is this");
             throw new XPathParseException("OR token not supported in context " + ctx.getExpression().toString());
        }
       
        public State handleAnd(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleAnd()", "Next state is this");
             throw new XPathParseException("AND token not supported in context " + ctx.getExpression().toString());
        }

        public State handleWildcard(Context ctx) throws XPathException {
            logger.text(Level.DEBUG_MID, this, "handleWildcard()", "Next state is this");
            throw new XPathParseException("WILDCARD token not supported in context " + ctx.getExpression().toString());
        }
   }
     
   /**
    * State at the start and after a slash, where a step name is expected. A name appends a child
    * axis and moves to WAIT_FOR_SLASH. Extra slashes, '@' and '.' leave the state unchanged, and
    * '//' switches to descendant-or-self steps.
    */
   private class WaitForStep extends State {
        private WaitForStep() {}
       
        public State handleSlash(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleSlash()", "Next state is WAIT_FOR_STEP");
             return this;
        }
       
        public State handleDescendantOrSelf(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleDescendantOrSelf()", "Next state is WAIT_FOR_DESC_OR_SELF");
             return WAIT_FOR_DESC_OR_SELF;
        }
       
        /**
         * Given the tokens '/', 'a', '/', 'b', the states go WaitForStep, WaitForSlash,
         * WAIT_FOR_STEP, WaitForSlash, and child axes a then b are appended.
         */
        public State handleString(Context ctx, String s) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleString(" + s + ")", "Next state is WAIT_FOR_SLASH");
             
             ctx.appendExpression(ctx.getFactory().createChildAxis(s));                
             return WAIT_FOR_SLASH;
        }                                                          
       
        /**
         * '@' is skipped, so the name token after it becomes an ordinary child axis.
         */
        public State handleAt(Context ctx) throws XPathException {
             // Don't care
             return this;
        }

        /**
         * A '.' adds no step and keeps waiting for a name.
         */
        public State handleDot(Context ctx) throws XPathException {
             return this;
        }


        /**
         * A bracket here starts a predicate with no step before it. A new WaitForPredicateLHS is
         * created because predicate states carry their own partial predicate.
         */
        public State handleOpenBracket(Context ctx) throws XPathException {
            return new WaitForPredicateLHS();
        }
    }
     
   /**
    * Reached after '//'. Every following name appends a descendant-or-self axis and stays here.
    * This state overrides no other token, so a slash or bracket after it is rejected by the base
    * State.
    */
   private class WaitForDescendantOrSelfStep extends State {
        private WaitForDescendantOrSelfStep() {}
       
        public State handleString(Context ctx, String s) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleString(" + s + ")", "Next state is WAIT_FOR_DESC_OR_SELF");
             
             ctx.appendExpression(ctx.getFactory().createDescendantOrSelfAxis(s));                
             return this;
        }                                                          
    }
     
   /**
    * State after a step or a closed predicate. A slash returns to WAIT_FOR_STEP and a bracket
    * opens a predicate; a name or any other token here is rejected.
    */
   private class WaitForSlash extends State {
        private WaitForSlash() {}
       
        public State handleSlash(Context ctx) throws XPathException {
             logger.text(Level.DEBUG_MID, this, "handleSlash()", "Next state is WAIT_FOR_STEP");
             return WAIT_FOR_STEP;
        }


        public State handleOpenBracket(Context ctx) throws XPathException {
            logger.text(Level.DEBUG_MID, this, "handleOpenBracket()", "Next state is WAIT_FOR_PREDICATE");
            return new WaitForPredicateLHS();
        }
   }

    /**
     * Start of a predicate. A name begins a location predicate that waits for an operator. An
     * integer becomes an index predicate that must be closed next, so '[2]' gives an index
     * predicate for 2.
     */
    private class WaitForPredicateLHS extends State {
        public WaitForPredicateLHS() {
        }
        
        public State handleString(Context ctx, String s) throws XPathException {
            logger.text(Level.DEBUG_MID, this, "handleString(" + s + ")", "Next state is WaitForPredicateOperator");
            
            XPathLocationPredicate predicate = new XPathLocationPredicate();
            predicate.appendLocation(s);
            return new WaitForPredicateOperator(predicate);
        }

        /**
         * parse has already checked that this token converts with Integer.valueOf, so the
         * conversion cannot fail here.
         */
        public State handleNumber(Context ctx, String s) throws XPathException {
            logger.text(Level.DEBUG_MID, this, "handleNumber(" + s + ")", "Next state is WaitForPredicateEnd");
            XPathPredicate predicate = new XPathIndexPredicate(Integer.valueOf(s));
            return new WaitForPredicateEnd(predicate);
        }
    }
    
    /**
     * Holds a binary predicate whose left side is set. The next name or number becomes its right
     * side as a literal, and after that only the closing bracket is accepted.
     */
    private class WaitForPredicateRHS extends State {
        private XPathBinaryPredicate predicate;
        
        public WaitForPredicateRHS(XPathBinaryPredicate predicate) {
            this.predicate = predicate;
        }
        
        public State handleString(Context ctx, String s) throws XPathException {
            logger.text(Level.DEBUG_MID, this, "handleString(" + s + ")", "Next state is WaitForOperator");

            predicate.setRight(new XPathLiteralPredicate(s));
            return new WaitForPredicateEnd(predicate);
        }
        
        /**
         * The right side keeps the token's text rather than an Integer, the same as for a name.
         */
        public State handleNumber(Context ctx, String s) throws XPathException {
            logger.text(Level.DEBUG_MID, this, "handleNumber(" + s + ")", "Next state is WaitForOperator");

            predicate.setRight(new XPathLiteralPredicate(s));
            return new WaitForPredicateEnd(predicate);
        }
    }
    
    /**
     * Holds a finished predicate and waits for ']'. That bracket wraps the predicate into a
     * predicate expression with the factory, appends it and returns to WAIT_FOR_SLASH.
     */
    private class WaitForPredicateEnd extends State {
        private XPathPredicate predicate;
        
        public WaitForPredicateEnd(XPathPredicate predicate) {
            super();
            this.predicate = predicate;
        }
        
        public State handleCloseBracket(Context ctx) throws XPathException {
            logger.text(Level.DEBUG_MID, this, "handleCloseBracket()", "Next state is WAIT_FOR_SLASH");
            XPathExpression expr = ctx.getFactory().createPredicateExpression(predicate);
            ctx.appendExpression(expr);
            return WAIT_FOR_SLASH;
        }

        /**
         * 'and' and 'or' after a complete predicate are not combined; these overrides delegate to
         * the base handler, which throws.
         */
        public State handleAnd(Context ctx) throws XPathException {
            return super.handleAnd(ctx);
        }

        public State handleOr(Context ctx) throws XPathException {
            return super.handleOr(ctx);
        }
    }
    
    /**
     * Holds a location predicate under construction and decides what it becomes. An operator wraps
     * it as the left side of a binary predicate, further names extend the location, a nested
     * bracket pushes it as an enclosing predicate, and ']' closes it.
     */
    private class WaitForPredicateOperator extends State {
        private XPathLocationPredicate lhs;
              
        public WaitForPredicateOperator(XPathLocationPredicate lhs) {
            super();
            this.lhs = lhs;
        }
        
        /**
         * 'and' and 'or' here take the single location as their left operand and a literal as the
         * right, the same as the comparisons.
         */
        public State handleAnd(Context ctx) throws XPathException {
            logger.text(Level.DEBUG_MID, this, "handleAnd()", "Next state is WaitForPredicateRHS");
            XPathBinaryPredicate predicate = new XPathAndPredicate();
            predicate.setLeft(this.lhs);
            return new WaitForPredicateRHS(predicate);
        }
          
        /**
         * With no enclosing predicate, the location is appended as its own predicate expression.
         * Inside a nested bracket, the enclosing predicate popped from the stack takes it as its
         * child and then waits for its own ']'. For 'a[b[c]]', c becomes b's child predicate, and
         * the second ']' appends b's predicate expression.
         */
        public State handleCloseBracket(Context ctx) throws XPathException {
            logger.text(Level.DEBUG_MID, this, "handleCloseBracket()", "Next state is WAIT_FOR_SLASH");
            State next = WAIT_FOR_SLASH;
            // No enclosing predicate when the stack is empty
            XPathPredicate parent = ctx.getPredicateStack().isEmpty() ? null : (XPathPredicate) ctx.getPredicateStack().pop();
                  
            if (parent == null) {
                XPathExpression expr = ctx.getFactory().createPredicateExpression(lhs);
                ctx.appendExpression(expr);
            } else {
                parent.setChildPredicate(lhs);
                next = new WaitForPredicateEnd(parent);
            }
            return next;
        }
          
        /**
         * The stack lets the parser return to this predicate once the inner bracket closes.
         */
        public State handleOpenBracket(Context ctx) throws XPathException {
            logger.text(Level.DEBUG_MID, this, "handleOpenBracket()", "Next state is WaitForPredicateLHS");
            ctx.getPredicateStack().push(this.lhs);
            return new WaitForPredicateLHS();
        }
          
        /**
         * For 'a[b=c]' the states go LHS, operator, RHS, end. The result is an equals predicate
         * with left location b and right literal c, appended on ']'.
         */
        public State handleEquals(Context ctx) throws XPathException {
            logger.text(Level.DEBUG_MID, this, "handleEquals()", "Next state is WaitForPredicateRHS");
            XPathBinaryPredicate predicate = new XPathEqualsPredicate();
            predicate.setLeft(this.lhs);
                  
            return new WaitForPredicateRHS(predicate);
        }

        public State handleNotEquals(Context ctx) throws XPathException {
            logger.text(Level.DEBUG_MID, this, "handleNotEquals()", "Next state is WaitForPredicateRHS");
            XPathBinaryPredicate predicate = new XPathNotEqualsPredicate();
            predicate.setLeft(this.lhs);
                  
            return new WaitForPredicateRHS(predicate);
        }

        public State handleOr(Context ctx) throws XPathException {
            logger.text(Level.DEBUG_MID, this, "handleOr()", "Next state is WaitForPredicateRHS");
            XPathBinaryPredicate predicate = new XPathOrPredicate();
            predicate.setLeft(this.lhs);
                  
            return new WaitForPredicateRHS(predicate);
        }
        /**
         * Slashes inside a location are skipped, so the names on both sides go into the same
         * location predicate; 'b/c' gives locations b and c.
         */
        public State handleSlash(Context ctx) throws XPathException {
            // Don't care
            return this;
        }
        
        /**
         * Each further name adds another location segment to the same predicate.
         */
        public State handleString(Context ctx, String s) throws XPathException {
                this.lhs.appendLocation(s);
            return this;
        }
    }
    
    /**
     * INITIAL and WAIT_FOR_STEP are separate WaitForStep instances with the same behaviour. These
     * named states hold no per-parse data and are reused. Predicate states are created fresh
     * because they carry the predicate being built.
     */
    private State INITIAL = new WaitForStep();
    private State WAIT_FOR_STEP = new WaitForStep();
    private State WAIT_FOR_SLASH = new WaitForSlash();
    private State WAIT_FOR_DESC_OR_SELF = new WaitForDescendantOrSelfStep();
    private State state = INITIAL;
    private Context ctx = new Context();
     
    public DefaultXPathParser() {}
     
    private void reset() {
        state = INITIAL;
        ctx.clear();
    }
     
    
    /**
     * Uses the default factory from XPathExpressionFactory.
     */
    public XPathExpression parse(String path) throws XPathException {
        return parse(path, XPathExpressionFactory.getDefaultInstance());
    }
    
    /**
     * Parsing stops after the last token whatever the current state. Input ending inside a
     * predicate, such as 'a[b', returns the steps appended so far without an error.
     */
    public XPathExpression parse(String path, XPathExpressionFactory factory) throws XPathException {
        reset();
        ctx.setFactory(factory);
       
        
        XPathTokens tokens = new XPathTokens(path);
        for (int i=0; i < tokens.length(); i++) {
     
             String token = tokens.tokenAt(i);
             // charAt(0) needs each token to have at least one character.
             char c = token.charAt(0);

             // Order matters because most tests look only at the first character. '//' must come
             // before the '/' test and '..' before the '.' test, and '!=', 'or' and 'and' are
             // matched as whole tokens.
             if (token.equals("//")) 
                state = state.handleDescendantOrSelf(ctx);
             else if (c == '/') 
                state = state.handleSlash(ctx);
             else if (token.equals("..")) 
                state = state.handleParent(ctx);
             else if (token.equals("!=")) 
                state = state.handleNotEquals(ctx);
             else if (token.equals("or")) 
                state = state.handleOr(ctx);
             else if (token.equals("and")) 
                state = state.handleAnd(ctx);
             else if (c == '.') 
                state = state.handleDot(ctx);
             else if (c == '[') 
                state = state.handleOpenBracket(ctx);
             else if (c == ']') 
                state = state.handleCloseBracket(ctx);
             else if (c == '(') 
                state = state.handleOpenParenthesis(ctx);
             else if (c == ')') 
                state = state.handleCloseParenthesis(ctx);
             else if (c == '|') 
                state = state.handlePipe(ctx);
             else if (c == '@') 
                state = state.handleAt(ctx);
             else if (c == '*') 
                 state = state.handleWildcard(ctx);
             else if (c == '=') 
                state = state.handleEquals(ctx);
             else 
             {
                 // Any other token is a number if Integer.valueOf accepts it and a name otherwise.
                 // '12' and '-3' go to handleNumber, while '1.5' or '99999999999' throw and go to
                 // handleString.
                 try {
                     Integer.valueOf(token);
                     logger.text(Level.DEBUG_MID, this, "parse()", "Got a number literal:" + token);
                     state = state.handleNumber(ctx, token);
                 }
                 catch (NumberFormatException e) {
                     logger.text(Level.DEBUG_MID, this, "parse()", "Got a string literal:" + token);
                     state = state.handleString(ctx, token);                        
                 }
             }
        }
             
        return ctx.getExpression();
    }
}
