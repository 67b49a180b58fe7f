/*
 * Reads a DSML v2 batch request from a Reader, answers each request in it, and writes one DSML v2
 * batch response to a Writer. process unmarshals the batch with Castor and dispatches each item in
 * order. Add, delete, modify and search first resolve a DN and naming context, then log in through
 * JAAS, then hand off to their event handlers. Abandon, compare, extended and modDN get fixed
 * refusal responses. Every path funnels its result through addToBatchResponse into the shared
 * batchResponse field, which process marshals at the end even after a runtime failure. That field
 * is created lazily and never cleared.
 */
package com.ibm.itim.remoteservices.provider.dsml2.event;

import com.ibm.dsml2.parser.AddRequest;
import com.ibm.dsml2.parser.AddResponse;
import com.ibm.dsml2.parser.BatchRequest;
import com.ibm.dsml2.parser.BatchRequestTypeChoice;
import com.ibm.dsml2.parser.BatchRequestTypeChoiceItem;
import com.ibm.dsml2.parser.BatchResponse;
import com.ibm.dsml2.parser.BatchResponseTypeChoice;
import com.ibm.dsml2.parser.BatchResponseTypeChoiceItem;
import com.ibm.dsml2.parser.CompareResponse;
import com.ibm.dsml2.parser.DelRequest;
import com.ibm.dsml2.parser.DelResponse;
import com.ibm.dsml2.parser.ErrorResponse;
import com.ibm.dsml2.parser.ExtendedResponse;
import com.ibm.dsml2.parser.Filter;
import com.ibm.dsml2.parser.FilterGroup;
import com.ibm.dsml2.parser.ModDNResponse;
import com.ibm.dsml2.parser.ModifyRequest;
import com.ibm.dsml2.parser.ModifyResponse;
import com.ibm.dsml2.parser.Present;
import com.ibm.dsml2.parser.ResultCode;
import com.ibm.dsml2.parser.SearchRequest;
import com.ibm.dsml2.parser.SearchResponse;
import com.ibm.dsml2.parser.SearchResultDone;
import com.ibm.dsml2.parser.types.ErrorResponseTypeTypeType;
import com.ibm.dsml2.parser.types.LDAPResultCodeType;
import com.ibm.dsml2.parser.types.SearchRequestTypeScopeType;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.ejb.mediation.DistinguishedNameParser;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.ServiceCallbackHandler;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Holds per-call state in batchResponse, so responses produced by process accumulate on the
 * instance that ran it.
 */
class DSML2UnsolicitedEventProcessor {

	/**
	 * The key itself is sent as the response message text and as the search error message; it is
	 * not looked up anywhere in this class.
	 */
	private static final String MALFORMED_REQUEST = "com.ibm.itim.remoteservices.provider.dsml2.DSML2UnsolicitedEventProcessor.MALFORMED_REQUEST"; //$NON-NLS-1$

	/**
	 * Sent as the message for abandon, compare, extended and modDN requests, which this processor
	 * refuses.
	 */
	private static final String OPERATION_NOT_SUPPORTED = "com.ibm.itim.remoteservices.provider.dsml2.DSML2UnsolicitedEventProcessor.OPERATION_NOT_SUPPORTED"; //$NON-NLS-1$

	/**
	 * Joins an attribute name to its value when flattenNamingContext rebuilds a naming context
	 * string.
	 */
	private static final char EQUALS = '=';

	/**
	 * Separates the name=value pairs of a multi-valued naming context component in
	 * flattenNamingContext.
	 */
	private static final char PLUS = '+';

	/**
	 * Returned as both DN and naming context when the DN has no components, and as the DN when
	 * only the naming context component was present.
	 */
	private static final String EMPTY_DN = ""; //$NON-NLS-1$

	private static final String ENROLE_PROPS = "enrole"; //$NON-NLS-1$

	/**
	 * Read from the "enrole" properties only when login is given a null tenant id.
	 */
	private static final String TENANT_ID_PROP = "enrole.defaulttenant.id"; //$NON-NLS-1$

	/**
	 * The class is resolved once through loadClass and cached in the static field. That field has
	 * no initializer of its own, so the value assigned here is not overwritten later in static
	 * initialization.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(
			DSML2UnsolicitedEventProcessor.dsml2UnsolicitedEventProcessorClass == null ? (DSML2UnsolicitedEventProcessor.dsml2UnsolicitedEventProcessorClass = loadClass("com.ibm.itim.remoteservices.provider.dsml2.event.DSML2UnsolicitedEventProcessor")) : DSML2UnsolicitedEventProcessor.dsml2UnsolicitedEventProcessorClass);

	/**
	 * Reuses the Class cached by the traceLogger initializer; it is passed as the log source when
	 * sendResponse logs the marshalled XML.
	 */
	private static final String CLASS_NAME = (DSML2UnsolicitedEventProcessor.dsml2UnsolicitedEventProcessorClass == null ? (DSML2UnsolicitedEventProcessor.dsml2UnsolicitedEventProcessorClass = loadClass("com.ibm.itim.remoteservices.provider.dsml2.event.DSML2UnsolicitedEventProcessor")) : DSML2UnsolicitedEventProcessor.dsml2UnsolicitedEventProcessorClass).getName();

	/**
	 * Null until the first response item is added; process relies on null meaning that nothing was
	 * answered.
	 */
	private BatchResponse batchResponse = null;

	/**
	 * Response items are appended in request order, so the nth answered request maps to the nth
	 * response item. Items that are null or of unknown type add nothing. The credentials and the
	 * naming context are passed unchanged to every per-request method, so each add, delete, modify
	 * or search performs its own login.
	 */
	void process(String tenantId, String principal, char[] principaldata, String namingContext, Reader reader, Writer writer) throws IOException, LoginException {
		try {
			// unmarshal may already have appended an error item here. It returns an empty array
			// for a batch with no requests, and null when parsing or validation failed.
			BatchRequestTypeChoice[] batchChoice = unmarshal(reader);

			for ( int i = 0; i < batchChoice.length; i++ ) {
				BatchRequestTypeChoiceItem requestItem = batchChoice[i].getBatchRequestTypeChoiceItem();

				if ( requestItem == null ) {
					/*
					 * This should never happen--either the item is present or there was an error unmarshalling and processing
					 * should stop.
					 */
					traceLogger.text(Level.DEBUG_MIN, this, "process", "BatchRequestTypeChoiceItem was null"); //$NON-NLS-1$ //$NON-NLS-2$
				}

				else if ( requestItem.getAbandonRequest() != null ) {
					// No handler is called; only a refusal item is queued.
					addAbandonResponse();
				}

				else if ( requestItem.getAddRequest() != null ) {
					// Always appends exactly one add response unless an unchecked exception
					// escapes.
					processAddRequest(tenantId, principal, principaldata, namingContext, requestItem.getAddRequest());
				}

				else if ( requestItem.getCompareRequest() != null ) {
					addCompareResponse();
				}

				else if ( requestItem.getDelRequest() != null ) {
					processDelRequest(tenantId, principal, principaldata, namingContext, requestItem.getDelRequest());
				}

				else if ( requestItem.getExtendedRequest() != null ) {
					addExtendedResponse();
				}

				else if ( requestItem.getModDNRequest() != null ) {
					addModDNResponse();
				}

				else if ( requestItem.getModifyRequest() != null ) {
					processModifyRequest(tenantId, principal, principaldata, namingContext, requestItem.getModifyRequest());
				}

				else if ( requestItem.getSearchRequest() != null ) {
					processSearchRequest(tenantId, principal, principaldata, namingContext, requestItem.getSearchRequest());
				}
				else {
					// An unrecognised item is only logged, so it gets no response item and the
					// response count can be lower than the request count.
					traceLogger.text(Level.DEBUG_MIN, this, "process", "BatchRequestTypeChoiceItem did not contain a known request"); //$NON-NLS-1$ //$NON-NLS-2$
				}

			}
		}

		catch ( RuntimeException e ) {
			// The loop sits inside this try, so a runtime failure also skips every remaining
			// request. Only one generic error item carrying the exception message is added for the
			// rest of the batch.
			traceLogger.exception(Level.DEBUG_MIN, this, "process", e);//$NON-NLS-1$
			/* add an error response */
			addGenericErrorResponse(e.getMessage());
		}
		finally {
			// Reached only when no item was appended, for example a batch whose items are all null
			// or of unknown type. The output then still holds a single malformed-request error.
			if ( batchResponse == null ) {
				traceLogger.text(Level.DEBUG_MIN, this, "process", "Didn't understand the request");
				addErrorResponse();
			}

			// Runs on every exit path. An IOException from marshalling is the only failure shown
			// here that propagates out of process.
			sendResponse(batchResponse, writer);
		}
	}

	private void addAbandonResponse() {
		traceLogger.text(Level.DEBUG_MAX, this, "addAbandonResponse", "Entry");
		/* abandon is not supported; report it as an error */
		ErrorResponse errorResponse = new ErrorResponse();
		// Abandon is answered with a batch-level errorResponse rather than an LDAP result code,
		// unlike compare, extended and modDN.
		errorResponse.setType(ErrorResponseTypeTypeType.MALFORMEDREQUEST);
		errorResponse.setMessage(OPERATION_NOT_SUPPORTED);
		BatchResponseTypeChoiceItem item = new BatchResponseTypeChoiceItem();
		item.setErrorResponse(errorResponse);
		addToBatchResponse(item);
	}

	private void addCompareResponse() {
		traceLogger.text(Level.DEBUG_MAX, this, "addCompareResponse", "Entry");
		CompareResponse compareResponse = new CompareResponse();
		compareResponse.setErrorMessage(OPERATION_NOT_SUPPORTED);
		ResultCode code = new ResultCode();
		// Same refusal shape as the extended and modDN responses: result code 29 with the
		// UNWILLINGTOPERFORM descriptor and the not-supported message.
		code.setCode(29); /* unwilling to perform */
		code.setDescr(LDAPResultCodeType.UNWILLINGTOPERFORM);
		compareResponse.setResultCode(code);
		BatchResponseTypeChoiceItem item = new BatchResponseTypeChoiceItem();
		item.setCompareResponse(compareResponse);
		addToBatchResponse(item);
	}

	/**
	 * Generates a response allowed by the DSML2 schema to indicate that the received batch request didn't make sense
	 * 
	 */
	private void addErrorResponse() {
		// Called only from process's finally block when nothing else was queued, so it never
		// duplicates another response.
		ErrorResponse errorResponse = new ErrorResponse();
		errorResponse.setType(ErrorResponseTypeTypeType.MALFORMEDREQUEST);
		errorResponse.setMessage(MALFORMED_REQUEST);
		BatchResponseTypeChoiceItem item = new BatchResponseTypeChoiceItem();
		item.setErrorResponse(errorResponse);
		addToBatchResponse(item);
	}

	private void addExtendedResponse() {
		traceLogger.text(Level.DEBUG_MAX, this, "addExtendedResponse", "Entry");
		ExtendedResponse extendedResponse = new ExtendedResponse();
		extendedResponse.setErrorMessage(OPERATION_NOT_SUPPORTED);
		ResultCode code = new ResultCode();
		code.setCode(29); /* unwilling to perform */
		code.setDescr(LDAPResultCodeType.UNWILLINGTOPERFORM);
		extendedResponse.setResultCode(code);
		BatchResponseTypeChoiceItem item = new BatchResponseTypeChoiceItem();
		item.setExtendedResponse(extendedResponse);
		addToBatchResponse(item);
	}

	private void addGenericErrorResponse(String message) {
		traceLogger.text(Level.DEBUG_MAX, this, "addGenericErrorResponse", message);
		ErrorResponse errorResponse = new ErrorResponse();
		// Type OTHER distinguishes runtime and unmarshalling failures from the MALFORMEDREQUEST
		// errors; the message is passed through as given.
		errorResponse.setType(ErrorResponseTypeTypeType.OTHER);
		errorResponse.setMessage(message);
		BatchResponseTypeChoiceItem item = new BatchResponseTypeChoiceItem();
		item.setErrorResponse(errorResponse);
		addToBatchResponse(item);

	}

	private void addModDNResponse() {
		traceLogger.text(Level.DEBUG_MAX, this, "addModDNResponse", "Entry");
		ModDNResponse modDNResponse = new ModDNResponse();
		modDNResponse.setErrorMessage(OPERATION_NOT_SUPPORTED);
		ResultCode code = new ResultCode();
		code.setCode(29); /* unwilling to perform */
		code.setDescr(LDAPResultCodeType.UNWILLINGTOPERFORM);
		modDNResponse.setResultCode(code);
		BatchResponseTypeChoiceItem item = new BatchResponseTypeChoiceItem();
		item.setModDNResponse(modDNResponse);
		addToBatchResponse(item);
	}

	/**
	 * Creates the batch on first use. Every caller goes through here, so this is the only place
	 * batchResponse changes.
	 */
	private void addToBatchResponse(BatchResponseTypeChoiceItem item) {
		if ( batchResponse == null ) {
			batchResponse = new BatchResponse();
		}
		BatchResponseTypeChoice choice = new BatchResponseTypeChoice();
		choice.setBatchResponseTypeChoiceItem(item);
		batchResponse.addBatchResponseTypeChoice(choice);
	}

	/**
	 * Builds name=value text for one DN component, joining multiple attributes or values with '+'.
	 * Example: a component holding ou with value a and cn with value b becomes "ou=a+cn=b". Values
	 * are appended through string concatenation with no escaping, and an empty component yields
	 * "".
	 */
	private String flattenNamingContext(AttributeValues namingContextAttrs) {
		AttributeValueIterator it = namingContextAttrs.iterator();
		StringBuffer sb = new StringBuffer();
		while( it.hasNext() ) {
			AttributeValue attribute = it.next();
			Collection values = attribute.getValues();
			Iterator valueIt = values.iterator();
			while( valueIt.hasNext() ) {
				if (sb.length() == 0) {
					sb.append(attribute.getName() + EQUALS + valueIt.next());
				}
				else {
					sb.append(PLUS + attribute.getName() + EQUALS + valueIt.next());
				}
			}
		}
		return sb.toString();
	}

	/**
	 * This method determines the naming context and DN to use for the current request.
	 * 
	 * <ul>
	 * <li>If a naming context is supplied, it is used as is together with the given DN.</li>
	 * <li>If no naming context is supplied, the last component of the DN is taken as the naming context and the
	 * remaining components as the DN. An empty DN yields an empty DN and an empty naming context.</li>
	 * </ul>
	 * 
	 * @param namingContext
	 * @param entryDN
	 * @return the DN and naming context to use
	 * @throws RemoteServicesException
	 */
	private DNNamingContextPair getDNNamingContextPair(String namingContext, String entryDN) throws RemoteServicesException {
		traceLogger.text(Level.DEBUG_MAX, this, "getDNNamingContextPair", "namingContext: \"" + namingContext + "\"; entryDN: " + entryDN);
		DNNamingContextPair dNNamingContextPair = null;
		String returnEntryDN = null;
		String returnedNamingContext = null;
		// Without a supplied context, the last parsed component becomes the naming context. For
		// example, if that component is o=ibm, the naming context is "o=ibm" and the remaining
		// components are rejoined by DistinguishedNameParser.getDistinguishedName.
		if ( namingContext == null ) {
			DistinguishedNameParser parser = new DistinguishedNameParser(entryDN);
			parser.parse();
			List nameComponents = parser.getNameComponents();
			if ( nameComponents.size() > 0 ) {
				AttributeValues namingContextAttrs = (AttributeValues) nameComponents.get(nameComponents.size() - 1); /* get the naming context */
				returnedNamingContext = flattenNamingContext(namingContextAttrs);
				/* strip off the naming context */
				nameComponents.remove(nameComponents.size() - 1);
				// A DN holding only the naming context, such as o=ibm, yields an empty DN and
				// naming context "o=ibm".
				if ( nameComponents.size() > 0 )
					returnEntryDN = DistinguishedNameParser.getDistinguishedName(nameComponents); /* The DN without the naming context part */
				else
					returnEntryDN = EMPTY_DN;
			}
			else {
				returnEntryDN = EMPTY_DN;
				returnedNamingContext = EMPTY_DN;
			}
			dNNamingContextPair = new DNNamingContextPair(returnEntryDN, returnedNamingContext);
		}
		else {
			// A supplied naming context is trusted as given and the DN is not trimmed. If the
			// request DN is null, the pair's DN stays null, which processSearchRequest checks for.
			dNNamingContextPair = new DNNamingContextPair(entryDN, namingContext);
		}

		traceLogger.text(Level.DEBUG_MAX, this, "getDNNamingContextPair", "returned dn: " + dNNamingContextPair.getDn() + "; returned namingContext: " + dNNamingContextPair.getNamingContext());

		return dNNamingContextPair;
	}

	/**
	 * Returns the JAAS Subject that the add, delete, modify and general search paths hand to their
	 * handlers. The service filter is derived from the resolved naming context, so the same
	 * principal can authenticate against different services per request.
	 */
	private Subject login(String tenantId, String principal, char[] principaldata, String namingContext) throws LoginException, RemoteServicesException {
		traceLogger.text(Level.DEBUG_MAX, this, "login", "tenantId: " + tenantId + "; principal: " + principal + "; namingContext: " + namingContext);
		if ( tenantId == null ) {
			try {
				/* no tenant id, go look for it */
				Properties props = PropertiesManager.gInstance().getProperties(ENROLE_PROPS);
				// If the property is absent, getProperty returns null and that null tenant id is
				// passed to the callback handler.
				tenantId = props.getProperty(TENANT_ID_PROP);
			}
			catch ( IOException e ) {
				traceLogger.exception(Level.DEBUG_MIN, this, "login", e, "Can't find default tenant");
				// Converting to LoginException makes a missing properties file reach callers as a
				// credential failure, answered with code 25 and INVALIDCREDENTIALS.
				throw new LoginException(e.getMessage());
			}
		}
		String serviceFilter = ServiceLookup.getServiceFilter(namingContext);
		ServiceCallbackHandler handler = new ServiceCallbackHandler(tenantId, principal, principaldata, serviceFilter);
		// LoginContext fails with a LoginException if no "serviceLoginContext" entry is
		// configured, and that ends up as the same credential-failure response.
		LoginContext loginContext = new LoginContext("serviceLoginContext", handler); //$NON-NLS-1$
		loginContext.login();
		Subject subject = loginContext.getSubject();
		return subject;
	}

	private void processAddRequest(String tenantId, String principal, char[] principaldata, String namingContext, AddRequest addrequest) {
		traceLogger.text(Level.DEBUG_MAX, this, "processAddRequest", "Entry");
		AddEventHandler addEventHandler = new AddEventHandler();
		AddResponse addResponse = null;
		try {
			// Resolution comes before login because login needs the resolved naming context to
			// pick the service filter.
			DNNamingContextPair dNNamingContextPair = getDNNamingContextPair(namingContext, addrequest.getDn());
			Subject subject = login(tenantId, principal, principaldata, dNNamingContextPair.getNamingContext());
			addResponse = addEventHandler.processRequest(subject, dNNamingContextPair.getNamingContext(), addrequest, dNNamingContextPair.getDn());
		}
		catch ( LoginException e ) {
			traceLogger.exception(Level.DEBUG_MIN, this, "processAddRequest", e);
			// Login failures map to 25 with INVALIDCREDENTIALS. RemoteServicesException, from DN
			// parsing, login or the handler, maps to 38 with OTHER; the add, delete, modify and
			// search paths all share this pairing.
			addResponse = addEventHandler.getErrorResponse(25, LDAPResultCodeType.INVALIDCREDENTIALS, e.getMessage());
		}
		catch ( RemoteServicesException r ) {
			traceLogger.exception(Level.DEBUG_MIN, this, "processAddRequest", r);
			addResponse = addEventHandler.getErrorResponse(38, LDAPResultCodeType.OTHER, r.getMessage());
		}
		BatchResponseTypeChoiceItem item = new BatchResponseTypeChoiceItem();
		traceLogger.text(Level.DEBUG_MID, this, "processAddRequest", "setting addResponse: " + addResponse);
		item.setAddResponse(addResponse);
		addToBatchResponse(item);
	}

	private void processDelRequest(String tenantId, String principal, char[] principaldata, String namingContext, DelRequest delRequest) {
		traceLogger.text(Level.DEBUG_MAX, this, "processDelRequest", "Entry");
		DeleteEventHandler deleteEventHandler = new DeleteEventHandler();
		DelResponse delResponse = null;
		try {
			DNNamingContextPair dNNamingContextPair = getDNNamingContextPair(namingContext, delRequest.getDn());
			Subject subject = login(tenantId, principal, principaldata, dNNamingContextPair.getNamingContext());
			// Unlike add and modify, the delete handler receives only the resolved DN and naming
			// context, not the request object.
			delResponse = deleteEventHandler.processRequest(subject, dNNamingContextPair.getNamingContext(), dNNamingContextPair.getDn());
		}
		catch ( LoginException e ) {
			traceLogger.exception(Level.DEBUG_MIN, this, "processDelRequest", e);
			delResponse = deleteEventHandler.getErrorResponse(25, LDAPResultCodeType.INVALIDCREDENTIALS, e.getMessage());
		}
		catch ( RemoteServicesException r ) {
			traceLogger.exception(Level.DEBUG_MIN, this, "processDelRequest", r);
			delResponse = deleteEventHandler.getErrorResponse(38, LDAPResultCodeType.OTHER, r.getMessage());
		}
		BatchResponseTypeChoiceItem item = new BatchResponseTypeChoiceItem();
		traceLogger.text(Level.DEBUG_MID, this, "processDelRequest", "setting delResponse: " + delResponse);
		item.setDelResponse(delResponse);
		addToBatchResponse(item);
	}

	private void processModifyRequest(String tenantId, String principal, char[] principaldata, String namingContext, ModifyRequest modifyRequest) {
		traceLogger.text(Level.DEBUG_MAX, this, "processModifyRequest", "Entry");
		ModifyEventHandler modifyEventHandler = new ModifyEventHandler();
		ModifyResponse modifyResponse = null;
		try {
			DNNamingContextPair dNNamingContextPair = getDNNamingContextPair(namingContext, modifyRequest.getDn());
			Subject subject = login(tenantId, principal, principaldata, dNNamingContextPair.getNamingContext());
			// The modify request is passed whole, along with the resolved DN, which may differ
			// from the DN inside the request.
			modifyResponse = modifyEventHandler.processRequest(subject, dNNamingContextPair.getNamingContext(), modifyRequest, dNNamingContextPair.getDn());
		}
		catch ( LoginException e ) {
			traceLogger.exception(Level.DEBUG_MIN, this, "processModifyRequest", e);
			modifyResponse = modifyEventHandler.getErrorResponse(25, LDAPResultCodeType.INVALIDCREDENTIALS, e.getMessage());
		}
		catch ( RemoteServicesException r ) {
			traceLogger.exception(Level.DEBUG_MIN, this, "processModifyRequest", r);
			modifyResponse = modifyEventHandler.getErrorResponse(38, LDAPResultCodeType.OTHER, r.getMessage());
		}
		BatchResponseTypeChoiceItem item = new BatchResponseTypeChoiceItem();
		traceLogger.text(Level.DEBUG_MID, this, "processModifyRequest", "setting modifyResponse: " + modifyResponse);
		item.setModifyResponse(modifyResponse);
		addToBatchResponse(item);
	}

	private void processSearchRequest(String tenantId, String principal, char[] principaldata, String namingContext, SearchRequest searchRequest) {
		SearchEventHandler searchHandler = new SearchEventHandler();
		SearchResponse searchResponse = null;
		try {
			/* Return a pair representing the user-supplied DN and naming context. If not supplied, look in the DN */
			DNNamingContextPair dNNamingContextPair = getDNNamingContextPair(namingContext, searchRequest.getDn());
			String baseDN = dNNamingContextPair.getDn();
			SearchRequestTypeScopeType scope = searchRequest.getScope();

			traceLogger.text(Level.DEBUG_MAX, this, "processSearchRequest", "NamingContext: \"" + dNNamingContextPair.getNamingContext() + "\", baseDN: \"" + baseDN + "\", scope: " + scope);

			// These flags mark searches answered from local data, without logging in.
			boolean bQuickSchemaSearch = false;
			boolean bRootDSESearch = false;

			Filter filter = searchRequest.getFilter();
			FilterGroup filterGroup = filter.getFilterGroup();
			Present present = filterGroup.getPresent();
			filterGroup.getEqualityMatch();
			// The attribute name of a present filter is compared case-insensitively, so
			// (objectClass=*) and (OBJECTCLASS=*) both qualify.
			boolean bPresentObjectclass = (present != null) && "objectclass".equalsIgnoreCase(present.getName()); //$NON-NLS-1$

			// Tested before the root DSE case, so a subtree search for objectclass presence is
			// treated as quick schema discovery whatever its base DN, including an empty one.
			if ( bPresentObjectclass && scope.equals(com.ibm.dsml2.parser.types.SearchRequestTypeScopeType.WHOLESUBTREE) ) {
				/*
				 * This is most likely a quick schema discovery subtree search.
				 */
				bQuickSchemaSearch = true;
				traceLogger.text(Level.DEBUG_MAX, this, "processSearchRequest", "Subtree seach for (objectclass=*), assuming quick schema search");
			}
			else if ( (searchRequest.getDn().length() == 0) && scope.equals(com.ibm.dsml2.parser.types.SearchRequestTypeScopeType.BASEOBJECT) && bPresentObjectclass ) {
				bRootDSESearch = true;
				traceLogger.text(Level.DEBUG_MAX, this, "processSearchRequest", "Root DSE search");
			}

			// The schema naming context check takes precedence over both flags and uses the
			// resolved naming context.
			if ( searchHandler.isSchemaNamingContext(dNNamingContextPair.getNamingContext()) ) {
				/*
				 * A search in the schema naming context returns the schema.
				 */
				traceLogger.text(Level.DEBUG_MAX, this, "processSearchRequest", "This is a Schema search");
				searchResponse = searchHandler.processSchemaSearch();
			}
			else if ( bQuickSchemaSearch ) {
				traceLogger.text(Level.DEBUG_MAX, this, "processSearchRequest", "This is a Quick Schema Discovery search");
				searchResponse = searchHandler.processQuickSchemaSearch();
			}
			else if ( bRootDSESearch ) {
				traceLogger.text(Level.DEBUG_MAX, this, "processSearchRequest", "Root DSE search");
				scope = SearchRequestTypeScopeType.BASEOBJECT;
				searchResponse = searchHandler.processRootDSESearch();
			}
			else if ( baseDN != null ) {
				// Only this branch authenticates. Schema, quick schema and root DSE searches are
				// answered without using the credentials.
				Subject subject = login(tenantId, principal, principaldata, dNNamingContextPair.getNamingContext());
				searchResponse = searchHandler.processSearchRequest(subject, dNNamingContextPair.getNamingContext(), baseDN, filter, scope);
			}
			else {
				// Reached when a naming context was supplied but the request carried no DN.
				traceLogger.text(Level.DEBUG_MIN, this, "processSearchRequest", "Null base DN -- failing request");
				searchResponse = searchHandler.getErrorResponse(38, LDAPResultCodeType.OTHER, MALFORMED_REQUEST);
			}

		}
		catch ( LoginException e ) {
			traceLogger.exception(Level.DEBUG_MIN, this, "processSearchRequest", e);
			searchResponse = searchHandler.getErrorResponse(25, LDAPResultCodeType.INVALIDCREDENTIALS, e.getMessage());
		}
		catch ( RemoteServicesException r ) {
			traceLogger.exception(Level.DEBUG_MIN, this, "processSearchRequest", r);
			searchResponse = searchHandler.getErrorResponse(38, LDAPResultCodeType.OTHER, r.getMessage());
		}
		catch ( IOException i ) {
			traceLogger.exception(Level.DEBUG_MIN, this, "processSearchRequest", i);
			searchResponse = searchHandler.getErrorResponse(38, LDAPResultCodeType.OTHER, i.getMessage());

		}
		BatchResponseTypeChoiceItem item = new BatchResponseTypeChoiceItem();
		// The result code and message are read only for the trace line, and each falls back to -1
		// or "null" when absent.
		SearchResultDone srDone = searchResponse.getSearchResultDone();
		ResultCode resultCode = srDone != null ? srDone.getResultCode() : null;
		traceLogger.text(Level.DEBUG_MID, this, "processSearchRequest", "setting searchResponse: ResultCode=" +
				(resultCode != null ? resultCode.getCode() : -1) +
				", Description: " + (resultCode != null ? resultCode.getDescr() + "" : "null") +
				", Message: " + (srDone != null ? srDone.getErrorMessage() : "null"));

		item.setSearchResponse(searchResponse);
		addToBatchResponse(item);
	}

	private void sendResponse(BatchResponse batchResponse, Writer writer) throws IOException {
		traceLogger.text(Level.DEBUG_MAX, this, "sendResponse", "batchResponse = " + batchResponse);

		try {
			// At DEBUG_MAX the XML is built in memory first so it can be logged, then copied to
			// the caller's writer. Otherwise Castor writes straight to the writer.
			boolean bDebug = traceLogger.isLoggable(Level.DEBUG_MAX);

			Writer parseWriter = null;
			if ( bDebug ) {
				// writing to a string first so can be logged
				parseWriter = new StringWriter(4000);
			}
			else {
				parseWriter = writer;
			}

			Marshaller marshaller = new Marshaller(parseWriter);

			marshaller.marshal(batchResponse);
			if (bDebug) {
				String responseStr = parseWriter.toString();
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "sendResponse", "Sending Response:\n" + responseStr);
				writer.write(responseStr);
			}

			traceLogger.text(Level.DEBUG_MAX, this, "sendResponse", "completed");

		}
		catch ( MarshalException e ) {
			traceLogger.exception(Level.DEBUG_MIN, this, "sendResponse", e);
			// Both Castor failures are rethrown as IOException with only the message kept, which
			// matches what process declares.
			throw new IOException(e.getMessage());
		}
		catch ( ValidationException e ) {
			traceLogger.exception(Level.DEBUG_MIN, this, "sendResponse", e);
			throw new IOException(e.getMessage());
		}

	}

	private BatchRequestTypeChoice[] unmarshal(Reader reader) {
		// The BatchRequest class is resolved once and cached in batchRequestClass for later calls.
		Unmarshaller unmarshaller = new Unmarshaller(batchRequestClass == null ? (batchRequestClass = loadClass("com.ibm.dsml2.parser.BatchRequest")) : batchRequestClass);

		BatchRequestTypeChoice[] batchChoice = null;
		try {
			BatchRequest batchRequest = (BatchRequest) unmarshaller.unmarshal(reader);
			batchChoice = batchRequest.getBatchRequestTypeChoice();
			// A batch with no requests gets a MALFORMED_REQUEST error of type OTHER, and an empty
			// array is returned so the caller's loop runs zero times.
			if ( (batchChoice == null) || (batchChoice.length == 0) ) {
				addGenericErrorResponse(MALFORMED_REQUEST);
				batchChoice = new BatchRequestTypeChoice[0]; /* this will keep the rest of the processing from dying */
			}
			traceLogger.text(Level.DEBUG_MAX, this, "unmarshal", "batchChoice.length: " + batchChoice.length);
		}
		catch ( MarshalException e ) {
			traceLogger.exception(Level.DEBUG_MIN, this, "unmarshal", e, "Error marshalling response to managed resource");
			// After a parse or validation failure the method returns null, with the error item
			// already queued.
			addGenericErrorResponse(e.getMessage());
		}
		catch ( ValidationException e ) {
			traceLogger.exception(Level.DEBUG_MIN, this, "unmarshal", e, "Error validating dsml2 message");
			addGenericErrorResponse(e.getMessage());
		}
		return batchChoice;
	}

	/**
	 * Immutable carrier for the DN and naming context that getDNNamingContextPair hands to the
	 * request processors.
	 */
	private static class DNNamingContextPair {
		private final String dn;

		private final String namingContext;

		DNNamingContextPair(String dn, String namingContext) {
			this.dn = dn;
			this.namingContext = namingContext;
		}

		String getDn() {
			return dn;
		}

		String getNamingContext() {
			return namingContext;
		}
	}

	/**
	 * Left without initializers so the values cached during static initialization of the fields
	 * above are kept.
	 */
	static Class dsml2UnsolicitedEventProcessorClass;
	static Class batchRequestClass;

	/**
	 * Turns a missing class into NoClassDefFoundError, an Error that process's RuntimeException
	 * handler does not catch.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		}
		catch ( ClassNotFoundException e ) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}
}
