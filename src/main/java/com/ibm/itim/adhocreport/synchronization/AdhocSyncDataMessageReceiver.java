/*
 * Handles queued ad hoc data synchronization requests. For each AdhocSyncDataObject it resolves
 * the user's name from the user DN and creates an AdhocSynchronizationManager bean through
 * EJBFactory. It then acquires a lock, synchronizes, releases the lock and removes the bean, in
 * that order. Any failure along that path is logged, and if the bean was created the lock is
 * released with a failure status.
 */
package com.ibm.itim.adhocreport.synchronization;

import com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationManager;
import com.ibm.itim.apps.ejb.adhocreport.synchronization.AdhocSynchronizationManagerHome;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.dataservices.model.system.SystemUserSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.itim.util.EJBFactory;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * <p>
 * Receives AdhocSyncDataObject from AdhocSyncDataDestination.
 * It calls the AdhocSynchronizationManager bean to do data synchronization
 */
public class AdhocSyncDataMessageReceiver implements MessageReceiver {
    private static final Class adhocSyncDataMessageReceiverClass = AdhocSyncDataMessageReceiver.class;
    private static final String CLASS_NAME = adhocSyncDataMessageReceiverClass.getName();

    // Use a trace logger for tracing.
    private static final PDLogger traceLogger = JLogUtil.getTraceLogger(adhocSyncDataMessageReceiverClass);

    /**
     * Messages of any other type are only traced, and nothing is thrown back to the messaging
     * layer.
     */
    public void onMessage(MessageObject msgObj)
    {
    	String thisMethod = "onMessage";
		// handle stays 0 if a failure happens before acquireLock returns, and that 0 is then what
		// the catch block passes to releaseLock.
		long handle=0;
		// Declared outside the try so the catch block can tell whether the bean was created before
		// it releases the lock and removes the bean.
		AdhocSynchronizationManager syncManager = null;
		AdhocSynchronizationUnit syncUnit = null;

		traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, "Received message " + msgObj.toString());

		if(msgObj instanceof AdhocSyncDataObject) {
			try {
				AdhocSyncDataObject msg = (AdhocSyncDataObject) msgObj;
				DistinguishedName userDN = msg.getUserDN();
				DistinguishedName tenantDN = msg.getTenantDN();
				syncUnit = msg.getSynchronizationUnit();
				SystemUserSearch systemUserSearch = new SystemUserSearch();
				SystemUserEntity systemUserEntity = systemUserSearch
				.lookup(userDN);
				// The user id passed to the lock and synchronization calls is the name of the
				// directory object found by the DN lookup, not the DN itself.
				String userId = systemUserEntity.getDirectoryObject().getName();
				AdhocSynchronizationManagerHome syncMgrHome
				= (AdhocSynchronizationManagerHome)EJBFactory.getHome(
						"wf_ejb.enroleejb.AdhocSynchronizationManagerHome",
						AdhocSynchronizationManagerHome.class);
				syncManager = syncMgrHome.create();

         		// The lock is taken for this user, tenant and sync unit with request type "DS",
         		// and the returned handle is passed to both synchronizeData and releaseLock.
         		handle = syncManager.acquireLock(userId, tenantDN, syncUnit, "DS", "Data Synchronization");
         		syncManager.synchronizeData(userDN, userId, tenantDN, syncUnit, handle);
         		// A handle of -1 skips the success release, but the bean is still removed.
         		if(handle != -1)syncManager.releaseLock(handle, syncUnit, AdhocSynchronizationInfo.SYNCHRONIZATION_SUCCESS, "");
         		syncManager.remove();
			}catch(Throwable t) {
				traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, t, t.getMessage());
				String aLoggingString = "com.ibm.itim.adhocreport.synchronization.DATA_SYNC_ERROR";
            	SystemLog.getInstance().logError(this, thisMethod, aLoggingString);
            	try{
            		// A null syncManager means the failure came before create() returned, so there
            		// is no bean to release a lock through.
            		if(syncManager!=null) {
            		  syncManager.releaseLock(handle, syncUnit, AdhocSynchronizationInfo.SYNCHRONIZATION_FAILURE, t.getMessage());
            		  syncManager.remove();
            		}
            	}catch(Exception ee) {
            		traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, thisMethod, ee, ee.getMessage());
            	}
			}
		}else {
			traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, thisMethod, "Received wrong message " + msgObj.toString());
		}
    }
}
