package com.ibm.itim.workflow.model;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.workflow.admin.ejb.ProcessManagerHome;
import com.ibm.itim.workflow.definition.WorkflowDefinitionException;
import com.ibm.itim.workflow.model.type.ProcessData;
import com.ibm.itim.workflow.model.type.WorkflowRequester;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;

/**
 * The class to start a workflow process and provide access (read only) to process instance data in the workflow 
 * engine for information such as process status, process results, and etc.
 */
public class ProcessManager {
	public static PDLogger ajc$interField$com_ibm_itim_workflow_model_ProcessManagerEntryExit$__TRC;

	private static final String CLASS_NAME = ProcessManager.class.getName();
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ProcessManager.class);
	
	/**
	 * Constructor used in a standalone mode.
	 */
	public ProcessManager() {
	}
	
	/**
	 * Constructor used in a multiple tenant (or default common) mode. 
	 * 
	 * @param tenant The distinguished name of the tenant; not used by this class.
	 */
	public ProcessManager(DistinguishedName tenant) {
	}
	
	/**
	 * Creates a new workflow process without any relevant data items in the process context.
	 * 
	 * @param requester The requester participant of the process.
	 * @param processType The type of the process definition of the process to be created.
	 * @param scheduledTime The scheduled time to start the workflow process.
	 * @return The newly defined workflow process.
	 * @throws WorkflowException
	 */
	public WorkflowProcessEntity createProcess(ProcessParticipant requester, String processType, 
			Date scheduledTime)
	throws WorkflowException
	{
		InitialProcessContext initiator = new InitialProcessContext(processType);
		initiator.setScheduledTime(scheduledTime);
		return createProcess(requester, initiator);        
	}
	
	/**
	 * Creates a new workflow process from the given initial process context.
	 * 
     * @param requester The requester participant of the process.
	 * @param initiator An object defining the initial process context.
	 * @return The newly defined <code>WorkflowProcessEntity</code>.
	 * @throws WorkflowException
	 */
	public WorkflowProcessEntity createProcess(ProcessParticipant requester, InitialProcessContext initiator)
	throws WorkflowException
	{
		//collect the values of the relevant data items
		List rDataItems = initiator.getProcessContext();
	    List values = new ArrayList();
		// A null context yields an empty values list rather than an error; each element must be a
		// RelevantDataItem or the cast fails.
		if (rDataItems != null) {
			Iterator ite = rDataItems.iterator();
			while(ite.hasNext()) {
				RelevantDataItem rDataItem = (RelevantDataItem)ite.next();
				// Only the item values are passed on, in list order, so their position is what
				// ties each value to its data item.
				values.add(rDataItem.getValue());
			}
		}
		
		// The tenant DN may be null here when the initiator was built with a single tenant
		// constructor.
		ProcessData pData = new ProcessData(initiator.getTenantDN(), initiator.getType(), 
				initiator.getDescription(), initiator.getComment(), initiator.getScheduledTime(), values);
		// The -1 default from the initiator is passed through when no instruction was set.
		pData.setNotify(initiator.getNotificationInstruction());
		
		WorkflowProcessEntity wfpEntity = null;
		try {
			com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();
			// Requester must not be null, since its type, id and distinguished name are read
			// directly.
			WorkflowRequester requesterInfo = new WorkflowRequester(requester.getType(), requester.getId(), requester.getDistinguishedName());
			WorkflowProcess wfProcess = pManager.createWorkflowProcess(requesterInfo, pData);
			wfpEntity = new WorkflowProcessEntity(wfProcess);
		} catch(RemoteException re) {
			traceLogger.exception(Level.DEBUG_MIN, ProcessManager.this, "createProcess", re);			
			StandardExceptionParameters sep =  new StandardExceptionParameters(re);			
			// Remote failures are rethrown as WorkflowException keeping the message id and tokens
			// derived from the original cause.
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), re);
		} catch(WorkflowDefinitionException wde) {
			traceLogger.exception(Level.DEBUG_MIN, ProcessManager.this, "createProcess", wde);			
			// Definition errors already carry a message id and tokens, so those are reused
			// directly.
			throw new WorkflowException(wde.getMessageId(), wde.getTokens(), wde);	
		} 
		return wfpEntity;
	}

	/**
	 * Refreshes and returns the <code>WorkflowProcessEntity</code> for the specified <code>id</code>.
	 * <code>null</code> is returned if the <code>id</code> is not positive or an entity for it does not exist.
	 * 
	 * @param id The id of the requested workflow process.
	 * @return The <code>WorkflowProcessEntity</code> for the given <code>id</code>.
	 * @throws WorkflowException Thrown if the process manager cannot be obtained or reached.
	 */
	public WorkflowProcessEntity getProcess(long id) 
    throws WorkflowException
	{
        WorkflowProcessEntity wfProcess = null;
        
		try {
            WorkflowProcess pInfo = null;

			// The manager is obtained before the id check, so a lookup failure throws even for an
			// id that would yield null.
			com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();
			
            // Non-positive ids skip the remote call and leave the result null.
            if (id > 0)
                pInfo = pManager.getProcessInfo(id);

			// A missing process gives null rather than an exception.
			wfProcess = (pInfo == null) ? null : new WorkflowProcessEntity(pInfo);
		} catch(RemoteException re) {
			traceLogger.exception(Level.DEBUG_MIN, ProcessManager.this, "getProcess", re);			
			StandardExceptionParameters sep =  new StandardExceptionParameters(re);			
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), re);
		} 
        
        return wfProcess;
	}

	/**
	 * Retrieves a Collection of active workflow processes for this tenant.
	 * 
	 * @param tenant The distinguished name of the tenant.
	 * @return A Collection of WorkflowProcessEntity objects.
	 * @throws WorkflowException Thrown if the process manager cannot be obtained or reached.
	 */
	public Collection getActiveProcesses(DistinguishedName tenant) 
    throws WorkflowException
	{
        Collection wfpEntities = null;
        
		try {
            Collection pInfos = null;

			com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();
			
            // The result is a fresh Vector filled in the order returned by the manager; it is
            // empty when no process is active.
            wfpEntities = new Vector();
            
            pInfos = pManager.getActiveProcesses(tenant);
            WorkflowProcessEntity wfpEntity = null;
            
            // Assumes the manager never returns a null collection, otherwise this throws a
            // NullPointerException.
            Iterator ite = pInfos.iterator();
            
            while(ite.hasNext()) {
            	WorkflowProcess wfProcess = (WorkflowProcess)ite.next();
    			wfpEntity = new WorkflowProcessEntity(wfProcess);
    			wfpEntities.add(wfpEntity);
            }
        } catch(RemoteException re) {
        	traceLogger.exception(Level.DEBUG_MIN, ProcessManager.this, "getActiveProcesses", re);			
			StandardExceptionParameters sep =  new StandardExceptionParameters(re);			
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), re);
        }
        
        return wfpEntities;
	}
	
	/**
	 * Retrieves a Collection of active workflow processes for this process type.
	 * 
	 * @param processType The process type.
	 * @return A Collection of WorkflowProcessEntity objects.
	 * @throws WorkflowException Thrown if the process manager cannot be obtained or reached.
	 */
	public Collection getActiveProcesses(String processType) 
    throws WorkflowException
	{
        Collection wfpEntities = null;

		try {
            Collection pInfos = null;

			com.ibm.itim.workflow.admin.ejb.ProcessManager pManager = getProcessManager();
			
            // Same pattern as the tenant variant: a new Vector holding one entity per returned
            // process.
            wfpEntities = new Vector();
            
            pInfos = pManager.getActiveProcesses(processType);
            WorkflowProcessEntity wfpEntity = null;
            
            Iterator ite = pInfos.iterator();
            
            while(ite.hasNext()) {
            	WorkflowProcess wfProcess = (WorkflowProcess)ite.next();
    			wfpEntity = new WorkflowProcessEntity(wfProcess);
    			wfpEntities.add(wfpEntity);
            }
        } catch(RemoteException re) {
        	traceLogger.exception(Level.DEBUG_MIN, ProcessManager.this, "getActiveProcesses", re);			
			StandardExceptionParameters sep =  new StandardExceptionParameters(re);			
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), re);
        }
        
        return wfpEntities;
	}
	
	/**
	 * Wraps naming, creation and remote failures into WorkflowException so callers handle a single
	 * exception type.
	 */
	private com.ibm.itim.workflow.admin.ejb.ProcessManager getProcessManager() 
    throws WorkflowException
	{
		// Never returned as null; every failure path throws a WorkflowException instead.
		com.ibm.itim.workflow.admin.ejb.ProcessManager manager = null;

		try {
			// The home is looked up again on every call and a new manager bean is created each
			// time, so nothing is cached between operations.
			ProcessManagerHome processManagerHome = (ProcessManagerHome) EJBFactory.getHome("wf_ejb.enroleejb.ProcessManagerHome", ProcessManagerHome.class); 
			manager = processManagerHome.create();
		} catch(NamingException ne) {
			traceLogger.exception(Level.DEBUG_MIN, ProcessManager.this, "getProcessManager", ne);			
			StandardExceptionParameters sep =  new StandardExceptionParameters(ne);			
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), ne);
		} catch(CreateException ce) {
			traceLogger.exception(Level.DEBUG_MIN, ProcessManager.this, "getProcessManager", ce);			
			StandardExceptionParameters sep =  new StandardExceptionParameters(ce);			
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), ce);
		} catch(RemoteException re) {
			traceLogger.exception(Level.DEBUG_MIN, ProcessManager.this, "getProcessManager", re);			
			StandardExceptionParameters sep =  new StandardExceptionParameters(re);			
			throw new WorkflowException(sep.getMessageId(), sep.getTokens(), re);
		}

		return manager;
	}
}
