/*
 * Builds display labels for form values and fetches the form XML for a profile.
 * resolveSupportingDataLabels parses a form template and matches each element name, minus any
 * "data." prefix, against the submitted values. For each match it builds a value-to-label map,
 * either by running the element's search filter or, for DN-syntax attributes, by resolving each DN
 * through resolveDN. getFormTemplate maps a tenant and profile name to the profile's custom class
 * through getCustomClassName, then to the form template for that class through
 * findTemplatesByClass. Failures are logged through logError at debug level, and no state is
 * shared besides the logger.
 */
package com.ibm.itim.util;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.formViewer.FormParser;
import com.ibm.itim.apps.ejb.formViewer.SearchFilterHelper;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.formModel.FormContent;
import com.ibm.itim.common.formModel.FormElement;
import com.ibm.itim.common.formModel.SearchFilter;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DirectoryObjectSearch;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.form.FormTemplate;
import com.ibm.itim.dataservices.model.form.FormTemplateEntity;
import com.ibm.itim.dataservices.model.form.FormTemplateSearch;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class DataLabelsResolver {

    /**
     * Message key put in front of the profile name when getCustomClassName finds no profile.
     */
    private static final String INVALID_OBJECT_PROFILE = "com.ibm.itim.apps.ejb.formdesigner.INVALID_OBJECT_PROFILE";
    private static final String PRE_DATA_PARAM = "data."; //$NON-NLS-1$
    private static final String CLASS_NAME = "com.ibm.itim.util.DataLabelsResolver.class"; //$NON-NLS-1$
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(DataLabelsResolver.class);

    /**
     * Returns a map from stripped attribute name to its label map. Only form elements whose
     * stripped name is a key of attributeValuesMap produce an entry. An AppProcessingException is
     * rethrown wrapped in ApplicationException. Any other exception stops the loop, is logged, and
     * whatever entries were built so far are returned.
     */
    public static Map resolveSupportingDataLabels(
        String profileName,
        Map attributeValuesMap,
        String serviceDN,
        Locale locale,
        String formTemplate
    )
    throws RemoteException, ApplicationException, AuthorizationException {

        /*
         * Iterate through all the OUT attributes that is retrieved from form_template
         * attributeValuesMap consists of a collection of com.ibm.itim.common.AttributeValues,
         * which is a collection of Strings.
         * These are atually post data parameters
         * 
         * Match the format of Object, Object -> fetch sup data for each of them and construct a
         * Map for it
         * construct a return Map wtih key = post_data_parameter_name and it's respective data map as
         * value
         * return the new map
         */

        Map returnMap = new HashMap(0);
        LDAPSchema ldapSchema = new LDAPSchema();
        Collection attributeValues = null;
        Map supportingDataMap = new HashMap(0);
        String dnString = null;
        String resolvedName = null;
        Map map = new HashMap(0);
        AttributeValue value = null;
        boolean isDNSyntax = false;
        String attrSyntax = null;
        SchemaAttribute schemaAttr = null;
        SearchFilter sf = null;
        String methodName = "resolveSupportingDataLabels"; //$NON-NLS-1$

        try {
            FormParser formParser = new FormParser();
            List formElements = formParser.getFormElementsFromPage(FormParser.parse(formTemplate));

            ListIterator it = formElements.listIterator();
            while (it.hasNext()) {
                FormElement fe = (FormElement)it.next();
                FormContent fc = fe.getFormContent();
                String attributeName = fc.getName();
                // A form field named "data.title" is looked up in attributeValuesMap as "title",
                // and that stripped name is also the key in the result.
                if(attributeName.startsWith(PRE_DATA_PARAM)) {
                    attributeName = attributeName.substring(PRE_DATA_PARAM.length());
                }

                if(attributeValuesMap.containsKey(attributeName)) {
                    attributeValues = (Collection)attributeValuesMap.get(attributeName);
                    // Fresh maps for each element, so the map already stored for an earlier
                    // element in returnMap is not changed by later ones.
                    supportingDataMap = new HashMap(0);
                    map = new HashMap(0);

                    if(fc instanceof SearchFilter) {
                        Iterator attributeValuesIterator = attributeValues.iterator();
                        while (attributeValuesIterator.hasNext()) {
                            value = (AttributeValue)attributeValuesIterator.next();
                            Iterator iter = value.getValues().iterator();
                            while(iter.hasNext()) {
                                // Every raw value becomes a filter key with an empty label.
                                // Repeated values across AttributeValue objects collapse into one
                                // key.
                                map.put((String)iter.next(), ""); //$NON-NLS-1$
                            }
                        }

                        sf = (SearchFilter)fc;
                        sf.setValues(map);

                        // The map returned by running the filter, scoped by serviceDN, replaces
                        // the empty map as this attribute's labels.
                        supportingDataMap = SearchFilterHelper.executeSearchFilter(sf, "", "", "", "", serviceDN, true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

                    } else {
                        schemaAttr = ldapSchema.getAttributeSchema(attributeName);
                        attrSyntax = schemaAttr.getSyntax();

                        // This OID is the standard LDAP Distinguished Name syntax. Attributes of
                        // any other syntax keep an empty label map.
                        isDNSyntax = attrSyntax.equalsIgnoreCase("1.3.6.1.4.1.1466.115.121.1.12"); //$NON-NLS-1$

                        if(isDNSyntax){
                            Iterator attrValIter = attributeValues.iterator();
                            while(attrValIter.hasNext()) {
                                value = (AttributeValue)attrValIter.next();
                                Iterator iter = value.getValues().iterator();
                                while(iter.hasNext()) {
                                    dnString = (String)iter.next();
                                    resolvedName = resolveDN(serviceDN,dnString);
                                    // A DN whose resolved label is null or empty is left out, so
                                    // callers see no label for it rather than a blank one.
                                    if(resolvedName != null && !resolvedName.equals("")) { //$NON-NLS-1$
                                        supportingDataMap.put(dnString, resolvedName);
                                    }
                                }
                            }
                        }
                    }

                    // Every matched element is stored, even with an empty map, so the key's
                    // presence only shows that the attribute was submitted.
                    returnMap.put(attributeName, supportingDataMap);
                }
            }
        }catch (SchemaException sce) {
            logError(sce, methodName);
        } catch (AppProcessingException ape) {
            throw new ApplicationException(ape.getMessage(), ape);
        } catch(Exception e){
            logError(e, methodName);
        }

        return returnMap;
    }

    public static String getFormTemplate(DistinguishedName tenantDN, String profileName, Locale locale)
    throws RemoteException, AppProcessingException{

        String xmlTemplate = null;

        String customClass = getCustomClassName(tenantDN.toString(), profileName);

        Collection col = findTemplatesByClass(tenantDN.toString(), customClass);
        FormTemplateEntity formTemplateEntity = null;

        // Only the first entity in the collection is used. With nothing found, null is returned.
        if(col != null && col.size() > 0) {
            Iterator it = col.iterator();
            formTemplateEntity = (FormTemplateEntity)it.next();

            FormTemplate formTemplate = (FormTemplate)formTemplateEntity.getDirectoryObject();

            xmlTemplate = formTemplate.getXML();
        }

        return xmlTemplate;
    }

    /**
     * Finds the form template for the given class name.
     *
     * @param tenantDN
     * @param className
     * @return entities to form templates
     */
    private static Collection findTemplatesByClass(String tenantDN, String className) {
        // Holds at most the single entity from searchByName. It stays empty when the lookup fails
        // with a communication or not-found error, which are logged, not thrown.
        Collection result = new Vector(0);
        FormTemplateSearch formTemplateSearch = new FormTemplateSearch();
        DistinguishedName tenant = new DistinguishedName(tenantDN);
        String methodName = "findTemplatesByClass"; //$NON-NLS-1$
        try {
            FormTemplateEntity formTemplateEntity = formTemplateSearch.searchByName(new CompoundDN(tenant), className);
            result.add(formTemplateEntity);
        } catch (ModelCommunicationException mce) {
            logError(mce, methodName);
        } catch (ObjectNotFoundException onfe) {
            logError(onfe, methodName);
        }

        return result;
    }

    private static String getCustomClassName(String tenantDN, String profileName)
    throws RemoteException, AppProcessingException {

        String result = ""; //$NON-NLS-1$
        String methodName = "getCustomClassName"; //$NON-NLS-1$

        new ProfileLocator();
        // The profile is looked up by name under the tenant. A null result means no such profile
        // and is turned into the exception below.
        ObjectProfile objProfile = ProfileLocator.getProfileByName(new DistinguishedName(tenantDN), profileName);

        if(objProfile != null) {
            result = objProfile.getCustomClass();
        } else {
            AppProcessingException ape =
                new AppProcessingException(INVALID_OBJECT_PROFILE + " : " + profileName); //$NON-NLS-1$
            logError(ape, methodName);
            throw ape;
        }

        return result;

    }

    private static void logError(Exception e, String methodName) {

        // Logged at DEBUG_MIN with the class constant and the calling method's name, so these
        // failures only appear when trace logging is that detailed.
        traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, methodName, e, e.getMessage());

    }

    /**
     * Returns the directory object's name when it differs, ignoring case, from the DN itself.
     * Otherwise it derives a short label from the DN text. A failed lookup throws to the caller,
     * which logs it and stops resolving.
     */
    private static String resolveDN(String serviceDN, String dnString) throws Exception {

	DirectoryObjectSearch dirObjSearch = new DirectoryObjectSearch();
	DirectoryObjectEntity entity = dirObjSearch.lookup(new DistinguishedName(dnString));
	String name = entity.getDirectoryObject().getName();

	if (!dnString.equalsIgnoreCase(name))
	{
	    return name;
	}
	else
	{
	    // strip the service name from the dn
	    // find the position of the service DN
	    int i = dnString.indexOf(serviceDN);
	    String supportingDataName = dnString;
	    // When the service DN is absent (i is -1) or the whole string starts with it (i is 0), the
	    // DN is returned unchanged.
	    if (i > 0) {
		// The i-1 drops the comma before the service DN; for "erglobalid=5,ou=svc,dc=x" with
		// serviceDN "ou=svc,dc=x", i is 13 and the cut
		// leaves "erglobalid=5".
		supportingDataName = supportingDataName.substring(0, (i-1));
		// remove the ou of the service name
		i = supportingDataName.indexOf("="); //$NON-NLS-1$
		// Keeps what follows the first "=": "erglobalid=5" has "=" at index 10, so substring(11)
		// gives "5". A prefix holding several RDNs, such as "a=1,b=2", keeps "1,b=2".
		if( i != -1) {
		    supportingDataName = supportingDataName.substring(i+1);
		}
	    }
	    return supportingDataName;
	}
    }
}
