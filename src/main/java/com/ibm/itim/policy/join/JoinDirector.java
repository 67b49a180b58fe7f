package com.ibm.itim.policy.join;

import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.dit.DITLayoutManager;
import com.ibm.itim.dataservices.dit.NamingAuthority;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.domain.PersonEntity;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveCache;
import com.ibm.itim.dataservices.model.policy.JoinDirectiveInfo;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicyEntity;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.dataservices.schema.SchemaEntryNotFoundException;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.fesiextensions.FESIScriptEvaluator;
import com.ibm.itim.fesiextensions.PolicyJoinRuntimeContext;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.policy.EntitlementInProvisioningPolicy;
import com.ibm.itim.policy.ParameterEvaluationException;
import com.ibm.itim.policy.PolicyAuthorityException;
import com.ibm.itim.policy.PolicyNotFoundException;
import com.ibm.itim.script.ScriptEvaluatorException;
import com.ibm.itim.script.ScriptEvaluatorInterface;
import com.ibm.itim.util.StaticMethods;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.IterationsExceededException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class JoinDirector implements PolicyJoinRuntimeContext
{
  private static final String CLASS_NAME = JoinDirector.class.getName();
  private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
  private static final SystemLog messageLogger = SystemLog.getInstance();

  private PersonEntity m_person = null;
  private ServiceEntity m_service = null;
  private Collection m_policyEntitlementPairs = null;
  private ServiceTarget m_target = null;
  private DistinguishedName m_processDN = null;
  private ScriptEvaluatorInterface m_evaluator = null;
  private ProvisioningParameterEvaluator m_attributeValueEvaluator = null;
  private Entitlement m_entitlement;

  private ProvisioningParameterPreGenerator m_preGenerator = null;
  private Set m_evaluatedAttributes = null;

  private static final String JOIN_CLASS_DEFAULT_PRIORITY = "com.ibm.itim.policy.join.Priority";
  private static final String JOIN_CLASS_DEFAULT_PRECEDENCE_SEQUENCE = "com.ibm.itim.policy.join.PrecedenceSequence";
  private static final String JOIN_CLASS_DEFAULT_BOOLEAN = "com.ibm.itim.policy.join.Boolean";
  private static final String JOIN_CLASS_DEFAULT_BITWISE = "com.ibm.itim.policy.join.Bitwise";
  private static final String JOIN_CLASS_DEFAULT_NUMERIC = "com.ibm.itim.policy.join.Numeric";
  private static final String JOIN_CLASS_DEFAULT_TEXTUAL = "com.ibm.itim.policy.join.Textual";
  private static final String JOIN_CLASS_DEFAULT_MULTIVALUED = "com.ibm.itim.policy.join.Multivalued";

  private static final String JOIN_CLASS_PRECEDENCE_SEQUENCE = "provisioning.policy.join.PrecedenceSequence";
  private static final String JOIN_CLASS_BOOLEAN = "provisioning.policy.join.Boolean";
  private static final String JOIN_CLASS_BITWISE = "provisioning.policy.join.Bitwise";
  private static final String JOIN_CLASS_NUMERIC = "provisioning.policy.join.Numeric";
  private static final String JOIN_CLASS_TEXTUAL = "provisioning.policy.join.Textual";
  private static final String JOIN_CLASS_MULTIVALUED = "provisioning.policy.join.Multivalued";

  private static final String JAVASCRIPT_JOIN_CLASS = "com.ibm.itim.policy.join.JavaScriptJoin";

  protected static final String ENROLEPOLICIES_PROPERTIES = "enrole.policy";
  private static final String FESIEXTENSIONS_PROPERTIES = "fesiextensions.properties";


  // Attributes of an existing account, keyed by attribute name.
  // It aids on the actual attribute joining, to allow the join classes to take into account
  // any existing provisioned accounts. In create mode, this map is empty.
  private Map m_accountAttributes = null;

  // Map to pass to join classes
  private Map m_joinClassAttributeMap =
    new HashMap(2);

  private String m_tenantDN = null;

  private boolean uidParameterExists = false;

  public JoinDirector(Collection policyEntitlementPairs, ServiceEntity service, PersonEntity person)
  {
    this(policyEntitlementPairs, service, person, null);
  }


  public JoinDirector(Collection policyEntitlementPairs, ServiceEntity service, PersonEntity person,
                      Map accountAttributes)
  {
    // Copied into a TreeSet so every loop over the pairs runs in the pairs' natural order; the
    // first pair in that order supplies the target and process DN, and join classes see
    // contributors in that order. The pair type must therefore be mutually comparable, and pairs
    // that compare equal collapse into one.
    m_policyEntitlementPairs = new TreeSet(policyEntitlementPairs);
    m_service = service;
    m_person = person;

    m_preGenerator = new ProvisioningParameterPreGenerator(m_service, m_person);

    if (accountAttributes != null) {
      m_accountAttributes = accountAttributes;
    } else {
      m_accountAttributes = new HashMap(0);
    }
  }



  public Entitlement combineEntitlements()
    throws ModelCommunicationException,
      SchemaEntryNotFoundException, SchemaException,
      PolicyAuthorityException, IterationsExceededException, ParameterEvaluationException, ScriptEvaluatorException
  {
    // tenant dn for join dir cache
    NamingAuthority na = DITLayoutManager.getInstance().getLayout().getNamingAuthority();
    DistinguishedName tenantDistName = na.getTenantDN(m_person.getDistinguishedName());

    m_tenantDN = tenantDistName.toString();

    // evaluator
    m_evaluator = new FESIScriptEvaluator(FESIEXTENSIONS_PROPERTIES, "fesi.extension.ProvisioningPolicy");
    m_evaluator.setContextItem("rootDN", tenantDistName);

    m_attributeValueEvaluator = new ProvisioningParameterEvaluator(m_evaluator);

    // Create the map of [ATTR] -> [POLICY_ENTIT_PAIRs]
    // attributeEntitlementMap = who's got that attribute and how important is it?
    Map attributeEntitlementMap = createAttributePolicyMap();

    // join into this aggregate set
    ProvisioningParameters padi = m_entitlement.getProvisioningParameters();
    Set joinedParams = padi.getParameterSet();

    //find out if we're joining attributes for an existing account
    boolean isNewAccountEvaluation = true; //assume new account evaluation
    // An empty account map is taken to mean account creation; any non-empty map, even one without
    // eruid, switches to existing-account mode.
    if (m_accountAttributes.size() > 0) {
      isNewAccountEvaluation = false;
    }
    Map pregeneratedAttributes = null;
    try {
      pregeneratedAttributes = m_preGenerator.generate(isNewAccountEvaluation);
    } catch (ScriptEvaluatorException see) {
      //rethrow only for entitlements of type 1, otherwise continue without pregenerated attributes
      if(m_entitlement.getType() == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {throw see;}
      pregeneratedAttributes = new HashMap(0);
    } catch (PolicyNotFoundException pnfe) {
      if(m_entitlement.getType() == Entitlement.ENTITLEMENT_TYPE_REQUIRED){
        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "combineEntitlements", pnfe);
        // For type 1 a missing policy becomes a PolicyAuthorityException that keeps the original
        // message id and tokens; other types log a warning and continue as if nothing was
        // pregenerated.
        throw new PolicyAuthorityException(pnfe.getMessageId(), pnfe.getTokens(), pnfe);
      } else {
        messageLogger.logWarning(CLASS_NAME, "combineEntitlements", pnfe.getMessageId());
        pregeneratedAttributes = new HashMap(0);
      }
    }


    // where we store which attributes have been evaluated
    // so we don't have to evaluate duplicates
    m_evaluatedAttributes = new HashSet(pregeneratedAttributes.size());

    //get user's id attribute
    AttributeValue uidAV = (AttributeValue) pregeneratedAttributes.get("eruid");
    if (uidAV == null) {
      uidAV = (AttributeValue) m_accountAttributes.get("eruid");
    }

    //eruid is an important value to join... it can't be changed!
    //set the eruid to the single value in the accountAttributesMap
    if (!isNewAccountEvaluation) {
      // For an existing account the eruid is forced back to the stored account value, so a
      // regenerated uid never renames the account. This assumes the account map holds an "eruid"
      // entry; if it is absent, or uidAV is still null, this line throws a NullPointerException.
      uidAV.setSingleValue(((AttributeValue) m_accountAttributes.get("eruid")).getSingleValue());
    }

    // join script context
    m_evaluator.createScriptObject("subject", m_person);
    m_evaluator.createScriptObject("service", m_service);
    m_evaluator.createScriptObject("parameters", pregeneratedAttributes);
    if (isNewAccountEvaluation) {
      // Scripts tell creation and modification apart through reason: 0 for a new account, 1 for an
      // existing one.
      m_evaluator.createScriptObject("reason", new Integer(0));
    } else {
      m_evaluator.createScriptObject("reason", new Integer(1));
    }
    //load account attributes and their key value as set by the preGenerator
    Map allAttributes = m_preGenerator.getScriptRuntimeContextAttributeMap();

    if (!isNewAccountEvaluation) {
      //If this is an existing account, keep its eruid
      AttributeValue av = (AttributeValue) allAttributes.get("account." + "eruid".toLowerCase());
      av.setSingleValue(((AttributeValue) m_accountAttributes.get("eruid")).getSingleValue());
    }

    m_evaluator.setContextItem("ATTRIBUTES", allAttributes);

    // evaluate String parameter value expressions
    // for pregenerated attributes
    evaluateParametersForPregeneratedAttributes(pregeneratedAttributes.keySet());
    // Now handle the pregenerated values...
    // first join into the pre-generated attribute values
    // Check for overriding or existing value
    Iterator pregenAttrIter = pregeneratedAttributes.values().iterator();

    boolean traceMax = traceLogger.isLoggable(Level.DEBUG_MAX);
    while (pregenAttrIter.hasNext()) {
      AttributeValue pregenAccountAV = (AttributeValue) pregenAttrIter.next();
      String attName = pregenAccountAV.getName();
      ServiceAttributeParameter sap = null;
      Collection values = null;
      boolean isMandatory = false;

      // is the pre-generated attr ALSO present in the entitlements?
      // Sure, don't just take the generated, join into the ServiceAttributeParameter
      // for the right reconciliation and consideration of overriding values
      if (attributeEntitlementMap.containsKey(attName)) {
        // does the entitlementMap contain it as a mandatory param?
        // careful, preserve the mapping [ATTR] -> [POLICY]
        Map tempAttribMap = new HashMap(1);
        // Wrapping the one attribute in a single-entry map lets joinParameterValues return exactly
        // one parameter, which is why the next line can take the first element.
        tempAttribMap.put(attName, attributeEntitlementMap.get(attName));

        // call join with tempAttributeEntitlement
        // map that only contains the one attribute we're dealing with
        Collection tempJoinedParams = joinParameterValues(tempAttribMap);
        sap = (ServiceAttributeParameter) tempJoinedParams.iterator().next();
        // Is it mandatory?
        if (sap.getEnforcement() == ServiceAttributeParameter.MANDATORY) {
          isMandatory = true;
        }
        // Remove it from the entitlementMap so we don't join again later
        attributeEntitlementMap.remove(attName);
        // add the joined value back in to the parameters that will be returned
        joinedParams.add(sap);
        //get values from joined sap
        values = sap.getParameterValues();
      } else {
        // if not in the attributeEntitlementMap
        // then just construct a ServiceAttributeParameter
        // from the AttributeValue
        values = pregenAccountAV.getValues();
        // need enforcement codes
        int[] enforcements = new int[values.size()];
        // Attributes that no policy mentions get enforcement 2 on every value, so three generated
        // values give {2, 2, 2}.
        for (int i = 0; i < values.size(); i++) {
          enforcements[i] = 2;
        }
        sap = new ServiceAttributeParameter(attName, (List) values, enforcements);
        joinedParams.add(sap);
      }

      //If the attribute is mandatory, use the evaluated value
      //Else look for an existing value in the account
      if (isMandatory) {
        //use calculated values if attribute is mandatory
        values = sap.getParameterValues();
        if (traceMax) {
          traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "combineEntitlements", "Using overriding value for existing account attribute: " + attName + " = " + values);
        }
      } else {
        AttributeValue existingAccountAV = (AttributeValue) m_accountAttributes.get(attName);
        if (existingAccountAV != null) {
          values = existingAccountAV.getValues();
          if (traceMax) {
            traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "combineEntitlements", "Using existing value for existing account attribute: " + attName + " = " + values);
          }
        }
      }
      //update values in new account attribute map with whatever was set above
      pregenAccountAV.setValue(values);

      //Update the pregeneratedAttributes map also since that's what JavaScript reads
      m_evaluator.createScriptObject("parameters", pregeneratedAttributes);
      //update the ATTTRIBUTES map used by JavaScript
      // that was the "account." attributes.
      AttributeValue av = (AttributeValue) allAttributes.get("account." + attName.toLowerCase());
      // Not every pregenerated attribute has an "account." entry in the script context map, so the
      // update is skipped when none is found.
      if (av != null)
        av.setValue(values);
    }

    // Evaluate anything that hasn't
    // been evaluated yet
    evaluateAllParameters();

    // Now join the rest of the attributes that weren't pre-generated
    Collection tempJoinedParams = joinParameterValues(attributeEntitlementMap);
    joinedParams.addAll(tempJoinedParams);

    try {
      ProvisioningParameterPostGenerator postGenerator
        = new ProvisioningParameterPostGenerator(m_service, m_person, m_entitlement);
      // Post-generation runs after all joins so it can work on the fully joined parameters. When
      // iterations are exceeded, only type 1 entitlements fail; other types go on without the
      // generated value.
      postGenerator.generate();
    } catch (IterationsExceededException iee) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "combineEntitlements", iee);
      messageLogger.logWarning(CLASS_NAME, "combineEntitlements", "KEY_TODO");
      if(m_entitlement.getType() == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
        throw iee;
      } //otherwise continue without complex password
    }

    //For an existing account without an eruid policy parameter,
    //remove the eruid from the list of prov params
    if (!isNewAccountEvaluation && !uidParameterExists) {
      ProvisioningParameters params = m_entitlement.getProvisioningParameters();
      params.remove("eruid");
    }


    m_entitlement.setEntitlements(m_policyEntitlementPairs);
    return m_entitlement;
  }


  /**
   * Examines every policy/entitlement pair. Returns MAP that organizes the PolicyEntitPairs
   * by attribute name.
   * @return attributeEntitlementMap, a map of an attribute name (String) to Collection of PolicyEntitPairs
   * that contain the attribute.
   * @exception PolicyAuthorityException
   */
  private Map createAttributePolicyMap()
    throws PolicyAuthorityException, ScriptEvaluatorException
  {
    //
    // these are from entitlement
    // structure: target, processDN, type (not the same thing as bit-flag policy types), and attribute list)
    ProvisioningParameters padi = new ProvisioningParameters();
    padi.setParameters(new ArrayList());
    // The result entitlement is created here, so this method must run before any use of
    // m_entitlement in combineEntitlements.
    m_entitlement = new Entitlement();
    m_entitlement.setProvisioningParameters(padi);

    // attributeEntitlementMap is a map with a List
    // of PolicyEntitPairs per attribute
    // i.e. {[ATTRIBUTE].[PolicyEntitPairs for ATTRIBUTE]}
    Map attributeMap = new HashMap();

    // iterate over the policy/entitlement pairs
    for (Iterator pairsIter = m_policyEntitlementPairs.iterator(); pairsIter.hasNext(); ) {
      EntitlementInProvisioningPolicy pair
        = (EntitlementInProvisioningPolicy) pairsIter.next();

      // write the attributes of this PE
      // to our attribute-indexed map in the
      // order (from TreeSet) of the PEs
      Entitlement pe = pair.getEntitlement();

      ServiceTarget target = pe.getTarget();
      if (m_target == null) {
        // Target and process DN come from the first pair in TreeSet order that has them; later
        // pairs never overwrite them.
        m_target = target;
        m_entitlement.setTarget(m_target);
      }
      // initialize processDN from the first entitlement
      DistinguishedName processDN = pe.getProcessDN();
      if (m_processDN == null) {
        m_processDN = processDN;
        m_entitlement.setProcessDN(m_processDN);
      }

      // type 1 takes precedence over any other type
      int entType = pe.getType();
      // Once any pair is type 1 the combined entitlement stays type 1, whatever order the pairs
      // come in.
      if (entType == Entitlement.ENTITLEMENT_TYPE_REQUIRED) {
        m_entitlement.setType(entType);
      }


      ProvisioningParameters ad = pe.getProvisioningParameters();
      if (ad != null) {
        // write to the map, keyed by [ATTRIB_NAME] object
        // add policy to list
        Collection params = ad.getParameters();

        for (Iterator paramIter = params.iterator(); paramIter.hasNext(); ) {
          ServiceAttributeParameter sap
            = (ServiceAttributeParameter) paramIter.next();
          // parameter name can be namespace.attribName
          String attName = sap.getParameterName();

          // get existing collection for this dupe/join attribute
          // and add our new value;
          // examine that attribute map to choose the joint attribute
          Object obj = attributeMap.get(attName);
          // Each attribute maps to the pairs that define it, in TreeSet order, so join classes see
          // contributors in a stable order. A pair that lists the same name twice is added twice.
          if (obj != null) {
            Collection pairs = (Collection) obj;
            pairs.add(pair);
          } else {
            // first of this kind, add to map
            Collection pairs = new ArrayList();
            pairs.add(pair);
            // entry for new PE set
            attributeMap.put(attName, pairs);
          }

        }

      }
    }

    return attributeMap;
  }



  /**
   * Evaluates the value expressions of every policy parameter that was not
   * already evaluated together with the pregenerated attributes.
   */
  private void evaluateAllParameters()
    throws PolicyAuthorityException, ModelCommunicationException,
      ParameterEvaluationException
  {
    // ensure each polentitpair's attributes have a value, evaluate the String value expression
    for (Iterator pairsIter = m_policyEntitlementPairs.iterator(); pairsIter.hasNext(); ) {
      EntitlementInProvisioningPolicy pair
        = (EntitlementInProvisioningPolicy) pairsIter.next();

      // Iterate over the attributes in the entitlement
      Entitlement pe = pair.getEntitlement();
      ProvisioningPolicyEntity policyEntity = pair.getPolicy();
      ProvisioningParameters params = pe.getProvisioningParameters();

      if (params == null) {
        continue;
      }

      Collection paramsColl = params.getParameters();
      if (paramsColl == null || paramsColl.size() == 0) {
        continue;
      }

      for (Iterator paramsIter = paramsColl.iterator(); paramsIter.hasNext(); ) {
        ServiceAttributeParameter sap = (ServiceAttributeParameter) paramsIter.next();
        String paramName = sap.getParameterName();

        //eruid will be evaluated in all branches at one point or another
        //we need to remember if it exists
        if (paramName.equalsIgnoreCase("eruid")) {
          // The eruid check is case-insensitive and is made even for attributes that were already
          // evaluated, so it sees every policy that names eruid.
          uidParameterExists = true;
        }

        // The evaluated-set check uses the exact parameter name, so a name that differs only in
        // case from a pregenerated key is evaluated again.
        if (!m_evaluatedAttributes.contains(paramName)) {
          try {
            // evaluate each value expression for this attribute
            m_attributeValueEvaluator.evaluate(sap);
          } catch (ParameterEvaluationException pea) {
            // set the info as to which attribute and profile failed.
            pea.setParameterName(paramName);

            // add the policy dn and name
            ProvisioningPolicy policy
              = (ProvisioningPolicy) policyEntity.getDirectoryObject();
            String provisioningPolicyName = policy.getName();
            DistinguishedName provisioningPolicyDN = policy.getDistinguishedName();
            pea.setProvisioningPolicyDN(provisioningPolicyDN);
            pea.setProvisioningPolicyName(provisioningPolicyName);

            // rethrow
            throw pea;
          }
        }
      }
    }
  }


  private String getClassName(String joinTypeKey, String defaultClass)
  {
    String classname = defaultClass;

    try {
      PropertiesManager propertiesManager = PropertiesManager.gInstance();

      // When the property lookup succeeds, its result replaces the default even if it is null; the
      // default only survives an IOException.
      classname = propertiesManager.getProperty(ENROLEPOLICIES_PROPERTIES,
              joinTypeKey);

    } catch (IOException ioe) {
      traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getClassName",
        ioe, "Error reading properties file for join class key: " + joinTypeKey);
      messageLogger.logWarning(CLASS_NAME, "getClassName", "KEY_TODO");
    }

    return classname;
  }


  /*
   * For Custom joins, getCustomClassName extracts the class name from the
   * CustomData.  If the CustomData is JavaScript, return the Generic JavaScript
   * Join class.
   */
  private String getCustomClassName(JoinDirectiveInfo info)
  {
    String classname = JAVASCRIPT_JOIN_CLASS;

    String data = info.getCustomData();

    if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
      traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getCustomClassName", data);
    }

    // The java prefix may appear anywhere in the data, but the class name is always read from just
    // after the prefix length to the first newline. This assumes the data starts with the prefix;
    // data without the prefix selects the JavaScript join.
    if (data.indexOf(JoinDirectiveInfo.PREFIX_JAVA) != -1) {
      int datalength = data.length();
      int newlinetest = data.indexOf("\n");

      int endFileName = -1;
      if (newlinetest == -1) {
        endFileName = datalength;
      } else {
        endFileName = newlinetest;
      }

      classname = data.substring(JoinDirectiveInfo.PREFIX_JAVA.length(), endFileName).trim();
      if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "getCustomClassName", classname);
      }
    } else {
      classname = JAVASCRIPT_JOIN_CLASS;
    }

    return classname;
  }


  private Map createMapForJoinClass(String paramName)
  {
    // With no existing account, the empty (or null) map is returned as is. Otherwise one shared
    // map is reused and cleared on every call, so a join class must not keep it between
    // attributes.
    if (m_accountAttributes == null || m_accountAttributes.size() == 0) {
      // This is a create operation, join classes only need to know
      // the attribute to be joined.
      return m_accountAttributes;
    } else {
      m_joinClassAttributeMap.clear();
      m_joinClassAttributeMap.put("eruid",
        m_accountAttributes.get("eruid"));
      m_joinClassAttributeMap.put(paramName, m_accountAttributes.get(paramName));

      return m_joinClassAttributeMap;
    }
  }


  private Collection joinParameterValues(Map attributeEntitlementMap)
    throws ModelCommunicationException,
      SchemaEntryNotFoundException, SchemaException,
      PolicyAuthorityException
  {

    Collection params = new ArrayList(attributeEntitlementMap.size());

    Iterator mapIter = attributeEntitlementMap.keySet().iterator();
    JoinDirectiveCache cache = JoinDirectiveCache.getInstance();
    JoinClassCache jcc = new JoinClassCache();

    // roll through the attribute map; join each ENROLE_ATTRIBUTE;
    // adds ServiceAttributeParameter to the joinedParams
    while (mapIter.hasNext()) {
      String attName = (String) mapIter.next();

      // Join directives are looked up per tenant, which is why combineEntitlements fills
      // m_tenantDN before any join.
      JoinDirectiveInfo jdi = cache.getJoinDirective(m_tenantDN, attName);
      Collection ents = (Collection) attributeEntitlementMap.get(attName);
      String classname = null;

      int directiveType = jdi.getDirectiveType();
      switch (directiveType) {
      case JoinDirectiveInfo.OR:
      case JoinDirectiveInfo.AND:
        classname = getClassName(JOIN_CLASS_BOOLEAN, JOIN_CLASS_DEFAULT_BOOLEAN);
        break;
      case JoinDirectiveInfo.UNION:
      case JoinDirectiveInfo.INTERSECTION:
        classname = getClassName(JOIN_CLASS_MULTIVALUED, JOIN_CLASS_DEFAULT_MULTIVALUED);
        break;
      case JoinDirectiveInfo.HIGHEST:
      case JoinDirectiveInfo.LOWEST:
      case JoinDirectiveInfo.AVERAGE:
        classname = getClassName(JOIN_CLASS_NUMERIC, JOIN_CLASS_DEFAULT_NUMERIC);
        break;
      case JoinDirectiveInfo.PRECEDENCE_SEQUENCE:
        classname = getClassName(JOIN_CLASS_PRECEDENCE_SEQUENCE, JOIN_CLASS_DEFAULT_PRECEDENCE_SEQUENCE);
        break;
      case JoinDirectiveInfo.BITWISE_OR:
      case JoinDirectiveInfo.BITWISE_AND:
        // Bitwise directives fall back to the Boolean default class when the property lookup
        // fails.
        classname = getClassName(JOIN_CLASS_BITWISE, JOIN_CLASS_DEFAULT_BOOLEAN);
        break;
      case JoinDirectiveInfo.APPEND:
        classname = getClassName(JOIN_CLASS_TEXTUAL, JOIN_CLASS_DEFAULT_TEXTUAL);
        break;
      case JoinDirectiveInfo.CUSTOM: {
        classname = getCustomClassName(jdi);
        break;
      }
      // Unknown directive types go straight to the priority join without a property lookup.
      default:
        classname = JOIN_CLASS_DEFAULT_PRIORITY;
        break;
      }
      JoinInterface joinclass = null;
		// If loading fails, joinclass stays null, and the NullPointerException below is caught by
		// the general handler, which leads to the priority fallback.
		try
		  {
			joinclass = jcc.getInstance(classname);
		  }
		catch (Exception e)
		  {
			traceLogger.exception(Level.DEBUG_MIN,CLASS_NAME,"createMapForJoinClass",e
			                  ,"Join Class could not be loaded: " + classname );
			messageLogger.logError(CLASS_NAME, "createMapForJoinClass", "KEY_TODO");
		  }

      ServiceAttributeParameter param = null;
      try {
        joinclass.setContext(createMapForJoinClass(attName), m_service, m_person);
        param = joinclass.join(ents, jdi);
      } catch (NumberFormatException e) {

        String[] token = {"", attName};
        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createMapForJoinClass", e, "Join Failed on attribute: " + attName + " : " + e.getMessage());
        messageLogger.logWarning(CLASS_NAME, "createMapForJoinClass", "KEY_TODO");
        // A number format error is the only join failure that stops processing; any other
        // exception falls through to the priority join.
        throw new PolicyAuthorityException("com.ibm.itim.policy.NUMBER_FORMAT_ERROR", token, e);
      } catch (Exception e) {
        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createMapForJoinClass", e, "Join Failed on attribute: " + attName + " : " + e.getMessage());
        messageLogger.logWarning(CLASS_NAME, "createMapForJoinClass", "KEY_TODO");
      }

      //If attribute can't be joined, use default joiner
      if (param == null) {
        try {
          joinclass = jcc.getInstance(JOIN_CLASS_DEFAULT_PRIORITY);
        } catch (Exception e) {
          traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "createMapForJoinClass", e);
          messageLogger.logError(CLASS_NAME, "createMapForJoinClass", "KEY_TODO");
        }
        joinclass.setContext(createMapForJoinClass(attName), m_service, m_person);
        param = joinclass.join(ents, jdi);
      }

      if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
        StringBuffer paramBuffer = new StringBuffer();
        paramBuffer.append("Joining <<").append(attName).append(">> ");
        paramBuffer.append(StaticMethods.buildShortClassname(joinclass)).append(", ");
        // Values of protected attributes are masked in trace output.
        paramBuffer.append(ents.size()).append("  ");
        if (StaticMethods.isProtectedAttribute(attName)) {
          paramBuffer.append("*******");
        } else {
          paramBuffer.append(param.getParameterValues());
        }
        traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "createMapForJoinClass", paramBuffer.toString());
      }
      // add the joined values to the return value
      params.add(param);
    }

    return params;
  }



  /**
   * Evaluates the policy parameters of the pregenerated attributes and
   * marks those attributes as evaluated.
   */
  private void evaluateParametersForPregeneratedAttributes(Set pregeneratedAttributes)
    throws ParameterEvaluationException
  {
    for (Iterator iter = m_policyEntitlementPairs.iterator(); iter.hasNext(); ) {
      EntitlementInProvisioningPolicy eiP
        = (EntitlementInProvisioningPolicy) iter.next();
      ProvisioningParameters provParams = eiP.getEntitlement().getProvisioningParameters();

      if (provParams == null) {
        continue;
      }

      Map paramMap = provParams.getParameterMap();
      // iterate over generated attributes
      for (Iterator pregenIter = pregeneratedAttributes.iterator(); pregenIter.hasNext(); ) {
        String attName = (String) pregenIter.next();
        // evaluate any parameterValueSpecifiers for this AttributeValueDescriptor
        ServiceAttributeParameter sap
          = (ServiceAttributeParameter) paramMap.get(attName);
        // Policies that do not define a pregenerated attribute skip its evaluation, but the
        // attribute is still marked as evaluated.
        if (sap != null) {
          try {
            m_attributeValueEvaluator.evaluate(sap);
          } catch (ParameterEvaluationException pea) {
            pea.setParameterName(attName);
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "evaluateParametersForPregeneratedAttributes", pea);
            throw pea;
          }
        }
        //stash attributes so we don't have to evaluate them again
        m_evaluatedAttributes.add(attName);
      }
    }
  }
  }
