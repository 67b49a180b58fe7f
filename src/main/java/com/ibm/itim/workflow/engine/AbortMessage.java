package com.ibm.itim.workflow.engine;

import com.ibm.itim.messaging.MessageObject;
import com.ibm.itim.messaging.MessageSenderLocal;
import com.ibm.itim.messaging.MessageSenderLocalHome;
import com.ibm.itim.messaging.MessagingException;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.workflow.model.type.ActivityInfo;
import com.ibm.itim.workflow.model.type.ActivityStore;
import com.ibm.itim.workflow.model.type.EntityFailure;
import com.ibm.itim.workflow.model.type.EntityServiceFailure;
import com.ibm.itim.workflow.model.type.MissingEntity;
import com.ibm.itim.workflow.model.type.ProcessInfo;
import com.ibm.itim.workflow.model.type.ProcessStore;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

/** 
 * Represents a message that contains a list of workflow process or activity
 * entities (by ID) that need to be aborted.
 */
public class AbortMessage extends MessageObject {
	/**
	 * Queued outgoing messages are sent in batches of this size.
	 */
	private static final int MAX_OUTSTANDING_MSGS = 100;

	public final static int ABORT_PROCESS = 0;
	public final static int ABORT_ACTIVITY = 1;
	
	/** The number of child entities that can fit in one message */
	public final static int CHUNK_SIZE = 100;
	
	/** Used to send abort messages */
	transient MessageSenderLocal _sender = null;
	
	/** The action of the abort message */
	int _action;
	
	/** The state value to set on aborted entities */
	String _state;
	
	/** The list of entity ids that should be aborted by this message */
	long[] _ids;
	
	/** Should the state field of the entity be updated */
	boolean _updateState = true;

	
	
	// Counter use to track how many child ids we have on hold 
	transient int _childProcessCounter = 0;
	/**
	 * Child ids are gathered into arrays of CHUNK_SIZE; each full array becomes its own abort
	 * message. The arrays are transient because they are only used on the receiving side.
	 */
	transient long _childProcessChunk[] = new long[CHUNK_SIZE];
	
	// Counter use to track how many child ids we have on hold 
	transient int _childActivityCounter = 0;
	transient long _childActivityChunk[] = new long[CHUNK_SIZE];
	
	transient List _outgoingMessages = new LinkedList();
	
	public AbortMessage(int action, String state, long[] ids, boolean updateState) {
		super(new AbortMessageHandler());
		_action = action;
		_state = state;
		_ids = ids;
		_updateState = updateState;
	}
	
	public void execute() {
		// This method is called on the message receiving side.
		try {
			// An unknown action does nothing.
			switch(_action) {
				case ABORT_PROCESS:
					abortProcesses();
					break;
				case ABORT_ACTIVITY:
					abortActivities();
					break;
			}
		} catch (MissingEntity me) {
			// nothing to do for now
		} catch (EntityFailure e) {
			throw new WorkflowRuntimeException(null,	"com.ibm.itim.workflow.RUNTIME_EXCEPTION", null, e);
		} catch (RemoteServiceFailure rsf) {
			// The RemoteServiceFailure may wrap a MissingEntity thrown while aborting.
			Throwable t = rsf.getThrowable();
          	// MissingEntity means an entity was already gone, so this message is treated as done.
          	if (t instanceof MissingEntity) {
	          		return; // Something got deleted.  Continue as if all update actions were successful.
          	} else {
          		throw rsf;
          	}
		}
		finally {
			// The sender is released on every path, including after exceptions.
			closeSender();
		}		
	}

	void abortProcesses() throws EntityFailure {
		// For each entity id, abort the entity subordinated children and the entity
		for(int i=0; i<_ids.length; i++) {
			abortProcess(_ids[i]);
		}
		
		// cleanup the remaining entities
		sendFinalChunk(ABORT_ACTIVITY, _state, _childActivityCounter, _childActivityChunk);
		sendFinalChunk(ABORT_PROCESS, _state, _childProcessCounter, _childProcessChunk);
		
		if(!_outgoingMessages.isEmpty()){
			send(_outgoingMessages);
			_outgoingMessages.clear();
		}
	}

	void abortProcess(long id) throws EntityFailure {

		// first get the child activities that are currently active
		Collection activities = ActivityStore.getInstance().findIdOnlyActiveByProcessId(id);
		
		// Order: active child activities, then child processes, then the process itself, then
		// cleanup.
		abortChildActivities(activities); 
		
		// then get the child processes that are currently active
		Collection childProcesses = ProcessStore.getInstance().findIdOnlyActiveByParentID(id);
		
		abortChildProcesses(childProcesses); 
		
		// next abort the process itself
		if (_updateState) {
			ExecutionContext ctx = new ExecutionContext(id);
			ProcessInfo pInfo = ctx.getProcessInfo();
			pInfo.setTimeCompleted(new Date());
			// Result code "SF" is written on the process and on its activities alike.
			pInfo.setResult("SF");
			pInfo.setState(_state);
			ctx.updateProcess(pInfo);
		}
		
		sendCleanupMessage(id);
		
		// Queued messages are flushed after each process, so each process's cleanup message goes
		// out promptly.
		if(!_outgoingMessages.isEmpty()){
			send(_outgoingMessages);
			_outgoingMessages.clear();
		}
	}

	void abortChildProcesses(Collection childProcesses) {
		
		// add all of the child entity ids to the "chunk"
		Iterator childIt = childProcesses.iterator();
		while(childIt.hasNext()) {
			// add the id of the child entity to the temporary array
			_childProcessChunk[_childProcessCounter++] = ((Long)childIt.next()).longValue();
			
			if (_childProcessCounter == AbortMessage.CHUNK_SIZE) {
				// The full array is handed to the message and a new one is allocated, so later ids
				// do not overwrite it.
				AbortMessage msg = new AbortMessage(ABORT_PROCESS, _state, _childProcessChunk, true);
				msg.setPriority(IWorkflowMessagePriorities.EVENT_PRIORITY);
				addOutgoingMessage(msg);

				_childProcessCounter = 0;
				_childProcessChunk = new long[CHUNK_SIZE];
			}
		}
	}
	
	void abortActivities() throws MissingEntity, EntityServiceFailure {
		WorkflowDataMediator mediator = WorkflowDataMediator.getInstance();
		for(int i=0; i<_ids.length; i++) {
			abortActivity(mediator, _ids[i]);
		}
	}
	
	void abortActivity(WorkflowDataMediator mediator, long id) throws MissingEntity, EntityServiceFailure {
		// abort an individual activity -- reuse an existing operation class
       	mediator.addDeferredWrite(new WorkItemWriteOperation(WorkItemWriteOperation.DELETE_BY_ACTIVITY, id));

       	// next update the activity itself
		if (_updateState) {
			ActivityInfo aInfo = mediator.getActivityInfo(id);
			aInfo.setTimeCompleted(new Date());
			aInfo.setResult("SF");
			aInfo.setState(_state);
			mediator.update(aInfo);
		}
	}
	
	void abortChildActivities(Collection childActivities) {
		// add all of the child entity ids to the "chunk"
		Iterator childIt = childActivities.iterator();
		while(childIt.hasNext()) {
			// add the id of the child entity to the temporary array
			_childActivityChunk[_childActivityCounter++] = ((Long)childIt.next()).longValue();
			
			if (_childActivityCounter == AbortMessage.CHUNK_SIZE) {
				AbortMessage msg = new AbortMessage(ABORT_ACTIVITY, _state, _childActivityChunk, true);
				msg.setPriority(IWorkflowMessagePriorities.EVENT_PRIORITY);
				addOutgoingMessage(msg);

				_childActivityCounter = 0;
				_childActivityChunk = new long[CHUNK_SIZE];
			}
		}
	}
	
	private void sendFinalChunk(int action, String state, int counter, long[] src) {
		// send final message with the remaining entities that were not send due to not enough to
		// fill the CHUNK_SIZE (100).
		if (counter > 0) {
			// Copies only the filled part. Example: with counter 37, the message holds 37 ids, not
			// 100.
			long[] finalChunk = new long[counter];
			System.arraycopy(src, 0, finalChunk, 0, counter);
			AbortMessage msg = new AbortMessage(action, state, finalChunk, true);
			msg.setPriority(IWorkflowMessagePriorities.EVENT_PRIORITY);
			addOutgoingMessage(msg);
		}
	}

	private void sendCleanupMessage(long processId) {
		// Context code 13 with the process id makes up the cleanup message for that process.
		WorkflowContext msgctx = new WorkflowContext(
				WorkflowContext.CLEANUP_PROCESS,
				processId);
		addOutgoingMessage(msgctx);
	}
    
	/** 
	 * Sends this message object.
	 */
	public void send() {
		try {
			LinkedList msgList = new LinkedList();
			msgList.add(this);
			send(msgList);
		}
		finally {
			closeSender();
		}
	}
	
	private void addOutgoingMessage(MessageObject msg) {
		_outgoingMessages.add(msg);
		// When 100 messages are queued they are sent together and the queue is emptied.
		if(_outgoingMessages.size() >= MAX_OUTSTANDING_MSGS){
			send(_outgoingMessages);
			_outgoingMessages.clear();
		}
	}
	
	private void send(Collection messageList) {
		try {
			// get the JMS sender instance
			MessageSenderLocalHome senderHome = (MessageSenderLocalHome) EJBFactory.getLocalHome("java:comp/env/ejb/MessageSenderLocalHome");
			// The sender is created once and reused until closeSender.
			if (_sender == null) {
				_sender = senderHome.create();
			}
			_sender.send(messageList);
		} 
		catch (CreateException e) {
			throw new WorkflowRuntimeException(null, "com.ibm.itim.workflow.RUNTIME_EXCEPTION", 
					new Object[]{e});
		} catch (MessagingException e) {
			throw new WorkflowRuntimeException(null, "com.ibm.itim.workflow.RUNTIME_EXCEPTION", 
					new Object[]{e});
		} catch (NamingException e) {
			throw new WorkflowRuntimeException(null, "com.ibm.itim.workflow.RUNTIME_EXCEPTION", 
					new Object[]{e});
		}
	}
	
	private void closeSender() {
		try {
			if (_sender != null) {
				MessageSenderLocal tempSender = _sender;
				// The field is cleared before remove, so a failed remove still leaves no stale
				// sender.
				_sender = null;
				tempSender.remove();
			}
		} catch (RemoveException e) {
			throw new WorkflowRuntimeException(null, "com.ibm.itim.workflow.RUNTIME_EXCEPTION", 
					new Object[]{e});
		}
	}
	
}
