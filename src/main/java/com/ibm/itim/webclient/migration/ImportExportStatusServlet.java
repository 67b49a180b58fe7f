/*
 * Answers a polling request for the progress of an import, export, profileInstall or
 * lngpackInstall operation by reading a migration manager kept in the HTTP session and turning its
 * status into an iestatus XML fragment, which service passes to toHtml for rendering. Marker
 * attributes in the session (named by COMPLETED, CANCELLED and CANCELLING) carry state from one
 * poll to the next. A finished process is first reported with both refresh flags set, and on the
 * following poll with refreshing off, after clearStatus resets the manager. Without the
 * operationtype or the manager in the session, the process is treated as not alive.
 */
package com.ibm.itim.webclient.migration;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.migration.MigrationProcessInfo;
import com.ibm.itim.apps.ejb.migration.MigrationProcessStatus;
import com.ibm.itim.apps.migration.ExportManager;
import com.ibm.itim.apps.migration.ImportManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that renders the status of a running import or export.
 */
public class ImportExportStatusServlet extends BaseServlet {
	public static final String SERVLET_NAME = "import_export_status_servlet";

	/**
	 * Session attribute names used as markers between polls; only their presence matters, since
	 * the stored value is a bare Object.
	 */
	private static final String COMPLETED = "completed";
	private static final String CANCELLED = "cancelled";
	private static final String CANCELLING = "cancelling";
	/**
	 * Message keys looked up in the Labels bundle for the request locale; the resolved text goes
	 * into statusMessage attributes.
	 */
	private static final String noOfObjectsProcessed = "NOOFOBJECTSPROCESSED";
	private static final String uploadingFile = "UPLOADINGFILE";
	private static final String dataImportInProgress = "DATAIMPORTINPROGRESS";
	private static final String dataImportCancelling = "DATAIMPORTCANCELLING";
	private static final String dataImportCancelled = "DATAIMPORTCANCELLED";
	private static final String dataImportComplete = "DATAIMPORTCOMPLETE";
	private static final String dataImportAborted = "DATAIMPORTABORTED";
	private static final String evaluatingDifferences = "EVALUATINGDIFFERENCES";
	private static final String evaluatingUpdates = "EVALUATINGUPDATES";
	private static final String evaluatedDifferences = "EVALUATEDDIFFERENCES";
	private static final String evaluatedUpdates = "EVALUATEDUPDATES";
	private static final String dataExportInProgress = "DATAEXPORTINPROGRESS";
	private static final String dataExportCancelling = "DATAEXPORTCANCELLING";
	private static final String dataExportCancelled = "DATAEXPORTCANCELLED";
	private static final String dataExportComplete = "DATAEXPORTCOMPLETE";
	private static final String dataExportAborted = "DATAEXPORTABORTED";
	private static final String dataExportServiceAttribute = "DATAEXPORTSERVICEATTRIBUTE";
	private static final String profileInstallInProgress = "PROFILEINSTALLINPROGRESS";
	private static final String profileInstallSuccess = "PROFILEINSTALLSUCCESS";
	private static final String profileInstallAborted = "PROFILEINSTALLABORTED";
	private static final String profileInstallError = "PROFILEINSTALLERROR";
	private static final String lngpackInstallInProgress = "LNGPACKINSTALLINPROGRESS";
	private static final String lngpackInstallSuccess = "LNGPACKINSTALLSUCCESS";
	private static final String lngpackInstallAborted = "LNGPACKINSTALLABORTED";
	private static final String lngpackInstallError = "LNGPACKINSTALLERROR";

	private boolean completed = false;

	/**
	 * Attribute names on the iestatus tag; each is written, with the value true, only when its
	 * flag is true.
	 */
	private static final String refreshparent = "refreshParent";
	private static final String refreshself = "refreshSelf";

	/**
	 * Entry point for all requests: builds the status xml and renders it.
	 * 
	 * @exception javax.servlet.ServletException
	 *                if the request could not be handled
	 * @exception java.io.IOException
	 *                if an input or output error is detected when the servlet
	 *                handles the request
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, IOException {
		// generate the xml string
		String xmlString = createImportExportStatusScreen(req);

		// Rendering
		toHtml(xmlString, req, res);
	}

	/**
	 * Creates the xml string describing the import/export status
	 */
	private String createImportExportStatusScreen(HttpServletRequest req)
			throws ServletException, IOException {
		// getSession(false) does not create a session, so a request without one skips everything
		// and returns an empty string.
		HttpSession thisSession = req.getSession(false);
		String tab = null;
		boolean refreshParent = false;
		boolean refreshSelf = true;
		String operationtype = null;
		Integer count = new Integer(0);
		String uploadingFileName = "";
		StringBuffer sb = new StringBuffer("");

		try {

			if (thisSession != null) {
				// Setting the tab for which status is given
				tab = req.getParameter("tab");
				// Read from the session, not from the request; the values acted on below are
				// difference, update, profileInstall and lngpackInstall, compared
				// case-insensitively.
				operationtype = (String) thisSession
						.getAttribute("operationtype");
				// With no tab parameter the tab is none, which reads the export manager below but
				// renders the import rows.
				if (tab == null) {
					tab = "none";
				}
				MigrationProcessInfo info = null;
				ExportManager emanager = null;
				ImportManager imanager = null;
				boolean processAlive = true;

				if (operationtype == null) {
					// no operation type recorded in the session
					processAlive = false;
				}

				try {

					// Get the info and display the results as per tab
					if (tab != null) {
						// Only Import (any case) uses IMPORTMANAGER; every other tab value,
						// including none, reads exportmanager. A missing manager makes the
						// getStatus call throw, which lands in the catch below.
						if (tab
								.equalsIgnoreCase("Import")) {
							imanager = (ImportManager) thisSession
									.getAttribute("IMPORTMANAGER");
							info = imanager.getStatus();
						} else {
							emanager = (ExportManager) thisSession
									.getAttribute("exportmanager");
							info = emanager.getStatus();
						}
					}
				} catch (Exception e) {
					// Any failure to read the status, including a missing manager, is logged at
					// debug level and treated as a dead process rather than as an error page.
					processAlive = false;
					traceLogger.exception(Level.DEBUG_MIN, this,
							"createImportExportStatusScreen", e, e.getMessage());
				}
				// tab is never null here after defaulting, so only processAlive gates this block,
				// and info has been set whenever processAlive is still true.
				if (tab != null && processAlive) {
					// Taken from the latest status; a request whose process is not alive shows 0.
					count = new Integer(info.getProcessedCount());
					uploadingFileName = (String) thisSession.getAttribute("fileName");

					// Running states keep polling and drop any markers left from an earlier run,
					// so the next finish is seen as new.
					if (info.getStatus().equals(MigrationProcessStatus.PROCESSING)
							|| info.getStatus().equals(MigrationProcessStatus.IDLE)
							|| info.getStatus()
									.equals(MigrationProcessStatus.SUBMITTED)) {
						refreshSelf = true;
						thisSession.removeAttribute(CANCELLED);
						thisSession.removeAttribute(COMPLETED);
						thisSession.removeAttribute(CANCELLING);
					} else if (info.getStatus().equals(
							MigrationProcessStatus.CANCELLING)
							&& thisSession.getAttribute(CANCELLED) == null) {
						// The first poll that sees CANCELLING sets the CANCELLED marker; a later
						// CANCELLING poll finds the marker and falls to the final else, where it
						// is handled like a finished state.
						refreshSelf = true;
						thisSession.setAttribute(CANCELLED, new Object());
						thisSession.removeAttribute(COMPLETED);
					} else if (info.getStatus().equals(
							MigrationProcessStatus.ABORTED)) {
						// if cancel was done first and status was set to
						// completed
						// set parent and self refresh to false
						if (thisSession.getAttribute(COMPLETED) != null) {
							// Second poll after ABORTED: the markers are cleared, refreshing stops
							// and the manager status is reset.
							thisSession.removeAttribute(COMPLETED);
							thisSession.removeAttribute(CANCELLED);
							refreshParent = false;
							refreshSelf = false;
							clearStatus(req, tab);
						} else {
							// First poll after ABORTED: mark it and refresh both frames once.
							thisSession.setAttribute(COMPLETED, new Object());
							thisSession.setAttribute(CANCELLED, new Object());
							thisSession.removeAttribute(CANCELLING);
							refreshParent = true;
							refreshSelf = true;
						}
					} else {
						// Finished states, and CANCELLING seen a second time, use a two-poll
						// handshake. For example, poll 1 sees COMPLETED_SUCCESS with no marker,
						// sets COMPLETED and turns both flags on; poll 2 finds the marker, turns
						// both flags off and calls clearStatus.
						if (thisSession.getAttribute(COMPLETED) != null) {
							refreshParent = false;
							refreshSelf = false;
							clearStatus(req, tab);
						} else {
							refreshParent = true;
							refreshSelf = true;
							thisSession.setAttribute(COMPLETED, new Object());
						}
						// a completed cancellation is marked as cancelled
						if (info.getStatus().equals(MigrationProcessStatus.CANCELLED)
								&& thisSession.getAttribute(COMPLETED) != null) {
							// The COMPLETED marker is always present here, because the branch
							// above either found it or set it.
							thisSession.removeAttribute(CANCELLING);
							thisSession.setAttribute(CANCELLED, new Object());
						}
					}
				}
				// the process is not alive
				if (!processAlive) {
					// For a dead process, the first such poll refreshes both frames and sets the
					// markers, and the next poll finds CANCELLED and stops refreshing. A CANCELLED
					// marker left by cancelling a live process also stops refreshing at once.
					refreshSelf = true;
					refreshParent = true;
					if (thisSession.getAttribute(CANCELLED) == null) {
						thisSession.setAttribute(CANCELLED, new Object());
						thisSession.setAttribute(COMPLETED, new Object());
					} else {
						refreshSelf = false;
						refreshParent = false;
					}
				}
				// get the locale from the request
				Locale locale = getLocale(req);
				I18NMessage labels = new I18NMessage(locale,
						"Labels");
				Tag iestatus = new Tag("iestatus");
				Tag statusRow = new Tag("statusRow");

				// Emits the processed count even when the process is not alive (then 0).
				iestatus.addAttribute("count", count.toString());
				if (refreshSelf) {
					iestatus.addAttribute(refreshself, "true");
				}
				if (refreshParent) {
					iestatus.addAttribute(refreshparent, "true");
				}
				// open the iestatus tag
				sb.append(iestatus.open());
				// if the process is alive
				if (processAlive) {
					// Import rows are written for both the import tab and the default none tab.
					if (tab.equalsIgnoreCase("import")
							|| tab.equalsIgnoreCase("none")) {
						// For these three operation types, a first row shows the uploading-file
						// label followed by the file name held in the session.
						if ((operationtype != null && (operationtype
								.equalsIgnoreCase("difference")
								|| operationtype
										.equalsIgnoreCase("profileInstall") || operationtype
								.equalsIgnoreCase("lngpackInstall")))) {
							String fileLabel = labels.getMessage(uploadingFile);
							statusRow
									.addAttribute(
											"statusMessage",
											new StringBuffer().append(
													fileLabel).append(" ")
													.append(uploadingFileName)
													.toString());
							// open the statusRow tag
							sb.append(statusRow.open());
							// close the statusRow tag
							sb.append(statusRow.close());
						}
						// display the import status
						statusRow = new Tag("statusRow");
						// Stays empty when no branch matches, for example COMPLETED_ERROR for a
						// data import, or COMPLETED_SUCCESS for difference, which then gets its
						// own evaluated row below.
						String importLabel = "";
						if (operationtype != null
								&& operationtype
										.equalsIgnoreCase("profileInstall")) {
							if (info.getStatus().equals(
									MigrationProcessStatus.COMPLETED_SUCCESS)) {
								importLabel = labels
										.getMessage(profileInstallSuccess);
							} else if (info.getStatus().equals(
									MigrationProcessStatus.COMPLETED_ERROR)) {
								importLabel = labels
										.getMessage(profileInstallError);
							} else if (info.getStatus().equals(
									MigrationProcessStatus.ABORTED)) {
								importLabel = labels
										.getMessage(profileInstallAborted);
							} else {
								importLabel = labels
										.getMessage(profileInstallInProgress);
							}
						} else if (operationtype != null
								&& operationtype
										.equalsIgnoreCase("lngpackInstall")) {
							if (info.getStatus().equals(
									MigrationProcessStatus.COMPLETED_SUCCESS)) {
								importLabel = labels
										.getMessage(lngpackInstallSuccess);
							} else if (info.getStatus().equals(
									MigrationProcessStatus.COMPLETED_ERROR)) {
								importLabel = labels
										.getMessage(lngpackInstallError);
							} else if (info.getStatus().equals(
									MigrationProcessStatus.ABORTED)) {
								importLabel = labels
										.getMessage(lngpackInstallAborted);
							} else {
								importLabel = labels
										.getMessage(lngpackInstallInProgress);
							}
						} else {
							if (info.getStatus().equals(
									MigrationProcessStatus.PROCESSING)) {
								importLabel = labels
										.getMessage(dataImportInProgress);
							} else if (info.getStatus().equals(
									MigrationProcessStatus.CANCELLING)) {
								importLabel = labels
										.getMessage(dataImportCancelling);
							} else if (info.getStatus().equals(
									MigrationProcessStatus.CANCELLED)) {
								importLabel = labels
										.getMessage(dataImportCancelled);
							} else if (info.getStatus().equals(
									MigrationProcessStatus.ABORTED)) {
								importLabel = labels
										.getMessage(dataImportAborted);
							} else if (info.getStatus().equals(
									MigrationProcessStatus.COMPLETED_SUCCESS)
									&& operationtype != null
									&& !operationtype
											.equalsIgnoreCase("difference")) {
								importLabel = labels
										.getMessage(dataImportComplete);
							}
							// CANCELLING with both flags off is the second poll of the cancel
							// handshake, so it is shown as cancelled rather than cancelling.
							if (refreshParent == false
									&& refreshSelf == false
									&& info.getStatus().equals(
											MigrationProcessStatus.CANCELLING)) {
								importLabel = labels
										.getMessage(dataImportCancelled);
							}
						}
						statusRow.addAttribute(StatusMessage, importLabel);
						// open the statusRow tag
						sb.append(statusRow.open());
						// close the statusRow tag
						sb.append(statusRow.close());
						// difference and update add a row saying whether evaluation is finished;
						// only COMPLETED_SUCCESS counts as finished, and any other status reads as
						// still evaluating.
						if (operationtype != null
								&& operationtype
										.equalsIgnoreCase("difference")) {
							String differences = null;
							if (info.getStatus().equals(
									MigrationProcessStatus.COMPLETED_SUCCESS)) {
								differences = labels
										.getMessage(evaluatedDifferences);
							} else {
								differences = labels
										.getMessage(evaluatingDifferences);
							}
							statusRow.addAttribute(StatusMessage, differences);
							// open the statusRow tag
							sb.append(statusRow.open());
							// close the statusRow tag
							sb.append(statusRow.close());
						} else if (operationtype != null
								&& operationtype
										.equalsIgnoreCase("update")) {
							String updates = null;
							if (info.getStatus().equals(
									MigrationProcessStatus.COMPLETED_SUCCESS)) {
								updates = labels.getMessage(evaluatedUpdates);
							} else {
								updates = labels.getMessage(evaluatingUpdates);
							}
							statusRow.addAttribute(StatusMessage, updates);
							// open the statusRow tag
							sb.append(statusRow.open());
							// close the statusRow tag
							sb.append(statusRow.close());
						}

					} else if (tab
							.equalsIgnoreCase("export")) {

						// display the export status
						statusRow = new Tag("statusRow");
						String exportLabel = "";
						String serviceattr = "";

						// Export labels follow the same mapping as data import; IDLE, SUBMITTED
						// and COMPLETED_ERROR leave the label empty.
						if (info.getStatus().equals(MigrationProcessStatus.PROCESSING)) {
							exportLabel = labels.getMessage(dataExportInProgress);
						} else if (info.getStatus().equals(MigrationProcessStatus.CANCELLING)) {
							exportLabel = labels.getMessage(dataExportCancelling);
						} else if (info.getStatus().equals(MigrationProcessStatus.CANCELLED)) {
							exportLabel = labels.getMessage(dataExportCancelled);
						} else if (info.getStatus().equals(MigrationProcessStatus.ABORTED)) {
							exportLabel = labels.getMessage(dataExportAborted);
						} else if (info.getStatus().equals(
								MigrationProcessStatus.COMPLETED_SUCCESS)) {
							exportLabel = labels.getMessage(dataExportComplete);
						}
						// Same second-poll rule as for import: a cancel that has been handled is
						// shown as cancelled.
						if (refreshParent == false
								&& refreshSelf == false
								&& info.getStatus().equals(
										MigrationProcessStatus.CANCELLING)) {
							exportLabel = labels
									.getMessage(dataExportCancelled);
						}
						statusRow.addAttribute(StatusMessage, exportLabel);
						// open the statusRow tag
						sb.append(statusRow.open());
						// close the statusRow tag
						sb.append(statusRow.close());

					}
					// The object count row is added for every operation type except the two
					// install types; the label and the count are joined with no separator, so a
					// count of 42 is appended directly after the label text.
					if (operationtype != null
							&& !operationtype
									.equalsIgnoreCase("profileInstall") && !operationtype
									.equalsIgnoreCase("lngpackInstall")) {

						statusRow = new Tag("statusRow");
						String noOfObjLabel = labels
								.getMessage(noOfObjectsProcessed);
						statusRow.addAttribute(StatusMessage, noOfObjLabel
								+ count.toString());
						// open the statusRow tag
						sb.append(statusRow.open());
						// close the statusRow tag
						sb.append(statusRow.close());
					}
				} else {
					// display the aborted message
					String label = labels.getMessage(dataExportAborted);
					// A dead process always shows the export aborted message, whatever the tab.
					statusRow.addAttribute(StatusMessage, label);
					// open the statusRow tag
					sb.append(statusRow.open());
					// close the statusRow tag
					sb.append(statusRow.close());
				}
				// close the iestatus tag
				sb.append(iestatus.close());
			}
		} catch (RemoteException e) {
			// Failures such as those from clearStatus are logged and rethrown as a
			// ServletException that carries only the message.
			StandardExceptionParameters.logException(this, "service", e);
			traceLogger.exception(Level.DEBUG_MIN, this, "service", e, e
					.getMessage());
			throw new ServletException(e.getMessage());
		} catch (ApplicationException e) {
			StandardExceptionParameters.logException(this, "service", e);
			traceLogger.exception(Level.DEBUG_MIN, this, "service", e, e
					.getMessage());
			throw new ServletException(e.getMessage());
		}
		return sb.toString();
	}

	/**
	 * Resets the status of the manager for the tab, chosen by the same Import-or-other rule as the
	 * lookup above; it is called only on the poll that turns refreshing off. It needs an existing
	 * session that holds that manager.
	 */
	private void clearStatus(HttpServletRequest req, String tab)
			throws RemoteException, ApplicationException {
		HttpSession thisSession = req.getSession(false);
		// clear the status of the manager for the tab
		if (tab.equalsIgnoreCase("Import")) {
			ImportManager imanager = (ImportManager) thisSession
					.getAttribute("IMPORTMANAGER");
			imanager.clearStatus();
		} else {
			ExportManager emanager = (ExportManager) thisSession
					.getAttribute("exportmanager");
			emanager.clearStatus();
		}
	}

	/**
	 * Trace logger shared by all instances; exceptions are written to it at DEBUG_MIN.
	 */
	private static PDLogger traceLogger = JLogUtil
			.getTraceLogger(ImportExportStatusServlet.class);

	private static final String IEStatus = "iestatus";
	private static final String StatusRow = "statusRow";
	/**
	 * Attribute name under which each statusRow carries its text.
	 */
	private static final String StatusMessage = "statusMessage";

}
