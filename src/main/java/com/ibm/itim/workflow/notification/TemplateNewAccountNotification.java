/*
 * Supplies the recipient for the NewAccount notification template: the person found from the
 * new-account context's user DN, for the inherited template rendering.
 */
package com.ibm.itim.workflow.notification;

import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.Person;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.mail.workflow.WorkflowNewAccountContext;
import com.ibm.itim.mail.workflow.WorkflowNotificationContext;
import com.ibm.itim.workflow.util.ModelObjectHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.ArrayList;
import java.util.Collection;

public class TemplateNewAccountNotification extends
		com.ibm.itim.workflow.notification.TemplateBasedNotification {

	private static final String CLASS_NAME = TemplateNewAccountNotification.class
			.getName();

	private static final PDLogger TRC = JLogUtil
			.getTraceLogger(TemplateNewAccountNotification.class);

	public TemplateNewAccountNotification() {
		super();
		// Template key that the inherited getNotification uses for the tenant lookup.
		templateName = "NewAccount";
	}

	protected Collection getRecipentUsers(WorkflowNotificationContext wkCtx) {
		// The context must be a WorkflowNewAccountContext; any other type throws
		// ClassCastException.
		WorkflowNewAccountContext acctCtx = (WorkflowNewAccountContext) wkCtx;
		DistinguishedName userDN = acctCtx.getUserDN();

		ArrayList userInfoCol = new ArrayList();
		Person personInfo = null;

		try {
			// A single DN lookup, so the returned list holds zero people or one.
			personInfo = (Person) ModelObjectHelper.getPerson(userDN)
					.getDirectoryObject();
			userInfoCol.add(personInfo);
		} catch (ModelCommunicationException re) {
			// Lookup failures are traced and swallowed, and the caller receives an empty list.
			TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getRecipentUsers", re,
					"System error when retrieving information for user:"
							+ userDN);
		} catch (ObjectNotFoundException e) {
			TRC.exception(Level.DEBUG_MIN, CLASS_NAME, "getRecipentUsers", e,
					"Invalid user:" + userDN);
		}

		return userInfoCol;
	}

	/**
	 * Resolves a class by name and turns ClassNotFoundException into NoClassDefFoundError.
	 */
	static Class class$(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
