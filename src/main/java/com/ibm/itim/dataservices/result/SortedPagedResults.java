/*
 * Runs an LDAP search on demand and streams entries page by page, asking the server to sort and to
 * page when both the configuration and the root DSE report support. No search is issued at
 * construction; the first hasNext or next calls fetchPage, which sends the sort and paging request
 * controls, and later fetches send the server's paging cookie to get the next page. The current
 * enumeration, page counter, context and status are shared by the result set and its iterators,
 * and a failed or exhausted fetch closes the context. Once an error moves status away from
 * SUCCESS, the iterator's hasNext reports no more entries.
 */
package com.ibm.itim.dataservices.result;

import com.ibm.itim.dataservices.ldap.LDAPServerException;
import com.ibm.itim.dataservices.ldap.LdapConfig;
import com.ibm.itim.dataservices.ldap.LdapRootDSE;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchParameters;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.util.SearchControlFactory;
import com.ibm.itim.logging.SystemLog;
import com.sun.jndi.ldap.ctl.PagedResultsControl;
import com.sun.jndi.ldap.ctl.PagedResultsResponseControl;
import com.sun.jndi.ldap.ctl.SortControl;
import com.sun.jndi.ldap.ctl.SortKey;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.naming.LimitExceededException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchControls;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

public class SortedPagedResults implements SearchResults {
	private SystemLog log = SystemLog.getInstance();

	/**
	 * Number of entries requested from the server per page.
	 */
	public static final int PAGE_SIZE = 50;

	/**
	 * Enumeration over the page currently being read; null before the first search and after
	 * close.
	 */
	private NamingEnumeration enum_;
	private int index = 0;
	/**
	 * Count of searches issued; zero means the next fetch is the initial search.
	 */
	private int page = 0;

	private LdapContext context;

	private String name;
	private String filter;
	private SearchParameters params;

	private boolean closed;
	private LdapRootDSE rootDSE;
	/**
	 * Starts as SUCCESS; any fetch or read error replaces it, which stops hasNext from fetching
	 * again.
	 */
	private SearchResultsStatus status;

	/**
	 * Create a new result
	 *
	 * @param context The JNDI connection
	 * @param name Search base
	 * @param params The search parameters
	 * @param filter The search filter
	 */
	public SortedPagedResults(String name,
			SearchParameters params,
			String filter,
			LdapContext context) {
		status = new SearchResultsStatus(SearchResultsStatus.SUCCESS, null);
		log.logDebug(this, "New SortedPagedResults on " + name);
		closed = false;

		this.name = name;
		this.filter = filter;
		this.context = context;
		this.params = params;
		// Consulted before each control is attached to check that the server supports sorting and
		// paging.
		rootDSE = new LdapRootDSE(this.context);


		enum_ = null;
	}

	/**
	 * Close this result set, including all underlying
	 * handles to the LDAP server. The object is unusable
	 * after close() is completed.
	 */
	public void close() {
		// Closes both the enumeration and the LDAP context, logging rather than propagating
		// errors. The fields are nulled and closed is set on every call, so a repeat call only
		// logs and any later fetchPage returns false.
		log.logDebug(this, "Closing...");
		if (!closed) {
			try {
				if (enum_ != null) enum_.close();
			} catch (NamingException e) {
				log.logError(this, "Error in close()", e);
			}

			try {
				if (context != null) context.close();
			} catch (NamingException e) {
				log.logError(this, "Error in close()", e);
			}

		}

		enum_ = null;
		context = null;

		closed = true;
	}

	/*
	 * Get the paged results cookie of the current search
	 */
	private byte[] getPageCookie() throws NamingException {
		// Returns the cookie of the last paged results response control on the context after its
		// latest search, or null if none was sent; a null or empty cookie means the server has no
		// further pages.
		log.logDebug(this, "getPageCookie()");
		PagedResultsResponseControl control;
		byte [] cookie = null;
		Control[] controls;

		controls = context.getResponseControls();
		if (controls != null) {
			for (int i = 0; i < controls.length; i++) {
				if (controls[i] instanceof PagedResultsResponseControl) {
					control = (PagedResultsResponseControl)controls[i];
					cookie = control.getCookie();
				}
			}
		}
		return cookie;
	}

	private boolean fetchPage() throws PartialResultsException {
		// Returns true only when the new search yields at least one entry. The first call attaches
		// up to two controls, sort before paging, and searches; later calls search again only if
		// paging is in use and the server returned a nonempty cookie, otherwise success stays
		// false. A false result closes the whole set, so an exhausted search releases the
		// connection. Failures are stored in status as OTHER and rethrown.
		log.logDebug(this, "fetchPage()");
		boolean success = false;
		if (context == null) {
			log.logDebug(this, "fetchPage() called with null context");
			return false;
		}

		if (closed) {
			log.logDebug(this, "fetchPage() called on a closed context");
			return false;
		}

		try {
			/*
			 * If we are on the first page load, add sort and paging controls
			 * If we have already called fetchPage(), resend paging with the same sort
			 */
			SearchControls cons = SearchControlFactory.create(params, params.getScope());

			if (page == 0) {
				//create the controls - a maximum of two
				ArrayList controls = new ArrayList(2);

				//Sorting first
				if (LdapConfig.isServerSideSortingEnabled() && rootDSE.supportsServerSideSort()) {
					// Any order other than ASCENDING becomes descending, and the sort control is
					// sent as critical.
					SortKey sortKey = new SortKey(params.getSortAttribute(), (params.getSortOrder() == SearchParameters.ASCENDING), null);
					controls.add(new SortControl(new SortKey[] { sortKey }, true));
				}
				//Paging next
				if (LdapConfig.isPagedSearchEnabled() && rootDSE.supportsPagedSearch()) {
					controls.add(new PagedResultsControl(PAGE_SIZE));
				}

				if (controls.size() > 0) {
					Control[] controlArray = new Control[controls.size()];
					controls.toArray(controlArray);
					context.setRequestControls(controlArray);
				}

				//Issue the search, check to see that it worked
				log.logDebug(this, "Issuing initial search(" + name + " , " + filter + "), index = " + index);
				enum_ = context.search(name, filter, cons);
				success = (enum_ != null) && enum_.hasMore();
				// Advanced even when the initial search finds nothing, so a later call takes the
				// cookie branch instead of repeating the initial search.
				page++;
				log.logDebug(this, "Initial search completed, success = " + success);
			} else if (LdapConfig.isPagedSearchEnabled() && rootDSE.supportsPagedSearch()) {
				//Not the first page, add paging (and the same sort) and get the next page
				byte[] cookie = getPageCookie();
				if ((cookie != null) && (cookie.length != 0)) {
					// The cookie tells the server where the previous page ended; the sort control
					// is resent with it because request controls were cleared after the last
					// search.
					Control control = new PagedResultsControl(PAGE_SIZE, cookie, true);
					if (LdapConfig.isServerSideSortingEnabled() && rootDSE.supportsServerSideSort()) {
						SortKey sortKey = new SortKey(params.getSortAttribute(), (params.getSortOrder() == SearchParameters.ASCENDING), null);
						context.setRequestControls(new Control[] { new SortControl(new SortKey[] { sortKey }, true), control });
					} else {
						context.setRequestControls(new Control[] { control });
					}

					//Issue the search, check to see that it worked
					log.logDebug(this, "Issuing page search(" + name + ", " + filter + "), index = " + index + " page = " + page);
					enum_ = context.search(name, filter, cons);
					success = (enum_ != null) && enum_.hasMore();
					page++;
					log.logDebug(this, "Page search completed, success = " + success);
				}
			}
		} catch (LDAPServerException e) {
			log.logError(this, "fetchPage failed", e);
			PartialResultsException exception = new PartialResultsException("fetchPage failed", e);
			status.setException(exception);
			status.setStatusCode(SearchResultsStatus.OTHER);
			throw exception;
		} catch (NamingException e) {
			log.logError(this, "fetchPage failed", e);
			PartialResultsException exception = new PartialResultsException("fetchPage failed", e);
			status.setException(exception);
			status.setStatusCode(SearchResultsStatus.OTHER);
			throw exception;
		} catch (IOException e) {
			log.logError(this, "fetchPage failed", e);
			PartialResultsException exception = new PartialResultsException("fetchPage failed", e);
			status.setException(exception);
			status.setStatusCode(SearchResultsStatus.OTHER);
			throw exception;
		} finally {
			//Remove the controls we installed on the context
			try {
				// Request controls are removed after each search so other operations on the same
				// context don't carry them; close comes after this because it nulls the context.
				if (context != null) context.setRequestControls(null);
			} catch (NamingException e) {
				log.logError("Error clearing context controls", e);
			} finally {
				if (!success) {
					close();
				}
			}
		}

		log.logDebug(this, "fetchPage returning "+success);
		return success;
	}

	public void clear() {
		log.logDebug(this, "clear()");
		close();
	}

	public boolean isEmpty() throws PartialResultsException {
		log.logDebug(this, "isEmpty()");
		boolean result = false;
		try {
			// Before the first search enum_ is null, so a fresh, unclosed set reports not empty
			// even if the search would find nothing.
			result =  (closed || ((enum_ != null) && !enum_.hasMore()));
		} catch (NamingException e) {
			throw new PartialResultsException("Error in isEmpty", e);
		}
		return result;
	}

	public boolean isSorted() throws PartialResultsException {
		log.logDebug(this, "isSorted()");
		boolean result = false;
		try {
			// Reflects whether a sort control would be sent, not whether the entries actually came
			// back ordered.
			result = (LdapConfig.isServerSideSortingEnabled() && rootDSE.supportsServerSideSort());
		} catch (NamingException e) {
			throw new PartialResultsException("Error in isSorted", e);
		} catch (LDAPServerException e) {
			throw new PartialResultsException("Error in isSorted", e);
		}
		return result;
	}

	public boolean isClosed() throws PartialResultsException {
		return closed;
	}

	public SearchResultsIterator iterator() {
		log.logDebug(this, "iterator()");
		return new SortedPagedIterator();
	}

	public int size() throws PartialResultsException {
		log.logDebug(this, "size()");
		return -1;
	}

	public int size(SearchResultsStatus status) {
		log.logDebug(this, "size(SearchResultsStatus)");
		return -1;
	}

	public Collection toCollection() throws PartialResultsException {
		log.logDebug(this, "toCollection()");
		// Drains the set through a new iterator; because all iterators share enum_, this consumes
		// entries another iterator has not yet returned, and the set ends closed once the last
		// fetch fails to find more.
		Collection result = new java.util.ArrayList();
		SearchResultsIterator it = iterator();
		while (it.hasNext()) {
			result.add(it.next());
		}
		return result;
	}

	public Collection toCollection(SearchResultsStatus status) {
		log.logDebug(this, "toCollection(SearchResultsStatus)");
		// A failure partway leaves the entries gathered so far in the returned list and records
		// the error in the caller's status instead of throwing.
		Collection result = null;
		try {
			result = new java.util.ArrayList();
			SearchResultsIterator it = iterator();
			while (it.hasNext()) {
				result.add(it.next());
			}
		} catch (PartialResultsException e) {
			status.setException(e);
			status.setStatusCode(2);
		}
		return result;
	}

	public SearchResultsStatus getStatus() {
		log.logDebug(this, "getStatus()");
		return status;
	}

	private class SortedPagedIterator implements SearchResultsIterator {

		public SortedPagedIterator() {

		}

		public boolean hasNext() throws PartialResultsException {
			boolean result = false;
			try {
				// Once status is no longer SUCCESS this returns false without contacting the
				// server. When the current page is used up it fetches the next one, and that fetch
				// closes the set when nothing remains.
				if (status.getStatusCode() == SearchResultsStatus.SUCCESS) {
					result = (enum_ != null) && enum_.hasMore();
					if (!result) {
						result = fetchPage();
					}
				}
			} catch (LimitExceededException e) {
				log.logError(this, "Limit exceeded in hasNext", e);
				status.setStatusCode(SearchResultsStatus.SIZE_LIMIT_EXCEEDED);
				status.setException(new PartialResultsException(LDAPSearchResults.SIZE_LIMIT_KEY, e));
				// The thrown exception carries only the key; the cause is kept in the copy stored
				// in status.
				throw new PartialResultsException(LDAPSearchResults.SIZE_LIMIT_KEY);
			} catch (NamingException e) {
				log.logError("Naming exception in SortedPagedIterator.hasNext()", e);
				status.setStatusCode(SearchResultsStatus.OTHER);
				status.setException(new PartialResultsException(LDAPSearchResults.UNSPECIFIED_ERROR_KEY, e));
				throw new PartialResultsException(LDAPSearchResults.UNSPECIFIED_ERROR_KEY);
			}
			return result;
		}

		public Object next() throws PartialResultsException {
			Object result = null;
			try {
				// Does not check status; when the current page is used up it fetches another, and
				// returns null if no page yields an entry.
				boolean more = (enum_ != null) && enum_.hasMore();
				if (more) {
					result = enum_.next();
					// Counts returned entries; it only appears in debug logging.
					index++;
				} else {
					if (fetchPage()) {
						result = enum_.next();
						index++;
					}
				}
			} catch (LimitExceededException e) {
				log.logError(this, "Limit exceeded in next", e);
				status.setStatusCode(SearchResultsStatus.SIZE_LIMIT_EXCEEDED);
				status.setException(new PartialResultsException(LDAPSearchResults.SIZE_LIMIT_KEY, e));
				throw new PartialResultsException(LDAPSearchResults.SIZE_LIMIT_KEY, e);
			} catch (NamingException e) {
				log.logError("Naming exception in SortedPagedIterator.next()", e);
				status.setStatusCode(SearchResultsStatus.OTHER);
				status.setException(new PartialResultsException(LDAPSearchResults.UNSPECIFIED_ERROR_KEY, e));
				throw new PartialResultsException(LDAPSearchResults.UNSPECIFIED_ERROR_KEY, e);
			}

			return result;
		}

		public void remove() {
			//Do nothing
		}

	}

}
