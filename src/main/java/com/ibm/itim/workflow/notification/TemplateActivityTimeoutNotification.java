package com.ibm.itim.workflow.notification;

import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.workflow.WorkflowManualActivityContext;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.log.PDLogger;

import java.util.Collection;

/**
 * Template based Activity Timeout notification class, using the
 * "ActivityTimeout" template.
 * 
 */
public class TemplateActivityTimeoutNotification extends TemplateBasedNotification {
	private static final String CLASS_NAME = TemplateActivityTimeoutNotification.class.getName();

	private static final PDLogger TRC = JLogUtil.getTraceLogger(TemplateActivityTimeoutNotification.class);

	public TemplateActivityTimeoutNotification() {
		super();
		// The template name must be set after super() so the base class uses the ActivityTimeout
		// template.
		templateName = "ActivityTimeout";
	}

	/**
	 * This method is invoked to generate email addressees. It returns the
	 * notification participants of the manual activity.
	 */
	protected Collection getRecipentUsers(WorkflowNotificationContext ctx) {

		// This cast requires a manual activity context.
		WorkflowManualActivityContext wkCtx = (WorkflowManualActivityContext) ctx;

		return wkCtx.getNotificationParticipant();

	}
}
