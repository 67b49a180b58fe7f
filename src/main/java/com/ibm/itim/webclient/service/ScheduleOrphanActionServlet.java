/*
 * Renders the scheduling page for an action on orphan accounts: deprovision, suspend or restore,
 * chosen by the "operation" request parameter. service first stores the accounts picked on the
 * list page in the session as selectedAccountsDN, and createScheduleScreen then reads that
 * attribute back, so the two must run in that order. The page shows a breadcrumb path, a cue and
 * help icon, the requesting user, a required effective date, and one row per account with its
 * service name and user ID. Account data comes from the AccountManager EJB in getAccountInfos, and
 * services come from one AccountMO lookup per DN in getServiceForAccount, joined by lowercased DN.
 * The form posts to deprovisioning_control_servlet, and a ServletException anywhere in the flow
 * sends the user back to orphan_list_servlet with an error message.
 */
package com.ibm.itim.webclient.service;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.UserAuthInfo;
import com.ibm.itim.apps.ejb.account.AccountManager;
import com.ibm.itim.apps.ejb.account.AccountManagerHome;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.provisioning.AccountMO;
import com.ibm.itim.common.formModel.Path;
import com.ibm.itim.common.formModel.TextUtility;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Account;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.ClientDateInput;
import com.ibm.itim.webclient.util.HelpUtil;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.ListRenderingServlet;
import com.ibm.itim.webclient.util.MultiSelectUtility;
import com.ibm.itim.webclient.util.UIContext;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class ScheduleOrphanActionServlet extends ListRenderingServlet {

	private static final String DEPROV_ORPHAN_CUE = "deProvOrphanCue";

	private static final String DEPROV_ACCOUNT_KEY = "deProvOrphanKey";

	private static final String SUSPEND_ORPHAN_CUE = "suspendOrphanCue";

	private static final String SUSPEND_ACCOUNT_KEY = "suspendOrphanKey";
	
	private static final String RESTORE_ORPHAN_CUE = "restoreOrphanCue";

	private static final String RESTORE_ACCOUNT_KEY = "restoreOrphanKey";

	private static final String ERROR_MSG = "errMessage";

	private static final String NO_SRV_NAME = "No Service Name";

	private static final String NO_USER_ID = "No User ID";

	private static final String NO_SERVICE_SELECT = "No Services Selected";

	private static final String ORPHAN_KEY = "orphanManagement";

	private static final String ORPHAN_DISPLAY_INFOS = "orphanDisplayInfos";

	private static final String REQUEST_TOR = "requestedBy";

	private static final String SERVICE_NAME_KEY = "serviceName";

	private static final String SERVICE_SESSION_NAME = "service_session_name";

	private static final String TO_CALL_SERVLET = "deprovisioning_control_servlet";

	private static final String USER_ID_KEY = "userID";

	private static final String UNNAMED_SERVICE = "Un-named Service";

	private static final String SESSION_TIME_OUT = "main.jsp.sessionTimeout";

	/**
	 * Home interface class for the AccountManager EJB, loaded lazily through loadClass on first
	 * use in getAccountInfos and reused after that.
	 */
	static Class accountManagerHomeClass;

	/*
	 * @see HttpServlet.service(HttpServletRequest, HttpServletResponse)
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		setUTF8ContentType(res);
		I18NMessage errI18Message = new I18NMessage(getLocale(req), "tmsMessages");
		SystemLog log = SystemLog.getInstance();

		try {
			// getSession(false) never creates a session; when none exists the NullPointerException
			// thrown below is not caught, because only ServletException is handled here.
			HttpSession session = req.getSession(false);
			if (session == null) {
				throw new NullPointerException();
			}

			setAbortURL(req, "orphan_list_servlet");

			// Must come before createScheduleScreen, which reads the selectedAccountsDN attribute
			// this call stores.
			collectSelectedAccounts(req, session);

			Properties p = new Properties();
			// The operation is passed to toHtml along with the page XML, in addition to being read
			// again inside createScheduleScreen.
			p.put("operation", req.getParameter("operation"));

			String content = createScheduleScreen(req, res);
			toHtml(content, p, req, res);
		} catch (ServletException ex) {
			log.logError(this, ex.getMessage(), ex);
			// The same failure message key is used whatever the operation was.
			String message = errI18Message.getMessage("com.ibm.itim.webclient.service.AdoptControlServlet.DEPROVISION_FAILED");
			forwardToListServlet(req, res, "orphan_list_servlet", message);
		}

	} // end of service method

	/**
	 * Builds the page as an XML string by opening and closing Tag elements in nested order, page >
	 * head > pathInfo and then body > form > list > listBody, so each close must mirror its open.
	 */
	private String createScheduleScreen(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		Locale locale = getLocale(req);
		I18NMessage messages = new I18NMessage(locale, "Messages");
		I18NMessage labels = new I18NMessage(locale, "Labels");
		UserAuthInfo userAuthInfo = getUserAuthInfo(req);
		HttpSession session = req.getSession(false);
		StringBuffer xml = new StringBuffer("");
		Tag page = new Tag("page");
		xml.append(page.open());

		Tag head = new Tag("head");
		xml.append(head.open());

		String unitName = req.getParameter("name");
		// Falls back to the unit name kept in the session when the request carries none or an
		// empty one; it can still end up null.
		if ((unitName == null) || (unitName.equalsIgnoreCase(""))) {
			unitName = (String) session.getAttribute("name");
		}

		String serviceName = (String) session.getAttribute(SERVICE_SESSION_NAME);
		if ((serviceName == null) || (serviceName.equalsIgnoreCase(""))) {
			serviceName = UNNAMED_SERVICE;
		}
		String orphanLabel = labels.getMessage(ORPHAN_KEY);
		String context = UIContext.getUIContext(req);
		String pathText = "";

		// Only the provisioning context adds the unit name to the breadcrumb, giving base, unit,
		// service, orphan label.
		if (context.equalsIgnoreCase("provisioning")) {
			pathText = Path.getPath(labels, new String[] { UIContext.getPathBase(req), unitName, serviceName, orphanLabel });
		} else {
			pathText = Path.getPath(labels, UIContext.getPathBase(req), serviceName, orphanLabel);
		}
		Tag pathInfo = new Tag("pathInfo");
		pathInfo.addAttribute("dir", I18NMessage.getLanguageDirection(labels));
		xml.append(pathInfo.open());

		Tag path = new Tag("path", pathText);
		xml.append(path.toString());

		String action = req.getParameter("operation");
		String finalPath = null;
		String cueMessage = null;
		String helpTopic = null;

		// A null operation parameter makes equals throw here; an operation not matched below
		// leaves finalPath, cueMessage and helpTopic null.
		if (action.equals("ACCOUNT_DEPROVISION_ACTION")) {
			finalPath = labels.getMessage(DEPROV_ACCOUNT_KEY);
			cueMessage = messages.getMessage(DEPROV_ORPHAN_CUE);
			helpTopic = "PROVISIONING_SERVICES_ORPHANACCOUNT_DEPROVISION";
		} else if (action.equals("ACCOUNT_SUSPEND_ACTION")) {
			finalPath = labels.getMessage(SUSPEND_ACCOUNT_KEY);
			cueMessage = messages.getMessage(SUSPEND_ORPHAN_CUE);
			helpTopic = "PROVISIONING_SERVICES_ORPHANACCOUNT_SUSPEND";
		} else if (action.equals("ACCOUNT_RESTORE_ACTION")) {
			// Restore sets no help topic, so helpTopic stays null for it.
			finalPath = labels.getMessage(RESTORE_ACCOUNT_KEY);
			cueMessage = messages.getMessage(RESTORE_ORPHAN_CUE);
		}

		Tag pathFinal = new Tag("finalPath", finalPath);
		xml.append(pathFinal.toString());

		xml.append(pathInfo.close());
		xml.append(head.close());

		Tag body = new Tag("body");
		body.addAttribute("action", TO_CALL_SERVLET);
		xml.append(body.open());

		Tag cue = new Tag("cue", cueMessage);
		xml.append(cue.toString());
		
		xml.append(HelpUtil.constructHelpIcon(getServletConfig().getServletContext(), req, helpTopic));

		Tag form = new Tag("form");
		xml.append(form.open());

		// The requester row shows the signed-in user's ID.
		Tag requestedForData = new Tag("data", getUserID(req));
		Tag requestedForElement = new Tag("formElement", requestedForData);
		requestedForElement.addAttribute("label", labels.getMessage(REQUEST_TOR));
		xml.append(requestedForElement.toString());

		ClientDateInput dateInput = new ClientDateInput(locale, req);
		// Requires the user to supply a schedule date before the form can be used.
		dateInput.setIsScheduleRequired(true);
		Tag effectiveDate = new Tag("formElement", dateInput);
		String effectiveDateLabel = labels.getMessage("effectivedate");
		effectiveDate.addAttribute("label", effectiveDateLabel);
		dateInput.setName("effectivedate");
		xml.append(effectiveDate.toString());

		Tag list = new Tag("list");
		list.addAttribute("dataCols", "4");
		list.addAttribute("actionCols", "1");
		xml.append(list.open());

		Tag listHeader = new Tag("listHeader");
		listHeader.addAttribute("noAbort", "true");
		xml.append(listHeader.open());

		String serviceLabel = labels.getMessage(SERVICE_NAME_KEY);
		Tag colHeader1 = new Tag("colHeader", serviceLabel);
		colHeader1.addAttribute("name", SERVICE_NAME_KEY);
		colHeader1.addAttribute("sort", "anchor");
		xml.append(colHeader1.toString());

		String loginLabel = labels.getMessage(USER_ID_KEY);
		Tag colHeader2 = new Tag("colHeader", loginLabel);
		colHeader2.addAttribute("name", USER_ID_KEY);
		colHeader2.addAttribute("sort", "text");
		xml.append(colHeader2.toString());

		xml.append(listHeader.close());

		Tag listBody = new Tag("listBody");
		xml.append(listBody.open());

		// Reads the selection stored by collectSelectedAccounts; if no new selection arrived, this
		// is the selection from an earlier request.
		Collection selectedAccountDNs = (Vector) session.getAttribute("selectedAccountsDN");
		// Only accounts the caller is authorized to see come back, so the list can have fewer rows
		// than there are selected DNs.
		Collection accountInfos = getAccountInfos(userAuthInfo, selectedAccountDNs, req);
		Map serviceObjs = getServiceForAccount(req, selectedAccountDNs);
		Iterator ite = accountInfos.iterator();
		while (ite.hasNext()) {
			Account accountInfo = (Account) ite.next();
			Tag row = new Tag("row");
			xml.append(row.open());
			String actdn = accountInfo.getDistinguishedName().toString();
			// Looks the service up by the lowercased DN string, matching how getServiceForAccount
			// keys its map; for example "CN=A,O=X" and "cn=a,o=x" find the same entry.
			Service service = (Service) serviceObjs.get(actdn.toLowerCase());
			String srvName = null;
			if (service != null) {
				srvName = service.getName();
			}

			// Only a real service name is escaped; a missing or empty one is shown as the fixed
			// placeholder text.
			if ((srvName != null) && (!(srvName.equalsIgnoreCase("")))) {
				srvName = TextUtility.escapeSpecialCharacters(srvName);
			} else {
				srvName = NO_SRV_NAME;
			}

			Tag cell1 = new Tag("data", srvName);

			xml.append(cell1.toString());
			String uid = TextUtility.escapeSpecialCharacters(accountInfo.getUserId());
			// An empty user ID is shown as the fixed placeholder instead of an empty cell.
			if ((uid == null) || (uid.equalsIgnoreCase(""))) {
				uid = NO_USER_ID;
			}
			Tag cell2 = new Tag("data", uid);

			xml.append(cell2.toString());

			xml.append(row.close());
		}
		xml.append(listBody.close());
		xml.append(list.close());
		xml.append(form.close());
		xml.append(body.close());
		xml.append(page.close());

		return xml.toString();

	} // createScheduleScreen

	/**
	 * Gathers every selected row for the "delete" selection and replaces the session selection;
	 * when nothing is returned the previous session value is left untouched.
	 */
	private void collectSelectedAccounts(HttpServletRequest req, HttpSession session) throws ServletException, IOException {
		Object accountDNs[] = MultiSelectUtility.getTotalSelection(req, "delete");
		Collection selectedAccountDNs = new Vector();

		if (accountDNs != null) {
			for (int i = 0; i < accountDNs.length; i++) {
				selectedAccountDNs.add(accountDNs[i]);
			}
			session.setAttribute("selectedAccountsDN", selectedAccountDNs);
		}
	}

	/**
	 * Creates an AccountManager bean, asks it for the directory objects of the given DNs using the
	 * signed token of the session subject, caches the result in the session as orphanDisplayInfos,
	 * and removes the bean in every case.
	 */
	private Collection getAccountInfos(UserAuthInfo userAuthInfo, Collection accountDNs, HttpServletRequest req) throws ServletException {
		SystemLog log = SystemLog.getInstance();
		Collection selectedAccountDNsInfos = null;
		AccountManager accountManager = null;

		try {
			getUserDN(req);
			// The home interface class is loaded once and cached in the static field for later
			// lookups.
			AccountManagerHome accountManagerHome = (AccountManagerHome) EJBFactory.getHome("enroleejb.AccountManagerHome", accountManagerHomeClass == null ? (accountManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.account.AccountManagerHome")) : accountManagerHomeClass);
			accountManager = accountManagerHome.create();
			HttpSession session = req.getSession(false);
			Subject subject = (Subject) session.getAttribute("subject");
			selectedAccountDNsInfos = accountManager.getAuthorizedAccountDirectoryObjects(getSignedToken(subject), dnStrColToDnCol(accountDNs));

			if (selectedAccountDNsInfos != null) {
				req.getSession(false).setAttribute(ORPHAN_DISPLAY_INFOS, selectedAccountDNsInfos);
			}
		} catch (CreateException ex) {
			log.logFatal(this, ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		} catch (NamingException ex) {
			log.logFatal(this, ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		} catch (RemoteException ex) {
			log.logFatal(this, ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		} catch (ApplicationException ape) {
			log.logError(this, ape.getMessage(), ape);
			throw new ServletException(ape.getMessage());
		} finally {
			// Any failure while removing the bean is ignored so it cannot replace the result or an
			// exception already in flight.
			if (accountManager != null) { // clean up
				try {
					accountManager.remove();
				} catch (Exception ignore) {
				}
			}
		}
		return selectedAccountDNsInfos;
	}

	/**
	 * Builds a map from lowercased account DN string to its Service by creating one AccountMO per
	 * DN with the session subject; the Hashtable is sized to the number of DNs.
	 */
	private Map getServiceForAccount(HttpServletRequest req, Collection accountDNs) throws ServletException {
		SystemLog log = SystemLog.getInstance();
		Map serviceObjs = new Hashtable(accountDNs.size());
		try {
			HttpSession session = req.getSession(false);
			PlatformContext platform = ITIMPlatformContext.getInstance();
			Subject subject = (Subject) session.getAttribute("subject");
			Iterator it = accountDNs.iterator();
			while (it.hasNext()) {
				String actDN = (String) it.next();
				DistinguishedName accountDN = new DistinguishedName(actDN);
				AccountMO accountMO = new AccountMO(platform, subject, accountDN);
				Service service = accountMO.getService().getData();
				serviceObjs.put(actDN.toLowerCase(), service);
			}
			return serviceObjs;
		} catch (RemoteException ex) {
			log.logFatal(this, ex.getMessage(), ex);
			throw new ServletException(ex.getMessage());
		} catch (ApplicationException ape) {
			log.logFatal(this, ape.getMessage(), ape);
			throw new ServletException(ape.getMessage());
		}
	}

	/**
	 * Wraps each DN string in a DistinguishedName, keeping the original order; an empty input
	 * gives an empty Vector.
	 */
	private Collection dnStrColToDnCol(Collection dnStrCol) {
		Vector dnCol = new Vector(dnStrCol.size());
		Iterator i = dnStrCol.iterator();
		while (i.hasNext()) {
			dnCol.add(new DistinguishedName((String) i.next()));
		}
		return dnCol;
	}

	/**
	 * Includes the target servlet rather than forwarding, passing the error text as the
	 * orphanErrorMessage query parameter; any failure is logged and rethrown as ServletException.
	 */
	private void forwardToListServlet(HttpServletRequest req, HttpServletResponse res, String url, String err_msg) throws ServletException, IOException {
		try {
			getServletContext().getRequestDispatcher(new StringBuffer().append("/").append(url).append("?").append("orphanErrorMessage").append("=").append(err_msg).toString()).include(req, res);
		} catch (Exception e) {
			SystemLog.getInstance().logFatal(this, e.getMessage(), e);
			throw new ServletException(e.getMessage());
		}
	}

	/**
	 * The authentication object taken from the session subject is what the AccountManager EJB uses
	 * to decide which accounts the caller may read.
	 */
	private AuthenticationObject getSignedToken(Subject subject) throws ApplicationException {
		return AuthenticationObjectExtractor.getAuthenticationObject(subject);
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so callers
	 * need no catch block.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException x) {
			throw new NoClassDefFoundError(x.getMessage());
		}
	}
} // Class ScheduleOrphanActionServlet
