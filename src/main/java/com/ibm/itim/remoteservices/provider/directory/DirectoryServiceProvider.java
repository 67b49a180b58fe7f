package com.ibm.itim.remoteservices.provider.directory;

import com.ibm.daml.model.AddRequest;
import com.ibm.daml.model.Filter;
import com.ibm.daml.model.FilterException;
import com.ibm.daml.model.Message;
import com.ibm.daml.model.Modification;
import com.ibm.daml.model.ModifyRequest;
import com.ibm.daml.model.SearchRequest;
import com.ibm.directory.Attribute;
import com.ibm.directory.Entry;
import com.ibm.itim.common.AttributeChangeIterator;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValueIterator;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.SearchCriteria;
import com.ibm.itim.remoteservices.provider.SearchResults;
import com.ibm.itim.remoteservices.provider.ServiceProvider;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.itim.util.EncryptionManager;
import com.ibm.itimagent.ItimAgentException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Vector;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.ConfigurationException;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.SizeLimitExceededException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.InvalidAttributeValueException;
import javax.naming.directory.InvalidSearchFilterException;
import javax.naming.directory.NoSuchAttributeException;

/**
 * <p>
 * An implementation of <code>ServiceProvider</code> for a LDAP service
 * provider.
 * </p>
 *
 */
class DirectoryServiceProvider implements ServiceProvider {

	private static final String UTF8 = "UTF-8"; //$NON-NLS-1$

	/*
	 * Symbolic constants representing error messages.
	 */
	private static final String PASSWORD_NOT_PROVIDED =
	"com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider.PASSWORD_NOT_PROVIDED"; //$NON-NLS-1$

	private static final String MODIFICATION_ACTION_MISSING =
		"com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider.MODIFICATION_ACTION_MISSING"; //$NON-NLS-1$

	private static final String INVALID_ATTRIBUTE_VALUE =
		"com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider.INVALID_ATTRIBUTE_VALUE"; //$NON-NLS-1$

	private static final String JNDI_NAMING_EXCEPTION =
		"com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider.JNDI_NAMING_EXCEPTION"; //$NON-NLS-1$

	private static final String TIME_LIMIT_EXCEEDED =
		"com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider.TIME_LIMIT_EXCEEDED"; //$NON-NLS-1$

	private static final String SIZE_LIMIT_EXCEEDED =
		"com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider.SIZE_LIMIT_EXCEEDED"; //$NON-NLS-1$

	private static final String INVALID_FILTER =
		"com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider.INVALID_FILTER"; //$NON-NLS-1$

	private static final String NAME_NOT_FOUND =
		"com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider.NAME_NOT_FOUND"; //$NON-NLS-1$

	private static final String INVALID_NAME =
		"com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider.INVALID_NAME"; //$NON-NLS-1$

	private static final String INVALID_ATTRIBUTE =
		"com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider.INVALID_ATTRIBUTE"; //$NON-NLS-1$

	private static final String OPERATION_NOT_SUPPORTED =
		"com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider.OPERATION_NOT_SUPPORTED"; //$NON-NLS-1$

	private static final String COMMUNICATION_ERROR =
		"com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider.COMMUNICATION_ERROR"; //$NON-NLS-1$

	private static final String INVALID_CONFIGURATION =
		"com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider.INVALID_CONFIGURATION"; //$NON-NLS-1$

	private static final String AUTHENTICATION_ERROR =
		"com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider.AUTHENTICATION_ERROR"; //$NON-NLS-1$

	private static final String NO_SUCH_ATTRIBUTE =
		"com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider.NO_SUCH_ATTRIBUTE"; //$NON-NLS-1$

	/**
	 * The logger and class name are set up through selfClass, which resolves this class by its
	 * fully qualified name.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(selfClass());
	private static final String CLASS_NAME = selfClass().getName();
	private ServiceProviderInformation serviceProviderInfo;

	//-------------------------
	//
	//	     CONSTRUCTORS
	//
	//-------------------------

	/**
	 * Creates a service provider object for the specified service provider.
	 * @param serviceProviderInfo objects containing information relevant to instantiating a service provider.
	 */
	public DirectoryServiceProvider(ServiceProviderInformation serviceProviderInfo) {
		super();
		this.serviceProviderInfo = serviceProviderInfo;
	}

	//-------------------------
	//
	//	     INTERFACE METHODS
	//
	//-------------------------

	//
	// ServiceProvider
	//-------------------------

	/**
	 *  Creates account on the remote LDAP server.
	 *
	 *  @param entityClass the class of the entity.
	 *  @param attributes The attribute values of the entity
	 *  @param requestID is the identifier for the request. It can be null.
	 *  @return RequestStatus message for the results of the request
	 */
	public RequestStatus add(String entityClass, AttributeValues attributes, String requestID) {

		try {
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "add", 
					"creating remote account"); //$NON-NLS-1$

			/*
			 * Build the entry object that needs to be added to the server.
			 */
			Vector ocList = new Vector();
			ocList.addElement(entityClass);
			// The entry is built with an empty DN. Callers must pass the naming attributes among
			// the attribute values.
			Entry addEntry = new Entry("", ocList); //$NON-NLS-1$
			
			AttributeValueIterator itor = attributes.iterator();
			while (itor.hasNext()) {
				AttributeValue av = itor.next();
				// A single null value rejects the whole add with status 2 before any request
				// reaches the server.
				if (av == null) {
					traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "add", 
							"Invalid AttributeValues: null AV"); //$NON-NLS-1$
					return new RequestStatus(RequestStatus.UNSUCCESSFUL,
							INVALID_ATTRIBUTE_VALUE);
				}
				Attribute addAttr = new Attribute();
				addAttr.setName(av.getName());
				// the binary field add has to be handled as strings
				if (!av.isValueEmpty()
						 && av.getSingleValue() instanceof byte[] ) 
				{
					// get the string to deal with
					String stringValue = null;
					// The byte array is decoded as UTF-8 and sent as a single string value. If
					// decoding fails, the error is only traced and the attribute is still added,
					// but with no value set.
					try {
						stringValue = new String((byte[]) av.getSingleValue(), UTF8);
						addAttr.setValue(stringValue);
					} catch (UnsupportedEncodingException e) {
						traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "add", e);
					}
				} else {
					addAttr.setValues(av.getValues());
				}
				addEntry.addAttribute(addAttr);
			}

			AddRequest addReq = new AddRequest(addEntry);

			return getRequestHandler().executeRequest(addReq, requestID);
		}
		catch (NamingException e) {
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "add", 
					e.getMessage()); //$NON-NLS-1$
			return convertToRequestStatus(e);
		}
		catch (RemoteServicesException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "add", e);
			return getErrorStatus(e);
		}
	}

	/**
	 * Modify an entity.
	 * @param entityDN the distinguished name for the entity to be modified.
	 * @param attributeChangeCollection the set of changes requested.
	 * @param requestID is the identifier for the request. It can be null.
	 * @return the status of the operation.
	 */
	public RequestStatus modify(String entityDN,
			AttributeChanges attributeChangeCollection, String requestID) {
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modify", "entityDN: " + //$NON-NLS-1$ //$NON-NLS-2$
				entityDN); //$NON-NLS-1$

		try {
			// Nothing is sent until every change has been turned into a modification, so a failure
			// on an invalid action leaves the entry untouched.
			ModifyRequest modReq = new ModifyRequest(entityDN);

			// From the requested attribute changes build modification object
			// that will be submitted to the LDAP server
			AttributeChangeIterator itor = attributeChangeCollection.iterator();
			while (itor.hasNext()) {
				AttributeChangeOperation aco = itor.next();
				int opType = aco.getModificationAction();
    			// Each value in the change data becomes its own modification of the same type. For
    			// example, a replace with two values yields two "replace" modifications.
    			Iterator cdItor = aco.getChangeData().iterator();

				// There may be multiple values available on attribute change operation.
				// Build modification for each one of them.
    			while (cdItor.hasNext()) {
    				AttributeValue cdAV = (AttributeValue) cdItor.next();

    				// Handle the case where the passord value needs to be decrypted first
					if (cdAV.getName().equalsIgnoreCase("erpassword"))
					{ //$NON-NLS-1$
						// A password change with no bytes is skipped silently, so a request that
						// holds only such a change still sends a modify with no modifications.
						if (cdAV.getBytes() == null)
							continue; // only modify if there is a password

						// AttributeValue holds the password as encrypted byte[]
						// it must be decrypted and initialize the AttributeValue
						// object from a String
						byte[] unencrypted =
								com.ibm.itim.util.EncryptionManager.getInstance().decrypt(cdAV.getBytes());

						// The decrypted bytes are read as UTF-8 and replace the encrypted value.
						// If decoding fails the exception is swallowed, and the still-encrypted
						// value goes on into the modification.
						try {
							cdAV = new AttributeValue(cdAV.getName(), new String(
									unencrypted, UTF8)); //$NON-NLS-1$
						}
						catch (UnsupportedEncodingException e) {
						}
					}

					// Build the modification request
					Modification mod = null;
					// Action codes map as follows: 1 is add, 2 is replace and 3 is delete. Any
					// other code aborts the whole request with status 2, even if earlier
					// modifications were already built.
					switch (opType) {
					case AttributeChangeOperation.ADD_ACTION: {
						mod = new Modification("add", cdAV.getName(), //$NON-NLS-1$
								cdAV.getValues());
						break;
					}
					case AttributeChangeOperation.REPLACE_ACTION: {
						mod = new Modification("replace", cdAV.getName(), //$NON-NLS-1$
								cdAV.getValues());
						break;
					}
					case AttributeChangeOperation.REMOVE_ACTION: {
						mod = new Modification("delete", cdAV.getName(), //$NON-NLS-1$
								cdAV.getValues());
						break;
					}
					default: {
						traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "modify", //$NON-NLS-1$
								"Invalid AttributeChanges: ACO Modification Action not specified for Attribute name=" //$NON-NLS-1$
										+ cdAV.getName());
						return new RequestStatus(RequestStatus.UNSUCCESSFUL,
								MODIFICATION_ACTION_MISSING);
					}
					}
					modReq.addModification(mod);
				}
			}

			// Submit the modify request
			return getRequestHandler().executeRequest(modReq, requestID);
		}
		catch (RemoteServicesException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "modify", e); //$NON-NLS-1$
			return getErrorStatus(e);
		}
		catch (NamingException e) {
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "modify", 
					e.getMessage()); //$NON-NLS-1$
			return convertToRequestStatus(e);
		}
	}

	/**
	 * Delete the specified entity
	 * @param entityDN The distinguished name of the entity to be deleted
	 * @param requestID is the identifier for the request. It can be null.
	 * @return status of the delete operation on the service provider
	 */
	public RequestStatus delete(String entityDN,
			String requestID) {

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "delete", "entityDN: " //$NON-NLS-1$ //$NON-NLS-2$
				+ entityDN);
		try {
			// Build the delete request
			RequestHandler requestHandler = this.getRequestHandler();
			Message delMsg = requestHandler.getMessageTransformer()
				.createDeleteRequest(entityDN, requestID);

			// execute the request
			return requestHandler.executeRequestMessage(delMsg);

		}
		catch (RemoteServicesException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "delete", e); //$NON-NLS-1$
			return getErrorStatus(e);
		}
		catch (NamingException e) {
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "delete", 
					e.getMessage()); //$NON-NLS-1$
			return convertToRequestStatus(e);
		}
	}

	/**
	 * Suspend the specified entity
	 * @param entityDN The distinguished name of the entity to be suspended
	 * @param requestID is the identifier for the request. It can be null.
	 * @return status of the suspend operation on the service provider
	 */
	public RequestStatus suspend(String entityDN,
			String requestID) {

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "suspend", "entityDN: " //$NON-NLS-1$ //$NON-NLS-2$
				+ entityDN);
		try {
			// Build the suspend request
			RequestHandler requestHandler = this.getRequestHandler();
			Message suspendMsg = requestHandler.getMessageTransformer()
				.createSuspendRequest(entityDN, requestID);

			// execute the request
			return requestHandler.executeRequestMessage(suspendMsg);
		}
		catch (RemoteServicesException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "suspend", e); //$NON-NLS-1$
			return getErrorStatus(e);
		}
		catch (NamingException e) {
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "suspend", 
					e.getMessage()); //$NON-NLS-1$
			return convertToRequestStatus(e);
		}
	}

	/**
	 * Restore the specified entity
	 * @param entityDN The distinguished name of the entity to be restored
	 * @param newPassword the new password, if any
	 * @param requestID is the identifier for the request. It can be null.
	 * @return status of the restore operation on the service provider
	 */
	public RequestStatus restore(String entityDN, byte[] newPassword,
			String requestID) {

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "restore", "entityDN: " //$NON-NLS-1$ //$NON-NLS-2$
				+ entityDN);
		try {
			// Build the restore request
			Message restoreMsg = getRequestHandler()
				.getMessageTransformer()
				.createRestoreRequest(entityDN, newPassword, requestID);

			// execute the request
			return getRequestHandler().executeRequestMessage(restoreMsg);
		}
		catch (RemoteServicesException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "restore", e); //$NON-NLS-1$
			return getErrorStatus(e);
		}
		catch (NamingException e) {
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "restore", 
					e.getMessage()); //$NON-NLS-1$
			return convertToRequestStatus(e);
		}
	}

	/**
	 * Change  the specified entity's password
	 * @param entityDN The distinguished name of the entity whose password will be changed
	 * @param newPassword is the new password as UTF-8 bytes
	 * @param requestID is the identifier for the request. It can be null.
	 * @return status of the password change operation on the service provider
	 */
	public RequestStatus changePassword(String entityDN, byte[] newPassword,
			String requestID) {

		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "changePassword", //$NON-NLS-1$
				"entityDN: " + entityDN); //$NON-NLS-1$
		// we must get the password or there is no way to change it
		if (newPassword == null) {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "changePassword", //$NON-NLS-1$
					"Password is null, entityDN: " + entityDN); //$NON-NLS-1$
			return new RequestStatus(RequestStatus.UNSUCCESSFUL,
				PASSWORD_NOT_PROVIDED);
		}
		try {
			// The caller supplies the password as UTF-8 bytes, so it is decoded the same way here.
			String newPasswordString = new String(newPassword, UTF8);

			// Build the change password request
			Message changePasswdMsg = getRequestHandler()
				.getMessageTransformer()
				.createChangePasswordRequest(entityDN, newPasswordString, requestID);

			// execute the request
			return getRequestHandler().executeRequestMessage(changePasswdMsg);
		}
		catch (UnsupportedEncodingException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "changePassword", e); //$NON-NLS-1$
			return getErrorStatus(e);
		}
		catch (NamingException e) {
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
					"changePassword", e.getMessage()); //$NON-NLS-1$
			return convertToRequestStatus(e);
		}
		catch (RemoteServicesException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "changePassword", e); //$NON-NLS-1$
			return getErrorStatus(e);
		}
	}

	/**
	 * Search for the specified set of entities.
	 * @param searchCriteria the criteria to use for searching.
	 * @param requestID is the identifier for the request. It can be null.
	 * @return SearchResults object containing the result of the search operation.
	 */
	public SearchResults search(SearchCriteria searchCriteria, String requestID) {
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "search", //$NON-NLS-1$
			searchCriteria.toString());
		try {
			// Use the search criteria to create search request
			SearchRequest searchRequest = new SearchRequest("", "", ""); //$NON-NLS-1$ //$NON-NLS-2$

			// Set the search filter if any.
			String filterStr = searchCriteria.getFilter();
			if (filterStr != null && !filterStr.equals("")) { //$NON-NLS-1$
				searchRequest.setFilter(Filter.genFilterFromString(filterStr));
			}

			// Set the search base
			searchRequest.setBaseObject(searchCriteria.getBase());

			// Set the list or attribute names that should be returned
			// during the search operation
			if (searchCriteria.getSearchAttributes() != null) {
				// The attribute list is copied into a Vector because that is what setAttrName
				// takes. When it is null, no attribute list is set at all.
				Vector searchAttributes = new Vector(searchCriteria
					.getSearchAttributes());
				searchRequest.setAttrName(searchAttributes);
			}
			// Execute the search
			RequestHandler requestHandler = this.getRequestHandler();
			// Whether the server supports filtering is passed on from the provider info, so the
			// handler can decide where the filter is applied.
			SearchRequestStatus searchRequestStatus = requestHandler
				.executeSearchRequest(
					searchRequest,
					serviceProviderInfo.isFilteringSupported(),
					requestID);
			return new DirectorySearchResults(searchRequestStatus,
					searchRequestStatus.getSearchResults(),
					requestHandler);
		}
		catch (RemoteServicesException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "search", e); //$NON-NLS-1$
			return new DirectorySearchResults(
					getErrorStatus(e));
		}
		catch (NamingException e) {
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "search", 
					e.getMessage()); //$NON-NLS-1$
			return new DirectorySearchResults(
					convertToRequestStatus(e));
		}
		catch (FilterException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "search", e); //$NON-NLS-1$
			return new DirectorySearchResults(
					getErrorStatus(e));
		}
	}

	/**
	 * Tests the connection to the service provider.
	 * @return true if the connection was successful, false otherwise.
	 * @throws RemoteServicesException if the test failed.
	 */
	public boolean test() throws RemoteServicesException {
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "test", "entry"); //$NON-NLS-1$

		try {
			// Here the handler is built directly, and any naming failure becomes an exception
			// instead of a false return.
			RequestHandler requestHandler = new RequestHandler(serviceProviderInfo);
			return requestHandler.test();
		}
		// Any naming exception indicates that the test failed.
		catch (NamingException e) {
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "test", 
					e.getMessage()); //$NON-NLS-1$
			// The status conversion is reused only to pick the message key and arguments for the
			// thrown exception.
			RequestStatus status = convertToRequestStatus(e);
			throw new RemoteServicesException(
				status.getReasonMessage(), status.getReasonMessageArgs(), e);
		}
	}

	/**
	 * Validates the password for an entity .
	 * @param entityDN the distinguished name of the entity.
	 * @param password is the password that will be verified.
	 * @return true if success, false if password did not match.
	 * @throws RemoteServicesException if there is an underlying error in attempting the verification
	 */
	public boolean verifyPassword(String entityDN, byte[] password)
		throws RemoteServicesException {
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "verifyPassword", //$NON-NLS-1$
			"entry, entityDN: " + entityDN); //$NON-NLS-1$

		try {
			RequestHandler requestHandler = new RequestHandler(serviceProviderInfo);
			return requestHandler.verifyPasswordRequest(entityDN,
				password);
		}
		catch (NamingException e) {
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "verifyPassword", 
					e.getMessage());   //$NON-NLS-1$
			RequestStatus status = convertToRequestStatus(e);
			throw new RemoteServicesException(
				status.getReasonMessage(), status.getReasonMessageArgs(), e);
		}
	}

	/**
	 * Used to retrieve the details of the <code>ServiceProvider</code>
	 * @return Details about the service provider.
	 */
	public ServiceProviderInformation getServiceProviderInfo() {
		return serviceProviderInfo;
	}

	//-------------------------
	//
	//       PRIVATE HELPERS
	//
	//-------------------------

	/**
	 * Converts a <code>NamingException</code> into a <code>RequestStatus</code><p>
	 * Specifically it may result into one of the following options, among others:
	 * <ul>
     * <li><code>COMMUNICATION_ERROR</code>
     * <li><code>AUTHENTICATION_ERROR</code>
     * <li><code>INVALID_CONFIGURATION</code>
	 * <li><code>JNDI_NAMING_EXCEPTION</code> - the default, if we cannot figure this exception
	 * </ul>
	 * 
	 * @param ne the <code>NamingException</code> to convert
	 * @return <code>RequestStatus</code> representing the exception
	 */
	private RequestStatus convertToRequestStatus (NamingException ne) {
		String reasonMsg = null;
		int reason = 0;

		// The order matters where JNDI subclasses overlap: the first matching branch wins. Reason
		// codes range from 100 to 110. Code 106 covers both a bad attribute value and a missing
		// attribute.
		if (ne instanceof AuthenticationException) {
			reasonMsg = AUTHENTICATION_ERROR;
			reason = 103;
		} else if (ne instanceof ConfigurationException ) {
			reasonMsg = INVALID_CONFIGURATION;
			reason = 102;
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "convertToRequestStatus", 
					"ConfigurationException: " + ne.getMessage()); //$NON-NLS-1$
		} else if (ne instanceof CommunicationException) {
			reasonMsg = COMMUNICATION_ERROR;
			reason = 101;
		} else if (ne instanceof OperationNotSupportedException ) {
			reasonMsg = OPERATION_NOT_SUPPORTED;
			reason = 105;
		} else if (ne instanceof InvalidAttributeValueException) {
			reasonMsg = INVALID_ATTRIBUTE;
			reason = 106;
		} else if (ne instanceof InvalidNameException) {
			reasonMsg = INVALID_NAME;
		   	reason = 104;
		} else if (ne instanceof NameNotFoundException) {
			reasonMsg = NAME_NOT_FOUND;
			reason = 107;
		} else if (ne instanceof NoSuchAttributeException) {
			reasonMsg = NO_SUCH_ATTRIBUTE;
			reason = 106;
		} else if (ne instanceof InvalidSearchFilterException) {
			reasonMsg = INVALID_FILTER;
		   	reason = 108;
		} else if (ne instanceof SizeLimitExceededException) {
			reasonMsg = SIZE_LIMIT_EXCEEDED;
		   	reason = 109;
		} else if (ne instanceof TimeLimitExceededException) {
			reasonMsg = TIME_LIMIT_EXCEEDED;
		   	reason = 110;
		} else { // Default condition if we cannot figure it out...
			traceLogger.text(Level.DEBUG_MID, CLASS_NAME, "convertToRequestStatus", 
					"Unrecognised NamingException: " + ne.getMessage()); //$NON-NLS-1$
			reasonMsg = JNDI_NAMING_EXCEPTION;
		   	reason = 100;
		}
		RequestStatus status = null;
		// Agent exceptions carry their own message id and tokens. These replace the generic key,
		// but the reason code found above is kept.
		if (ne instanceof ItimAgentException) {
			ItimAgentException ex = (ItimAgentException)ne;
			status = new RequestStatus(RequestStatus.UNSUCCESSFUL, reason, ex.getMessageId(), ex.getTokens()); 
		} else {
			// For other exceptions, the JNDI message becomes the single argument of the reason
			// message.
			status = new RequestStatus(RequestStatus.UNSUCCESSFUL, reason,
					reasonMsg, new Object[] {ne.getMessage()});
		}
		return status;
	}

	/**
	 * Convert the given remote services exception to a RequestStatus message
	 * to be returned as the failure status to the caller.
	 */
	protected RequestStatus getErrorStatus(RemoteServicesException e) {
		// The exception message is used as the reason message key, and its error arguments are
		// copied over.
		RequestStatus status = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
		status.setReasonMessageArgs(e.getErrorMessageArgs());
		return status;
	}

	/**
	 * Convert the given exception to a RequestStatus message
	 * to be returned as the failure status to the caller.
	 */
	protected RequestStatus getErrorStatus(Exception e) {
		return new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
	}

	/**
	 * Creates a request handler for the remote LDAP server.
	 *
	 */
	private RequestHandler getRequestHandler() throws RemoteServicesException {
		// No handler is cached. Every call builds a new one from the current provider info.
		return new RequestHandler(serviceProviderInfo);
	}

	static Class selfClass() {
		// The class is resolved lazily by name and stored in a static field. The check is
		// unsynchronized, so concurrent first calls may each resolve it, with the same result.
		return (selfClass == null)
			? selfClass = classForName(
				"com.ibm.itim.remoteservices.provider.directory.DirectoryServiceProvider") : selfClass;
	}
	static Class classForName(String clsName) {
		try {
			return Class.forName(clsName);
		}
		catch (ClassNotFoundException e) {
			// A missing class is rethrown as an Error, so static initialization of the logger
			// fails hard.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	static Class selfClass;
}
