package com.ibm.itim.remoteservices.ejb.mediation;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ModelIntegrityException;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

/**
 * This class provides the data access strategies for reconciliation
 */
public class ReconciliationDAOFactory
{
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(ReconciliationDAOFactory.class);
	private static final String CLASS_NAME = ReconciliationDAOFactory.class.getName();

	/**
	 * Returns the DAO associated with the service DN, creating the service lock if needed.
	 */
	public ReconciliationDAO getReconciliationDAO( DistinguishedName serviceDN ) 
	throws RemoteServicesException, ModelCommunicationException, ModelIntegrityException
	{
		// Try to find the lock in the database
		ServiceLock serviceLock = null;
		// Each lookup creates a new DAO object.
		ServiceLockDAO serviceLockDAO = new ServiceLockDAO();
		
		try
		{
			// The lock for the service is looked up first. Only a not-found result leads to
			// creation; other model exceptions propagate to the caller.
			serviceLock = serviceLockDAO.findByService( serviceDN );
		}
		catch (ServiceLockNotFoundException e)
		{
			// No lock exists yet for this serviceDN, so create one
			traceLogger.text( Level.DEBUG_MAX, CLASS_NAME, "getConnector", "ServiceLock not found for serviceDN \"" +
					 serviceDN.getAsString() + "\". Creating a new one." ); 
			// The lookup and the create are not atomic. Two concurrent callers for the same new
			// service can both reach this create.
			serviceLock = serviceLockDAO.create( serviceDN );
		}
		
		// Return the new dao for the service
		return new ReconciliationDAO( serviceLock.getID(), serviceDN );
	}
}
