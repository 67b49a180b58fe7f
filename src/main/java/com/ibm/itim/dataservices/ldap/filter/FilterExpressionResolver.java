/*
 * Rewrites an LDAP filter so that relationship expressions in it, such as supervisor, sponsor,
 * administrator or account, become plain attribute comparisons that the directory can evaluate.
 * resolveExpressions parses the filter and uses hasExpressions to check whether any custom
 * expression turns into a relationship or system expression. pruneStatement then swaps those
 * expressions in and drops unrelated terms, so the reduced filter can be searched under the
 * tenant. The first matching entry's DN is set on the relationship expressions of a fresh parse,
 * getExpressionTypes collects them by name, and createFilter builds the replacement filter, with
 * traverseOrgChart and expandStatement adding the container and relationship terms. The LdapDao
 * opened in resolveExpressions is passed to createFilter and closed before resolveExpressions
 * returns.
 */
package com.ibm.itim.dataservices.ldap.filter;

import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapDao;
import com.ibm.itim.dataservices.ldap.filter.model.CustomExpression;
import com.ibm.itim.dataservices.ldap.filter.model.EitherOrStatement;
import com.ibm.itim.dataservices.ldap.filter.model.EqualExpression;
import com.ibm.itim.dataservices.ldap.filter.model.FilterEvaluationException;
import com.ibm.itim.dataservices.ldap.filter.model.FilterExpression;
import com.ibm.itim.dataservices.ldap.filter.model.FilterPartIterator;
import com.ibm.itim.dataservices.ldap.filter.model.FilterStatement;
import com.ibm.itim.dataservices.ldap.filter.model.FilterSubExpressions;
import com.ibm.itim.dataservices.ldap.filter.model.FilterSubStatements;
import com.ibm.itim.dataservices.ldap.filter.model.RelationshipExpression;
import com.ibm.itim.dataservices.ldap.filter.model.SingleStatement;
import com.ibm.itim.dataservices.ldap.filter.model.SystemExpression;
import com.ibm.itim.dataservices.ldap.filter.parser.LdapFilterRecognitionException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;

/**
 * Keeps no per-call state besides the trace logger, so each resolveExpressions call parses and
 * searches from scratch.
 */
public class FilterExpressionResolver {
	public static PDLogger ajc$interField$com_ibm_itim_dataservices_ldap_filter_FilterExpressionResolverEntryExit$__TRC;

    /**
     * Instance trace logger used for debug-level exception and text traces in every method below.
     */
    private PDLogger traceLogger = JLogUtil.getTraceLogger(this);

    /**
     * Take in an LDAP filter string, and resolve any relationship expressions. The following types of expressions are
     * resolved: supervisor, sponsor, administrator, account
     *
     * @param tenant
     *            The distinguished name of tenant under which the directory object resides.
     *
     * @param filter
     *            The ldapFilter to resolve.
     *
     * @return Either the same ldapFilter, or the expanded expressions.
     *
     * @throws LdapFilterRecognitionException
     *             A parsing exception occurred.
     * @throws ModelCommunicationException
     * @throws ObjectNotFoundException
     */
    public String resolveExpressions ( DistinguishedName tenant, final String filter )
        throws LdapFilterRecognitionException, ModelCommunicationException, ObjectNotFoundException
    {
        String filterResult = "";

        // The parsed tree is changed in place by pruneStatement, which is why the original filter
        // text is parsed again later for the entry that is found.
        final LdapFilterInterpreter li = new LdapFilterInterpreter( filter );
        FilterStatement statement = li.statement;
        final boolean hasExpressions = this.hasExpressions( statement );

        // With no relationship or system expression, the parsed statement is rendered back to a
        // string rather than returning the input text.
        if ( !hasExpressions ) {
            return statement.toString();
        }
        else if ( this.pruneStatement( statement, null ) ) {
            // Search with the pruned filter and resolve the relationships against the first entry found
            LdapDao dao = null;
            try {
                dao = new LdapDao();

                // The pruned tree has relationship and system expressions substituted and has lost
                // any plain terms that follow a relationship expression, so this filter selects
                // entries on the relationship part.
                String lastSeenFilter = statement.toString();
                final SearchControls sc = SearchControlFactory.create( SearchControls.SUBTREE_SCOPE );
                // Each returned string is later used as the DN that is set on the relationship
                // expressions.
                final Collection<String> findings = dao.searchPK( tenant.toString(), lastSeenFilter, sc );

                // When nothing matches, the pruned filter is returned, not the original one.
                if ( findings.isEmpty() ) {
                    return lastSeenFilter;
                }

                for ( final Iterator<String> it = findings.iterator(); it.hasNext(); ) {
                    final String dn = it.next();

                    // A fresh parse is needed because the first tree was pruned with a null dn;
                    // pruning with a dn keeps every term and only sets that dn on each
                    // relationship expression.
                    final LdapFilterInterpreter li1 = new LdapFilterInterpreter( filter );
                    statement = li1.statement;
                    this.pruneStatement( statement, dn );
                    // Maps each relationship name to the dn just set on it.
                    final Map<String, String> expressionTypes = this.getExpressionTypes( statement );

                    // The map is empty when pruning produced no relationship expression, and then
                    // the statement text is returned as it is.
                    if ( expressionTypes.size() > 0 ) {
                        filterResult = this.createFilter( expressionTypes, statement, tenant, dao );
                    }
                    else {
                        filterResult = statement.toString();
                    }

                    // Only the first entry is used
                    return filterResult;
                }

                return lastSeenFilter;

            }
            catch ( final NameNotFoundException nef ) {
                this.traceLogger.exception( Level.DEBUG_MIN, this, "resolveExpressions", nef );
                final Object[] tokens = { tenant.toString(), nef.getExplanation() };
                // A missing entry under the tenant is reported with the tenant DN and the naming
                // explanation as message tokens.
                throw new ObjectNotFoundException( "com.ibm.itim.dataservices.OBJECT_NOT_FOUND", tokens );

            }
            catch ( final LDAPServerException se ) {
                this.traceLogger.exception( Level.DEBUG_MIN, this, "resolveExpressions", se );
                // Converts the root cause into a message id and tokens for the model-level
                // exception.
                final StandardExceptionParameters sep = new StandardExceptionParameters(
                        se.getRootException() );
                throw new ModelCommunicationException( sep.getMessageId(), sep.getTokens() );

            }
            catch ( final NamingException ne ) {
                this.traceLogger.exception( Level.DEBUG_MIN, this, "resolveExpressions", ne );
                // Any other naming failure from the search or from createFilter surfaces as
                // ObjectNotFoundException.
                final StandardExceptionParameters sep = new StandardExceptionParameters( ne );
                throw new ObjectNotFoundException( sep.getMessageId(), sep.getTokens() );
            }
            finally {
                // A failure while closing is only traced, so it never replaces the result or the
                // exception already on its way out.
                try {
                    if ( dao != null ) {
                        dao.close();
                    }
                }
                catch ( final Exception fex ) {
                    this.traceLogger.text( Level.DEBUG_MIN, this, "resolveExpressions",
                            "Fail to return LDAP connection" );
                }
            }
        }
        else {
            return statement.toString();
        }
    }

    /**
     * Reports, without changing the tree, whether any CustomExpression in the statement or its
     * descendants converts into a RelationshipExpression or SystemExpression; conversion failures
     * are logged and count as no match.
     */
    private boolean hasExpressions ( FilterStatement statement )
    {
        boolean hasExpressions = false;

        // The loop ends only at a statement with no children; after the children are visited,
        // statement holds the last child, and the loop runs again on it.
        while ( true ) {
            // See if the current statement contains relationship or system expressions
            final FilterSubExpressions expressions = statement.getExpressions();
			for ( final FilterPartIterator it = (FilterPartIterator)expressions.iterator(); it.hasNext(); ) {
                final FilterExpression expression = (FilterExpression)it.next();
                if ( expression instanceof CustomExpression ) {
                    final CustomExpression customExpression = (CustomExpression)expression;
                    try {
                        final FilterExpression newExpression = customExpression.createExpression();

                        if ( ( newExpression instanceof RelationshipExpression )
                                || ( newExpression instanceof SystemExpression ) ) {
                            hasExpressions = true;
                            // This break leaves only the expression loop, so child statements are
                            // still checked.
                            break;
                        }
                    }
                    catch ( final FilterEvaluationException fe ) {
                        this.traceLogger.exception( Level.DEBUG_MIN, this, "resolveExpressions(" + statement.toString() + ")", fe );
                        SystemLog.getInstance().logError( this, "resolveExpressions(" + statement.toString() + ")", fe.getMessage() );
                    }
                }
            }

            // Check recursively any child statements as well
            final FilterSubStatements statements = statement.getStatements();
            if ( statements.size() == 0 ) {
                // Return any findings
                break;
            }
            else {
                for ( final FilterPartIterator iter = (FilterPartIterator)statements.iterator(); iter.hasNext(); ) {
                    statement = (FilterStatement)iter.next();
                    // ORing keeps a true result found earlier in the parent or in an earlier
                    // child.
                    hasExpressions = this.hasExpressions( statement ) || hasExpressions;
                }
            }
        }

        return hasExpressions;
    }

    /**
     * Resolve any expressions if possible. In addition if "dn" is set, its set as the dn on any resulting
     * relationship expressions.
     *
     * @return If any relationship expressions were found.
     */
    private boolean pruneStatement ( FilterStatement statement, String dn )
    {
        // hasExpressions tracks relationship expressions in the current statement only and is
        // reset for each child, while found collects results across the parent and all children.
        boolean hasExpressions = false;
        boolean found = false;

        while ( true ) {
            // See if the current statement contains relationship expressions
            final FilterSubExpressions expressions = statement.getExpressions();
			for ( final FilterPartIterator it = (FilterPartIterator)expressions.iterator(); it.hasNext(); ) {
                final FilterExpression expression = (FilterExpression)it.next();
                if ( expression instanceof CustomExpression ) {
                    final CustomExpression customExpression = (CustomExpression)expression;
                    try {
                        final FilterExpression newExpression = customExpression.createExpression();

                        if ( newExpression instanceof RelationshipExpression ) {
                            hasExpressions = true;
                            final RelationshipExpression relExpression = (RelationshipExpression)newExpression;
                            if ( dn != null ) {
                                // With a dn (the second pass), the entry's DN becomes the value
                                // that getExpressionTypes later reads.
                                relExpression.dn = dn;
                            }
                            it.replace( relExpression );
                        }
                        else if ( newExpression instanceof SystemExpression ) {
                            // System expressions are swapped in but do not set hasExpressions, so
                            // they neither cause later terms to be removed nor make the method
                            // return true.
                            final SystemExpression sysExpression = (SystemExpression)newExpression;
                            it.replace( sysExpression );
                        }
                    }
                    catch ( final FilterEvaluationException fe ) {
                        this.traceLogger.exception( Level.DEBUG_MIN, this, "resolveExpressions(" + statement.toString() + ")", fe );
                        SystemLog.getInstance().logError( this, "resolveExpressions(" + statement.toString() + ")", fe.getMessage() );
                    }
                }
                else if ( ( dn == null ) && hasExpressions ) {
                    // Only on the first pass, a plain term that follows a relationship expression
                    // in the same statement is dropped; for [(cn=a), supervisor, (sn=b)], (sn=b)
                    // is removed and (cn=a) stays because it comes first.
                    it.remove();
                }
            }

            // Expand any child statements as well
            final FilterSubStatements statements = statement.getStatements();
            if ( statements.size() == 0 ) {
                // Return any findings
                break;
            }
            else {
                for ( final FilterPartIterator iter = (FilterPartIterator)statements.iterator(); iter.hasNext(); ) {
                    statement = (FilterStatement)iter.next();
                    // The parent's own result is folded into found before hasExpressions is reset,
                    // so it is not lost while the children are pruned.
                    found = found || hasExpressions;
                    hasExpressions = false;
                    found = this.pruneStatement( statement, dn ) || found;
                }
            }
        }

        // True if a relationship expression appeared at this level or anywhere below it.
        return found || hasExpressions;
    }

    private String createFilter ( Map<String, String> expressionTypes, FilterStatement statement,
            DistinguishedName tenant, LdapDao dao )
        throws NameNotFoundException, LDAPServerException, NamingException
    {
        // This text is returned unchanged when no type applies, when the account is an orphan, or
        // when a model exception occurs before any assignment.
        String filterResult = statement.toString();

        try {
            // Take each found expression type and search for a matching DN
            for ( final Iterator<String> iter = expressionTypes.keySet().iterator(); iter.hasNext(); ) {
                final String type = iter.next();
                final String val = expressionTypes.get( type );

                if ( this.isContainerBasedRelationship( type ) ) {
                    // The statement's relationship expressions now carry the entry DN, so its text
                    // is the filter used to find the matching containers.
                    final String filt = statement.toString();
                    final SearchControls sc = SearchControlFactory.create( SearchControls.SUBTREE_SCOPE );
                    final Collection<String> containers = dao.searchPK( tenant.toString(), filt, sc );

                    // With no container, the result is an OR of the whole statement with the
                    // manager or sponsor term for val; for administrator, expandStatement adds
                    // nothing, so only the statement is inside the OR.
                    if ( containers.isEmpty() ) {
                        // Nothing to grab the DN off of
                        // Add an "OR" statement expressing all options
                        final FilterStatement orStatement = new EitherOrStatement();
                        orStatement.addStatement( statement );
                        this.expandStatement( orStatement, null, type, val );
                        filterResult = orStatement.toString();

                        continue;
                    }

                    // Expand the statement with the relationship
                    final String parentAttr = (String)RelationshipExpression.relationships.get( "parent" );
                    final OrganizationalContainerSearch orgSearch = new OrganizationalContainerSearch();

                    // One container: the OR holds the manager or sponsor term, parentAttr=pk, and
                    // one erparent term for each descendant container.
                    if ( containers.size() == 1 ) {
                        // Add a new expression on the parent attribute for the single container found
                        final String pk = containers.iterator().next();
                        final FilterExpression newExpression = new EqualExpression( parentAttr, pk );

                        // Add an "OR" statement expressing all options
                        final FilterStatement orStatement = new EitherOrStatement();
                        this.expandStatement( orStatement, newExpression, type, val );
                        final OrganizationalContainerEntity container = orgSearch.lookup( new DistinguishedName( pk ) );
                        this.traverseOrgChart( orStatement, container);
                        filterResult = orStatement.toString();
                        // An administrator OR with a single expression means the container has no
                        // descendants, so the result is just parentAttr=pk; supervisor and sponsor
                        // always have at least two expressions, the relationship term and the
                        // parent term.
                        if ( type.equals( "administrator" )
                                && ( orStatement.getExpressions().size() == 1 ) ) {
                            final SingleStatement singleStmt = new SingleStatement();
                            singleStmt.addExpression( newExpression );
                            filterResult = singleStmt.toString();
                        }
                    }

                    // Several containers: each one gets a parent term plus its descendants, and
                    // the manager or sponsor term is added once at the end.
                    if ( containers.size() > 1 ) {
                        // Several hits - just build "or" statement against all
                        // Expand recursively all child containers
                        final Iterator<String> iter2 = containers.iterator();
                        final FilterStatement orStatement = new EitherOrStatement();
                        while ( iter2.hasNext() ) {
                            final String pk = iter2.next();

                            // Add a new expression "or" with the result from the original filter
                            final FilterExpression newExpression = new EqualExpression( parentAttr, pk );
                            orStatement.addExpression( newExpression );
                            final OrganizationalContainerEntity container = orgSearch.lookup( new DistinguishedName( pk ) );
                            this.traverseOrgChart( orStatement, container );
                        }
                        this.expandStatement( orStatement, null, type, val );
                        filterResult = orStatement.toString();
                    }
                }
                else if ( type.equals( "account" ) ) {
                    // Find "owner" relationship on the account
                    final AccountSearch finder = new AccountSearch();
                    // val is the dn taken from the account relationship expression and is looked
                    // up as an account entry.
                    final AccountEntity account = finder.lookup( new DistinguishedName( val ) );

                    // Can only work against non-orphaned accounts
                    if ( !account.isOrphan() ) {
                        final PersonEntity owner = account.getOwner();
                        // The owner's erglobalid becomes the whole result, so the filter matches
                        // the owning person only.
                        final String guid = owner.getDirectoryObject().getAttribute( "erglobalid" ).getString();

                        final EqualExpression equalsExpression = new EqualExpression( "erglobalid",
                                guid );

                        // Add into a new expression containing only the insertion value
                        final SingleStatement singleStatement = new SingleStatement();
                        singleStatement.addExpression( equalsExpression );
                        filterResult = singleStatement.toString();
                    }
                    else {
                        this.traceLogger.text( Level.DEBUG_MIN, this, "createFilter",
                                "Unable to resolve account owner, account found is orphan: " + val );
                    }
                }
                // Other expression types not supported currently
            }

            return filterResult;

        }
        catch ( final ModelCommunicationException mce ) {
            // Model-level failures are logged, and the result built so far is returned instead of
            // being thrown; naming failures are not caught here and reach the handlers in
            // resolveExpressions.
            this.traceLogger.exception( Level.DEBUG_MIN, this, "createFilter(" + statement.toString() + ")", mce );
            SystemLog.getInstance().logError( this, "createFilter(" + statement.toString() + ")", mce.getMessage() );
        }
        catch ( final ModelIntegrityException mie ) {
            this.traceLogger.exception( Level.DEBUG_MIN, this, "createFilter(" + statement.toString() + ")", mie );
            SystemLog.getInstance().logError( this, "createFilter(" + statement.toString() + ")", mie.getMessage() );
        }
        catch ( final ObjectNotFoundException onfe ) {
            this.traceLogger.exception( Level.DEBUG_MIN, this, "createFilter(" + statement.toString() + ")", onfe );
            SystemLog.getInstance().logError( this, "createFilter(" + statement.toString() + ")", onfe.getMessage() );
        }

        return filterResult;
    }

    private void expandStatement ( FilterStatement statement, FilterExpression expression, String type, String val )
    {
        // Get the relationship map from the RelationshipExpression
        final Map relationshipMap = RelationshipExpression.relationships;

        // Add a clause describing the supervisor or sponsor relationship
        if ( type.equals( "supervisor" ) ) {
            final String mgrAttr = (String)relationshipMap.get( "manager" );
            final FilterExpression mgrExpression = new EqualExpression( mgrAttr, val );
            statement.addExpression( mgrExpression );
        }
        else if ( type.equals( "sponsor" ) ) {
            final String sponsorAttr = (String)relationshipMap.get( "sponsor" );
            final FilterExpression sponsorExpression = new EqualExpression( sponsorAttr, val );
            statement.addExpression( sponsorExpression );
        }

        // Add into the statement the expression created for this org chart level
        if ( expression != null ) {
            // For administrator, this expression is the only term added; for supervisor and
            // sponsor it follows the relationship term.
            statement.addExpression( expression );
        }
    }

    private void traverseOrgChart ( FilterStatement statement, OrganizationalContainerEntity container )
    {
        // Depth-first walk that adds an erparent term for every descendant container; a failure is
        // only traced, and the terms already added stay in the statement.
        final OrganizationalContainerSearch orgSearch = new OrganizationalContainerSearch();
        try {
            // Search for the child containers & continue the search below them
            final String filter = "(erparent=" + container.getDistinguishedName().getAsString() + ")";
            final SearchParameters searchParams = new SearchParameters();
            searchParams.setScope( SearchParameters.SUBTREE_SCOPE );
            // The search from the container matches entries whose erparent is this container, so
            // only its direct children come back, and the recursion below reaches deeper levels.
            final SearchResults results = orgSearch.searchByFilter( container, filter, searchParams );
			for ( final SearchResultsIterator childIter = results.iterator(); childIter.hasNext(); ) {
                final OrganizationalContainerEntity childContainer = (OrganizationalContainerEntity)childIter.next();
                // Add a clause describing the parent relationship
                final EqualExpression expression = new EqualExpression(
                        "erparent", childContainer.getDistinguishedName().toString() );
                statement.addExpression( expression );
                // Recursing before the next sibling places each child's subtree terms right after
                // that child's own term.
                this.traverseOrgChart( statement, childContainer );
            }
        }
        catch ( final ObjectNotFoundException onfe ) {
            this.traceLogger.exception( Level.DEBUG_MIN, this, "traverseOrgChart", onfe );
        }
        catch ( final ModelCommunicationException mce ) {
            this.traceLogger.exception( Level.DEBUG_MIN, this, "traverseOrgChart", mce );

        }
        catch ( final PartialResultsException pre ) {
            this.traceLogger.exception( Level.DEBUG_MIN, this, "traverseOrgChart", pre );

        }
    }

    private boolean isContainerBasedRelationship ( String type )
    {
        // Check if we are resolving administrator, supervisor or sponsor relationship -- since all of these
        // can be resolved to an organizational container DN
        boolean isRelationship = false;

        // The comparison is case-sensitive, and account is left out, so createFilter handles it in
        // its own branch.
        if ( type.equals( "administrator" )
                || type.equals( "supervisor" )
                || type.equals( "sponsor" ) ) {
            isRelationship = true;
        }

        return isRelationship;
    }

    private Map<String, String> getExpressionTypes ( FilterStatement statement )
    {
        // Keys are relationship names and values are the dn set during the second prune.
        final Map<String, String> expressionTypes = new HashMap<String, String>( 3 );

        top: while ( true ) {
            final FilterSubExpressions expressions = statement.getExpressions();

			for ( final FilterPartIterator it = (FilterPartIterator)expressions.iterator(); it.hasNext(); ) {
                final FilterExpression expression = (FilterExpression)it.next();
                if ( expression instanceof RelationshipExpression ) {
                    final RelationshipExpression rel = (RelationshipExpression)expression;
                    // For a duplicate name the last dn seen wins, and entries merged from children
                    // through putAll overwrite the parent's entries.
                    expressionTypes.put( rel.name, rel.dn );
                }
            }

            // Check recursively any child statements as well
            final FilterSubStatements statements = statement.getStatements();
            if ( statements.size() == 0 ) {
                // Return any findings
                break top;
            }
            else {
                for ( final FilterPartIterator iter = (FilterPartIterator)statements.iterator(); iter.hasNext(); ) {
                    statement = (FilterStatement)iter.next();
                    expressionTypes.putAll( this.getExpressionTypes( statement ) );
                }
            }
        }

        return expressionTypes;
    }

}
