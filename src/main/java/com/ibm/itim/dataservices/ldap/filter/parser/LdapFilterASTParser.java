/*
 * Walks an ANTLR tree of an LDAP search filter and builds a model of FilterStatement and
 * FilterExpression objects from it. traverseTree dispatches on node type to one rule method per
 * operator. Each rule matches its node, builds a model object, hands it to appendOrCreate, and
 * then calls traverseTree on its own next sibling, so sibling lists are walked by recursion rather
 * than by a loop. The model is shared state: filterStatement is the root, and appendOrCreate finds
 * where a new item belongs by descending along the last child statement, stopping at AND and OR
 * statements listed in closedStatements. AND and OR therefore add their statement before walking
 * their operands and close it afterwards; the result is read with getFilterStatement once the walk
 * returns.
 */
package com.ibm.itim.dataservices.ldap.filter.parser;


import com.ibm.log.PDLogger;
import antlr.NoViableAltException;
import antlr.RecognitionException;
import antlr.TreeParser;
import antlr.collections.AST;

import com.ibm.itim.dataservices.ldap.filter.model.AndStatement;
import com.ibm.itim.dataservices.ldap.filter.model.ApproximateExpression;
import com.ibm.itim.dataservices.ldap.filter.model.CustomExpression;
import com.ibm.itim.dataservices.ldap.filter.model.EitherOrStatement;
import com.ibm.itim.dataservices.ldap.filter.model.EqualExpression;
import com.ibm.itim.dataservices.ldap.filter.model.FilterExpression;
import com.ibm.itim.dataservices.ldap.filter.model.FilterStatement;
import com.ibm.itim.dataservices.ldap.filter.model.FilterSubExpressions;
import com.ibm.itim.dataservices.ldap.filter.model.FilterSubStatements;
import com.ibm.itim.dataservices.ldap.filter.model.GreaterOrEqualExpression;
import com.ibm.itim.dataservices.ldap.filter.model.LessOrEqualExpression;
import com.ibm.itim.dataservices.ldap.filter.model.MatchingRuleExpression;
import com.ibm.itim.dataservices.ldap.filter.model.NotStatement;
import com.ibm.itim.dataservices.ldap.filter.model.PresentExpression;
import com.ibm.itim.dataservices.ldap.filter.model.SingleStatement;
import com.ibm.itim.dataservices.ldap.filter.model.SubstringExpression;

import java.util.Collection;

public class LdapFilterASTParser extends TreeParser implements LdapFilterScannerTokenTypes
 {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterASTParserEntryExit$__TRC;

	/**
	 * Root of the model being built. It stays null until the first rule method appends something
	 * and is never reset, so walking a second tree with the same instance adds to the first
	 * result.
	 */
	FilterStatement filterStatement = null;

	/** AND and OR statements whose operands have all been walked; nothing more is added to them */
	java.util.Set closedStatements = new java.util.HashSet();

	Collection collection = null;

	/**
	 * Display names indexed by token type number, so an entry's position has to match the value of
	 * the same-named constant from LdapFilterScannerTokenTypes; the constructor installs them for
	 * ANTLR's error messages.
	 */
	public static final String[] _tokenNames;
	static
	{

		_tokenNames = new String[51];

		_tokenNames[0] = "<0>";
		_tokenNames[1] = "EOF";
		_tokenNames[2] = "<2>";
		_tokenNames[3] = "NULL_TREE_LOOKAHEAD";
		_tokenNames[4] = "LPAREN";
		_tokenNames[5] = "RPAREN";
		_tokenNames[6] = "AMP";
		_tokenNames[7] = "PIPE";
		_tokenNames[8] = "EXCLAIM";
		_tokenNames[9] = "EQ";
		_tokenNames[10] = "APPROX";
		_tokenNames[11] = "LTE";
		_tokenNames[12] = "GTE";
		_tokenNames[13] = "SUM";
		_tokenNames[14] = "MINUS";
		_tokenNames[15] = "DIV";
		_tokenNames[16] = "MOD";
		_tokenNames[17] = "LCURLY";
		_tokenNames[18] = "RCURLY";
		_tokenNames[19] = "DOT";
		_tokenNames[20] = "DOLLAR";
		_tokenNames[21] = "VALUE";
		_tokenNames[22] = "ATTR";
		_tokenNames[23] = "STAR";
		_tokenNames[24] = "DN";
		_tokenNames[25] = "COLON";
		_tokenNames[26] = "ASSIGN";
		_tokenNames[27] = "WS";
		_tokenNames[28] = "ALPHA";
		_tokenNames[29] = "LOWER_CASE";
		_tokenNames[30] = "UPPER_CASE";
		_tokenNames[31] = "DIGIT";
		_tokenNames[32] = "DIGITS";
		_tokenNames[33] = "HEXDIGIT";
		_tokenNames[34] = "ESCAPE";
		_tokenNames[35] = "COMMA";
		_tokenNames[36] = "SUB";
		_tokenNames[37] = "PRESENT";
		_tokenNames[38] = "EXPR";
		_tokenNames[39] = "\"parent\"";
		_tokenNames[40] = "\"owner\"";
		_tokenNames[41] = "\"organization\"";
		_tokenNames[42] = "\"supervisor\"";
		_tokenNames[43] = "\"manager\"";
		_tokenNames[44] = "\"sponsor\"";
		_tokenNames[45] = "\"administrator\"";
		_tokenNames[46] = "\"role\"";
		_tokenNames[47] = "\"account\"";
		_tokenNames[48] = "\"service\"";
		_tokenNames[49] = "\"system\"";
		_tokenNames[50] = "PTRN";
	}

	/**
	 * Returns the root built by earlier traverseTree calls, or null if nothing was appended, for
	 * example when every node failed to match.
	 */
	public FilterStatement getFilterStatement()
	{
		return filterStatement;
	}

	/**
	 * Attaches an expression to the statement that was opened last: it descends through the last
	 * child statement at each level until it reaches one with no sub-statements, and the
	 * expression goes there; at a finished AND or OR the statement around it takes the expression.
	 * With no statement yet, the expression is wrapped in a new SingleStatement that becomes the
	 * root.
	 */
	private void appendOrCreate( FilterExpression expression )
	{
		if ( filterStatement != null )
		{
			// With no child statements yet, the item goes on the root itself; e.g. operands of an
			// AND that is itself the root are added to it directly.
			if ( filterStatement.getStatements().size() > 0 )
			{
				FilterSubStatements sub1 = filterStatement.getStatements();
				FilterStatement stm = null;

				// Example: with an OR root whose last child statement is an AND, an expression
				// walked inside the AND lands there while the AND is open; after and() has closed
				// it, the next expression hits the closed check and is handed to the AND's parent
				// instead.
				while ( true )
				{
					int idx = sub1.size() - 1;
					stm = sub1.get( idx );
					// a finished AND or OR takes no more items; they go to the statement around it
					if ( closedStatements.contains( stm ) )
					{
						stm = stm.getParent();
						break;
					}
					if ( stm.getStatements().size() > 0 )
					{
						sub1 = stm.getStatements();
					}
					else
					{
						break;
					}
				}
				// Example: an AND root whose last child is a NOT. The first expression walked
				// under the NOT goes into the empty NOT, and an expression from the NOT's next
				// sibling reaches the same NOT and goes to its parent, because NOT statements are
				// never closed.
				if ( stm instanceof NotStatement )
				{
					//NOT statements can only have single expression or statement, thus we need to use the parent one
					if ( stm.getExpressions().size() > 0 || stm.getStatements().size() > 0 )
					{
						stm.getParent().addExpression( expression );
						return;
					}
				}
				stm.addExpression( expression );
			}
			else
			{
				filterStatement.addExpression( expression );
			}
		}
		else
		{
			FilterSubExpressions sub = new FilterSubExpressions( expression );
			filterStatement = new SingleStatement( sub );
		}

	}

	/**
	 * Uses the same descent as the expression overload but places a whole statement; with no root
	 * yet, the statement itself becomes the root rather than being wrapped. An AND, OR or NOT
	 * added here becomes the last child, so items appended next descend into it.
	 */
	private void appendOrCreate( FilterStatement statement )
	{
		if ( filterStatement != null )
		{
			if ( filterStatement.getStatements().size() > 0 )
			{
				FilterSubStatements sub1 = filterStatement.getStatements();
				FilterStatement stm = null;
				while ( true )
				{
					int idx = sub1.size() - 1;
					stm = sub1.get( idx );
					// a finished AND or OR takes no more items; they go to the statement around it
					if ( closedStatements.contains( stm ) )
					{
						stm = stm.getParent();
						break;
					}
					if ( stm.getStatements().size() > 0 )
					{
						sub1 = stm.getStatements();
					}
					else
					{
						break;
					}
				}
				if ( stm instanceof NotStatement )
				{
					//NOT statements can only have single expression or statement, thus we need to use the parent one
					if ( stm.getExpressions().size() > 0 || stm.getStatements().size() > 0 )
					{
						stm.getParent().addStatement( statement );
						return;
					}
				}
				stm.addStatement( statement );
			}
			else
			{
				filterStatement.addStatement( statement );
			}
		}
		else
		{
			filterStatement = statement;
		}

	}

	/**
	 * Builds a CustomExpression from a DOT subtree. The DOT's first child supplies the name text,
	 * and its sibling's type picks the flag: MINUS gives 1, any other type 0. The trimmed text of
	 * that sibling's second child is parsed as the integer third argument. Text that is not a
	 * decimal integer makes the Integer constructor throw NumberFormatException, which the
	 * RecognitionException handlers in the callers do not catch.
	 */
	private FilterExpression createSystemExpression( AST dotNode )
	{

		AST casNode = dotNode.getFirstChild();
		AST sseNode = casNode.getNextSibling();
		AST filterNode = sseNode.getFirstChild();
		AST returnTypeNode = filterNode.getNextSibling();

		int setnotset = 0; // initialize set = 0
		if ( sseNode.getType() == MINUS )
		{
			setnotset = 1;
		}

		return new CustomExpression( casNode.getText(), new Integer( setnotset ),
				new Integer( returnTypeNode.getText().trim() ) );
	}

	/**
	 * Creates a new LdapFilterASTParser object.
	 */
	public LdapFilterASTParser()
	{
		// Installs the names so that ANTLR error reports show token names instead of numbers.
		tokenNames = _tokenNames;
	}

	/**
	 * Dispatcher for the rule methods. Each rule walks the rest of its sibling chain itself, so
	 * one call on the first node builds the whole model.
	 */
	public final void traverseTree( AST _t ) throws RecognitionException
	{

		AST traverseTree_AST_in = ( _t == ASTNULL ) ? null : _t;

		try
		{ // for error handling
			if ( _t == null )
			{
				// A null node becomes ASTNULL, whose type matches no case, so null input ends in
				// the default branch and is reported as a NoViableAltException.
				_t = ASTNULL;
			}
			switch ( _t.getType() )
			{
				case PRESENT:
				{
					present( _t );
					_t = _retTree;
					break;
				}
				case EQ:
				{
					equals( _t );
					_t = _retTree;
					break;
				}
				case LTE:
				{
					lessorequal( _t );
					_t = _retTree;
					break;
				}
				case GTE:
				{
					greaterorequal( _t );
					_t = _retTree;
					break;
				}
				case SUB:
				{
					substring( _t );
					_t = _retTree;
					break;
				}
				case ASSIGN:
				{
					matchingrule( _t );
					_t = _retTree;
					break;
				}
				case APPROX:
				{
					approximate( _t );
					_t = _retTree;
					break;
				}
				case AMP:
				{
					and( _t );
					_t = _retTree;
					break;
				}
				case PIPE:
				{
					or( _t );
					_t = _retTree;
					break;
				}
				case EXCLAIM:
				{
					not( _t );
					_t = _retTree;
					break;
				}
				case COMMA:
				{
					comma( _t );
					_t = _retTree;
					break;
				}
				case EXPR:
				{
					expression( _t );
					_t = _retTree;
					break;
				}
				default:
				{
					throw new NoViableAltException( _t );
				}
			}
		}
		catch ( RecognitionException ex )
		{
			// Errors are reported here and not rethrown, so a bad node leaves the model partly
			// built and the caller sees no exception.
			reportError( ex );
			if ( _t != null )
			{
				_t = _t.getNextSibling();
			}
		}
		// Passes back the node after the one handled. Only this method reads _retTree after
		// calling a rule; the rules walk their siblings by recursion instead.
		_retTree = _t;
	}

	/**
	 * Walks either the COMMA node's next sibling or, only if it has none, its first child, never
	 * both. and() and or() do not call this method; they walk the COMMA's first child directly.
	 */
	public final void comma( AST _t ) throws RecognitionException
	{

		AST comma_AST_in = ( _t == ASTNULL ) ? null : _t;
		AST c = null;

		try
		{ // for error handling
			c = _t;
			match( _t, COMMA );
			_t = _t.getNextSibling();

			if ( c.getNextSibling() != null )
			{
				traverseTree( c.getNextSibling() );
			}
			else
			// child
			{
				if ( c.getFirstChild() != null )
				{
					traverseTree( c.getFirstChild() );
				}
			}
		}
		catch ( RecognitionException ex )
		{
			reportError( ex );
			if ( _t != null )
			{
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * Requires the AMP node's first child to be a COMMA whose children are the operands; match
	 * throws otherwise, and the error is reported in the handler below.
	 */
	public final void and( AST _t ) throws RecognitionException
	{

		AST and_AST_in = ( _t == ASTNULL ) ? null : _t;
		AST c = null;

		try
		{ // for error handling
			AST __t122 = _t;
			AST tmp1_AST_in = ( AST )_t;
			match( _t, AMP );
			_t = _t.getFirstChild();
			c = _t;
			match( _t, COMMA );
			_t = _t.getNextSibling();
			// _t goes back to the AMP node and then to its sibling, so _retTree names the node
			// after the whole AND subtree.
			_t = __t122;
			_t = _t.getNextSibling();

			FilterStatement statement = new AndStatement();
			// The AND is appended before its operands are walked, so appendOrCreate finds it as
			// the last open statement and places each operand inside it.
			appendOrCreate( statement );

			traverseTree( c.getFirstChild() );
			// Closing only after the operands are done sends later items to the enclosing
			// statement; without it, an EQ node that follows the AMP node as a sibling would
			// descend into the AND and be added there.
			closedStatements.add( statement );

			// Siblings after the AND, such as further operands of an enclosing AND or OR, are
			// walked next by recursion.
			if ( __t122.getNextSibling() != null )
			{
				traverseTree( __t122.getNextSibling() );
			}
		}
		catch ( RecognitionException ex )
		{
			reportError( ex );
			if ( _t != null )
			{
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * Mirrors and(), building an EitherOrStatement from a PIPE node with a COMMA child.
	 */
	public final void or( AST _t ) throws RecognitionException
	{

		AST or_AST_in = ( _t == ASTNULL ) ? null : _t;
		AST c = null;

		try
		{ // for error handling
			AST __t124 = _t;
			AST tmp2_AST_in = ( AST )_t;
			match( _t, PIPE );
			_t = _t.getFirstChild();
			c = _t;
			match( _t, COMMA );
			_t = _t.getNextSibling();
			_t = __t124;
			_t = _t.getNextSibling();

			FilterStatement statement = new EitherOrStatement();
			appendOrCreate( statement );

			traverseTree( c.getFirstChild() );
			closedStatements.add( statement );

			if ( __t124.getNextSibling() != null )
			{
				traverseTree( __t124.getNextSibling() );
			}
		}
		catch ( RecognitionException ex )
		{
			reportError( ex );
			if ( _t != null )
			{
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * There is no closing step here. appendOrCreate instead treats a NOT that already holds one
	 * expression or statement as full.
	 */
	public final void not( AST _t ) throws RecognitionException
	{

		AST not_AST_in = ( _t == ASTNULL ) ? null : _t;
		AST n = null;

		try
		{ // for error handling
			n = _t;
			match( _t, EXCLAIM );
			_t = _t.getNextSibling();

			FilterStatement statement = new NotStatement();
			appendOrCreate( statement );

			// The operand is the NOT node's first child. It is walked right after the statement is
			// appended, so it lands inside the empty NOT.
			traverseTree( n.getFirstChild() );

			if ( n.getNextSibling() != null )
			{
				traverseTree( n.getNextSibling() );
			}

		}
		catch ( RecognitionException ex )
		{
			reportError( ex );
			if ( _t != null )
			{
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * Builds an EqualExpression from the raw texts of the EQ node's first two children, which must
	 * be ATTR then VALUE, and then walks the EQ node's next sibling.
	 */
	public final void equals( AST _t ) throws RecognitionException
	{

		AST equals_AST_in = ( _t == ASTNULL ) ? null : _t;
		AST eq = null;
		AST attr = null;
		AST val = null;

		try
		{ // for error handling
			AST __t129 = _t;
			eq = ( _t == ASTNULL ) ? null : _t;
			match( _t, EQ );
			_t = _t.getFirstChild();
			attr = _t;
			match( _t, ATTR );
			_t = _t.getNextSibling();
			val = _t;
			match( _t, VALUE );
			_t = _t.getNextSibling();
			_t = __t129;
			_t = _t.getNextSibling();

			FilterExpression exp = new EqualExpression( attr.getText(), val.getText() );
			appendOrCreate( exp );

			if ( eq.getNextSibling() != null )
			{
				traverseTree( eq.getNextSibling() );
			}
		}
		catch ( RecognitionException ex )
		{
			reportError( ex );
			if ( _t != null )
			{
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * The child after ATTR is either a plain VALUE or an EXPR; any other type throws
	 * NoViableAltException.
	 */
	public final void greaterorequal( AST _t ) throws RecognitionException
	{

		AST greaterorequal_AST_in = ( _t == ASTNULL ) ? null : _t;
		AST gt = null;
		AST attr = null;
		AST val = null;
		AST subExpr = null;

		try
		{ // for error handling
			AST __t134 = _t;
			gt = ( _t == ASTNULL ) ? null : _t;
			match( _t, GTE );
			_t = _t.getFirstChild();
			attr = _t;
			match( _t, ATTR );
			_t = _t.getNextSibling();
			{
				if ( _t == null )
				{
					_t = ASTNULL;
				}
				switch ( _t.getType() )
				{
					case VALUE:
					{
						val = _t;
						match( _t, VALUE );
						_t = _t.getNextSibling();
						break;
					}
					case EXPR:
					{
						subExpr = _t;
						match( _t, EXPR );
						_t = _t.getNextSibling();
						break;
					}
					default:
					{
						throw new NoViableAltException( _t );
					}
				}
			}
			_t = __t134;
			_t = _t.getNextSibling();

			FilterExpression exp = null;
			// In the EXPR case, the comparison is kept with a null value and nested under the
			// CustomExpression built from the EXPR's first child. That custom expression, not the
			// comparison, is what gets appended.
			if ( subExpr != null )
			{
				FilterExpression expression = new GreaterOrEqualExpression( attr.getText(), null );
				exp = createSystemExpression( subExpr.getFirstChild() );
				exp.addExpression( expression );
			}
			else
			{
				if ( val != null )
				{
					exp = new GreaterOrEqualExpression( attr.getText(), val.getText() );
				}
			}
			if ( exp != null )
			{
				appendOrCreate( exp );
			}

			if ( gt.getNextSibling() != null )
			{
				traverseTree( gt.getNextSibling() );
			}
		}
		catch ( RecognitionException ex )
		{
			reportError( ex );
			if ( _t != null )
			{
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * Same shape as greaterorequal, using LTE nodes and LessOrEqualExpression; sval holds the EXPR
	 * child.
	 */
	public final void lessorequal( AST _t ) throws RecognitionException
	{

		AST lessorequal_AST_in = ( _t == ASTNULL ) ? null : _t;
		AST lt = null;
		AST attr = null;
		AST val = null;
		AST sval = null;

		try
		{ // for error handling
			AST __t137 = _t;
			lt = ( _t == ASTNULL ) ? null : _t;
			match( _t, LTE );
			_t = _t.getFirstChild();
			attr = _t;
			match( _t, ATTR );
			_t = _t.getNextSibling();
			{
				if ( _t == null )
				{
					_t = ASTNULL;
				}
				switch ( _t.getType() )
				{
					case VALUE:
					{
						val = _t;
						match( _t, VALUE );
						_t = _t.getNextSibling();
						break;
					}
					case EXPR:
					{
						sval = _t;
						match( _t, EXPR );
						_t = _t.getNextSibling();
						break;
					}
					default:
					{
						throw new NoViableAltException( _t );
					}
				}
			}
			_t = __t137;
			_t = _t.getNextSibling();

			FilterExpression exp = null;
			if ( sval != null )
			{
				FilterExpression expression = new LessOrEqualExpression( attr.getText(), null );
				exp = createSystemExpression( sval.getFirstChild() );
				exp.addExpression( expression );
			}
			else
			{
				if ( val != null )
				{
					exp = new LessOrEqualExpression( attr.getText(), val.getText() );
				}
			}
			if ( exp != null )
			{
				appendOrCreate( exp );
			}

			if ( lt.getNextSibling() != null )
			{
				traverseTree( lt.getNextSibling() );
			}
		}
		catch ( RecognitionException ex )
		{
			reportError( ex );
			if ( _t != null )
			{
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * Builds a PresentExpression from the text of the PRESENT node's ATTR child and continues with
	 * the next sibling.
	 */
	public final void present( AST _t ) throws RecognitionException
	{

		AST present_AST_in = ( _t == ASTNULL ) ? null : _t;
		AST pres = null;
		AST attr = null;

		try
		{ // for error handling
			AST __t141 = _t;
			pres = ( _t == ASTNULL ) ? null : _t;
			match( _t, PRESENT );
			_t = _t.getFirstChild();
			attr = _t;
			match( _t, ATTR );
			_t = _t.getNextSibling();
			_t = __t141;
			_t = _t.getNextSibling();

			FilterExpression exp = new PresentExpression( attr.getText() );
			appendOrCreate( exp );

			if ( pres.getNextSibling() != null )
			{
				traverseTree( pres.getNextSibling() );
			}
		}
		catch ( RecognitionException ex )
		{
			reportError( ex );
			if ( _t != null )
			{
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * Builds a SubstringExpression from the ATTR and PTRN children. The pattern text is passed on
	 * whole, with no splitting here.
	 */
	public final void substring( AST _t ) throws RecognitionException
	{

		AST substring_AST_in = ( _t == ASTNULL ) ? null : _t;
		AST sub = null;
		AST attr = null;
		AST ptrn = null;

		try
		{ // for error handling
			AST __t143 = _t;
			sub = ( _t == ASTNULL ) ? null : _t;
			match( _t, SUB );
			_t = _t.getFirstChild();
			attr = _t;
			match( _t, ATTR );
			_t = _t.getNextSibling();
			ptrn = _t;
			match( _t, PTRN );
			_t = _t.getNextSibling();
			_t = __t143;
			_t = _t.getNextSibling();

			FilterExpression exp = new SubstringExpression( attr.getText(), ptrn.getText() );
			appendOrCreate( exp );

			if ( sub.getNextSibling() != null )
			{
				traverseTree( sub.getNextSibling() );
			}

		}
		catch ( RecognitionException ex )
		{
			reportError( ex );
			if ( _t != null )
			{
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * Handles an EXPR node whose first child must be a DOT.
	 */
	public final void expression( AST _t ) throws RecognitionException
	{

		AST expression_AST_in = ( _t == ASTNULL ) ? null : _t;
		AST expr = null;
		AST dot = null;

		try
		{ // for error handling
			AST __t139 = _t;
			expr = ( _t == ASTNULL ) ? null : _t;
			match( _t, EXPR );
			_t = _t.getFirstChild();
			dot = _t;
			match( _t, DOT );
			_t = _t.getNextSibling();
			_t = __t139;
			_t = _t.getNextSibling();

			FilterExpression exp = null;
			// The DOT's first two children give the name and attribute texts, and the value comes
			// from the first child of the node after the DOT. A missing node on that path causes a
			// NullPointerException, which the RecognitionException handler does not catch.
			AST name = dot.getFirstChild();
			AST attr = dot.getFirstChild().getNextSibling();
			AST val = ( dot.getNextSibling() ).getFirstChild();

			exp = new CustomExpression( name.getText(), attr.getText(), val.getText() );

			if ( exp != null )
			{
				appendOrCreate( exp );
			}

			if ( expr.getNextSibling() != null )
			{
				traverseTree( expr.getNextSibling() );
			}
		}
		catch ( RecognitionException ex )
		{
			reportError( ex );
			if ( _t != null )
			{
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * Same as equals() for APPROX nodes, producing an ApproximateExpression.
	 */
	public final void approximate( AST _t ) throws RecognitionException
	{

		AST approximate_AST_in = ( _t == ASTNULL ) ? null : _t;
		AST aprox = null;
		AST attr = null;
		AST val = null;

		try
		{ // for error handling
			AST __t145 = _t;
			aprox = ( _t == ASTNULL ) ? null : _t;
			match( _t, APPROX );
			_t = _t.getFirstChild();
			attr = _t;
			match( _t, ATTR );
			_t = _t.getNextSibling();
			val = _t;
			match( _t, VALUE );
			_t = _t.getNextSibling();
			_t = __t145;
			_t = _t.getNextSibling();

			FilterExpression exp = new ApproximateExpression( attr.getText(), val.getText() );
			appendOrCreate( exp );

			if ( aprox.getNextSibling() != null )
			{
				traverseTree( aprox.getNextSibling() );
			}
		}
		catch ( RecognitionException ex )
		{
			reportError( ex );
			if ( _t != null )
			{
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}

	/**
	 * Reads an ASSIGN node whose children are, in order, an optional ATTR, an optional DN, an
	 * optional COLON followed by an ATTR, and a required VALUE. Each switch peeks at the next
	 * child and consumes it only when it is that switch's optional part; a child belonging to a
	 * later position is left for the next switch.
	 */
	public final void matchingrule( AST _t ) throws RecognitionException
	{

		AST matchingrule_AST_in = ( _t == ASTNULL ) ? null : _t;
		AST mrule = null;
		AST attr = null;
		AST dn = null;
		AST colon = null;
		AST mrattr = null;
		AST val = null;

		try
		{ // for error handling

			AST __t147 = _t;
			mrule = ( _t == ASTNULL ) ? null : _t;
			match( _t, ASSIGN );
			_t = _t.getFirstChild();
			{
				if ( _t == null )
				{
					_t = ASTNULL;
				}
				// Example: for children COLON, ATTR, VALUE, this switch sees COLON and consumes
				// nothing. The DN switch also passes on COLON, and the third switch consumes COLON
				// and the ATTR after it into mrattr.
				switch ( _t.getType() )
				{
					case ATTR:
					{
						attr = _t;
						match( _t, ATTR );
						_t = _t.getNextSibling();
						break;
					}
					case VALUE:
					case DN:
					case COLON:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException( _t );
					}
				}
			}
			{
				if ( _t == null )
				{
					_t = ASTNULL;
				}
				switch ( _t.getType() )
				{
					case DN:
					{
						dn = _t;
						match( _t, DN );
						_t = _t.getNextSibling();
						break;
					}
					case VALUE:
					case COLON:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException( _t );
					}
				}
			}
			{
				if ( _t == null )
				{
					_t = ASTNULL;
				}
				switch ( _t.getType() )
				{
					case COLON:
					{
						colon = _t;
						match( _t, COLON );
						_t = _t.getNextSibling();
						mrattr = _t;
						match( _t, ATTR );
						_t = _t.getNextSibling();
						break;
					}
					case VALUE:
					{
						break;
					}
					default:
					{
						throw new NoViableAltException( _t );
					}
				}
			}
			// Whichever optional parts were present, the next child must be VALUE; anything else
			// throws, and no expression is built.
			val = _t;
			match( _t, VALUE );
			_t = _t.getNextSibling();
			_t = __t147;
			_t = _t.getNextSibling();

			FilterExpression exp = null;
			// Missing parts map to "" for the attribute but to null for the DN and the
			// matching-rule attribute. So with children DN, VALUE, the expression gets "", the
			// value text, null and the DN text.
			String att = attr != null ? attr.getText() : "";
			String s_dn = dn != null ? dn.getText() : null;
			String s_mrattr = mrattr != null ? mrattr.getText() : null;
			exp = new MatchingRuleExpression( att, val.getText(), s_mrattr, s_dn );

			appendOrCreate( exp );

			if ( mrule.getNextSibling() != null )
			{
				traverseTree( mrule.getNextSibling() );
			}

		}
		catch ( RecognitionException ex )
		{
			reportError( ex );
			if ( _t != null )
			{
				_t = _t.getNextSibling();
			}
		}
		_retTree = _t;
	}
}
