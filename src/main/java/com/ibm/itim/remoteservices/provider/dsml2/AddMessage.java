/*
 * Builds a DSML v2 batch request that adds one directory entry, and reads the batch response
 * returned for it. getBatchRequest looks up the object profile for the default tenant, uses the
 * values of the attribute mapped from "eruid" to form the entry's RDN, appends the naming context,
 * and attaches the converted attribute values plus an objectclass attribute when none is supplied.
 * checkResponse unmarshals the reply with Castor, requires a single choice holding an addResponse,
 * and turns a nonzero result code or a parse failure into an error RequestStatus through
 * ErrorMessageFormatter. All instance fields are final, so both methods can be called in either
 * order and repeatedly.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.dsml2.parser.AddRequest;
import com.ibm.dsml2.parser.AddResponse;
import com.ibm.dsml2.parser.Attr;
import com.ibm.dsml2.parser.BatchRequest;
import com.ibm.dsml2.parser.BatchRequestTypeChoice;
import com.ibm.dsml2.parser.BatchRequestTypeChoiceItem;
import com.ibm.dsml2.parser.BatchResponse;
import com.ibm.dsml2.parser.BatchResponseTypeChoice;
import com.ibm.dsml2.parser.BatchResponseTypeChoiceItem;
import com.ibm.dsml2.parser.ResultCode;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.Iterator;

import javax.naming.ldap.Rdn;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Create a DSML 2 addRequest from the specified attribute values. Check the DSML 2 addResponse.
 */
class AddMessage implements DSML2Message {
	public static PDLogger ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_AddMessageEntryExit$__TRC;

	private static final String ENROLE_PROPS = "enrole";

	/**
	 * Property key, looked up under the "enrole" properties by getTenantDN, whose value is the id
	 * of the tenant whose profiles are used.
	 */
	private static final String TENANT_ID = "enrole.defaulttenant.id";
	private static final String ROOT_DN = "enrole.ldapserver.root";
	private static final String OU = "ou=";

	private static final String OBJECTCLASS = "objectclass";

	private static final char EQUALS = '=';
	private static final char COMMA = ',';
	private static final char PLUS = '+';

	private static final String TENANT_NOT_FOUND = "com.ibm.itim.remoteservices.provider.dsml2.AddMessage.TENANT_NOT_FOUND";

	/**
	 * Message key for the RemoteServicesException thrown when the profile maps no attribute for
	 * "eruid" or the attribute values hold none for the mapped name.
	 */
	private static final String NAMING_ATTRIBUTE_NOT_FOUND = "com.ibm.itim.remoteservices.provider.dsml2.AddMessage.NAMING_ATTRIBUTE_NOT_FOUND";

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(AddMessage.class);

	private static final String CLASS_NAME = AddMessage.class.getName();

	private final String objectClass;
	private final String requestID;
	private final String namingContext;
	private final AttributeValues attributeValues;

	/**
	 * Stores the references as given; namingContext is the parent DN written after the RDN, and
	 * requestID is copied onto the batch request so the response can be matched to it.
	 */
	AddMessage(String objectClass, AttributeValues attributeValues, String namingContext, String requestID) {
		this.objectClass = objectClass;
		this.attributeValues = attributeValues;
		this.namingContext = namingContext;
		this.requestID = requestID;
	}

	/**
	 * Parses the whole reader as one BatchResponse and turns it into a status; Castor parse and
	 * validation errors are caught and reported as a status instead of being thrown.
	 */
	public RequestStatus checkResponse(Reader reader) {
		BatchResponse response;
		RequestStatus status = null;
		try {
			Unmarshaller unmarshaller = new Unmarshaller(BatchResponse.class);
			response = (BatchResponse) unmarshaller.unmarshal(reader);
			BatchResponseTypeChoice[] typeChoice = response.getBatchResponseTypeChoice();
			// A single add request is sent, so an empty response or one with several entries is
			// treated as a validation error.
			if (typeChoice == null || typeChoice.length != 1) {
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "checkResponse", "Expected an addResponse element"); //$NON-NLS-1$
				status = ErrorMessageFormatter.translateProcessingException(
						"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION", null); //$NON-NLS-1$
				return status;
			}
			BatchResponseTypeChoiceItem item = typeChoice[0].getBatchResponseTypeChoiceItem();
			AddResponse addResponse = item.getAddResponse();
			// The one entry may hold some other kind of response, which is also reported as a
			// validation error.
			if (addResponse == null) {
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "checkResponse", "Expected an addResponse element"); //$NON-NLS-1$
				status = ErrorMessageFormatter.translateProcessingException(
						"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION", null); //$NON-NLS-1$
				return status;
			}

			ResultCode addResultCode = addResponse.getResultCode();
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "checkResponse", "addResultCode: " + addResultCode.getCode()); //$NON-NLS-1$ //$NON-NLS-2$
			// Zero is the LDAP success code; any other code is passed with the server's error
			// message to translateErrorMessage so the status carries the server's reason.
			if (addResultCode.getCode() != 0) {
				traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "checkResponse",
						"Add Request error, message: " + addResponse.getErrorMessage()); //$NON-NLS-1$
				status = ErrorMessageFormatter.translateErrorMessage(addResponse.getErrorMessage(), addResultCode);
			}

			// Status is still null only when the result code was 0, so success is reported as
			// RequestStatus.SUCCESSFUL.
			if (status == null) {
				status = new RequestStatus(RequestStatus.SUCCESSFUL);
			}
		} catch (MarshalException mar) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkResponse", mar,
					"Error marshalling response from managed resource message: " + mar.getMessage());
			status = ErrorMessageFormatter.translateProcessingException(
					"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.MARSHALERROR", mar.getMessage()); //$NON-NLS-1$
		} catch (ValidationException ve) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "checkResponse", ve,
					"Error validating response from managed resource message: " + ve.getMessage());
			status = ErrorMessageFormatter.translateProcessingException(
					"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION",
					ve.getMessage());
		}
		return status;
	}

	public BatchRequest getBatchRequest() throws ModelCommunicationException, ObjectNotFoundException,
			PartialResultsException, IOException, RemoteServicesException {

		BatchRequest batchRequest = new BatchRequest();
		batchRequest.setRequestID(requestID);

		// The tenant DN scopes the profile lookup, so the same object class can map attributes
		// differently per tenant.
		ObjectProfile profile = ProfileLocator.getProfileByClass(getTenantDN(), objectClass);
		// The RDN attribute is whatever the profile maps "eruid" to, not a fixed name.
		String namingAttributeName = profile.getMappedAttribute("eruid");
		AttributeValue namingAttr = attributeValues.get(namingAttributeName);
		if (namingAttributeName == null || namingAttr == null) {
			throw new RemoteServicesException(NAMING_ATTRIBUTE_NOT_FOUND);
		}
		StringBuffer dn = new StringBuffer();
		Collection<?> values = namingAttr.getValues();
		// Multi-valued naming attributes form a multi-valued RDN joined with '+'
		for (Iterator<?> i = values.iterator(); i.hasNext();) {
			if (dn.length() == 0) {
				// Values are escaped so commas or plus signs in them don't split the DN; with
				// naming attribute "uid" and values "jdoe" and "j,doe" the loop builds
				// "uid=jdoe+uid=j\,doe".
				dn.append(namingAttributeName + EQUALS + Rdn.escapeValue(String.valueOf(i.next())));
			} else {
				dn.append(PLUS + namingAttributeName + EQUALS + Rdn.escapeValue(String.valueOf(i.next())));
			}
		}
		// Continuing the example, a naming context of "ou=people,dc=example" gives
		// "uid=jdoe+uid=j\,doe,ou=people,dc=example".
		dn.append(COMMA);
		dn.append(this.namingContext);

		AddRequest addRequest = new AddRequest();
		addRequest.setDn(dn.toString());

		DSML2AttributeConverter converter = new DSML2AttributeConverter();
		// Every supplied attribute, the naming attribute included, is sent as an attr of the entry
		// alongside the DN.
		addRequest.setAttr(converter.getAttrArray(attributeValues));
		// the entry's class, which the request names apart from the attribute values
		if (attributeValues.get(OBJECTCLASS) == null) {
			Attr classAttr = new Attr();
			classAttr.setName(OBJECTCLASS);
			classAttr.addValue(objectClass);
			addRequest.addAttr(classAttr);
		}

		// The add request is wrapped in a single choice item, which is the one-entry shape
		// checkResponse expects back.
		BatchRequestTypeChoice requestChoice = new BatchRequestTypeChoice();
		BatchRequestTypeChoiceItem requestItem = new BatchRequestTypeChoiceItem();
		requestItem.setAddRequest(addRequest);
		requestChoice.setBatchRequestTypeChoiceItem(requestItem);

		batchRequest.addBatchRequestTypeChoice(requestChoice);

		return batchRequest;
	}

	/**
	 * Reads the default tenant id from the "enrole" properties and searches the directory for that
	 * tenant to get its distinguished name.
	 */
	private DistinguishedName getTenantDN() throws IOException, ModelCommunicationException, ObjectNotFoundException,
			PartialResultsException {

		DistinguishedName rootDN;
		String tenantID = PropertiesManager.gInstance().getProperty(ENROLE_PROPS, TENANT_ID);
		DirectorySystemSearch search = new DirectorySystemSearch();
		rootDN = search.searchById(tenantID).getDistinguishedName();
		return rootDN;
	}
}
