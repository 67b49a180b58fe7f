package com.ibm.itim.policy;

import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.itim.dataservices.model.policy.PasswordPolicyEntity;
import com.ibm.itim.dataservices.model.policy.PasswordPolicySearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.Response;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.IncompatibleRulesException;
import com.ibm.passwordrules.InvalidPasswordException;
import com.ibm.passwordrules.IterationsExceededException;
import com.ibm.passwordrules.standard.PasswordRulesInfo;
import com.ibm.passwordrules.standard.PasswordRulesRuntimeException;
import com.ibm.passwordrules.standard.RuleSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Computes, checks and combines password rules for accounts and services. The accounts and rules
 * fields hold state from the last call, so one instance must not be shared across concurrent
 * checks.
 */
public class PasswordPolicyAuthority
{

    /**
     * A collection of AccountEntity domain objects.
     */
    private Collection accounts = null;

    /**
     * A collection of PasswordRulesInfo objects. each represents a set of password rules.
     */
    private Collection rules = null;

    
    /**
     * Creates a password that follows the given password rules.
     * 
     * @param pri a password rules object, <tt>PasswordRulesInfo</tt>
     * @return a String representing a password
     * @exception IterationsExceededException
     */
    public String createPassword(PasswordRulesInfo pri) throws IterationsExceededException, PolicyAuthorityException
    {
    	RuleSet ruleset = new RuleSet( pri );
        if ( traceLogger.isLoggable(Level.DEBUG_MAX) ) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                    "createPassword", 
                    new StringBuffer("Password Rules are:\n")
                        .append(pri.toString()).toString());
        }

        try {
            String pwd = ruleset.generate();
            return pwd;
            
        } catch (PasswordRulesRuntimeException prre) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "createPassword", prre);
            throw new PasswordPolicyAuthorityException(prre.getMessageId(), prre.getTokens(), prre);
        }
    }

    /**
     * Creates a password that follows the password rules governing on the account.
     * 
     * @param account 
     * @return a String representing a password
     * @exception IterationsExceededException
     * @see #getPasswordRulesInfo(AccountEntity )
     */
    public String createPassword(AccountEntity account) throws IterationsExceededException,
            PolicyAuthorityException
    {
        PasswordRulesInfo pri = getPasswordRulesInfo(account);
        return createPassword(pri);
    }

    /**
     * Creates a password that follows the password rules governing on the service.
     * 
     * @param service 
     * @return a String representing a password
     * @exception IterationsExceededException
     * @see #getPasswordRulesInfo(ServiceEntity )
     */
    public String createPassword(ServiceEntity service) throws IterationsExceededException,
            PolicyAuthorityException
    {
        PasswordRulesInfo pri = getPasswordRulesInfo(service);
        return createPassword(pri);
    }

    /**
     * Checks the password for the given account against the password rules governing on that account.
     * 
     * @param account account entity
     * @param newPassword password to check
     * @return the Response object, <tt>Response</tt>. If newPassword 
     *         is valid then the status will be true in the Response object,
     *         else the status will be false. 
     *         If false, the description for the invalid password will be in the result. 
     *         (See the description for the same method that also takes in a 
     *         PasswordRulesInfo object).
     * @exception PolicyAuthorityException
     * @see #getPasswordRulesInfo(AccountEntity )
     * @see #checkPassword(AccountEntity , String , PasswordRulesInfo )
     * @see com.ibm.itim.util.Response
     */
    public Response checkPassword(AccountEntity account, String newPassword) throws PolicyAuthorityException
    {
        PasswordRulesInfo pri = getPasswordRulesInfo(account);
        return checkPassword(account, newPassword, pri);
    }

    /**
     * Checks the password against the combined password rules governing on the given accounts.
     * The set of accounts passed in may contain AccountEntity's or account DN strings.
     * The returned Response's status will be true if and only if newPassword 
     * is valid against the combined rules for ALL of the accounts.
     * If rules from the accounts are incompatible with each other, 
     * the status will be false, and the result will be the join exception message
     * (See <tt>combinePasswordRules</tt>).
     * If rules from accounts are compatible but newPassword is invalid,
     * the status will be false, and the result will be a description for the invalid password.
     * 
     * @param accountInfo
     * @param newPassword
     * @return the Response object, <tt>Response</tt>. 
     * @exception PolicyAuthorityException 
     * @see #combinePasswordRules(Collection )
     * @see com.ibm.itim.util.Response
     */
    public Response checkPassword(Collection accountInfo, String newPassword) throws PolicyAuthorityException
    {
    	try{
	        // combinePasswordRules calls storeAccountInfo again with accounts. For DN input that
	        // second call sees AccountEntity objects and keeps them, so DNs are looked up only
	        // once.
	        storeAccountInfo(accountInfo);
	
	        Response response = combinePasswordRules( accounts );
	        // Incompatible rules are returned as a false status, not thrown. The result is then
	        // the join message, not a PasswordRulesInfo.
	        if ( response.getStatus() == false )
	            return response;
	        
	        Iterator iter = accounts.iterator();
	        PasswordRulesInfo strongestRules = (PasswordRulesInfo )response.getResult();
	        boolean bOK = true;
	        
	        // Stops at the first account that fails, so the returned response describes that
	        // account's violation. When every account passes, it is the last account's response.
	        while(bOK && iter.hasNext()) {
	            // This cast assumes storeAccountInfo left only AccountEntity objects. A collection
	            // of ServiceEntity passes combinePasswordRules but throws ClassCastException here.
	            AccountEntity acc = (AccountEntity)iter.next();
	            response = checkPassword(acc, newPassword, strongestRules);
	            bOK = response.getStatus();
	        }
	        return response;
	
	   }catch(ModelCommunicationException mce){
	        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
	                "checkPassword", mce);
	        throw new PasswordPolicyAuthorityException( "com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR",
    	           				new Object[]{mce.getMessage()}, mce);
	    }
	   catch(ObjectNotFoundException onfe)
	   {
	        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
	                "checkPassword", onfe);
	        throw new PasswordPolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR",
	    	           				new Object[]{onfe.getMessage()}, onfe);
	   }
    }

    /**
     * Checks the password against the password rules governing on the given account.
     * 
     * @param acc account entity
     * @param newPassword password to check
     * @param pri a password rules object, <tt>PasswordRulesInfo</tt>
     * @return the Response object, <tt>Response</tt>. If newPassword is valid
     *         then the status will be true. 
     *         Otherwise, the status will be false, and the result will be a 
     *         description for the invalid password.
     * 
     * @exception PolicyAuthorityException
     * @see com.ibm.itim.util.Response
     */
    public Response checkPassword(AccountEntity acc, String newPassword, PasswordRulesInfo pri)
    	throws PolicyAuthorityException 
    {
    	// Status starts false and is overwritten only by validate. On InvalidPasswordException it
    	// stays false, and the reason is carried in result and message tokens.
    	Response response = new Response(false);
    	
        try {
        	RuleSet ruleset = new RuleSet( pri );
            // Here the validation context is built from the account. The service overload below
            // builds it from caller-supplied attributes instead.
            boolean tf = ruleset.validate(newPassword, new PasswordRuleValidation(acc));
            	response.setStatus(tf);
        
        } catch(InvalidPasswordException e) {
        	response.setResult(e.getReason());
        	response.setResourceBundleMessageId(PASSWORD_RULE_VIOLATION);
        	Object[] arguments = {e.getReason() };
        	response.setMessageTokens(arguments);
        	// get English version of description for trace purpose
            String logEntry = response.getMessage(Locale.ENGLISH);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "checkPassword", e , logEntry);
            // get system locale version of description for system logging
            messageLogger.logInformation(CLASS_NAME,
            			"checkPassword", PASSWORD_RULE_VIOLATION , arguments);

        } catch (ModelIntegrityException mie) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "checkPassword", mie);
            throw new PasswordPolicyAuthorityException( "com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR",
    	           				new Object[]{mie.getMessage()}, mie);
            
        } catch (ModelCommunicationException mce){
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                    "checkPassword", mce);
            throw new PasswordPolicyAuthorityException( "com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR",
	           				new Object[]{mce.getMessage()}, mce);
        }
        
        return response;
	}
    
    /**
     * Checks the password against the password rules governing on the given service.
     * 
     * @param service
     * @param newPassword password to check
     * @param validationAttributes A HashMap that contains additional attributes for validation
     *                       If the password rule reference other attributes, this attribute provides them.
     *                       The map consists of entries in the format of [attrName, value].
     * 
     * @return the Response object, <tt>Response</tt>. If newPassword is valid
     *         then the status will be true. 
     *         Otherwise, the status will be false, and the result will be a description for the invalid password.
     * 
     * @exception PolicyAuthorityException
     */
    public Response checkPassword(ServiceEntity service, String newPassword, HashMap validationAttributes)
    	throws PolicyAuthorityException 
    {
    	Response response = new Response(false);
    	
        try {
            PasswordRulesInfo pri = getPasswordRulesInfo(service);
        	RuleSet ruleset = new RuleSet( pri );
            // Unlike the account overload, model exceptions are not caught here. Any that
            // getPasswordRulesInfo raises arrive already wrapped as PolicyAuthorityException.
            boolean tf = ruleset.validate(newPassword, new PasswordRuleValidation(validationAttributes));
            	response.setStatus(tf);
        
        } catch(InvalidPasswordException e) {
        	response.setResult(e.getReason());
        	response.setResourceBundleMessageId(PASSWORD_RULE_VIOLATION);
        	Object[] arguments = {e.getReason() };
        	response.setMessageTokens(arguments);
        	// get English version of description for trace purpose
            String logEntry = response.getMessage(Locale.ENGLISH);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkPassword", e , logEntry);
            // get system locale version of description for system logging
            messageLogger.logInformation(CLASS_NAME,
            			"checkPassword", PASSWORD_RULE_VIOLATION , arguments);
        } 
        
        return response;
	}

	/**
     * @param accountInfo
     * @return Response object whose status will be true/false and result will be rulesInfo object/exception joining message
     * @exception PolicyAuthorityException
     */
    public Response combinePasswordRules(Collection accountInfo) throws PolicyAuthorityException
    {
    	Response response = new Response(false);
    	
    	String exceptionString = null;
        PasswordRulesInfo pri = null;
        try{
 	        // The order matters: accounts must be stored before the rules are read from them, and
 	        // rules must be filled before joining.
 	        storeAccountInfo(accountInfo);
	 		storeRulesFromAccounts();
	 		pri = joinRules(rules);
	 		// Status becomes true only when every rule joins. On a conflict it stays false, and
	 		// result holds the exception message instead of a PasswordRulesInfo.
	 		response.setStatus(true);
	 		response.setResult(pri);
	 	} catch(PasswordRuleException e){
	 		response.setResult(e.getMessage());
	 		response.setResourceBundleMessageId(JOIN_RULE_CONFLICT);
	 		// getAccountIndex is zero-based (joinRules passes i-1), so it indexes the same
	 		// iteration order as accounts. The element may be an AccountEntity or a
	 		// ServiceEntity.
	 		Object acc = accounts.toArray()[e.getAccountIndex()];
        	Object[] arguments = { e.getOriginalException().getReason() };
        	response.setMessageTokens(arguments);
        	// get English version of description for trace purpose
        	String logEntry = response.getMessage(Locale.ENGLISH);
        	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "combinePasswordRules", e,
                         "joinPasswordRules(Collection accounts) - Account dn: " +
                                ((acc instanceof AccountEntity) ? ((AccountEntity)acc).getDistinguishedName()
                                        : ((ServiceEntity)acc).getDistinguishedName()) + 
                                ", " + logEntry);
        	// get system locale version of description for system logging
        	messageLogger.logInformation(CLASS_NAME,
        			"combinePasswordRules", JOIN_RULE_CONFLICT , arguments);
	 		
	 	} catch(ObjectNotFoundException onfe) {
	 		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                "combinePasswordRules", onfe);
	 		throw new PasswordPolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR",
 	           				new Object[]{onfe.getMessage()}, onfe);

	 	}catch(ModelCommunicationException mce){
	 		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                "combinePasswordRules", mce);
	 		throw new PasswordPolicyAuthorityException( "com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR",
 	           				new Object[]{mce.getMessage()}, mce);
	 	}
	 	return response;
    }

    
    /**
     * Rules come from the account's service. The account's own attributes play no part in choosing
     * the policy.
     */
    public PasswordRulesInfo getPasswordRulesInfo (AccountEntity account) 
	throws PolicyAuthorityException {
		try {
			PasswordRulesInfo pri = null;
			
	        ServiceEntity service = account.getService();
	        pri = getPasswordRulesInfo(service);

	        return pri;
	    } catch (ObjectNotFoundException onfe) {
	        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
	                "getPasswordRulesInfo", onfe);
		    throw new PasswordPolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR",
					new Object[]{onfe.getMessage()}, onfe);
	    }catch(ModelCommunicationException mce){
	    	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
	                "getPasswordRulesInfo", mce);
	    	throw new PasswordPolicyAuthorityException( "com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR",
					new Object[]{mce.getMessage()}, mce);
	    }
	}
    
    public PasswordRulesInfo getPasswordRulesInfo(ServiceEntity service) 
    			throws PolicyAuthorityException
	{
        PasswordRulesInfo pri = null;
        PasswordPolicyEntity policy = findGoverningPolicy(service);
        if(policy != null) {	//if we found one, then parse it into ruleInfo object
	        try{
				pri = ((PasswordPolicy)policy.getDirectoryObject()).getPasswordRules();
			}catch(Exception e){
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
		       			"getPasswordRulesInfo", e);
				throw new PasswordPolicyAuthorityException("com.ibm.itim.policy.ProvisioningPolicyAuthority.ERROR_PARSING_PASSWORD_RULES_XML", 
        				   							new Object[]{e.getLocalizedMessage()}, e);
			}
        }

        // The default rules constructor is the fallback, so callers never receive null.
        if(pri == null)	// if no policy was found or it had no rules, we create default rules.
        	pri = new PasswordRulesInfo();
        return pri;
   }
	
	
    /**
     * @return PasswordRulesInfo joined rules, OR
     *      Throws a Password Rule Exception (which contains index value).
     * @param rules
     * @exception PasswordRuleException 
     */
    private PasswordRulesInfo joinRules(Collection rules)
    	throws PasswordRuleException 
    {
    	// Joining starts from default rules and merges each rule in iteration order. An empty
    	// collection returns the defaults unchanged.
    	PasswordRulesInfo joinedRules = new PasswordRulesInfo();
    	PasswordRulesInfo rule = null;
    	RuleSet ruleset =  new RuleSet( joinedRules );
        Iterator iter = rules.iterator();
        int i = 0;
        while(iter.hasNext()) {
        	i++;
            rule = (PasswordRulesInfo) iter.next();
            // Unlike the other trace calls, this one is not guarded by isLoggable, so toString
            // runs on every rule even when tracing is off.
            traceLogger.text(Level.DEBUG_MAX, this,
                        "joinRules", 
                        new StringBuffer("Password Rule #")
                            .append(i).append(" is:\n")
                            .append(rule.toString()).toString());
            try {
            	ruleset.join(new RuleSet( rule ));
				joinedRules = ruleset.getRulesInfo();
            } catch (IncompatibleRulesException e) {
                traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
                        "joinRules", e);
            	// i was incremented before the join, so i-1 is the zero-based position of the rule
            	// that failed. joinedRules is the result of the earlier rules only, because it is
            	// reassigned only after a join succeeds.
            	throw new PasswordRuleException(e, i-1, joinedRules, rule);
            }
        }
        if ( traceLogger.isLoggable(Level.DEBUG_MAX) ) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
                        "joinRules", 
                        new StringBuffer("Joined Password Rules are:\n")
                            .append(joinedRules.toString()).toString());
        }
        return joinedRules;
    }

    /**
     * @param accountInfo
     * @exception ObjectNotFoundException
     * @exception ModelCommunicationException 
     */
    private void storeAccountInfo(Collection accountInfo) throws ObjectNotFoundException, ModelCommunicationException{
    	// The first element alone decides how the whole collection is treated. An empty collection
    	// throws ArrayIndexOutOfBoundsException here, and a null first element throws
    	// NullPointerException from the toString in the else branch.
    	Object obj = accountInfo.toArray()[0];
        if(obj instanceof String) {
        	if(!DistinguishedName.isDN((String) obj))
        		throw new IllegalArgumentException(new StringBuffer("Invalid obj (")
        							.append(obj.toString())
        							.append(") passed in collection of accountInfo.").toString());
        	
        	accounts = getAccountsFromAccountDNs( accountInfo );
        }
        else if ( (obj instanceof AccountEntity) || (obj instanceof ServiceEntity) )
        	accounts = accountInfo;
         else
        	throw new IllegalArgumentException(new StringBuffer("Invalid obj (")
        						.append(obj.toString())
        						.append(") passed in collection of accountInfo.").toString());
    }

    /**
     * @param accountDNs
     * @return collection of AccountEntity (s)
     * @exception ObjectNotFoundException
     * @exception ModelCommunicationException 
     */
    private Collection getAccountsFromAccountDNs(Collection accountDNs)
    	throws ObjectNotFoundException, ModelCommunicationException
    {
        Collection accounts = new ArrayList();
        Iterator iter = accountDNs.iterator();
        
        AccountEntity acc = null;
	    while ( iter.hasNext() ) {
	    	Object obj = iter.next();

	        if(!(obj instanceof String))
	        	throw new IllegalArgumentException(new StringBuffer("Invalid obj (")
	        						.append(obj.toString())
	        						.append(") passed in collection of account DNs.").toString());
	        
	        // Each DN costs one directory lookup. An element that is not a String throws
	        // IllegalArgumentException, and the lookup can throw ObjectNotFoundException.
	        acc = new AccountSearch().lookup(new DistinguishedName((String)obj));
	        accounts.add(acc);
	    }
	    return accounts;
    }

    /**
     * @param acc
     * @return the corresponding PasswordPolicyEntity.
     * @exception PolicyAuthorityException
     */
    private PasswordPolicyEntity getPasswordPolicy(AccountEntity acc) 
    			throws PolicyAuthorityException 
    {
        try {
	        ServiceEntity service = acc.getService();
	        return findGoverningPolicy(service);
	    } catch (ObjectNotFoundException onfe) {
	        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
	                "getPasswordPolicy", onfe);
		    throw new PasswordPolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR",
					new Object[]{onfe.getMessage()}, onfe);
	    }catch(ModelCommunicationException mce){
	    	traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
	                "getPasswordPolicy", mce);
	    	throw new PasswordPolicyAuthorityException( "com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR",
					new Object[]{mce.getMessage()}, mce);
	    }
	}

    /**
     * @throws PolicyAuthorityException
     */
    private void storeRulesFromAccounts() throws PolicyAuthorityException
    {
        // The rules list is rebuilt on each call, with one entry per element of accounts in the
        // same order. That order is what lets the index in PasswordRuleException map back to an
        // element.
        rules = new ArrayList();
        Iterator iter = accounts.iterator();
        
        AccountEntity acc = null;
	    while ( iter.hasNext() )
	    {
	    	Object obj = iter.next();
	    	PasswordRulesInfo pri = null;
	        if(obj instanceof AccountEntity) {
	        	pri = getPasswordRulesInfo((AccountEntity )obj);
	        	rules.add(pri);
	        }
	        else if ( obj instanceof ServiceEntity ) {
	        	pri = getPasswordRulesInfo((ServiceEntity)obj);
	        	rules.add(pri);
	        } else
	        	throw new IllegalArgumentException(new StringBuffer("Invalid obj (")
	        						.append(obj.toString())
	        						.append(") passed in collection of accounts.").toString());
	    }
	}

    /**
     * Finds the "owning" policy of the given service given the policy's scope.
     * 
     * @param service
     * @return PasswordPolicyEntity that governs on the given service, or null if none found.
     * @exception PolicyAuthorityException
     * @see ScopedPolicySearch
     */
    private PasswordPolicyEntity findGoverningPolicy(ServiceEntity service) throws PolicyAuthorityException
    {
	    Collection initialResult = null;
	    PasswordPolicySearch passPolSearch = new PasswordPolicySearch();
	    
	    // Search for the password policy
	    SearchParameters searchParams = new SearchParameters();
	    // A one-level search is made at each scope level that ScopedPolicySearch examines.
	    searchParams.setScope(SearchParameters.ONELEVEL_SCOPE);
	
	    // Get the service's Object Instance request target
	    CompoundDN cdn = ScopedPolicySearch.createCompoundDN(service);
	    // construct ScopedPolicySearch object
        Object[] args = new Object[3];
        args[0] = cdn;
        args[1] = (Service)service.getDirectoryObject();
        args[2] = searchParams;
    	ScopedPolicySearch sps = new ScopedPolicySearch( service, passPolSearch, "searchByService", args );

        try {
            initialResult = sps.findGoverningPoliciesByProximityToTarget();
        }
        // Leave rules alone. Create default rules
        catch (PolicyNotFoundException pnfe) {
        	// Having no policy is not an error. The caller falls back to default rules.
        	return null;
        }
        
        // Multiple matches are only logged, and only when the message log priority is above 5000.
        // The first, nearest policy still wins.
        if ( (messageLogger.getPriorityLevel(this) > 5000) && (initialResult.size() > 1) )
        {
            Iterator iter = initialResult.iterator();
            StringBuffer buff = new StringBuffer();
	    	while ( iter.hasNext() ){
	    		PasswordPolicyEntity policy = (PasswordPolicyEntity)iter.next();
	    		String pDN = policy.getDistinguishedName().toString();
	    		buff.append(pDN);
	    		buff.append(";");
	    	}
	    	String pDNs = buff.toString();
	    	Object[] tokens = { pDNs };
            messageLogger.logInformation(CLASS_NAME,
              "findGoverningPolicy",
              "com.ibm.itim.policy.PolicyAuthority.MULTIPLE_POLICIES_FOUND", tokens);
        }

        // This takes the first result from a search that orders policies by proximity to the
        // target, so the closest governing policy is used.
        return (PasswordPolicyEntity)initialResult.iterator().next();
 	}

    /*********************************************
    * Constants
    **********************************************/
    private static final String CLASS_NAME =    PasswordPolicyAuthority.class.getName();
    private static final PDLogger traceLogger = JLogUtil
                        .getTraceLogger(PasswordPolicyAuthority.class);
    private static final SystemLog messageLogger = SystemLog.getInstance();

    private static final String JOIN_RULE_CONFLICT = PasswordPolicyAuthorityException.JOIN_RULE_CONFLICT;
	private static final String PASSWORD_RULE_VIOLATION = PasswordPolicyAuthorityException.PASSWORD_RULE_VIOLATION;

}
