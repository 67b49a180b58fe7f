/*
 * Provides a session bean for reconciliation work on a service. It reads and writes the service's
 * reconciliation units, starts a reconciliation, reads and updates the service's reconciliation
 * policy fields, reports whether the service's connector supports filtering, lists the available
 * reconciliation attributes, and renders an account as a form. Each public method first verifies
 * the signed token with PlatformSigner. It then delegates to a private overload of the same name,
 * which does the directory, DAO or connector work and converts failures to the declared exception
 * types. Setting units and running a reconciliation also require the verified user to hold the
 * "reconcile" class operation on the service. The three writing operations then add an audit
 * record, and the audit helpers catch every exception, so an audit failure is only logged and
 * never reaches the caller.
 */
package com.ibm.itim.apps.ejb.recon;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.formViewer.Form;
import com.ibm.itim.apps.ejb.formViewer.FormHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.util.DirectoryObjectEntityFactory;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.ReconciliationEventInfo;
import com.ibm.itim.authorization.AccessAuthority;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ModelSchema;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfile;
import com.ibm.itim.dataservices.model.ProfileLocator;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.AccountEntity;
import com.ibm.itim.dataservices.model.domain.AccountSearch;
import com.ibm.itim.dataservices.model.domain.HostedService;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.dataservices.schema.SchemaAttribute;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.remoteservices.ejb.mediation.Connector;
import com.ibm.itim.remoteservices.ejb.mediation.ConnectorFactory;
import com.ibm.itim.remoteservices.ejb.mediation.ReconciliationDAO;
import com.ibm.itim.remoteservices.ejb.mediation.ReconciliationDAOFactory;
import com.ibm.itim.remoteservices.ejb.mediation.ReconciliationInitiator;
import com.ibm.itim.remoteservices.ejb.reconciliation.AvailableReconciliationAttributes;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationAttributes;
import com.ibm.itim.remoteservices.ejb.reconciliation.ReconciliationUnit;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.naming.NamingException;

public class ReconManagerBean extends SessionBeanBase {
	/**
	 * Class references cached on first use through classForName: beanClass is filled while
	 * CLASS_NAME is initialized, and formHomeClass on the first getOrphanedAccountDetail call.
	 */
	static Class beanClass;
	static Class formHomeClass;
	
	/**
	 * beanClass is still null when this initializer runs, because static fields initialize in
	 * textual order, so the name is resolved through classForName; a missing class would fail
	 * class initialization with NoClassDefFoundError.
	 */
	private static final String CLASS_NAME = (beanClass != null ? beanClass : (beanClass = classForName("com.ibm.itim.apps.ejb.recon.ReconManagerBean"))).getName();
   	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
   	/**
   	 * Used only by the audit helpers to report audit failures; the other methods fetch
   	 * SystemLog.getInstance() themselves.
   	 */
   	private SystemLog messageLogger = SystemLog.getInstance();
   	
   	public ReconManagerBean() {
   	}

   	/**
   	 * No per-instance setup is needed, because the only instance field is set by its initializer.
   	 */
   	public void ejbCreate() {
   	}
	
	/**
	 * Only the token is verified before delegating; the private overload returns null instead of
	 * throwing when creating the DAO or reading the units fails.
	 */
	public Collection getReconUnits(AuthenticationObject signedToken, String resourceDN) throws RemoteException, AuthorizationException, ApplicationException {

  		PlatformSigner signer = new PlatformSigner();
  		signer.verify(signedToken);
  		return getReconUnits(resourceDN);
	}

	/**
	 * Order matters: the audit record is written only after setReconUnits returns normally, so a
	 * denied or failed update throws before any audit is attempted.
	 */
	public void setReconUnits(AuthenticationObject signedToken, String resourceDN, Collection reconUnits) throws RemoteException, AuthorizationException, RemoteServicesException, ApplicationException, EnroleAuthorizationException {
    	
    	PlatformSigner signer = new PlatformSigner();
    	DistinguishedName userDN = signer.verify(signedToken);

    	setReconUnits(userDN, resourceDN, reconUnits);
    	auditSetReconUnitsEvent(signedToken, new DistinguishedName(resourceDN));
	}


    /**
     * Writes a SetReconUnit audit record for the service when that event is auditable. Every
     * exception, including a failed service lookup, is caught and logged as
     * AUDIT_WITH_ENTITY_ERROR, so auditing never changes the outcome of the operation that called
     * it.
     */
    private void auditSetReconUnitsEvent( AuthenticationObject signedToken, DistinguishedName serviceDN) {
	// Declared outside the try so that the error message can include the name if it was read
	// before the failure; it stays null when the lookup or the cast fails.
	String serviceName = null;
	try {
	    if (AuditLog.isEventAuditable( "Reconciliation", "SetReconUnit" )) {
		
		ServiceSearch serSearch = new ServiceSearch();
		ServiceEntity serviceEntity = serSearch.lookup(serviceDN);
			    
		String serviceType = null;
		com.ibm.itim.dataservices.model.domain.Service service = (com.ibm.itim.dataservices.model.domain.Service) serviceEntity.getDirectoryObject();
		serviceName = service.getName();
			    
		// Hosted services are recorded with the fixed type HostedService, and every other service
		// with its profile name, so a service whose profile is named P is audited with type P.
		if (service instanceof com.ibm.itim.dataservices.model.domain.HostedService){
		    serviceType = "HostedService";
		}else{
		    serviceType = service.getProfileName();
		}
			    
		  // Create the audit record and fill in some data.
		ReconciliationEventInfo reconEventInfo = new ReconciliationEventInfo();
		reconEventInfo.setReconUnits( service.getName(), //service name
			service.getDistinguishedName().toString(), //service dn
			serviceType, //service type
			signedToken.getUserId(), //id of the person who made the request
			signedToken.getUserDN().toString() ); //dn of the person who made the request

		  // Submit the audit record.
		AuditLog auditLog = AuditLog.getInstance();
		auditLog.auditEvent( reconEventInfo );
	    }
	} catch (Exception e) {    		    	
	    traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "auditSetReconUnitsEvent", e ); 
	    String[] params = { "SetReconUnit", "Reconciliation", serviceName};
	    messageLogger.logError( this, "auditSetReconUnitsEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
	}
    }
	
	/**
	 * The DN returned by verify serves both as the subject of the authorization check and as the
	 * workflow requester; the audit record follows only when starting the reconciliation did not
	 * throw.
	 */
	public void runRecon(AuthenticationObject signedToken, String resourceDN, ReconciliationUnit ru) throws RemoteException, EnroleAuthorizationException, AuthorizationException, RemoteServicesException, ApplicationException {

		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(signedToken);

		runRecon(userDN, resourceDN, ru);
		auditRunReconEvent(signedToken, new DistinguishedName(resourceDN));
	}
	
	
	    /**
	     * Follows the same lookup, type rule and error handling as auditSetReconUnitsEvent, but
	     * records a Run event through runReconciliation.
	     */
	    private void auditRunReconEvent( AuthenticationObject signedToken,DistinguishedName serviceDN ) {
		String serviceName = null;
		try {
		    if (AuditLog.isEventAuditable( "Reconciliation", "Run" )) {
		    	ServiceSearch serSearch = new ServiceSearch();
				ServiceEntity serviceEntity = serSearch.lookup(serviceDN);
			    
			    String serviceType = null;
			    Service service = (Service) serviceEntity.getDirectoryObject();
			    serviceName = service.getName();
			    
				if (service instanceof HostedService){
					serviceType = "HostedService";
				}else{
					serviceType = service.getProfileName();
				}
			    
		        // Create the audit record and fill in some data.
		        ReconciliationEventInfo reconEventInfo = new ReconciliationEventInfo();
		        reconEventInfo.runReconciliation( service.getName(), //service name
		        								 service.getDistinguishedName().toString(), //service dn
		        								 serviceType, //service type
		                                         signedToken.getUserId(), //id of the person who made the request
		                                         signedToken.getUserDN().toString() ); //dn of the person who made the request

		        
		        // Submit the audit record.
		        AuditLog auditLog = AuditLog.getInstance();
		        auditLog.auditEvent( reconEventInfo );		        
		    }
		}
		catch (Exception e) {    		    	
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "auditRunReconEvent", e ); 
			String[] params = { "Run", "Reconciliation", serviceName};
			messageLogger.logError( this, "auditRunReconEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);			
		}
	    }

	
	    /**
	     * Builds the form from the account's current attribute values and its profile name in the
	     * given locale, with every schema attribute name of the account's profile mapped to the
	     * permission string r.
	     */
	    public String getOrphanedAccountDetail(AuthenticationObject signedToken, String accountDN, Locale locale) throws AppProcessingException, AuthorizationException, ApplicationException, RemoteException {

		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);

		SystemLog log = SystemLog.getInstance();
		try {

		  AccountSearch search = new AccountSearch();
		  AccountEntity aEntity = search.lookup(new DistinguishedName(accountDN));
		  Account account = (Account) aEntity.getDirectoryObject();

		  // A second lookup of the same DN, through the factory with the OrphanedAccount object
		  // class; the profile and tenant of this entity decide which schema attribute names are
		  // collected.
		  DirectoryObjectEntity exto = DirectoryObjectEntityFactory.findObject(
		  new DistinguishedName(accountDN), OBJECT_CLASS);
		  // Never null: on failure getLdapClassAttributes returns the names gathered so far, so
		  // the permission map can be partial or empty rather than an exception being raised.
		  Collection allAttributes = getLdapClassAttributes(exto);

		  Iterator e = allAttributes.iterator();
		  Map attrsPermissions = new HashMap();

		  while (e.hasNext()) {
		    attrsPermissions.put(e.next(), "r");
		  }

		  // formHomeClass is resolved by name on first use and reused on later calls.
		  FormHome formHome = (FormHome) EJBFactory.getHome("enroleejb.FormHome", formHomeClass != null ? formHomeClass : (formHomeClass = classForName("com.ibm.itim.apps.ejb.formViewer.FormHome")));
		  Form form = formHome.create();

		  String str = form.assembleForm(signedToken, account.getAttributes().getMap(), attrsPermissions,
		    aEntity.getProfile().getName(), locale);
		  // The Form bean is removed once the form string exists, and any removal failure is
		  // ignored, so cleanup cannot throw away a form that was already built.
		  try {
		    form.remove();
		  } catch (Throwable t) {}
		  return str;
		} catch (CreateException ce) {
		  log.logError(this, "Exception: ", ce);
		  throw new AppProcessingException(ce.getMessage() + " (" + ce.getClass() + ")");
		} catch (ModelCommunicationException e) {
		  log.logError(this, "Exception: ", e);
		  throw new AppProcessingException(e.getMessageId(), e.getTokens());
		} catch (ObjectNotFoundException e) {
		  log.logError(this, "Exception: ", e);
		  throw new AppProcessingException(e.getMessageId(), e.getTokens());
		} catch (NamingException e) {
		  log.logError(this, "Exception: ", e);
		  throw new AppProcessingException(e.getMessage());
		}
	    }

	    /**
	     * The verified DN is not passed on; a SetServiceReconParameters audit record is written
	     * only after the update has succeeded.
	     */
	    public void setServiceReconParams(AuthenticationObject signedToken, String serviceDN, ServiceReconParams serviceReconParams)			throws AppProcessingException, AuthorizationException, ApplicationException, RemoteException {

		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
		setServiceReconParams(serviceDN, serviceReconParams);
		auditSetServiceParamsEvent(signedToken, new DistinguishedName(serviceDN));
	    }

	    /**
	     * Records a SetServiceReconParameters event using the same lookup, type rule and
	     * swallow-and-log error handling as the other audit helpers.
	     */
	    private void auditSetServiceParamsEvent( AuthenticationObject signedToken,DistinguishedName serviceDN ) {
		String serviceName = null;
		try {
		    if (AuditLog.isEventAuditable( "Reconciliation", "SetServiceReconParameters" )) {
		    	ServiceSearch serSearch = new ServiceSearch();
				ServiceEntity serviceEntity = serSearch.lookup(serviceDN);
			    
			    String serviceType = null;
			    com.ibm.itim.dataservices.model.domain.Service service = (com.ibm.itim.dataservices.model.domain.Service) serviceEntity.getDirectoryObject();
			    serviceName = service.getName();
				if (service instanceof com.ibm.itim.dataservices.model.domain.HostedService){
					serviceType = "HostedService";
				}else{
					serviceType = service.getProfileName();
				}
			    
		        // Create the audit record and fill in some data.
			    ReconciliationEventInfo reconEventInfo = new ReconciliationEventInfo();
			    reconEventInfo.setServiceReconParams( service.getName(), //service name
			    								 service.getDistinguishedName().toString(), //service dn
			    								 serviceType, //service type
			                                     signedToken.getUserId(), //id of the person who made the request
			                                     signedToken.getUserDN().toString() ); //dn of the person who made the request

		        // Submit the audit record.
		        AuditLog auditLog = AuditLog.getInstance();
		        auditLog.auditEvent( reconEventInfo );
		        
		    }
		}
		catch (Exception e) {    		    	
			traceLogger.exception( Level.DEBUG_MIN, CLASS_NAME, "auditSetServiceParamsEvent", e ); 
			String[] params = { "SetServiceReconParameters", "Reconciliation", serviceName};
			messageLogger.logError( this, "auditSetServiceParamsEvent", "com.ibm.itim.auditing.AuditLog.AUDIT_WITH_ENTITY_ERROR", params);
		}
	    }

	
	/**
	 * Returns the whole Service directory object rather than a ServiceReconParams, so the policy
	 * values are read from the service itself.
	 */
	public Service getServiceReconParams(AuthenticationObject signedToken, String serviceDN) throws AppProcessingException, RemoteException, ApplicationException {

		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
		return getServiceReconParams(serviceDN);
	}
	
	/**
	 * Verifies the token, then asks the service's connector whether it supports filtering.
	 */
	public boolean isFilterSupported(AuthenticationObject signedToken, String resourceDN) throws RemoteException, AuthorizationException, ApplicationException, AppProcessingException {

		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
		return isFilterSupported(resourceDN);
	}
	
	/**
	 * Verifies the token, then derives the attribute set from the service's account class.
	 */
	public ReconciliationAttributes getAvailableReconciliationAttributes(AuthenticationObject signedToken, DistinguishedName serviceDN) throws RemoteException, AuthorizationException, ApplicationException, AppProcessingException {

		PlatformSigner signer = new PlatformSigner();
		signer.verify(signedToken);
		return getAvailableReconciliationAttributes(serviceDN);
	}
	
	
	/**
	 * Logs any exception raised while creating the DAO or reading the units and returns null, so
	 * callers must be ready for a null collection.
	 */
	private Collection getReconUnits(String resourceDN) throws RemoteException {

		try {

			ReconciliationDAOFactory factory = new ReconciliationDAOFactory();
			ReconciliationDAO reconciliationDAO = factory.getReconciliationDAO(new DistinguishedName(resourceDN));
			return (Collection)reconciliationDAO.getReconUnits();
		}
		catch (Exception e) {    		
			SystemLog.getInstance().logError(this, "Exception: ", e);
		}
		return null;
	}

	/**
	 * The authorization check runs before the DAO is touched, so units are never written for a
	 * user without the reconcile operation. A denial is rethrown wrapped in a new
	 * EnroleAuthorizationException. Every other exception becomes an EJBException, including the
	 * RemoteException that the check raises when a user or service lookup fails.
	 */
	private void setReconUnits(DistinguishedName userDN, String resourceDN, Collection reconUnits) throws RemoteServicesException, EnroleAuthorizationException {

		try {
		  checkUserAuthorizationByDN(userDN.toString(), resourceDN);

		  ReconciliationDAOFactory factory = new ReconciliationDAOFactory();
		  ReconciliationDAO reconciliationDAO = factory.getReconciliationDAO(new DistinguishedName(resourceDN));
		  reconciliationDAO.setReconciliationUnits(reconUnits);
		}
		catch (EnroleAuthorizationException e) {
		  SystemLog.getInstance().logError(this, "\nException: ", e);
		  throw new EnroleAuthorizationException(e);
		} catch (Exception e) {
		  SystemLog.getInstance().logError(this, e);
		  throw new EJBException(e);
		}
	}

	/**
	 * After the same reconcile-permission check, builds WorkflowRequester("U", userDN) for the
	 * verified user and passes the service DN, the unit and the requester to reconcileNonBlocking.
	 */
	private void runRecon(DistinguishedName userDN, String resourceDN, ReconciliationUnit ru) throws RemoteServicesException, EnroleAuthorizationException {

		try {
		  checkUserAuthorizationByDN(userDN.toString(), resourceDN);

          WorkflowRequester requester = new WorkflowRequester("U", userDN);
          ReconciliationInitiator reconInitiator = new ReconciliationInitiator();

          reconInitiator.reconcileNonBlocking(new DistinguishedName(resourceDN), ru, requester);
		}
		catch (EnroleAuthorizationException e) {
		  SystemLog.getInstance().logError(this, "\nException: ", e);
		  throw e;
		} catch (RemoteServicesException e) {
		  SystemLog.getInstance().logError(this, "\nException: ", e);
		  throw e;
		} catch (RemoteException e) {
		  SystemLog.getInstance().logError(this, "\nException: ", e);
		  throw new RemoteServicesException(e.getMessage());
		}
	}

	/**
	 * Copies the three policy values onto the service object without checking them, then persists
	 * them with a single update(); a missing service or a directory communication failure becomes
	 * an AppProcessingException.
	 */
	private void setServiceReconParams(String serviceDN, ServiceReconParams serviceReconParams) throws AppProcessingException, RemoteException {

		SystemLog log = SystemLog.getInstance();
		try {

		  ServiceSearch search = new ServiceSearch();
		  ServiceEntity sEntity = search.lookup(new DistinguishedName(serviceDN));

		  Service service = (Service) sEntity.getDirectoryObject();
		  service.setCheckingPolicy(serviceReconParams.getCheckPolicy());
		  service.setDisallowedAction(serviceReconParams.getDisallowedAction());
		  service.setConstraintViolationAction(serviceReconParams.getConstraintViolationAction());
		  // Writes the changed service entry back; the setters above only change the loaded
		  // object.
		  sEntity.update();

		} catch (ObjectNotFoundException e) {
		  log.logError(this, "Exception: ", e);
		  throw new AppProcessingException(e.getMessageId(), e.getTokens());
		} catch (ModelCommunicationException e) {
		  log.logError(this, "Exception: ", e);
		  throw new AppProcessingException(e.getMessageId(), e.getTokens());
		}
	}

	private Service getServiceReconParams(String serviceDN) throws AppProcessingException, RemoteException {

		SystemLog log = SystemLog.getInstance();
		try {

		  ServiceSearch search = new ServiceSearch();
		  ServiceEntity sEntity = search.lookup(new DistinguishedName(serviceDN));

		  Service service = (Service) sEntity.getDirectoryObject();
		  return service;

		} catch (ObjectNotFoundException e) {
		  log.logError(this, "Exception: ", e);
		  throw new AppProcessingException(e.getMessageId(), e.getTokens());
		} catch (ModelCommunicationException e) {
		  log.logError(this, "Exception: ", e);
		  throw new AppProcessingException(e.getMessageId(), e.getTokens());
		}
	}

	/**
	 * Looks up the service, obtains its connector and returns the provider's filtering flag; each
	 * of the three checked failures is logged and rethrown as AppProcessingException with the
	 * cause attached.
	 */
	private boolean isFilterSupported(String resourceDN) throws RemoteException, AppProcessingException {

		try {
		  ServiceSearch lookup = new ServiceSearch();
		  ServiceEntity serviceEntity = lookup.lookup(new DistinguishedName(resourceDN));

		  ConnectorFactory connectorFactory = new ConnectorFactory();
		  Connector connector = connectorFactory.getConnector(serviceEntity);
		  return connector.getServiceProviderInfo().isFilteringSupported();
		} catch (RemoteServicesException e) {
		  SystemLog.getInstance().logError(this, "Exception: ", e);
		  throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
		} catch (ModelCommunicationException e) {
		  SystemLog.getInstance().logError(this, "Exception: ", e);
		  throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
		} catch (ObjectNotFoundException e) {
		  SystemLog.getInstance().logError(this, "Exception: ", e);
		  throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
		}
	}

	/**
	 * The tenant DN is the parent of the service's organization, the service profile is found by
	 * name within that tenant, and its account class name seeds AvailableReconciliationAttributes.
	 * For example, a service whose organization sits under tenant T and whose profile name is P
	 * yields the account class that profile P defines in T.
	 */
	private ReconciliationAttributes getAvailableReconciliationAttributes(DistinguishedName serviceDN) throws AppProcessingException {

		try {
		  ServiceSearch searcher = new ServiceSearch();
		  ServiceEntity sEntity = searcher.lookup(serviceDN);

		  DistinguishedName tenantDN = sEntity.getOrganization().getParent().getDistinguishedName();
		  Service service = (Service) sEntity.getDirectoryObject();

		  String spName = service.getServiceProfileName();
		  ServiceProfile serviceProfile = (ServiceProfile)ProfileLocator.getProfileByName(tenantDN, spName);

		  String acName = serviceProfile.getAccountClass();
		  return new AvailableReconciliationAttributes(acName);
		}
		catch (ModelCommunicationException e) {
		  SystemLog.getInstance().logError(this, "Exception: ", e);
		  throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
		} catch (ModelIntegrityException e) {
		  SystemLog.getInstance().logError(this, "Exception: ", e);
		  throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
		} catch (ObjectNotFoundException e) {
		  SystemLog.getInstance().logError(this, "Exception: ", e);
		  throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
		} catch (RemoteServicesException e) {
		  SystemLog.getInstance().logError(this, "Exception: ", e);
		  throw new AppProcessingException(e.getMessageId(), e.getTokens(), e);
		}
	}

	/**
	 * Throws EnroleAuthorizationException when the user may not perform the reconcile class
	 * operation on the service. Any other failure, such as a missing user or service entry, is
	 * logged and reported as a RemoteException that carries only the message.
	 */
	private void checkUserAuthorizationByDN(String userDN, String resourceDN) throws EnroleAuthorizationException, RemoteException {

		try {

		  SystemUserSearch sUserSearcher = new SystemUserSearch();
		  SystemUserEntity sUEntity = sUserSearcher.lookup(new DistinguishedName(userDN));

		  ServiceSearch search = new ServiceSearch();
		  ServiceEntity sEntity = search.lookup(new DistinguishedName(resourceDN));


		  AccessAuthority aAuthority = new AccessAuthority();
		  boolean retval = aAuthority.isClassOperationAllowed(sUEntity, sEntity, "reconcile");
		  if (!retval)
		    throw new EnroleAuthorizationException();
		} catch (EnroleAuthorizationException e) {
		  throw new EnroleAuthorizationException(e);
		} catch (Exception e) {
		  SystemLog.getInstance().logError(this, "\nException: ", e);
		  throw new RemoteException(e.getMessage());
		}
	}

	/**
	 * Collects the names of the schema attributes for the entity's profile within its tenant. Any
	 * exception is logged and the names added so far are returned, so the result is never null but
	 * can be empty.
	 */
	private Collection getLdapClassAttributes(DirectoryObjectEntity targetEntity) {

		Collection attrs = new Vector();
		try {
		  ObjectProfile objProfile = targetEntity.getProfile();
		  DirectoryObject dirObject = targetEntity.getDirectoryObject();

		  Collection col = new ModelSchema().getObjectSchemaAttributes(dirObject.getTenantDN(), objProfile.getName());
		  Iterator it = col.iterator();

		  while (it.hasNext()) {
		    SchemaAttribute schemaAttr = (SchemaAttribute) it.next();
		    attrs.add(schemaAttr.getName());

		  }
		} catch (Exception e) {
		  SystemLog.getInstance().logError(this, "Exception: ", e);
		}
		return attrs;
	}
	
	/**
	 * Traces at DEBUG_MIN through this instance's logger; a null additionalInfo is passed on as an
	 * empty string.
	 */
	private void traceException(String methodName, Exception e, String additionalInfo)
    {
        PDLogger traceLogger = JLogUtil.getTraceLogger (this);
        
        traceLogger.exception (Level.DEBUG_MIN, this, 
                               methodName, e, 
                               (null == additionalInfo) ? "" 
                                   : additionalInfo);
    }
    
    /**
     * Checks isLoggable first, so nothing is sent to the logger when DEBUG_MAX tracing is off.
     */
    private void traceText (String methodName, String debugText)
    {
        PDLogger traceLogger = JLogUtil.getTraceLogger (this);
        
        if (traceLogger.isLoggable (Level.DEBUG_MAX)) {
            traceLogger.text (Level.DEBUG_MAX, this, methodName, debugText);
        }
    }
	
    /**
     * Turns ClassNotFoundException into the unchecked NoClassDefFoundError, which lets the method
     * be called from field initializers and expressions that cannot declare checked exceptions.
     */
    static Class classForName(String className) {
        try {
            return Class.forName (className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError (cnfe.getMessage());
        }
    }
	
	/**
	 * Object class passed to DirectoryObjectEntityFactory.findObject when getOrphanedAccountDetail
	 * loads the account.
	 */
	private static final String OBJECT_CLASS = "OrphanedAccount";	
	
	
}
