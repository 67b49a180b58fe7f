package com.ibm.itim.remoteservices.provider.directory;

import com.ibm.directory.Attribute;
import com.ibm.directory.Entry;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.logging.JLogUtil;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;
import com.ibm.itim.remoteservices.provider.RequestStatus;
import com.ibm.itim.remoteservices.provider.SearchResult;
import com.ibm.itim.remoteservices.provider.SearchResults;
import com.ibm.itim.remoteservices.transformation.MessageTransformer;
import com.ibm.log.Level;
import com.ibm.log.PDLogger;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * SearchResult iterator for the directory service provider.
 *
 * @see SearchResults
 */
class DirectorySearchResults implements SearchResults {

	private static final PDLogger traceLogger = JLogUtil.getTraceLogger(DirectorySearchResults.class);

	// Class in which the method resides
	private static final String CLASS_NAME = DirectorySearchResults.class.getName();

	private RequestStatus requestStatus;

	private NamingEnumeration namingEnumeration;

	private RequestHandler requestHandler;



	/**
	 * An instance of search results used only to retrieve the request status.
	 *
	 * @param status
	 * The RequestStatus of the search.
	 */
	public DirectorySearchResults(RequestStatus status) {
		super();
		this.requestStatus = status;
	}


	/**
	 * Create search results instance wrapped around a NamingEnumeration.
	 *
	 * @param requestStatus
	 * The RequestStatus of the search.
	 *
	 * @param namingEnumeration
	 * Naming enumeration containing the results.
	 *
	 * @param requestHandler
	 * Current request handler, which supplies the message transformer for the results.
	 */
	public DirectorySearchResults(RequestStatus requestStatus, NamingEnumeration namingEnumeration, RequestHandler requestHandler) {
		super();
		this.requestStatus = requestStatus;
		this.namingEnumeration = namingEnumeration;
		this.requestHandler = requestHandler;
	}


	/**
	 * Retrieve the RequestStatus associated with this search.
	 *
	 * @return
	 * The RequestStatus for this search.
	 */
	public RequestStatus getRequestStatus() {
		return requestStatus;
	}


	/**
	 * Determines whether another item is in the result iterator.
	 *
	 * @return
	 * <code>true</code> there is another result; <code>false</code> if the last
	 * object has been retrieved via next().
	 *
	 * @exception  RemoteServicesException
	 * If a problem occurs processing this call.
	 */
	public boolean hasNext() throws RemoteServicesException {
		try {
			if (namingEnumeration == null)
				return false;

			return namingEnumeration.hasMore();

		} catch (NamingException e) {
			throw new RemoteServicesException(e.getMessage(), e);
		}
	}

	/**
	 * Get the next result in the result iterator, which is a
	 * SearchResult object.
	 *
	 * @return
	 * The next <tt>SearchResult</tt> object.
	 *
	 * @exception RemoteServicesException
	 * If a problem occurs processing this call.
	 */
	public SearchResult next() throws RemoteServicesException {
		Object sr;
		Entry reconedEntry = null;

		try {
			// next() does not call hasMore first, so callers must check hasNext before each call.
			sr = namingEnumeration.next();
			if (sr == null) {
				traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "next", "result == null");
				return null;
			}
			if (sr instanceof javax.naming.directory.SearchResult) {
				reconedEntry = new Entry((javax.naming.directory.SearchResult) sr);
			} else if (sr instanceof Entry) {
				// agent entries are marked with the USER object class
				reconedEntry = (Entry) sr;
				// Only agent Entry objects get the USER class; entries converted from JNDI
				// SearchResults do not.
				reconedEntry.addObjectClass("USER");

				// derive eruid from the DN when the entry does not carry it
				if (reconedEntry.getAttribute("eruid") == null) {
					// Example: "eruid=jdoe,ou=people" gives "jdoe"; "cn=jdoe,ou=people" gives
					// "nouid"; a DN with no '=' such as "jdoe" is used as the uid itself.
					String uid = getUidFromDN(reconedEntry.getDN());
					reconedEntry.addAttribute(new Attribute("eruid", uid));
				}
			} else {
				// An unrecognised type is only logged, so reconedEntry stays null; a transformer
				// would then receive null, and without one the result is null.
				traceLogger.text(Level.DEBUG_MIN, CLASS_NAME, "next", new StringBuffer().append("Recon query results not understood: ").append(sr).append(" of type ").append(sr.getClass()).toString());
			}
			MessageTransformer transformer = requestHandler.getMessageTransformer();
			if (transformer != null) {
				reconedEntry = transformer.transformSearchResponseEntry(reconedEntry);
				// The dump is built only when DEBUG_MAX is enabled, so the loop costs nothing
				// otherwise.
				if (traceLogger.isLoggable(Level.DEBUG_MAX)) {
					StringBuffer sb = new StringBuffer(1024);
					sb.append("Transformed result: EntryDN \"").append(reconedEntry.getDN()).append("\"\n");
					sb.append("objectclass: ").append(reconedEntry.getObjectClasses()).append('\n');
					for (Iterator itor = reconedEntry.getAttributes().iterator(); itor.hasNext();) {
						Attribute attribute = (Attribute) itor.next();
						sb.append(attribute.getName()).append(": ");
						Collection vals = attribute.getValues();
						// Brackets mark multi-valued attributes: one value prints as "a", two as
						// "[a, b]".
						if (vals.size() > 1)
							sb.append('[');
						for (Iterator itVals = vals.iterator(); itVals.hasNext();) {
							sb.append(itVals.next());
							if (itVals.hasNext())
								sb.append(", ");
						}
						if (vals.size() > 1)
							sb.append(']');
						sb.append('\n');
					}
					traceLogger.text(Level.DEBUG_MAX, CLASS_NAME, "next", sb.toString());
				}
			}
			AgentDataConverter converter = new AgentDataConverter();
			return converter.createSearchResult(reconedEntry);

		} catch (NamingException e) {
			throw new RemoteServicesException(e.getMessage(), e);
		}
	}


	/**
	 * Close the search results iterator and free up resources used by the iterator.
	 *
	 * @exception RemoteServicesException
	 * If a problem occurs processing this call.
	 */
	public void close() throws RemoteServicesException {
		try {
			if (namingEnumeration != null)
				namingEnumeration.close();

		} catch (NamingException e) {
			throw new RemoteServicesException(e.getMessage(), e);
		}
	}


	// Returns the eruid value of the first RDN, the DN itself if it has no '=', or "nouid"
	private String getUidFromDN(String dn) {
		try {
			if (dn.indexOf("=") < 0)
				return dn;

			String[] ivs = LdapUtil.explodeDN(dn, false);
			if (ivs.length <= 0)
				return "nouid";
			// Only the first '=' pair is split; a value containing '=' is cut off at that
			// character.
			StringTokenizer st = new StringTokenizer(ivs[0], "=");
			String name = st.nextToken();
			String value = st.nextToken();
			if (!name.equalsIgnoreCase("eruid"))
				return "nouid";
			return value;
		} catch (Exception e) {
			// Any failure, including a null DN or a malformed RDN, gives "nouid" instead of ending
			// the search.
			return "nouid";
		}
	}

}
