package com.ibm.itim.policy.join;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.IdentityPolicyAuthority;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.PolicyNotFoundException;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A helper object for generating the pre-generated Provisioning Parameters.
 * This generates the <code>eruid</code> and the script runtime context
 * attribute map.
 */
class ProvisioningParameterPreGenerator
{
    // reference to the service and person
    private ServiceEntity m_service = null;
    private PersonEntity m_person = null;

    // map of attributes that could be pregenerated
    private Map m_pregeneratedAttributes = new HashMap(2);

    // variables used when generating script runtime context
    private Map m_scriptRuntimeContextAttributeMap = new HashMap(2);

    // tracing
    private static final String CLASS_NAME = ProvisioningParameterPreGenerator.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    private static final SystemLog messageLogger = SystemLog.getInstance();

    /**
     * Constructor
     * 
     * @param service the entity object that provides access to the service.
     * @param person the entity object that provides access to the person.
     */
    ProvisioningParameterPreGenerator(ServiceEntity service, PersonEntity person)
    {
        m_service = service;
        m_person = person;
    }

    /**
     * Generates the pre-generated attributes, including the generated
     * UID and the script runtime context.
     * 
     * @param bGenerateUID whether the UID should be generated; otherwise an
     *                     empty <code>eruid</code> is used.
     * @return the generated attributes
     * @throws ScriptEvaluatorException a problem occured during the
     *                                  evaluation of the UID generation script.
     *                                  This usually means there was a problem
     *                                  with the configuration.
     * @throws ModelCommunicationException a problem occured during
     *                                     communication with the database.
     * @throws PolicyAuthorityException the UID could not be generated.
     * @throws PolicyNotFoundException the UID could not be generated.
     */
    Map generate(boolean bGenerateUID) throws ScriptEvaluatorException, ModelCommunicationException, PolicyAuthorityException, PolicyNotFoundException
    {
        AttributeValue av = null;
        if (bGenerateUID) {
            av = generateUID();
        }else {
            // An empty eruid is still stored, so the map and the context always carry an eruid
            // entry.
            av = new AttributeValue("eruid", "");
        }
        m_pregeneratedAttributes.put("eruid", av);
        // The context copies the pre-generated map under the "account" prefix, so eruid must be
        // stored first for "account.eruid" to exist.
        createScriptRuntimeContextAttributeMap();
        // This is the internal map, not a copy; each call replaces the eruid entry in the same
        // map.
        return m_pregeneratedAttributes;
    }

    /**
     * Returns the pre-generated parameters.
     * 
     * @return The pre-generated parameters.
     */
    Map getPregeneratedParameters() {
        // Same map that generate returns; it is empty until generate has run.
        return m_pregeneratedAttributes;
    }
    
    /**
     * Returns the script runtime context.
     * 
     * @return The script runtime context.
     */
    Map getScriptRuntimeContextAttributeMap() throws ModelCommunicationException{
        // Empty until generate has run; each generate call builds a new map, so maps returned
        // earlier keep their old entries.
        return m_scriptRuntimeContextAttributeMap;
    }
    
    /*
     * Generates the UID to use for provisioning.
     * 
     * @return the generated UID
     * @throws ScriptEvaluatorException a problem occured during the
     *                                  evaluation of the UID generation script.
     *                                  This usually means there was a problem
     *                                  with the configuration.
     * @throws PolicyAuthorityException the UID could not be generated.
     * @throws PolicyNotFoundException the UID could not be generated.
     */
    private AttributeValue generateUID() throws ScriptEvaluatorException, PolicyAuthorityException, PolicyNotFoundException
    {
        // use the IdentityPolicyAuthority to generate the UID
        IdentityPolicyAuthority policyAuthority = new IdentityPolicyAuthority();
        // Fallback value: if no policy is found below, this empty string becomes the eruid.
        String uid = "";
        Person person = null;
        String userClass = null;
        person = (Person)m_person.getDirectoryObject();

        // get user class from person
        try
        {
            ObjectProfile profile = m_person.getProfile();
            userClass = profile.getName();
        }
        catch (ModelCommunicationException mce)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findGoverningPolicy", mce);
            // Both lookup failures are rethrown as one PolicyAuthorityException with the
            // processing-error message id, so callers handle a single type.
            throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR", new Object[]
            { mce.getMessage() }, mce);
        }
        catch (ObjectNotFoundException onfe)
        {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findGoverningPolicy", onfe);
            throw new PolicyAuthorityException("com.ibm.itim.policy.PolicyAuthority.PROCESSING_ERROR", new Object[]
            { onfe.getMessage() }, onfe);
        }

        try
        {
            uid = policyAuthority.generateUID(person, userClass, m_service);
            // The check skips building the trace string when DEBUG_MAX tracing is off.
            if (traceLogger.isLoggable(Level.DEBUG_MAX))
            {
                traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "generateUID", "eruid: " + uid);
            }
        }
        catch (PolicyNotFoundException pnfe)
        {
            // A missing policy is only logged as a warning and not rethrown, so generation goes on
            // with the empty uid.
            messageLogger.logWarning(CLASS_NAME, "generateUID", pnfe.getMessageId());
        }
        AttributeValue av = new AttributeValue("eruid", uid);
        return av;
    }

    /*
     * Builds the script runtime context. This aggregates attributes from the
     * service, person, and pre-generated attributes into a single map.
     */
    private void createScriptRuntimeContextAttributeMap() throws ModelCommunicationException
    {
        // A new map is built on every call instead of clearing the old one.
        m_scriptRuntimeContextAttributeMap = new HashMap();
        // add service attributes
        appendAttributes("service", m_service.getDirectoryObject().getRawAttributes().getMap(),
                m_scriptRuntimeContextAttributeMap);
        // add person attributes
        appendAttributes("person", m_person.getDirectoryObject().getRawAttributes().getMap(),
                m_scriptRuntimeContextAttributeMap);
        // add pre-generated attributes
        appendAttributes("account", m_pregeneratedAttributes, m_scriptRuntimeContextAttributeMap);
    }

    /*
     * Utility method for appending copies of the specified attributes to the
     * map, keyed by the lowercased "prefix.name".
     * 
     * @param attPrefix prefix to add to each of the attributes
     * @param attributes attributes to add to the map
     * @param allAttributes map to add the attributes to
     */
    private static void appendAttributes(String attPrefix, Map attributes, Map allAttributes)
    {
        Iterator iter = attributes.values().iterator();
        while (iter.hasNext())
        {
            AttributeValue av = (AttributeValue) iter.next();
            AttributeValue avnew = (AttributeValue) av.clone();
            // Keys are lowercased, e.g. person attribute "givenName" becomes "person.givenname".
            // Names in one group that differ only by case map to the same key, and the last one
            // iterated wins. The prefixes differ, so groups never overwrite each other.
            allAttributes.put((attPrefix + "." + av.getName()).toLowerCase(), avnew);
        }
    }
    
    /**
     * Turns a checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
     * same message.
     */
    static Class class$(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException cnfe)
        {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }
}
