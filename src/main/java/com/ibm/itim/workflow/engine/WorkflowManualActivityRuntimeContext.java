package com.ibm.itim.workflow.engine;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.workflow.TemplateWorkflowManualActivityContext;
import com.ibm.itim.mail.workflow.WorkflowManualActivityContext;
import com.ibm.itim.workflow.definition.Participant;
import com.ibm.itim.workflow.model.WorkItem;
import com.ibm.itim.workflow.model.type.RuntimeParticipant;
import com.ibm.itim.workflow.model.type.WorkItemInfo;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class extends WorkflowRuntimeContext. 
 * It contains workflow specific runtime context. 
 * 
 */
public class WorkflowManualActivityRuntimeContext extends
		WorkflowRuntimeContext implements WorkflowManualActivityContext, 
				TemplateWorkflowManualActivityContext {
	/** 
	 * Define constants for tracing. 
	 */
	private static final String CLASS_NAME = WorkflowManualActivityRuntimeContext.class.getName();
	/**
	 * Used only to record profile lookup failures in getNotificationParticipant.
	 */
	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(WorkflowManualActivityRuntimeContext.class);

	// define a workitem member
	private WorkItemInfo workitem = null;

	// define a participants member
	private Collection participant = null;

	// define a notification-related members
	private String notificationSubject = null;
	private String notificationText = null;
	private String notificationXHTML = null;
	private String emailTopic = null;

	/**
	 * Construct a WorkflowManualActivityRuntimeContext with the workitem and participants. 
	 *
	 * @param context The execution context.
	 * @param wi The workitem.
	 * @param pts The participants.
	 */
	public WorkflowManualActivityRuntimeContext(ExecutionContext context, WorkItemInfo wi, Collection pts) {	
		super(context);
		
		// initialize members
		workitem = wi;
		// The collection is kept by reference, not copied; getNotificationParticipant iterates it
		// later and fails if it was null.
		participant = pts;
		notificationSubject = null;
		notificationText = null;
		notificationXHTML = null;
		emailTopic = null;
		
		return;
	} // WorkflowManualActivityRuntimeContext()
	
	/**
	 * Construct a WorkflowManualActivityRuntimeContext with the workitem, participants, and notification-related parameters. 
	 *
	 * @param context The execution context.
	 * @param wif The workitem.
	 * @param partdefs The participant definitions.
	 * @param subject The notification subject.
	 * @param text The notification text.
	 * @param xhtml The xhtml text.
	 * @param topic The email topic.
	 */
	public WorkflowManualActivityRuntimeContext(ExecutionContext context, WorkItemInfo wif, Collection partdefs, 
			String subject, String text, String xhtml, String topic) {
		// The notification fields start null in the base constructor and are overwritten here.
		this (context, wif, partdefs);
		
		// initialize notification-related members
		notificationSubject = subject;
		notificationText = text;
		notificationXHTML = xhtml;
		emailTopic = topic;
		
		return;
	} // WorkflowManualActivityRuntimeContext()
	
	/* (non-Javadoc)
	 * @see com.ibm.itim.mail.workflow.WorkflowManualActivityContext#getWorkitem()
	 */
	public WorkItem getWorkitem() {
		return this.workitem;
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.mail.workflow.WorkflowManualActivityContext#getNotificationParticipant()
	 */
	public Collection getNotificationParticipant() {
		// Resolves each participant to users and returns their owners' directory objects, in
		// participant order; duplicates across participants are not removed.
		final String METHOD_NAME = "getNotificationParticipant";
		
		// LOCAL VARIABLES
		
		// create a resolver object
		ParticipantResolution resolver = new ParticipantResolution (this.ctx);
		
		// create container to hold retrieved profiles
		ArrayList participantCollection = new ArrayList ();
		
		// IMPLEMENTATION
		
		// resolve participant definitions to raw data
		RuntimeParticipant runtimeParticipant = null;
		// Entries must be Participant or RuntimeParticipant; any other type fails the cast below.
		for (Iterator participantIterator = this.participant.iterator (); participantIterator.hasNext (); ) {
			
			// intialize
			Object p = participantIterator.next (); // getting the participants from the participants collection
			
			// the collection may hold either a Participant or a RuntimeParticipant
			if (p instanceof Participant) {
				Participant partdef = (Participant)p;
				// A definition is turned into a runtime participant by treating its name as a
				// distinguished name.
				runtimeParticipant = new RuntimeParticipant (new DistinguishedName(partdef.getName()), partdef.getType ());
			} // end-if: create participant from specified participant
			else {
				runtimeParticipant = (RuntimeParticipant)p;
			} // end-else: use cast to unbox runtime-participant
						
			// user resolver object to get participants
			Collection users = resolver.getParticipantUsers (runtimeParticipant);
			
			// get the profiles for the users
			for (Iterator userIterator = users.iterator(); userIterator.hasNext();) {
				
				// Users whose profile lookup throws are logged and skipped, so the result may hold
				// fewer entries than resolved users without any error to the caller.
				SystemUserEntity user = (SystemUserEntity)userIterator.next ();
				
				try {
					// get the user's profile
					participantCollection.add (user.getOwner ().getDirectoryObject ());
				} // end-try: add-user-profile
				catch (Exception e) {
					
					// note:
					// rather than failing out, let's log this as an exception and continue with the rest of the users.
					traceLogger.exception(Level.DEBUG_MIN, this, METHOD_NAME, e, "Failed to retrieve user profile, moving onward to other users.");
					
				} // end-catch: 
				
			} // end-for: each user
				
		} // end-for: each participant (defintion)
		
		// A new list each call; an empty participant collection yields an empty list.
		return participantCollection;
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.mail.workflow.WorkflowManualActivityContext#getNotificationSubject()
	 */
	public String getNotificationSubject() {
		return this.notificationSubject;
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.mail.workflow.WorkflowManualActivityContext#getNotificationText()
	 */
	public String getNotificationText() {
		return this.notificationText;
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.mail.workflow.WorkflowManualActivityContext#getNotificationXHTML()
	 */
	public String getNotificationXHTML() {
		return this.notificationXHTML;
	}

	/* (non-Javadoc)
	 * @see com.ibm.itim.mail.workflow.WorkflowManualActivityContext#getEmailTopic()
	 */
	public String getEmailTopic() {
		return this.emailTopic;
	}

} // WorkflowManualActivityRuntimeContext
