/*
 * Serves the workflow designer client: the target parameter names one action, the servlet runs the
 * matching helper, and it writes at most one Java-serialized object to the response, either a
 * result or an ErrorObject. Helpers read request parameters through getParam and take the JAAS
 * Subject stored under "subject" in the existing HTTP session. They turn it into an authentication
 * object and call EJBs: the workflow designer manager, the form viewer and the search builder.
 * Both save paths split the request body into a name and process-definition XML, and they check
 * the XTTL templates of manual activities before anything is stored. Participant search keeps the
 * next page number in the session, so searchAndGet must run before searchNextAndGet pages through
 * later results.
 */
package com.ibm.itim.webclient.workflow.designer.servlet;

import com.ibm.dom.wrappers.ParserException;
import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.formViewer.Form;
import com.ibm.itim.apps.ejb.formViewer.FormHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.SearchBuilder;
import com.ibm.itim.apps.ejb.organization.SearchBuilderHome;
import com.ibm.itim.apps.ejb.search.SearchAuthority;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManager;
import com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.common.AttributeValue;
import com.ibm.itim.common.AttributeValues;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.dataservices.model.CompoundDN;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.ModelCommunicationException;
import com.ibm.itim.dataservices.model.ObjectNotFoundException;
import com.ibm.itim.dataservices.model.ObjectProfileOperation;
import com.ibm.itim.dataservices.model.OperationParameter;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.domain.DirectorySystemEntity;
import com.ibm.itim.dataservices.model.domain.DirectorySystemSearch;
import com.ibm.itim.dataservices.model.domain.NotificationTemplate;
import com.ibm.itim.dataservices.model.domain.Role;
import com.ibm.itim.dataservices.model.domain.WorkflowConfiguration;
import com.ibm.itim.dataservices.model.domain.WorkflowConfigurationEntity;
import com.ibm.itim.dataservices.model.workflow.CustomProcess;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.mail.NotificationFactory;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.StandardExceptionParameters;
import com.ibm.itim.util.XMLExceptionUtil;
import com.ibm.itim.webclient.search.SearchRequestFactory;
import com.ibm.itim.webclient.search.SearchUtility;
import com.ibm.itim.webclient.util.BaseServlet;
import com.ibm.itim.webclient.util.NavigationHelper;
import com.ibm.itim.webclient.workflow.designer.ErrorObject;
import com.ibm.itim.webclient.workflow.designer.PassbackConfigValues;
import com.ibm.itim.webclient.workflow.designer.WfInfo;
import com.ibm.itim.workflow.definition.ActivityDefinition;
import com.ibm.itim.workflow.definition.ActivityDefinitionManual;
import com.ibm.itim.workflow.definition.ActivityDefinitionOperation;
import com.ibm.itim.workflow.definition.ActivityTemplate;
import com.ibm.itim.workflow.definition.InvalidDefinitionFormat;
import com.ibm.itim.workflow.definition.Parameter;
import com.ibm.itim.workflow.definition.ProcessDefinition;
import com.ibm.itim.workflow.definition.ProcessDefinitionParser;
import com.ibm.itim.workflow.definition.WorkflowDataSyntax;
import com.ibm.itim.workflow.definition.WorkflowDataSyntaxDefinition;
import com.ibm.itim.workflow.definition.WorkflowExtensions;
import com.ibm.itim.workflow.definition.WorkflowSyntaxDefinitionException;
import com.ibm.itim.workflow.engine.ManualActivityWorkItem;
import com.ibm.itim.workflow.xttl.ManualActivitySegmentFactory;
import com.ibm.itim.xttl.TemplateDocument;
import com.ibm.itim.xttl.TemplateParser;
import com.ibm.itim.xttl.exception.TemplateParseException;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.net.URLDecoder;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class WFXMLDefinitionServlet extends BaseServlet {

	PrintWriter out;
	
	/**
	 * Session attribute key shared by the first participant search, which stores 2 under it, and
	 * by the paging helpers, which read it (defaulting to 1 when it is absent) and advance it
	 * after each page served.
	 */
	private static final String SEARH_NEXT_PAGE_NUM = "searchNextPageNum";

	/**
	 * Property name whose configured file path locates the workflow extensions catalog, which is
	 * loaded for the getWfExtensions target.
	 */
	private static final String WF_EXTENSIONS_PROPERTY = "workflow.extensions";

	/**
	 * Full content type string with charset, used for every response even though the body is a
	 * Java serialization stream rather than XML text.
	 */
	private static final String UTF8 = "application/xml; charset=UTF-8";

	/**
	 * Per-instance trace logger; most debug text below is guarded by isLoggable, so the message
	 * strings are only built when that level is enabled.
	 */
	private PDLogger traceLogger = JLogUtil.getTraceLogger(this);

	/**
	 * Dispatches on the "target" request parameter and writes the serialized
	 * result (or an ErrorObject) to the response stream.
	 */
	public void service(HttpServletRequest req, HttpServletResponse res)
			throws ServletException, java.io.IOException {

		// The content type is set before getOutputStream is called, so it is in place before any
		// bytes are sent.
		res.setContentType(UTF8);
		ObjectOutputStream objOut = null;

		Locale locale = getLocale(req);
		I18NMessage errorMsgs = new I18NMessage(locale, "tmsMessages");
		HttpSession session = req.getSession(false);
		String xmlDefString = null;
		SystemLog systemLog = SystemLog.getInstance();
		systemLog.logError(this, "WFXMLDefinitionServlet - entered service");
		// The permission message is resolved once in the request locale and reused by every
		// authorization-failure branch below.
		String permisionErrorMsg = errorMsgs
				.getMessage("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");

		try {

			// Creating the ObjectOutputStream writes the serialization header straight away, so
			// even requests that end without an object still send a header. The finally block
			// flushes and closes the stream.
			objOut = new ObjectOutputStream(res.getOutputStream());

			// The tenant DN of the signed-in user is passed to the accountSchema and
			// getWorkflowConfig helpers. Several other helpers read a tenantDN request parameter
			// instead.
			UserAuthInfo userAuthInfo = getUserAuthInfo(req);
			String tenantDN = userAuthInfo.getTenantDN();

			String tenantID = userAuthInfo.getTenantID();

			String value = getParam(req, "target");

			if (traceLogger.isLoggable(Level.DEBUG_MAX))
				traceLogger.text(Level.DEBUG_MAX, this, "service()",
						"value = " + value);

			// A missing or blank target ends the request with no object written; the client
			// receives only the stream header.
			if (value == null) {
				return;
			} else if (session == null) {

				// Without an existing session the helpers cannot reach the stored Subject, so a
				// session-timeout ErrorObject flagged as a user error is written instead of
				// dispatching.
				objOut.writeObject(new ErrorObject("sessionTimedOut", true));

			} else if (value.equals("getXML")) {

				// Each target branch catches Exception from its helper and maps it to an
				// ErrorObject. Authorization failures become the localized permission text and
				// AppProcessingException its localized message, both flagged as user errors.
				// Naming, EJB creation, remote and servlet failures are logged as fatal and sent
				// with a fixed label and the flag false.
				try {

					xmlDefString = getXMLString(userAuthInfo, req);
					objOut.writeObject(xmlDefString);

				} catch (Exception e) {

					// The instanceof chain is tested top to bottom, so an exception matching an
					// earlier branch is reported by that branch even if a later one would also
					// match.
					if (e instanceof NamingException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:getXML()", e);
						objOut.writeObject(new ErrorObject(
								"Naming Exception", false));
					} else if (e instanceof CreateException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:getXML()", e);
						objOut.writeObject(new ErrorObject(
								"Create Exception", false));

					} else if (e instanceof EnroleAuthorizationException) {
						objOut.writeObject(new ErrorObject(permisionErrorMsg,
								true));
					} else if (e instanceof AppProcessingException) {
						objOut.writeObject(new ErrorObject(
								((AppProcessingException) e).getMessage(locale),
								true));
					} else if (e instanceof RemoteException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:getXML()", e);
						objOut.writeObject(new ErrorObject("Remote Exception",
								false));

					} else {
						// Any other failure is logged at error level and its raw message is sent;
						// getMessage may be null and is passed on unchanged.
						systemLog.logError(this,
								"WFXMLDefinitionServlet:getXML()", e);
						objOut.writeObject(new ErrorObject(e.getMessage(),
								false));
					}
				}
			} else if (value.equals("saveXML")) {
				try {
					// saveXML returns, as a String, the DN of the process it updated or created.
					xmlDefString = saveXML(userAuthInfo, req);
					objOut.writeObject(xmlDefString);
				} catch (Exception e) {

					if (e instanceof NamingException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:saveXML()", e);
						objOut.writeObject(new ErrorObject(
								"Naming Exception", false));

					} else if (e instanceof CreateException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:saveXML()", e);
						objOut.writeObject(new ErrorObject(
								"Create Exception", false));

					} else if (e instanceof EnroleAuthorizationException) {
						objOut.writeObject(new ErrorObject(permisionErrorMsg,
								true));
					} else if (e instanceof AppProcessingException) {
						objOut.writeObject(new ErrorObject(
								((AppProcessingException) e).getMessage(locale),
								true));
					} else if (e instanceof ApplicationException) {
						// ApplicationException is mapped only in this branch; XTTL validation
						// errors raised by validateXTTL reach the client here as user errors.
						objOut.writeObject(new ErrorObject(
								((ApplicationException) e).getMessage(locale),
								true));
					} else if (e instanceof ServletException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:saveXML()", e);
						objOut.writeObject(new ErrorObject("Servlet Exception",
								false));

					} else if (e instanceof RemoteException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:saveXML()", e);
						objOut.writeObject(new ErrorObject("Remote Exception",
								false));

					} else {
						systemLog.logError(this,
								"WFXMLDefinitionServlet:saveXML()", e);
						objOut.writeObject(new ErrorObject(e.getMessage(),
								false));
					}
				}
			} else if (value.equals("accountSchema")) {

				try {

					// Vector of form field names of the account profile linked to the
					// serviceProfile parameter.
					Vector v = getAccountSchemaAttributes(req, tenantDN);
					objOut.writeObject(v);
				} catch (Exception e) {
					if (e instanceof NamingException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet.getAccountSchemaAttributes",
								e);
						objOut.writeObject(new ErrorObject("NamingException",
								false));
					} else if (e instanceof CreateException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet.getAccountSchemaAttributes()",
								e);
						objOut.writeObject(new ErrorObject("CreateException",
								false));

					} else if (e instanceof EnroleAuthorizationException) {
						objOut.writeObject(new ErrorObject(permisionErrorMsg,
								true));
					} else if (e instanceof AppProcessingException) {
						objOut.writeObject(new ErrorObject(
								((AppProcessingException) e).getMessage(locale),
								true));
					} else if (e instanceof ServletException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet.getAccountSchemaAttributes()",
								e);
						objOut.writeObject(new ErrorObject("ServletException",
								false));

					} else if (e instanceof RemoteException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:getAccountSchemaAttributes()",
								e);
						objOut.writeObject(new ErrorObject("RemoteException",
								false));

					}
				}

			} else if (value.equals("searchAndGet")) {

				try {

					// A null result, which comes from a type other than P or R, is replaced by the
					// string "null"; otherwise an ArrayList of name and DN pairs is sent.
					Object v = searchAndGetParticipants(userAuthInfo, req);

					objOut.writeObject(v == null ? "null" : v);

				} catch (Exception e) {

					if (e instanceof NamingException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:searchAndGetParticipants()",
								e);
						objOut.writeObject(new ErrorObject("NamingException",
								false));
					} else if (e instanceof CreateException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:searchAndGetParticipants()",
								e);
						objOut.writeObject(new ErrorObject("CreateException",
								false));
					} else if (e instanceof EnroleAuthorizationException) {
						objOut.writeObject(new ErrorObject(permisionErrorMsg,
								true));
					} else if (e instanceof AppProcessingException) {
						objOut.writeObject(new ErrorObject(
								((AppProcessingException) e).getMessage(locale),
								true));
					} else if (e instanceof EJBException) {
						// EJB exceptions from the search are flagged as user errors and pass their
						// message straight through without logging.
						objOut.writeObject(new ErrorObject(e.getMessage(), true));
					} else if (e instanceof ServletException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:searchAndGetParticipants()",
								e);
						objOut.writeObject(new ErrorObject("ServletException",
								false));

					} else if (e instanceof RemoteException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:searchAndGetParticipants()",
								e);
						objOut.writeObject(new ErrorObject("RemoteException",
								false));

					}
				}

			} else if (value.equals("searchNextAndGet")) {

				try {
					// Null only when no search authority is found, and then sent as "null"; once
					// past the last page an empty list is sent instead.
					Object v = searchNextAndGetParticipants(userAuthInfo, req);
					objOut.writeObject(v == null ? "null" : v);

				} catch (Exception e) {

					if (e instanceof NamingException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:searchNextAndGetParticipants()",
								e);
						objOut.writeObject(new ErrorObject("NamingException",
								false));
					} else if (e instanceof CreateException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:searchNextAndGetParticipants()",
								e);
						objOut.writeObject(new ErrorObject("CreateException",
								false));
					} else if (e instanceof EnroleAuthorizationException) {
						objOut.writeObject(new ErrorObject(permisionErrorMsg,
								true));
					} else if (e instanceof AppProcessingException) {
						objOut.writeObject(new ErrorObject(
								((AppProcessingException) e).getMessage(locale),
								true));
					} else if (e instanceof EJBException) {
						objOut.writeObject(new ErrorObject(e.getMessage(), true));
					} else if (e instanceof ServletException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:searchNextAndGetParticipants()",
								e);
						objOut.writeObject(new ErrorObject("ServletException",
								false));

					} else if (e instanceof RemoteException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:searchNextAndGetParticipants()",
								e);
						objOut.writeObject(new ErrorObject("RemoteException",
								false));
					}
				}
			} else if (value.equals("getEntityNamesByEntityType")) {
				// get the profile names

				try {

					// Sorted profile class names for the category parameter; for Account the
					// SystemUser classes are merged in before sorting.
					ArrayList v = getEntityNamesByEntityType(userAuthInfo, req);

					objOut.writeObject(v);
				} catch (Exception e) {

					if (e instanceof NamingException) {
						systemLog.logFatal(this, "", e);
						objOut.writeObject(new ErrorObject("NamingException",
								false));
					} else if (e instanceof CreateException) {
						systemLog.logFatal(this, "", e);
						objOut.writeObject(new ErrorObject("CreateException",
								false));

					} else if (e instanceof EnroleAuthorizationException) {
						objOut.writeObject(new ErrorObject(permisionErrorMsg,
								true));
					} else if (e instanceof AppProcessingException) {
						objOut.writeObject(new ErrorObject(
								((AppProcessingException) e).getMessage(locale),
								true));
					} else if (e instanceof ServletException) {

						systemLog.logFatal(this, "", e);
						objOut.writeObject(new ErrorObject("ServletException",
								false));

					} else if (e instanceof RemoteException) {
						systemLog.logFatal(this, "", e);
						objOut.writeObject(new ErrorObject("RemoteException",
								false));

					}

				}

			} else if (value.equals("getAttributes")) {

				try {
					// List of attributes reported by the search builder for the objectProfileName
					// parameter.
					ArrayList v = getAttributes(userAuthInfo, req);

					objOut.writeObject(v);
				} catch (Exception e) {

					if (e instanceof NamingException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:getAttributes()", e);
						objOut.writeObject(new ErrorObject("NamingException",
								false));
					} else if (e instanceof CreateException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:getAttributes()", e);
						objOut.writeObject(new ErrorObject("CreateException",
								false));

					} else if (e instanceof EnroleAuthorizationException) {
						objOut.writeObject(new ErrorObject(permisionErrorMsg,
								true));
					} else if (e instanceof AppProcessingException) {
						objOut.writeObject(new ErrorObject(
								((AppProcessingException) e).getMessage(locale),
								true));
					} else if (e instanceof ServletException) {

						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:getAttributes()", e);
						objOut.writeObject(new ErrorObject("ServletException",
								false));

					} else if (e instanceof RemoteException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:getAttributes()", e);
						objOut.writeObject(new ErrorObject("RemoteException",
								false));

					}

				}
			} else if (value.equals("getSubProcesses")) {
				// get the subflow list

				try {
					// Vector of WfInfo entries for processes that can be chosen as subflows.
					// Errors in this branch are logged under the getAttributes() label.
					Vector v = getSubflows(req);

					objOut.writeObject(v);
				} catch (Exception e) {

					if (e instanceof NamingException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:getAttributes()", e);
						objOut.writeObject(new ErrorObject("NamingException",
								false));
					} else if (e instanceof CreateException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:getAttributes()", e);
						objOut
								.writeObject(new ErrorObject("CreateException",
										false));

					} else if (e instanceof EnroleAuthorizationException) {
						objOut.writeObject(new ErrorObject(permisionErrorMsg,
								true));
					} else if (e instanceof AppProcessingException) {
						objOut.writeObject(new ErrorObject(
								((AppProcessingException) e).getMessage(locale),
								true));
					} else if (e instanceof ServletException) {

						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:getAttributes()", e);
						objOut.writeObject(new ErrorObject("ServletException",
								false));

					} else if (e instanceof RemoteException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:getAttributes()", e);
						objOut.writeObject(new ErrorObject("RemoteException",
								false));

					}
				}
			} else if (value.equals("getFormFieldNamesAndLabels")) {

				try {
					// Map from form field name to label in the request locale, for the
					// serviceProfile parameter.
					HashMap v = getFormFieldNamesAndLabels(req);

					objOut.writeObject(v);
				} catch (Exception e) {

					if (e instanceof NamingException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:getAttributes()", e);
						objOut.writeObject(new ErrorObject("NamingException",
								false));
					} else if (e instanceof CreateException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:getAttributes()", e);
						objOut
								.writeObject(new ErrorObject("CreateException",
										false));

					} else if (e instanceof EnroleAuthorizationException) {
						objOut.writeObject(new ErrorObject(permisionErrorMsg,
								true));
					} else if (e instanceof AppProcessingException) {
						objOut.writeObject(new ErrorObject(
								((AppProcessingException) e).getMessage(locale),
								true));
					} else if (e instanceof ServletException) {

						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:getAttributes()", e);
						objOut.writeObject(new ErrorObject("ServletException",
								false));

					} else if (e instanceof RemoteException) {
						systemLog.logFatal(this,
								"WFXMLDefinitionServlet:getAttributes()", e);
						objOut.writeObject(new ErrorObject("RemoteException",
								false));

					}
				}

			} else if (value.equals("getWfDataSyntax")) {
				// get the supported data syntax names
				try {

					// Hashtable from each visible syntax name to its display label. Any failure is
					// logged and its message returned as a non-user error.
					Hashtable syntaxNames = getSupportedDataSyntaxNames(req);
					objOut.writeObject(syntaxNames);

				} catch (Exception e) {
					systemLog.logError(this, "", e);
					objOut.writeObject(new ErrorObject(e.getMessage(), false));
				}
			} else if (value.equals("getOperations")) {
				// get the operations
				try {

					// Collection of ActivityDefinitionOperation objects, one for each operation
					// that passes the static and Global filters in getOperations.
					Collection operations = getOperations(userAuthInfo, req);
					objOut.writeObject(operations);

				} catch (Exception e) {
					systemLog.logError(this, "", e);
					objOut.writeObject(new ErrorObject(e.getMessage(), false));
				}

			} else if (value.equals("getOpXml")) {
				// get the string for the operation's xml for the viewer
				try {

					// The operation's process definition XML, or the string "null" when the
					// operation has no custom process.
					String opXML = getOperationXML(req);
					objOut.writeObject(opXML);

				} catch (Exception e) {
					systemLog.logError(this, "", e);
					objOut.writeObject(new ErrorObject(e.getMessage(), false));
				}

			} else if (value.equals("getWorkflowConfig")) {

				try {

					// Template texts, escalation limit and notification factory flags for the
					// tenant of the signed-in user.
					PassbackConfigValues pcv = getWorkflowConfig(req, tenantDN);

					objOut.writeObject(pcv);

				} catch (Exception e) {
					// Both directory exceptions carry a localized message, which is sent with the
					// flag false; only the not-found case is logged again here.
					if (e instanceof ObjectNotFoundException) {
						systemLog.logError(this, "", e);
						objOut.writeObject(new ErrorObject(
								((ObjectNotFoundException) e)
										.getMessage(locale), false));
					} else if (e instanceof ModelCommunicationException) {
						objOut.writeObject(new ErrorObject(
								((ModelCommunicationException) e)
										.getMessage(locale), false));
					} else {
						systemLog.logError(this, "", e);
						objOut.writeObject(new ErrorObject(e.getMessage(),
								false));
					}
				}
			} else if (value.equals("saveOperation")) {

				try {

					// The DN string of the saved operation, or "null". Every failure is logged
					// first, and AppProcessingException text is localized; even then the error is
					// not flagged as a user error.
					String wfDN = saveOperation(req);
					objOut.writeObject(wfDN);

				} catch (Exception e) {
					systemLog.logError(this, "", e);
					if (e instanceof AppProcessingException) {
						objOut.writeObject(new ErrorObject(
								((AppProcessingException) e).getMessage(locale),
								false));
					} else {
						objOut.writeObject(new ErrorObject(e.getMessage(),
								false));
					}
				}
			} else if (value.equals("getWfExtensions")) {
				// get the workflow extensions catalog
				try {
					// Only catalog format and I/O errors are caught here; writeStandardException
					// sends them as an XML-encoded message id and tokens instead of plain text.
					WorkflowExtensions workflowExtensions = getWorkflowExtensions();
					objOut.writeObject(workflowExtensions);

				} catch (InvalidDefinitionFormat e) {
					writeStandardException(objOut, locale, e);
				} catch (IOException e) {
					writeStandardException(objOut, locale, e);
				}
			} else if (value.equals("isSystemDefinedOp")) {

				try {

					Boolean isSystemDefinedOp = isSystemDefinedOp(req);
					objOut.writeObject(isSystemDefinedOp);

				} catch (Exception e) {
					systemLog.logError(this, "", e);
					objOut.writeObject(new ErrorObject(e.getMessage(), false));
				}
			} else if (value.equals("getSubProcessesName")) {
				
				try {
					// A process that cannot be found yields a null name, which is written as a
					// null reference.
					String subflowName = getSubFlowName(req);
					objOut.writeObject(subflowName);
				} catch (Exception e) {
					systemLog.logError(this, "", e);
					objOut.writeObject(new ErrorObject(e.getMessage(),
							false));
				}
			} else if (value.equals("getCacheTimeout")) {
				try {
					String profileCacheTimeout = PropertiesManager
							.gInstance().getProperty("enrole",
									"enrole.profile.timeout");
					// When the enrole.profile.timeout property is absent the client receives the
					// string "0"; otherwise the raw property text is sent unparsed.
					if (profileCacheTimeout == null) {
						profileCacheTimeout = "0";
					}
					objOut.writeObject(profileCacheTimeout);
				} catch (Exception e) {
					systemLog.logError(this, "", e);
					objOut.writeObject(new ErrorObject(e.getMessage(),
							false));
				}
			}
			else if (value.equals("isNewOperation")) {
				// returns whether the current operation is new or not
				try {
					boolean isNewOp = isNewOperation(req);
					// The primitive result is boxed because only objects can be written to the
					// stream.
					objOut.writeObject(new Boolean(isNewOp));
				} catch(Exception e) {
					systemLog.logError(this, "", e);
					objOut.writeObject(new ErrorObject(e.getMessage(), false));
				}
			}
		} finally {

			// This runs after every branch, including the early return and any exception thrown
			// out of a branch, so the stream is always flushed and closed once created.
			if (objOut != null) {
				objOut.flush();
				objOut.close();
			}
		}
	}
	
	/**
	 * Asks the designer manager whether the named operation is new for the given entity type and
	 * entity, within the tenant taken from the tenantDN request parameter. Requires an existing
	 * session holding the Subject under "subject".
	 */
	private boolean isNewOperation(HttpServletRequest req) throws Exception {
		
		String tenantDN = getParam(req, "tenantDN");
		String entityTypeName = getParam(req, "entityTypeName");
		String entityName = getParam(req, "entityName");
		String opName = getParam(req, "opName");
		
		HttpSession session = req.getSession(false);
		Subject subject = (Subject) session.getAttribute("subject");
		AuthenticationObject signedToken = AuthenticationObjectExtractor
		.getAuthenticationObject(subject);
		
		return this.getWfManager().isNewOperation(signedToken, new DistinguishedName(tenantDN), opName, entityTypeName, entityName);
	}
	
	/**
	 * Logs the exception's localized message, then sends an ErrorObject whose text is the message
	 * id and tokens encoded by XMLExceptionUtil, flagged as a system error. If that write fails,
	 * the message of the write failure is logged together with the original exception and nothing
	 * else is sent, so the method never throws.
	 */
	private void writeStandardException(ObjectOutputStream objOut,
			Locale locale, Exception e) {
		I18NMessage errorMsgs = new I18NMessage(locale, "tmsMessages");
		StandardExceptionParameters params = new StandardExceptionParameters(e);
		SystemLog.getInstance().logError(
				this,
				errorMsgs.getMessage(params.getMessageId(),
						params.getTokens()), e);

		try {
			objOut.writeObject(new ErrorObject(XMLExceptionUtil.toXML(params
					.getMessageId(), params.getTokens()), false));
		} catch (IOException nested) {
			StandardExceptionParameters nestedParams = new StandardExceptionParameters(
					nested);
			SystemLog.getInstance().logError(
					this,
					errorMsgs.getMessage(nestedParams.getMessageId(),
							nestedParams.getTokens()), e);
		}
	}
	
	/**
	 * Builds the syntax-name-to-label table from the WorkflowDataSyntax singleton, looking labels
	 * up in the Labels bundle for the request locale.
	 */
	private Hashtable getSupportedDataSyntaxNames(HttpServletRequest req)
			throws WorkflowSyntaxDefinitionException {
		WorkflowDataSyntax dataSyntax = WorkflowDataSyntax
				.getInstance();
		Collection syntaxNames = dataSyntax.getSupportedSyntaxNames();
		Locale locale = getLocale(req);
		I18NMessage labels = new I18NMessage(locale, "Labels");
		Hashtable dataSyntaxHT = new Hashtable(syntaxNames.size());

		Iterator i = syntaxNames.iterator();
		while (i.hasNext()) {
			String syntaxName = (String) i.next();
			WorkflowDataSyntaxDefinition def = dataSyntax.getSyntax(syntaxName);

			// Syntaxes that are not visible are left out of the table entirely.
			if (def.isVisible()) {
				String labelKey = def.getLabel();
				String label = labels.getMessage(labelKey);

				// A lookup that gives back the key itself is treated as having no label. For
				// example, a definition whose label key "x.label" has no entry in Labels maps its
				// syntax name to itself.
				if (label.equals(labelKey))
					label = syntaxName;

				dataSyntaxHT.put(syntaxName, label);
			}
		}

		return dataSyntaxHT;
	}
	
	/**
	 * Loads the workflow extensions catalog.
	 * 
	 * <p>
	 * Returns a {@link WorkflowExtensions} object that represents the extensions
	 * catalog parsed from the file given by the
	 * <code>workflow.extensions</code> property.
	 * 
	 * @return the workflow extensions catalog object
	 * @throws InvalidDefinitionFormat
	 *             if the format of the extensions catalog is not valid
	 * @throws IOException
	 *             if an error occurs reading the extensions catalog file
	 */
	private WorkflowExtensions getWorkflowExtensions()
			throws InvalidDefinitionFormat, IOException {
		// The path comes from PropertiesManager; if the file is missing, FileReader throws
		// FileNotFoundException, an IOException that service catches.
		String catalogFilePath = PropertiesManager.gInstance()
				.getPropertyFilePath(WF_EXTENSIONS_PROPERTY);
		FileReader reader = new FileReader(catalogFilePath);

		try {
			return WorkflowExtensions.load(reader);
		} finally {
			// The reader is closed even when WorkflowExtensions.load throws.
			reader.close();
		}
	}

	/**
	 * Fetches the stored custom process named by the customProcessDN parameter and returns its raw
	 * process-definition XML. The lookup uses the token extracted from the session Subject, not
	 * the userAuthInfo argument.
	 */
	private String getXMLString(UserAuthInfo userAuthInfo,
			HttpServletRequest req) throws Exception {

		String xmlString = null;
		String customProcessInfoDN = null;
		CustomProcess customProcess = null;

		customProcessInfoDN = getParam(req, "customProcessDN");

		WfDesignerManager wfDesignerManager = getWfManager();
		HttpSession session = req.getSession(false);
		Subject subject = (Subject) session.getAttribute("subject");
		AuthenticationObject signedToken = AuthenticationObjectExtractor
				.getAuthenticationObject(subject);

		customProcess = wfDesignerManager.getWfDef(signedToken,
				new DistinguishedName(customProcessInfoDN));

		xmlString = customProcess.getProcessDefinition();

		return xmlString;
	}

	/**
	 * Looks up the custom process attached to an operation, identified by tenant, operation name,
	 * entity type and entity name from the request parameters.
	 */
	private String getOperationXML(HttpServletRequest req) throws Exception {

		UserAuthInfo userAuthInfo = getUserAuthInfo(req);

		String tenantDN = getParam(req, "tenantDN");
		String opName = getParam(req, "opName");
		String entityTypeName = getParam(req, "entityTypeName");
		String entityName = getParam(req, "entityName");
		
		WfDesignerManager wfDesignerManager = getWfManager();
		HttpSession session = req.getSession(false);
		Subject subject = (Subject) session.getAttribute("subject");
		AuthenticationObject signedToken = AuthenticationObjectExtractor
				.getAuthenticationObject(subject);

		CustomProcess opCP = wfDesignerManager.getOperationCustomProcess(
				signedToken, new DistinguishedName(tenantDN), opName, entityTypeName, entityName);
		
		String opXML = null;
		// The literal string "null" stands for "no custom process", matching how service reports
		// null search results.
		if (opCP == null)
			opXML = "null";
		else
			opXML = opCP.getProcessDefinition();

		return opXML;
	}

	/**
	 * Follows the chain from tenant DN to directory system entity, to workflow configuration
	 * entity, to its notification templates. It picks the template named by xttlTemplateName, then
	 * adds the escalation period and whether the two notification factories are configured.
	 */
	private PassbackConfigValues getWorkflowConfig(HttpServletRequest req,
			String tenantDN) throws Exception {

		String templateName = getParam(req, "xttlTemplateName");

		Collection templates = null;
		String templateString = null;
		DirectorySystemEntity dirSystemEntity = null;
		WorkflowConfigurationEntity wfConfigEntity = null;
		NotificationTemplate requestedTemplate = null;
		PassbackConfigValues returnValues = new PassbackConfigValues();

		dirSystemEntity = getDirSystemEntity(tenantDN);

		if (traceLogger.isLoggable(Level.DEBUG_MID))
			traceLogger.text(Level.DEBUG_MID, this, "getWorkflowConfig()",
					"tenantDN = " + tenantDN + " dirSystemEntity = "
							+ dirSystemEntity);

		wfConfigEntity = getWfConfigurationEntity(dirSystemEntity, tenantDN);

		templates = wfConfigEntity.getNotificationTemplates();

		// getRequestedTemplate returns null when no name matches exactly, so a template with that
		// name must exist for the getter calls that follow.
		requestedTemplate = getRequestedTemplate(templates, templateName);

		String subjectValue = requestedTemplate.getSubject();
		String textValue = requestedTemplate.getTextBody();
		String htmlValue = requestedTemplate.getHTMLBody();

		returnValues.setSubject(subjectValue);
		returnValues.setTextBody(textValue);
		returnValues.setHtmlBody(htmlValue);

		WorkflowConfiguration wfConfig = wfConfigEntity.getConfiguration();
		// The escalation period is copied as a long with no unit conversion.
		long escLimit = wfConfig.getEscalationPeriod();
		returnValues.setEscalationLimit(escLimit);

		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "getWorkflowConfig()",
					"Escalation Limit = " + returnValues.getEscalationLimit());

		NotificationFactory nf = ManualActivityWorkItem
				.getNotificationFactory("enrole.workflow.notification.pendingwork");

		// The RFI/approval flag is set only when a notification factory is configured for pending
		// work.
		if (nf != null) {
			returnValues.setRfiApprovalFactoryEnabled(true);
		} else {
			returnValues.setRfiApprovalFactoryEnabled(false);
		}

		// do the work order
		nf = null;
		nf = ManualActivityWorkItem
				.getNotificationFactory("enrole.workflow.notification.workorder");

		// Same check for the work-order factory; the two flags are independent.
		if (nf != null) {
			returnValues.setWorkOrderFactoryEnabled(true);
		} else {
			returnValues.setWorkOrderFactoryEnabled(false);
		}

		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(
					Level.DEBUG_MAX,
					this,
					"getWorkflowConfig()",
					"RfiApprovalFactoryEnabled = "
							+ returnValues.isRfiApprovalFactoryEnabled()
							+ "  WorkOrderFactoryEnabled = "
							+ returnValues.isWorkOrderFactoryEnabled());

		return returnValues;

	}

	/**
	 * Looks up the directory system entity at the tenant DN. Not-found and communication failures
	 * are traced, written to the system log under message keys, and rethrown unchanged, so service
	 * can still send their localized text.
	 */
	private DirectorySystemEntity getDirSystemEntity(String tenantDN)
			throws ObjectNotFoundException, ModelCommunicationException {
		DirectorySystemSearch dirSysSearch = new DirectorySystemSearch();

		Collection entities = null;
		HashSet profilesWithConfig = new HashSet();
		DirectorySystemEntity dirSystemEntity = null;

		try {
			String currTenant = "";
			DistinguishedName dn = null;

			traceLogger.text(Level.DEBUG_MAX, this, "getDirSystemEntity()",
					"Inside new getDirSystemEntity()");

			dn = new DistinguishedName(tenantDN);
			dirSystemEntity = dirSysSearch.lookup(dn);
			return dirSystemEntity;
		} catch (ObjectNotFoundException e) {
			if (traceLogger.isLoggable(Level.DEBUG_MIN))
				traceLogger.exception(Level.DEBUG_MIN, this,
						"getDirSystemEntity()", e,
						"Unable to find configuration in ldap for tenant:  "
								+ tenantDN + ".");

			Object[] msgParams = { tenantDN };
			SystemLog
					.getInstance()
					.logError(
							this,
							"getDirSystemEntity()",
							"com.ibm.itim.webclient.workflow.designer.servlet.ERROR_FINDING_DIRECTORYSYSTEMENTITY",
							msgParams);

			throw e;

		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, this,
					"getDirSystemEntity()", e,
					"Unable to reach to the LDAP server.");

			SystemLog
					.getInstance()
					.logError(
							this,
							"getDirSystemEntity()",
							"com.ibm.itim.webclient.workflow.designer.servlet.ERROR_REACHING_LDAP");

			throw e;

		}

	}

	/**
	 * Reads the workflow configuration entity from the directory system entity. Lookup failures
	 * are logged and rethrown the same way as in getDirSystemEntity.
	 */
	private WorkflowConfigurationEntity getWfConfigurationEntity(
			DirectorySystemEntity dirSystemEntity, String tenantDN)
			throws ObjectNotFoundException, ModelCommunicationException {

		WorkflowConfigurationEntity wfce = null;

		try {

			wfce = dirSystemEntity.getWorkflowConfigurationEntity();
			return wfce;
		} catch (ObjectNotFoundException e) {
			if (traceLogger.isLoggable(Level.DEBUG_MIN))
				traceLogger.exception(Level.DEBUG_MIN, this,
						"getWfConfigruationEntity()", e,
						"Unable to find configuration in ldap for tenant:  "
								+ tenantDN + ".");

			Object[] msgParams = { tenantDN };
			SystemLog
					.getInstance()
					.logError(
							this,
							"getWfConfigruationEntity()",
							"com.ibm.itim.webclient.workflow.designer.servlet.ERROR_FINDING_DIRECTORYSYSTEMENTITY",
							msgParams);

			throw e;
		} catch (ModelCommunicationException e) {
			traceLogger.exception(Level.DEBUG_MIN, this,
					"getWfConfigurationEntity()", e,
					"Unable to reach to the LDAP server.");

			SystemLog
					.getInstance()
					.logError(
							this,
							"getWfConfigurationEntity()",
							"com.ibm.itim.webclient.workflow.designer.servlet.ERROR_REACHING_LDAP");

			throw e;

		}

	}

	/**
	 * Returns the first template whose name equals templateName exactly (case-sensitive), or null
	 * when none matches, including when templateName is null.
	 */
	private NotificationTemplate getRequestedTemplate(Collection templates,
			String templateName) {

		if (traceLogger.isLoggable(Level.DEBUG_MID))
			traceLogger.text(Level.DEBUG_MID, this, "getRequestedTemplate()",
					"templateName =  " + templateName);

		Iterator i = templates.iterator();
		while (i.hasNext()) {
			NotificationTemplate nt = (NotificationTemplate) i.next();

			if (nt.getName().equals(templateName)) {
				return nt;
			}
		}
		return null;

	}

	/**
	 * Saves an operation's workflow definition for the tenant, entity type and entity given as
	 * request parameters. The request body carries the operation name and the XML.
	 */
	private String saveOperation(HttpServletRequest req) throws Exception {

		String tenantDN = getParam(req, "tenantDN");
		String entityTypeName = getParam(req, "entityTypeName");
		String entityName = getParam(req, "entityName");
		String requestBody = readRequestBody(req);
		// The body has the form name, then the marker tivoli_360, then the XML. For
		// "MyOptivoli_360<process/>", indexOf gives 4, so the name is "MyOp" and the XML starts at
		// 4 + 10 = 14. A body without the marker makes substring throw
		// StringIndexOutOfBoundsException.
		int i = requestBody.indexOf("tivoli_360");
		String operationName = requestBody.substring(0, i);
		String xmlString = requestBody.substring(i + "tivoli_360".length());

		// do validation
		validateXTTL(xmlString, req);

		// Validation has already run before the manager is created, so an invalid template aborts
		// the save with nothing stored.
		WfDesignerManager wfDesignerManager = this.getWfManager();
		HttpSession session = req.getSession(false);
		Subject subject = (Subject) session.getAttribute("subject");
		AuthenticationObject signedToken = AuthenticationObjectExtractor
				.getAuthenticationObject(subject);
		// A null DN from the manager is sent as the string "null".
		DistinguishedName operationDN = wfDesignerManager.saveOperation(
				signedToken, new DistinguishedName(tenantDN), operationName,
				xmlString, entityTypeName, entityName);

		return (operationDN == null) ? "null" : operationDN.toString();

	}

	/**
	 * Reports whether the named operation is marked as system defined; an operation that cannot be
	 * found counts as not system defined.
	 */
	private Boolean isSystemDefinedOp(HttpServletRequest req) throws Exception {
		String opName = getParam(req, "opName");
		String tenantDN = getParam(req, "tenantDN");
		String entityTypeName = getParam(req, "entityTypeName");
		String entityName = getParam(req, "entityName");
		WfDesignerManager wfDesignerManager = getWfManager();
		HttpSession session = req.getSession(false);
		Subject subject = (Subject) session.getAttribute("subject");
		AuthenticationObject signedToken = AuthenticationObjectExtractor
				.getAuthenticationObject(subject);
		com.ibm.itim.dataservices.model.ObjectProfileOperation op = wfDesignerManager.getOperation(signedToken, new DistinguishedName(tenantDN), opName, entityTypeName, entityName);

		if(op == null) {
			return Boolean.FALSE;
		}
		
		boolean isSystem = op.isSystem();
		
		return isSystem ? Boolean.TRUE : Boolean.FALSE;
	}

    
	/**
	 * Creates or updates a workflow definition from the request body, which has the same name,
	 * tivoli_360, XML layout as in saveOperation. Returns the DN of the stored process.
	 */
	private String saveXML(UserAuthInfo userAuthInfo, HttpServletRequest req)
			throws Exception {

		String result = null;
		CustomProcess customProcess = null;
		HttpSession session = req.getSession(false);
		String customProcessDN = getParam(req, "customProcessDN");
		String serviceProfileName = getParam(req, "serviceProfileName");

		String requestBody = readRequestBody(req);
		// The same marker split as saveOperation: text before tivoli_360 is the workflow name,
		// text after it is the definition XML.
		int i = requestBody.indexOf("tivoli_360");
		String workflowName = requestBody.substring(0, i);
		String xmlString = requestBody.substring(i + "tivoli_360".length());
		
		// do validation
		validateXTTL(xmlString, req);
		
		// Reached only after validateXTTL accepts every manual activity's templates.
		WfDesignerManager wfDesignerManager = getWfManager();
		Subject subject = (Subject) session.getAttribute("subject");
		AuthenticationObject signedToken = AuthenticationObjectExtractor
				.getAuthenticationObject(subject);

		// A missing parameter and the literal "null" both take the create path; any other value is
		// treated as the DN of an existing process.
		if ((customProcessDN != null) && (!customProcessDN.equals("null"))) {
			// already exists
			customProcess = wfDesignerManager.getWfDef(signedToken,
					new DistinguishedName(customProcessDN));
			// Only the definition is replaced; the stored process keeps its name and service
			// profile even if the body carried a different name.
			customProcess.setProcessDefinition(xmlString);

			wfDesignerManager.modifyWfDef(signedToken, customProcess);
			result = customProcessDN;
		} else {

			// A new process gets three attributes: the name from the body, the serviceProfileName
			// parameter and the definition XML.
			AttributeValues atts = new AttributeValues();
			atts.put(new AttributeValue(
					CustomProcess.CUSTOM_PROCESS_ATTR_NAME, workflowName));
			atts.put(new AttributeValue(
					CustomProcess.CUSTOM_PROCESS_ATTR_SERVICE_PROFILE,
					serviceProfileName));
			atts.put(new AttributeValue(
					CustomProcess.CUSTOM_PROCESS_ATTR_DEFINITION, xmlString));
			customProcess = new CustomProcess(atts);
			// The parent location comes from WfServletUtil.getCompoundDN(req); the returned
			// process carries the DN assigned on creation, which becomes the result.
			customProcess = wfDesignerManager.addWfDef(signedToken, WfServletUtil
					.getCompoundDN(req), customProcess);
			result = customProcess.getDistinguishedName().getAsString();

		}

		return result;
	}

	/**
	 * Gets the form field names of the account profile of a service profile.
	 * @param req HttpServletRequest
	 * @param tenantDN tenantDN
	 * @return vector containing the form field names
	 * @throws Exception Exception thrown
	 */
	private Vector getAccountSchemaAttributes(HttpServletRequest req,
			String tenantDN) throws Exception {
		// get the accounts attributes in the service profile

		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		String serviceProfileName = getParam(req, "serviceProfile");
		HttpSession session = req.getSession(false);
		Subject subject = (Subject) session.getAttribute("subject");
		AuthenticationObject signedToken = AuthenticationObjectExtractor
				.getAuthenticationObject(subject);
		// The service profile is mapped to its account profile name through the designer manager;
		// form field names are then fetched for that account profile.
		String accountProfileName = this.getWfManager()
				.getAccountProfileName(signedToken, serviceProfileName);

		// The FormHome class is loaded on first use into the static formHomeClass field and reused
		// by later lookups.
		FormHome formHome = (FormHome) EJBFactory.getHome(
				"enroleejb.FormHome",
				(formHomeClass == null) ? (formHomeClass = classForName("com.ibm.itim.apps.ejb.formViewer.FormHome"))
						: formHomeClass);
		Form form = formHome.create();
		Vector formFields = (Vector) form.getFormFieldNames(signedToken,
				accountProfileName);
		// Removing the form bean is best effort: any Throwable is ignored, so the fetched list is
		// still returned.
		try {
			form.remove();
		} catch (Throwable t) {
			// ignored
		}
		return formFields;

	}

	/**
	 * Follows the same pattern as getAccountSchemaAttributes, but it queries with the service
	 * profile name directly and passes the request locale, so the labels come back localized.
	 */
	private HashMap getFormFieldNamesAndLabels(HttpServletRequest req)
			throws Exception {
		// get the form field names and labels of the service profile

		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		String serviceProfileName = getParam(req, "serviceProfile");

		Locale locale = getLocale(req);
		FormHome formHome = (FormHome) EJBFactory.getHome(
				"enroleejb.FormHome",
				(formHomeClass == null) ? (formHomeClass = classForName("com.ibm.itim.apps.ejb.formViewer.FormHome"))
						: formHomeClass);
		Form form = formHome.create();

		HttpSession session = req.getSession(false);
		Subject subject = (Subject) session.getAttribute("subject");
		AuthenticationObject signedToken = AuthenticationObjectExtractor
				.getAuthenticationObject(subject);

		HashMap formFieldNamesAndLabels = (HashMap) form
				.getFormFieldNamesAndLabels(signedToken, serviceProfileName,
						locale);
		try {
			form.remove();
		} catch (Throwable t) {
			// ignored
		}
		return formFieldNamesAndLabels;

	}

	/**
	 * Search and returns the participants which match the search criteria.
	 */
	private ArrayList searchAndGetParticipants(UserAuthInfo userAuthInfo,
			HttpServletRequest req) throws Exception {

		// Runs the search and sets the next page number on the session
		// to 2 for subsequent searchNext calls.

		HttpSession session = req.getSession(false);

		// The type parameter selects the search, P for persons and R for roles. It must be
		// present, because a missing value makes getParam return null and equals throw
		// NullPointerException.
		String type = getParam(req, "type");

		String activityProfileName = getParam(req, "objectProfileName");

		String searchCriteria = getParam(req, "filter");
		// forWorkOrder must also be present; only the exact text "true" switches to the work-order
		// person search.
		boolean forWorkOrder = getParam(req, "forWorkOrder").equals("true");

		// System administrators search the whole tenant; other users are limited to the
		// organization selected in navigation, which is appended to the tenant DN in the compound
		// search context.
		String orgDN = isSystemAdmin(req) ? null
				: NavigationHelper.getSelectedOrganization(req);

		String category = "";
		if (type.equals("R"))
			category = "Role";

		DistinguishedName tenantDN = new DistinguishedName(userAuthInfo
				.getTenantDN());

		// Establish the logical bounds of the request:
		CompoundDN searchContext = new CompoundDN(tenantDN);
		if (orgDN != null)
			searchContext.append(new DistinguishedName(orgDN));

		SearchAuthority searchAuthority = SearchUtility.getSearchAuthority(req);
		Collection directoryObjCol = null;

		Subject subject = (Subject) session.getAttribute("subject");
        PlatformPrincipal principal = PlatformPrincipal.getPrincipal(subject);
        // Both search kinds run with the authentication object of the session's platform
        // principal.
        AuthenticationObject authObj = principal.getAuthenticationObject();
		if (type.equals("P")) // search persons
		{
			// The manager receives the authority's handle; searchNextAndGetParticipants later
			// pages through this same search authority.
			SearchUtility.putBeanHandle(req, searchAuthority);

			if (!forWorkOrder)
				directoryObjCol = this.getWfManager().getSysUserPersonByFilter(
						authObj, searchContext, searchCriteria, searchAuthority
								.getHandle());
			else
				directoryObjCol = this.getWfManager()
						.getWorkOrderPersonByFilter(authObj, searchContext,
								searchCriteria, searchAuthority.getHandle());

		} else if (type.equals("R")) // search roles
		{
			// These request attributes are read by SearchRequestFactory; the filter, subtree scope
			// and logical context are then set explicitly on the request it creates.
			req.setAttribute("category", "Role");
			req.setAttribute("attribute", Role.ROLE_ATTR_NAME);
			req.setAttribute("orgSubTreeSearch", "true");
			req.setAttribute("scope", "true");
			SearchRequest searchRequest = new SearchRequestFactory()
					.create(req);
			searchRequest.setFilter(searchCriteria);
			searchRequest.setScope(SearchParameters.SUBTREE_SCOPE);
			searchRequest.setLogicalContext(searchContext);

			// The role search request is kept in the session under "searchRequest".
			session.setAttribute("searchRequest", searchRequest);

			// Synchronizing on the authority keeps concurrent requests that share it from running
			// searches on it at the same time.
			synchronized (searchAuthority) {
				DistinguishedName authenticationDN = new DistinguishedName(userAuthInfo
						.getUserDN());
				
				
				directoryObjCol = searchAuthority
						.search(authObj, searchRequest);
			}
		}

		// then set the next page number to 2 on the session
		session.setAttribute(SEARH_NEXT_PAGE_NUM, String.valueOf(2));
		// For a type other than P or R the collection stays null, and the conversion then returns
		// null; the page counter is reset to 2 in every case.
		ArrayList results = convertDirValObjColToParticipantArrayList(directoryObjCol);

		return results;
	}

	/**
	 * Returns the next page of the search held by the session's search authority and advances the
	 * stored page number.
	 */
	private ArrayList searchNextAndGetParticipants(UserAuthInfo userAuthInfo,
			HttpServletRequest req) throws Exception {

		String type = getParam(req, "type");
		SearchAuthority searchAuthority = com.ibm.itim.webclient.search.SearchUtility
				.getSearchAuthority(req);
		// Without a search authority there is nothing to page through, and service sends "null".
		if (searchAuthority == null)
			return null;

		ArrayList results = new ArrayList();

		int nextPageNum = getSearchNextPageNum(req);

		Subject subject = (Subject) req.getSession(false).getAttribute("subject");
		PlatformPrincipal principal = PlatformPrincipal.getPrincipal(subject);
		AuthenticationObject authObj = principal.getAuthenticationObject();

		Integer totalPageCt = searchAuthority.getPageCount(authObj);
		int totalPageCount = totalPageCt.intValue();

		// With 3 pages and a stored value of 2, page 2 is returned and 3 is stored; the next call
		// returns page 3 and stores 4; after that 4 > 3, so an empty list comes back and the
		// stored value stays 4.
		if (nextPageNum <= totalPageCount) {
			Collection directoryObjCol = searchAuthority.getPage(authObj,
					new Integer(nextPageNum));
			results = convertDirValObjColToParticipantArrayList(directoryObjCol);
			nextPageNum++;

			setSearchNextPageNum(req, nextPageNum);
		}
		return results;
	}

	/**
	 * Converts Collection of DirectoryValueObject's to ArrayList of person
	 * names and DNs.
	 */
	private ArrayList convertDirValObjColToParticipantArrayList(
			Collection directoryValObjCol) {
		// Turns each directory object into a two-element String array of name and DN string; a
		// null input gives null, and an empty one gives an empty list.
		if (directoryValObjCol == null)
			return null;

		ArrayList participantArrayList = new ArrayList();
		Iterator i = null;
		DirectoryObject dirValObj = null;
		String participantName = null;
		String participantDN = null;

		i = directoryValObjCol.iterator();
		while (i.hasNext()) {
			// Every element must be a DirectoryObject, otherwise the cast throws
			// ClassCastException.
			dirValObj = (DirectoryObject) i.next();
			participantName = dirValObj.getName();
			participantDN = dirValObj.getDistinguishedName().getAsString();
			participantArrayList.add(new String[] { participantName,
					participantDN });
		}
		return participantArrayList;
	}

	/**
	 * Reads the stored next page number, giving 1 when none has been stored.
	 */
	private int getSearchNextPageNum(HttpServletRequest req) {

		HttpSession session = req.getSession(false);

		// Get the page number
		String nextPageNumStr = (String) session
				.getAttribute(SEARH_NEXT_PAGE_NUM);

		if (nextPageNumStr == null)
			return 1; // The first page to display

		// The stored value is trimmed before parsing; text that is not a number throws
		// NumberFormatException.
		int nextPageNum = Integer.parseInt(nextPageNumStr.trim());

		return nextPageNum;
	}

	/**
	 * Stores the page number as a String, the form getSearchNextPageNum parses.
	 */
	private void setSearchNextPageNum(HttpServletRequest req, int nextPageNum) {
		HttpSession session = req.getSession(false);

		String nextPageNumStr = String.valueOf(nextPageNum);
		session.setAttribute(SEARH_NEXT_PAGE_NUM, nextPageNumStr);
	}

	/**
	 * Gets the participant name, the value of the first RDN of the DN.
	 */
	private String getParticipantName(String directoryValObjDN) throws Exception {
		// Splits on both '=' and ','; for "cn=admin,o=org" the tokens are "cn" and "admin", giving
		// "admin". A DN with fewer than two tokens throws NoSuchElementException.
		StringTokenizer st = new StringTokenizer(directoryValObjDN, "=,");
		st.nextToken(); // Skip the attribute name
		return st.nextToken(); // User name
	}

	/**
	 * Retrieves list of profile names for the specified category.
	 * 
	 * @param userAuthInfo
	 *            the user authentication info
	 * @param req
	 *            the HttpServletRequest
	 * @return list of profile name for the specified category.
	 */
	private ArrayList getEntityNamesByEntityType(
			UserAuthInfo userAuthInfo, HttpServletRequest req)
			throws Exception {
   		// The category parameter must be present, because equalsIgnoreCase is called on it below.
   		String category = getParam(req, "category");

		SearchBuilderHome searchBuilderHome = (SearchBuilderHome) EJBFactory.getHome("enroleejb.SearchBuilderHome",
   				(searchBuilderHomeClass == null) ? (searchBuilderHomeClass = classForName("com.ibm.itim.apps.ejb.organization.SearchBuilderHome"))
						: searchBuilderHomeClass);
   		SearchBuilder searchBuilder = searchBuilderHome.create();
   		HttpSession session = req.getSession(false);
		Subject subject = (Subject) session.getAttribute("subject");
		AuthenticationObject signedToken = AuthenticationObjectExtractor
				.getAuthenticationObject(subject);
   		// Copied into a new ArrayList so SystemUser classes can be added and the list sorted.
   		ArrayList profileNames = new ArrayList(searchBuilder.getEntityClasses(signedToken, category));

		// If Account category, add SystemUser classes
		if (category.equalsIgnoreCase("Account")) {
			Collection sysUserProfileNames = searchBuilder
					.getEntityClasses(signedToken, "SystemUser");
			profileNames.addAll(sysUserProfileNames);
		}
		if (profileNames.size() == 0) {
			return profileNames;
		}
		// Natural-order sort, so the elements must be mutually Comparable, such as Strings.
		Collections.sort(profileNames);
   
   		return profileNames;
	}

	/**
	 * Gets the attributes for the profile.
	 * @param userAuthInfo the user authentication info
	 * @param req HttpServletRequest
	 * @return arraylist containing the attributes
	 * @throws Exception Exception
	 */
	private ArrayList getAttributes(
			UserAuthInfo userAuthInfo, HttpServletRequest req)
			throws Exception {

		ArrayList attrList = null;
		SearchBuilderHome searchBuilderHome = null;
		String objectProfileName = getParam(req, "objectProfileName");
		// objectProfileName must be present; trim is then a no-op, since getParam already trimmed
		// it.
		objectProfileName = objectProfileName.trim();

		 searchBuilderHome = (SearchBuilderHome) EJBFactory.getHome("enroleejb.SearchBuilderHome",
				(searchBuilderHomeClass == null) ? (searchBuilderHomeClass = classForName("com.ibm.itim.apps.ejb.organization.SearchBuilderHome"))
						: searchBuilderHomeClass);
   
		SearchBuilder searchBuilder = searchBuilderHome.create();
		HttpSession session = req.getSession(false);
		Subject subject = (Subject) session.getAttribute("subject");
		AuthenticationObject signedToken = AuthenticationObjectExtractor
				.getAuthenticationObject(subject);
		Collection schemaAttributesCol = searchBuilder.getAttributes(signedToken,
				objectProfileName);

		// The elements are copied as the search builder returns them, without extracting names.
		attrList = getSchematAttributeNameList(schemaAttributesCol);

		return attrList;
	}

	/**
	 * Retrieves the operations of an object profile as operation activity
	 * definitions.
	 */
	private Collection getOperations(
			UserAuthInfo userAuthInfo, HttpServletRequest req)
 
			throws NamingException, CreateException, AppProcessingException,
			RemoteException, ApplicationException {

		// Builds one operation activity definition for each operation of the category and profile
		// that the directory reports for the user's tenant.
		String categoryName = getParam(req, "category");
		String objectProfileName = getParam(req, "objectProfileName");
		String isStaticStr = getParam(req, "isStatic");
		
		// isStatic must be present; "true" in any case selects static operations, and any other
		// text selects non-static ones.
		boolean getStaticOp = isStaticStr.equalsIgnoreCase("true");
		
		HttpSession session = req.getSession(false);
		Subject subject = (Subject) session.getAttribute("subject");
		AuthenticationObject signedToken = AuthenticationObjectExtractor
				.getAuthenticationObject(subject);
		Collection operations = this.getWfManager().getOperationsFromDirectory(
				signedToken, new DistinguishedName(
						userAuthInfo.getTenantDN()), categoryName,
				objectProfileName);
		
		// A null collection is treated as empty, giving an empty Vector.
		if (operations == null) 
			operations = new Vector();
		
		Vector opActivityDefs = new Vector();
		
		Iterator itr = operations.iterator();
		while (itr.hasNext()) {

			ObjectProfileOperation op = (ObjectProfileOperation) itr.next();
			
			// Operations whose static flag differs from the requested one are dropped; for
			// example, isStatic=true keeps only operations where isStatic() is true.
			if (getStaticOp != op.isStatic())
				continue;
			
			// For the Global category, system operations are never offered.
			if (categoryName.equalsIgnoreCase("Global") && op.isSystem())
				continue;
			List params = new ArrayList();
			
			OperationParameter[] opParams = op.getInParameters();
			
			// A null parameter array is logged as zero input parameters.
			SystemLog.getInstance().logDebug(
					this,
					new StringBuffer().append("operation name: ")
							.append(op.getName()).append("\t numOfInParams: ")
							.append(opParams == null ? 0 : opParams.length).append("\t")
							.append(categoryName).append(" - ")
							.append(objectProfileName).toString());
			if (opParams != null) {
				// For a non-static operation with input parameters [p0, a, b], only a and b become
				// activity parameters; static operations keep all of them.
				for (int i = 0; i < opParams.length; i++) {
					// For non-static operations the first input parameter
					// is skipped
					if (!op.isStatic() & i == 0)
						continue;
					OperationParameter opParam = opParams[i];
					Parameter param = Parameter.createInputParameter(opParam
							.getName(), opParam.getDescription(), opParam
							.getType(), null, null, true, true);
					
					params.add(param);
				}
			}
			// Every other argument is null; the operation name, category, profile name and
			// collected input parameters are what define the generated activity.
			ActivityDefinitionOperation opDef = ActivityTemplate
					.generateEntityOperationActivity(null, op.getName(), null,
							null, null,
							null,
							null,
							categoryName, objectProfileName, null, params, null);
			opActivityDefs.add(opDef);
		}

		return opActivityDefs;
	}

	/**
	 * Gets the account schematAttribute name in a list.
	 * 
	 * @param schemaAttributesColl
	 *            Collection of SchemaAttribute
	 * @return ArrayList of SchemaAttribute names
	 */
	private ArrayList getSchematAttributeNameList(Collection schemaAttributesColl) {
		// Copies the collection into an ArrayList in iteration order; a null input gives null.
		if (schemaAttributesColl == null)
			return null;

		ArrayList attrList = new ArrayList();

		Iterator i = schemaAttributesColl.iterator();

		while (i.hasNext())
			attrList.add(i.next());

		return attrList;
	}

	/**
	 * Collects the workflow definitions that can serve as subflows, leaving out the process being
	 * edited.
	 */
	private Vector getSubflows(HttpServletRequest req) throws Exception {

		HttpSession session = req.getSession(false);
		String currentProcessDN = getParam(req, "customProcessDN");
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		String serviceProfileName = getParam(req, "serviceProfile");

		// The logical context is built from the org_dn and target_dn session attributes, not from
		// request parameters.
		String orgDN = (String) session.getAttribute("org_dn");
		String buDN = (String) session.getAttribute("target_dn");

		// A missing serviceProfile parameter becomes the empty string, which skips the second
		// query below.
		serviceProfileName = serviceProfileName == null ? "" : serviceProfileName;

		SystemLog
				.getInstance()
				.logDebug(
						this,
						new StringBuffer()
								.append(
										"WFXMLDefinitionServlet - getSubflows(): [serviceProfileName:")
								.append(serviceProfileName).append("]").append(
										"[orgDN:").append(orgDN).append("]")
								.append("[buDN:").append(buDN).append("]")
								.toString());

		WfDesignerManager wfDesignerManager = getWfManager();

		CompoundDN logicalContext = WfServletUtil.getCompoundDN(orgDN, buDN);
		Subject subject = (Subject) session.getAttribute("subject");
		AuthenticationObject signedToken = AuthenticationObjectExtractor
				.getAuthenticationObject(subject);

		// The first query always passes an empty service profile name.
		Collection subProcessCol = wfDesignerManager.getWfDefList(signedToken,
				logicalContext, "", true);

		Vector subflowInfoList = getSubflowInfoList(currentProcessDN, null,
				subProcessCol);

		// When a service profile is given, the processes for that profile are appended after those
		// from the first query.
		if (!serviceProfileName.equals("")) {
			subProcessCol = wfDesignerManager.getWfDefList(signedToken,
					logicalContext, serviceProfileName, true);
			subflowInfoList = getSubflowInfoList(currentProcessDN,
					subflowInfoList, subProcessCol);
		}

		return subflowInfoList;
	}

	/**
	 * Returns the name of the process at the customProcessDN parameter, or null when the manager
	 * returns no process.
	 */
	private String getSubFlowName(HttpServletRequest req) throws Exception {
		String subFlowName = null;
		HttpSession session = req.getSession(false);
		String processDN = getParam(req, "customProcessDN");
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		Subject subject = (Subject) session.getAttribute("subject");
		AuthenticationObject signedToken = AuthenticationObjectExtractor
				.getAuthenticationObject(subject);
		CustomProcess customProcess = getWfManager().getWfDef(signedToken,
				new DistinguishedName(processDN));
		if (customProcess != null) {
			subFlowName = customProcess.getName();
		}
		return subFlowName;
	}
	
	/**
	 * Returns a new Vector holding the given list's entries, followed by a WfInfo for each process
	 * except the parent.
	 */
	private Vector getSubflowInfoList(String parentProcessDN, List subflowInfoList,
			Collection subProcessCol) {

		Vector results = new Vector();

		if (subflowInfoList != null)
			results.addAll(subflowInfoList);

		if (subProcessCol != null && subProcessCol.size() != 0) {
			CustomProcess customProcess = null;
			String customProcessDN = null;
			Iterator i = subProcessCol.iterator();

			while (i.hasNext()) {
				customProcess = (CustomProcess) i.next();
				customProcessDN = customProcess.getDistinguishedName()
						.getAsString();

				// The parent is skipped only when parentProcessDN is a real DN: with
				// parentProcessDN "null" every process is listed, and with "cn=p1,o=x" the entry
				// with that exact DN string is left out. parentProcessDN must not be null when
				// there are processes.
				if (!parentProcessDN.equals("null")
						&& parentProcessDN.equals(customProcessDN))
					continue;

				results.add(new WfInfo(customProcess.getName(), customProcessDN,
						customProcess.getServiceProfileName()));
			}
			return results;
		}

		return results;
	}

	/**
	 * Absent or blank parameters become null; other values are trimmed and URL-decoded with the
	 * platform default encoding. For example, " a%20b+c " becomes "a b c".
	 */
	private String getParam(HttpServletRequest req, String paramKey) {
		String param = req.getParameter(paramKey);
		return ((param == null || param.trim().equals("")) ? null : URLDecoder
				.decode(param.trim()));
	}

	/**
	 * Validate that the xttl in the passed-in xml is valid.
	 * 
	 * @param xmlString
	 *            String
	 * @param req
	 *            HttpServletRequest
	 * @throws InvalidDefinitionFormat
	 *             If there are problems with the process definition
	 * @throws ApplicationException
	 *             If there are problems with validating the XTTL
	 */
	private void validateXTTL(String xmlString, HttpServletRequest req)
			throws InvalidDefinitionFormat, ApplicationException {

		ProcessDefinition pd = null;
		String errorMessage = "";

		try {

			if (traceLogger.isLoggable(Level.DEBUG_MAX))
				traceLogger.text(Level.DEBUG_MAX, this, "validateXTTL()",
						"xmlString = " + xmlString);

			// ProcessDefinitionParser either returns a definition or throws, so pd is set when the
			// catch is skipped.
			pd = ProcessDefinitionParser.parse(xmlString);
			
			if (traceLogger.isLoggable(Level.DEBUG_MAX))
				traceLogger.text(Level.DEBUG_MAX, this, "validateXTTL()",
						"process definition pd = " + pd);

		} catch (ParserException e) {
			traceLogger.exception(Level.DEBUG_MIN, this, "validateXTTL()", e,
					"Unable to parse the process definition.");

			SystemLog
					.getInstance()
					.logError(
							this,
							"validateXTTL()",
							"com.ibm.itim.webclient.workflow.designer.servlet.ERROR_PARSING_DURING_VALIDATION");

			// Parse failures are logged, then rethrown as InvalidDefinitionFormat with the parser
			// exception as cause and message token.
			throw new InvalidDefinitionFormat(
					"com.ibm.itim.workflow.definition.processDefinitionMalformed",
					new Object[] { e }, e);
		}

		Collection activities = pd.getActivities();
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX, this, "validateXTTL()",
					"activities = " + activities);

		// Returns "" when every manual activity's templates are valid, otherwise one localized
		// message covering all failures.
		errorMessage = searchThroughActivitiesAndValidate(activities, req);

		if (!errorMessage.equals("")) {
			// The combined localized text becomes the exception message, which service sends to
			// the client as a user error.
			ApplicationException e = new ApplicationException(errorMessage);

			throw e;
		}

	}

	/**
	 * Search through each activity that is passed in and validate the xttl that
	 * is contained in the activity info.
	 * 
	 * @param activities
	 *            Collection
	 * @param req
	 *            HttpServletRequest
	 * @return String
	 * @throws ApplicationException
	 *             ApplicationException
	 */
	private String searchThroughActivitiesAndValidate(Collection activities,
			HttpServletRequest req) throws ApplicationException {

		// Checks every activity in the definition, validates only the manual ones, and accumulates
		// their error messages instead of stopping at the first.
		String msg = "";
		ActivityDefinitionManual actDefMan = null;
		String activityType = null;
		String activityID = null;
		boolean useDefaultTemplate = false;
		boolean foundAnError = false;
		Locale locale = getLocale(req);
		I18NMessage errorMsgs = new I18NMessage(locale, "tmsMessages");
		String errorMessage = "";

		traceLogger.text(Level.DEBUG_MAX, this,
				"searchThroughActivitiesAndValidate()",
				"About to look for a manual activity.");

		Iterator i = activities.iterator();
		while (i.hasNext()) {

			// Per-activity values are reset each pass so one activity's data never carries into
			// the next.
			activityType = null;
			activityID = null;
			useDefaultTemplate = false;

			ActivityDefinition actDef = (ActivityDefinition) i.next();

			if (traceLogger.isLoggable(Level.DEBUG_MAX))
				traceLogger.text(Level.DEBUG_MAX, this,
						"searchThroughActivitiesAndValidate()",
						"actDef = " + actDef);

			traceLogger.text(Level.DEBUG_MAX, this,
					"searchThroughActivitiesAndValidate()",
					"calling actDef.getType()");
			if (actDef == null) {
				// activityID is always null at this point, so the message is built with a null
				// token.
				Object[] paramVals = { activityID };
				traceLogger
						.text(Level.DEBUG_MAX, this,
								"searchThroughActivitiesAndValidate()",
								"actDef was null.");

				ApplicationException e = new ApplicationException(
						"com.ibm.itim.webclient.workflow.designer.servlet.XTTL_ERROR_FINDING_ACTIVITY_DEFINITION",
						paramVals);
				throw e;
			}
			activityType = actDef.getType();

			traceLogger.text(Level.DEBUG_MAX, this,
					"searchThroughActivitiesAndValidate()",
					"calling actDef.getID()");
			activityID = actDef.getId();

			if (traceLogger.isLoggable(Level.DEBUG_MAX))
				traceLogger.text(Level.DEBUG_MAX, this,
						"searchThroughActivitiesAndValidate()",
						"activityType = " + activityType + " activityID = "
								+ activityID);

			// check only for manual activities
			if (activityType != null) {
				// Only APPROVAL, RFI and WORKORDER are treated as manual activities; any other
				// type, or a null type, is skipped.
				if (activityType.equals("APPROVAL")
						|| activityType.equals("RFI")
						|| activityType.equals("WORKORDER")) {
					// An activity of one of these types must be an ActivityDefinitionManual,
					// otherwise the cast throws ClassCastException.
					actDefMan = (ActivityDefinitionManual) actDef;

					if (traceLogger.isLoggable(Level.DEBUG_MAX))
						traceLogger.text(Level.DEBUG_MAX, this,
								"searchThroughActivitiesAndValidate()",
								"actDefMan = " + actDefMan);

					useDefaultTemplate = actDefMan.isUseDefaultTemplate();

					if (traceLogger.isLoggable(Level.DEBUG_MAX))
						traceLogger.text(Level.DEBUG_MAX, this,
								"searchThroughActivitiesAndValidate()",
								"useDefaultTemplate = " + useDefaultTemplate);

					if (traceLogger.isLoggable(Level.DEBUG_MAX))
						traceLogger.text(Level.DEBUG_MAX, this,
								"searchThroughActivitiesAndValidate()",
								"Preparing to validate " + activityType
										+ " manual activity " + activityID);

					msg = carryOutXTTLValidation(actDefMan, activityType,
							locale, useDefaultTemplate);

					if (msg != null && !msg.equals("")) {
						foundAnError = true;
						// Messages from all failing activities are concatenated in definition
						// order.
						errorMessage += msg;

						if (traceLogger.isLoggable(Level.DEBUG_MAX))
							traceLogger.text(Level.DEBUG_MAX, this,
									"searchThroughActivitiesAndValidate()",
									"errorMessage = " + errorMessage);

					}
				}
			}

		} // end of while loop searching through collection of activities

		if (foundAnError) {
			Object[] paramVals = { errorMessage };
			// The concatenated text is wrapped once in the XTTL_VALIDATION_ERROR message, in the
			// request locale, and the same key is written to the system log.
			String messageWrapper = errorMsgs
					.getMessage(
							locale,
							"com.ibm.itim.webclient.workflow.designer.servlet.XTTL_VALIDATION_ERROR",
							paramVals);

			SystemLog
					.getInstance()
					.logError(
							this,
							"searchThroughActivitiesAndValidate()",
							"com.ibm.itim.webclient.workflow.designer.servlet.XTTL_VALIDATION_ERROR",
							paramVals);

			return messageWrapper;
		} else {
			return "";
		}

	} // end of searchThroughActivitiesAndValidate()

	/**
	 * Carry out the validation for the passed-in ActivityDefinitionManual.
	 * 
	 * @param actDefMan
	 *            ActivityDefinitionManual
	 * @param activityType
	 *            String
	 * @param locale
	 *            Locale
	 * @param useDefaultTemplate
	 *            boolean
	 * @return String
	 */
	private String carryOutXTTLValidation(ActivityDefinitionManual actDefMan,
			String activityType, Locale locale, boolean useDefaultTemplate) {
		// Validates the template fields of one manual activity and returns their concatenated
		// error messages, or "" when none fail.
		String msg = "";
		ManualActivitySegmentFactory masf = new ManualActivitySegmentFactory();
		String errorMessage = "";
		String id = actDefMan.getId();

		// 0 is the document type passed for plain-text fields and 1 for the XHTML body.
		int textType = 0;
		int xhtmlType = 1;

		// Action Text, not validated for work order activities
		if (!activityType.equals("WORKORDER")) {
			String at = actDefMan.getDescription();
			msg = "";
			msg = validateXTTLField(
					id,
					"com.ibm.itim.webclient.workflow.designer.servlet.XTTL_ACTION_TEXT",
					at, textType, masf, locale);

			if (msg != null && !msg.equals(""))
				errorMessage += msg;
		}
		// With default templates in use, only the action text (for non-work-order activities) is
		// checked.
		if (useDefaultTemplate) {
			traceLogger
					.text(Level.DEBUG_MAX, this, "carryOutXTTLValidation()",
							"Skipping Subject, Text Message Body and XHTML Message Body because Use Default Templates was checked.");

			return errorMessage;
		}

		// Subject
		String subject = actDefMan.getSubject();
		msg = "";
		// The subject is checked even when empty; only a null subject is skipped, inside
		// validateXTTLField.
		msg = validateXTTLField(
				id,
				"com.ibm.itim.webclient.workflow.designer.servlet.XTTL_SUBJECT",
				subject, textType, masf, locale);
		
		if (msg != null && !msg.equals("")){
			errorMessage += msg;
		}
		// Text Message Body
		String tmb = actDefMan.getMessageText();
		msg = "";
		// Text and XHTML bodies are checked only when non-empty, so an empty body never produces
		// an error.
		if (tmb != null && !tmb.equals(""))
			msg = validateXTTLField(
					id,
					"com.ibm.itim.webclient.workflow.designer.servlet.XTTL_TEXT_MESSAGE_BODY",
					tmb, textType, masf, locale);

		if (msg != null && !msg.equals(""))
			errorMessage += msg;

		// XHTML Message Body
		String xmb = actDefMan.getMessageHTML();
		msg = "";
		if (xmb != null && !xmb.equals(""))
			msg = validateXTTLField(
					id,
					"com.ibm.itim.webclient.workflow.designer.servlet.XTTL_XHTML_MESSAGE_BODY",
					xmb, xhtmlType, masf, locale);

		if (msg != null && !msg.equals(""))
			errorMessage += msg;

		return errorMessage;

	} // end of carryOutXTTLValidation()

	/**
	 * Carry out the validation for the passed-in field.
	 * 
	 * @param id
	 *            String
	 * @param field
	 *            String
	 * @param fieldValue
	 *            String
	 * @param fieldType
	 *            int
	 * @param masf
	 *            ManualActivitySegmentFactory
	 * @param locale
	 *            Locale
	 * @return String
	 */
	private String validateXTTLField(String id, String field,
			String fieldValue, int fieldType,
			ManualActivitySegmentFactory masf, Locale locale) {

		// A fresh parser is created for each field from the shared segment factory.
		TemplateParser tParser = TemplateParser.newInstance(masf);
		I18NMessage errorMsgs = new I18NMessage(locale, "tmsMessages");
		I18NMessage labels = new I18NMessage(locale, "Labels");
		String msg = "";

		try {
			if (fieldValue != null && traceLogger.isLoggable(Level.DEBUG_MAX)) {
				int len = fieldValue.length();
				// if there are less than 20 characters use all of them,
				// otherwise only use 20
				int index = (len < 20) ? len : 20;

				traceLogger.text(Level.DEBUG_MAX, this, "validateXTTLField()",
						"Validating the " + field + " " + "with value ["
								+ fieldValue.subSequence(0, index) + "...]");
			}

			// A null field counts as valid and returns the empty message.
			if (fieldValue == null) {
				traceLogger.text(Level.DEBUG_MAX, this, "validateXTTLField()",
						"Error!  No field found to validate.");
				return msg;
			}

			TemplateDocument tDoc = new TemplateDocument(fieldValue, fieldType);
			// Only TemplateParseException is turned into a message; any other runtime failure
			// propagates to the caller.
			tParser.validate(tDoc, locale);

		} catch (TemplateParseException tpe) {
			String parserExceptionMsg = "";
			String saxErrorMsg = "";
			int line = 0;
			int column = 0;

			// Line and column stay 0 and both texts stay empty unless the exception supplies them.
			if (tpe != null) {
				parserExceptionMsg = tpe.getMessage(locale);
				saxErrorMsg = tpe.getSaxErrorMessage();
				line = tpe.getLineNumber();
				column = tpe.getColumnNumber();
			}

			// The tokens are the activity id, the localized field label, line, column, and the SAX
			// error text when it is present, otherwise the parser message, each followed by a
			// newline.
			Object[] msgParams = {
					id,
					labels.getMessage(locale, field),
					new Integer(line).toString(),
					new Integer(column).toString(),
					saxErrorMsg != null && !saxErrorMsg.equals("") ? saxErrorMsg
							+ "\n"
							: parserExceptionMsg + "\n" };

			msg += errorMsgs
					.getMessage(
							locale,
							"com.ibm.itim.webclient.workflow.designer.servlet.XTTL_VALIDATION_ERROR_MSG_CONTENTS",
							msgParams);

			traceLogger.text(Level.DEBUG_MAX, this, "validateXTTLField()",
					"Caught a TemplateParseException!");

		}

		return msg;

	} // end of validateXTTLField()

	/**
	 * Helper method to write ErrorObject to response stream.
	 * 
	 * @param objOut
	 *            The ObjectOutputStream
	 * @param errorMsg
	 *            The error message
	 * @param userError
	 *            the user error flag of the ErrorObject
	 * @throws IOException
	 *             if an error occurs writing the error to the stream
	 */
	private void writeErrorObj(ObjectOutputStream objOut, String errorMsg,
			boolean userError) throws IOException {
		// Writes one ErrorObject carrying the given message and user-error flag.
		objOut.writeObject(new ErrorObject(errorMsg, userError));
	}

	private WfDesignerManager getWfManager() throws NamingException,
 
			CreateException, RemoteException {
		// Each call looks up the home and calls create, so every helper call, and each repeated
		// call within one helper, gets a new bean reference.
		WfDesignerManagerHome wfMgrHome = (WfDesignerManagerHome) EJBFactory
				.getHome("enroleejb.WfDesignerManagerHome",
						(wfDesignerManagerHomeClass == null) ? (wfDesignerManagerHomeClass = classForName("com.ibm.itim.apps.ejb.workflow.designer.WfDesignerManagerHome"))
								: wfDesignerManagerHomeClass);

		return wfMgrHome.create();
	}

	/**
	 * Java charset alias for UTF-8, used to decode the request body.
	 */
	private static final String UTF8_ENCODING = "UTF8";

	private String readRequestBody(HttpServletRequest req) throws IOException {

		String requestBody = new String();
		StringBuffer buffer;
		InputStreamReader isr;
		Reader in;
		try {
			buffer = new StringBuffer();
			// The body is decoded as UTF-8 whatever encoding the request declares.
			isr = new InputStreamReader(req.getInputStream(), UTF8_ENCODING);

			in = new BufferedReader(isr);

			int ch;
			// Reads one character at a time until end of stream, so the whole body is held in
			// memory.
			while ((ch = in.read()) > -1) {
				buffer.append((char) ch);
			}
			in.close();
			requestBody = buffer.toString();
		} catch (IOException ioe) {
			// A read failure is printed and not rethrown; requestBody is only assigned after a
			// full read, so the caller then gets an empty string.
			ioe.printStackTrace();
		}

		return requestBody;

	}

	/**
	 * Cached home interface classes, each loaded by classForName on first use and reused
	 * afterwards.
	 */
	static Class formHomeClass;

	static Class searchBuilderHomeClass;

	static Class wfDesignerManagerHomeClass;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, an Error that the
	 * catch(Exception) blocks in service do not catch.
	 */
	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
