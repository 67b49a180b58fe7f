/*
 * Session bean that reads and saves privilege rules for the attributes of service account classes.
 * Each rule is stored in the directory under a tenant. The read paths verify the signed token and
 * take the tenant DN from it. They then read the account class's attribute names from the LDAP
 * schema and look up the stored rule for each name, using a default rule of type 1 when none is
 * found. The write path verifies the token, requires a system administrator, and then either
 * updates the rule named by the info's DN or creates a new one under the tenant.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelCreationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.policy.PrivilegeRule;
import com.ibm.itim.dataservices.model.policy.PrivilegeRuleEntity;
import com.ibm.itim.dataservices.model.policy.PrivilegeRuleFactory;
import com.ibm.itim.dataservices.model.policy.PrivilegeRuleSearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Provides methods to manage Privilege Rules
 * @see    com.ibm.itim.dataservices.model.policy.PrivilegeRule
 * @see com.ibm.itim.apps.ejb.policy.PrivilegeRuleManagerHome
 */
public class PrivilegeRuleManagerBean extends SessionBeanBase {
    
    /**
     * Trace logger for this class, assigned once in the static initializer; every tracing call in
     * the instance methods reads it, so the initializer must have run before any method is
     * invoked.
     */
    private static PDLogger traceLogger;
    /**
     * Fully qualified name of this class, set in the static initializer and passed by the logging
     * helpers to the message and trace loggers as the source name.
     */
    private static final String CLASS_NAME;
    
    public void ejbCreate() {}
    
    /** 
     * @see com.ibm.itim.apps.ejb.policy.PrivilegeRuleManager#addRule
     */
    public void addRule(AuthenticationObject signedToken, PrivilegeRule pRule) throws RemoteException,
            AuthorizationException, ApplicationException {

    }
    
    /**
     * Copies the attribute name, type and precedence sequence of a directory rule into a new
     * PrivilegeRuleInfo and carries over the rule's DN. If that DN is non-empty, passing this info
     * back to modifyRule takes its update branch for the same entry.
     */
    private PrivilegeRuleInfo convertToPrivilegeRuleInfo(PrivilegeRule pr) {
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, this, "convertToPrivilegeRuleInfo()", "ENTERED convertToPrivilegeRuleInfo()");            
        }
        
        PrivilegeRuleInfo pri = new PrivilegeRuleInfo(pr.getAttributeName(), pr.getType(), pr.getPrecedenceSequence());
        pri.setDN(pr.getDistinguishedName());
        
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, this, "convertToPrivilegeRuleInfo()", "EXITED convertToPrivilegeRuleInfo()");            
        }
        return pri;
    }
    
    /**
     * Builds the entry used when the directory holds no rule for an attribute, with type 1 and a
     * null precedence sequence; setDN is not called here. For example, attribute "mail" yields
     * name "mail", type 1 and precedence null.
     */
    private PrivilegeRuleInfo createDefaultPrivilegeRuleInfo(String attributeName) {
        if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, this, "createDefaultPrivilegeRule()", "ENTERED createDefaultPrivilegeRule()");            
        }
        
        PrivilegeRuleInfo pri = new PrivilegeRuleInfo(attributeName, 1, null);
        
        if(traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, this, "createDefaultPrivilegeRule()", "EXITED createDefaultPrivilegeRule()");
        }
        
        return pri;
    }
    
    /**
     * Throws an EnroleAuthorizationException if the user represented by the
     * signedToken does not have administrative privileges.
     * 
     * @param signedToken
     * @throws EnroleAuthorizationException
     */
    private void checkAuthorization(AuthenticationObject signedToken) throws EnroleAuthorizationException {
        // authorization
        try {
            // The system user is looked up by the token's user DN. A not-found, communication or
            // integrity failure is logged and turned into the same authorization exception as a
            // user who is not a system admin, so callers cannot tell these cases apart.
            SystemUserEntity systemUser = new SystemUserSearch().lookup(signedToken.getUserDN());
                        
            if (!systemUser.isSystemAdmin()) {
                throw new EnroleAuthorizationException();
            }
        } catch (ObjectNotFoundException e) {
            logErrorAndTraceException("checkAuthorization", e, null);
            throw new EnroleAuthorizationException();
        } catch (ModelCommunicationException e) {
            logErrorAndTraceException("checkAuthorization", e, null);
            throw new EnroleAuthorizationException();
        } catch (ModelIntegrityException e) {
            logErrorAndTraceException("checkAuthorization", e, null);
            throw new EnroleAuthorizationException();
        }        
    }    
    
    /**
     * @see com.ibm.itim.apps.ejb.policy.PrivilegeRuleManager#getAll(AuthenticationObject)
     */
    public Map getAll(AuthenticationObject signedToken) throws RemoteException,
            ApplicationException {
        
        // The token is verified before its tenant DN is read and used to scope all of the
        // directory lookups below.
        PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken);
        
        String tenantDN = signedToken.getTenantDN().getAsString();
        Map rules = getAll(tenantDN);
        
        traceLogger.text(Level.DEBUG_MAX, this, "getAll(AuthenticationObject)", "EXITED getAll(AuthenticationObject)");
        
        return rules;
    }
    
    /**
     * Retrieves all Privilege Rules from the directory. 
     * @param tenantDN
     * @return a HashMap containing String -> PrivilegeRuleInfo key-value pairs.
     * @throws ApplicationException if a SchemaException occurs.
     */
    public Map getAll(String tenantDN) throws ApplicationException {
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, this, "getAll()", "ENTERED getAll()");
        }
        
        try {            
            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                traceLogger.text(Level.DEBUG_MAX, this, "getAll()", "getAll() for tenant: " + tenantDN);
            }
            // Every service profile of the tenant is read, and the account class of each service
            // contributes its schema attributes to the single merged result.
            Collection col = ProfileLocator.getProfileByCategory(stringToDN(tenantDN), "Service");
            Map result = new HashMap();            
            
            LDAPSchema ldapSchema = new LDAPSchema();
            String attributeName    = null;
            String customAccountClass    = null;
            
            Iterator serviceIter = col.iterator();
            while (serviceIter.hasNext()) {
                ServiceProfile spi = (ServiceProfile)serviceIter.next();
                customAccountClass = spi.getAccountClass(); 
                spi.getName(); 
                
                // Services whose account class is null or empty add nothing to the result.
                if (customAccountClass != null && customAccountClass.length() > 0) {
                    // Attribute names come from the LDAP schema for the class. A SchemaException
                    // here or inside getPrInfoFromDirectory ends the whole call as an
                    // ApplicationException carrying the schema message, so no partial map is
                    // returned.
                    Collection accountAttributes = ldapSchema.getClassSchemaAttributes(customAccountClass);                    
                    
                    // Get the list of attributes from the directory for the custom class
                    Map m = new HashMap();                    
                    
                    for(Iterator i = accountAttributes.iterator(); i.hasNext();) {  
                        attributeName = (String)i.next();
                        
                        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                            traceLogger.text(Level.DEBUG_MAX, this, "getAll()", "in for loop attributeName = " + attributeName);
                        }
                        
                        // The rule is looked up by tenant and attribute name only, not by service,
                        // so an attribute shared by two account classes maps to the same stored
                        // rule. The per-class map m is merged into result with putAll, so a later
                        // service's entry replaces the earlier one under the same key. For
                        // example, classes A and B that both list cn give a single cn entry.
                        PrivilegeRuleInfo info = getPrInfoFromDirectory(stringToDN(tenantDN), attributeName);
                        if (info == null) {
                            info = createDefaultPrivilegeRuleInfo(attributeName);                            
                        }
                        m.put(attributeName, info);                        
                    }  
                    result.putAll(m);  
                }                
            }
            
            
            if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                traceLogger.text(Level.DEBUG_MAX, this, "getAll()", "EXITED getAll()");
            }
            return result;
        } catch(SchemaException e) {                        
            throw new ApplicationException(e.getMessage());
        }        
    }
    
    /** 
     * @see com.ibm.itim.apps.ejb.policy.PrivilegeRuleManager#getByName
     */
    public PrivilegeRule getByName(AuthenticationObject signedToken, String attributeName) throws RemoteException, 
            AuthorizationException, ApplicationException {
        return null;
    }
    
    /**
     * Retrieves the PrivilegeRuleInfo for the attribute in the tenant from the directory.
     * @param tenantDN
     * @param attributeName
     * @return a PrivilegeRuleInfo.
     * @throws SchemaException if schema can't be read.
     */
     private PrivilegeRuleInfo getPrInfoFromDirectory(DistinguishedName tenantDN, String attributeName) throws SchemaException {
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, this, "getPrInfoFromDirectory()", "ENTERED getPrInfoFromDirectory()");            
        }
        
        PrivilegeRuleEntity prEntity = null;
        
        try { 
            // A ModelCommunicationException is logged and swallowed, which leaves prEntity null. A
            // directory communication failure therefore reads the same as a missing rule, and both
            // callers fall back to the default rule. A SchemaException is not caught here and
            // reaches the caller.
            prEntity = new PrivilegeRuleSearch().lookup(new CompoundDN(tenantDN), attributeName);
        } catch (ModelCommunicationException e) {            
            logErrorAndTraceException("getPrInfoFromDirectory()", e, null);
        }
        
        if (prEntity == null) {
            traceLogger.text(Level.DEBUG_MAX, this, "getPrInfoFromDirectory()", "prEntity is null");
            return null;
        }
        
        // The entity wraps the stored directory object; it is cast to PrivilegeRule and converted
        // to the PrivilegeRuleInfo form that the result maps hold.
        PrivilegeRule pr = (PrivilegeRule)prEntity.getDirectoryObject();
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
             traceLogger.text(Level.DEBUG_MAX, this, "getPrInfoFromDirectory()", "pr = " + pr);
        }
        
        PrivilegeRuleInfo prInfo = convertToPrivilegeRuleInfo(pr);
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
             traceLogger.text(Level.DEBUG_MAX, this, "getPrInfoFromDirectory()", "EXITED getPrInfoFromDirectory()");
        }
        
        return prInfo;     
     }
     
     
    /** 
     * @see com.ibm.itim.apps.ejb.policy.PrivilegeRuleManager#getByService
     */
    public Map getByService(AuthenticationObject signedToken, String serviceName) throws RemoteException,
            ApplicationException {
        
        // As in getAll, the token is verified before its tenant DN scopes the profile and rule
        // lookups.
        PlatformSigner signer = new PlatformSigner();
        signer.verify(signedToken);
        
        String tenantDN = signedToken.getTenantDN().getAsString();
        Map rules = getByService(tenantDN, serviceName);
        
        return rules;
    }
    
    /**
     * Retrieves all Privilege rules for the given service
     * @param tenantDN
     * @param serviceProfileName
     * @return an HashMap containing String -> PrivilegeRuleInfo key-value pairs.
     * @throws ApplicationException if schema can't be read.
     */
    public Map getByService(String tenantDN, String serviceProfileName) throws ApplicationException {
        traceLogger.text(Level.DEBUG_MAX, this, "getByService()", "ENTERED getByService()");
        
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, this, "getByService()", "serviceProfileName = " + serviceProfileName);
        }
               
        
        try {             
            // The profile is found by name within the tenant, and only its one account class is
            // used, unlike getAll, which merges the classes of every service.
            ServiceProfile sp = (ServiceProfile)ProfileLocator.getProfileByName(stringToDN(tenantDN), serviceProfileName);
            String className = sp.getAccountClass(); 
            
            Collection attrNameCol = new LDAPSchema().getClassSchemaAttributes(className);
            Map result = new HashMap();
            Iterator i = attrNameCol.iterator();
            PrivilegeRuleInfo info;
            String attributeName;
            
            while (i.hasNext()) {
                attributeName = (String)i.next();
                
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "getByService()", "attributeName = " + attributeName);
                }                
                
                // Uses the same lookup and default fallback as getAll: an attribute with no
                // readable rule gets a type 1 default entry keyed by its name.
                info = getPrInfoFromDirectory(stringToDN(tenantDN), attributeName); 
                
                if (info == null) {                    
                    traceLogger.text(Level.DEBUG_MAX, this, "getByService()", "Couldn't find a PrivilegeRule, creating one.");
                    
                    info = createDefaultPrivilegeRuleInfo(attributeName);   
                }
                
                result.put(attributeName, info);
            }  
            
            traceLogger.text(Level.DEBUG_MAX, this, "getByService()", "EXITED getByService()");
            return result;
            
        } catch(SchemaException e) {
            // The schema failure is traced and written to the message log as a warning, then
            // rethrown as an ApplicationException with its message; getAll rethrows without
            // logging.
            logWarnAndTraceException("getByService()", e, e.getLocalizedMessage());
            throw new ApplicationException(e.getMessage());
        }
    }
    
    
    /** 
     * @see com.ibm.itim.apps.ejb.policy.PrivilegeRuleManager#modifyRule
     */
    public void modifyRule(AuthenticationObject signedToken, PrivilegeRule pRule) throws RemoteException,
            AuthorizationException, ApplicationException {
    
    }
    
    /**
     * Attempts to modify the Privilege Rule for the given PrivilegeRuleInfo object.
     * If the DistinguishedName field of the PrivilegeRuleInfo is equal to the DN of an
     * existing Privilege Rule in the directory than the existing Privilege Rule
     * will be updated. Otherwise a new Privilege Rule will be created.
     * 
     * @throws ApplicationException if a ModelCommunication, ModelCreation, or ObjectNotFound 
     * Exception is throw while trying to add or update the PrivilegeRule.
     * @see com.ibm.itim.apps.ejb.policy.PrivilegeRuleManager#modifyRule
     */
    public PrivilegeRuleInfo modifyRule(AuthenticationObject signedToken, PrivilegeRuleInfo info) throws RemoteException,
            ApplicationException, EnroleAuthorizationException {
        // signature verification
        PlatformSigner signer = new PlatformSigner();
        // The signature is verified first, and then checkAuthorization requires the token's user
        // to be a system admin. Only after both checks pass does any directory write happen.
        signer.verify(signedToken);
        
        checkAuthorization(signedToken);
        
        try {  
            PrivilegeRule existingRule = null;
            PrivilegeRuleEntity prEntity = null;
            
            DistinguishedName prDN = info.getDN(); 
            //Check the DN field, if its not empty then this is a modify for an existing rule,
            //else it's a modify and the rule needs to be created.
            if (prDN != null && prDN.getAsString().length() > 0) {
            
                // modify the object
                prEntity = new PrivilegeRuleSearch().lookup(prDN);
                // The stored rule's name, type and precedence sequence are all overwritten from
                // info and then written back with update; the lookup is by DN alone, so the tenant
                // is not consulted in this branch.
                existingRule = (PrivilegeRule)prEntity.getDirectoryObject();
                
                existingRule.setAttributeName(info.getAttributeName());
                existingRule.setType(info.getPrivilegeType());
                existingRule.setPrecedenceSequence(info.getPrecedenceSequence());
                if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
                    traceLogger.text(Level.DEBUG_MAX, this, "modifyRule()", "Updating existing privilege rule for DN " + prDN.getAsString() 
                        + "\n attributeName = " + existingRule.getAttributeName()
                        + "\n type = " +    existingRule.getType()
                        + "\n Precedence Seq = " + existingRule.getPrecedenceSequence());
                }
                
                //update the privilege rule with the new changes.
                prEntity.update(existingRule);
            } else {
                traceLogger.text(Level.DEBUG_MAX, this, "modifyRule()", "Creating a new Privilege Rule to save.");
                
                // New rules are created under the tenant taken from the token, not from the info.
                // The DN the directory assigns is copied into info, so sending the returned object
                // back updates this rule instead of creating another one.
                DistinguishedName tenantDN = signedToken.getTenantDN();
                CompoundDN orgTreeContext = new CompoundDN(tenantDN);            
                existingRule = new PrivilegeRule(info.getAttributeName(), info.getPrivilegeType(), info.getPrecedenceSequence());
                prEntity = new PrivilegeRuleFactory().create(orgTreeContext, existingRule);
                PrivilegeRule newPR = (PrivilegeRule)prEntity.getDirectoryObject();
                info.setDN(newPR.getDistinguishedName());
            }            
        } catch (ModelCommunicationException e) {            
            logErrorAndTraceException("modify", e, null);
            // Each of the three model failures is traced and logged, then rethrown as an
            // ApplicationException built from the message id and tokens extracted from the
            // original exception.
            StandardExceptionParameters sep = new StandardExceptionParameters(e);            
            throw new ApplicationException(sep.getMessageId(), sep.getTokens());
        } catch (ModelCreationException e) {            
            logErrorAndTraceException("modify", e, null); 
            StandardExceptionParameters sep = new StandardExceptionParameters(e);            
            throw new ApplicationException(sep.getMessageId(), sep.getTokens());
        } catch (ObjectNotFoundException e) {            
            logErrorAndTraceException("modify", e, null);   
            StandardExceptionParameters sep = new StandardExceptionParameters(e);            
            throw new ApplicationException(sep.getMessageId(), sep.getTokens());
        }
        
        // The same info object passed in is returned; it is changed only by setDN in the create
        // branch.
        return info;
    }
    
    
    /**
     * Writes the exception to the message log under this class's name through
     * StandardExceptionParameters.
     */
    private void logError(String methodName, Exception e) {        
        StandardExceptionParameters.logException(CLASS_NAME, methodName, e);
    }
    
    /**
     * Logs at warning level, using the message id and tokens that StandardExceptionParameters
     * extracts from the exception.
     */
    private void logWarn(String methodName, Exception e) {
        SystemLog messageLogger = SystemLog.getInstance();
        StandardExceptionParameters sep = new StandardExceptionParameters(e);
        messageLogger.logWarning(CLASS_NAME, methodName, sep.getMessageId(), sep.getTokens());
    }
    
    /**
     * Traces the exception and the optional message at DEBUG_MIN without an isLoggable check,
     * unlike the DEBUG_MAX text traces elsewhere.
     */
    private void traceException(String methodName, Exception e, String message) {
        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e, message);                
    }
    
    /**
     * Traces first and then writes to the message log; the callers in this class pass a null
     * message.
     */
    private void logErrorAndTraceException(String methodName, Exception e, String message) {
        traceException(methodName, e, message);
        logError(methodName, e);
    }
    
    /**
     * Warning variant of the pair above, used by getByService for schema failures.
     */
    private void logWarnAndTraceException(String methodName, Exception e, String message) {
        traceException(methodName, e, message);
        logWarn(methodName, e);
    }
    
    private void logDebug(String methodName, String message) {
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, methodName, message);     
        }
    }
    
    
    
    /** 
     * @see com.ibm.itim.apps.ejb.policy.PrivilegeRuleManager#removeRule
     */
    public void removeRule(AuthenticationObject signedToken, DistinguishedName pRuleDN) throws RemoteException,
            AuthorizationException, ApplicationException {
        
    }    
    
    /**
     * Converts a String representation of a DistinguishedName to a DistinguishedName
     * @param dnStr the string representation.
     * @return DistinguishedName representation of the String dnStr.
     */
    private DistinguishedName stringToDN(String dnStr) {
        // A new DN object is built on each call; getAll and getByService call this once per
        // attribute as well as for the profile lookup.
        DistinguishedName dn = new DistinguishedName(dnStr);
        return dn;
    }  
    /**
     * Holds this class once it has been resolved, so the second expression in the static
     * initializer reuses it instead of loading the class by name again.
     */
    static Class cachedClass;
    
    static
    {
        // On first evaluation cachedClass is null, so the class is loaded by name and stored. The
        // CLASS_NAME expression that follows then finds it set and only calls getName, which gives
        // "com.ibm.itim.apps.ejb.policy.PrivilegeRuleManagerBean".
        traceLogger = JLogUtil.getTraceLogger(cachedClass == null ? (cachedClass = classForName("com.ibm.itim.apps.ejb.policy.PrivilegeRuleManagerBean")) : cachedClass);
        CLASS_NAME = (cachedClass == null ? (cachedClass = classForName("com.ibm.itim.apps.ejb.policy.PrivilegeRuleManagerBean")) : cachedClass).getName();
    }    
    
    /**
     * Loads a class by name and turns the checked ClassNotFoundException into a
     * NoClassDefFoundError, which is unchecked, so the helper can be called inside the static
     * initializer's field expressions.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
