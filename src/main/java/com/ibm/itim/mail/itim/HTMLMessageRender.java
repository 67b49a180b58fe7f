/*
 * Builds the HTML text of mail notifications by filling placeholders such as $TITLE, $BODY,
 * $BASE_URL, $LOCALE and $TENANT_ID through Editor.replace. generateHTML reads a named template
 * file from the workflow_systemprocess data directory and inserts the message body into it.
 * handleInlineVariables fills the same kind of placeholders in a message string the caller already
 * holds, and resolves the tenant name with a directory lookup. Both read mail.baseurl from the
 * enrole.mail properties and fall back to the en_US locale when none is given.
 */
package com.ibm.itim.mail.itim;

import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.domain.DirectorySystem;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.text.Editor;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.util.Locale;

/*
 * Generate the HTML message for sending out mail notifications.
 */
public final class HTMLMessageRender {

	/**
	 * Resolved through classForName, so a failed load surfaces as NoClassDefFoundError during
	 * class initialization.
	 */
	private static final String CLASS_NAME = classForName("com.ibm.itim.mail.itim.HTMLMessageRender").getName();

	private final static PDLogger traceLogger = JLogUtil.getTraceLogger(CLASS_NAME);
	/**
	 * Prefix for the tenant query parameter; a tenant named t1 yields "?TENANT_ID=t1".
	 */
	public static final String TENANT_ID_REQUEST_PARAMETER = "?TENANT_ID=";

	/*
	 * Fill in the mail body and combine it with the HTML template.
	 * 
	 * 
	 * @param htmlTemplate a string of the HTML template file name
	 * 
	 * @param msg message body
	 */
	final public static String generateHTML(String htmlTemplate, String msg) {
		// Without a tenant, $TENANT_ID stays in the output, and without a locale, $LOCALE becomes
		// en_US.
		return generateHTML(htmlTemplate, msg, null, null);
	}

	/*
	 * Fill in the mail body and combine it with the HTML template.
	 * 
	 * @param htmlTemplate a string of the HTML template file name
	 * 
	 * @param msg message body
	 * 
	 * @param locale
	 */
	final public static String generateHTML(String htmlTemplate, String msg, Locale locale) {
		return generateHTML(htmlTemplate, msg, null, locale);
	}
	
	/*
	 * Fill in the mail body and combine it with the HTML template.
	 * 
	 * @param htmlTemplate a string of the HTML template file name
	 * 
	 * @param msg message body
	 * 
	 * @param tenantID
	 * 
	 * @param locale
	 */
	final public static String generateHTML(String htmlTemplate, String msg,
			String tenantID, Locale locale) {
		String html = "";

		String uri = new String();
		try {
			// A missing property makes trim() throw, which the catch below turns into the
			// localhost default.
			uri = PropertiesManager.gInstance().getProperty("enrole.mail",
					"mail.baseurl").trim();
		} catch (Exception e) {
			traceLogger
					.exception(Level.DEBUG_MIN, CLASS_NAME, "generateHTML", e,
							"Error getting mail.baseurl from enrolemail properties file");
			uri = "http://localhost:7001";
		}

		I18NMessage labels = new I18NMessage(locale, "Labels");
		String title = labels.getMessage("mail.title");
		try {
			// getDataDir can throw IllegalStateException, which is not caught here and reaches the
			// caller.
			html = Editor.readInput(getDataDir() + htmlTemplate);
			html = Editor.replace(html, "$TITLE", title);
			html = Editor.replace(html, "$BODY", msg);
			html = Editor.replace(html, "$BASE_URL", uri);
			if (locale != null)
				html = Editor.replace(html, "$LOCALE", locale.toString());
			else {
				// Only the local parameter is reassigned, so the caller's value is unchanged and
				// $LOCALE becomes "en_US".
				locale = Locale.US;
				html = Editor.replace(html, "$LOCALE", locale.toString());
			}
			
			// The tenant is inserted as a path segment, so t1 becomes "/t1". A null tenant leaves
			// the placeholder in place.
			if (tenantID != null)
				html = Editor.replace(html, "$TENANT_ID", "/" + tenantID);
			
		} catch (java.io.IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "generateHTML",
					e, "Can not find " + getDataDir() + htmlTemplate);
			// If the template cannot be read, the plain body is sent without any HTML wrapping.
			html = msg;
		}

		return (html);
	}

	/**
	 * Unlike generateHTML, this method reads no template file. It fills the alt-text labels and
	 * the logon parameters, and adds the tenant as a query parameter rather than a path.
	 */
	final public static String handleInlineVariables(String message, String tenantDN,
			Locale locale, String logonParameters) {
		I18NMessage labelBundle = new I18NMessage(locale, "Labels");

		message = Editor
				.replace(message, "$TITLE", labelBundle.getMessage("mail.title"));
		message = Editor
				.replace(message, "$LOGO_ALT", labelBundle.getMessage("tivoliIdentityManagerLogoMessage"));
		message = Editor.replace(message, "$LOGIN_ALT", labelBundle.getMessage("logonAlt"));
		
		// On failure uri stays null, so $BASE_URL is left unreplaced instead of getting the
		// localhost default.
		String uri = null;
		try {
			uri = PropertiesManager.gInstance().getProperty("enrole.mail",
					"mail.baseurl").trim();
		} catch (Exception e) {
			traceLogger
					.exception(Level.DEBUG_MIN, CLASS_NAME, "generateHTML", e,
							"Error getting mail.baseurl from enrolemail properties file");
		}
		if (uri != null)
			message = Editor.replace(message, "$BASE_URL", uri);
		
		if (locale != null)
			message = Editor.replace(message, "$LOCALE", locale.toString());
		else
			message = Editor.replace(message, "$LOCALE", Locale.US.toString());
		
		// A tenant whose name is null or empty leaves $TENANT_ID untouched.
		String tenantName = getTenantName(tenantDN);
		if (tenantName != null && tenantName.length() > 0)
			message = Editor.replace(message, "$TENANT_ID",
					TENANT_ID_REQUEST_PARAMETER + tenantName);
		if(logonParameters !=null)
		    message = Editor.replace(message, "$LOGON_PARM", logonParameters);
		return message;
	}

	/**
	 * Looks up the directory-system entry for the DN and returns its name. Returns null after
	 * logging when the lookup fails with a communication error or the entry is not found.
	 */
	private static String getTenantName(String tenantDN) {
		DirectorySystemEntity dEntity;
		try {
			DirectorySystemSearch dSearch = new DirectorySystemSearch();
			dEntity = dSearch.lookup(new DistinguishedName(tenantDN));
			
			DirectorySystem dSys = (DirectorySystem) dEntity
					.getDirectoryObject();
			return dSys.getName();
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getTenantName", e,
					"Tenant name not found because of a communication error.");
		} catch (ObjectNotFoundException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "getTenantName", e,
					"Invalid tenant DN, it was not found.");
		}
		return null;
	}

	/*
	 * Get the data directory
	 */
	private static String getDataDir() {
		// Appends workflow_systemprocess between separators, so a data dir of /data gives
		// /data/workflow_systemprocess/ on Unix. Any failure is rethrown as IllegalStateException
		// carrying only the message.
		try {
			String dataDirBase = new String();
			dataDirBase = PropertiesManager.gInstance().findDataDir()
					+ System.getProperty("file.separator")
					+ "workflow_systemprocess"
					+ System.getProperty("file.separator");
			return dataDirBase;
		} catch (Exception e) {
			throw new IllegalStateException(e.getMessage());
		}

	}

	/**
	 * Turns the checked ClassNotFoundException into an error so the method can be used in a static
	 * field initializer.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage());
		}
	}
}
