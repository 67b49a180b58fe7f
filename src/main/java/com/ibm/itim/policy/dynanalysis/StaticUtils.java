package com.ibm.itim.policy.dynanalysis;

import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountTable;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaEntryNotFoundException;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * A set of static utility methods for dynamic policy analysis.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
class StaticUtils {
    /** Trace logger used by StaticUtilsEntryExit. */
    public static PDLogger ajc$interField$com_ibm_itim_policy_dynanalysis_StaticUtilsEntryExit$__TRC = JLogUtil.getTraceLogger(StaticUtils.class);


    private final static String CLASS_NAME = StaticUtils.class.getName();
    
    // trace logger
    private final static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    
    // message logger
    private final static SystemLog messageLogger = SystemLog.getInstance();

    // Used for getting attributes from the schema
    private static LDAPSchema s_ldapSchema = null;
    
    // Used for getting case sensitivity information from the schema
    private final static String CASE_ENFORCED_STRING_SYNTAX = "1.3.6.1.4.1.1466.115.121.1.26";

    /**
     * Sets the AccountDescription field values:
     * 
     * AccountDN, Uid, accountStatus, ownerName, ownerDN, serviceDN and serviceName
     * 
     * @param {@link Account} account
     * @param {@link ServiceEntity} serviceEntity
     * @param {@link PersonEntity} personEntity
     * 
     * @return {@link AccountDescription}
     */
    public static AccountDescription getAccountDescription(Account account, 
            									   	   ServiceEntity serviceEntity, 
            									   	   PersonEntity personEntity) {

    	AccountDescription accountDescription = new AccountDescription();
    	
    	// Each null argument leaves its own fields unset, so callers may pass null for any part
    	// they do not have.
    	if (account != null ) {
        	accountDescription.setAccountDN(account.getDistinguishedName());
        	accountDescription.setUid(account.getUserId());
        	accountDescription.setAccountStatus(account.getStatus());
    	}
    	
    	if (personEntity != null) {
    		accountDescription.setOwnerName(personEntity.getDirectoryObject().getName());
        	accountDescription.setOwnerDN(personEntity.getDistinguishedName());
    	}
    	
    	if (serviceEntity != null) {
    		accountDescription.setServiceDN(serviceEntity.getDistinguishedName());    
    		accountDescription.setServiceName(serviceEntity.getDirectoryObject().getName());
    	}
    	return accountDescription;
    }

    /**
     * Sets the AccountDescription field values:
     * 
     * AccountDN, Uid, accountStatus, ownerName, ownerDN, serviceDN and serviceName
     * 
     * @param {@link AccountEntity} accountEntity
     * 
     * @return {@link AccountDescription}
     * 
     * @throws {@link ModelCommunicationException}, if a communication error occurs
     * @throws {@link PolicyAnalysisException}, if the owner or service setting throws an exception
     */
    public static AccountDescription getAccountDescription(AccountEntity accountEntity) 
    				throws ModelCommunicationException, PolicyAnalysisException {
    	
    	AccountDescription accountDescription = new AccountDescription();
    	
		// accountEntity must not be null, and its directory object must be an Account or the casts
		// below fail.
		accountDescription.setAccountDN(accountEntity.getDistinguishedName());
    	accountDescription.setUid(((Account)accountEntity.getDirectoryObject()).getUserId());
    	accountDescription.setAccountStatus(((Account)accountEntity.getDirectoryObject()).getStatus());
    	
    	try {
			// Only ModelIntegrityException is translated here. A ModelCommunicationException from
			// the owner lookup propagates unchanged to the caller.
			PersonEntity personEntity = accountEntity.getOwner();
    		accountDescription.setOwnerName(personEntity.getDirectoryObject().getName());
        	accountDescription.setOwnerDN(personEntity.getDistinguishedName());
    	}
    	catch (ModelIntegrityException mie) {
            
            traceLogger.exception(Level.DEBUG_MIN,
            		CLASS_NAME,
            		"getAccountDescription",
                    mie);
    		
            // Need to halt processing if integrity exception occurs
            Object[] inserts = { accountEntity.getDirectoryObject().getName() };
            
            // Processing stops on the first integrity problem. The account name fills the message
            // and the original exception is kept as the cause.
            throw new PolicyAnalysisException(
            		"com.ibm.itim.policy.dynanalysis.INTEGRITY_ERROR",
                    inserts,
                    mie);    		
    	}
    	
    	// The owner fields are already set at this point, but the description is discarded if the
    	// service lookup fails.
    	try {
    		ServiceEntity serviceEntity = accountEntity.getService();
    		accountDescription.setServiceDN(serviceEntity.getDistinguishedName());    
    		accountDescription.setServiceName(serviceEntity.getDirectoryObject().getName());
    	}
    	catch (ObjectNotFoundException one) {

    		traceLogger.exception(Level.DEBUG_MIN,
            		CLASS_NAME,
            		"getAccountDescription",
                    one);
    		
    		// Service must not have been found if we get an ObjectNotFoundException.
    		// Need to halt processing
            Account account = (Account) accountEntity.getDirectoryObject();
            // The service entity could not be loaded, so the DN stored on the account is the only
            // service identifier left for the message.
            Object[] inserts = { account.getServiceDN() };
            throw new PolicyAnalysisException(
                  "com.ibm.itim.policy.dynanalysis.SERVICE_NOT_FOUND_ERROR",
                  inserts,
                  one);    		
    	}

    	return accountDescription;
    }
    
    /**
     * Looks up the definition of an attribute in the directory schema
     * 
     * @param attrName
     * @return the schema definition of the attribute
     * @throws PolicyAnalysisException if the attribute is not found or a schema error occurs.
     */
    public static SchemaAttribute getSchemaAttribute(String attrName)
    	throws PolicyAnalysisException {

        SchemaAttribute sa;

        try {
        	// The schema object is created on the first call and reused by every later call.
        	if ( s_ldapSchema == null) {
        		s_ldapSchema = new LDAPSchema();
        	}
        	sa = s_ldapSchema.getAttributeSchema(attrName);
        }
        catch (SchemaEntryNotFoundException senfe) {
            traceLogger.exception(
            		Level.DEBUG_MAX,
                    StaticUtils.CLASS_NAME,
                    "validateAllowedValues",
                    senfe);
        	
            Object[] inserts = {attrName};
            // Both a missing attribute and any other schema failure map to the same SCHEMA_ERROR
            // message with the attribute name. The cause appears only in the trace log, not on the
            // thrown exception.
            throw new PolicyAnalysisException(
            		"com.ibm.itim.policy.dynanalysis.SCHEMA_ERROR",
            		inserts);
            
        }
        catch (SchemaException se) {
            traceLogger.exception(
            		Level.DEBUG_MAX,
            		StaticUtils.CLASS_NAME,
                    "validateAllowedValues",
                    se);
            
            Object[] inserts = {attrName};
            throw new PolicyAnalysisException(
            		"com.ibm.itim.policy.dynanalysis.SCHEMA_ERROR",
            		inserts);          
        }
        
        return sa;
    }

    /**
     * Wrapper for isSingleValued() so we don't have to repeat the try/catch block and the creation of the
     * arguments array throughout the code base.
     * 
     * @param attrName
     * @return true if the attribute is single valued
     * @throws PolicyAnalysisException if the attribute is not found or a schema error occurs
     */
    static boolean isSingleValued(String attrName)
		throws PolicyAnalysisException {
    	
        // An unknown attribute throws PolicyAnalysisException rather than returning false.
        return getSchemaAttribute(attrName).isSingleValued();
    }
    
    /**
     * Determines if an attribute is case sensitive
     * @param attrName
     * @return true if the attribute has the case enforced string syntax
     */
    public static boolean isCaseSensitive(String attrName) 
    	throws PolicyAnalysisException {
    	boolean caseSensitive = false;
        
        // get the attribute definition with this name
        SchemaAttribute sa = getSchemaAttribute(attrName);
        
        String syntax = sa.getSyntax();
        // Only an exact match of the syntax string counts as case sensitive. Every other syntax is
        // treated as case insensitive.
        caseSensitive = syntax.equals(CASE_ENFORCED_STRING_SYNTAX);
        return caseSensitive;    
    }
    
    /**
     * Retrieve the non compliance action from the policy enforcement settings
     */
    public static int getNonComplianceAction(Service service )
    	throws ModelCommunicationException,
    		    PolicyAnalysisException {
    	
        int action;
        
        try {
            action = service.getNonComplianceAction();
            // 4 means the global setting of the tenant applies
            if (action == 4) {
                DirectorySystemSearch ds = new DirectorySystemSearch();
                DirectorySystemEntity dse = ds.lookup(service.getTenantDN());
                DirectorySystem d = (DirectorySystem)dse.getDirectoryObject();
                action = d.getNonComplianceAction();
            }
        } 
        catch (ObjectNotFoundException onfe) {
            traceLogger.exception(
            		Level.DEBUG_MAX,
            		StaticUtils.CLASS_NAME,
                    "getNonComplianceAction",
                    onfe);
            // The message takes no parameters, so the inserts array is empty.
            Object[] inserts = {};
            throw new PolicyAnalysisException(
            		"com.ibm.itim.policy.dynanalysis.GLOBAL_COMPLIANCE_SETTING_NOT_FOUND_ERROR", 
        			inserts,
        			onfe);            
        }
        return action;
    }
    
    /**
     * Checks to see if an account for a person exists on a service
     * @param personEntity
     * @param serviceEntity
     * @param personAccountActions
     * @return true if the person owns at least one account on the service
     * @throws PolicyAnalysisException 
     */
    static boolean accountExists(PersonEntity personEntity,
						    		 ServiceEntity serviceEntity,
						    		 PersonAccountActions personAccountActions) 
	    	throws PolicyAnalysisException,
	    		   ModelCommunicationException,
	    		   PartialResultsException {
    	
        // The search is limited to accounts on this one service.
        AccountTable accTable = new AccountTable(serviceEntity);
    	SearchResults accounts = null;
    	
    	try {
    		accounts = accTable.getByOwner(personEntity.getDistinguishedName());
    	}
        catch (ObjectNotFoundException onfe) {
            
            traceLogger.exception(
            		Level.DEBUG_MAX,
            		StaticUtils.CLASS_NAME,
            		"accountExists",
                    onfe);
            
            // build the new account error entry
            AccountAnalysisError aae = new AccountAnalysisError();
            // Passing a null account sets only the owner and service fields. Account DN, uid and
            // status stay unset in the error entry.
            AccountDescription accountDescription = StaticUtils.getAccountDescription(null, serviceEntity, personEntity) ;
            aae.setAccountDescription(accountDescription);
            EntityError accntError = new EntityError();
            accntError.setException(onfe);
            accntError.setEntityType(PolicyAnalysisDBConstants.ERROR_ENTITY_TYPE.ACCOUNT);
            accntError.setEntityErrorType(PolicyAnalysisDBConstants.ERROR_ERROR_TYPE.ENTITY_NOT_FOUND_ERROR);
            aae.setAccountError(accntError);

            if ( personAccountActions == null ) {
            	personAccountActions = new PersonAccountActions();
            }
            // The error is added to the actions object before the log entry, and the method then
            // continues to the false result instead of throwing.
            personAccountActions.addAccountError(aae);
        
            // The person DN is the only insert in the logged message.
            messageLogger.logError(StaticUtils.CLASS_NAME,
            		"accountExists",
            		"com.ibm.itim.policy.dynanalysis.PERSON_NOT_FOUND_ERROR",
            		personEntity.getDistinguishedName().toString());
        }
    	
    	// Returns false both when the owner lookup failed, leaving accounts null, and when the
    	// search found nothing. A lookup failure is therefore reported as "no account", with the
    	// error recorded separately.
    	return accounts != null && !accounts.isEmpty();
    }
}
