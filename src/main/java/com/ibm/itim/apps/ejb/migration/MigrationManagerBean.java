/*
 * Runs data migration jobs for administrators: it computes the differences between an uploaded XML
 * archive and the live directory store, applies such a change set, exports the store to a JAR, and
 * installs agent profile JARs. A caller submits a job through submitOperation, which records a
 * status row and sends a message. onMessage later picks up that message, dispatches on the
 * operation type, and updates the shared static MigrationProcessInfo as the work proceeds. A
 * StoreEventListener turns store progress and cancel events into status changes, which are written
 * to the Migration_Status table through one JDBC connection per instance. A difference run leaves
 * a change summary and a functional evaluator in bean fields, and a later update run consumes
 * them, so a difference must precede an update on the same instance.
 */
package com.ibm.itim.apps.ejb.migration;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.home.PlatformSigner;
import com.ibm.itim.apps.migration.BulkDataServiceManager;
import com.ibm.itim.auditing.AuditLog;
import com.ibm.itim.auditing.eventmodel.MigrationEventInfo;
import com.ibm.itim.common.ejb.SessionBeanBase;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfileEntity;
import com.ibm.itim.dataservices.model.ObjectProfileSearch;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.model.ServiceProfile;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerEntity;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainerSearch;
import com.ibm.itim.dataservices.model.domain.ServiceEntity;
import com.ibm.itim.dataservices.model.domain.ServiceSearch;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicy;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicyEntity;
import com.ibm.itim.dataservices.model.policy.AdoptionPolicySearch;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageSender;
import com.ibm.itim.messaging.MessageSenderHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.migration.ImportConflict;
import com.ibm.itim.migration.enforcement.ImportEnforcementProcess;
import com.ibm.itim.remoteservices.installation.ServiceProfileInputJar;
import com.ibm.itim.remoteservices.installation.ServiceProfileLoader;
import com.ibm.itim.remoteservices.installation.ServiceProfileLoaderException;
import com.ibm.itim.remoteservices.installation.ServiceProfileLoaderParams;
import com.ibm.itim.sdo.DepthFirstTraversal;
import com.ibm.itim.sdo.SDOException;
import com.ibm.itim.sdo.Traversal;
import com.ibm.itim.sdo.impl.BasicDataGraph;
import com.ibm.itim.sdo.impl.MutableChangeSummary;
import com.ibm.itim.sdo.store.DifferenceOperation;
import com.ibm.itim.sdo.store.FunctionalEvaluator;
import com.ibm.itim.sdo.store.Store;
import com.ibm.itim.sdo.store.StoreEvent;
import com.ibm.itim.sdo.store.StoreEventAction;
import com.ibm.itim.sdo.store.StoreEventListener;
import com.ibm.itim.sdo.store.StoreProgressEvent;
import com.ibm.itim.sdo.store.UpdateOperation;
import com.ibm.itim.sdo.store.itim.ITIMDependencyCriteria;
import com.ibm.itim.sdo.store.itim.ITIMExportCriteria;
import com.ibm.itim.sdo.store.itim.ITIMStore;
import com.ibm.itim.sdo.store.itim.model.ITIMObjectCache;
import com.ibm.itim.sdo.store.itim.model.roots.ITIMTenantContainer;
import com.ibm.itim.sdo.store.xml.XMLStore;
import com.ibm.itim.util.DBConnectionManager;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.GUIDGenerator;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.StaticMethods;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import commonj.sdo.ChangeSummary;
import commonj.sdo.DataGraph;
import commonj.sdo.DataObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * Most public methods verify the signed token with PlatformSigner and then require a system admin.
 * The three getAll methods and cleanUpStore do nothing for other callers and only log errors,
 * returning null where a list is expected; the rest throw AuthorizationException.
 */
public class MigrationManagerBean extends SessionBeanBase implements
		MigrationManagerInterface {

	private static PDLogger logger = JLogUtil
			.getTraceLogger(MigrationManagerBean.class);
	private static final SystemLog messageLogger = SystemLog.getInstance();
	private static final String CLASS_NAME = "com.ibm.itim.adhocReport.Helper";
	/**
	 * Change summary from the latest difference run or supplied through setChangeSummary.
	 * processUpdate reads its service id, its deletion list and its object DNs, and a new
	 * difference run clears it first.
	 */
	private MutableChangeSummary summary;
	/**
	 * Static, so one status record is shared by every instance of this bean in the JVM. Submit,
	 * cancel, status queries, message handling and the store listener all read and write this same
	 * object, and a new submit overwrites the previous job's id and counts.
	 */
	private static MigrationProcessInfo processInfo = new MigrationProcessInfo();
	/**
	 * Token saved by submitOperation. It is only set there, and the later message-driven work uses
	 * it for bulk data access, enforcement and auditing.
	 */
	private AuthenticationObject auth;

	private static final String ENROLE_PROPERTIES = "enrole";
	private static final String SDO_ROOTS = ENROLE_PROPERTIES
	+ ".sdo.roots";
	private String NAME = "name";
	private String ATTRIBUTES = "attributes";
	private String GLOBALID = "erglobalid";
	private String DESC = "description";
	private String TYPE = "type";
	/**
	 * Operation of the message being handled, kept after dispatch so the audit step at the end of
	 * onMessage can choose an event. It stays null until the first message reaches dispatch.
	 */
	private MigrationOperationType operationType = null;

	/**
	 * Status table qualified with the database owner. Rows are keyed by the process ID and hold
	 * the processed count and the status text.
	 */
	private static final String  TABLE_NAME = DBConnectionManager.DBOWNER + ".Migration_Status";
	/**
	 * Opened in submitOperation or cancelOperation and reused by every status write; closed at the
	 * end of StoreOperation.run or an agent profile install, or when a submit fails or is replaced.
	 */
	private transient Connection conn = null;
	/**
	 * Conflict map from setConflicts. processUpdate reads its ImportConflict values to keep
	 * existing objects out of deletion and identity policies out of the update.
	 */
	private HashMap conflicts = null;
	/**
	 * Evaluator handed over by the DifferenceOperation of a difference run. processUpdate uses it
	 * once and then sets it to null.
	 */
	private FunctionalEvaluator functionalEvaluator;



	/**
	 * Each call obtains a fresh connection from DBConnectionManager. Callers store it in conn and
	 * close it through closeConnection.
	 */
	private Connection getConnection() throws NamingException, SQLException
	{
		Connection con = DBConnectionManager.getConnection();
		return con;
	}

	private void closeConnection() throws SQLException
	{
		// The field is cleared before close. If close throws, the bean no longer holds the failed
		// connection, and cancelOperation's null check will open a new one.
		Connection c = conn;
		conn = null;
		if(c != null)	c.close();
	}

	private void releaseConnection()
	{
		// A failure to close is only logged, so finally blocks can call this without hiding an
		// earlier exception.
		try {
			closeConnection();
		} catch (SQLException e) {
			logger.exception(Level.DEBUG_MIN, this, "releaseConnection", e);
		}
	}

	/**
	 * Writes the processed count and status of the shared record into the row for its process ID
	 * through conn. Failures, including a null conn, are logged and swallowed, so a status write
	 * never interrupts the migration work. getStatus reads the in-memory record, not this row.
	 */
	private void updateProcessStatus()
	{
		PreparedStatement pstmt = null;

        try{

    		logger.text(Level.DEBUG_MAX, this, "updateProcessStatus", "ID = " + processInfo.getProcessID() +", ProcessedCount = "+ processInfo.getProcessedCount()+", ProcessStatus = "+processInfo.getStatus().getProcessStatus());

			String sqlString = "UPDATE " + TABLE_NAME + " SET " + "processCount=?, " + "processstatus=?"
	        + " where ID=?";

			// A new statement is prepared for each write and closed in finally; the connection
			// stays open for the next write.
			pstmt = conn.prepareStatement(sqlString);
	        pstmt.setInt(1, processInfo.getProcessedCount());
	        pstmt.setString(2, processInfo.getStatus().getProcessStatus());
	        pstmt.setLong(3, processInfo.getProcessID());
	        pstmt.executeUpdate();
        } catch (Exception e){
        	logger.exception(Level.DEBUG_MIN, this, "updateProcessStatus", e);
        } finally {
        	DBConnectionManager.safeClose(pstmt);
        }
	}

	/**
	 * Inserts the row for a new process ID with the count zero and the SUBMITTED status set by
	 * submitOperation. Errors are only logged, so a failed insert leaves later UPDATE calls
	 * matching no row.
	 */
	private void createProcessStatus()
	{
		PreparedStatement pstmt = null;

        try{

    		logger.text(Level.DEBUG_MAX, this, "createProcessStatus", "ID = " + processInfo.getProcessID() +", ProcessedCount = "+ processInfo.getProcessedCount()+", ProcessStatus = "+processInfo.getStatus().getProcessStatus());

			String sqlString = "INSERT into " +TABLE_NAME + "(ID,processcount, processstatus)" + " values(?,?,?)";

			pstmt = conn.prepareStatement(sqlString);
			pstmt.setLong(1, processInfo.getProcessID());
	        pstmt.setInt(2, processInfo.getProcessedCount());
	        pstmt.setString(3, processInfo.getStatus().getProcessStatus());
	        pstmt.executeUpdate();
        } catch(Exception e){
        	logger.exception(Level.DEBUG_MIN, this, "createProcessStatus", e);
        } finally {
        	DBConnectionManager.safeClose(pstmt);
        }
	}
	/**
	 * Nothing is set up here; submitOperation or cancelOperation opens the connection.
	 */
	public void ejbCreate() throws RemoteException {}

	/**
	 * Starts an asynchronous job. After the admin check it resets the shared record to SUBMITTED
	 * with count zero and a fresh GUID as the process ID, replaces any open connection, inserts
	 * the status row and sends the parameters as a MigrationMessageObject through the
	 * MessageSender EJB. Most failures mark the record ABORTED and are rethrown wrapped. An
	 * SQLException is only logged, and the ABORTED record is returned.
	 */
	public MigrationProcessInfo submitOperation(AuthenticationObject auth,	MigrationOperationParameters params) throws RemoteException, ApplicationException {

		String thisMethod = "submitOperation";
		PlatformSigner signer = new PlatformSigner();
		DistinguishedName userDN = signer.verify(auth);

		if (isSystemAdmin(userDN)) {
			MessageSender manager = null;
			boolean sent = false;
			try {
				// Saved for onMessage, which runs later without a token of its own.
				this.auth = auth;
				processInfo.setStatus(MigrationProcessStatus.SUBMITTED);
				processInfo.setProcessCount(0);

				// set a unique id
				long id = GUIDGenerator.gInstance().guid();
				processInfo.setProcessID(id);
				// Any connection left from an earlier job is closed before a new one is opened, so
				// one instance never holds two.
				releaseConnection();
				conn = getConnection();
				// The row must exist before the message is sent, because the message handler
				// starts with an UPDATE of this ID.
				createProcessStatus();
				MessageSenderHome home = (MessageSenderHome) EJBFactory
						.getHome("wf_ejb.enroleejb.MessageSenderHome", MessageSenderHome.class);
				manager = home.create();
				MigrationMessageObject	messageObject = new MigrationMessageObject(params);
				manager.send(messageObject);
				// Once the message is sent, the connection belongs to the message-driven work,
				// which closes it when the job ends. Only an unsent job closes it in the finally
				// block.
				sent = true;
			} catch (MessagingException e) {
				processInfo.setStatus(MigrationProcessStatus.ABORTED);
				logger.exception(Level.DEBUG_MIN, this, thisMethod, e,e.getMessage());
				StandardExceptionParameters sep = new StandardExceptionParameters(e);
				throw new ApplicationException(sep.getMessageId(),sep.getTokens(), e);
			} catch (RemoteException e) {
				processInfo.setStatus(MigrationProcessStatus.ABORTED);
				logger.exception(Level.DEBUG_MIN, this, thisMethod, e,e.getMessage());
				StandardExceptionParameters sep = new StandardExceptionParameters(e);
				throw new ApplicationException(sep.getMessageId(),sep.getTokens(), e);
			} catch (NamingException e) {
				processInfo.setStatus(MigrationProcessStatus.ABORTED);
				logger.exception(Level.DEBUG_MIN, this, thisMethod, e,e.getMessage());
				StandardExceptionParameters sep = new StandardExceptionParameters(e);
				throw new ApplicationException(sep.getMessageId(),sep.getTokens(), e);
			} catch (CreateException e) {
				processInfo.setStatus(MigrationProcessStatus.ABORTED);
				logger.exception(Level.DEBUG_MIN, this, thisMethod, e,e.getMessage());
				StandardExceptionParameters sep = new StandardExceptionParameters(e);
				throw new ApplicationException(sep.getMessageId(),sep.getTokens(), e);
			} catch (RuntimeException e) {
				processInfo.setStatus(MigrationProcessStatus.ABORTED);
				logger.exception(Level.DEBUG_MIN, this, thisMethod, e, e.getMessage());
				throw e;
			} catch (SQLException e) {
				processInfo.setStatus(MigrationProcessStatus.ABORTED);
				logger.exception(Level.DEBUG_MIN, this, thisMethod, e, e.getMessage());
			} finally {
				if (!sent) releaseConnection();
			}
			// The shared record is returned, so callers follow later progress of this job through
			// getStatus.
			return processInfo;
		} else {
			throw new AuthorizationException(
			"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		}
	}

	/**
	 * Records a StartImport audit event for the token's user when that event is enabled. Any
	 * failure, including a null token, is logged and never propagates, so auditing cannot change a
	 * job's outcome.
	 */
	private void auditStartImportEvent(AuthenticationObject signedToken){
		try {
			if (AuditLog.isEventAuditable("Migration", "StartImport")) {

			    // audit.event
    			MigrationEventInfo eventInfo = new MigrationEventInfo();
    			eventInfo.startImportEventInfo(signedToken.getUserId(), signedToken.getUserDN().toString());

	       		// Issue the event audit.
    			AuditLog auditLog = AuditLog.getInstance();
    			auditLog.auditEvent(eventInfo);
    			}
        }catch (Exception e){
        	logger.exception(Level.DEBUG_MIN, this, "auditStartImportEvent", e);
        }
	}

	/**
	 * Same pattern for the StartExport event.
	 */
	private void auditStartExportEvent(AuthenticationObject signedToken){
		try {
			if (AuditLog.isEventAuditable("Migration", "StartExport")) {

			    // audit.event
    			MigrationEventInfo eventInfo = new MigrationEventInfo();
    			eventInfo.startExportEventInfo(signedToken.getUserId(), signedToken.getUserDN().toString());

	       		// Issue the event audit.
    			AuditLog auditLog = AuditLog.getInstance();
    			auditLog.auditEvent(eventInfo);
    			}
        }catch (Exception e){
        	logger.exception(Level.DEBUG_MIN, this, "auditStartExportEvent", e);
        }
	}

	/**
	 * Same pattern for the StopImport event, which is issued after a cancelled difference or
	 * update.
	 */
	private void auditStopImportEvent(AuthenticationObject signedToken){
		try {
			if (AuditLog.isEventAuditable("Migration", "StopImport")) {

			    // audit.event
    			MigrationEventInfo eventInfo = new MigrationEventInfo();
    			eventInfo.stopImportEventInfo(signedToken.getUserId(), signedToken.getUserDN().toString());

	       		// Issue the event audit.
    			AuditLog auditLog = AuditLog.getInstance();
    			auditLog.auditEvent(eventInfo);
    			}
        }catch (Exception e){
        	logger.exception(Level.DEBUG_MIN, this, "auditStopImportEvent", e);
        }
	}

	/**
	 * Same pattern for the StopExport event, which is issued after a cancelled export.
	 */
	private void auditStopExportEvent(AuthenticationObject signedToken){
		try {
			if (AuditLog.isEventAuditable("Migration", "StopExport")) {

			    // audit.event
    			MigrationEventInfo eventInfo = new MigrationEventInfo();
    			eventInfo.stopExportEventInfo(signedToken.getUserId(), signedToken.getUserDN().toString());

	       		// Issue the event audit.
    			AuditLog auditLog = AuditLog.getInstance();
    			auditLog.auditEvent(eventInfo);
    			}
        }catch (Exception e){
        	logger.exception(Level.DEBUG_MIN, this, "auditStopExportEvent", e);
        }
	}

	/**
	 * Same pattern for the AgentProfileInstall event, which is issued after a successful profile
	 * installation.
	 */
	private void auditAgentProfileInstallEvent(AuthenticationObject signedToken){
		try {
			if (AuditLog.isEventAuditable("Migration", "AgentProfileInstall")) {

			    // audit.event
    			MigrationEventInfo eventInfo = new MigrationEventInfo();
    			eventInfo.installAgentProfileEventInfo(signedToken.getUserId(), signedToken.getUserDN().toString());

	       		// Issue the event audit.
    			AuditLog auditLog = AuditLog.getInstance();
    			auditLog.auditEvent(eventInfo);
    			}
        }catch (Exception e){
        	logger.exception(Level.DEBUG_MIN, this, "auditAgentProfileInstallEvent", e);
        }
	}
	/**
	 * Requests cancellation by moving a SUBMITTED or PROCESSING record to CANCELLING. Other states
	 * are left as they are; for example, a COMPLETED_SUCCESS job stays completed. The connection
	 * is opened first if none is held, because the finally block writes the status row whether or
	 * not the request succeeds.
	 */
	public MigrationProcessInfo cancelOperation(AuthenticationObject auth)	throws RemoteException, ApplicationException {

		String thisMethod = "cancelOperation";
		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(auth);

	        if(conn == null) conn = getConnection();

			if (isSystemAdmin(userDN)) {
				// The running store operation sees CANCELLING through the listener or its own
				// final status check and finishes the cancel there.
				if (processInfo.getStatus().equals(MigrationProcessStatus.SUBMITTED)
						|| processInfo.getStatus().equals(MigrationProcessStatus.PROCESSING)) {
					processInfo.setStatus(MigrationProcessStatus.CANCELLING);
				}
			}
			else{
				throw new AuthorizationException(
				"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}
		} catch (SQLException e) {
			// A connection failure here marks the whole job ABORTED, not just the cancel request.
			processInfo.setStatus(MigrationProcessStatus.ABORTED);
			logger.exception(Level.DEBUG_MIN, this, thisMethod, e,e.getMessage());
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(),
					sep.getTokens(), e);
		} catch (NamingException e) {
			processInfo.setStatus(MigrationProcessStatus.ABORTED);
			logger.exception(Level.DEBUG_MIN, this, thisMethod, e,e.getMessage());
			StandardExceptionParameters sep = new StandardExceptionParameters(e);
			throw new ApplicationException(sep.getMessageId(),
					sep.getTokens(), e);
		} catch (RuntimeException e) {
			logger.exception(Level.DEBUG_MIN, this, thisMethod, e, e.getMessage());
			throw e;
		} finally{
			updateProcessStatus();
		}
		return processInfo;
	}

	/**
	 * A caller who is not a system admin is refused.
	 */
	public MigrationProcessInfo getStatus(AuthenticationObject auth) throws RemoteException,	ApplicationException {
		String thisMethod = "getStatus";
		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(auth);
			if (!isSystemAdmin(userDN)) {
				throw new AuthorizationException(
				"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}
		} catch (RuntimeException e) {
			logger.exception(Level.DEBUG_MIN, this, thisMethod, e, e.getMessage());
			throw e;
		}
		// Returns the shared record of the current or last job, with its latest status and
		// processed count.
		return processInfo;
	}

	/**
	 * Reads lifecycle operations from the tenant container named by the token's tenant_dn
	 * property. Non-admin callers and any failure get null instead of an exception, so callers
	 * must handle a null list.
	 */
	public List getAllLifecycleOperations(AuthenticationObject auth)
			throws RemoteException, ApplicationException {
		List list = null;
		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(auth);
			DistinguishedName orgDN = (DistinguishedName) auth.getProperty("tenant_dn");
			if (isSystemAdmin(userDN)) {
				OrganizationalContainerSearch orgSearch = new OrganizationalContainerSearch();
				OrganizationalContainer container = (OrganizationalContainer) orgSearch.lookup(orgDN).getDirectoryObject();
				ITIMTenantContainer tenantContainer = new ITIMTenantContainer(container);
				 list = tenantContainer.getLifecycleOperation();
			}
		} catch (Exception e) {
			logger.exception(Level.DEBUG_MIN, this, "getAllLifecycleOperations", e, e.getMessage());
		}
		return list;
	}

	/**
	 * Same lookup as for lifecycle operations, returning the tenant container's lifecycle rules;
	 * null for non-admins or on any error.
	 */
	public List getAllLifecycleRules(AuthenticationObject auth) throws RemoteException, ApplicationException {
		List list = null;
		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(auth);
			DistinguishedName orgDN = (DistinguishedName) auth.getProperty("tenant_dn");
			if (isSystemAdmin(userDN)) {
				OrganizationalContainerSearch orgSearch = new OrganizationalContainerSearch();
				OrganizationalContainer container = (OrganizationalContainer) orgSearch.lookup(orgDN).getDirectoryObject();
				ITIMTenantContainer tenantContainer = new ITIMTenantContainer(container);
				 list = tenantContainer.getLifecycleRule();
			}
		} catch (Exception e) {
			logger.exception(Level.DEBUG_MIN, this, "getAllLifecycleRules", e, e.getMessage());
		}
		return list;
	}

	/**
	 * Collects adoption policies for the container named by the token's org_dn property in three
	 * passes: the default policy, the policy of each service found in a subtree search, and the
	 * policy of each service profile. A policy is added only when a lookup finds one. Any failure
	 * is logged, and the list built so far is returned, or null if the failure came before the
	 * list was created.
	 */
	public List getAllAdoptionPolicies(AuthenticationObject auth) throws RemoteException, ApplicationException {
		List list = null;
		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(auth);
			DistinguishedName orgDN = (DistinguishedName) auth.getProperty("org_dn");

			if (isSystemAdmin(userDN)) {
				OrganizationalContainerSearch orgSearch = new OrganizationalContainerSearch();
				OrganizationalContainer container = (OrganizationalContainer) orgSearch.lookup(orgDN).getDirectoryObject();
				AdoptionPolicy adoptionPolicy = null;
				SearchResults results = null;
				ArrayList resultprofiles = new ArrayList();
				list = new ArrayList();

				try {
					AdoptionPolicySearch search = new AdoptionPolicySearch();
					OrganizationalContainerEntity containerEntity = new OrganizationalContainerEntity(container);

				//	get default adoption policy
					AdoptionPolicyEntity entity = search.lookupDefault(containerEntity.getLogicalNameContext());
					if(entity != null)
						list.add((AdoptionPolicy) entity.getDirectoryObject());

				//	get adoption policy for each service in container
					ServiceSearch serviceSearch = new ServiceSearch();
					SearchParameters params = new SearchParameters();
					// Subtree scope also reaches services in nested containers.
					params.setScope(SearchParameters.SUBTREE_SCOPE);
					results = serviceSearch.searchByFilter(containerEntity.getLogicalNameContext(), "", params);
					SearchResultsStatus status = new SearchResultsStatus();
					SearchResultsIterator it = results.iterator();
					ServiceEntity svcEntity = null;
					while (it.hasNext()) {
						svcEntity = (ServiceEntity) it.next();
						// Each service's policy is looked up in the context of that service's own
						// parent container, which may be a nested one rather than the starting
						// container.
						entity = search.lookupByService(((OrganizationalContainerEntity) svcEntity.getParent()).getLogicalNameContext(),	svcEntity.getDistinguishedName());
						if(entity != null)
							list.add((AdoptionPolicy) entity.getDirectoryObject());
					}

			//	get adoption policy for each service profile in container
					ObjectProfileSearch profileSearch = new ObjectProfileSearch();
					resultprofiles.addAll(profileSearch.getAllServiceProfiles(containerEntity.getLogicalNameContext().first()));
					Iterator iterator = resultprofiles.iterator();
					ObjectProfileEntity objectProfileEntity = null;
					ServiceProfile profile = null;
					while (iterator.hasNext()) {
						objectProfileEntity = (ObjectProfileEntity) iterator.next();
						profile = (ServiceProfile) objectProfileEntity.getProfile();
						// Entries without a profile are skipped.
						if(profile != null){
							entity = search.lookupByServiceProfile(containerEntity.getLogicalNameContext(), profile.getName());
							if(entity != null)
								list.add((AdoptionPolicy) entity.getDirectoryObject());
						}
					}

				} finally {
					// Closes the service search results even when a policy lookup fails.
					if (results != null) results.close();
				}
			}
		} catch (Exception e) {
			logger.exception(Level.DEBUG_MIN, this, "getAllAdoptionPolicies", e, e.getMessage());
		}
		return list;
	}

	/**
	 * Wraps the given object in a new data graph and walks it depth first with the dependency
	 * criteria, returning the graph the traversal produces. SDO failures go to the message log and
	 * are rethrown as ApplicationException.
	 */
	public DataGraph getDependencies(AuthenticationObject auth, DataObject obj)	throws RemoteException, ApplicationException {
		DataGraph result = null;
		String thisMethod = "getDependencies";
		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(auth);
			if (isSystemAdmin(userDN)) {
				try {
				Traversal traversal = new DepthFirstTraversal();
				result = traversal.traverse(new BasicDataGraph(obj),new ITIMDependencyCriteria());
				} catch (SDOException e) {
					messageLogger.logError(CLASS_NAME, thisMethod,	e.getMessageId(), e.getTokens());
					logger.exception(Level.DEBUG_MIN, this, "getDependencies", e);
					throw new ApplicationException(e.getMessage(), e);
				}
			} else {
				throw new AuthorizationException(
				"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}
		} catch (RuntimeException e) {
			logger.exception(Level.DEBUG_MIN, this, thisMethod, e, e.getMessage());
			throw e;
		}
		return result;
	}

	/**
	 * Deletes the stored XML for the given service id. Non-admins and failures get no error back,
	 * only a log entry.
	 */
	public void cleanUpStore(AuthenticationObject auth, long serviceId) throws RemoteException {
		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(auth);
			if (isSystemAdmin(userDN)) {
				XMLStore store = new XMLStore(serviceId);
				store.removeAll();
			}
		} catch (Exception e) {
			logger.exception(Level.DEBUG_MIN, this, "cleanUpStore", e, e.getMessage());
		}
	}

	/**
	 * Runs a submitted job. Only a record in SUBMITTED state is processed: it moves to PROCESSING,
	 * the row is updated, and the job runs on this thread according to its operation type. Any
	 * other state, or a message of another class, ends as ABORTED. After the job, the final status
	 * chooses the audit event. COMPLETED_SUCCESS records the start event of the operation,
	 * CANCELLED records the stop event for imports and exports, and other states record nothing.
	 */
	public void onMessage(MessageObject message) throws RemoteException {
		String thisMethod = "onMessage";
		logger.text(Level.DEBUG_MIN, this, thisMethod,"Received message " + message.toString());
		if (MigrationProcessStatus.SUBMITTED.equals(processInfo.getStatus())) {

			if (message instanceof MigrationMessageObject) {
				try {
					MigrationMessageObject messageObject = (MigrationMessageObject) message;
					MigrationOperationParameters params = messageObject.getOperationParameters();
					processInfo.setStatus(MigrationProcessStatus.PROCESSING);
					updateProcessStatus();

					// Kept in a field so the audit step below can read it after dispatch.
					operationType = params.getOperation();

					// DIFFERENCE and UPDATE together form an import: the first computes the change
					// summary from an uploaded archive, and the second applies it.
					if(operationType.equals(MigrationOperationType.DIFFERENCE)){
						processDifference((DifferenceParameters) params);
					}
					else if(operationType.equals(MigrationOperationType.UPDATE)){
						processUpdate((UpdateParameters) params);
					}
					else if (operationType.equals(MigrationOperationType.EXPORT)){
						processExport((ExportParameters) params);
					}
					else if (operationType.equals(MigrationOperationType.AGENTPROFILEINSTALL)){
						processAgentProfileInstallation((AgentProfileInstallParameters) params);
					}
					else {
					// this should never happen
						processInfo.setStatus(MigrationProcessStatus.ABORTED);
						logger.text(Level.DEBUG_MIN, this, "onMessage", "Unrecognized operation type");
					}
				} catch (SDOException e) {
					messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
					logger.exception(Level.DEBUG_MIN, this, "onMessage", e,e.getMessage());
					processInfo.setStatus(MigrationProcessStatus.ABORTED);
					throw new RemoteException(e.getMessage(), e);
				} catch (ApplicationException e) {
					processInfo.setStatus(MigrationProcessStatus.ABORTED);
					throw new RemoteException(e.getMessage(), e);
				}
			} else {
				processInfo.setStatus(MigrationProcessStatus.ABORTED);
				logger.text(Level.DEBUG_MIN, this, "onMessage", "Received wrong message " + message.toString());
			}
		} else {
			// A message that arrives in any state other than SUBMITTED aborts the record instead
			// of running. For example, a cancel that moved the record to CANCELLING before
			// delivery leads here.
			logger.text(Level.DEBUG_MIN, this, "onMessage", "Invalid state:" + processInfo.getStatus().getProcessStatus() +", ID = " + processInfo.getProcessID());
			processInfo.setStatus(MigrationProcessStatus.ABORTED);
		}
		// On the aborted paths operationType may still be null or left from an earlier message.
		// That does not matter, because only COMPLETED_SUCCESS and CANCELLED read it.
		MigrationProcessStatus status = processInfo.getStatus();
		if (status.equals(MigrationProcessStatus.COMPLETED_SUCCESS))
		{
			if (operationType.equals(MigrationOperationType.UPDATE) || operationType.equals(MigrationOperationType.DIFFERENCE)) {
				auditStartImportEvent(auth);
			}
			else if (operationType.equals(MigrationOperationType.EXPORT)){
				auditStartExportEvent(auth);
			}
			else if (operationType.equals(MigrationOperationType.AGENTPROFILEINSTALL)){
				auditAgentProfileInstallEvent(auth);
			}
	    }
		else if (status.equals(MigrationProcessStatus.CANCELLED))
		{
			if (operationType.equals(MigrationOperationType.UPDATE) || operationType.equals(MigrationOperationType.DIFFERENCE)) {
				auditStopImportEvent(auth);
			}
			else if (operationType.equals(MigrationOperationType.EXPORT)){
				auditStopExportEvent(auth);
			}
	    }
	}

		/*
		 * Generate and store the delta XML file
		 */
	private void processDifference(DifferenceParameters params) throws ApplicationException, RemoteException, SDOException {
		// Drops the summary of any earlier difference run before the new one starts.
		cleanUp();
		StoreOperation operation = new StoreOperation(params);
		operation.run();

	}

	private void cleanUp(){
		this.summary= null;
	}

	/**
	 * Relies on the summary and the functionalEvaluator left by an earlier difference run on this
	 * instance, and on conflicts from setConflicts. The summary can also come from
	 * setChangeSummary.
	 */
	private void processUpdate(UpdateParameters params) throws ApplicationException, RemoteException, SDOException {
		StoreOperation operation = new StoreOperation(params);
		operation.run();
	}

	private void processExport(ExportParameters params) throws RemoteException, ApplicationException, SDOException {
		StoreOperation operation = new StoreOperation(params);
		operation.run();
	}

	/**
	 * Installs service profiles from an uploaded JAR without a StoreOperation, so it writes the
	 * final status and closes the connection itself in the finally block.
	 */
	private void processAgentProfileInstallation(AgentProfileInstallParameters params) throws ApplicationException, RemoteException, SDOException {

		try {
		processInfo.setProcessCount(0);
		int result = 0;

		try {
			BulkDataDescriptor descriptor = params.getSource();
			BulkDataServiceManager manager = new BulkDataServiceManager(auth);
			ServiceProfileInputJar profileJar = new ServiceProfileInputJar(new JarInputStream(manager.read(descriptor)));
			Collection profileNames = profileJar.getProfileNames();
			Iterator it = profileNames.iterator();
			// Starts true and becomes false as soon as any entry of any profile is not a
			// .properties file. The break leaves only the inner loop, but the flag stays false.
			// Example: entries app.properties and app.xml give false, so the profiles are loaded
			// with update-all. A JAR with only .properties entries, or with no profiles, is
			// treated as a language pack.
			boolean languagePack = true;
			String profileName = "";

			while (it.hasNext())
			{
				profileName = (String)it.next();
				Collection profileLabels = profileJar.getEntryNames(profileName);
				Iterator iProfileLabels = profileLabels.iterator();
				String labelFileName = "";

				while (iProfileLabels.hasNext()) {
					labelFileName = (String) iProfileLabels.next();
	                if(!labelFileName.endsWith(".properties")){
						languagePack = false;
	                	break;
					}
				}
			}
	        ServiceProfileLoaderParams loaderParams = new ServiceProfileLoaderParams();
	        if(!languagePack)
	        	loaderParams.setUpdateAll(true);    // only when a service profile is loaded, not a language pack
	        loaderParams.setLanguagePack(languagePack);
	        result = new ServiceProfileLoader().loadProfile(loaderParams, profileJar);
		} catch (IOException e) {
			logger.exception(Level.DEBUG_MIN, this, "processAgentProfileInstallation", e,e.getMessage());

			processInfo.setStatus(MigrationProcessStatus.ABORTED);
		} catch (ServiceProfileLoaderException e) {
			logger.exception(Level.DEBUG_MIN, this, "processAgentProfileInstallation", e,e.getMessage());
			processInfo.setStatus(MigrationProcessStatus.ABORTED);
		} catch (Exception e) {
			logger.exception(Level.DEBUG_MIN, this, "processAgentProfileInstallation", e,e.getMessage());
			processInfo.setStatus(MigrationProcessStatus.ABORTED);
		}

		// An exception above leaves result at 0, so the ABORTED status set in the catch is
		// replaced here by COMPLETED_ERROR. Only a loader result of 1 counts as success.
		if (result == 1) {
			processInfo.setStatus(MigrationProcessStatus.COMPLETED_SUCCESS);
	    } else {
	    	processInfo.setStatus(MigrationProcessStatus.COMPLETED_ERROR);
	    }
		} finally {
		updateProcessStatus();
		releaseConnection();
		}
	}

	public	void	test() throws RemoteException, ApplicationException {
	}


	/**
	 * Looks up the system user for the verified DN and returns its admin flag. Communication,
	 * integrity and not-found failures become ApplicationException rather than a false result.
	 */
	private boolean isSystemAdmin(DistinguishedName userDN) throws ApplicationException
	{
		String thisMethod = "isSystemAdmin";
		boolean isSystemAdmin = false;

		try {
			SystemUserSearch systemUserSearch = new SystemUserSearch();
			SystemUserEntity systemUserEntity = systemUserSearch.lookup(userDN);
			isSystemAdmin = systemUserEntity.isSystemAdmin();
		} catch (ModelCommunicationException e) {
				logger.exception(Level.DEBUG_MIN,this, thisMethod, e ,e.getMessage());
				StandardExceptionParameters sep = new StandardExceptionParameters(e);
				throw new ApplicationException(sep.getMessageId(),sep.getTokens(), e);
		} catch (ModelIntegrityException e) {
				logger.exception(Level.DEBUG_MIN,this, thisMethod, e, e.getMessage());
				StandardExceptionParameters sep = new StandardExceptionParameters(e);
				throw new ApplicationException(sep.getMessageId(),sep.getTokens(), e);
		} catch (ObjectNotFoundException e) {
				logger.exception(Level.DEBUG_MIN,this, thisMethod, e, e.getMessage());
				StandardExceptionParameters sep = new StandardExceptionParameters(e);
				throw new ApplicationException(sep.getMessageId(),sep.getTokens(), e);
		}
		return isSystemAdmin;
	}

	/**
	 * Stores a client-supplied summary for a later update run. After the admin check the argument
	 * is cast to MutableChangeSummary, so any other implementation throws ClassCastException.
	 */
	public void setChangeSummary(AuthenticationObject auth, ChangeSummary summary) throws	RemoteException, ApplicationException {
		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(auth);
			if (!isSystemAdmin(userDN)) {
				throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}
		} catch (RuntimeException e) {
			logger.exception(Level.DEBUG_MIN, this,	"setChangeSummary", e, e.getMessage());
			throw e;
		}
		this.summary = (MutableChangeSummary) summary;
	}

	/**
	 * Returns the summary left by the last difference run or by setChangeSummary, or null while
	 * none is held.
	 */
	public ChangeSummary getChangeSummary(AuthenticationObject auth)
			throws RemoteException, ApplicationException {
		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(auth);
			if (!isSystemAdmin(userDN)) {
				throw new AuthorizationException(
				"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}

		} catch (RuntimeException e) {
			logger.exception(Level.DEBUG_MIN, this,
					"getChangeSummary", e, e.getMessage());
			throw e;
		}
		return summary;
	}

	/**
	 * Stores the map that processUpdate consults; the reference is kept as given.
	 */
	public void setConflicts(AuthenticationObject auth, HashMap conflicts)
	throws RemoteException, ApplicationException {
		try {
			PlatformSigner signer = new PlatformSigner();
			DistinguishedName userDN = signer.verify(auth);
			if (!isSystemAdmin(userDN)) {
				throw new AuthorizationException(
				"com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
			}

		} catch (RuntimeException e) {
			logger.exception(Level.DEBUG_MIN, this,
					"setConflicts", e, e.getMessage());
			throw e;
		}
		this.conflicts = conflicts;
	}

	/**
	 * Carries one operation's parameters and runs it on the calling thread. It shares the outer
	 * bean's summary, evaluator, listener, token and connection.
	 */
	class StoreOperation implements Serializable {

		MigrationOperationParameters migrationParams = null;
		public StoreOperation(MigrationOperationParameters params) {
			migrationParams = params;
		}

		/**
		 * Dispatches on the parameter class rather than on the operation type, so null or any
		 * other class only closes the connection.
		 */
		public	void run() {
		try {
			/*
			 * Import operation is based on the passed in Migration operation type
			 */
			 if(migrationParams != null && migrationParams instanceof DifferenceParameters) {
			 	processDifference((DifferenceParameters) migrationParams);
			 }
			 else if (migrationParams != null && migrationParams instanceof UpdateParameters)
			 {
				 	processUpdate((UpdateParameters) migrationParams);
			 }
			 else if (migrationParams != null && migrationParams instanceof ExportParameters)
			 {
				 	processExport((ExportParameters) migrationParams);
			 }
			 // Closes the job's connection after its last status write. If an exception escapes an
			 // operation, this call is skipped and the catch marks only the in-memory record
			 // ABORTED; the next submitOperation releases the connection.
			 closeConnection();
		} catch (Exception e) {
			processInfo.setStatus(MigrationProcessStatus.ABORTED);
			logger.exception(Level.DEBUG_MIN, this, "run", e, e.getMessage());
	    }
		}

		/**
		 * Reads the uploaded archive into an XMLStore keyed by the descriptor id. When the archive
		 * has a root object, it compares it with the live ITIM store to build the change summary
		 * and the evaluator for a later update. The XML store is kept for that update unless the
		 * run is cancelled or fails, in which case it is removed.
		 */
		public	void processDifference(DifferenceParameters params) {

			String METHOD_NAME = "processDifference";
			// Clears the shared object cache so the comparison starts without objects cached by an
			// earlier run.
			ITIMObjectCache.getInstance().clear();
			Runtime rt = java.lang.Runtime.getRuntime();
			summary = (MutableChangeSummary) null;
			logger.text(Level.DEBUG_MAX,this, "processDifference()", "START DIFF - " + new Date()+" ;  "+(rt.totalMemory() - rt.freeMemory()));

			processInfo.setProcessCount(0);

			try {
				BulkDataDescriptor descriptor = params.getSource();
		   		BulkDataServiceManager manager = new BulkDataServiceManager(
		   				auth);
		   		JarInputStream istrm =  new JarInputStream(manager.read(descriptor));
				logger.text(Level.DEBUG_MIN,this, "processDifference()", "Finished reading JAR "+ new Date()+" ;  "+(rt.totalMemory() - rt.freeMemory()));

				logger.text(Level.DEBUG_MAX,this, "processDifference()", "Found XML files - "+ new Date()+" ;  "+(rt.totalMemory() - rt.freeMemory()));

				// The descriptor id is also the service id under which the XML is stored;
				// processUpdate and cleanUpStore later reach the same store through this id.
				XMLStore xml = new XMLStore(istrm, descriptor.id);
		    	DataGraph source = null;
		    	DataGraph destination = null;
				source = xml.read("itim");
				logger.text(Level.DEBUG_MAX,this, "processDifference()", "Read XML Store - "+new Date()+" ;  "+(rt.totalMemory() - rt.freeMemory()));

		    	HashMap conflicts = new HashMap();
				/*
				 * If a differences file exists, run the differences operation to create a change log
				 */
 				if(source != null && source.getRootObject() != null) {
 				//	generate change summary
 					DifferenceOperation operation = new DifferenceOperation();
 					// The listener lets progress counts and cancel requests reach the difference
 					// computation.
 					operation.addEventListener(listener);
 					ITIMStore itim = new ITIMStore(new Properties());
 					destination = itim.read("itim");
 					// The imported XML is the source and the live store is the destination of the
 					// comparison.
 					summary = (MutableChangeSummary) operation.getDifferences(source, destination);
 					summary.setServiceId(descriptor.id);
 					logger.text(Level.DEBUG_MIN,this, "processDifference()", "CHANGE SUMMARY CALCULATED "+ new Date()+" ;  "+(rt.totalMemory() - rt.freeMemory()));

    	        	// Kept in the bean field for the dependency evaluation that processUpdate runs
    	        	// before it applies changes.
    	        	functionalEvaluator = operation.getFunctionalEvaluator();
 				}
				processInfo.setConflicts(summary.getConflicts());

				MigrationProcessStatus status = processInfo.getStatus();

				// On cancel the uploaded XML is discarded and the status is left as the listener
				// set it, CANCELLING or CANCELLED. Only a run that was not cancelled becomes
				// COMPLETED_SUCCESS.
				if (status.equals(MigrationProcessStatus.CANCELLING) || status.equals(MigrationProcessStatus.CANCELLED)) {
     	        	try {
	     				xml.removeAll();
	     				logger.text(Level.DEBUG_MIN,this, "processDifference()", "CLEANED  STORE: SUCCESS");

	     	        	} catch (SDOException e1){
	     	        		logger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDifference", e1);
	     	        		messageLogger.logError(CLASS_NAME, "processDifference", e1.getMessageId(), e1.getTokens());
	     	        	}
					}
				else {
					processInfo.setStatus(MigrationProcessStatus.COMPLETED_SUCCESS);
				}

				updateProcessStatus();
			} catch (SDOException e) {

				String thisMethod = "processDifference";
				messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
				logger.exception(Level.DEBUG_MIN, this, thisMethod, e, e.getMessageId());
				processInfo.setStatus(MigrationProcessStatus.ABORTED);
				updateProcessStatus();

				try {
			    	// A new XMLStore for the same source id is opened, because the one from the
			    	// try block is out of scope here.
			    	XMLStore xml = new XMLStore(params.getSource().id);
				    xml.removeAll();
		        } catch (SDOException e1){
		        	logger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDifference", e1);
		        	messageLogger.logError(CLASS_NAME, "processDifference", e1.getMessageId(), e1.getTokens());
		        }
		    } catch (Exception e) {

		    	String thisMethod = "processDifference";
				logger.exception(Level.DEBUG_MIN, this, thisMethod, e, e.getMessage());
	    		processInfo.setStatus(MigrationProcessStatus.ABORTED);
	    		updateProcessStatus();

				try {
		        	XMLStore xml = new XMLStore(params.getSource().id);
		        	xml.removeAll();
		        } catch (SDOException e1){
		        	logger.exception(Level.DEBUG_MIN, CLASS_NAME, "processDifference", e1);
		        	messageLogger.logError(CLASS_NAME, "processDifference", e1.getMessageId(), e1.getTokens());
		        }
			}
			logger.text(Level.DEBUG_MAX,this, "processDifference()", "END DIFF - " + new Date()+" ;  "+(rt.totalMemory() - rt.freeMemory()));

		}
		/*
		 * Export ITIM store
		 */
		public void processExport(ExportParameters params)
		{
			// Exports the live store into a new bulk data JAR with one XML entry. A non-empty
			// exportList in the request graph gives a partial export named EXPORTPARTIALSYSTEM
			// with loadLists set; otherwise the whole system is exported as EXPORTENTIRESYSTEM.
			// The entry is the name plus 0.xml, for example EXPORTPARTIALSYSTEM0.xml.
			Runtime rt = java.lang.Runtime.getRuntime();
			logger.text(Level.DEBUG_MAX,this, "processExport()", "START EXPORT - " + new Date()+" ;  "+(rt.totalMemory() - rt.freeMemory()));
			processInfo.setProcessCount(0);
			JarOutputStream	ostrm = null;
	    	try {
	    		DataGraph graph = params.getDataGraph();

	    		BulkDataServiceManager bulkManager = new BulkDataServiceManager(auth);
	    		Date date = new Date();

	    		DataObject root = graph.getRootObject();
	    		List exportList = (List) root.get("exportList");
	    		// Dropping these references lets the request objects be garbage collected before
	    		// the export ends.
	    		root = null;

	    		Properties prop = new Properties();
	    		logger.text(Level.DEBUG_MAX,this, "processExport()", "GOT EXPORT LIST - "+new Date()+ " ; "+(rt.totalMemory() - rt.freeMemory()));

	    		String name = null;
	    		if(exportList != null && exportList.size() > 0)
	    		{
	    			name = "EXPORTPARTIALSYSTEM";
	    			prop.setProperty("loadLists","true");
	    		}
	    		else
	    			name = "EXPORTENTIRESYSTEM";

	    		exportList = null;

	    		// The descriptor starts with size 0 and the JAR content type. create returns the
	    		// stored descriptor, which write then opens for output.
	    		BulkDataDescriptor descriptor = new BulkDataDescriptor(name,date,date,"application/x-jar",0);
	    		descriptor = bulkManager.create(descriptor);
	    		OutputStream outputStream = bulkManager.write(descriptor);
	    		ostrm = new JarOutputStream(outputStream);
	    		JarEntry entry = new JarEntry(name + "0.xml");
	    		ostrm.putNextEntry(entry);
	    		logger.text(Level.DEBUG_MAX,this, "processExport()", "CREATED EXPORT DESC - "+new Date()+ " ; "+(rt.totalMemory() - rt.freeMemory()));

	    		Store source = new ITIMStore(prop);
	    		Store  destination = new XMLStore(ostrm, name);
	    		destination.addEventListener(listener);
	    		ITIMObjectCache.getInstance().clear();

	    		logger.text(Level.DEBUG_MAX,this, "processExport()", "CREATED EXPORT STORES - "+new Date()+ " ; "+(rt.totalMemory() - rt.freeMemory()));

	    		// ITIMExportCriteria built from the request graph selects what is copied from the
	    		// live store into the XML destination. The destination streams into the open JAR
	    		// entry, and the listener gets progress events and can abort on cancel.
	    		BasicDataGraph xmlgraph = (BasicDataGraph) destination.create("itim", source.read("itim"), new ITIMExportCriteria(graph));

	    		ITIMObjectCache.getInstance().clear();
	    		logger.text(Level.DEBUG_MAX,this, "processExport()", "COMPLETED EXPORT GRAPH CREATION- "+new Date()+ " ; "+(rt.totalMemory() - rt.freeMemory()));

	    		xmlgraph.setRootObject(null);
	    		xmlgraph = null;

	    		((BasicDataGraph) graph).setRootObject(null);
	    		graph = null;
	    		ostrm.flush();

	    		source.close();
	    		source = null;

	    		logger.text(Level.DEBUG_MAX,this, "processExport()", "WROTE EXPORT DATA - "+new Date()+ " ; "+(rt.totalMemory() - rt.freeMemory()));
    			MigrationProcessStatus status = processInfo.getStatus();
    			// A cancelled export deletes the bulk data it created, so no partial file remains
    			// for download.
    			if (status.equals(MigrationProcessStatus.CANCELLING)
     					|| status.equals(MigrationProcessStatus.CANCELLED)) {
    			 	processInfo.setStatus(MigrationProcessStatus.CANCELLED);
    			 	bulkManager.delete(descriptor);
    			 	}
    			else{
    				processInfo.setStatus(MigrationProcessStatus.COMPLETED_SUCCESS);
		     	}
    			descriptor = null;
    			bulkManager = null;
    			logger.text(Level.DEBUG_MAX,this, "processExport()", "DELETED EXPORT DESC - "+new Date()+ " ; "+(rt.totalMemory() - rt.freeMemory()));
    			updateProcessStatus();
	    	} catch (Exception e){
	    		logger.exception(Level.DEBUG_MIN, this, "processExport", e);
	    		processInfo.setStatus(MigrationProcessStatus.ABORTED);
			    updateProcessStatus();
	    	} finally {
	    		// The JAR stream is closed on every path; a close failure is only logged.
	    		if(ostrm != null)
	    			try { ostrm.close(); ostrm = null; } catch (IOException e1){
	    			logger.exception(Level.DEBUG_MIN, this, "processExport", e1);
	    			ostrm = null;
	    			}
	    	}
	    	logger.text(Level.DEBUG_MAX,this, "processExport()", "END EXPORT - "+new Date()+ " ; "+(rt.totalMemory() - rt.freeMemory()));
		}

		/*
		 * Update ITIM store
		 */
		public void processUpdate(UpdateParameters params)
		{

			String METHOD_NAME = "processUpdate";

			Runtime rt = java.lang.Runtime.getRuntime();
			logger.text(Level.DEBUG_MAX, this, "processUpdate", "START UPD - " + new Date()+" ;  "+(rt.totalMemory() - rt.freeMemory()));

			processInfo.setProcessCount(0);
			// A summary must be present before an update. The service id is read outside the try
			// block, so a null summary throws straight to run, which marks the record ABORTED
			// without the cleanup below.
			long serviceId = summary.getServiceId();
			boolean cleaned = false;
			List identityPolicyNotToUpdate = new ArrayList();
			try {
				List updatedObjects = summary.getDeleted();

				// Existing conflicts are taken out of the deletion list so the update keeps those
				// objects. For identity policy conflicts the object's DN is also collected, so the
				// evaluator leaves that policy unchanged.
				if(updatedObjects != null && conflicts != null)
				{
					if(conflicts.size() > 0)
					{
						Collection values = conflicts.values();
						Iterator itr = values.iterator();
						while(itr.hasNext())
						{
							ImportConflict conflict = (ImportConflict) itr.next();
							if(conflict != null && conflict.getExisting() == true)
							{
								if(conflict.getType().equals("identityPolicy"))
								{
									DataObject dataObject = conflict.getDataObject();
									// The identifier is derived from the conflict's object, its
									// lowercased name and its type, then mapped to a DN through
									// the summary. Conflicts without an identifier or without a
									// non-empty DN add nothing.
									String doId = DifferenceOperation.getDataObjectIdentifier(dataObject, conflict.getObjectName().toLowerCase(), conflict.getType());
									if(doId != null)
									{
										Object object = summary.getObjectDN(doId);
										String DN = null;
										if(object != null)
											DN =((DistinguishedName) object).getAsString();

										if(DN != null && !DN.equals(""))
											identityPolicyNotToUpdate.add(DN);
									}
								}
								// remove conflict object from deletion list
								summary.getDeleted().remove(conflict.getDataObject());
							}
						}
					}
				}
				// The evaluator from the difference run is used once and then dropped. A second
				// update without a new difference run reaches this line with null and aborts in
				// the generic catch.
				functionalEvaluator.setNotToUpdate(identityPolicyNotToUpdate);
				logger.text(Level.DEBUG_MIN, this, "processUpdate()", "STARTING FUNCTIONAL EVALUATOR- "+new Date()+ " ; "+(rt.totalMemory() - rt.freeMemory()));
				functionalEvaluator.evaluateDependency();
				logger.text(Level.DEBUG_MIN, this, "processUpdate()", "END FUNCTIONAL EVALUATOR- "+new Date()+ " ; "+(rt.totalMemory() - rt.freeMemory()));
				functionalEvaluator = null;

				ITIMStore itim = new ITIMStore(new Properties());
				DataGraph graph = itim.read("itim");

				// If the live store yields no root, nothing is applied and the status stays
				// PROCESSING; the finally block still removes the XML store.
				if(graph != null && graph.getRootObject() != null) {
					UpdateOperation operation = new UpdateOperation(listener);

					operation.update(summary, graph);
					MigrationProcessStatus status = processInfo.getStatus();
					if (!status.equals(MigrationProcessStatus.CANCELLING)
							&& !status.equals(MigrationProcessStatus.CANCELLED)) {
						processInfo.setStatus(MigrationProcessStatus.COMPLETED_SUCCESS);
					}
					updateProcessStatus();

					// After a successful apply the uploaded XML is removed, and cleaned tells the
					// finally block not to remove it again.
					XMLStore xml = new XMLStore(serviceId);
			    	try {
			    		xml.removeAll();
			    		cleaned = true;
			        } catch (SDOException e){
			        	logger.exception(Level.DEBUG_MIN, CLASS_NAME, "processUpdate", e);
			        	messageLogger.logError(CLASS_NAME, "processUpdate", e.getMessageId(), e.getTokens());
			        	processInfo.setStatus(MigrationProcessStatus.ABORTED);
						updateProcessStatus();
					}
					/*
					 * Start enforcement of any policies that have been changed
					 */
					ChangeSummary changeSummary = operation.getChangeSummary();
                    ImportEnforcementProcess importEnforcement = new ImportEnforcementProcess(changeSummary);
                    importEnforcement.startEnforcement(auth);
				}

			} catch (SDOException e) {
				String thisMethod = "processUpdate";
				messageLogger.logError(CLASS_NAME, thisMethod, e.getMessageId(), e.getTokens());
				logger.exception(Level.DEBUG_MIN, this, thisMethod, e, e.getMessageId());
				processInfo.setStatus(MigrationProcessStatus.ABORTED);
				updateProcessStatus();
			} catch (Exception e) {
				logger.exception(Level.DEBUG_MIN, this, "processUpdate", e, e.getMessage());
				processInfo.setStatus(MigrationProcessStatus.ABORTED);
				updateProcessStatus();
			} finally {
				// Runs on every path, so the uploaded XML is removed here unless it was already
				// removed above.
				XMLStore xml = new XMLStore(serviceId);
		    	try {
		    		if(cleaned==false)
		    			xml.removeAll();
		        } catch (SDOException e){
		        	logger.exception(Level.DEBUG_MIN, CLASS_NAME, "processUpdate", e);
		        	messageLogger.logError(CLASS_NAME, "processUpdate", e.getMessageId(), e.getTokens());
		        	processInfo.setStatus(MigrationProcessStatus.ABORTED);
					updateProcessStatus();
				}
			}
			logger.text(Level.DEBUG_MAX, this, "processUpdate",	"END UPD - " + new Date() + " ;  " + (rt.totalMemory() - rt.freeMemory()));
		}

	}

	/**
	 * Shared by all store operations of this instance. During a cancel it answers ABORT_SILENT to
	 * every event and marks the record CANCELLED once the cancel-completed progress event arrives.
	 * While the record is PROCESSING, it copies each progress event's current step into the
	 * processed count and answers CONTINUE. In any other case it returns null. Every event ends
	 * with a status row write.
	 */
	private StoreEventListener listener = new StoreEventListener() {
		public StoreEventAction handleEvent(StoreEvent e) {
		String METHOD_NAME = "StoreEventListener.handleEvent";
		StoreEventAction action = (StoreEventAction) null;
		int processedCount = 0;

		if (processInfo.getStatus().equals(
				MigrationProcessStatus.CANCELLING)
				|| processInfo.getStatus().equals(
						MigrationProcessStatus.CANCELLED)) {

			/*
			 * set the status to CANCELLED on a TERMINATED event
			 */
			if (e instanceof StoreProgressEvent
					&& ((StoreProgressEvent) e).getEventType() == StoreProgressEvent.CANCEL_COMPLETED_EVENT_TYPE) {
				processInfo.setStatus(MigrationProcessStatus.CANCELLED);
			}
			action = StoreEventAction.ABORT_SILENT;
		} else if(processInfo.getStatus().equals(MigrationProcessStatus.PROCESSING)
			&& e instanceof StoreProgressEvent)
		{
				processedCount = ((StoreProgressEvent) e).getCurrentStep();
				processInfo.setProcessCount(processedCount);
				if(logger.isLoggable(Level.DEBUG_MAX)) {
					long usedMemory;
					// 1048576 is the number of bytes in a megabyte, so used memory is logged in
					// whole megabytes.
					usedMemory = StaticMethods.getUsedMemory()/1048576;
					logger.text(Level.DEBUG_MAX, CLASS_NAME, METHOD_NAME, "processed count=" + processedCount + ", used memory=" + usedMemory + " mb");
				}
				action = StoreEventAction.CONTINUE;
		}
		updateProcessStatus();
		return action;
		}
	};

}
