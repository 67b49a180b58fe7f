package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.authentication.AuthenticationException;
import com.ibm.itim.authentication.ConfigurationException;
import com.ibm.itim.authentication.Credentials;
import com.ibm.itim.authentication.system.SystemAuthenticationAuthority;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.ejb.StatelessSessionBeanBase;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.schema.LDAPSchema;
import com.ibm.itim.dataservices.schema.SchemaException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.ejb.reconciliation.EventProcessor;
import com.ibm.itim.remoteservices.ejb.reconciliation.EventProcessorFactory;
import com.ibm.itim.remoteservices.ejb.reconciliation.EventProcessorFactoryLookup;
import com.ibm.itim.remoteservices.exception.MultipleEntriesFoundException;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.AsynchronousResponse;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.EJBException;

/**
 * This class is called by the Services protocol to provide a variety of
 * services to the remote provider.
 * <p>
 * The services protocol SPI provides the following methods:
 * <ul>
 * <li>authenticate to authenticate the services user credentials against the
 * credentials received from the service in directory server
 * <li>lookup to look up a directory entry through the service's event processor
 * <li>processAddMessage, processModifyMessage and processDeleteMessage to pass
 * add, modify and delete requests to the service's event processor
 * <li>getClassSchema and getAttributeSchema to read the directory schema
 * </ul>
 */
public class EventManagerBean extends
		com.ibm.itim.common.ejb.StatelessSessionBeanBase implements
		EventManagerInterface {

	/**
	 * Key under which the found service's DN is added to the credentials before authentication.
	 */
	private static final String SERVICE_CREDENTIAL = "serviceDN";

	/**
	 * Status text used when an add, modify or delete ends without any status from the event
	 * processor.
	 */
	private static final String FAILURE = "failure";

	private static final String SERVICE_AUTHENTICATION_PROVIDER = "enrole.authentication.provider.service";

	private static final String ENROLE_PROP = "enrole";

	// property for the root distinguished name
	private static final String ROOT_DN_PROP = "enrole.ldapserver.root";

	// organizational unit prefix
	private static final String OU = "ou=";

	private static final String TENANT_NOT_FOUND = "com.ibm.itim.remoteservices.ejb.mediation.EventManagerBean.TENANT_NOT_FOUND";

	/**
	 * Passed as the exception message when the service filter matches no entry.
	 */
	private static final String SERVICE_NOT_FOUND = "com.ibm.itim.remoteservices.ejb.mediation.EventManagerBean.SERVICE_NOT_FOUND";

	/*
	 * JLog Trace, Debug and error logger
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(EventManagerBean.class);

	// The current class name
	private static final String CLASS_NAME = EventManagerBean.class.getName();

	/**
	 * Nothing to prepare on create; each call builds the helpers it needs.
	 */
	public void ejbCreate() {
		return;
	}

	/**
	 * This method takes the tenant identifier and the credentials of a user
	 * authentication request from a provider and sends this data to the
	 * Authentication service to be authenticated. Upon success, the service
	 * entry from the directory will be returned.
	 * 
	 * @param tenantId
	 *            identifier of the tenant under which the service is searched
	 * @param name
	 *            of the administrative user from the external system
	 * @param password
	 *            of the administrative user from the external system
	 * @param serviceFilter
	 *            a filter definition (such as, (erservicename=Lotus Notes*))
	 * @throws RemoteServicesException
	 *             if an exception has occurred
	 * @throws AuthenticationException
	 *             User defined exception definition signaling authentication
	 *             failure
	 * @throws ConfigurationException
	 * @return Service
	 */
	public Service authenticate(String tenantId, String name,
			char[] password, String serviceFilter)
			throws RemoteServicesException, AuthenticationException,
			ConfigurationException {
		// Entering authenticate
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "authenticate",
				"tenantId: " + tenantId + ", name: "
						+ name + ", serviceFilter: " + serviceFilter);

		// Only runtime exceptions are converted here, into an EJBException built from the message
		// alone. Checked exceptions such as AuthenticationException reach the caller unchanged.
		try {
		
			// create a credential
			Credentials credentials = new Credentials();
			credentials.setCredential(
					"com.ibm.itim.authentication.principal", name);
			credentials.setCredential(
					"com.ibm.itim.authentication.key", password);
			// This type selects the service authentication provider, not the one used for ordinary
			// users.
			credentials.setCredential(
					"com.ibm.itim.authentication.type",
					SERVICE_AUTHENTICATION_PROVIDER);
	
			// find the service entry
			Service service;
			// The service must be found before authenticating, because its DN goes into the
			// credentials. An unknown tenant, no match or several matches fail here, before any
			// authentication attempt.
			service = findService(tenantId,serviceFilter);
	
			// Gives the authentication provider the DN of the service whose stored credentials the
			// name and password are checked against.
			credentials.put(SERVICE_CREDENTIAL, service.getDistinguishedName().toString());
	
			// Failure is signalled only by exception, so reaching the return means the credentials
			// were accepted.
			SystemAuthenticationAuthority.getInstance().authenticate(credentials);
	
			// Exiting authenticate
			return service;
		} catch (RuntimeException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "authenticate", e, 
					e.getMessage());
			throw new EJBException (e.getMessage());
		}

	}

	/**
	 * Returns the single service below the tenant entry that matches the filter. Exactly one match
	 * is required: zero or several are both errors, never a first-match pick.
	 */
	private Service findService(final String tenantId, final String filter)
			throws RemoteServicesException {
		
			// Entering findServices
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "findServices",
					"filter " + filter);
	
			// Stays null if the tenant lookup or the search fails, and the finally block checks
			// for that.
			SearchResults entries = null;
			try {
				final DistinguishedName DN = getTenantDN(tenantId);
	
				final ServiceSearch directorySearch = new ServiceSearch();
	
				final SearchParameters searchParameters = new SearchParameters();
				// Subtree scope finds services at any depth below the tenant entry, not just its
				// direct children.
				searchParameters.setScope(SearchParameters.SUBTREE_SCOPE);
	
				entries = directorySearch.searchByFilter(new CompoundDN(DN), filter,
						searchParameters);
	
				Collection serviceList = entries.toCollection();
	
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "findServices",
						"found " + serviceList.size() + " services");
	
				if (serviceList.size() > 1) {
					throw new MultipleEntriesFoundException(filter);
				} else if (serviceList.isEmpty()) {
					throw new RemoteServicesException(SERVICE_NOT_FOUND);
				}
	
				Iterator iterator = serviceList.iterator();
	
				Service service = null;
	
				// Always true at this point, since the size checks above leave exactly one entry.
				if (iterator.hasNext()) {
					ServiceEntity servEntry = (ServiceEntity) iterator.next();
					service = (Service) servEntry.getDirectoryObject();
				}
	
				return service;
	
			} catch (ModelCommunicationException e) {
	
				throw new RemoteServicesException(e.getMessage(), e);
			} catch (ObjectNotFoundException e) {
	
				throw new RemoteServicesException(e.getMessage(), e);
			} catch (PartialResultsException e) {
	
				throw new RemoteServicesException(e.getMessage(), e);
			} catch (Exception e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "findServices", e, 
						e.getMessage());
				throw new RemoteServicesException(e.getMessage(), e);
			} finally {
				// Closes the search results on every path, including the not-found and
				// multiple-match throws.
				if (entries != null) {
					entries.close();
				}
			}
	}

	/**
	 * This method looks up the directory data matching the given filter
	 * through the event processor of the given service.
	 * 
	 * @param service
	 *            the service whose event processor performs the lookup
	 * @param filter
	 *            filter identifying the entry to look up
	 * @throws RemoteServicesException
	 *             if an exception has occurred
	 * @throws ObjectNotFoundException
	 *             if an exception has occurred
	 * @return DirectoryObject
	 */
	public DirectoryObject lookup(Service service, String filter)
			throws RemoteServicesException, ObjectNotFoundException {
		
			// Entering lookup
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "lookup",
					"service Name: " + service.getName() + ", filter: "
							+ filter);
	
			// Only RemoteServicesException is logged before it is rethrown.
			// ObjectNotFoundException from the processor passes through without a trace entry.
			try {
				//
				// Let the event processor of the service perform the lookup
				//
				EventProcessorFactoryLookup fLookup = new EventProcessorFactoryLookup();
				// The event processor is resolved per call from the service, so each service uses
				// its own processor.
				EventProcessorFactory factory = fLookup
						.getEventProcessorFactory(service);
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "lookup",
						"factory: " + factory);
				EventProcessor processor = factory.getEventProcessor();
	
				return processor.lookup(service, filter);
			} catch (RemoteServicesException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "lookup", e,
						e.getMessage());
				throw e;
			}
	}

	/**
	 * This method is invoked by the service when it receives an asynchronous
	 * response from the service.
	 * 
	 * @param response
	 *            from the service
	 * @throws RemoteServicesException
	 *             if an exception has occurred
	 */
	public void processAsynchronousResponse(AsynchronousResponse response)
			throws RemoteServicesException {
		
			try {
	
				String id = response.getRequestId();
				// Entering processAsynchronousResponse. requestId = requestId
				traceLogger.text(Level.DEBUG_MID, CLASS_NAME,
						"processAsynchronousResponse", "requestId = " + id);
	
				// The service DN comes from the stored request record for this id, not from the
				// response itself.
				RequestRecordDAO requestRecordDAO = RequestRecordDAOFactory
						.getRequestRecordDAO();
				RequestRecord record = requestRecordDAO.getRequestRecord(id);
				AsynchronousCommunicationsProcessor processor = new AsynchronousCommunicationsProcessor();
				processor.processAsynchronusResponse(record.getServiceDN(), record,
						response.getResultStatus());
			} catch (RemoteServicesException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME,
						"processAsynchronousResponse", e, e.getMessage());
				throw e;
			}
	}

	/**
	 * This method is called by a remote provider to make a request for an
	 * add operation. It returns the status of the request.
	 * 
	 * @param service
	 *            the service as specified in the directory server
	 * @param dn
	 *            that identifies the directory entry to be added
	 * @param objectClasses
	 *            the object class values of the entry to be added
	 * @param attributes
	 *            to be added
	 * @return RequestStatus the status of the request
	 */
	public RequestStatus processAddMessage(Service service, String dn,
			Collection objectClasses, AttributeValues attributes) {
		
			// Entering processAddMessage
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "processAddMessage",
					"service: " + service.getName() + ", entryDN: " + dn);
			// Stays null if the event processor returns null; the finally block turns that into a
			// failure status.
			RequestStatus requestStatus = null;
	
			try {		
				EventProcessorFactoryLookup fLookup = new EventProcessorFactoryLookup();
				EventProcessorFactory factory = fLookup
						.getEventProcessorFactory(service);
				EventProcessor eventProcessor = factory.getEventProcessor();
	
				DistinguishedNameParser parser = 
				    new DistinguishedNameParser(dn);
				// Must run before getNameComponents, which reads the result of the parse.
				parser.parse();
				
				// Add passes the parsed name components, while modify and delete pass a search
				// filter built from the DN.
				requestStatus = eventProcessor.processAddRequest(service, 
				    parser.getNameComponents(), objectClasses, attributes);
	
			} catch (RemoteServicesException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processAddMessage",
						e, e.getMessage());
				// Every failure path reports status code 2, with the exception message as its
				// text.
				requestStatus  = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
			} catch (RuntimeException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processAddMessage",					
						e, e.getMessage());
				requestStatus  = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());			
			} finally {
				// Because this return sits in finally, it also replaces any Error thrown in the
				// try. A null result or a failure therefore always becomes a status, and the
				// method never throws.
				if (requestStatus == null) {
					traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
							"processAddMessage", "requestStatus == null");
					return new RequestStatus(RequestStatus.UNSUCCESSFUL, FAILURE);
				}
			}
				
			return requestStatus;
	
	}

	/**
	 * This method is called by a remote provider to make a request for a
	 * modify operation. It returns the status of the request.
	 * 
	 * @param service
	 *            the service as specified in the directory server
	 * @param dn
	 *            that identifies the directory entry to be modified
	 * @param modifications
	 *            to be applied
	 * @return RequestStatus the status of the request
	 */
	public RequestStatus processModifyMessage(Service service, String dn,
			AttributeChanges modifications) {
		
			// Entering processModifyMessage with dn
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
					"processModifyMessage", "entryDN: " + dn);
			RequestStatus requestStatus = null;
			
			try {
				EventProcessorFactoryLookup fLookup = new EventProcessorFactoryLookup();
				EventProcessorFactory factory = fLookup
						.getEventProcessorFactory(service);
				EventProcessor eventProcessor = factory.getEventProcessor();
	
				// The entry is identified by a filter built from the DN, not by the DN itself.
				String filter = DistinguishedNameParser.getFilter(dn);
				requestStatus = eventProcessor.processModifyRequest(service,
						filter, modifications);

				
			} catch (RemoteServicesException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processModifyMessage",
						e, e.getMessage());
				requestStatus  = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
			} catch (RuntimeException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processModifyMessage",
						e, e.getMessage());
				requestStatus  = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
			} finally {
				// As in the add case, a null status becomes a failure status. This return in
				// finally overrides anything thrown in the try.
				if (requestStatus == null) {
					traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
							"processModifyMessage", "requestStatus == null");
					return new RequestStatus(RequestStatus.UNSUCCESSFUL, FAILURE);
				}
			}
				
			return requestStatus;
	
	}

	/**
	 * This method is called by a remote provider to make a request to delete an
	 * entry in the directory.
	 * 
	 * @param service
	 *            the service as specified in the directory server
	 * @param dn
	 *            that identifies the directory entry to deleted
	 * @return RequestStatus the status of the request
	 */
	public RequestStatus processDeleteMessage(Service service, String dn) {
		
			// Entering processDeleteMessage
			traceLogger.text(Level.DEBUG_MAX, CLASS_NAME,
					"processDeleteMessage", "serviceDN: " + dn);
			RequestStatus requestStatus = null;
			
			try {

				EventProcessorFactoryLookup fLookup = new EventProcessorFactoryLookup();
				EventProcessorFactory factory = fLookup
						.getEventProcessorFactory(service);
				EventProcessor eventProcessor = factory.getEventProcessor();

				String filter = DistinguishedNameParser.getFilter(dn);
				requestStatus = eventProcessor.processDeleteRequest(service,
						filter);
				
			} catch (RemoteServicesException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDeleteMessage",
						e, e.getMessage());
				requestStatus  = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
			} catch (RuntimeException e) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDeleteMessage",
						e, e.getMessage());
				requestStatus  = new RequestStatus(RequestStatus.UNSUCCESSFUL, e.getMessage());
			} finally {
				// A null status from the delete request becomes the generic failure status.
				if (requestStatus == null) {
					traceLogger.text(Level.DEBUG_MIN, CLASS_NAME,
							"processDeleteMessage", "requestStatus == null");
					return new RequestStatus(RequestStatus.UNSUCCESSFUL, FAILURE);
				}
			}
				
			return requestStatus;
	
	}

	/**
	 * Implementation of the bulk enterprise connector get class schema service
	 * 
	 * @param classNames
	 *            collection of <code>String</code> objects identifying the
	 *            names of the schema classes that will be returned; all
	 *            classes are returned when <code>null</code>.
	 * @return collection of <code>ObjectClassSchemas</code> instances
	 * @throws RemoteServicesException
	 *             in case of an error condition
	 */
	public Collection getClassSchema(Collection classNames)
			throws RemoteServicesException {
		
		LDAPSchema schema = new LDAPSchema();
		ArrayList result = new ArrayList();
		
		try {
			Iterator iterator;
			// Null means every class in the schema. An empty collection gives an empty result.
			if (classNames != null) {
				iterator = classNames.iterator();
			}
			else {
				iterator = schema.getClassNames().iterator();
			}
				

			// The first SchemaException ends the loop, and no partial result is returned.
			while (iterator.hasNext()) {
				result.add(schema.getClassSchema((String) iterator.next()));
			}
		} catch (SchemaException e) {
			throw new RemoteServicesException(e);
		}

		return result;
		
	}

	/**
	 * Implementation of the bulk enterprise connector get attribute schema
	 * service
	 * 
	 * @param attributeNames
	 *            collection of <code>String</code> objects identifying the
	 *            names of the schema attributes that will be returned.
	 * @return collection of <code>LdapAttributeSchemas</code> instances
	 * @throws RemoteServicesException
	 *             in case of an error condition
	 */
	public Collection getAttributeSchema(Collection attributeNames)
			throws RemoteServicesException {
		
		LDAPSchema schemaReader = new LDAPSchema();
		ArrayList result = new ArrayList();
		try {
			// Unlike getClassSchema, null returns an empty result rather than every attribute.
			if (attributeNames != null) {
				Iterator iterator = attributeNames.iterator();

				while (iterator.hasNext()) {
					result.add(schemaReader
							.getAttributeSchema((String) iterator.next()));
				}
			}
		} catch (SchemaException e) {
			throw new RemoteServicesException(e);
		}

		return result;
		
	}

	/*
	 * Returns the distinguished name of the tenant
	 */
	private DistinguishedName getTenantDN(String tenantId) throws IOException,
			ModelCommunicationException, ObjectNotFoundException,
			PartialResultsException {
		// Resolves the tenant by id. An unknown id surfaces as ObjectNotFoundException, which
		// findService wraps.
		DirectorySystemSearch dirSystemSearch = new DirectorySystemSearch();
		return dirSystemSearch.searchById(tenantId).getDistinguishedName();
	}
}
