/*
 * Turns one entitlement into an EntitlementWrapper XML string made of Attribute elements. It
 * writes one for the entitlement type, one for the target when there is one, and one for the
 * process definition when set, then the XML of each service attribute parameter. The constructor
 * takes either an Entitlement or any object whose toString gives entitlement XML, which it parses.
 * toXML reads the entitlement afresh on each call, so the output follows its current state.
 */
package com.ibm.itim.util;

import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;
import com.ibm.itim.dataservices.model.policy.ServiceTarget;

import java.util.Iterator;

/**
 * Presents a provisioning policy entitlement as readable XML for the process data of
 * a request. Entitlement type, target type and parameter settings are written as
 * quoted label keys, which ProcessDataXML.localizePolicyInfo replaces with their
 * labels.
 */
public class EntitlementPresentationWrapper {

    /**
     * Names of the three fixed Attribute entries in the output.
     */
    private static final String TYPE_KEY = "prov_pol_Type";
    private static final String TARGET_TYPE_KEY = "prov_pol_targetType";
    private static final String PROCESS_DEFINITION_KEY = "prov_pol_processDef";

    private Entitlement entitlement;

    /**
     * @param entitlement an Entitlement, or the XML form of one
     */
    public EntitlementPresentationWrapper(Object entitlement) {
        // Any argument other than an Entitlement is parsed from its string form. A null argument
        // throws NullPointerException at toString.
        if (entitlement instanceof Entitlement)
            this.entitlement = (Entitlement) entitlement;
        else
            this.entitlement = new Entitlement(entitlement.toString());
    }

    /**
     * Returns the entitlement as &lt;EntitlementWrapper&gt; XML.
     */
    public String toXML() {
        StringBuffer buff = new StringBuffer();
        buff.append("<EntitlementWrapper>");

        String typeKey = null;
        // Only the authorized and required types have a label key. Any other type leaves typeKey
        // null, so the type Attribute is written with no Scalar at all.
        switch (entitlement.getType()) {
        case Entitlement.ENTITLEMENT_TYPE_AUTHORIZED:
            typeKey = "provisioningPolicyManualEntitlement";
            break;
        case Entitlement.ENTITLEMENT_TYPE_REQUIRED:
            typeKey = "provisioningPolicyAutomaticEntitlement";
            break;
        }
        appendAttribute(buff, TYPE_KEY, typeKey, null);

        ServiceTarget target = entitlement.getTarget();
        // A null target writes no target Attribute. An unmatched target type still writes one,
        // holding only the target name Scalar when that name is non-null.
        if (target != null) {
            String targetKey = null;
            long targetType = target.getTargetType();
            if (targetType == ServiceTarget.TYPE_SERVICE_TYPE)
                targetKey = "provisioningServiceProfile";
            else if (targetType == ServiceTarget.TYPE_SERVICE_NAME)
                targetKey = "provisioningService";
            else if (targetType == ServiceTarget.TYPE_ALL)
                targetKey = "provisioningAllServices";
            else if (targetType == ServiceTarget.TYPE_HOST_SELECTION_POLICY)
                targetKey = "provisioningServiceSelection";
            appendAttribute(buff, TARGET_TYPE_KEY, targetKey, target.getTargetName());
        }

        // The process DN is written as a value Scalar in its string form, with no label key.
        if (entitlement.getProcessDN() != null)
            appendAttribute(buff, PROCESS_DEFINITION_KEY, null, entitlement.getProcessDN()
                    .toString());

        ProvisioningParameters parameters = entitlement.getProvisioningParameters();
        // Each parameter writes its own XML. A null parameter set or a null list adds nothing.
        if (parameters != null && parameters.getParameters() != null) {
            for (Iterator it = parameters.getParameters().iterator(); it.hasNext();) {
                buff.append(((ServiceAttributeParameter) it.next()).toXML());
            }
        }

        buff.append("</EntitlementWrapper>");
        return buff.toString();
    }

    // <Attribute name = "name" type = "String"> <Scalar>"labelKey"</Scalar><Scalar>value</Scalar></Attribute>
    private static void appendAttribute(StringBuffer buff, String name, String labelKey,
            String value) {
        // The label key is put inside literal double quotes and is not escaped, while the value
        // goes through escapeSpecialCharacters. For key provisioningService and value Mail, the
        // Attribute holds a Scalar with the quoted key followed by a Scalar with Mail.
        buff.append("<Attribute name = \"").append(name).append("\" type = \"String\">");
        if (labelKey != null)
            buff.append(" <Scalar>\"").append(labelKey).append("\"</Scalar>");
        if (value != null)
            buff.append("<Scalar>").append(TextUtility.escapeSpecialCharacters(value)).append(
                    "</Scalar>");
        buff.append("</Attribute>");
    }
}
