/*
 * Drives an import run from the client side through two remote beans, a migration manager and a
 * migration status manager, reached through the platform's EJB cache. Each remote call runs under
 * the platform's subject, while the caller's identity travels as an authentication object taken
 * from the caller's subject. Handles to both beans are cached and reused after a test() ping; if
 * the ping fails, a fresh bean is created. The fields info and summary carry state between calls:
 * a submit sets info, getStatus polls with it and fetches the change summary once the run
 * completes successfully, and executeUpdate or cleanUp then use that summary. A typical order is
 * executeDifference, getStatus until COMPLETED_SUCCESS, then executeUpdate or cleanUp.
 */
package com.ibm.itim.apps.migration;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.migration.AgentProfileInstallParameters;
import com.ibm.itim.apps.ejb.migration.BulkDataDescriptor;
import com.ibm.itim.apps.ejb.migration.DifferenceParameters;
import com.ibm.itim.apps.ejb.migration.MigrationManager;
import com.ibm.itim.apps.ejb.migration.MigrationManagerHome;
import com.ibm.itim.apps.ejb.migration.MigrationProcessInfo;
import com.ibm.itim.apps.ejb.migration.MigrationProcessStatus;
import com.ibm.itim.apps.ejb.migration.MigrationStatusManager;
import com.ibm.itim.apps.ejb.migration.MigrationStatusManagerHome;
import com.ibm.itim.apps.ejb.migration.UpdateParameters;
import com.ibm.itim.apps.impl.EJBCache;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.sdo.impl.MutableChangeSummary;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import commonj.sdo.ChangeSummary;

import java.io.IOException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;

import javax.ejb.Handle;
import javax.security.auth.Subject;

/**
 * ImportManager.java
 * 
 * Manager for importing data.
 */
public class ImportManager implements Serializable {
	
	/**
	 * Class name
	 */
	private static final String CLASS_NAME = ImportManager.class.getName();
	
	/**
	 * Logger for trace
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ImportManager.class);
	
	/**
	 * Caller's subject; its PlatformPrincipal supplies the authentication object sent with each
	 * bean call.
	 */
	private Subject subject;
	/**
	 * Platform whose subject runs every privileged call and whose EJB cache provides the bean
	 * homes.
	 */
	private PlatformContextImpl platform;
	
	/**
	 * Process info from the last submit, status poll or cancel; getStatus and clearStatus send it
	 * back to the status bean.
	 */
	private MigrationProcessInfo info = null;
	/**
	 * Change summary fetched by getStatus after a successful run; null when none has been fetched
	 * or after executeUpdate has handed it to the bean.
	 */
	private ChangeSummary summary = null;
	
	/**
	 * Transient, so these are null after deserialization and the next access creates new beans.
	 */
	transient private Handle handleMigrationBean;
	transient private Handle handleMigrationStatusBean;
	
	
	public ImportManager(PlatformContext platform,Subject subject) {
		this.subject  = subject;
		// Stores the implementation registered under the given context's ID, not the passed object
		// itself.
		this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
	}
		
	
	/**
	 * Creates a new migration bean from its home under the platform subject, and unwraps a failure
	 * into an ApplicationException carrying the cause's message.
	 */
	private MigrationManager createMigrationManager() throws RemoteException, ApplicationException {
		MigrationManager manager = null;
		try {
			manager = (MigrationManager)platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception {
					MigrationManagerHome home = (MigrationManagerHome) platform.getEJBCache().getHome("wf_ejb.enroleejb.MigrationManagerHome",MigrationManagerHome.class);
					return home.create();					
				}}
			);
		} catch (PrivilegedActionException e) {
			Exception root = e.getException();
			throw new ApplicationException(root.getMessage(),root);
		}
		return manager;
		
	}
	
	/**
	 * Same as createMigrationManager but for the status bean.
	 */
	private MigrationStatusManager createMigrationStatusManager() throws RemoteException, ApplicationException {
		MigrationStatusManager manager = null;
		try {
			manager = (MigrationStatusManager)platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception {
					MigrationStatusManagerHome home = (MigrationStatusManagerHome) platform.getEJBCache().getHome("wf_ejb.enroleejb.MigrationStatusManagerHome",MigrationStatusManagerHome.class);
					return home.create();					
				}}
			);
		} catch (PrivilegedActionException e) {
			Exception root = e.getException();
			throw new ApplicationException(root.getMessage(),root);
		}
		return manager;
		
	}

	/**
	 * Reuses the cached bean if its handle still resolves and answers test(); a failed ping
	 * arrives as a PrivilegedActionException and leads to a new bean. Either way the handle is
	 * stored for the next call.
	 */
	public MigrationManager getMigrationManager() throws ApplicationException, RemoteException {
		MigrationManager result = null;
		try {
			if (handleMigrationBean != null) {
				final MigrationManager manager = (MigrationManager) EJBCache.getEJBObject(handleMigrationBean,MigrationManager.class);
				// Locks the stub so that calls made through it by this object, which all lock the
				// same way, do not interleave.
				synchronized (manager) {
					platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
						public Object run() throws Exception {
							synchronized (manager) {
								manager.test();
							}							
							return null;
						}}
					);
				result = manager;
				}
			} else {
				result = createMigrationManager();
			}
		} catch (PrivilegedActionException e) {
			result = createMigrationManager();
		}
		// Stored after both paths, so the handle always points at the bean just returned.
		handleMigrationBean = result.getHandle();			
		return result;
	}
	
	
	/**
	 * Same reuse-or-create logic as getMigrationManager, but the handle is not stored here;
	 * getStatus records it.
	 */
	private MigrationStatusManager getMigrationStatusManager() throws ApplicationException, RemoteException {
		MigrationStatusManager result = null;
		try {
			if (handleMigrationStatusBean != null) {
				final MigrationStatusManager manager = (MigrationStatusManager) EJBCache.getEJBObject(handleMigrationStatusBean,MigrationStatusManager.class);
				synchronized (manager) {
					platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
						public Object run() throws Exception {
							synchronized (manager) {
								manager.test();
							}
							return null;
						}}
					);
					result = manager;
				}
			} else {
				result = createMigrationStatusManager();
			}
		} catch (PrivilegedActionException e) {
			result = createMigrationStatusManager();
		}	
		return result;
	}
	
	
	/**
	 * Throws the operation-not-allowed key when the subject carries no PlatformPrincipal, so every
	 * operation fails before any bean is contacted.
	 */
	private AuthenticationObject getAuthenticationObject() throws ApplicationException {
		PlatformPrincipal principal = PlatformPrincipal.getPrincipal(subject);
		
		if (principal != null) {
			return principal.getAuthenticationObject();
		} else {
			throw new ApplicationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
		}
		
		
	}
	
	/**
	 * Submits a difference run of the given data on a new migration bean and returns the process
	 * info the bean reports.
	 */
	public MigrationProcessInfo executeDifference(final BulkDataDescriptor bdescriptor) throws RemoteException, ApplicationException, IOException {
		try {
			final AuthenticationObject auth  = getAuthenticationObject(); 
			// Clearing the handle makes getMigrationManager create a new bean instead of reusing
			// the previous run's bean.
			handleMigrationBean = null;
			final MigrationManager manager = getMigrationManager();
			final DifferenceParameters differenceParameters = new DifferenceParameters();
			// Must come after getMigrationManager, which has just stored the new bean's handle;
			// earlier, the value would still be null.
			differenceParameters.setEJBHandle(handleMigrationBean);
			differenceParameters.setSource(bdescriptor);
			info = (MigrationProcessInfo) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception {
					synchronized (manager) {
						return manager.submitOperation(auth,differenceParameters);						
					}
				}
			});
		}
		catch (IOException ioe) {
			// Only the message is kept; the IOException itself is not attached as the cause.
			throw new ApplicationException(ioe.getMessage());		
		} catch (PrivilegedActionException pe) {
			// Rethrows the unwrapped cause with its own type, so callers see the bean's
			// RemoteException or ApplicationException directly.
			final Exception e = pe.getException();
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			} else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			}
		} 
				
		return info;
	}

	
	/**
	 * Makes sure a live migration bean exists, creating one if the cached one fails its ping, and
	 * returns that bean's handle.
	 */
	public javax.ejb.Handle getHandle() throws RemoteException, ApplicationException {
		getMigrationManager();
		return handleMigrationBean;
	}
	
	/**
	 * Applies the changes from the last difference run on the same cached bean; unlike
	 * executeDifference, the handle is not cleared. Example order: executeDifference, then
	 * getStatus until COMPLETED_SUCCESS sets summary, then executeUpdate with the map of resolved
	 * conflicts.
	 */
	public MigrationProcessInfo executeUpdate(final HashMap conflicts) throws RemoteException, ApplicationException, IOException {		
		try {
			final AuthenticationObject auth  = getAuthenticationObject(); 			 
			final MigrationManager manager = getMigrationManager();
			final HashMap conflictResolved = conflicts;
			// Change summary and resolved conflicts go to the bean in a call before the update is
			// submitted. A failure here is traced and rethrown, and no update is submitted.
			try {
				/* set changeSummary and conflictResolved via a separate call */
				platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
					public Object run() throws Exception {
						synchronized (manager) {
							manager.setChangeSummary(auth,summary);
							manager.setConflicts(auth,conflictResolved);							
						}
						return "";
					}
				});
				// Cleared once the hand-off worked, so a later cleanUp sees no summary
				// and calls no cleanUpStore.
				summary = null;
			} catch (PrivilegedActionException e) {
				traceLogger.exception(Level.DEBUG_MIN
						, CLASS_NAME, "executeUpdate" , e);
				throw e;
			}
				
			final UpdateParameters updateParameters = new UpdateParameters();			
			// Passes the handle of the bean that has just received the summary and conflicts.
			updateParameters.setEJBHandle(handleMigrationBean);
						
			info = (MigrationProcessInfo) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception {
					synchronized (manager) {
						return manager.submitOperation(auth,updateParameters);
					}
				}
			});
		}
		catch (IOException ioe) {
			throw new ApplicationException(ioe.getMessage());		
		} catch (PrivilegedActionException pe) {
			final Exception e = pe.getException();
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			} else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			}
		}
		
		return info;
	}
	
	/**
	 * Works like executeDifference, but submits agent profile installation parameters on a new
	 * bean.
	 */
	public MigrationProcessInfo executeAgentProfileInstallation(final BulkDataDescriptor bdescriptor) throws RemoteException, ApplicationException, IOException {
		try {
			final AuthenticationObject auth  = getAuthenticationObject(); 
			// Forces a new bean, as in executeDifference.
			handleMigrationBean = null;
			final MigrationManager manager = getMigrationManager();
			final AgentProfileInstallParameters agentProfileInstallParameters = new AgentProfileInstallParameters();
			// Set after getMigrationManager has stored the new handle.
			agentProfileInstallParameters.setEJBHandle(handleMigrationBean);
			agentProfileInstallParameters.setSource(bdescriptor);
			info = (MigrationProcessInfo) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception {
					synchronized (manager) {
						return manager.submitOperation(auth,agentProfileInstallParameters);						
					}
				}
			});
		}
		catch (IOException ioe) {
			throw new ApplicationException(ioe.getMessage());		
		} catch (PrivilegedActionException pe) {
			final Exception e = pe.getException();
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			} else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			}
		} 
				
		return info;
	}
	
	/**
	 * Deletes the status record for the current info on the status bean.
	 */
	public void clearStatus() throws RemoteException, ApplicationException {
		try {		
			final AuthenticationObject auth  = getAuthenticationObject(); 
			final MigrationStatusManager manager = getMigrationStatusManager();
			platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception {
					synchronized (manager) {
						manager.delete(auth,info);
					}
					return null;
				}}
			);
			// Dropped only after the delete succeeds, so the next status access creates a new
			// status bean.
			handleMigrationStatusBean = null;			
		} catch (PrivilegedActionException pe) {
			final Exception e = pe.getException();
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			} else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			}
		}
		
	}
	
	/**
	 * Releases the stored data for the current change summary, if one was fetched, and forgets the
	 * migration bean.
	 */
	public void cleanUp() throws RemoteException, ApplicationException {
		try {
			final AuthenticationObject auth  = getAuthenticationObject(); 
			final MigrationManager manager = getMigrationManager();			
			platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception {
					synchronized (manager) {
						// The service ID comes from the summary cast to MutableChangeSummary; the
						// cast fails for any other ChangeSummary type.
						if (summary != null) manager.cleanUpStore(auth,((MutableChangeSummary) summary).getServiceId());
					}
					return null;
				}}
			);
			// Only reached when the call succeeds, so the next operation then starts with a new
			// bean.
			handleMigrationBean = null;
		} catch (PrivilegedActionException pe) {
			final Exception e = pe.getException();
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			} else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			}
		}
	}
		
	/**
	 * Polls the status bean with the last info and replaces info with the answer. On
	 * COMPLETED_SUCCESS, it also loads the change summary and takes the final info from the
	 * migration bean.
	 */
	public MigrationProcessInfo getStatus() throws RemoteException, ApplicationException {
		try {
			final AuthenticationObject auth = getAuthenticationObject();
			final MigrationStatusManager manager = getMigrationStatusManager();
			info = (MigrationProcessInfo) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception {
					synchronized (manager) {
						return manager.getStatus(auth,info);					
					}
				}}
			);
			// Records the status bean's handle, so later polls reuse the same bean through
			// getMigrationStatusManager.
			handleMigrationStatusBean = (Handle) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception {
					synchronized (manager) {
						return manager.getHandle();					
					}
				}}
			);
				
			// Only a successful completion fetches the summary; any other status returns the
			// status bean's info unchanged.
			if (info.getStatus().equals(MigrationProcessStatus.COMPLETED_SUCCESS)) {			
				final MigrationManager migrationManager = getMigrationManager();
				summary = (MutableChangeSummary) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
					public Object run() throws Exception {
						synchronized (migrationManager) {
							return migrationManager.getChangeSummary(auth);					
						}
					}}
				);
				// Overwrites the status bean's answer with the migration bean's own status for the
				// finished run.
				info = (MigrationProcessInfo) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
					public Object run() throws Exception {
						synchronized (manager) {
							return migrationManager.getStatus(auth);					
						}
					}}
				);				
			}
		} catch (PrivilegedActionException pe) {
			final Exception e = pe.getException();
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			} else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			}
		}	
		
		return info;
	}
	
	/**
	 * Asks the migration bean to cancel its running operation and keeps the returned info as the
	 * current info.
	 */
	public MigrationProcessInfo cancel() throws RemoteException , ApplicationException {
		try {
			final AuthenticationObject auth = getAuthenticationObject();
			final MigrationManager manager = getMigrationManager();
			info = (MigrationProcessInfo) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction(){
				public Object run() throws Exception {
					synchronized (manager) {
						return manager.cancelOperation(auth);						
					}
				}}
			);
		} catch (PrivilegedActionException pe) {
			final Exception e = pe.getException();
			if (e instanceof RemoteException) {
				throw (RemoteException) e;
			} else if (e instanceof ApplicationException) {
				throw (ApplicationException) e;
			}
		}
		
		return info;
	}
	
}
