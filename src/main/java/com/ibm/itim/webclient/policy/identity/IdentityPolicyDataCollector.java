package com.ibm.itim.webclient.policy.identity;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.policy.IdentityPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.policy.util.PolicyConstants;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Turns posted form fields into an IdentityPolicy and back. The policy fields are instance state,
 * so each instance is meant for one request.
 */
public class IdentityPolicyDataCollector implements IdentityPolicyConstants, PolicyConstants {
    private static final String CLASS_NAME = IdentityPolicyDataCollector.class.getName();
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
    /**
     * Overwritten on every getIdentityPolicy call, so one instance must not be shared across
     * concurrent requests.
     */
    private String policyDN, caption, policyName, description, keywords, scope, status;
    private String rule, userClass, targets_all;
    private String[] targets_type, targets_name;
    private static String TARGET_DN = "target_dn";
    private static java.lang.String DEFAULT_VALUE = "";


    /**
     * Parses the Request parameters in a JSP to get the policy information from the Presentation Layer fields.
     *
     * @param req HttpServletRequest Request object containing actual parameters.
     *
     * @return Map Set of fields and their values from Data set of Policies, ~~~ Targets & Definitions.
     */
    public Map parseRequest(HttpServletRequest req) {
        // Collects data fields from the parameters first and then from the request attributes; an
        // attribute with the same name replaces the parameter value.
        Map inputFields = new HashMap();
        String fieldname = new String();
        String rule = null;

        try {
            Enumeration e = req.getParameterNames();
            while (e.hasMoreElements()) {
                fieldname = (String) e.nextElement();
                if (isDataField(fieldname)) {
                    // Target fields can hold several values, so they are stored as String[].
                    // Because any "multiple." field counts as a target, these fields never reach
                    // the plain single-value branch.
                    if (isTargetField(fieldname))
                        inputFields.put(fieldname, req.getParameterValues(fieldname));
                    else if (isRuleField(fieldname)) {
                        // take the JavaScript only if it is not empty
                        rule = req.getParameter(POLICY_RULE);
                        // An empty rule is skipped so it does not overwrite a rule stored earlier
                        // in the session. This needs an existing session, since getSession(false)
                        // is dereferenced.
                        if ((rule != null) && (!rule.equals(""))) {
                            // Reset this rule's value in the session, so 
                            // later lookups use this rule's value.
                            req.getSession(false).setAttribute(POLICY_RULE, rule);
                            inputFields.put(POLICY_RULE, rule);
                        }
                    } else
                        inputFields.put(fieldname, req.getParameter(fieldname));
                }
            }

            // Attribute values are cast as they are stored: targets_all to String and target
            // fields to String[]. An attribute of another type throws ClassCastException, which
            // the catch below only logs.
            Enumeration e1 = req.getAttributeNames();
            while (e1.hasMoreElements()) {
                fieldname = (String) e1.nextElement();
                if (isDataField(fieldname)) {
                    if (isAllTargetsField(fieldname))
                        inputFields.put(fieldname, (String) req.getAttribute(fieldname));
                    else if (isTargetField(fieldname))
                        inputFields.put(fieldname, (String[]) req.getAttribute(fieldname));
                    else
                        inputFields.put(fieldname, (String) req.getAttribute(fieldname));
                }
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller gets whatever fields were
            // collected before the error.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "parseRequest", e);
            StandardExceptionParameters.logException(CLASS_NAME, "parseRequest", e);
        }
        // Keep the target DN in the map
        inputFields.put(TARGET_DN, req.getParameter(TARGET_DN));

        // If no rule was submitted, take it from the session or from the
        // policy list stored in the session
        if ((rule == null) || (rule.equals("")))
            inputFields.put(POLICY_RULE, getRule(req, req.getParameter(TARGET_DN)));
        // The returned map always has TARGET_DN and POLICY_RULE keys, but their values may be
        // null.
        return (inputFields);
    }

    /**
     * Looks in the session rule first, then in the session policy list for the policy whose DN
     * matches. A match is cached back into the session, so later calls skip the search.
     */
    public String getRule(HttpServletRequest req, String dn) {
        String rule = (String) req.getSession(false).getAttribute(POLICY_RULE);

        // If the session rule has no value, look it up in the policy list
        // stored in the session
        if ((rule == null) || (rule.equals(""))) {
            // With no DN there is nothing to match, so the result is the session value, which may
            // be null or empty.
            if ((dn != null) && (!dn.equals(""))) {
                HttpSession session = req.getSession(false);
                Collection col = (Collection) session.getAttribute(IDENTITY_POLICY_LIST);
                if (col != null) {
                    Iterator it = col.iterator();
                    // The loop does not stop at the first match, so if several entries share a DN,
                    // the last match wins.
                    while (it.hasNext()) {
                        IdentityPolicy ipo = (IdentityPolicy) it.next();
                        if (ipo.getDistinguishedName().equals(new DistinguishedName(dn))) {
                            rule = ipo.getRule();
                            if (rule != null)
                                session.setAttribute(POLICY_RULE, rule);
                        }
                    }
                }
            }
        }
        return rule;
    }

    /**
     * Returns null when there is no list or no entry matches. A match also stores that policy's
     * rule in the session, and this can set the session rule to null.
     */
    public IdentityPolicy getPolicyFromSession(HttpServletRequest req, String dn) {
        IdentityPolicy sessionIPO = null;
        HttpSession session = req.getSession(false);
        Collection col = (Collection) session.getAttribute(IDENTITY_POLICY_LIST);
        if (col != null) {
            Iterator it = col.iterator();
            while (it.hasNext()) {
                IdentityPolicy ipo = (IdentityPolicy) it.next();
                if (ipo.getDistinguishedName().equals(new DistinguishedName(dn))) {
                    req.getSession(false).setAttribute(POLICY_RULE, ipo.getRule());
                    return ipo;
                }
            }
        }
        return sessionIPO;
    }

    /**
     * Collects only the fields whose names start with IP_LIST, first from the parameters and then
     * from the attributes. An attribute with the same name overrides the parameter.
     */
    public static Map parsePolicyList(HttpServletRequest req) {
        Map inputFields = new HashMap();
        String fieldname = new String();
        try {
            Enumeration e = req.getParameterNames();
            while (e.hasMoreElements()) {
                fieldname = (String) e.nextElement();
                if (isPolicyListField(fieldname))
                    inputFields.put(fieldname, req.getParameter(fieldname));
            }
            Enumeration e1 = req.getAttributeNames();
            while (e1.hasMoreElements()) {
                fieldname = (String) e1.nextElement();
                if (isPolicyListField(fieldname))
                    inputFields.put(fieldname, (String) req.getAttribute(fieldname));
            }
        } catch (Exception e) {
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "parsePolicyList", e);

            StandardExceptionParameters.logException(CLASS_NAME, "parsePolicyList", e);

        }
        return (inputFields);
    }

    /**
     * Populates an IdentityPolicy object from form data. If a DN is given, the
     * policy is taken from the session and updated where the attribute rights allow,
     * else a new IdentityPolicy object is created. If the target attribute is
     * writable, the old targets are replaced by the new targets.
     *
     * @param req HttpServletRequest object.
     * @param fields A Map of Data Set from Form.
     *
     * @return IdentityPolicy object, that corresponds to information displayed in form, or null
     *  if the given DN is not in the session policy list.
     */
    public IdentityPolicy getIdentityPolicy(HttpServletRequest req, Map fields) {

        // The DN decides between editing a stored policy and creating a new one: null or "" means
        // create.
        policyDN = (String) getValue(fields, TARGET_DN, null);

        policyName = (String) getValue(fields, POLICY_NAME, DEFAULT_VALUE);
        caption = (String) getValue(fields, POLICY_CAPTION, DEFAULT_VALUE);
        description = (String) getValue(fields, POLICY_DESC, "");
        keywords = (String) getValue(fields, POLICY_KEYWORDS, "");
        // Defaults to an enabled policy with scope "2". A scope that is not a number throws
        // NumberFormatException further down.
        status = (String) getValue(fields, POLICY_STATUS, "true");
        scope = (String) getValue(fields, POLICY_SCOPE, "2");

        targets_all = (String) getValue(fields, "policy.data.targets_all", "");
        targets_type = (String[]) getValue(fields, "multiple.policy.data.targets_type", null);
        // This key has no "policy." part, unlike targets_type, so the form has to post it under
        // exactly this name.
        targets_name = (String[]) getValue(fields, "multiple.data.targets_name", null);
        rule = (String) getValue(fields, POLICY_RULE, DEFAULT_VALUE);
        userClass = (String) getValue(fields, POLICY_USER_CLASS, DEFAULT_VALUE);
        // get attribute writelist map from session
        Map attrRights = (Map) req.getSession().getAttribute("policyAttributeRights");
        // if policyDN is given the user wants to edit data
        IdentityPolicy ipo = null;

        // For an edit, the policy must already be in the session list; otherwise null is
        // returned. Each field is changed only when its
        // attribute right includes "w".
        if ((policyDN != null) && (!policyDN.equals(""))) {
            // get policy from session
            ipo = getPolicyFromSession(req, policyDN);
            if (ipo == null)
                return (null);
            if (isWriteable(attrRights, "erpolicyitemname"))
                ipo.setName(policyName);
            if (isWriteable(attrRights, "erlabel"))
                ipo.setCaption(caption);
            if (isWriteable(attrRights, "description"))
                ipo.setDescription(description);
            if (isWriteable(attrRights, "erkeywords"))
                ipo.setKeywords(keywords);
            if (isWriteable(attrRights, "erenabled"))
                ipo.setEnabled((new Boolean(status)).booleanValue());
            if (isWriteable(attrRights, "erscope"))
                ipo.setScope((new Integer(scope)).intValue());
            if (isWriteable(attrRights, "erjavascript"))
                ipo.setRule(rule);
            if (isWriteable(attrRights, "eruserclass"))
                ipo.setUserClass(userClass);
        } else
            ipo = new IdentityPolicy(policyName, caption, description, keywords,
                    (new Boolean(status)).booleanValue(),
                    (new Integer(scope)).intValue(), new Vector(), rule, userClass);

        // set targets - if attr rights allow
        if (isWriteable(attrRights, "erpolicytarget")) {

            // A non-empty targets_all replaces the whole target list with one target of type 2 and
            // ignores the typed and named lists.
            if ((targets_all != null) && (!targets_all.equals(""))) {
                ServiceTarget pt = new ServiceTarget(ServiceTarget.TYPE_ALL, targets_all);
                Collection targetsAll = new Vector();
                targetsAll.add(pt);
                ipo.setTargets(targetsAll);
            } else
                ipo.setTargets(getTargets(targets_type, targets_name));
        }
        return (ipo);
    }

    /**
     * With no rights map, or no entry for the attribute, the answer is false, so nothing can be
     * written by default. Any right string that contains "w" counts as writable.
     */
    private boolean isWriteable(Map attrRights, String attrName) {
        // is it readonly?
        if (attrRights != null) {
            String aRight = (String) attrRights.get(attrName);
            if ((aRight != null) && (aRight.indexOf("w") != -1))
                return (true);

        }
        return (false);
    }

    /**
     * A Static method that gets the values from Map corresponding to set of fields.
     *
     * @param fields Map containing set of fields.
     * @param fieldName String Name of the field, whose value is to be extracted from Map.
     * @param defaultVal Default value for field, in case it is missing or null.
     */
    public static Object getValue(Map fields, String fieldName, Object defaultVal) {
        // A key that is present but mapped to null gives the default, the same as a missing key.
        Object fieldVal = defaultVal;
        if (fields.containsKey(fieldName))
            if (fields.get(fieldName) != null)
                fieldVal =  fields.get(fieldName);

        return (fieldVal);
    }

    /**
     * A Static method that populates a list of fields from an IdentityPolicy.
     *
     * @param ipo IdentityPolicy object, that has all the fields.
     *
     * @return ArrayList containing the policy's field values, or defaults if ipo is null.
     */
    public static ArrayList getFields(IdentityPolicy ipo) {
        // The list positions are fixed (0 name, 1 caption, 2 scope, 3 description, 4 enabled, 5
        // user class, 6 keywords, 7 rule), so callers read by index.
        ArrayList fields = new ArrayList();
        if (ipo != null) {
            fields.add(0, ipo.getName());
            fields.add(1, ipo.getCaption());
            fields.add(2, (new Integer(ipo.getScope())).toString());
            fields.add(3, ipo.getDescription());
            fields.add(4, getBooleanValue(ipo.isEnabled()));
            fields.add(5, ipo.getUserClass());
            fields.add(6, ipo.getKeywords());
            fields.add(7, ipo.getRule());
        } else {
            fields.add(0, "");
            fields.add(1, "");
            // The default scope here is "1", while getIdentityPolicy defaults to "2".
            fields.add(2, "1");
            fields.add(3, "");
            fields.add(4, "true");
            fields.add(5, "");
            fields.add(6, "");
            fields.add(7, "");
        }
        return (fields);
    }

    /**
     * A Static method that returns the string value of true/false for a boolean.
     *
     * @param isEnabled boolean value to be interpreted.
     *
     * @return String value of true/false depending on isEnabled.
     */
    public static String getBooleanValue(boolean isEnabled) {
        if ((new Boolean(isEnabled).toString()).equals("false")) {
            return ("false");
        } else {
            return ("true");
        }

    }

    /**
     * A method to identify if the field is a Data Field.
     *
     * @param fieldname String Name of the field, to be identified as Data Field.
     *
     * @return boolean True if it is a data field, false if its not a data field.
     */
    public boolean isDataField(String fieldname) {
        // "multiple." is accepted as a prefix even without "policy.data.", so multi-value fields
        // are always treated as data fields.
        return ((fieldname.startsWith("policy.data.")) ||
                (fieldname.startsWith("data.targets_name")) ||
                (fieldname.startsWith("multiple."))) ? true : false;
    }

    /**
     * A method to identify if the field is a rule field (JavaScript)
     *
     * @param fieldname String Name of the field, to be identified as rule field.
     *
     * @return boolean True if it is a rule field, else false.
     */
    public boolean isRuleField(String fieldname) {
        return (fieldname.equals(POLICY_RULE)) ?
                true : false;
    }


    public static boolean isTargetField(String fieldname) {

        return ((fieldname.equals("data.targets_name")) ||
                (fieldname.equals("multiple.policy.data.targets_type")) ||
                (fieldname.startsWith("multiple."))) ? true : false;

    }

    public static boolean isAllTargetsField(String fieldname) {

        return (fieldname.equals("policy.data.targets_all")) ?
                true : false;

    }

    /**
     * A Static method to identify if the field is a policy list field.
     *
     * @param fieldname String Name of the field, to be identified as policy list field.
     *
     * @return boolean True if it is a policy list field.
     */
    public static boolean isPolicyListField(String fieldname) {
        return (fieldname.startsWith(IdentityPolicyConstants.IP_LIST)) ?
                true : false;
    }


    /**
     * A Static method to populate a list of type ServiceTarget from services
     * of type(designating whether Organization or Account) present in the string array.
     *
     * @param targets_type String[] Array of service/organization names.
     * @param targets_name String[] Array of accounts under services/organization names.
     *
     * @return List Targets corresponding to services/organization names and accounts
     *  under them.
     */
    public static List getTargets(String[] targets_type, String[] targets_name) {
        // Types are added with type 0 and then names with type 1 in the same list, for example
        // types {A} and names {B} give [(0,A),(1,B)].
        List targets = new Vector();
        if (targets_type != null)
            targets = getTargets(null, targets_type, ServiceTarget.TYPE_SERVICE_TYPE);
        if (targets_name != null)
            targets = getTargets(targets, targets_name, ServiceTarget.TYPE_SERVICE_NAME);
        // default to a single empty target
        if (targets.size() < 1) {
            ServiceTarget target = new ServiceTarget(ServiceTarget.TYPE_SERVICE_TYPE, DEFAULT_VALUE);
            targets.add(target);
        }
        return (targets);
    }

    /**
     * A Static method to populate a list of type ServiceTarget from services/organization
     * names present in the string array.  If targets list is null, it creates a new target list.
     * If targets list already has some values, it adds values in string array.
     *
     * @param targets List of type ServiceTarget that has services/targets already
     *  in it.
     * @param services String[] Array of service/organization names.
     * @param type long Used to designate whether it is a target or service.
     *
     * @return List Targets corresponding to services/organization names.
     */

    public static List getTargets(List targets, String[] services, long type) {

        // Adds to the list it is given instead of copying it, so the caller's list is changed.
        if (targets == null) targets = new Vector();
        if (services != null) {
            for (int i = 0; i < services.length; ++i) {
                ServiceTarget pt = new ServiceTarget(type, services[i]);
                targets.add(pt);
            }
        }
        return (targets);
    }
}
