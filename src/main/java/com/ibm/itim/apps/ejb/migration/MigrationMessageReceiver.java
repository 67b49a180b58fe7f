package com.ibm.itim.apps.ejb.migration;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageReceiver;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.rmi.RemoteException;

/**
 * Passes queued migration messages on to the MigrationManager bean named by the EJB handle in the
 * parameters.
 */
public class MigrationMessageReceiver implements MessageReceiver {

	public void onMessage(MessageObject messageObject) {

		final PDLogger traceLogger = JLogUtil.getTraceLogger(this);
		traceLogger.text(Level.DEBUG_MIN, this, "onMessage", "Received message " + messageObject.toString());

		try {
			if (messageObject instanceof MigrationMessageObject) {

				MigrationOperationParameters params = ((MigrationMessageObject) messageObject).getOperationParameters();
				// The handle carried in the parameters identifies the bean that receives the
				// message.
				MigrationManager migrationManager = (MigrationManager) params.getEJBHandle().getEJBObject();
				int numExecuted = 0;

				// we have to deal with times when the target container is down; worst case is that we'll just keep
				// trying the same one, up to five times with a one second pause between attempts.
				while(numExecuted < 5){
					try{
						migrationManager.onMessage(messageObject);
						return;
					} catch (RemoteException ex){
						// assume ejb container is down; will get a new instance on next attempt (hopefully)
						if (numExecuted == 4) throw ex;
						Thread.sleep(1000);
						numExecuted++;
					}
				}				
			}
		} catch (Exception ex) {
			traceLogger.exception(Level.DEBUG_MIN, this, ex.getMessage(), ex);

		}
	}

}
