/*
 * Serves join directive data for the UI and saves changes to it. Each public method first verifies
 * the signed token with PlatformSigner and then hands off to a private overload. Reads walk a
 * tenant's service profiles and the schema attributes of each account class. For each attribute
 * they look for a directory entry first and fall back to JoinDirectiveCache when none is found.
 * modify also requires a system admin, then either updates an entry named by a non-empty DN or
 * creates one under the caller's tenant, auditing both cases. getAll, getByService and modify log
 * failures and rethrow them as AppProcessingException using the caught exception's message id and
 * tokens.
 */
package com.ibm.itim.apps.ejb.policy;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.SystemConfigEventInfo;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.policy.JoinDirective;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveCache;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveEntity;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveFactory;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveSearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.schema.AttributeConstraint;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.AttributeSyntaxIdFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JoinDirectiveManagerBean is a session bean that provides join directive attribute
 * information for the UI.
 */

@SuppressWarnings( { "unchecked", "nls" })
public class JoinDirectiveManagerBean extends SessionBeanBase {
    // Used as the logger name and as the source class in every call the logging helpers make.
    private static final String CLASS_NAME = JoinDirectiveManagerBean.class
            .getName();
    private static final PDLogger traceLogger = JLogUtil
            .getTraceLogger(CLASS_NAME);
    // Only auditSetJoinDirectiveEvent uses this field; logWarn declares a local of the same name
    // that shadows it.
    private SystemLog messageLogger = SystemLog.getInstance();

    // Nothing to set up per instance, because the loggers come from field initializers.
    public void ejbCreate() {
    }

    /**
     * @param signedToken
     * @param tenantDN
     * @return Map
     * @throws AppProcessingException An error occurred.
     * 
     * Gets the join directive attributes for the given tenant.
     */
    public Map getAll(AuthenticationObject signedToken, String tenantDN)
            throws AppProcessingException, RemoteException,
            ApplicationException {
        PlatformSigner ps = new PlatformSigner();
        // Verification runs before any directory read, so a token rejected here reaches no lookup.
        ps.verify(signedToken);
        return getAll(tenantDN);
    }

    /**
     * @param signedToken
     * @param jdi
     * @return JoinDirectiveInfo  The saved join directive, with its DN set.
     * @throws AppProcessingException  An error occurred.
     * @throws EnroleAuthorizationException    The requestor isn't authorized to make this change.
     * @throws RemoteException 
     */
    public JoinDirectiveInfo modify(AuthenticationObject signedToken,
            JoinDirectiveInfo jdi) throws AppProcessingException,
            EnroleAuthorizationException, RemoteException,
            ApplicationException {

        PlatformSigner ps = new PlatformSigner();
        ps.verify(signedToken);
        // Both checks sit outside the try, so an EnroleAuthorizationException reaches the caller
        // unchanged rather than being wrapped in AppProcessingException.
        checkAuthorization(signedToken);

        // Details are in the directory, get the entities
        try {
            JoinDirective joinDirective = null;
            JoinDirectiveEntity jdEntity = null;

            DistinguishedName jdDN = jdi.getDN();

            // A DN counts only when it is non-null and its string form is non-empty; a
            // JoinDirectiveInfo whose DN was never set, or is set to "", takes the create branch.
            if (jdDN != null && jdDN.getAsString().length() > 0)
            {
            	//join directive exists in ITIM directory
            	jdEntity = new JoinDirectiveSearch().lookup(jdDN);
            	// The stored directive is edited in place with the five fields taken from jdi and
            	// written back, so its tenant and DN stay as they were in the directory.
            	joinDirective = (JoinDirective) jdEntity.getDirectoryObject();
            	joinDirective.setAttributeName(jdi.getAttributeName());
            	joinDirective.setDescription(jdi.getDescription());
            	joinDirective.setDirectiveType(jdi.getDirectiveType());
            	joinDirective.setPrecedenceSequence(jdi.getPrecedenceSequence());
            	joinDirective.setCustomData(jdi.getCustomData());
            	jdEntity.update(joinDirective);
            	// Runs only after update returns, so a failed write produces no audit record and
            	// ends in the catch below.
            	auditSetJoinDirectiveEvent(signedToken, jdi);
            }
            else
            {
            	// join directive has never existed previously in ITIM directory
            	DistinguishedName tenantDN = signedToken.getTenantDN();

            	CompoundDN orgTreeContext = new CompoundDN(tenantDN);

            	joinDirective = new JoinDirective(jdi.getAttributeName(),
            			jdi.getDescription(), jdi.getDirectiveType(),
            			jdi.getPrecedenceSequence(), jdi.getCustomData());
            	jdEntity = new JoinDirectiveFactory().create(orgTreeContext,
            			joinDirective);
            	JoinDirective newJD = (JoinDirective) jdEntity
            	.getDirectoryObject();
            	// The DN is read back from the created entity, so both the returned object and the
            	// audit record carry the DN the directory assigned.
            	jdi.setDN(newJD.getDistinguishedName());
            	auditSetJoinDirectiveEvent(signedToken, jdi);
            }
            // Returns the caller's own jdi instance, which the create path has changed by setting
            // its DN.
            return jdi;
        }
        catch (Exception ex)
        {
            // Any lookup, update or create failure lands here; audit failures never do, because
            // the audit method catches its own.
            logErrorAndTraceException("modify", ex, null);
            StandardExceptionParameters sep = new StandardExceptionParameters(
                    ex);
            throw new AppProcessingException(sep.getMessageId(), sep.getTokens());
        }
    }

    /**
     * auditSetJoinDirectiveEvent auditing privilege rule creates and modify
     * 
     * @param signedToken
     * @param jdi
     */
    private void auditSetJoinDirectiveEvent(
            AuthenticationObject signedToken, JoinDirectiveInfo jdi)
    {
		// Declared outside the try so the error message below can name the attribute; it stays
		// null if getAttributeName itself throws.
		String attrName = null;
    	try {
    		attrName = jdi.getAttributeName();
        	// An event is built and recorded only when auditing is enabled for this category, type
        	// and action; otherwise the method does nothing.
        	if (AuditLog.isEventAuditable("ITIMConfiguration",
    				"JoinDirective/PrivilegeRule", "Modify"))
        	{
                SystemConfigEventInfo configEventInfo = new SystemConfigEventInfo();
                // Calls toString on the directive DN and on the token's tenant and user DNs, so a
                // null among them throws inside the try.
                configEventInfo.setJoinDirectiveEvent(jdi.getAttributeName(), jdi.getDN().toString(),
                		signedToken.getTenantId(), signedToken.getTenantDN().toString(),
                		signedToken.getUserId(), signedToken.getUserDN().toString());
                AuditLog auditLog = AuditLog.getInstance();
                auditLog.auditEvent(configEventInfo);
        	}
		} catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, this,
                    "auditSetJoinDirectiveEvent", e);
			String event = "Modify " + "JoinDirective/PrivilegeRule";
			String[] params = { event, "ITIMConfiguration", attrName};
			messageLogger.logError(this, "auditSetJoinDirectiveEvent",
					"com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
		}

    }

    /**
     * @param signedToken
     * @param tenantDN
     * @return
     * @throws AppProcessingException
     * 
     * Gets the join directive attributes for the given tenant and the specified service.
     */
    public Map getByService(AuthenticationObject signedToken, String tenantDN,
            String serviceName) throws AppProcessingException,
            RemoteException, ApplicationException {
        PlatformSigner ps = new PlatformSigner();
        ps.verify(signedToken);
        // Same verify-then-delegate pattern as getAll, with the service name passed through.
        return getByService(tenantDN, serviceName);
    }

    /**
     * @param signedToken
     * @param attributeName
     * @return
     * 
     * Gets the list of allowable values for an attribute from its schema
     * constraint.
     */
    public Map getAllowableValues(AuthenticationObject signedToken,
            String attributeName) throws RemoteException,
            ApplicationException {
        PlatformSigner ps = new PlatformSigner();
        ps.verify(signedToken);

        // Unlike the other entry points this one does not declare AppProcessingException, because
        // the private overload returns null instead of throwing.
        return getAllowableValues(attributeName);
    }

    /**
     * @param tenantDN
     * @return Map  Contains all the join directive attributes for the given tenant
     * including those for each service.
     * 
     * Gets all the join directive attributes for the given organization.
     */
    private Map getAll(String tenantDN) throws AppProcessingException {
        try {
            logDebug("getAll", "getAll() for tenant: " + tenantDN);
            // Collects every profile in the "Service" category under the tenant DN.
            Collection col = ProfileLocator.getProfileByCategory(
                    stringToDN(tenantDN), "Service");
            Map result = new HashMap();
            LDAPSchema ldapSchema = new LDAPSchema();

            // search the directory for all join directives of all the service
            // profiles
            for (Iterator serviceIter = col.iterator(); serviceIter.hasNext();)
            {
                ServiceProfile spi = (ServiceProfile) serviceIter.next();
                String customAccountClass = spi.getAccountClass();
                String serviceProfileName = spi.getName();
                // only services with an account class have attributes
                if (customAccountClass != null
                        && customAccountClass.length() > 0)
                {
                    Collection accountAttributes = ldapSchema
                            .getClassSchemaAttributes(customAccountClass);
                    Map m = new HashMap();
                    // get the information for all the join directive attributes
                    // into map and add to result
                    for (Iterator i = accountAttributes.iterator(); i.hasNext();)
                    {
                        String attributeName = (String) i.next();
                        // The directory is tried first; a null result, whether from no entry or a
                        // communication error, falls through to the cache keyed by the tenant DN
                        // string.
                        JoinDirectiveInfo info = getJdInfoFromDirectory(
                                stringToDN(tenantDN), attributeName,
                                serviceProfileName);
                        if (info == null)
                        {
                            info = JoinDirectiveCache.getInstance()
                                    .getJoinDirective(tenantDN, attributeName);
                        }

                        m.put(attributeName, info);
                    }
                    // Result keys are attribute names only, so when two services share an
                    // attribute the entry from the service iterated later replaces the earlier
                    // one. For example, if services A and B both have "x" and B comes second,
                    // result holds B's info for "x".
                    result.putAll(m);
                }
            }

            return result;
        }
        catch (Exception ex)
        {
            logErrorAndTraceException("getAll", ex, null);
            StandardExceptionParameters sep = new StandardExceptionParameters(
                    ex);
            throw new AppProcessingException(sep.getMessageId(), sep.getTokens());
        }
    }

    // The lookup uses only the tenant and the attribute name; serviceProfileName is just copied
    // onto the returned info. A not-found entry is logged at debug level and a communication error
    // as an error, and both return null so callers use the cache. SchemaException and runtime
    // exceptions propagate.
    private JoinDirectiveInfo getJdInfoFromDirectory(
            DistinguishedName tenantDN, String attributeName,
            String serviceProfileName) throws SchemaException {
        JoinDirectiveEntity jdEntity = null;
        try
        {
            jdEntity = new JoinDirectiveSearch().lookup(new CompoundDN(tenantDN), attributeName);
        }
        catch (ObjectNotFoundException e)
        {
            logDebug("getJdInfoFromDirectory", e.getMessage());
        }
        catch (ModelCommunicationException e)
        {
            logErrorAndTraceException("getJdInfoFromDirectory", e, null);
        }

        if (jdEntity == null)
        {
            return null;
        }

        JoinDirective jd = (JoinDirective) jdEntity.getDirectoryObject();
        LDAPSchema ls = new LDAPSchema();
        SchemaAttribute sa = ls.getAttributeSchema(attributeName);
        AttributeConstraint constraint = sa.getConstraint();

        boolean bSingleValued = sa.isSingleValued();
        // The data type from the attribute's constraint takes precedence; the raw schema syntax is
        // used only when there is no constraint.
        String attributeSyntax = "";
        if (constraint != null)
        {
            attributeSyntax = constraint.getDataType();
        }
        else
        {
            attributeSyntax = sa.getSyntax();
        }

        String attributeSchemaType = null;
        // Single-valued attributes get a type from their syntax id. Generalized time and numeric
        // string share NUMERIC_STRING, and any unlisted syntax becomes STRING. Every multi-valued
        // attribute becomes MULTIVALUED whatever its syntax.
        if (bSingleValued)
        {
            // map the syntax id to the schema type shown in the UI
            switch (AttributeSyntaxIdFactory.getSyntaxId(attributeSyntax))
            {
            case AttributeSyntaxIdFactory.BIT_STRING_SYNTAX_ID:
                attributeSchemaType = "SINGLEVALUED_BITSTRING";
                break;
            case AttributeSyntaxIdFactory.BOOLEAN_SYNTAX_ID:
                attributeSchemaType = "SINGLEVALUED_BOOLEAN";
                break;
            case AttributeSyntaxIdFactory.INTEGER_SYNTAX_ID:
                attributeSchemaType = "SINGLEVALUED_NUMERIC";
                break;
            case AttributeSyntaxIdFactory.GENERALIZED_TIME_SYNTAX_ID:
            case AttributeSyntaxIdFactory.NUMERIC_STRING_SYNTAX_ID:
                attributeSchemaType = "SINGLEVALUED_NUMERIC_STRING";
                break;
            default:
                attributeSchemaType = "SINGLEVALUED_STRING";
                break;

            }
        }
        else
        {
            attributeSchemaType = "MULTIVALUED";
        }

        JoinDirectiveInfo jdInfo = createJdInfo(jd, attributeSyntax,
                attributeSchemaType, serviceProfileName);
        return jdInfo;
    }

    private JoinDirectiveInfo createJdInfo(JoinDirective jd,
            String attributeSyntax, String attributeSchemaType,
            String serviceProfileName) {
        // The tenant comes from the stored directive, not from the caller. The DN is copied so
        // that the info can be passed back to modify and take its update branch.
        JoinDirectiveInfo jdi = new JoinDirectiveInfo(jd.getTenantDN()
                .toString(), jd.getAttributeName(), attributeSyntax,
                attributeSchemaType, serviceProfileName, jd.getDescription(),
                jd.getDirectiveType(), jd.getPrecedenceSequence(), jd
                        .getCustomData());
        jdi.setDN(jd.getDistinguishedName());
        return jdi;
    }

    /**
     * @param tenantDN
     * @return Map  Contains all the join directive attributes for a specified service and the given tenant.
     * 
     * Gets all join directive attributes for a specified service and the given tenant.
     */
    private Map getByService(String tenantDN, String serviceProfileName)
            throws AppProcessingException {

        // Any exception raised while resolving the profile, its class or its attributes, including
        // a null dereference, is caught below and rethrown as AppProcessingException.
        try {
            ServiceProfile sp = (ServiceProfile) ProfileLocator
                    .getProfileByName(stringToDN(tenantDN), serviceProfileName);

            // Unlike getAll, there is no check for an empty account class before the schema
            // lookup.
            String className = sp.getAccountClass();

            LDAPSchema ls = new LDAPSchema();
            Collection attrNameCol = ls.getClassSchemaAttributes(className);

            Map result = new HashMap();

            for (Iterator i = attrNameCol.iterator(); i.hasNext();)
            {
                String attributeName = (String) i.next();
                JoinDirectiveInfo info = getJdInfoFromDirectory(
                        stringToDN(tenantDN), attributeName, serviceProfileName);
                if (info == null)
                {
                    info = JoinDirectiveCache.getInstance().getJoinDirective(
                            tenantDN, attributeName);
                }

                // Only one service is involved, so keys cannot collide across services the way
                // they can in getAll.
                result.put(attributeName, info);
            }

            return result;
        }
        catch (Exception ex)
        {
            logErrorAndTraceException("getByService", ex, null);
            StandardExceptionParameters sep = new StandardExceptionParameters(
                    ex);
            throw new AppProcessingException(sep.getMessageId(), sep.getTokens());
        }
    }

    /**
     * @param attributeName
     * @return Map
     * 
     * Gets the list of allowable values for an attribute from its schema
     * constraint.
     */
    private Map getAllowableValues(String attributeName) {
        // Returns the constraint's enumerations map. It returns null when the attribute has no
        // constraint, or when a SchemaException occurs, which is logged first.
        Map allowableValuesMap = null;
        try {
            LDAPSchema ldapSchema = new LDAPSchema();

            SchemaAttribute schemaAttribute = ldapSchema
                    .getAttributeSchema(attributeName);
            AttributeConstraint attributeConstraint = schemaAttribute
                    .getConstraint();
            if (attributeConstraint == null) {
                return null;
            }
            allowableValuesMap = attributeConstraint.getEnumerations();
        }
        catch (SchemaException e) {
            logErrorAndTraceException("getAllowableValues", e, null);
        }
        return allowableValuesMap;

    }

    /**
     * Check that the requestor is a System Admin
     * 
     * @param signedToken
     * @throws EnroleAuthorizationException  The requestor is not authorized.
     */
    private void checkAuthorization(AuthenticationObject signedToken)
            throws EnroleAuthorizationException {
        // Only a system admin passes. The three directory failures are each logged and become a
        // bare EnroleAuthorizationException, so the caller cannot tell a missing user from an
        // outage. A non-admin is rejected without any logging.
        try {
            // get the system user object associated with user
            SystemUserEntity systemUser = new SystemUserSearch()
                    .lookup(signedToken.getUserDN());
            if (!systemUser.isSystemAdmin())
            {
                // not system admin so throw an exception
                throw new EnroleAuthorizationException();
            }
        }
        catch (ObjectNotFoundException onfe)
        {
            logErrorAndTraceException("checkAuthorization", onfe, null);
            throw new EnroleAuthorizationException();
        }
        catch (ModelCommunicationException mce)
        {
            logErrorAndTraceException("checkAuthorization", mce, null);
            throw new EnroleAuthorizationException();
        }
        catch (ModelIntegrityException mie)
        {
            logErrorAndTraceException("checkAuthorization", mie, null);
            throw new EnroleAuthorizationException();
        }

    }

    // *** Utility methods *** //

    private DistinguishedName stringToDN(String dnStr) {
        return new DistinguishedName(dnStr);
    }

    private void logError(String methodName, Exception e) {
        // Writes the error through StandardExceptionParameters under this class name.
        StandardExceptionParameters.logException(CLASS_NAME, methodName, e);
    }

    private void logWarn(String methodName, Exception e) {
        SystemLog messageLogger = SystemLog.getInstance();
        // Turns the exception into a message id and tokens and logs them as a warning under this
        // class name.
        StandardExceptionParameters sep = new StandardExceptionParameters(e);
        messageLogger.logWarning(CLASS_NAME, methodName, sep.getMessageId(), sep
                .getTokens());
    }

    private void traceException(String methodName, Exception e, String message) {
        PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
        // Traces at DEBUG_MIN; every caller in this class passes a null message.
        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e,
                message);
    }

    private void logErrorAndTraceException(String methodName, Exception e,
            String message) {
        // The trace is written before the error message, so the full exception is in the trace log
        // whether or not the error log records it.
        traceException(methodName, e, message);
        logError(methodName, e);
    }

    private void logWarnAndTraceException(String methodName, Exception e,
            String message) {
        traceException(methodName, e, message);
        logWarn(methodName, e);
    }

    private void logDebug(String methodName, String message) {
        PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
        // The level check skips only the text call; callers build their message string before
        // calling in.
        if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, methodName, message);
        }
    }

}
