/*
 * Keeps search state in the HTTP session for servlets and turns page counts into paging XML. A
 * SearchAuthority bean is reached through an EJB Handle stored under "searchAuthorityBeanHandle".
 * getSearchAuthority reuses that bean if a page-count call on it succeeds; otherwise
 * createNewBeanInstance makes a new one, stores its handle and attaches an unbinder. Search
 * results live under "searchResultsMO", and getPageCount reads them with a look-ahead sized from
 * the configured page link maximum and the requested page number. getPageLinks then emits a
 * pageLinks element of previous, numbered and next links that call goPageNo. Each session method
 * uses getSession(false), so a session must already exist.
 */
package com.ibm.itim.webclient.search;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.search.SearchAuthority;
import com.ibm.itim.apps.ejb.search.SearchAuthorityHome;
import com.ibm.itim.apps.ejb.search.SearchRequest;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.common.properties.PropertiesManager;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.logging.SystemLog;
import com.ibm.itim.util.EJBFactory;
import com.ibm.itim.util.I18NMessage;
import com.ibm.itim.util.xml.Tag;
import com.ibm.itim.webclient.util.EJBHttpSessionUnbinder;
import com.ibm.itim.webclient.util.ITIMPlatformContext;
import com.ibm.itim.webclient.util.LocaleUtil;
import com.ibm.itim.webclient.util.SearchResultsUnbinder;
import com.ibm.itim.webclient.util.UserAuthHelper;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Locale;
import java.util.Vector;

import javax.ejb.CreateException;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Utility methods to help support bean management from a servlet context.
 * 
 */

public class SearchUtility implements SearchConstants {

	/**
	 * Session key for the SearchResultsUnbinder that bindToSession adds; it is set only when the
	 * key is still empty.
	 */
	public static final String SEARCH_RESULTS_UNBINDER = "search_results_unbinder";

	/**
	 * Trace logger used by traceText; built from the class object that the lazy loadClass pattern
	 * fills in.
	 */
	private static final PDLogger traceLogger = JLogUtil
			.getTraceLogger(SearchUtility.searchUtilityClass == null ? (SearchUtility.searchUtilityClass = loadClass("com.ibm.itim.webclient.search.SearchUtility"))
					: SearchUtility.searchUtilityClass);

	/**
	 * Filled on first use by the expression "searchUtilityClass == null ? (... = loadClass(...)) :
	 * ..." repeated at each logging site, then passed as the log source.
	 */
	static Class searchUtilityClass; // define 'class' object for static methods

	/**
	 * Filled on the first createNewBeanInstance call and passed to EJBFactory.getHome as the home
	 * interface type.
	 */
	static Class searchAuthorityHomeClass; // define 'class' object for static
											// methods

	/**
	 * Constructor is private to ensure no instances are created
	 */
	private SearchUtility() {
	}

	/**
	 * Reruns a previous search
	 * 
	 * @param req
	 *            contains the SearchMO or SearchRequest object used in the
	 *            previous search
	 * @return A collection of search result objects from page 1
	 */
	public static Collection reRunSearch(HttpServletRequest req)
			throws ServletException {

		HttpSession session = req.getSession(false);
		// Starts as an empty Vector, so any failure caught below returns an empty collection
		// rather than null.
		Collection results = new Vector();

		SearchAuthority searchAuthority = null;

		try {
			// Obtaining the bean also stores a fresh handle in the session if the old one could
			// not be resolved or probed.
			searchAuthority = getSearchAuthority(req);
			// get previous SearchMO or SearchRequest
			SearchMO searchMO = (SearchMO) session.getAttribute("oldSearchMO");

			// A saved "oldSearchMO" takes precedence over the current "searchMO".
			if (searchMO == null) // try getting new SearchMO from session
				searchMO = (SearchMO) session.getAttribute("searchMO");

			// With no SearchMO in the session, one is built from "mainListSearchRequest", or from
			// a request that SearchRequestFactory derives from the current HTTP request, using the
			// session's "subject".
			if (searchMO == null) {
				SearchRequest sReq = (SearchRequest) session
						.getAttribute("mainListSearchRequest");

				if (null == sReq)
					sReq = new SearchRequestFactory().create(req);

				PlatformContext platform = ITIMPlatformContext.getInstance();
				Subject subject = (Subject) session.getAttribute("subject");
				searchMO = new SearchMO(platform, subject);

				searchMO.mapToSearchMO(sReq);
			}

			// Storing the chosen SearchMO under "searchMO" lets the next rerun find it even when
			// it came from "oldSearchMO" or from a request.
			session.setAttribute("searchMO", searchMO);
			
			// Run the search again
			SearchResultsMO resultsMO = searchMO.execute();
			// Stored so that getSearchMO and getPageCount read the rerun's results.
			session.setAttribute("searchResultsMO", resultsMO);
			results = resultsMO.getPage(1);

		} catch (Exception ex) {
			// Every exception is logged and swallowed; if getPage(1) was not reached, the empty
			// Vector is returned.
			SystemLog log = SystemLog.getInstance();
			log.logError(searchUtilityClass == null ? (searchUtilityClass = loadClass("com.ibm.itim.webclient.search.SearchUtility"))
					: searchUtilityClass, ex.getMessage(), ex);
		}

		return results;
	}// reRunSearch

	/**
	 * Returns a new or previously created SearchAuthority instance for a
	 * request.
	 * 
	 * @return new or previously created SearchAuthority instance
	 */
	public static SearchAuthority getSearchAuthority(HttpServletRequest req)
			throws CreateException, NamingException, RemoteException {
		HttpSession session = req.getSession(false);
		// Null both when no handle is stored and when resolving the stored handle throws a
		// RemoteException.
		SearchAuthority searchAuthority = getBeanFromHandle(req);
		try {
			if (searchAuthority != null) // have bean in session, make sure it
											// not timed out

			{
				// get principal for calls to getPageCount
				UserAuthHelper.getUserAuthInfo(req);
				// UserAuthHelper.getUserAuthInfo runs first so the session's "subject" is in place
				// before the principal is read from it.
				Subject subject = (Subject) session.getAttribute("subject");
				PlatformPrincipal principal = PlatformPrincipal
						.getPrincipal(subject);
				AuthenticationObject authObj = principal
						.getAuthenticationObject();

				synchronized (searchAuthority) {
					// The count itself is discarded; only whether the remote call throws matters,
					// because any exception sends control to the catch that builds a replacement
					// bean.
					Integer pageCt = searchAuthority.getPageCount(authObj);
					pageCt.intValue(); // guard against optimizing this
										// statement away

				}
			} else { // create new bean instance to get page count

				searchAuthority = createNewBeanInstance(req);
			}

		} catch (Exception re) {

			// Logged only at debug level, because a stale handle here leads straight to a
			// replacement bean.
			SystemLog
					.getInstance()
					.logDebug(
							searchUtilityClass == null ? (searchUtilityClass = loadClass("com.ibm.itim.webclient.search.SearchUtility"))
									: searchUtilityClass,
							"\nUnable to get SearchAuthority bean from Handle in HttpSession, creating new bean instance.\n");
			// Can still return null, since createNewBeanInstance logs and swallows its own
			// failures.
			searchAuthority = createNewBeanInstance(req);

		}

		return searchAuthority;
	}// getSearchAuthority

	/**
	 * Looks up the home by the JNDI name "enroleejb.SearchAuthorityHome", creates a bean, records
	 * its handle and registers an unbinder; returns null after logging any naming, create or
	 * remote failure.
	 */
	private static SearchAuthority createNewBeanInstance(HttpServletRequest req) {

		SearchAuthority searchAuthority = null;

		try {
			// get the service location
			SearchAuthorityHome searchAuthHome = (SearchAuthorityHome) EJBFactory.getHome(
							"enroleejb.SearchAuthorityHome",
							searchAuthorityHomeClass == null ? (searchAuthorityHomeClass = loadClass("com.ibm.itim.apps.ejb.search.SearchAuthorityHome"))
									: searchAuthorityHomeClass);
			searchAuthority = searchAuthHome.create();
			// The handle must be stored for later requests to reach this bean through
			// getBeanFromHandle; setUnbinder only acts if no unbinder exists yet, so an earlier
			// bean's unbinder is kept.
			putBeanHandle(req, searchAuthority);
			setUnbinder(req, searchAuthority);
		} catch (NamingException ne) {
			SystemLog
					.getInstance()
					.logError(
							searchUtilityClass == null ? (searchUtilityClass = loadClass("com.ibm.itim.webclient.search.SearchUtility"))
									: searchUtilityClass, ne.getMessage(), ne);
		} catch (CreateException ce) {
			SystemLog
					.getInstance()
					.logError(
							searchUtilityClass == null ? (searchUtilityClass = loadClass("com.ibm.itim.webclient.search.SearchUtility"))
									: searchUtilityClass, ce.getMessage(), ce);
		} catch (RemoteException re) {
			SystemLog
					.getInstance()
					.logError(
							searchUtilityClass == null ? (searchUtilityClass = loadClass("com.ibm.itim.webclient.search.SearchUtility"))
									: searchUtilityClass, re.getMessage(), re);
		}

		return searchAuthority;
	}

	/**
	 * Replaces "searchResultsMO" on every call, but the SearchResultsUnbinder is created only once
	 * per session, around the first results object bound.
	 */
	public static void bindToSession(HttpServletRequest req,
			SearchResultsMO resultsMO) {
		HttpSession session = req.getSession(false);
		session.setAttribute("searchResultsMO", resultsMO);

		// place an unbinder on session if not present yet
		Object unbinder = session.getAttribute(SEARCH_RESULTS_UNBINDER);
		if (unbinder == null) {
			try {
				session.setAttribute(SEARCH_RESULTS_UNBINDER,
						new SearchResultsUnbinder(resultsMO));
			} catch (Exception ex) {
				SystemLog.getInstance().logError(searchUtilityClass == null ? (searchUtilityClass = loadClass("com.ibm.itim.webclient.search.SearchUtility"))
						: searchUtilityClass, ex.getMessage(), ex);
			}
		}// if
	}// bindToSession

	/**
	 * Returns the SearchResultsMO under "searchResultsMO", or null if neither reRunSearch nor
	 * bindToSession has stored one.
	 */
	public static SearchResultsMO getSearchMO(HttpServletRequest req) {
		HttpSession session = req.getSession(false);
		return (SearchResultsMO) session.getAttribute("searchResultsMO");
	}

	public static int getPageCount(HttpServletRequest req) {
		int pageCount = 0;
		// The look-ahead asks the results for enough pages to cover the current block of links
		// plus one page beyond it; see getCachedLookAheadPgCount.
		int lookAheadNum = getCachedLookAheadPgCount(req);

		try {
			pageCount = getSearchMO(req).getPageCount(lookAheadNum);
		} catch (ApplicationException ae) {
			SystemLog.getInstance().logError(searchUtilityClass == null ? (searchUtilityClass = loadClass("com.ibm.itim.webclient.search.SearchUtility"))
					: searchUtilityClass, ae.getMessage(), ae);
		} catch (RemoteException re) {
			SystemLog.getInstance().logError(searchUtilityClass == null ? (searchUtilityClass = loadClass("com.ibm.itim.webclient.search.SearchUtility"))
					: searchUtilityClass, re.getMessage(), re);
		}
		// Stays 0 when the results object throws an ApplicationException or RemoteException.
		return (pageCount);
	}// getPageCount

	public static String getPageLinks(HttpServletRequest req, int pageCount,
			String url) {
		// A missing or unparseable page number arrives as 0 and, like any negative value, is
		// treated as page 1.
		int currentPage = getRequestedPageNo(req);

		if (currentPage <= 1) {
			currentPage = 1;
		}
		int maxLinks = 0;
		StringBuffer xml = new StringBuffer();

		try {
			// if less than 2 pages, no page links needed

			if (pageCount < 2) {
				// Zero or one page yields an empty string with no pageLinks element at all.
				return ("");
			}

			maxLinks = getPageLinkMax();
			Tag pageLinks = new Tag("pageLinks");
			xml.append(pageLinks.open());

			Locale locale = LocaleUtil.getLocale(req);
			I18NMessage labels = new I18NMessage(locale, "Labels");
			if (currentPage > 1) {
				// page number greater than 1, add previous link
				String previousLabel = labels.getMessage("previous");
				Tag previousLink = new Tag("pageLink", previousLabel);
				String previousHref = "Javascript:goPageNo('" + url + "','"
						+ (currentPage - 1) + "');";
				previousLink.addAttribute("href", previousHref);
				xml.append(previousLink.toString());
			}

			// start number of the page link block
			int start = (currentPage - 1) / maxLinks * maxLinks + 1;

			// end number of page links
			int end = Math
					.min(((currentPage - 1) / maxLinks + 1) * maxLinks,
							pageCount);

			for (int i = start; i <= end; i++) {
				Tag pageLink = new Tag("pageLink", i + "");

				// The current page is emitted as plain text with no href, so it renders
				// unclickable.
				if (i != currentPage) {
					// not currentpage so add page number and href
					String href = "Javascript:goPageNo('" + url + "','" + i
							+ "');";
					pageLink.addAttribute("href", href);
				}

				xml.append(pageLink.toString());
			}

			// A currentPage at or beyond pageCount gets no next link.
			if (currentPage < pageCount) {
				// current page less than pageCount, add next link
				String nextLabel = labels.getMessage("next");
				Tag nextLink = new Tag("pageLink", nextLabel);
				String nextHref = "Javascript:goPageNo('" + url + "','"
						+ (currentPage + 1) + "');";
				nextLink.addAttribute("href", nextHref);
				xml.append(nextLink.toString());
			}

			xml.append(pageLinks.close());

		} catch (Exception e) {
			SystemLog.getInstance().logError(searchUtilityClass == null ? (searchUtilityClass = loadClass("com.ibm.itim.webclient.search.SearchUtility"))
					: searchUtilityClass, e.getMessage(), e);
		}

		return (xml.toString());
	}// getPageLinks

	public static String getPageLinks(HttpServletRequest req,
			SearchAuthority searchAuthority, String url) {

		// Delegates with getCount true, so the page count always comes from the bean.
		return getPageLinks(req, searchAuthority, url, 0, true);
	}// getPageLinks

	public static String getPageLinks(HttpServletRequest req,
			SearchAuthority searchAuthority, String url, int pageCnt,
			boolean getCount) {

		// When getCount is false, or reading the count fails, pageCnt is used as given.
		int pageCount = pageCnt;

		try {
			Subject subject = (Subject) req.getSession(false).getAttribute(
					"subject");
			PlatformPrincipal principal = PlatformPrincipal
					.getPrincipal(subject);
			AuthenticationObject authObj = principal.getAuthenticationObject();

			if (getCount) {
				synchronized (searchAuthority) {
					Integer pgeCount = searchAuthority.getPageCount(authObj);
					pageCount = pgeCount.intValue();
				}
			}
		} catch (Exception e) {
			SystemLog.getInstance().logError(searchUtilityClass == null ? (searchUtilityClass = loadClass("com.ibm.itim.webclient.search.SearchUtility"))
					: searchUtilityClass, e.getMessage(), e);
		}

		return (getPageLinks(req, pageCount, url));
	}// getPageLinks

	/**
	 * Reads "enrole.ui.pageLinkMax" from the "enrole.ui" properties; a missing or non-numeric
	 * value is logged and replaced by 5.
	 */
	public static int getPageLinkMax() {
		int links = 0;

		try {
			PropertiesManager propsMgr = PropertiesManager.gInstance();

			String prop = propsMgr.getProperty("enrole.ui",
					"enrole.ui.pageLinkMax");

			Integer propLinks = new Integer(prop);
			links = propLinks.intValue();
		} catch (Exception e) {
			SystemLog.getInstance().logError(
					searchUtilityClass == null ? (searchUtilityClass = loadClass("com.ibm.itim.webclient.search.SearchUtility"))
							: searchUtilityClass,
					"com.ibm.itim.apps.ejb.search.SYSTEM_PROPERTY_UNAVAILABLE",
					e);
			links = 5; // default

		}
		return (links);
	}// getPageLinkMax

	/**
	 * Reads "enrole.ui.pageSize" the same way, falling back to 10 on any failure to read or parse
	 * it.
	 */
	public static int getPageSize() throws IOException {
		int size = 0;

		try {
			PropertiesManager propsMgr = PropertiesManager.gInstance();
			String prop = propsMgr.getProperty("enrole.ui",
					"enrole.ui.pageSize");

			Integer propSize = new Integer(prop);
			size = propSize.intValue();
		} catch (Exception e) {
			SystemLog
					.getInstance()
					.logError(
							searchUtilityClass == null ? (searchUtilityClass = loadClass("com.ibm.itim.webclient.search.SearchUtility"))
									: searchUtilityClass,
							"com.ibm.itim.apps.ejb.search.SYSTEM_PROPERTY_UNAVAILABLE",
							e);
			size = 10; // default
		}

		return (size);
	}// getPageSize

	public static int getRequestedPageNo(HttpServletRequest req) {
		// A request attribute takes precedence over the request parameter, so a value set by
		// earlier server code overrides what the client submitted.
		String pageNoStr = (String) req.getAttribute("pageNo");
		traceText("getRequestedPageNo", "pageNoStr from request is: "
				+ pageNoStr);

		if (pageNoStr == null) {
			// attribute not set, so check request params
			pageNoStr = req.getParameter("pageNo");
			traceText("getRequestedPageNo",
					"pageNoStr from request Param is: " + pageNoStr);
		}

		int pageNo = 0;

		try // to get pageNo as 'int'
		{
			// A null or non-numeric value leaves pageNo at 0, which callers treat as the first
			// page.
			pageNo = Integer.parseInt(pageNoStr);
		} catch (Exception e) {
		}

		traceText("getRequestedPageNo", "pageNo return is: " + pageNo);
		return (pageNo);
	}// getRequestedPageNo

	/**
	 * Returns how many pages to cache: the current link block plus one more page. With pgLinksMax
	 * 5, reqPg 7 ends at pgSet 1 and returns 11; reqPg 0 returns 6.
	 */
	private static int getCachedLookAheadPgCount(HttpServletRequest req) {
		int pgLinksMax = getPageLinkMax();
		int reqPg = getRequestedPageNo(req);
		int pgSet = 0;

		// if on 1st pass, just get one pgSet (page links size)
		if (reqPg <= 0) {
			return (pgLinksMax + 1);
		}

		// locate pgSet for current page
		while ((reqPg <= (pgSet * pgLinksMax))
				|| (reqPg > ((pgSet + 1) * pgLinksMax))) {
			pgSet++;
		}

		// add pgSet + 1 to get count to cache ahead
		return ((pgSet + 1) * pgLinksMax + 1);
	}// getCachedLookAheadPgCount

	/**
	 * Resolves the Handle stored under "searchAuthorityBeanHandle"; a RemoteException while
	 * resolving is swallowed and yields null.
	 */
	public static SearchAuthority getBeanFromHandle(HttpServletRequest req) {
		HttpSession session = req.getSession(false);
		SearchAuthority searchAuthority = null;

		if (session.getAttribute("searchAuthorityBeanHandle") != null) {
			Handle beanHandle = (Handle) session
					.getAttribute("searchAuthorityBeanHandle");

			try {
				searchAuthority = (SearchAuthority) EJBFactory
						.getBeanFromHandle(beanHandle);
			} catch (RemoteException e) {
			}

			return searchAuthority;

		} else
			return null;
	}// getBeanFromHandle

	public static void putBeanHandle(HttpServletRequest req,
			SearchAuthority searchAuthority) {
		HttpSession session = req.getSession(false);
		try {
			// Overwrites any earlier handle; if getHandle throws RemoteException, the previous
			// attribute is left unchanged.
			session.setAttribute("searchAuthorityBeanHandle", searchAuthority
					.getHandle());
		} catch (RemoteException e) {
		}

	}// putBeanHandle

	/**
	 * Registers an EJBHttpSessionUnbinder under "search_unbinder" only if none exists, so only the
	 * first bean passed in gets one for the session.
	 */
	public static void setUnbinder(HttpServletRequest req, EJBObject ejbObject) {
		HttpSession session = req.getSession(false);
		// place an unbinder on session if not present yet
		Object unbinder = session.getAttribute("search_unbinder");
		if (unbinder == null) {
			try {
				session.setAttribute("search_unbinder", new EJBHttpSessionUnbinder(
						ejbObject));
			} catch (RemoteException ex) {
				SystemLog.getInstance().logError(searchUtilityClass == null ? (searchUtilityClass = loadClass("com.ibm.itim.webclient.search.SearchUtility"))
						: searchUtilityClass, ex.getMessage(), ex);
			}
		}// if

	}

	public static String getSearchCategory(HttpServletRequest req) {
		HttpSession session = req.getSession(false);

		// Falls back to the literal "noSearchCategory" when the session holds no "category".
		String category = (String) session.getAttribute("category");

		if (category != null)
			return category;
		else
			return "noSearchCategory";
	}

	/**
	 * True only when the request is non-null and both its category and its filter are non-null and
	 * non-blank after trimming.
	 */
	public static boolean isValid(SearchRequest searchRequest) {

		boolean result = false;

		if (searchRequest != null) {

			String category = searchRequest.getCategory();

			if (category != null) {

				// first check for empty string category

				if (!category.trim().equals("")) {

					String filter = searchRequest.getFilter();

					if (filter != null) {

						// check for empty string filter

						if (!filter.trim().equals("")) {

							// found valid category and filter
							result = true;

						}// do we have a filter?
					}// is filter defined?
				}// do we have a search category?
			}// is category defined?
		}// is search request defined?

		return result;
	}// isValid

	/**
	 * Same check as for SearchRequest, but a SearchMO needs only a non-blank category; its filter
	 * is not examined.
	 */
	public static boolean isValid(SearchMO searchMO) {

		boolean result = false;

		if (searchMO != null) {

			String category = searchMO.getCategory();

			if (category != null) {

				// first check for empty string category
				if (!category.trim().equals(""))
				{
					result = true;
				}// do we have a search category?
			}// is category defined?
		}// is search MO defined?

		return result;
	}// isValid

	private static void traceText(String methodName, String debugText) {

		// Writes only when DEBUG_MAX tracing is enabled, with this class as the source.
		if (traceLogger.isLoggable(Level.DEBUG_MAX))
			traceLogger.text(Level.DEBUG_MAX,
					searchUtilityClass == null ? (searchUtilityClass = loadClass("com.ibm.itim.webclient.search.SearchUtility"))
							: searchUtilityClass,
					methodName, debugText);
	}

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an unchecked error, so field
     * initializers and log calls can use it without handling a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
