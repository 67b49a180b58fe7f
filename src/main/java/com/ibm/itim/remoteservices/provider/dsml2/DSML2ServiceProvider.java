/*
 * Add, modify and delete each build a message that carries the naming context and the request id.
 * That message goes to the executor together with the provider information, and the executor's
 * status is returned as is. Suspend, restore and changePassword only build single-value replace
 * changes and go through modify. Search and test open their own connection from the provider
 * properties, which are looked up again on every call. The provider information and the executor
 * are the only state, and both are fixed for the instance's life.
 */
package com.ibm.itim.remoteservices.provider.dsml2;

import com.ibm.dsml2.net.DSML2Connection;
import com.ibm.itim.common.AttributeChangeOperation;
import com.ibm.itim.common.AttributeChanges;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.SearchCriteria;
import com.ibm.itim.remoteservices.provider.SearchResults;
import com.ibm.itim.remoteservices.provider.ServiceProvider;
import com.ibm.itim.remoteservices.provider.ServiceProviderInformation;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;
import java.util.Vector;

/**
 * Reaches a managed resource that speaks DSML v2. Add, modify and delete are sent as one batch
 * request each through MessageExecutor; suspend, restore and password changes are modifies of
 * eraccountstatus (1 suspended, 0 active) and erpassword. A search runs on its own thread and
 * hands its entries over through DSML2SearchResults. The resource's url, principal, credentials
 * and naming context (namingcontexts) come from the service provider properties.
 */
public class DSML2ServiceProvider implements ServiceProvider {

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(DSML2ServiceProvider.class);

	private static final String CLASS_NAME = DSML2ServiceProvider.class.getName();

	/**
	 * Property keys read from the service provider properties by openConnection and
	 * getNamingContext.
	 */
	private static final String URL = "url";

	private static final String PRINCIPAL = "principal";

	private static final String PASSWORD = "credentials";

	private static final String NAMING_CONTEXT = "namingcontexts";

	/**
	 * Set to "1" by suspend and to "0" by restore.
	 */
	private static final String STATUS_ATTR = "eraccountstatus";

	private static final String PASSWORD_ATTR = "erpassword";

	private static final String UTF8 = "UTF-8";

	private final ServiceProviderInformation serviceProviderInfo;

	/**
	 * One executor per provider, used by add, modify and delete, and through modify by the status
	 * and password operations.
	 */
	private final MessageExecutor executor = new MessageExecutor();

	public DSML2ServiceProvider(ServiceProviderInformation serviceProviderInfo) {
		this.serviceProviderInfo = serviceProviderInfo;
	}

	public RequestStatus add(String entityClass, AttributeValues attributes, String requestID) {
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "add", "entityClass: " + entityClass);
		// the password goes as its text, as changePassword and restore send it
		AttributeValue password = attributes.get(PASSWORD_ATTR);
		// A null or empty password is left alone; otherwise it is replaced by a value built from
		// its string form.
		if (password != null && !password.isValueEmpty()) {
			// The new value is put into the caller's AttributeValues itself, so the caller sees
			// the change.
			attributes.put(new AttributeValue(PASSWORD_ATTR, password.getString()));
		}
		return executor.execute(serviceProviderInfo,
				new AddMessage(entityClass, attributes, getNamingContext(), requestID));
	}

	public RequestStatus modify(String entityDN, AttributeChanges attributeChanges, String requestID) {
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "modify", "entityDN: " + entityDN);
		return executor.execute(serviceProviderInfo,
				new ModifyMessage(entityDN, attributeChanges, getNamingContext(), requestID));
	}

	public RequestStatus delete(String entityDN, String requestID) {
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "delete", "entityDN: " + entityDN);
		return executor.execute(serviceProviderInfo,
				new DeleteMessage(entityDN, getNamingContext(), requestID));
	}

	public RequestStatus suspend(String entityDN, String requestID) {
		AttributeChanges changes = new AttributeChanges();
		// The same replace path that restore uses with "0", so the resource sees a suspend as a
		// plain modify.
		changes.add(replace(STATUS_ATTR, "1"));
		return modify(entityDN, changes, requestID);
	}

	public RequestStatus restore(String entityDN, byte[] newPassword, String requestID) {
		AttributeChanges changes = new AttributeChanges();
		changes.add(replace(STATUS_ATTR, "0"));
		try {
			// With no new password only the status changes; the password change is added only when
			// one is given.
			if (newPassword != null) {
				changes.add(replace(PASSWORD_ATTR, new String(newPassword, UTF8)));
			}
		} catch (UnsupportedEncodingException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "restore", e);
			// An encoding failure is returned as a status rather than thrown, like any other
			// request failure.
			return ErrorMessageFormatter.translateProcessingException(
					"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.RUNTIME_EXCEPTION",
					e.getMessage());
		}
		return modify(entityDN, changes, requestID);
	}

	public RequestStatus changePassword(String entityDN, byte[] newPassword, String requestID) {
		AttributeChanges changes = new AttributeChanges();
		try {
			changes.add(replace(PASSWORD_ATTR, new String(newPassword, UTF8)));
		} catch (UnsupportedEncodingException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "changePassword", e);
			return ErrorMessageFormatter.translateProcessingException(
					"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.RUNTIME_EXCEPTION",
					e.getMessage());
		}
		return modify(entityDN, changes, requestID);
	}

	/**
	 * Starts the search on its own thread and returns at once; the results fill in as the
	 * response is read. A failure to connect is reported in the status of empty results.
	 */
	public SearchResults search(SearchCriteria searchCriteria, String requestID) {
		traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "search", String.valueOf(searchCriteria));
		try {
			// The connection is not closed here: it is handed to the SearchMessage, which keeps
			// using it on the search thread after this method returns.
			DSML2Connection connection = openConnection();
			SearchMessage message = new SearchMessage(connection, searchCriteria, getNamingContext(), requestID);
			Thread searchThread = new Thread(message, "DSML2 search " + requestID);
			// A daemon thread, so a search that is still reading does not keep the JVM from
			// exiting.
			searchThread.setDaemon(true);
			searchThread.start();
			// Returned before any entry has arrived; a reader blocks in hasNext until entries or a
			// final status come.
			return message.getSearchResults();
		} catch (IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "search", e);
			// With no connection to close, these results hold only the error status. Marking them
			// finished after the status is set lets hasNext stop waiting.
			DSML2SearchResults results = new DSML2SearchResults(null);
			results.setRequestStatus(ErrorMessageFormatter.translateErrorMessage(
					"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.IOEXCEPTION",
					e.getMessage(), 101));
			results.setFinnished();
			return results;
		} catch (RemoteServicesException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "search", e);
			DSML2SearchResults results = new DSML2SearchResults(null);
			results.setRequestStatus(ErrorMessageFormatter.translateProcessingException(
					"com.ibm.itim.remoteservices.provider.dsml2.ErrorMessageFormatter.RUNTIME_EXCEPTION",
					e.getMessage()));
			results.setFinnished();
			return results;
		}
	}

	public boolean test() throws RemoteServicesException {
		DSML2Connection connection = null;
		try {
			connection = openConnection();
			return new TestMessage().test(connection, getNamingContext());
		} catch (IOException e) {
			traceLogger.exception(Level.DEBUG_MIN, CLASS_NAME, "test", e);
			throw new RemoteServicesException(e.getMessage(), e);
		} finally {
			if (connection != null) {
				connection.close();
			}
		}
	}

	public ServiceProviderInformation getServiceProviderInfo() {
		return serviceProviderInfo;
	}

	/**
	 * Opens a new connection on each call, and the caller is responsible for closing it.
	 */
	private DSML2Connection openConnection() throws IOException {
		Properties properties = serviceProviderInfo.getProperties();
		DSML2Connection connection = new DSML2Connection(properties.getProperty(URL));
		connection.setBasicAuthentication(properties.getProperty(PRINCIPAL), properties.getProperty(PASSWORD));
		connection.openConnection();
		return connection;
	}

	private String getNamingContext() {
		// An unset naming context becomes the empty string rather than null, so the messages
		// always receive a string.
		return serviceProviderInfo.getProperties().getProperty(NAMING_CONTEXT, "");
	}

	/**
	 * Builds a REPLACE change holding exactly one value, so the attribute is left with just that
	 * value on the resource.
	 */
	private static AttributeChangeOperation replace(String name, String value) {
		AttributeChangeOperation operation = new AttributeChangeOperation();
		operation.setModificationAction(AttributeChangeOperation.REPLACE_ACTION);
		Vector data = new Vector(1);
		data.add(new AttributeValue(name, value));
		operation.setChangeData(data);
		return operation;
	}
}
