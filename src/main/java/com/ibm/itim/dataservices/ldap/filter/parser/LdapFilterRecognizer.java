/*
 * Parses LDAP-style filter text, extended with ${keyword.attr} expressions, from a token stream
 * into an ANTLR tree, starting at filter(). Each rule method parses one grammar rule, calls the
 * rules beneath it, and leaves its subtree in the inherited returnAST field, which the caller
 * reads straight after the call. item() picks among several forms that share the same leading
 * tokens. It does this by trial parses: mark the position, raise inputState.guessing, try the
 * rule, rewind. While guessing is above zero, the actions that build trees and collect text are
 * skipped. Fixed bit sets over token types serve as cheap lookahead tests.
 */
package com.ibm.itim.dataservices.ldap.filter.parser;


import com.ibm.log.PDLogger;
import antlr.ASTFactory;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.AST;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

/**
 * Recursive-descent parser with four tokens of lookahead by default. Only filter() is public, so
 * every parse begins at a parenthesised filter and returns its tree through returnAST.
 */
public class LdapFilterRecognizer extends LLkParser       implements LdapFilterScannerTokenTypes
{
    public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_filter_parser_LdapFilterRecognizerEntryExit$__TRC;

    /**
     * Shared set-up for a token buffer with a chosen lookahead depth k. k must cover the LA(4)
     * tests that item() performs.
     */
    protected LdapFilterRecognizer(TokenBuffer tokenBuf, int k)
    {
        super(tokenBuf, k);
        tokenNames = _tokenNames;
// Leaves the token-type-to-class map null, so the factory below has no per-type classes to apply
// when it creates nodes.
buildTokenTypeASTClassMap();
        astFactory = new ASTFactory(getTokenTypeToASTClassMap());
    }

    /**
     * Uses a lookahead of 4, which is the deepest LA index any rule here reads.
     */
    public LdapFilterRecognizer(TokenBuffer tokenBuf)
    {
        this(tokenBuf, 4);
    }

    /**
     * Same set-up as the TokenBuffer form, but reads straight from a lexer or another TokenStream.
     */
    protected LdapFilterRecognizer(TokenStream lexer, int k)
    {
        super(lexer, k);
        tokenNames = _tokenNames;
buildTokenTypeASTClassMap();
        astFactory = new ASTFactory(getTokenTypeToASTClassMap());
    }

    /**
     * Uses a lookahead of 4 to match the LA(4) tests in item().
     */
    public LdapFilterRecognizer(TokenStream lexer)
    {
        this(lexer, 4);
    }

    /**
     * Reuses input state held by another parser, always with lookahead 4, and builds its own token
     * names and node factory.
     */
    public LdapFilterRecognizer(ParserSharedInputState state)
    {
        super(state, 4);
        tokenNames = _tokenNames;
buildTokenTypeASTClassMap();
        astFactory = new ASTFactory(getTokenTypeToASTClassMap());
    }

    /**
     * Entry rule: LPAREN, one filter component, RPAREN. The parentheses make no nodes. The result
     * is the component's tree alone, left in returnAST. not() and filterList() call this method
     * recursively for nested filters.
     */
    public final void filter()   throws RecognitionException, TokenStreamException
    {
        // Each rule clears returnAST first, so a failed or empty branch cannot pass a caller a
        // subtree left over from an earlier rule.
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST filter_AST = null;

        match(LPAREN);
        filterComp();
        // The child tree must be taken from returnAST right after the call, because the next rule
        // call overwrites that shared field.
        astFactory.addASTChild(currentAST, returnAST);
        match(RPAREN);
        filter_AST = currentAST.root;
        returnAST = filter_AST;
    }

    /**
     * Dispatches on the first token after the opening parenthesis. AMP, PIPE and EXCLAIM choose
     * and, or and not. Every token that can start a single comparison goes to item(). Any other
     * token raises NoViableAltException at that token.
     */
    private final void filterComp()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST filterComp_AST = null;

        switch(LA(1))
        {
        case AMP:
            and();
            astFactory.addASTChild(currentAST, returnAST);
            filterComp_AST = currentAST.root;
            break;

        case PIPE:
            or();
            astFactory.addASTChild(currentAST, returnAST);
            filterComp_AST = currentAST.root;
            break;

        case EXCLAIM:
            not();
            astFactory.addASTChild(currentAST, returnAST);
            filterComp_AST = currentAST.root;
            break;

        // DOLLAR starts a relationship expression. ATTR and the keyword types 39–49 start an
        // attribute. DN and COLON start the attribute-less extensible form.
        case DOLLAR:
        case ATTR:
        case DN:
        case COLON:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
            item();
            astFactory.addASTChild(currentAST, returnAST);
            filterComp_AST = currentAST.root;
            break;

        // This catches a missing operator or an empty filter such as "()". The error reports the
        // offending token through LT(1).
        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = filterComp_AST;
    }

    /**
     * Makes the AMP token the root of the tree and hangs the operand list under it. With three
     * operands the result is AMP(COMMA(f1, COMMA(f2, f3))).
     */
    private final void and()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST and_AST = null;
        AST tmp3_AST = null;
        tmp3_AST = astFactory.create(LT(1));
        // makeASTRoot places the operator above whatever else is later added to currentAST, so the
        // list from filterList() becomes its child.
        astFactory.makeASTRoot(currentAST, tmp3_AST);
        match(AMP);
        filterList();
        astFactory.addASTChild(currentAST, returnAST);
        and_AST = currentAST.root;
        returnAST = and_AST;
    }

    /**
     * Same shape as and(), with PIPE as the root: PIPE over the nested COMMA list, or over the
     * lone filter when there is only one operand.
     */
    private final void or()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST or_AST = null;
        AST tmp4_AST = null;
        tmp4_AST = astFactory.create(LT(1));
        astFactory.makeASTRoot(currentAST, tmp4_AST);
        match(PIPE);
        filterList();
        astFactory.addASTChild(currentAST, returnAST);
        or_AST = currentAST.root;
        returnAST = or_AST;
    }

    /**
     * EXCLAIM becomes the root, with exactly one parenthesised filter as its child. A list such as
     * "(!(a=1)(b=2))" fails at the second filter's LPAREN, where filter() of the caller expects
     * RPAREN.
     */
    private final void not()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST not_AST = null;
        AST tmp5_AST = null;
        tmp5_AST = astFactory.create(LT(1));
        astFactory.makeASTRoot(currentAST, tmp5_AST);
        match(EXCLAIM);
        // Calls filter() rather than filterList(), so a negation takes exactly one operand.
        filter();
        astFactory.addASTChild(currentAST, returnAST);
        not_AST = currentAST.root;
        returnAST = not_AST;
    }

    /**
     * Picks the comparison form by trying alternatives in a fixed order: system expression, simple
     * comparison, presence, substring, extensible, relationship expression. The order settles
     * overlaps. For example, "attr EQ STAR RPAREN" would also satisfy the substring trial, because
     * its value part is optional, so the presence test has to run before it. The first alternative
     * that passes is parsed again for real to build the tree.
     */
    private final void item()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST item_AST = null;
        // Each alternative is chosen by a trial parse (syntactic predicate) before the real parse
        boolean synPredMatched67 = false;
        // Cheap check before the trial: an attribute-start token, an operator token of type 9–12
        // (EQ to GTE in _tokenNames), then DOLLAR and LCURLY. Only input that looks like "attr op
        // ${" pays for a trial parse here.
        if(_tokenSet_0.member(LA(1)) && LA(2) >= 9 && LA(2) <= 12 && LA(3) == 20 && LA(4) == 17)
        {
            // mark() records the token position so rewind() can return to it. Without the rewind,
            // the real parse below would start after the tokens the trial had already consumed.
            int _m67 = mark();
            synPredMatched67 = true;
            // While guessing is non-zero, the rule actions guarded by "guessing == 0" skip
            // building trees and collecting text, so a trial leaves no partial results behind.
            inputState.guessing++;
            try
            {
                attr();
                relationalOperator();
                expression();
            }
            catch(RecognitionException pe)
            {
                synPredMatched67 = false;
            }
            // The rewind and the decrement run whether the trial succeeded or failed, so the
            // position and the guessing depth are restored on both paths.
            rewind(_m67);
inputState.guessing--;
        }
        // Only a complete attr, relational operator and ${...} expression leads here. Any
        // RecognitionException during the trial left the flag false.
        if(synPredMatched67)
        {
            systemExpression();
            astFactory.addASTChild(currentAST, returnAST);
            item_AST = currentAST.root;
        } else
        {
            boolean synPredMatched69 = false;
            // A simple comparison requires the value to be followed directly by RPAREN. For "attr
            // EQ VALUE STAR" the trial fails at STAR and control falls through to the substring
            // test. A DOLLAR followed by LCURLY is also refused by value(), so system expressions
            // never reach this branch.
            if(_tokenSet_0.member(LA(1)) && LA(2) >= 9 && LA(2) <= 12 && _tokenSet_1.member(LA(3)) && _tokenSet_2.member(LA(4)))
            {
                int _m69 = mark();
                synPredMatched69 = true;
                inputState.guessing++;
                try
                {
                    attr();
                    relationalOperator();
                    value();
                    // Matching RPAREN here only checks the lookahead. The token is rewound and
                    // later consumed by the enclosing filter().
                    match(RPAREN);
                }
                catch(RecognitionException pe)
                {
                    synPredMatched69 = false;
                }
                rewind(_m69);
inputState.guessing--;
            }
            if(synPredMatched69)
            {
                simple();
                astFactory.addASTChild(currentAST, returnAST);
                item_AST = currentAST.root;
            } else
            {
                boolean synPredMatched71 = false;
                // The presence test demands exactly attr, EQ (type 9), STAR (23) and RPAREN (5).
                // This is checked before the substring test, which would otherwise accept "attr=*"
                // as a pattern with no value.
                if(_tokenSet_0.member(LA(1)) && LA(2) == 9 && LA(3) == 23 && LA(4) == 5)
                {
                    int _m71 = mark();
                    synPredMatched71 = true;
                    inputState.guessing++;
                    try
                    {
                        attr();
                        match(9);
                        match(STAR);
                        match(RPAREN);
                    }
                    catch(RecognitionException pe)
                    {
                        synPredMatched71 = false;
                    }
                    rewind(_m71);
inputState.guessing--;
                }
                // The presence test has to run before the substring one, since "attr EQ STAR"
                // would pass the substring trial too.
                if(synPredMatched71)
                {
                    present();
                    astFactory.addASTChild(currentAST, returnAST);
                    item_AST = currentAST.root;
                } else
                {
                    boolean synPredMatched74 = false;
                    // The substring trial only checks attr, EQ, an optional value, and a STAR.
                    // pattern() then checks the full shape during the real parse.
                    if(_tokenSet_0.member(LA(1)) && LA(2) == 9 && _tokenSet_3.member(LA(3)) && _tokenSet_4.member(LA(4)))
                    {
                        int _m74 = mark();
                        synPredMatched74 = true;
                        inputState.guessing++;
                        try
                        {
                            attr();
                            match(9);
                            // STAR goes straight to the STAR match below, which allows a leading
                            // wildcard. Value-start tokens consume one value first. Anything else
                            // fails the trial.
                            switch(LA(1))
                            {
                            case SUM:
                            case MINUS:
                            case DIV:
                            case MOD:
                            case LCURLY:
                            case RCURLY:
                            case DOT:
                            case DOLLAR:
                            case VALUE:
                            case 39:
                            case 40:
                            case 41:
                            case 42:
                            case 43:
                            case 44:
                            case 45:
                            case 46:
                            case 47:
                            case 48:
                            case 49:
                                value();
                                break;

                            case STAR:
                                break;

                            default:
                                throw new NoViableAltException(LT(1), getFilename());
                            }
                            // At least one STAR has to come after the optional value. Otherwise
                            // this is not a substring filter.
                            match(STAR);
                        }
                        catch(RecognitionException pe)
                        {
                            synPredMatched74 = false;
                        }
                        rewind(_m74);
inputState.guessing--;
                    }
                    if(synPredMatched74)
                    {
                        substring();
                        astFactory.addASTChild(currentAST, returnAST);
                        item_AST = currentAST.root;
                    } else
                    if(_tokenSet_5.member(LA(1)) && _tokenSet_6.member(LA(2)))
                    {
                        // No trial parse is used here. An attribute-or-DN-or-colon token followed
                        // by a token from set 6 is enough to commit to the extensible form, and
                        // extensible() then reports any error directly.
                        extensible();
                        astFactory.addASTChild(currentAST, returnAST);
                        item_AST = currentAST.root;
                    } else
                    {
                        boolean synPredMatched76 = false;
                        // Only input starting with DOLLAR can be a relationship expression, so
                        // other tokens skip the trial and fail at once below.
                        if(LA(1) == 20)
                        {
                            int _m76 = mark();
                            synPredMatched76 = true;
                            inputState.guessing++;
                            try
                            {
                                // The trial needs a whole ${...} expression, then EQ and a value.
                                // This separates "(${...}=x)" from inputs that only begin with
                                // DOLLAR.
                                expression();
                                match(9);
                                value();
                            }
                            catch(RecognitionException pe)
                            {
                                synPredMatched76 = false;
                            }
                            rewind(_m76);
inputState.guessing--;
                        }
                        if(synPredMatched76)
                        {
                            relationshipExpression();
                            astFactory.addASTChild(currentAST, returnAST);
                            item_AST = currentAST.root;
                        } else
                        {
                            // Reached when no alternative's lookahead or trial parse matched. The
                            // error points at the first token of the item.
                            throw new NoViableAltException(LT(1), getFilename());
                        }
                    }
                }
            }
        }
        // item_AST stays null only on the error path, which throws. Every successful branch sets
        // it to the chosen subtree.
        returnAST = item_AST;
    }

    /**
     * Parses one or more parenthesised filters and folds them into a right-nested COMMA chain. A
     * single filter comes back unchanged with no COMMA node. Tracing (f1)(f2)(f3): the innermost
     * call sees RPAREN and returns f3. The middle call returns COMMA(f2, f3), and the outer one
     * returns COMMA(f1, COMMA(f2, f3)). An empty list such as "(&)" fails inside filter(), which
     * expects LPAREN.
     */
    private final void filterList()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST filterList_AST = null;
        AST f_AST = null;
        AST fl_AST = null;
        filter();
        f_AST = returnAST;
        // Recursion continues while the next token is LPAREN. RPAREN ends the list without
        // consuming it, so the enclosing filter() can match it.
        switch(LA(1))
        {
        case LPAREN:
            filterList();
            fl_AST = returnAST;
            break;

        case RPAREN:
            break;

        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        // The tree is assembled only during a real parse. During a trial the method returns null.
        if(inputState.guessing == 0)
        {
            filterList_AST = currentAST.root;
            if(fl_AST != null)
            {
                // Node type 35 is the COMMA entry in _tokenNames. The first filter is its first
                // child and the rest of the list is its second.
                filterList_AST = astFactory.make((new ASTArray(3)).add(astFactory.create(35, "COMMA")).add(f_AST).add(fl_AST));
            } else
            {
                filterList_AST = f_AST;
            }
            currentAST.root = filterList_AST;
            // After the root is replaced, the child pointer is reset to the new root's first child
            // and advanced to its last sibling. Any later addASTChild on this pair then appends
            // after the existing children instead of overwriting them. The same three-step pattern
            // follows every hand-built tree in this class.
            currentAST.child = filterList_AST == null || filterList_AST.getFirstChild() == null ? filterList_AST : filterList_AST.getFirstChild();
            currentAST.advanceChildToEnd();
        }
        returnAST = filterList_AST;
    }

    /**
     * Accepts an ATTR token or one of the keyword tokens 39–49 and always returns a fresh
     * ATTR-typed node with the token's text. A keyword used as an attribute name is therefore
     * typed the same as a plain attribute further down.
     */
    private final void attr()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST attr_AST = null;
        AST keyword_AST = null;
        // The empty default is used only during a trial, where the text is not read and no node is
        // built.
        String attribute = "";
        switch(LA(1))
        {
        case ATTR:
            AST tmp6_AST = null;
            tmp6_AST = astFactory.create(LT(1));
            match(ATTR);
            // The token's text is copied only on a real parse. During a trial attr_AST stays null,
            // and callers in trial mode never read it.
            if(inputState.guessing == 0)
            {
                attribute = tmp6_AST.getText();
            }
            break;

        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
            keyword();
            keyword_AST = returnAST;
            if(inputState.guessing == 0)
            {
                attribute = keyword_AST.getText();
            }
            break;

        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        if(inputState.guessing == 0)
        {
            attr_AST = currentAST.root;
            // A one-element ASTArray produces a lone node with no children. The original token
            // node made above is discarded.
            attr_AST = astFactory.make((new ASTArray(1)).add(astFactory.create(ATTR, attribute)));
            currentAST.root = attr_AST;
            currentAST.child = attr_AST == null || attr_AST.getFirstChild() == null ? attr_AST : attr_AST.getFirstChild();
            currentAST.advanceChildToEnd();
        }
        returnAST = attr_AST;
    }

    /**
     * Matches exactly one of token types 39–49, which _tokenNames lists as quoted words from
     * "parent" to "system". It returns that token as a leaf node that keeps its own type and text.
     */
    private final void keyword()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST keyword_AST = null;
        switch(LA(1))
        {
        case 39:
            AST tmp7_AST = null;
            tmp7_AST = astFactory.create(LT(1));
            // Each case adds the token as a child of an empty pair, so that node becomes the root
            // of the pair and is returned on its own.
            astFactory.addASTChild(currentAST, tmp7_AST);
            match(39);
            keyword_AST = currentAST.root;
            break;

        case 40:
            AST tmp8_AST = null;
            tmp8_AST = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp8_AST);
            match(40);
            keyword_AST = currentAST.root;
            break;

        case 41:
            AST tmp9_AST = null;
            tmp9_AST = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp9_AST);
            match(41);
            keyword_AST = currentAST.root;
            break;

        case 42:
            AST tmp10_AST = null;
            tmp10_AST = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp10_AST);
            match(42);
            keyword_AST = currentAST.root;
            break;

        case 43:
            AST tmp11_AST = null;
            tmp11_AST = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp11_AST);
            match(43);
            keyword_AST = currentAST.root;
            break;

        case 44:
            AST tmp12_AST = null;
            tmp12_AST = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp12_AST);
            match(44);
            keyword_AST = currentAST.root;
            break;

        case 45:
            AST tmp13_AST = null;
            tmp13_AST = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp13_AST);
            match(45);
            keyword_AST = currentAST.root;
            break;

        case 46:
            AST tmp14_AST = null;
            tmp14_AST = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp14_AST);
            match(46);
            keyword_AST = currentAST.root;
            break;

        case 47:
            AST tmp15_AST = null;
            tmp15_AST = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp15_AST);
            match(47);
            keyword_AST = currentAST.root;
            break;

        case 48:
            AST tmp16_AST = null;
            tmp16_AST = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp16_AST);
            match(48);
            keyword_AST = currentAST.root;
            break;

        case 49:
            AST tmp17_AST = null;
            tmp17_AST = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp17_AST);
            match(49);
            keyword_AST = currentAST.root;
            break;

        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = keyword_AST;
    }

    /**
     * Consumes one of EQ, APPROX, LTE or GTE (types 9–12) and returns a childless node of the same
     * type carrying the token's text. Callers use this node as the root of the comparison tree
     * they build.
     */
    private final void relationalOperator()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST relationalOperator_AST = null;
        Token eq = null;
        AST eq_AST = null;
        Token approx = null;
        AST approx_AST = null;
        Token lte = null;
        AST lte_AST = null;
        Token gte = null;
        AST gte_AST = null;
        switch(LA(1))
        {
        case EQ:
            eq = LT(1);
            eq_AST = astFactory.create(eq);
            match(9);
            break;

        case APPROX:
            approx = LT(1);
            approx_AST = astFactory.create(approx);
            match(10);
            break;

        case LTE:
            lte = LT(1);
            lte_AST = astFactory.create(lte);
            match(11);
            break;

        case GTE:
            gte = LT(1);
            gte_AST = astFactory.create(gte);
            match(12);
            break;

        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        // Exactly one of the four token nodes is non-null after the switch, so exactly one of the
        // assignments below takes effect.
        if(inputState.guessing == 0)
        {
            relationalOperator_AST = currentAST.root;
            StringBuffer relop = new StringBuffer();
            if(eq_AST != null)
            {
                // A new node is built instead of reusing eq_AST, so the returned operator has no
                // links left over from the token node.
                relationalOperator_AST = astFactory.create(9, eq.getText());
            }
            if(approx_AST != null)
            {
                relationalOperator_AST = astFactory.create(10, approx.getText());
            }
            if(lte_AST != null)
            {
                relationalOperator_AST = astFactory.create(11, lte.getText());
            }
            if(gte_AST != null)
            {
                relationalOperator_AST = astFactory.create(12, gte.getText());
            }
            currentAST.root = relationalOperator_AST;
            currentAST.child = relationalOperator_AST == null || relationalOperator_AST.getFirstChild() == null ? relationalOperator_AST : relationalOperator_AST.getFirstChild();
            currentAST.advanceChildToEnd();
        }
        returnAST = relationalOperator_AST;
    }

    /**
     * Matches DOLLAR LCURLY body RCURLY and returns only the body's tree. The three delimiter
     * tokens are consumed but dropped. Callers that need to mark the expression wrap the result in
     * an EXPR node themselves.
     */
    private final void expression()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST expression_AST = null;
        AST exprBod_AST = null;
        AST tmp18_AST = null;
        tmp18_AST = astFactory.create(LT(1));
        // Types 20, 17 and 18 are DOLLAR, LCURLY and RCURLY in _tokenNames.
        match(20);
        AST tmp19_AST = null;
        tmp19_AST = astFactory.create(LT(1));
        match(17);
        expressionBody();
        exprBod_AST = returnAST;
        AST tmp20_AST = null;
        tmp20_AST = astFactory.create(LT(1));
        match(18);
        if(inputState.guessing == 0)
        {
            expression_AST = currentAST.root;
            // The returned tree is exactly what expressionBody() built, so callers see DOT(...) at
            // its root.
            expression_AST = exprBod_AST;
            currentAST.root = expression_AST;
            currentAST.child = expression_AST == null || expression_AST.getFirstChild() == null ? expression_AST : expression_AST.getFirstChild();
            currentAST.advanceChildToEnd();
        }
        returnAST = expression_AST;
    }

    /**
     * Parses attr, operator and ${...} expression. It builds op(ATTR attr, EXPR(body)), where 22
     * is ATTR and 38 is EXPR in _tokenNames. For "cn EQ ${manager.mail}" the tree is EQ(ATTR "cn",
     * EXPR(DOT(manager, ATTR "mail"))).
     */
    private final void systemExpression()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST systemExpression_AST = null;
        AST att_AST = null;
        AST oper_AST = null;
        AST expr_AST = null;
        attr();
        att_AST = returnAST;
        relationalOperator();
        oper_AST = returnAST;
        expression();
        expr_AST = returnAST;
        if(inputState.guessing == 0)
        {
            systemExpression_AST = currentAST.root;
            String attr = att_AST.getText();
            // The attribute is rebuilt as a new ATTR node from its text. The expression subtree is
            // wrapped under a fresh EXPR node, so later code can tell it apart from a literal
            // value.
            systemExpression_AST = astFactory.make((new ASTArray(3)).add(oper_AST).add(astFactory.create(22, attr)).add(astFactory.make((new ASTArray(2)).add(astFactory.create(38, "EXPR")).add(expr_AST))));
            currentAST.root = systemExpression_AST;
            currentAST.child = systemExpression_AST == null || systemExpression_AST.getFirstChild() == null ? systemExpression_AST : systemExpression_AST.getFirstChild();
            currentAST.advanceChildToEnd();
        }
        returnAST = systemExpression_AST;
    }

    /**
     * Concatenates the texts of a run of tokens into a single VALUE node, with nothing inserted
     * between them. For a run whose texts are "a", "." and "b", the node text is "a.b". The first
     * token decides the branch. After it, valueToken() keeps appending while the next token is in
     * set 1.
     */
    private final void value()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST value_AST = null;
        AST keyword_AST = null;
        // valueBuf is shared with valueToken(), which appends into it directly instead of
        // returning a node.
        StringBuffer valueBuf = new StringBuffer();
        switch(LA(1))
        {
        case SUM:
        case MINUS:
        case DIV:
        case MOD:
        case LCURLY:
        case RCURLY:
        case DOT:
        case VALUE:
            // Each start token is consumed and its text appended. The token node itself is not
            // kept in the tree.
            switch(LA(1))
            {
            case SUM:
                AST tmp34_AST = null;
                tmp34_AST = astFactory.create(LT(1));
                match(SUM);
                if(inputState.guessing == 0)
                {
                    valueBuf.append(tmp34_AST.getText());
                }
                break;

            case MINUS:
                AST tmp35_AST = null;
                tmp35_AST = astFactory.create(LT(1));
                match(MINUS);
                if(inputState.guessing == 0)
                {
                    valueBuf.append(tmp35_AST.getText());
                }
                break;

            case DIV:
                AST tmp36_AST = null;
                tmp36_AST = astFactory.create(LT(1));
                match(DIV);
                if(inputState.guessing == 0)
                {
                    valueBuf.append(tmp36_AST.getText());
                }
                break;

            case MOD:
                AST tmp37_AST = null;
                tmp37_AST = astFactory.create(LT(1));
                match(MOD);
                if(inputState.guessing == 0)
                {
                    valueBuf.append(tmp37_AST.getText());
                }
                break;

            case LCURLY:
                AST tmp31_AST = null;
                tmp31_AST = astFactory.create(LT(1));
                match(LCURLY);
                if(inputState.guessing == 0)
                {
                    valueBuf.append(tmp31_AST.getText());
                }
                break;

            case RCURLY:
                AST tmp32_AST = null;
                tmp32_AST = astFactory.create(LT(1));
                match(RCURLY);
                if(inputState.guessing == 0)
                {
                    valueBuf.append(tmp32_AST.getText());
                }
                break;

            case DOT:
                AST tmp33_AST = null;
                tmp33_AST = astFactory.create(LT(1));
                match(DOT);
                if(inputState.guessing == 0)
                {
                    valueBuf.append(tmp33_AST.getText());
                }
                break;

            case VALUE:
                AST tmp30_AST = null;
                tmp30_AST = astFactory.create(LT(1));
                match(VALUE);
                if(inputState.guessing == 0)
                {
                    valueBuf.append(tmp30_AST.getText());
                }
                break;

            default:
                throw new NoViableAltException(LT(1), getFilename());
            }
            // The loop body sits in the update clause. Each pass checks the next token against set
            // 1 and then calls valueToken(), which consumes that token and appends its text.
            for(; _tokenSet_1.member(LA(1)); valueToken(valueBuf));
            break;

        // A value may start with DOLLAR only when the dollar is not followed by LCURLY, since
        // LCURLY is missing from the inner switch below. This keeps "${" for expressions and lets
        // the trial parses in item() tell the two apart.
        case DOLLAR:
            AST tmp21_AST = null;
            tmp21_AST = astFactory.create(LT(1));
            match(20);
            if(inputState.guessing == 0)
            {
                valueBuf.append(tmp21_AST.getText());
            }
            // A bare DOLLAR directly before RPAREN or STAR is a complete value on its own, such as
            // "$".
            switch(LA(1))
            {
            case RPAREN:
            case STAR:
                break;

            case SUM:
            case MINUS:
            case DIV:
            case MOD:
            case RCURLY:
            case DOT:
            case DOLLAR:
            case VALUE:
                // The second token after a DOLLAR is taken here. Then the same trailing loop as
                // the other branches gathers the rest.
                switch(LA(1))
                {
                case SUM:
                        AST tmp26_AST = null;
                        tmp26_AST = astFactory.create(LT(1));
                        match(SUM);
                        if(inputState.guessing == 0)
                        {
                            valueBuf.append(tmp26_AST.getText());
                        }
                        break;

                case MINUS:
                        AST tmp27_AST = null;
                        tmp27_AST = astFactory.create(LT(1));
                        match(MINUS);
                        if(inputState.guessing == 0)
                        {
                            valueBuf.append(tmp27_AST.getText());
                        }
                        break;

                case DIV:
                        AST tmp28_AST = null;
                        tmp28_AST = astFactory.create(LT(1));
                        match(DIV);
                        if(inputState.guessing == 0)
                        {
                            valueBuf.append(tmp28_AST.getText());
                        }
                        break;

                case MOD:
                        AST tmp29_AST = null;
                        tmp29_AST = astFactory.create(LT(1));
                        match(MOD);
                        if(inputState.guessing == 0)
                        {
                            valueBuf.append(tmp29_AST.getText());
                        }
                        break;

                case RCURLY:
                        AST tmp24_AST = null;
                        tmp24_AST = astFactory.create(LT(1));
                        match(RCURLY);
                        if(inputState.guessing == 0)
                        {
                            valueBuf.append(tmp24_AST.getText());
                        }
                        break;

                case DOT:
                        AST tmp25_AST = null;
                        tmp25_AST = astFactory.create(LT(1));
                        match(DOT);
                        if(inputState.guessing == 0)
                        {
                            valueBuf.append(tmp25_AST.getText());
                        }
                        break;

                case DOLLAR:
                        AST tmp23_AST = null;
                        tmp23_AST = astFactory.create(LT(1));
                        match(20);
                        if(inputState.guessing == 0)
                        {
                            valueBuf.append(tmp23_AST.getText());
                        }
                        break;

                case VALUE:
                        AST tmp22_AST = null;
                        tmp22_AST = astFactory.create(LT(1));
                        match(VALUE);
                        if(inputState.guessing == 0)
                        {
                            valueBuf.append(tmp22_AST.getText());
                        }
                        break;

                default:
                        throw new NoViableAltException(LT(1), getFilename());
                }
                // Same trailing loop as the first branch, reading from the token after the second
                // one.
                for(; _tokenSet_1.member(LA(1)); valueToken(valueBuf));
                break;

            default:
                throw new NoViableAltException(LT(1), getFilename());
            }
            break;

        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
            // A keyword may begin a value, and its text is kept verbatim. For example "parent"
            // followed by more value tokens forms one VALUE string.
            keyword();
            keyword_AST = returnAST;
            if(inputState.guessing == 0)
            {
                valueBuf.append(keyword_AST.getText());
            }
            for(; _tokenSet_1.member(LA(1)); valueToken(valueBuf));
            break;

        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        if(inputState.guessing == 0)
        {
            value_AST = currentAST.root;
            // The value becomes one childless VALUE node, whatever mix of token types produced its
            // text.
            value_AST = astFactory.make((new ASTArray(1)).add(astFactory.create(VALUE, valueBuf.toString())));
            currentAST.root = value_AST;
            currentAST.child = value_AST == null || value_AST.getFirstChild() == null ? value_AST : value_AST.getFirstChild();
            currentAST.advanceChildToEnd();
        }
        returnAST = value_AST;
    }

    /**
     * Parses attr, operator and value, and builds op(ATTR attr, VALUE value) with node types 22
     * and 21. For "sn GTE VALUE 5" the result is GTE(ATTR "sn", VALUE "5"). The closing RPAREN
     * that the trial required is left for filter() to consume.
     */
    private final void simple()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST simple_AST = null;
        AST att_AST = null;
        AST ro_AST = null;
        AST val_AST = null;
        attr();
        att_AST = returnAST;
        relationalOperator();
        ro_AST = returnAST;
        value();
        val_AST = returnAST;
        if(inputState.guessing == 0)
        {
            simple_AST = currentAST.root;
            String value = val_AST.getText();
            String attr = att_AST.getText();
            // Both leaves are rebuilt from text, so the returned tree holds only the operator,
            // ATTR and VALUE node types.
            simple_AST = astFactory.make((new ASTArray(3)).add(ro_AST).add(astFactory.create(22, attr)).add(astFactory.create(21, value)));
            currentAST.root = simple_AST;
            currentAST.child = simple_AST == null || simple_AST.getFirstChild() == null ? simple_AST : simple_AST.getFirstChild();
            currentAST.advanceChildToEnd();
        }
        returnAST = simple_AST;
    }

    /**
     * Parses "attr EQ STAR" and returns PRESENT(ATTR attr), with 37 as the PRESENT type. The EQ
     * and STAR tokens are consumed but add no nodes.
     */
    private final void present()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST present_AST = null;
        AST att_AST = null;
        attr();
        att_AST = returnAST;
        AST tmp38_AST = null;
        tmp38_AST = astFactory.create(LT(1));
        match(9);
        AST tmp39_AST = null;
        tmp39_AST = astFactory.create(LT(1));
        match(STAR);
        if(inputState.guessing == 0)
        {
            present_AST = currentAST.root;
            String attr = att_AST.getText();
            // A two-element array gives PRESENT as the parent and the attribute as its only child.
            present_AST = astFactory.make((new ASTArray(2)).add(astFactory.create(37, "PRESENT")).add(astFactory.create(22, attr)));
            currentAST.root = present_AST;
            currentAST.child = present_AST == null || present_AST.getFirstChild() == null ? present_AST : present_AST.getFirstChild();
            currentAST.advanceChildToEnd();
        }
        returnAST = present_AST;
    }

    /**
     * Parses "attr EQ pattern" into SUB(ATTR attr, PTRN pattern). Type 36 is SUB, and the pattern
     * is flattened to one string by pattern().
     */
    private final void substring()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST substring_AST = null;
        AST att_AST = null;
        Token eq = null;
        AST eq_AST = null;
        AST ptrn_AST = null;
        attr();
        att_AST = returnAST;
        eq = LT(1);
        eq_AST = astFactory.create(eq);
        match(9);
        // pattern() leaves the closing RPAREN unconsumed, so the enclosing filter() still matches
        // it.
        pattern();
        ptrn_AST = returnAST;
        if(inputState.guessing == 0)
        {
            substring_AST = currentAST.root;
            String attr = att_AST.getText();
            // The EQ token is matched but left out of the tree. SUB alone marks the comparison.
            substring_AST = astFactory.make((new ASTArray(3)).add(astFactory.create(36, "SUB")).add(astFactory.create(22, attr)).add(ptrn_AST));
            currentAST.root = substring_AST;
            currentAST.child = substring_AST == null || substring_AST.getFirstChild() == null ? substring_AST : substring_AST.getFirstChild();
            currentAST.advanceChildToEnd();
        }
        returnAST = substring_AST;
    }

    /**
     * Parses the extensible form, either "attr [DN] [COLON rule] ASSIGN value" or "[DN] COLON rule
     * ASSIGN value". It relies on automatic tree building: tokens and sub-rules are added as
     * children in order, then the ASSIGN token is made the root. The result is ASSIGN(attr, DN?,
     * COLON?, rule?, value), where the COLON token itself is one of the children.
     */
    private final void extensible()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST extensible_AST = null;
        // With an attribute the matching rule is optional. Without one, COLON and a rule are
        // required, as the second branch shows.
        switch(LA(1))
        {
        case ATTR:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
            attr();
            astFactory.addASTChild(currentAST, returnAST);
            // Type 24 is DN. COLON or ASSIGN skip it, and any other token is an error.
            switch(LA(1))
            {
            case DN:
                AST tmp40_AST = null;
                tmp40_AST = astFactory.create(LT(1));
                astFactory.addASTChild(currentAST, tmp40_AST);
                match(24);
                break;

            case COLON:
            case ASSIGN:
                break;

            default:
                throw new NoViableAltException(LT(1), getFilename());
            }
            // Type 25 is COLON. When present it must be followed by a matching rule. Skipping to
            // ASSIGN means no rule was given.
            switch(LA(1))
            {
            case COLON:
                AST tmp41_AST = null;
                tmp41_AST = astFactory.create(LT(1));
                astFactory.addASTChild(currentAST, tmp41_AST);
                match(25);
                matchingrule();
                astFactory.addASTChild(currentAST, returnAST);
                break;

            case ASSIGN:
                break;

            default:
                throw new NoViableAltException(LT(1), getFilename());
            }
            AST tmp42_AST = null;
            tmp42_AST = astFactory.create(LT(1));
            // Making ASSIGN (type 26) the root at this point puts every node added so far beneath
            // it, with the value appended after.
            astFactory.makeASTRoot(currentAST, tmp42_AST);
            match(26);
            value();
            astFactory.addASTChild(currentAST, returnAST);
            extensible_AST = currentAST.root;
            break;

        // Attribute-less form. Unlike the first branch, the COLON and rule here are mandatory.
        case DN:
        case COLON:
            switch(LA(1))
            {
            case DN:
                AST tmp43_AST = null;
                tmp43_AST = astFactory.create(LT(1));
                astFactory.addASTChild(currentAST, tmp43_AST);
                match(24);
                break;

            case COLON:
                break;

            default:
                throw new NoViableAltException(LT(1), getFilename());
            }
            AST tmp44_AST = null;
            tmp44_AST = astFactory.create(LT(1));
            astFactory.addASTChild(currentAST, tmp44_AST);
            match(25);
            matchingrule();
            astFactory.addASTChild(currentAST, returnAST);
            AST tmp45_AST = null;
            tmp45_AST = astFactory.create(LT(1));
            // As in the first branch, ASSIGN becomes root over DN, COLON and rule, and the value
            // then follows as the last child.
            astFactory.makeASTRoot(currentAST, tmp45_AST);
            match(26);
            value();
            astFactory.addASTChild(currentAST, returnAST);
            extensible_AST = currentAST.root;
            break;

        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = extensible_AST;
    }

    /**
     * Parses "${...} EQ value" into EXPR(body, EQ(value)). Unlike simple(), the original EQ token
     * node is kept and holds the value as its child. With "${manager.cn}" and value "x", the tree
     * is EXPR(DOT(manager, ATTR "cn"), EQ(VALUE "x")).
     */
    private final void relationshipExpression()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST relationshipExpression_AST = null;
        AST expr_AST = null;
        Token eq = null;
        AST eq_AST = null;
        AST val_AST = null;
        expression();
        expr_AST = returnAST;
        eq = LT(1);
        eq_AST = astFactory.create(eq);
        match(9);
        value();
        val_AST = returnAST;
        if(inputState.guessing == 0)
        {
            relationshipExpression_AST = currentAST.root;
            // The inner two-element array makes EQ the parent of the value. The outer array makes
            // EXPR the parent of both the expression and that EQ subtree.
            relationshipExpression_AST = astFactory.make((new ASTArray(3)).add(astFactory.create(38, "EXPR")).add(expr_AST).add(astFactory.make((new ASTArray(2)).add(eq_AST).add(val_AST))));
            currentAST.root = relationshipExpression_AST;
            currentAST.child = relationshipExpression_AST == null || relationshipExpression_AST.getFirstChild() == null ? relationshipExpression_AST : relationshipExpression_AST.getFirstChild();
            currentAST.advanceChildToEnd();
        }
        returnAST = relationshipExpression_AST;
    }

    /**
     * Consumes one token of a value's tail and appends its text to the caller's buffer. It builds
     * no tree, so its returnAST is always null. Unlike value()'s first token, DOLLAR is accepted
     * here with no check on the token after it.
     */
    private final void valueToken(StringBuffer valueBuf)   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST valueToken_AST = null;
        AST keyword_AST = null;
        switch(LA(1))
        {
        case SUM:
            AST tmp51_AST = null;
            tmp51_AST = astFactory.create(LT(1));
            match(SUM);
            if(inputState.guessing == 0)
            {
                valueBuf.append(tmp51_AST.getText());
            }
            break;

        case MINUS:
            AST tmp52_AST = null;
            tmp52_AST = astFactory.create(LT(1));
            match(MINUS);
            if(inputState.guessing == 0)
            {
                valueBuf.append(tmp52_AST.getText());
            }
            break;

        case DIV:
            AST tmp53_AST = null;
            tmp53_AST = astFactory.create(LT(1));
            match(DIV);
            if(inputState.guessing == 0)
            {
                valueBuf.append(tmp53_AST.getText());
            }
            break;

        case MOD:
            AST tmp54_AST = null;
            tmp54_AST = astFactory.create(LT(1));
            match(MOD);
            if(inputState.guessing == 0)
            {
                valueBuf.append(tmp54_AST.getText());
            }
            break;

        case LCURLY:
            AST tmp48_AST = null;
            tmp48_AST = astFactory.create(LT(1));
            match(LCURLY);
            if(inputState.guessing == 0)
            {
                valueBuf.append(tmp48_AST.getText());
            }
            break;

        case RCURLY:
            AST tmp49_AST = null;
            tmp49_AST = astFactory.create(LT(1));
            match(RCURLY);
            if(inputState.guessing == 0)
            {
                valueBuf.append(tmp49_AST.getText());
            }
            break;

        case DOT:
            AST tmp50_AST = null;
            tmp50_AST = astFactory.create(LT(1));
            match(DOT);
            if(inputState.guessing == 0)
            {
                valueBuf.append(tmp50_AST.getText());
            }
            break;

        case DOLLAR:
            AST tmp47_AST = null;
            tmp47_AST = astFactory.create(LT(1));
            match(20);
            if(inputState.guessing == 0)
            {
                valueBuf.append(tmp47_AST.getText());
            }
            break;

        case VALUE:
            AST tmp46_AST = null;
            tmp46_AST = astFactory.create(LT(1));
            match(VALUE);
            if(inputState.guessing == 0)
            {
                valueBuf.append(tmp46_AST.getText());
            }
            break;

        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
            keyword();
            keyword_AST = returnAST;
            if(inputState.guessing == 0)
            {
                valueBuf.append(keyword_AST.getText());
            }
            break;

        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        // Always null, since valueToken_AST is never assigned. Callers depend only on the buffer.
        returnAST = valueToken_AST;
    }

    /**
     * Flattens a substring pattern into one PTRN node (type 50). The texts are joined as they
     * appear: an optional leading STAR, a value, then any number of STAR-value pairs, and an
     * optional trailing STAR. For STAR, "ab", STAR, "cd", STAR the node text is "*ab*cd*". At
     * least one value is required.
     */
    private final void pattern()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST pattern_AST = null;
        Token s1 = null;
        AST s1_AST = null;
        AST v1_AST = null;
        Token s2 = null;
        AST s2_AST = null;
        AST v2_AST = null;
        Token s3 = null;
        AST s3_AST = null;
        StringBuffer buff = new StringBuffer();
        // Value-start tokens mean there is no leading wildcard, so nothing is consumed here and
        // value() reads them.
        switch(LA(1))
        {
        case SUM:
        case MINUS:
        case DIV:
        case MOD:
        case LCURLY:
        case RCURLY:
        case DOT:
        case DOLLAR:
        case VALUE:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
            break;

        // A leading STAR is consumed and its text is kept, so the wildcard survives in the
        // flattened pattern.
        case STAR:
            s1 = LT(1);
            s1_AST = astFactory.create(s1);
            match(STAR);
            if(inputState.guessing == 0)
            {
                buff.append(s1_AST.getText());
            }
            break;

        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        // The value is required, so "attr EQ STAR STAR" fails here even though the substring trial
        // in item() let it through.
        value();
        v1_AST = returnAST;
        if(inputState.guessing == 0)
        {
            buff.append(v1_AST.getText());
        }
        // Checking two tokens ahead tells an inner STAR, which is followed by more value, from a
        // trailing STAR, which is followed by RPAREN. The loop takes only the inner ones.
        while(LA(1) == 23 && _tokenSet_1.member(LA(2)))
        {
            s2 = LT(1);
            s2_AST = astFactory.create(s2);
            match(STAR);
            if(inputState.guessing == 0)
            {
                buff.append(s2_AST.getText());
            }
            value();
            v2_AST = returnAST;
            if(inputState.guessing == 0)
            {
                buff.append(v2_AST.getText());
            }
        }

        // The pattern must end at RPAREN or with one trailing STAR. The RPAREN is not consumed,
        // since filter() matches it.
        switch(LA(1))
        {
        case RPAREN:
            break;

        case STAR:
            s3 = LT(1);
            s3_AST = astFactory.create(s3);
            match(STAR);
            if(inputState.guessing == 0)
            {
                buff.append(s3_AST.getText());
            }
            break;

        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        if(inputState.guessing == 0)
        {
            pattern_AST = currentAST.root;
            // A single childless node holds the whole pattern string. The individual value nodes
            // are dropped.
            pattern_AST = astFactory.create(50, buff.toString());
            currentAST.root = pattern_AST;
            currentAST.child = pattern_AST == null || pattern_AST.getFirstChild() == null ? pattern_AST : pattern_AST.getFirstChild();
            currentAST.advanceChildToEnd();
        }
        returnAST = pattern_AST;
    }

    /**
     * A matching rule is a single ATTR token, kept as its own leaf node.
     */
    private final void matchingrule()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST matchingrule_AST = null;
        AST tmp55_AST = null;
        tmp55_AST = astFactory.create(LT(1));
        astFactory.addASTChild(currentAST, tmp55_AST);
        match(ATTR);
        matchingrule_AST = currentAST.root;
        returnAST = matchingrule_AST;
    }

    /**
     * Parses the inside of ${...}: a keyword, DOT, then an attribute or a VALUE, then an optional
     * arithmetic operator and a VALUE number. The DOT token becomes the root of the result.
     */
    private final void expressionBody()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST expressionBody_AST = null;
        AST name_AST = null;
        Token dot = null;
        AST dot_AST = null;
        AST attr_AST = null;
        Token val = null;
        AST val_AST = null;
        AST oper_AST = null;
        Token num = null;
        AST num_AST = null;
        // The part before the dot has to be one of the keyword tokens. A plain ATTR there is a
        // syntax error.
        keyword();
        name_AST = returnAST;
        dot = LT(1);
        dot_AST = astFactory.create(dot);
        match(DOT);
        // After the dot, either an attribute (ATTR or keyword) or a literal VALUE may follow.
        switch(LA(1))
        {
        case ATTR:
        case 39:
        case 40:
        case 41:
        case 42:
        case 43:
        case 44:
        case 45:
        case 46:
        case 47:
        case 48:
        case 49:
            attr();
            attr_AST = returnAST;
            break;

        case VALUE:
            val = LT(1);
            val_AST = astFactory.create(val);
            match(VALUE);
            break;

        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        // RCURLY ends the body with no arithmetic part. An operator must be followed by a VALUE
        // token that supplies the number.
        switch(LA(1))
        {
        case RCURLY:
            break;

        case SUM:
        case MINUS:
        case DIV:
        case MOD:
        case STAR:
            math();
            oper_AST = returnAST;
            num = LT(1);
            num_AST = astFactory.create(num);
            match(VALUE);
            break;

        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        if(inputState.guessing == 0)
        {
            expressionBody_AST = currentAST.root;
            // With no arithmetic part, the body becomes DOT(keyword, attr). With one, it becomes
            // DOT(keyword, op(attr or value, DIGITS number)), where the number node is type 32.
            if(oper_AST == null && num_AST == null)
            {
                expressionBody_AST = astFactory.make((new ASTArray(3)).add(dot_AST).add(name_AST).add(attr_AST));
            } else
            if(oper_AST != null && num != null && (val_AST != null || attr_AST != null))
            {
                expressionBody_AST = astFactory.make((new ASTArray(3)).add(dot_AST).add(name_AST).add(astFactory.make((new ASTArray(3)).add(oper_AST).add(val_AST != null ? val_AST : attr_AST).add(astFactory.create(32, num.getText())))));
            }
            // When neither tree-building condition holds, the body's tree is left null and that
            // null is returned.
            currentAST.root = expressionBody_AST;
            currentAST.child = expressionBody_AST == null || expressionBody_AST.getFirstChild() == null ? expressionBody_AST : expressionBody_AST.getFirstChild();
            currentAST.advanceChildToEnd();
        }
        returnAST = expressionBody_AST;
    }

    /**
     * Consumes one arithmetic operator, one of SUM, MINUS, DIV, MOD or STAR. It returns a node
     * with the same token type but fixed text "+", "-", "/", "%" or "*", so the operator's text is
     * fixed no matter what the token's text was.
     */
    private final void math()   throws RecognitionException, TokenStreamException
    {
        returnAST = null;
        ASTPair currentAST = new ASTPair();
        AST math_AST = null;
        Token sum = null;
        AST sum_AST = null;
        Token minus = null;
        AST minus_AST = null;
        Token prod = null;
        AST prod_AST = null;
        Token div = null;
        AST div_AST = null;
        Token mod = null;
        AST mod_AST = null;
        switch(LA(1))
        {
        case SUM:
            sum = LT(1);
            sum_AST = astFactory.create(sum);
            astFactory.addASTChild(currentAST, sum_AST);
            match(SUM);
            if(inputState.guessing == 0)
            {
                math_AST = currentAST.root;
                // The token node added just above is replaced by a fresh node with the fixed
                // symbol text. Only the type is carried over from the token.
                math_AST = astFactory.create(sum.getType(), "+");
                currentAST.root = math_AST;
                currentAST.child = math_AST == null || math_AST.getFirstChild() == null ? math_AST : math_AST.getFirstChild();
                currentAST.advanceChildToEnd();
            }
            // During a trial the replacement is skipped, so the root here is still the raw token
            // node that was added above.
            math_AST = currentAST.root;
            break;

        case MINUS:
            minus = LT(1);
            minus_AST = astFactory.create(minus);
            astFactory.addASTChild(currentAST, minus_AST);
            match(MINUS);
            if(inputState.guessing == 0)
            {
                math_AST = currentAST.root;
                math_AST = astFactory.create(minus.getType(), "-");
                currentAST.root = math_AST;
                currentAST.child = math_AST == null || math_AST.getFirstChild() == null ? math_AST : math_AST.getFirstChild();
                currentAST.advanceChildToEnd();
            }
            math_AST = currentAST.root;
            break;

        case DIV:
            div = LT(1);
            div_AST = astFactory.create(div);
            astFactory.addASTChild(currentAST, div_AST);
            match(DIV);
            if(inputState.guessing == 0)
            {
                math_AST = currentAST.root;
                math_AST = astFactory.create(div.getType(), "/");
                currentAST.root = math_AST;
                currentAST.child = math_AST == null || math_AST.getFirstChild() == null ? math_AST : math_AST.getFirstChild();
                currentAST.advanceChildToEnd();
            }
            math_AST = currentAST.root;
            break;

        case MOD:
            mod = LT(1);
            mod_AST = astFactory.create(mod);
            astFactory.addASTChild(currentAST, mod_AST);
            match(MOD);
            if(inputState.guessing == 0)
            {
                math_AST = currentAST.root;
                math_AST = astFactory.create(mod.getType(), "%");
                currentAST.root = math_AST;
                currentAST.child = math_AST == null || math_AST.getFirstChild() == null ? math_AST : math_AST.getFirstChild();
                currentAST.advanceChildToEnd();
            }
            math_AST = currentAST.root;
            break;

        case STAR:
            prod = LT(1);
            prod_AST = astFactory.create(prod);
            astFactory.addASTChild(currentAST, prod_AST);
            match(STAR);
            if(inputState.guessing == 0)
            {
                math_AST = currentAST.root;
                math_AST = astFactory.create(prod.getType(), "*");
                currentAST.root = math_AST;
                currentAST.child = math_AST == null || math_AST.getFirstChild() == null ? math_AST : math_AST.getFirstChild();
                currentAST.advanceChildToEnd();
            }
            math_AST = currentAST.root;
            break;

        default:
            throw new NoViableAltException(LT(1), getFilename());
        }
        returnAST = math_AST;
    }

    /**
     * Clearing the map leaves the factory with no per-type node classes. A subclass can override
     * this method, since every constructor calls it before creating the factory.
     */
    protected void buildTokenTypeASTClassMap()
    {
        tokenTypeToASTClassMap = null;
    }

    /**
     * Each array feeds an antlr BitSet. Bit t of word t/64 marks token type t as a member, and the
     * second word of zero means no type at or above 64 is included.
     */
    private static final long[] mk_tokenSet_0()
    {
        long data[] = {
            1125350155223040L, 0L
        };
        return data;
    }

    private static final long[] mk_tokenSet_1()
    {
        long data[] = {
            1125350155214848L, 0L
        };
        return data;
    }

    private static final long[] mk_tokenSet_2()
    {
        long data[] = {
            1125350155214880L, 0L
        };
        return data;
    }

    private static final long[] mk_tokenSet_3()
    {
        long data[] = {
            1125350163603456L, 0L
        };
        return data;
    }

    private static final long[] mk_tokenSet_4()
    {
        long data[] = {
            1125350163603488L, 0L
        };
        return data;
    }

    private static final long[] mk_tokenSet_5()
    {
        long data[] = {
            1125350205554688L, 0L
        };
        return data;
    }

    /**
     * Set 6 is the second-token test in item() that commits to the extensible form.
     */
    private static final long[] mk_tokenSet_6()
    {
        long data[] = {
            121634816L, 0L
        };
        return data;
    }

    /**
     * Display names indexed by token type. The constructors assign it to tokenNames for error
     * messages, and it shows which name each numeric type used above stands for. For example,
     * index 9 is "EQ" and index 50 is "PTRN".
     */
    public static final String _tokenNames[] = {
        "<0>", "EOF", "<2>", "NULL_TREE_LOOKAHEAD", "LPAREN", "RPAREN", "AMP", "PIPE", "EXCLAIM", "EQ", 
        "APPROX", "LTE", "GTE", "SUM", "MINUS", "DIV", "MOD", "LCURLY", "RCURLY", "DOT", 
        "DOLLAR", "VALUE", "ATTR", "STAR", "DN", "COLON", "ASSIGN", "WS", "ALPHA", "LOWER_CASE", 
        "UPPER_CASE", "DIGIT", "DIGITS", "HEXDIGIT", "ESCAPE", "COMMA", "SUB", "PRESENT", "EXPR", "\"parent\"", 
        "\"owner\"", "\"organization\"", "\"supervisor\"", "\"manager\"", "\"sponsor\"", "\"administrator\"", "\"role\"", "\"account\"", "\"service\"", 
        "\"system\"", "PTRN"
    };
    /**
     * Built once when the class loads and shared by every instance. The rules only read these
     * sets, through member().
     */
    public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
    public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
    public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
    public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
    public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
    public static final BitSet _tokenSet_5 = new BitSet(mk_tokenSet_5());
    public static final BitSet _tokenSet_6 = new BitSet(mk_tokenSet_6());

}
