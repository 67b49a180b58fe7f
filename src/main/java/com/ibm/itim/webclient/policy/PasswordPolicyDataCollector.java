/*
 * Copies a password policy form submission from an HTTP request into a PasswordPolicy supplied by
 * the caller, which is then returned. collectData works through three independent sections, and
 * each one runs only when its request marker is present and the session's access-rights map allows
 * it. The first covers the general fields, the second the service targets and the third the
 * password rules. Rule values that fail numeric validation are recorded by position in a
 * "failedIndexes" session map and raise a flag. After the call, callers read that flag through
 * isNumberFormatException. The two private helpers decide writeability by looking for a "w" in the
 * access-right string stored for a field.
 */
package com.ibm.itim.webclient.policy;

import com.ibm.itim.common.formModel.FieldName;
import com.ibm.itim.dataservices.model.policy.PasswordPolicy;
import com.ibm.itim.dataservices.model.policy.ScopedPolicy;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.webclient.policy.util.PolicyManagementUtil;
import com.ibm.itim.webclient.util.SessionBinder;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;
import com.ibm.passwordrules.standard.PasswordRulesInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This class does the following :
 * <ul>
 * <li>Collect the policy data from the servlet.</li>
 * <li>populate the Password Policy object.</li>
 * <li>returns it back to the caller</li>
 * </ul>
 */
public class PasswordPolicyDataCollector {
    private static final String CLASS_NAME = PasswordPolicyDataCollector.class
            .getName();

    private static final PDLogger traceLogger = JLogUtil
            .getTraceLogger(CLASS_NAME);

    private static final SystemLog messageLogger = SystemLog.getInstance();

    /**
     * The policy given to the constructor; collectData changes this same instance and returns it,
     * so changes from successive calls build on one another.
     */
    private PasswordPolicy passwordPolicy = null;

    /**
     * Set when any numeric rule value is rejected. It is reset only when a request carries
     * "fromrules", so on other requests it keeps the result of the last rules submission.
     */
    private boolean isNumberFormatException = false;

    public PasswordPolicyDataCollector(PasswordPolicy passwordPolicy) {
        this.passwordPolicy = passwordPolicy;
    }

    /**
     * Collects the Password policy data from the servlet.
     */
    public PasswordPolicy collectData(HttpServletRequest req) {
        // Expects an existing session, because the result of getSession(false) is used without a
        // null check. The general, target and rules sections do not depend on each other, and each
        // one may update the policy or leave it as it is.
        final String METHOD_NAME = "collectData";
        HttpSession session = req.getSession(false);
        // Maps an attribute name to its access-right string. When the map is absent, every
        // writeable check returns false, so neither the general fields nor the targets are
        // changed.
        Map attrRights = (Map) session.getAttribute("pswdPolicyAccessRights");
        boolean isWriteableAttr;
        // The general fields are applied only when the form was posted with the "frompolicy"
        // marker.
        if (req.getParameter("frompolicy") != null) {
            String polName = req.getParameter("polname");
            if (polName == null) {
                polName = ""; //$NON-NLS-1$
            }
            // Each general attribute is written only when it is writeable. A missing text
            // parameter becomes an empty string, so a writeable field can be cleared. Only the
            // name is trimmed.
            isWriteableAttr = isWriteableAttr(attrRights,
                    "erpolicyitemname");
            if (isWriteableAttr)
                passwordPolicy.setName(polName.trim());
            String polCapt = req.getParameter("polcapt");
            if (polCapt == null) {
                polCapt = ""; //$NON-NLS-1$
            }
            isWriteableAttr = isWriteableAttr(attrRights,
                    "erlabel");
            if (isWriteableAttr)
                passwordPolicy.setCaption(polCapt);
            final String polScope = req.getParameter("policyScope");
            isWriteableAttr = isWriteableAttr(attrRights,
                    "erscope");
            if (isWriteableAttr) {
                // A scope value of "0" selects one-level scope. Any other value, or no value,
                // selects subtree scope.
                if (polScope != null && polScope.equals("0")) {
                    passwordPolicy.setScope(ScopedPolicy.ONELEVEL_SCOPE);
                } else {
                    passwordPolicy.setScope(ScopedPolicy.SUBTREE_SCOPE);
                }
            }
            String polDesc = req.getParameter("poldesc");
            if (polDesc == null) {
                polDesc = ""; //$NON-NLS-1$
            }
            isWriteableAttr = isWriteableAttr(attrRights,
                    "description");
            if (isWriteableAttr)
                passwordPolicy.setDescription(polDesc);
            String polKeyword = req.getParameter("polkeyword");
            if (polKeyword == null) {
                polKeyword = ""; //$NON-NLS-1$
            }
            isWriteableAttr = isWriteableAttr(attrRights,
                    "erkeywords");
            if (isWriteableAttr)
                passwordPolicy.setKeywords(polKeyword);
            final String polEnabled = req.getParameter("polenabled");
            isWriteableAttr = isWriteableAttr(attrRights,
                    "erenabled");
            if (isWriteableAttr) {
                if (polEnabled != null && polEnabled.equals("0")) {
                    passwordPolicy.setEnabled(true);
                } else {
                    passwordPolicy.setEnabled(false);
                }
            }
        }

        // Target
        final String[] selectedTargetAll = req
                .getParameterValues("policy.data.targets_all");
        final String[] selectedTargetType = req
                .getParameterValues("multiple.policy.data.targets_type");
        final String[] selectedTargetInst = req
                .getParameterValues("multiple.data.targets_name");

        final String reqType = req.getParameter("request_type");
        int intValue = -1;
        try {
            if (reqType != null)
                intValue = Integer.parseInt(reqType.trim());
        } catch (NumberFormatException nfe) {
        }

        // the target selections are applied only when the policy target
        // attribute is writeable
        if (isPolicyTargetWriteable(attrRights)) {
            // When no selection arrays at all were posted, the "from…" marker decides which target
            // kind (2, 0 or 1) is passed to removeTargets with an empty selection list. Its result
            // then replaces the policy's targets.
            if (selectedTargetAll == null && selectedTargetType == null
                    && selectedTargetInst == null) {
                if (req.getParameter("fromservicelist") != null) {
                    Collection infoTargets = PolicyManagementUtil
                            .removeTargets(new ArrayList(),
                                    (ArrayList) passwordPolicy.getTargets(),
                                    2L);
                    passwordPolicy.setTargets(infoTargets);
                } else if (req.getParameter("fromservicetypes") != null) {
                    Collection infoTargets = PolicyManagementUtil
                            .removeTargets(new ArrayList(),
                                    (ArrayList) passwordPolicy.getTargets(),
                                    0L);
                    passwordPolicy.setTargets(infoTargets);
                } else if (req.getParameter("fromserviceinst") != null) {
                    Collection infoTargets = PolicyManagementUtil
                            .removeTargets(new ArrayList(),
                                    (ArrayList) passwordPolicy.getTargets(),
                                    1L);
                    passwordPolicy.setTargets(infoTargets);
                }
            } else {
                Collection selectedTargets = new ArrayList();
                Collection infoTargets = new ArrayList();
                // "All" selections take precedence. They are turned into kind-2 targets that
                // replace the whole target list, without consulting the existing targets.
                if (selectedTargetAll != null) {
                    // Create selectedTargets collection
                    int targetAllLength = selectedTargetAll.length;
                    for (int i = 0; i < targetAllLength; i++) {
                        String targetName = selectedTargetAll[i];
                        selectedTargets.add(new ServiceTarget(
                                2L, targetName));
                    }
                    passwordPolicy.setTargets(selectedTargets);
                } else {
                    // When both type and instance selections are posted, only the type selections
                    // (kind 0) are used.
                    if (selectedTargetType != null) {
                        // Create selectedTargets collection
                        int targetTypeLength = selectedTargetType.length;
                        for (int i = 0; i < targetTypeLength; i++) {
                            String targetType = selectedTargetType[i];
                            selectedTargets.add(new ServiceTarget(
                                    0L, targetType));
                        }
                        // remove targets
                        infoTargets = PolicyManagementUtil.removeTargets(
                                (ArrayList) selectedTargets, (ArrayList) passwordPolicy
                                        .getTargets(),
                                0L);

                    } else if (selectedTargetInst != null) {
                        // Create selectedTargets collection
                        int targetInstLength = selectedTargetInst.length;
                        for (int i = 0; i < targetInstLength; i++) {
                            String targetDN = selectedTargetInst[i];
                            // Blank instance DNs are skipped, but type names are added without
                            // filtering.
                            if (targetDN != null && targetDN.trim().length() > 0) {
                                selectedTargets.add(new ServiceTarget(
                                        1L, targetDN));
                            }
                        }
                        // remove targets
                        infoTargets = PolicyManagementUtil.removeTargets(
                                (ArrayList) selectedTargets, (ArrayList) passwordPolicy
                                        .getTargets(),
                                1L);

                    }
                    // The new selections are combined with the removeTargets result for the chosen
                    // kind, and the merged collection becomes the policy's target list.
                    selectedTargets = PolicyManagementUtil.mergeTargets(
                            (ArrayList) selectedTargets, (ArrayList) infoTargets);
                    passwordPolicy.setTargets(selectedTargets);
                }

            }
        }
        try {
            // Rules are rebuilt from a fresh PasswordRulesInfo on every "fromrules" request,
            // rather than by editing the policy's existing rules.
            if (req.getParameter("fromrules") != null) {
                Map failedIndexes = new HashMap();
                // Earlier failures are cleared before the new values are validated. If an
                // exception occurs before the map is stored again, no "failedIndexes" attribute
                // remains in the session.
                session.removeAttribute("failedIndexes");
                isNumberFormatException = false;
                PasswordRulesInfo passwordRules = new PasswordRulesInfo();

                // Fields are read by their position in PasswordPolicyAddServlet.rulesList. Those
                // positions are also the keys in failedIndexes, so the two must stay aligned.
                final String index0 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[0]);
                final String index1 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[1]);
                final String index2 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[2]);
                final String index3 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[3]);
                final String index4 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[4]);
                final String index5 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[5]);
                final String index10 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[10]);
                final String index11 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[11]);
                final String index6 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[6]);
                final String index7 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[7]);
                final String index8 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[8]);
                final String index9 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[9]);
                final String index12 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[12]);
                final String index13 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[13]);
                final String index14 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[14]);
                final String index15 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[15]);
                final String index16 = req
                        .getParameter(PasswordPolicyAddServlet.rulesList[16]);

                // The trimmed value is parsed and rejected if it starts with '-' or parses to
                // zero. For example, "-3" or "0" is recorded under key 0 and sets the flag, while
                // "8" calls setMinLength(8). Blank or missing values are skipped.
                if (index0 != null && index0.trim().length() > 0) {
                    intValue = -1;
                    String trimValue = index0.trim();
                    try {
                        intValue = Integer.parseInt(trimValue);
                    } catch (NumberFormatException nfe) {
                        isNumberFormatException = true;
                        failedIndexes.put(new Integer(0), trimValue);
                    }
                    if (trimValue.charAt(0) == '-' || intValue == 0) {
                        isNumberFormatException = true;
                        failedIndexes.put(new Integer(0), trimValue);
                    } else {
                        passwordRules.setMinLength(intValue);
                    }
                }
                // Maximum length uses the same check as minimum length, so "0" is rejected here
                // too.
                if (index1 != null && index1.trim().length() > 0) {
                    intValue = -1;
                    String trimValue = index1.trim();
                    try {
                        intValue = Integer.parseInt(trimValue);
                    } catch (NumberFormatException nfe) {
                        isNumberFormatException = true;
                        failedIndexes.put(new Integer(1), trimValue);
                    }
                    if (trimValue.charAt(0) == '-' || intValue == 0) {
                        isNumberFormatException = true;
                        failedIndexes.put(new Integer(1), trimValue);
                    } else {
                        passwordRules.setMaxLength(intValue);
                    }
                }
                // This field and those below reject only a leading '-', so zero is accepted. For
                // example, "0" calls setMaxSequentialCharacters(0), while "-1" is recorded under
                // key 2.
                if (index2 != null && index2.trim().length() > 0) {
                    intValue = -1;
                    String trimValue = index2.trim();
                    try {
                        intValue = Integer.parseInt(trimValue);
                    } catch (NumberFormatException nfe) {
                        isNumberFormatException = true;
                        failedIndexes.put(new Integer(2), trimValue);
                    }
                    if (trimValue.charAt(0) == '-') {
                        isNumberFormatException = true;
                        failedIndexes.put(new Integer(2), trimValue);
                    } else {
                        passwordRules.setMaxSequentialCharacters(intValue);
                    }
                }
                if (index3 != null && index3.trim().length() > 0) {
                    intValue = -1;
                    String trimValue = index3.trim();
                    try {
                        intValue = Integer.parseInt(trimValue);
                    } catch (NumberFormatException nfe) {
                        isNumberFormatException = true;
                        failedIndexes.put(new Integer(3), trimValue);
                    }
                    if (trimValue.charAt(0) == '-') {
                        isNumberFormatException = true;
                        failedIndexes.put(new Integer(3), trimValue);
                    } else {
                        passwordRules.setMinDistinctCharacters(intValue);
                    }
                }
                if (index4 != null && index4.trim().length() > 0) {
                    intValue = -1;
                    String trimValue = index4.trim();
                    try {
                        intValue = Integer.parseInt(trimValue);
                    } catch (NumberFormatException nfe) {
                        isNumberFormatException = true;
                        failedIndexes.put(new Integer(4), trimValue);
                    }
                    if (trimValue.charAt(0) == '-') {
                        isNumberFormatException = true;
                        failedIndexes.put(new Integer(4), trimValue);
                    } else {
                        passwordRules.setMinAlphabeticCharacters(intValue);
                    }
                }
                if (index5 != null && index5.trim().length() > 0) {
                    intValue = -1;
                    String trimValue = index5.trim();
                    try {
                        intValue = Integer.parseInt(trimValue);
                    } catch (NumberFormatException nfe) {
                        isNumberFormatException = true;
                        failedIndexes.put(new Integer(5), trimValue);
                    }
                    if (trimValue.charAt(0) == '-') {
                        isNumberFormatException = true;
                        failedIndexes.put(new Integer(5), trimValue);
                    } else {
                        passwordRules.setMinDigitCharacters(intValue);
                    }
                }
                if (index10 != null && index10.trim().length() > 0) {
                    intValue = -1;
                    String trimValue = index10.trim();
                    try {
                        intValue = Integer.parseInt(trimValue);
                    } catch (NumberFormatException nfe) {
                        isNumberFormatException = true;
                        failedIndexes.put(new Integer(10), trimValue);
                    }
                    if (trimValue.charAt(0) == '-') {
                        isNumberFormatException = true;
                        failedIndexes.put(new Integer(10), trimValue);
                    } else {
                        passwordRules.setRepeatedHistoryLength(intValue);
                    }
                }
                if (index11 != null && index11.trim().length() > 0) {
                    intValue = -1;
                    String trimValue = index11.trim();
                    try {
                        intValue = Integer.parseInt(trimValue);
                    } catch (NumberFormatException nfe) {
                        isNumberFormatException = true;
                        failedIndexes.put(new Integer(11), trimValue);
                    }
                    if (trimValue.charAt(0) == '-') {
                        isNumberFormatException = true;
                        failedIndexes.put(new Integer(11), trimValue);
                    } else {
                        passwordRules.setReversedHistoryLength(intValue);
                    }
                }
                // Character-set fields are stored untrimmed when they contain any non-blank text.
                if (index6 != null && index6.trim().length() > 0) {
                    passwordRules.setInvalidChars(index6);
                }
                if (index7 != null && index7.trim().length() > 0) {
                    passwordRules.setRequiredChars(index7);
                }
                if (index8 != null && index8.trim().length() > 0) {
                    passwordRules.setRestrictedToChars(index8);
                }
                if (index9 != null && index9.trim().length() > 0) {
                    passwordRules.setStartsWithChars(index9);
                }

                // These are checkbox parameters: presence disallows the check and absence allows
                // it. The parameter's value is not read.
                if (index12 != null) {
                    passwordRules.setAllowUserName(false);
                } else {
                    passwordRules.setAllowUserName(true);
                }
                if (index13 != null) {
                    passwordRules.setAllowUserID(false);
                } else {
                    passwordRules.setAllowUserID(true);
                }
                if (index14 != null) {
                    passwordRules.setAllowInDictionary(false);
                } else {
                    passwordRules.setAllowInDictionary(true);
                }
                if (index15 != null) {
                    passwordRules.setAllowUserNameCaseInsensitive(false);
                } else {
                    passwordRules.setAllowUserNameCaseInsensitive(true);
                }
                if (index16 != null) {
                    passwordRules.setAllowUserIDCaseInsensitive(false);
                } else {
                    passwordRules.setAllowUserIDCaseInsensitive(true);
                }

                // The session map links each custom rule name to a string. For "true" the
                // submitted value is stored. For any other string, a submitted parameter adds the
                // rule with a null value. Rules with no parameter are not added.
                final Map customRules = (Map) session
                        .getAttribute("customRules");
                if (customRules != null) {
                    final Set keySet = customRules.keySet();
                    final Iterator ite = keySet.iterator();
                    while (ite.hasNext()) {
                        final String customRule = (String) ite.next();
                        final String customValue = req.getParameter(customRule);
                        if (((String) customRules.get(customRule)).equals("true")) {
                            if (customValue != null)
                                passwordRules.addCustomRule(customRule, customValue);
                        } else {
                            if (customValue != null)
                                passwordRules.addCustomRule(customRule, null);
                        }

                    }
                }
                // The map is stored even when it is empty, so the page always finds a current map
                // after a rules submission.
                SessionBinder.setAttribute(session, "failedIndexes", failedIndexes);
                // Rules are attached only after every field has been parsed. An exception before
                // this point leaves the policy's previous rules in place.
                passwordPolicy.setPasswordRules(passwordRules);
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so the caller still receives the policy with
            // whatever was applied before the failure.
            traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, METHOD_NAME, e);
            StandardExceptionParameters.logException(CLASS_NAME, METHOD_NAME, e);
        }
        return passwordPolicy;
    }

    /**
     * Only meaningful after a collectData call whose request carried "fromrules".
     */
    public boolean isNumberFormatException() {
        return isNumberFormatException;
    }

    /*
     * Utility method to check whether the field is writeable or not.
     */
    private boolean isWriteableAttr(Map attrRights, String fieldName) {

        // Returns true only when the field's right string contains "w". For example, "rw" gives
        // true and "r" gives false. A null map or a missing entry gives false.
        boolean result = false;

        if (attrRights != null) {
            String accessRight = (String) attrRights.get(fieldName);

            if (accessRight != null) {
                if (accessRight.indexOf("w") != -1)
                    result = true;
            }
        }
        return result;

    }

    /*
     * Utility to check whether the policy target is writeable or not.
     */
    private boolean isPolicyTargetWriteable(Map attrRights) {

        // Looks up the prefixed field name first and falls back to the FieldName.unPrefix form.
        // This way a rights map keyed either way is honoured.
        String fieldName = "policy.data.erpolicytarget";
        boolean result = false;
        if (attrRights != null) {
            String accessRight = (String) attrRights.get(fieldName);
            if (accessRight == null) {
                fieldName = FieldName.unPrefix("policy.data.erpolicytarget");
                accessRight = (String) attrRights.get(fieldName);
            }
            if (accessRight != null) {
                if (accessRight.indexOf("w") != -1)
                    result = true;
            }
        }
        return result;

    }
}
