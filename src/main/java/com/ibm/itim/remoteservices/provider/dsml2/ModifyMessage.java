/*
 * Builds a DSML v2 batch request that carries a single modify operation for one entry, and turns
 * the remote system's batch response into a RequestStatus. getBatchRequest maps the entry DN
 * through the naming context and converts the attribute changes into DSML modifications. When the
 * enrole property selecting replace mode is true, or is absent or unreadable, it first applies the
 * add, remove and replace operations to the account looked up in the directory and sends that
 * account's recorded changes instead. checkResponse accepts exactly one response choice holding a
 * modifyResponse, and only result code 0 is reported as success. All per-request state is fixed at
 * construction and only read afterwards.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.dsml2.parser.BatchRequest;
import com.ibm.dsml2.parser.BatchRequestTypeChoice;
import com.ibm.dsml2.parser.BatchRequestTypeChoiceItem;
import com.ibm.dsml2.parser.BatchResponse;
import com.ibm.dsml2.parser.BatchResponseTypeChoice;
import com.ibm.dsml2.parser.BatchResponseTypeChoiceItem;
import com.ibm.dsml2.parser.Modification;
import com.ibm.dsml2.parser.ModifyRequest;
import com.ibm.dsml2.parser.ModifyResponse;
import com.ibm.dsml2.parser.ResultCode;
import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.Reader;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Prepares the Modify remote service request for the DSMLV2 service provider
 * 
 */
class ModifyMessage implements DSML2Message {
	public static PDLogger ajc$interField$com_ibm_itim_remoteservices_provider_dsml2_ModifyMessageEntryExit$__TRC;

	/**
	 * Debug logger written to by checkResponse and convertAddDeleteToReplace;
	 * isSendModifyAsReplace logs nothing.
	 */
	private static final PDLogger traceLogger;

	private static final String CLASS_NAME;

	private final String entityDN;

	private final AttributeChanges attributeChanges;

	private final String requestID;

	private final String namingContext;
	
	/**
	 * Properties file name passed to PropertiesManager together with the key below.
	 */
	private static final String filename = "enrole";
	/**
	 * Only the values true or false, in any letter case, change the mode; any other value keeps
	 * the default of sending every modification as a replace.
	 */
	private static final String	SEND_ATTR_REPLACE_MODE_KEY	= "com.ibm.itim.remoteservices.DSML2ServiceProvider.modifyAsREPLACE";

	static {
		traceLogger = JLogUtil.getTraceLogger(ModifyMessage.class);
		CLASS_NAME = ModifyMessage.class.getName();
	}

	/**
	 * Construct a DSML2Message object based on the supplied Modify objects
	 * 
	 * @param entityDN
	 * @param attributeChanges
	 * @param namingContext
	 * @param requestID
	 */
	ModifyMessage(String entityDN, AttributeChanges attributeChanges,
			String namingContext, String requestID) {

		// entityDN is kept raw and mapped later in getBatchRequest. It is also used for the
		// account lookup during replace conversion, so it must name an existing account when
		// replace mode is on.
		this.entityDN = entityDN;
		this.attributeChanges = attributeChanges;
		this.namingContext = namingContext;
		this.requestID = requestID;

	}

	/**
	 * Parses a DSML response from the remote system to generate a RequestStatus
	 * object.
	 */
	public RequestStatus checkResponse(Reader response) {
		// Stays null unless a failure branch assigns it; the null check near the end turns the
		// untouched case into success.
		RequestStatus requestStatus = null;
		try {
			Unmarshaller unmarshaller = new Unmarshaller(BatchResponse.class);

			BatchResponse batchResponse = (BatchResponse) unmarshaller
					.unmarshal(response);

			BatchResponseTypeChoice[] batchResponseTypeChoice = batchResponse
					.getBatchResponseTypeChoice();

			// A null array, or any count other than one (for example two responses), is rejected,
			// because getBatchRequest always sends exactly one request.
			if (batchResponseTypeChoice == null
					|| batchResponseTypeChoice.length != 1) {

				// Report a validation error
				traceLogger
						.text(
								Level.DEBUG_MIN,
								CLASS_NAME,
								"checkResponse",
								"Expected a modifyResponse element");
				requestStatus = ErrorMessageFormatter
						.translateProcessingException(
								"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION",
								null);
				return requestStatus;
			}

			BatchResponseTypeChoiceItem item = batchResponseTypeChoice[0]
					.getBatchResponseTypeChoiceItem();
			// A missing choice item is handled the same way as a missing modifyResponse.
			ModifyResponse modifyResponse = item != null ? item
					.getModifyResponse() : null;

			if (modifyResponse == null) {

				// Report a validation error
				traceLogger
						.text(
								Level.DEBUG_MIN,
								CLASS_NAME,
								"checkResponse",
								"Expected a modifyResponse element");
				requestStatus = ErrorMessageFormatter
						.translateProcessingException(
								"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION",
								null);
				return requestStatus;
			}

			ResultCode modifyResultCode = modifyResponse.getResultCode();

			// Result code 0 is the LDAP success code; every other code, or no code at all, goes to
			// the error branch.
			if (modifyResultCode != null && modifyResultCode.getCode() == 0) {
				traceLogger
						.text(
								Level.DEBUG_MAX,
								CLASS_NAME,
								"checkResponse",
								"modifyResultCode: "
										+ modifyResultCode.getCode());
			} else {
				traceLogger
						.text(
								Level.DEBUG_MID,
								CLASS_NAME,
								"checkResponse",
								"Add Request error, message: "
										+ modifyResponse.getErrorMessage());

				// Without a result code there is nothing to translate, so the response is reported
				// as a validation error instead.
				if (modifyResultCode == null) {
					requestStatus = ErrorMessageFormatter
							.translateProcessingException(
									"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION",
									null);
				} else {
					requestStatus = ErrorMessageFormatter
							.translateErrorMessage(modifyResponse
									.getErrorMessage(), modifyResultCode);
				}

			}

			// On the success path nothing has assigned requestStatus, so reaching here with null
			// means the modify succeeded.
			if (requestStatus == null) {
				// Create a new Request Status object to indicate success.
				requestStatus = new RequestStatus(RequestStatus.SUCCESSFUL);
			}
		}

		catch (MarshalException ex) { // Mashalling exceptions: Transport
			// Error-format exception
			traceLogger
					.text(
							Level.DEBUG_MIN,
							CLASS_NAME,
							"checkResponse",
							"Error marshalling response from managed resource, message: "
									+ ex.getMessage(), ex);
			// The parser's message is passed into the status, so the caller sees why the response
			// could not be read.
			requestStatus = ErrorMessageFormatter.translateProcessingException(
					"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.MARSHALERROR",
					ex.getMessage());

		} catch (ValidationException ex) { // Validation exceptions:
			// Transport Error-format exception
			traceLogger
					.text(
							Level.DEBUG_MIN,
							CLASS_NAME,
							"checkResponse",
							"Error validating response from managed resource message: "
									+ ex.getMessage(), ex);
			requestStatus = ErrorMessageFormatter.translateProcessingException(
					"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.VALIDATION_EXCEPTION",
					ex.getMessage());

		}

		return requestStatus;
	}

	/**
	 * Get the BatchRequest containing the DSMLV2 Modify Request
	 */
	public BatchRequest getBatchRequest() throws ModelCommunicationException,
			ObjectNotFoundException {

		// The DSML2 request object
		BatchRequest batchRequest = new BatchRequest();
		// The batch carries the caller's request ID unchanged.
		batchRequest.setRequestID(requestID);

		// Create the Modify request
		ModifyRequest modifyRequest = new ModifyRequest();

		DSMLAttributeMap dm = new DSMLAttributeMap();
		// The raw DN is rewritten relative to the naming context before it is placed in the
		// request.
		modifyRequest.setDn(dm.getDSML2EntityDN(entityDN,
				namingContext));

		DSML2AttributeConverter converter = new DSML2AttributeConverter();

		Modification[] modification = null;

		// The property is read again on every call. The replace path performs a directory lookup
		// and can throw the declared model exceptions, which propagate to the caller.
		if(isSendModifyAsReplace()) {
			AttributeChanges replaceModifyChanges = convertAddDeleteToReplace();
			modification = converter.getModificationArray(replaceModifyChanges);
		}
		else {
			modification = converter.getModificationArray(attributeChanges);
		}

		modifyRequest.setModification(modification);

		// Add the Modify request to the BatchRequest
		BatchRequestTypeChoice batchRequestTypeChoice = new BatchRequestTypeChoice();
		BatchRequestTypeChoiceItem batchRequestTypeChoiceItem = new BatchRequestTypeChoiceItem();
		batchRequestTypeChoiceItem.setModifyRequest(modifyRequest);
		batchRequestTypeChoice
				.setBatchRequestTypeChoiceItem(batchRequestTypeChoiceItem);
		// Exactly one choice is added, which matches checkResponse requiring exactly one response
		// choice.
		batchRequest.addBatchRequestTypeChoice(batchRequestTypeChoice);

		return batchRequest;
	}

	/**
	 * Convert Add and Delete operations to a Replace operation
	 * 
	 * @throws ObjectNotFoundException
	 * @throws ModelCommunicationException
	 */
	private AttributeChanges convertAddDeleteToReplace() throws ModelCommunicationException, ObjectNotFoundException {

		try {
			AccountSearch search = new AccountSearch();

			// Lookup failures are logged and rethrown by the catch blocks below. Changes are
			// applied to this account object so that later operations see the results of earlier
			// ones.
			AccountEntity e = search.lookup(new DistinguishedName(entityDN));
			Account account = (Account) e.getDirectoryObject();

			// Operations are applied in iteration order. For example, an add of c followed by a
			// remove of c leaves c absent.
			AttributeChangeIterator changeIt = attributeChanges.iterator();
			while (changeIt.hasNext()) {
				AttributeChangeOperation attrChangeOp;
				attrChangeOp = changeIt.next();

				Collection changeData = attrChangeOp.getChangeData();
				Iterator changeDataIt = changeData.iterator();

				while (changeDataIt.hasNext()) {
					AttributeValue modAttrValue = ((AttributeValue) changeDataIt.next());
					String attrName = modAttrValue.getName();
					Collection modValues = modAttrValue.getValues();
					// Modification actions other than the three handled cases match no branch and
					// are ignored.
					switch (attrChangeOp.getModificationAction()) {
						// The merge puts the added values first and then appends the current
						// values not already listed. For example, current values {a,b} with an add
						// of {b,c} give [b,c,a].
						case AttributeChangeOperation.ADD_ACTION: // add
							AttributeValue currentAttrValue = account.getAttribute(attrName);
							Collection newValues = new Vector(modValues);

							if ( currentAttrValue == null)
							{
								//the new values are just the added ones
							}
							else
							{
								//merge in the current values not already being added
								Collection theCurrentValues = currentAttrValue.getValues();

								if(theCurrentValues != null && !theCurrentValues.isEmpty() ) {
									Iterator currentAttrValueIt = theCurrentValues.iterator();

									while (currentAttrValueIt.hasNext()) {
										Object value = currentAttrValueIt.next();

										if (!modValues.contains(value)) {
											newValues.add(value);
										}
									}
								}

							}

							account.setAttribute(new AttributeValue(attrName,newValues));

							break;
						// Replace discards the current values and sets exactly the supplied ones.
						case AttributeChangeOperation.REPLACE_ACTION: // replace
							newValues = new Vector(modValues);
							account.setAttribute(new AttributeValue(attrName,newValues));

							break;
						// Removing values from an attribute that is absent or empty changes
						// nothing. Otherwise, current values {a,b,c} with a removal of {b,x} give
						// [a,c], and x is ignored. Removing every value sets an empty list rather
						// than dropping the attribute.
						case AttributeChangeOperation.REMOVE_ACTION: // delete
							AttributeValue currentDeleteAttrValue = account.getAttribute(attrName);
							if ( currentDeleteAttrValue != null) {
								Collection currentDeleteValues = currentDeleteAttrValue.getValues();
								if(currentDeleteValues != null && !currentDeleteValues.isEmpty() ) {


									//create a new list of values
									Vector tempDeleteValues = new Vector(currentDeleteValues);


									Iterator deleteValuesIt = modValues.iterator();
									while (deleteValuesIt.hasNext()) {
										Object value = deleteValuesIt.next();

										if (currentDeleteValues.contains(value)) {
											tempDeleteValues.remove(value);
										}
									}

									account.setAttribute(new AttributeValue(attrName,tempDeleteValues));
								}
							}

							break;
					}
				}
			}

			// These recorded account changes replace the caller's changes in getBatchRequest, so
			// add and remove operations reach the remote side expressed through the account's
			// changes.
			return account.getChanges();

		} catch (ModelCommunicationException ex) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "convertAddDeleteToReplace", "Error looking up accountDN: " + entityDN
					+ ex.getMessage(), ex);
			throw ex;
		} catch (ObjectNotFoundException ex) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "convertAddDeleteToReplace", "Error looking up accountDN: " + entityDN
					+ ex.getMessage(), ex);
			throw ex;
		}
	}

	/**
	 * Check to see if all the modifications are to be sent as REPLACE or can retain any ADD/DELETE modes
	 */
	private boolean isSendModifyAsReplace() {

		// Defaults to true, so a missing property sends everything as replace.
		boolean returnValue = true;
		
		// An IOException while reading the properties is swallowed and the default of true is
		// kept.
		try {
			// The default action is to send all modifications as replace.
			// This can be overridden by setting "com.ibm.itim.remoteservices.DSML2ServiceProvider.modifyAsREPLACE"
			// in enrole.properties
			PropertiesManager pm = PropertiesManager.gInstance();
			
			// interrogate properties file to determine requested mode (REPLACE, ADD/DELETE preservation).
			String sendAttrReplaceMode = pm.getProperty(filename,SEND_ATTR_REPLACE_MODE_KEY);
			
			// A null or empty value keeps the default. For example, FALSE gives false, while no
			// gives true.
			if ( sendAttrReplaceMode != null && !sendAttrReplaceMode.equals("") ) {
				if(sendAttrReplaceMode.equalsIgnoreCase("true")) {
					returnValue = true;
				}
				else if (sendAttrReplaceMode.equalsIgnoreCase("false")) {
					returnValue = false;
				}
			}
			
		} catch (IOException ioe) {
			// recover by sending all modifications as REPLACE
		}
		
		return returnValue;

	}

}
