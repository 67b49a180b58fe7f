package com.ibm.itim.util;

import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.EntitlementAttributeValue;
import com.ibm.itim.common.PolicyScopeAttributeValue;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.policy.Entitlement;
import com.ibm.itim.dataservices.model.policy.ProvisioningParameters;
import com.ibm.itim.dataservices.model.policy.ServiceAttributeParameter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Helper class for provisioning policy presentation.
 * 
 */
public class ProvPolicyPresentationHelper {
    private DirectoryObject directoryObject = null;
    private AttributeChanges filteredChanges = null;
    private EntitlementAttributeValue newEntitlements = null;
    private EntitlementAttributeValue oldEntitlements = null;
    private PolicyScopeAttributeValue oldScopeAttrValue = null;
    private PolicyScopeAttributeValue newScopeAttrValue = null;

    /**
     * Creates a new instance of the presentation helper
     * 
     * @param directoryObject The directory object instance to process.
     */
    public ProvPolicyPresentationHelper(DirectoryObject directoryObject) {
        this.directoryObject = directoryObject;
        processPolicyAttributes();
    }

    /**
     * Returns the modified attribute changes.
     * 
     * @return Modified attribute changes
     */
    public AttributeChanges getChanges() {
        return filteredChanges;
    }

    /**
     * Returns the old policy entitlements that have been filtered
     * 
     * @return Old entitlements
     */
    public EntitlementAttributeValue getOldEntitlements() {
        return oldEntitlements;
    }

    /**
     * Returns the new policy entitlements that have been filtered
     * 
     * @return New entitlements
     */
    public EntitlementAttributeValue getNewEntitlements() {
        return newEntitlements;
    }

    /**
     * Returns the new provisioning policy's scope attribute value
     * 
     * @return New scope attribute
     */
    public PolicyScopeAttributeValue getNewPolicyScope() {
        return newScopeAttrValue;
    }

    /**
     * Returns the old provisioning policy's scope attribute value
     * 
     * @return Old scope attribute
     */
    public PolicyScopeAttributeValue getOldPolicyScope() {
        return oldScopeAttrValue;
    }

    /**
     * Entry point. Initiates the process of provisioning policy attributes; Populate old policy attributes and the attribute
     * changes of the new policy with the filtered data.
     */
    private void processPolicyAttributes() {
        // Runs once from the constructor, so every getter reflects the object's state at
        // construction time. Entitlements are processed before scope, and both edit the same
        // change collection in place, which is then exposed as the filtered changes.
        AttributeChanges changes = directoryObject.getChanges();
        processEntitlementAttribute(changes);
        processScopeAttribute(changes);
        filteredChanges = changes;
    }

    /**
     * Process the entitlement attribute; Separate the old and new entitlement attribute and filter based on the entitlement
     * target DN (unchanged entitlements will not be displayed) and also based on the service attribute parameter name (unchanged
     * attribute parameters will not be displayed)
     * 
     * @param changes Attribute changes from which old and new entitlement attributes should be separated and processed.
     */
    private void processEntitlementAttribute(AttributeChanges changes) {
        AttributeValue av = null;
        Collection changeData = null;
        AttributeChangeOperation attrChangeOperation = null;
        HashMap newValueMap = null;

        if (changes != null) {
            attrChangeOperation = changes.get("erentitlements");
            if (attrChangeOperation != null) {
                changeData = attrChangeOperation.getChangeData();
                av = getAttributeValue("erentitlements", changeData);
            }
        }

        // Only when the change set carries an erentitlements value is the collection rewritten;
        // otherwise newEntitlements and oldEntitlements stay null.
        if (av != null)// Curent Policy has Entitlements
        {
            newValueMap = getEntitlementMap(av); // Get the new entitlements values
            HashMap oldValueMap = null;

            // Old values are looked up only when the new value yields at least one target, so a
            // policy whose entitlements were all removed gets an empty old side.
            if (newValueMap != null && !newValueMap.isEmpty()) {
                // Get the old entitlements value when current policy has entitlements
                AttributeValues oldValues = directoryObject.getOldAttributes();
                if (oldValues != null && !oldValues.isEmpty()) {
                    oldValueMap = getEntitlementMap(oldValues.get("erentitlements"));
                }
            }

            // Must run before the swap below, because it is what assigns newEntitlements.
            filterEntitlements(newValueMap, oldValueMap);

            // Swapping in the filtered value means the change data shows only modified
            // entitlements, not the raw attribute value.
            changeData.remove(av); // Remove old value from the collection
            changeData.add(newEntitlements); // Add new value
            attrChangeOperation.setChangeData(changeData); // Set the modified collection in the attribute change operation
        }
    }

    /**
     * Process the policy scope attribute; Separate the old and new scope attribute values.
     * 
     * @param changes Attribute changes from which old and new scope attribute values should be separated
     */
    private void processScopeAttribute(AttributeChanges changes) {
        AttributeValue av = null;
        Collection changeData = null;
        AttributeChangeOperation attrChangeOperation = null;

        if (changes != null) // Populate new policy scope values in case of policy modification
        {
            attrChangeOperation = changes.get("erscope");
            if (attrChangeOperation != null) {
                changeData = attrChangeOperation.getChangeData(); // Get the policy scope values
                av = getAttributeValue("erscope", changeData);
                if (av != null) {
                    // Set the new policy scope value
                    newScopeAttrValue = new PolicyScopeAttributeValue("erscope", av
                            .getSingleValue().toString());
                    changeData.remove(av); // Remove old value from the collection
                    changeData.add(newScopeAttrValue); // Add new value
                    attrChangeOperation.setChangeData(changeData); // Set the modified collection in the attribute change
                }
            }
        }

        // Populate old policy scope attribute value.
        AttributeValues oldValues = directoryObject.getOldAttributes();
        if (oldValues != null && !oldValues.isEmpty()) {
            av = oldValues.get("erscope");
            if (av != null) {
                oldScopeAttrValue = new PolicyScopeAttributeValue("erscope", av
                        .getSingleValue().toString());
            }
        }
    }

    /**
     * Gets the attribute value from the change data
     * 
     * @param attrName The attr to get
     * @param changeData The Change data of the attr
     * @return Attribute value of the attribute
     */
    private AttributeValue getAttributeValue(String attrName, Collection changeData) {
        AttributeValue av = null;
        if (changeData != null) {
            Iterator changeDataIt = changeData.iterator();
            while (changeDataIt.hasNext()) {
                av = (AttributeValue) changeDataIt.next();
                // Names match case-insensitively and the first match wins; null entries in the
                // collection are skipped.
                if (av != null && attrName.equalsIgnoreCase(av.getName())) {
                    return av;
                }
            }
        }
        return null;
    }

    /**
     * Separate and Filter entitlements based on the entitlement target DN (unchanged entitlements will not be displayed).
     * <p>
     * If the entitlement has not been modified it is not displayed. Unchanged service attribute parameters of modified
     * entitlements are not displayed either.
     * 
     * @param newValueMap Map of the new entitlement values
     * @param oldValueMap Map of the old entitlement values
     */
    private void filterEntitlements(HashMap newValueMap, HashMap oldValueMap) {
        // Unused; the results are built from the two maps passed in.
        HashMap filtered = new HashMap();

        // Without old values nothing is filtered, and every new entitlement is shown against an
        // empty old list.
        if (oldValueMap != null && !oldValueMap.isEmpty()) {
            Set oldValueKeys = oldValueMap.keySet();
            Vector unModifiedEntitlementTargets = new Vector();

            if (oldValueKeys != null) {
                Iterator it = oldValueKeys.iterator();
                String oldXML = null;
                String newXML = null;
                Entitlement newEntitlement = null;
                Entitlement oldEntitlement = null;
                Object targetDN = null;

                while (it.hasNext()) {
                    targetDN = it.next();
                    newXML = (String) newValueMap.get(targetDN); // new value
                    // Targets present only on the old side are kept as plain XML strings in the
                    // old map, so they show as removed entitlements.
                    if (targetDN == null || newXML == null) {
                        continue; // we can't do anything with this one. ignore.
                    }

                    // String.valueOf is used because a value here is the XML string put in by
                    // getEntitlementMap.
                    oldXML = String.valueOf(oldValueMap.get(targetDN)); // old value

                    if (compareXML(oldXML, newXML)) // If the string representations of the entitlements are the same, there
                    // have not been changes in this entitlement. It's not displayed.
                    {
                        // Removals are deferred to the loop below; removing while iterating the
                        // key set would throw ConcurrentModificationException.
                        unModifiedEntitlementTargets.add(targetDN);
                        continue;
                    }

                    // From here the maps mix types: changed targets hold Entitlement objects, and
                    // untouched ones still hold XML strings.
                    newEntitlement = new Entitlement(newXML); // Build entitlement from its XML representation
                    oldEntitlement = new Entitlement(oldXML);

                    filterEntitlementParams(newEntitlement, oldEntitlement); // Filter the unchanged service attribute
                    // parameters

                    newValueMap.put(targetDN, newEntitlement); // put new entitlement in the map
                    // Replacing the value of an existing key does not change the key set's
                    // structure, so the live iterator stays valid.
                    oldValueMap.put(targetDN, oldEntitlement); // replace old value with old entitlement in the map
                }
            }

            // Remove all unchanged entitlements
            Object unchangedTarget = null;
            Iterator ite = unModifiedEntitlementTargets.iterator();
            while (ite.hasNext()) {
                unchangedTarget = ite.next();
                newValueMap.remove(unchangedTarget);
                oldValueMap.remove(unchangedTarget);
            }
        }

        Collection oldValues = null;
        if (oldValueMap != null) {
            oldValues = oldValueMap.values();
        } else {
            oldValues = new Vector();
        }

        oldEntitlements = new EntitlementAttributeValue("erentitlements", oldValues);
        newEntitlements = new EntitlementAttributeValue("erentitlements", newValueMap
                .values());
    }

    /**
     * Filter the service attribute parameters of an entitlement. Parameters that are unchanged between the old and new
     * entitlement are removed from both, so only modified parameters are displayed.
     * 
     * @param newEntitlement The new entitlement
     * @param oldEntitlement The old entitlement
     */
    private static void filterEntitlementParams(Entitlement newEntitlement, Entitlement oldEntitlement) {
        ProvisioningParameters newParams = newEntitlement.getProvisioningParameters();
        ProvisioningParameters oldParams = oldEntitlement.getProvisioningParameters();

        if (newParams != null && oldParams != null) {
            // Equal parameter sets are emptied on both sides in the else branch, so the
            // entitlement shows with no parameters.
            if (!newParams.equals(oldParams)) // New and old entitlements have different parameters, i.e. there have been
            // modifications
            {
                Map newParamsMap = newParams.getParameterMap();
                Map oldParamsMap = oldParams.getParameterMap();

                Set oldParamKeys = oldParamsMap.keySet();
                Vector unModifiedParamNames = new Vector();

                Object parameterName = null;
                ServiceAttributeParameter sapOld = null;
                ServiceAttributeParameter sapNew = null;

                if (oldParamKeys != null) {
                    Iterator it = oldParamKeys.iterator();

                    while (it.hasNext()) {
                        parameterName = it.next();
                        // Keys are taken from the old side only; parameters that exist only in the
                        // new entitlement are never marked unmodified and stay visible.
                        if (parameterName == null) {
                            continue;
                        }

                        sapOld = (ServiceAttributeParameter) oldParamsMap.get(parameterName);
                        sapNew = (ServiceAttributeParameter) newParamsMap.get(parameterName);

                        // A parameter is dropped only when it exists on both sides and compares
                        // equal.
                        if (sapOld != null && sapNew != null && sapOld.equals(sapNew)) {
                            unModifiedParamNames.add(parameterName);
                        }
                    }
                }

                Iterator it = unModifiedParamNames.iterator();
                while (it.hasNext()) {
                    parameterName = it.next();
                    oldParamsMap.remove(parameterName);
                    newParamsMap.remove(parameterName);
                }

                // The filtered maps are written back into the entitlements, which mutates the
                // objects stored in the value maps.
                newParams.setParameters(newParamsMap.values());
                oldParams.setParameters(oldParamsMap.values());
            } else {
                newParams.setParameters(new Vector()); // Old and new parameters are the same. None will be displayed.
                oldParams.setParameters(new Vector());
            }
        }
    }

    /**
     * Returns a Map of the entitlements from the entitlement attribute value: key = target DN, value = String representation of
     * the entitlement
     * 
     * @param attributeValue The Attribute values of the entitlement
     * @return HashMap containing the entitlements
     */
    private static HashMap getEntitlementMap(AttributeValue attributeValue) {
        // Values whose XML has no readable target are dropped. A duplicate target overwrites the
        // earlier entry, so only the last one is kept.
        HashMap valueMap = new HashMap();
        if (attributeValue != null) {
            Collection values = attributeValue.getValues();
            if (values != null && values.size() != 0) {
                Object value = null;
                String xml = null;
                String target = null;
                Iterator attrValueIter = values.iterator();

                while (attrValueIter.hasNext()) {
                    value = attrValueIter.next();
                    if (value == null) {
                        continue;
                    }

                    xml = String.valueOf(value); // Get XML form entitlement from the AttributeChange object
                    target = getEntitlementTarget(xml); // Get the entitlement target DN
                    if (target != null) {
                        valueMap.put(target, xml);
                    }
                }
            }
        }
        return valueMap;
    }

    /**
     * Gets the target value from the entitlement as String
     * 
     * @param value The entitlement value in XML form
     * @return The Target value of the entitlement as String
     */
    private static String getEntitlementTarget(String value) {
        String target = null;
        // The uppercase copy is only for locating tags; the DN is cut from the original string, so
        // its case is kept. Example: "<target>cn=A</target>" gives "cn=A".
        String temp = value.toUpperCase();
        int indexOfTargetTag = temp.indexOf("<TARGET"); // first index of <target
        int indexOfEndTargetTag = temp.indexOf("</TARGET>"); // end of </target>
        if (indexOfTargetTag != -1 && indexOfEndTargetTag > indexOfTargetTag) {
            int index = temp.indexOf(">", indexOfTargetTag); // retrieve >
            // An empty target element such as "<target></target>" gives null rather than an empty
            // string.
            if (index + 1 < indexOfEndTargetTag) {
                target = value.substring(index + 1, indexOfEndTargetTag); // then retrieve the DN
            }
        }
        return target;
    }

    /**
     * Compare the two Entitlement XML representations, starting from the TYPE attribute of the entitlement tag when both have
     * one; otherwise the whole strings are compared.
     * 
     * @param oldXML represents the XML representation of one Entitlement
     * @param newXML represents the XML representation of another Entitlement
     */
    private static boolean compareXML(String oldXML, String newXML) {

        // Unused.
        String target = null;
        String tempOldXML = oldXML.toUpperCase(); // Upper case the input
        String tempNewXML = newXML.toUpperCase(); // Upper case the input

        int indexOfOldEntTag = tempOldXML.indexOf("<ENTITLEMENT"); // start of <entitlement
        int indexOfNewEntTag = tempNewXML.indexOf("<ENTITLEMENT"); // start of <entitlement
        if (indexOfOldEntTag != -1 && indexOfNewEntTag != -1) {
            int oldIndex = tempOldXML.indexOf("TYPE", indexOfOldEntTag);
            int newIndex = tempNewXML.indexOf("TYPE", indexOfNewEntTag);
            // When both strings contain TYPE after the entitlement tag, only the text from TYPE
            // onward is compared case-sensitively, so any difference before TYPE is ignored.
            if (oldIndex != -1 && newIndex != -1 && oldIndex > indexOfOldEntTag && newIndex > indexOfNewEntTag) {
                return (oldXML.substring(oldIndex).equals(newXML.substring(newIndex)));
            }
        }

        return (oldXML.equals(newXML)); // The whole string is the same
    }

}
