/*
 * Renders workflow process data into an XML string of Object, Attribute and Scalar elements for
 * display, then swaps label keys in that text for locale-specific strings. toXML picks a branch by
 * runtime type. Strings are wrapped directly, and DNs and compound DNs are resolved to directory
 * objects. Maps and collections recurse element by element. Directory objects go through
 * directoryObjectToXML, which writes the naming attribute, the old mapped attributes and one
 * element per pending change operation. Attributes named in the lazily loaded hidden-attribute
 * properties are dropped along the way, and so are password attributes.
 */
package com.ibm.itim.util.xml;

import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.LifecycleRule;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.policy.ProvisioningPolicy;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.policy.dynanalysis.EnforceableAccount;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.ProvPolicyPresentationHelper;
import com.ibm.itim.util.text.Editor;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProcessDataXML {
    private static final String CLASS_NAME;
    private static final PDLogger TRACE;
    /**
     * Cache filled by getHiddenAttributes on first use; null means it has not been loaded yet.
     * Read only through that synchronized getter.
     */
    private static Properties hiddenAttributes;
    /**
     * Label key looked up in the label bundle and written as the Object name when the object is
     * its own tenant.
     */
    private static final String TENANTDN = "TENANTDN";

    static {
        CLASS_NAME = XMLUtil.class.getName();
        TRACE = JLogUtil.getTraceLogger(XMLUtil.class);
        hiddenAttributes = null;
    }

    /**
     * On the first call, merges the two property sets into one, and an entry from the second set
     * overwrites a same-keyed entry from the first. If loading throws, the exception is traced and
     * the partly filled or empty set is kept. Because the field is then non-null, loading is not
     * retried. The method is synchronized so two first calls cannot both load.
     */
    private static synchronized Properties getHiddenAttributes() {
        if (hiddenAttributes == null) {
            hiddenAttributes = new Properties();
            try {
                hiddenAttributes.putAll(PropertiesManager.gInstance().getProperties("enrole.hiddenattributes"));
                hiddenAttributes.putAll(PropertiesManager.gInstance().getProperties("enrole.hiddensearchattributes"));
            } catch (FileNotFoundException e) {
                TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "", e, "Failed to find enroleHiddenAttributes.properties or enroleHiddenSearchAttributes.properties on the file system.");
            } catch (IOException e) {
                TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "", e, "Failed to load enroleHiddenAttributes.properties or enroleHiddenSearchAttributes.properties.");
            }
        }

        return hiddenAttributes;
    }

    /**
     * True for the object's naming attribute, compared case-insensitively, because
     * directoryObjectToXML writes that one separately. Also true for any hidden attribute. A null
     * nameAttribute reduces the check to hidden status.
     */
    private static final boolean filterAttribute(String nameAttribute, String avName) {
        return (nameAttribute != null && nameAttribute.equalsIgnoreCase(avName)) || isHiddenAttribute(avName);
    }

    /**
     * Concatenates each value's own XML and skips filtered and password attributes. An empty
     * AttributeValues yields an empty buffer.
     */
    private static final StringBuffer attributeValuesToXML(String nameAttribute, AttributeValues values) {
        StringBuffer xml = new StringBuffer();
        AttributeValueIterator i = values.iterator();
        while (i.hasNext()) {
            AttributeValue attributeValue = i.next();
            String attributeName = attributeValue.getName();
            if (!filterAttribute(nameAttribute, attributeName) && !LdapUtil.isPasswordAttribute(attributeName)) {
                xml.append(attributeValue.toXML());
            }
        }
        return xml;
    }

    /**
     * The steps run in this order: pick the changes and policy values, open the Object element
     * with the profile name or the tenant label, write the name attribute, write the old mapped
     * attributes, then write one AttributeChangeOperation wrapper per change. A tenant object gets
     * only its name element and the closing tag.
     */
    private static final StringBuffer directoryObjectToXML(DirectoryObject directoryObject) {

        AttributeChanges changes = directoryObject.getChanges();
        AttributeValue oldEntitlements = null;
        AttributeValue newEntitlements = null;
        AttributeValue newPolicyScope = null;
        AttributeValue oldPolicyScope = null;

        // For a provisioning policy, the helper supplies presentation-ready changes plus old and
        // new entitlements and scope. If the helper fails, the failure is traced and the object's
        // own changes are kept, with the four policy values left null.
        try {
            if (directoryObject instanceof ProvisioningPolicy) {
                ProvPolicyPresentationHelper helper = new ProvPolicyPresentationHelper(directoryObject);
                changes = helper.getChanges();
                oldEntitlements = helper.getOldEntitlements();
                newEntitlements = helper.getNewEntitlements();
                newPolicyScope = helper.getNewPolicyScope();
                oldPolicyScope = helper.getOldPolicyScope();
            }
        } catch (Exception e) {
            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "directoryObjectToXML", e, e.getMessage());
        }

        StringBuffer xml = new StringBuffer();
        String name = null;
        // Stays empty unless old mapped attributes exist. It then sets the order in which
        // attributeChangeOperationToXML writes changed attributes.
        Set keySet = Collections.EMPTY_SET;
        AttributeValues values = null;
        // Lower-cased key used to find the name in the old attributes and in the change data. It
        // stays null when the object has no old attributes, so no change entry is singled out as
        // the name.
        String nameattribute = null;

        xml.append("<Object name=\"");

        if (!isTenant(directoryObject)) {
            xml.append(directoryObject.getProfileName());
        } else {
            xml.append(I18NMessage.getMessage(null, I18NMessage.LABEL_BUNDLE, TENANTDN, null));
        }

        xml.append("\">");

        String nameAttribute = directoryObject.getNameAttribute();

        AttributeValues dirOldAtrs = directoryObject.getOldAttributes();
        // With no name attribute or no old attributes, the object's getName is used. Otherwise the
        // name is the old value of the naming attribute. If that value is absent, the naming
        // attribute of the object's profile is used instead.
        if (nameAttribute == null || dirOldAtrs == null || dirOldAtrs.size() == 0) {
            name = directoryObject.getName();
        } else {
            String foundNamedAttr;
            nameattribute = nameAttribute.toLowerCase();
            AttributeValue attr = dirOldAtrs.get(nameattribute);
            if (attr != null) {
                name = attr.getString();
            } else if ((foundNamedAttr = ProcessDataXML.getNamedAttribute(directoryObject)) != null) {
                nameattribute = foundNamedAttr.toLowerCase();
                if (dirOldAtrs != null) {
                    attr = dirOldAtrs.get(nameattribute);
                    name = attr != null ? attr.getString() : null;
                } else {
                    name = null;
                }
            } else {
                name = null;
            }
        }

        // A null or empty name writes no name element. The label is the object's own name
        // attribute, or the literal "name", even when the value came from the profile's attribute.
        // The value is escaped because it becomes element text.
        if (name != null && name.length() > 0) {
            xml.append("<Attribute name=\"");
            if (nameAttribute != null) {
                xml.append(nameAttribute);
            } else {
                xml.append("name");
            }
            xml.append("\">");
            xml.append("<Scalar>");
            xml.append(TextUtility.escapeSpecialCharacters(name));
            xml.append("</Scalar>");
            xml.append("</Attribute>");
        }

        if (!isTenant(directoryObject)) {
        	//	Get the old mapped attributes
        	values = directoryObject.getOldMappedAttributes();
        	
        	// Provisioning policies take entitlements and scope from the presentation helper.
        	if (values != null && directoryObject instanceof ProvisioningPolicy) {
        		// A policy that has old attributes shows its old entitlements and scope, and one
        		// without them shows the new ones. The mapped erentitlements and erscope entries
        		// are replaced outright, not merged.
        		if (!directoryObject.getOldAttributes().isEmpty()) {
        			values.remove("erentitlements");
        			values.put(oldEntitlements);
        			values.remove("erscope");
        			values.put(oldPolicyScope);
        		} else {
        			values.remove("erentitlements");
        			values.put(newEntitlements);
        			values.remove("erscope");
        			values.put(newPolicyScope);
        		}
        	}
        	
        	// keySet is captured from the mapped attributes so that change operations later list
        	// their attributes in the same order.
        	if (values != null) {
	            keySet = values.getMap().keySet();
	            xml.append(ProcessDataXML.attributeValuesToXML(nameAttribute, values));
        	}
            // Change operations are written only for objects that have a DN. Each one is wrapped
            // in an Object-typed attribute element.
            if (directoryObject.getDistinguishedName() != null && changes != null) {
                AttributeChangeIterator i = changes.iterator();
                while (i.hasNext()) {
                    xml.append("<Attribute name=\"AttributeChangeOperation\" type=\"Object\">");
                    AttributeChangeOperation next = i.next();
                    xml.append(ProcessDataXML.attributeChangeOperationToXML(next, keySet, nameattribute));
                    xml.append("</Attribute>");
                }
            }
        }
        xml.append("</Object>");

        return xml;
    }

    /**
     * Returns the naming attribute of the object's profile within its tenant. Returns null when
     * the tenant DN, the profile name or the profile is missing.
     */
    private static final String getNamedAttribute(DirectoryObject dirObj) {
        String namedAttr = null;
        DistinguishedName tenantDN = dirObj.getTenantDN();
        String profileName = dirObj.getProfileName();
        if (tenantDN != null && profileName != null) {
            ObjectProfile objProfile = ProfileLocator.getProfileByName(tenantDN, profileName);
            if (objProfile != null) {
                namedAttr = objProfile.getNameAttribute();
            }
            return namedAttr;
        }
        return namedAttr;
    }

    /**
     * Labels the Object element with a key for the change action, then writes its attributes in a
     * fixed order: the naming attribute first, then those found in keySet, then all the rest. Each
     * written attribute is removed from changedAttributeValues so none is written twice. Example:
     * keySet [cn, mail], change data {mail, title, cn} and naming attribute cn give cn, mail,
     * title.
     */
    private static final StringBuffer attributeChangeOperationToXML(AttributeChangeOperation attributeChangeOperation, Set keySet, String nameAttribute) {
        StringBuffer xml = new StringBuffer();
        AttributeValue attributeValue = null;
        String attributeName = null;
        xml.append("<Object name=\"");

        int modificationAction = attributeChangeOperation.getModificationAction();
        if (modificationAction == AttributeChangeOperation.ADD_ACTION) {
            xml.append("AttributeChangeOperation.operation.add");
        } else if (modificationAction == AttributeChangeOperation.REMOVE_ACTION) {
            xml.append("AttributeChangeOperation.operation.remove");
        } else if (modificationAction == AttributeChangeOperation.REPLACE_ACTION) {
            xml.append("AttributeChangeOperation.operation.replace");
        } else {
            xml.append("AttributeChangeOperation.operation.unknown");
        }

        xml.append("\">");

        // Removals from this collection track which attributes have already been written.
        AttributeValues changedAttributeValues = new AttributeValues(attributeChangeOperation.getChangeData());

        if (changedAttributeValues.containsKey(nameAttribute)) {
            attributeValue = changedAttributeValues.get(nameAttribute);
            ProcessDataXML.appendToXML(attributeValue, xml);
            changedAttributeValues.remove(nameAttribute);
        }

        Iterator keyItr = keySet.iterator();
        String key = null;
        while (keyItr.hasNext()) {
            key = (String) keyItr.next();
            // Keys are lower-cased before they are looked up in the change data.
            key = key.toLowerCase();
            if (changedAttributeValues.containsKey(key)) {
                attributeValue = changedAttributeValues.get(key);
                ProcessDataXML.appendToXML(attributeValue, xml);
                changedAttributeValues.remove(key);
            }
        }

        // Whatever was not matched by the name or keySet is appended in the collection's iteration
        // order.
        if (changedAttributeValues.size() > 0) {
            AttributeValueIterator i = changedAttributeValues.iterator();
            while (i.hasNext()) {
                AttributeValue next = i.next();
                ProcessDataXML.appendToXML(next, xml);
            }
        }
        xml.append("</Object>");

        return xml;
    }

    /**
     * Applies the same hidden and password filter as attributeValuesToXML but does not skip the
     * naming attribute, which attributeChangeOperationToXML writes deliberately.
     */
    private static void appendToXML(AttributeValue attributeValue, StringBuffer xml) {
        String attributeName;
        attributeName = attributeValue.getName();
        if (isHiddenAttribute(attributeName) || LdapUtil.isPasswordAttribute(attributeName)) {
            return;
        }
        xml.append(attributeValue.toXML());
    }

    /**
     * Variant used when a change operation is rendered on its own. It uses the same action labels,
     * but writes attributes in change-data order, skipping hidden and password attributes.
     */
    private static final StringBuffer attributeChangeOperationToXML(AttributeChangeOperation attributeChangeOperation) {
        StringBuffer xml = new StringBuffer();
        xml.append("<Object name=\"");

        int modificationAction = attributeChangeOperation.getModificationAction();
        if (modificationAction == AttributeChangeOperation.ADD_ACTION) {
            xml.append("AttributeChangeOperation.operation.add");
        } else if (modificationAction == AttributeChangeOperation.REMOVE_ACTION) {
            xml.append("AttributeChangeOperation.operation.remove");
        } else if (modificationAction == AttributeChangeOperation.REPLACE_ACTION) {
            xml.append("AttributeChangeOperation.operation.replace");
        } else {
            xml.append("AttributeChangeOperation.operation.unknown");
        }

        xml.append("\">");

        Iterator i = attributeChangeOperation.getChangeData().iterator();
        while (i.hasNext()) {
            AttributeValue attributeValue = (AttributeValue) i.next();
            String attributeName = attributeValue.getName();

            if (isHiddenAttribute(attributeName) || LdapUtil.isPasswordAttribute(attributeName)) {
                continue;
            }
            xml.append(attributeValue.toXML());
        }

        xml.append("</Object>");

        return xml;
    }

    /**
     * Returns null for null input; otherwise returns XML text built by type. Branch order matters:
     * Map is tested before Collection, and DirectoryObject before DirectoryObjectEntity, so an
     * object matching several types takes the first branch. Unknown types fall back to toString,
     * written without escaping.
     */
    public static final String toXML(Object object) {
        if (object == null) {
            return null;
        }

        StringBuffer xml = new StringBuffer();

        if (object instanceof String) {
            xml.append("<Object name=\"String\"><Attribute name=\"String\" type=\"String\"><Scalar>");
            xml.append(TextUtility.escapeSpecialCharacters(object.toString()));
            xml.append("</Scalar></Attribute></Object>");
        } else if (object instanceof DistinguishedName) {
            DistinguishedName dn = (DistinguishedName) object;
            try {
                xml.append(ProcessDataXML.directoryObjectToXML(ModelObjectHelper.getDirectoryObject(dn).getDirectoryObject()));
            } catch (ModelCommunicationException e) {
                TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "toXML", e, "Failed to retrieve directory object");
                xml.append(dn.getAsString());
            } catch (ObjectNotFoundException e) {
                TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "toXML", e, "Failed to retrieve directory object");
                xml.append(dn.getAsString());
            }
        } else if (object instanceof CompoundDN) {
            CompoundDN compoundDn = (CompoundDN) object;
            Iterator i = compoundDn.getDNs().iterator();

            while (i.hasNext()) {

                DistinguishedName dn = (DistinguishedName) i.next();

                try {
                    xml.append(ProcessDataXML.directoryObjectToXML(ModelObjectHelper.getDirectoryObject(dn).getDirectoryObject()));
                } catch (ModelCommunicationException e) {
                    TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "toXML", e, "Failed to retrieve directory object");
                    xml.append(dn.getAsString());
                } catch (ObjectNotFoundException e) {
                    TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "toXML", e, "Failed to retrieve directory object");
                    xml.append(dn.getAsString());
                }

            }
        } else if (object instanceof Map) {
            // A map renders as the concatenation of its values, and its keys are not written.
            Map map = (Map) object;
            return ProcessDataXML.toXML(map.values());
        } else if (object instanceof Collection) {
            Collection collection = (Collection) object;

            // Each element recurses. A null element appends the text "null", because the recursive
            // call returns null and StringBuffer.append writes that as "null".
            Iterator i = collection.iterator();
            while (i.hasNext()) {
                xml.append(ProcessDataXML.toXML(i.next()));
            }
        } else if (object instanceof AttributeValue) {
            AttributeValue attributeValue = (AttributeValue) object;
            xml.append(attributeValue.toXML());
        } else if (object instanceof AttributeChangeOperation) {
            AttributeChangeOperation attributeChangeOperation = (AttributeChangeOperation) object;
            xml.append(ProcessDataXML.attributeChangeOperationToXML(attributeChangeOperation));
        } else if (object instanceof DirectoryObject) {
            DirectoryObject directoryObject = (DirectoryObject) object;
            xml.append(ProcessDataXML.directoryObjectToXML(directoryObject));
        } else if (object instanceof DirectoryObjectEntity) {
            DirectoryObjectEntity directoryObject = (DirectoryObjectEntity) object;
            xml.append(ProcessDataXML.directoryObjectToXML(directoryObject.getDirectoryObject()));
        } else if (object instanceof LifecycleRule) {
            LifecycleRule lifecycleRule = (LifecycleRule) object;
            xml.append(lifecycleRule.toXML());
        } else if (object instanceof EnforceableAccount) {
            EnforceableAccount enforceableAccount = (EnforceableAccount) object;
            xml.append(enforceableAccount.toXML());
        } else {
            xml.append(object.toString());
        }

        return xml.toString();
    }

    /**
     * Looks the name up among the property values, not the keys, with an exact case-sensitive
     * match. The first call triggers loading.
     */
    public static final boolean isHiddenAttribute(String attributeName) {
        return getHiddenAttributes().containsValue(attributeName);
    }

    /**
     * Replaces label keys in the XML with custom-label bundle text for the locale, using the
     * double quote as the delimiter passed to Editor.
     */
    public static final String localize(String xml, Locale locale) {
        return Editor.replaceI18N(xml, I18NMessage.CUSTOM_LABEL_BUNDLE, locale, "\"", true);
    }

    /**
     * An object is a tenant when its DN equals its tenant DN. An object without a DN is never a
     * tenant.
     */
    private static boolean isTenant(DirectoryObject directoryObject) {
        DistinguishedName dn = directoryObject.getDistinguishedName();
        if (dn == null) {
            return false;
        }
        DistinguishedName tenantDN = directoryObject.getTenantDN();
        boolean isTenant = dn.equals(tenantDN);
        return isTenant;
    }

    /**
     * Finds each double-quoted run without whitespace, strips the quotes and maps the inner key to
     * localized text. Text outside the quotes is copied unchanged.
     */
    public static final String localizePolicyInfo(String xml, Locale locale) {
        Pattern pattern = Pattern.compile("\"(\\S*)\"");
        Matcher matcher = pattern.matcher(xml);
        I18NMessage customLabels = new I18NMessage(locale, I18NMessage.CUSTOM_LABEL_BUNDLE);
        I18NMessage labels = new I18NMessage(locale, I18NMessage.LABEL_BUNDLE);
        String valueLabel;
        StringBuffer replacement;

        StringBuffer result = new StringBuffer();

        try {
            String strippedMatch;
            while (matcher.find()) {
                strippedMatch = matcher.group().substring(1);
                strippedMatch = strippedMatch.substring(0, strippedMatch.length() - 1);


                // These keys are replaced with label-bundle text and lose their surrounding
                // quotes.
                if ("provisioningPolicyManualEntitlement".equals(strippedMatch)
                        || "provisioningPolicyAutomaticEntitlement".equals(strippedMatch)
                        || "provisioningServiceProfile".equals(strippedMatch)
                        || "provisioningService".equals(strippedMatch)
                        || "provisioningServiceSelection".equals(strippedMatch)
                        || "provisioningAllServices".equals(strippedMatch)
                        || "policyServiceParameterExcluded".equals(strippedMatch)
                        || "policyServiceParameterAllowed".equals(strippedMatch)
                        || "policyServiceParameterDefault".equals(strippedMatch)
                        || "policyServiceParameterMandatory".equals(strippedMatch)
                        || "policyServiceParameterJavaScriptType".equals(strippedMatch)
                        || "policyServiceParameterRegularExpressionType".equals(strippedMatch)) {
                    valueLabel = labels.getMessage(strippedMatch);
                    matcher.appendReplacement(result, valueLabel);
                	
                } else if ("erscope".equals(strippedMatch)
                        || "prov_pol_Type".equals(strippedMatch)
                        || "prov_pol_processDef".equals(strippedMatch)
                        || "prov_pol_targetType".equals(strippedMatch)
                        || "provisioningDefaultAttributeEnforcement".equals(strippedMatch)
                        || "provisioningDefaultAttributeExpressionType".equals(strippedMatch)
                        || "workflow.data.syntax.ProvisioningParameter".equals(strippedMatch)) {
                    // These keys also come from the label bundle, but the quotes are put back
                    // around the label.
                    valueLabel = labels.getMessage(strippedMatch);

                    replacement = new StringBuffer();
                    replacement.append("\"");
                    replacement.append(valueLabel);
                    replacement.append("\"");
                    matcher.appendReplacement(result, replacement.toString());


                } else {
                    // Every other quoted token, including attribute names and values, is looked up
                    // in the custom-label bundle and re-quoted. appendReplacement treats dollar
                    // signs and backslashes in the replacement as group references and escapes.
                    valueLabel = customLabels.getMessage(strippedMatch);

                    replacement = new StringBuffer();
                    replacement.append("\"");
                    replacement.append(valueLabel);
                    replacement.append("\"");
                    matcher.appendReplacement(result, replacement.toString());
                }

            }

            // Copies the text after the last match. Without this call the tail of the XML would be
            // lost.
            matcher.appendTail(result);

        } catch (Exception e) {
            // On any failure, the exception is traced and the text built up to that point is
            // returned, which may stop short of the tail.
            TRACE.exception(Level.DEBUG_MIN, CLASS_NAME, "localizePolicyInfo", e, e.getMessage());
        }

        return result.toString();
    }
}
