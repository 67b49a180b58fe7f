/*
 * Wraps a JNDI search enumeration and reads it lazily, turning each raw entry into an application
 * object through an ObjectFactory and caching the objects in a Vector in read order. Bulk calls
 * such as size, toCollection and getStatus drain the rest of the enumeration first. The inner
 * iterator serves cached objects and pulls one more raw entry only when it runs past the cache. A
 * naming error is stored once and reported again on later calls, either thrown as a
 * PartialResultsException or recorded in a caller's status object. Closing marks the enumeration
 * as fully read, so after that only the cache is consulted.
 */
package com.ibm.itim.dataservices.result;

import com.ibm.itim.dataservices.ldap.LDAPObject;
import com.ibm.itim.dataservices.ldap.LdapUtil;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;

import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.naming.LimitExceededException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

public class LDAPSearchResults implements SearchResults {
	static final String SIZE_LIMIT_KEY = "com.ibm.itim.dataservices.model.SIZE_LIMIT_EXCEEDED";
	static final String UNSPECIFIED_ERROR_KEY = "com.ibm.itim.dataservices.model.UNSPECIFIED_PARTIAL_ERROR";
	private static final char QUOTE = '"';
	private static final char BACKSLASH = '\\';
	/**
	 * Objects built so far, in the order the enumeration produced them; the iterator's index
	 * points into this list.
	 */
	private Vector results;
	private NamingEnumeration rawResults;
	private int indexRead;
	private boolean isEnumerationRead;
	private boolean isClosed;
	private ObjectFactory factory;
	/**
	 * Naming error hit while reading, kept so that later calls, which no longer touch the
	 * enumeration, still report partial results.
	 */
	private NamingException exception;
	private String searchBase;

    public LDAPSearchResults( DistinguishedName searchBase, NamingEnumeration rawResults, ObjectFactory factory ) {
		this.rawResults =rawResults;
		this.factory = factory;
		// Kept as a string because each LDAPObject is built from this base plus the entry's
		// relative name.
		this.searchBase = searchBase.toString();
		results = new Vector();
		isClosed = false;
	}

	/**
	 * Drains this set first, catching its own error in a local status rather than throwing, then
	 * appends everything the other set yields. If either set has a stored error it is thrown only
	 * after the merge, so the combined objects are already in place.
	 */
	public void append( LDAPSearchResults results ) throws PartialResultsException {
		final SearchResultsStatus status = new SearchResultsStatus();
		enumerateAll( status );
		Collection newResults = results.toCollection( status );
		this.results.addAll( newResults );
		if ( results.exception != null ) {
			this.exception = results.exception;
		}
		if ( exception != null ) {
			throw cloneException();
		} 
	}

	public void clear() {
		results.clear();
		close();
	}

	/**
	 * Even when closing fails and the catch returns, the finally block still marks the set closed
	 * and fully read, so no later call reads from the enumeration again.
	 */
	public void close() {
		if ( !isClosed ) {
			try {
				rawResults.close();
			} catch ( NamingException ne )  {
				//don't care
				return;
			} finally {
				isClosed = true;
				isEnumerationRead = true;
			}
		}
	}

	/**
	 * Equality is decided by the cached Vector alone; a read error is swallowed so the comparison
	 * still runs on whatever was read.
	 */
	public boolean equals( Object o ) {
		try {
			enumerateAll( null ); //read the rest so every result is compared
		} catch ( PartialResultsException pre )  {
			//ignore so we can do comparison
		}
		return results.equals( o );
	}

	/**
	 * Reports empty only when nothing is cached and the enumeration has no more entries; hasMore
	 * peeks without consuming. If reading already ended with an error and nothing is cached, the
	 * error is thrown instead of answering true.
	 */
	public boolean isEmpty() throws PartialResultsException {
		boolean empty = false;
		if ( results.isEmpty() ) {
			if ( !isEnumerationRead ) {
				try {
					if ( ! rawResults.hasMore() ) {
						empty = true;
						isEnumerationRead = true;
					}
				} catch ( NamingException ex ) {
					exception = ex;
					isEnumerationRead = true;
					throw cloneException();

				}
			} else {
				if ( exception != null ) {
					throw cloneException();
				} else {
					empty = true;
				}
			}
		}
		return empty;
	}

	public boolean isRandomAccess() {
		return false;
	}

	public boolean isSorted() {
		return false;
	}

	public boolean isClosed() throws PartialResultsException {
		return isClosed;
	}

	public Collection getPage( final int page ) {
		return null;
	}

	public SearchResultsIterator iterator() {
		return new LDAPSearchResultsIterator();
	}

	public int size() throws PartialResultsException {
		enumerateAll( null );
		return results.size();
	}

	/**
	 * Never throws: a read error is written into status, and the count of objects read before it
	 * is returned.
	 */
	public int size( SearchResultsStatus status ) {
		try {
			enumerateAll( status ); 
		} catch ( PartialResultsException pre ) {
			//can be ignored, 
			//status should be set
		}
		return results.size();
	}

	public Collection toCollection() throws PartialResultsException {
		enumerateAll( null );
		// Returns a copy, so callers can change it without touching the cache.
		return new Vector( results );
	}

	public Collection toCollection( SearchResultsStatus status ) {
		try {
			enumerateAll( status );
		} catch ( PartialResultsException pre )  {
			//can be ignored,
			//status should be set
		}
		return new Vector( results );
	}

	public SearchResultsStatus getStatus() {
		SearchResultsStatus status = new SearchResultsStatus();
		try {
			enumerateAll( status );
		} catch ( PartialResultsException pre )  {
			//can be ignored
			//status should have exception info
		}
		return status;
	}

	/**
	 * With a null status a read error is thrown; otherwise it is recorded in status and the method
	 * returns normally. The finally close runs on both paths, so a repeated call only replays the
	 * stored error.
	 */
	private void enumerateAll( SearchResultsStatus status ) 
	throws PartialResultsException {
		if ( !isEnumerationRead ) { 
			try {
				while ( rawResults.hasMore() ) {
					SearchResult sr = (SearchResult) rawResults.next();
					indexRead++;
					addResult( sr );
				}
			} catch ( NamingException ex ) {
				exception = ex;
				if ( status != null ) {
					recordStatus( status );
				} else {
					throw cloneException();
				}
			} finally {
				close();
			}
		} else {
			if ( exception != null) {
				if ( status == null ) {
					throw cloneException();
				} else {
					recordStatus( status );
				}
			} 
		}
	}

	private void recordStatus( SearchResultsStatus status ) {
		status.setException( cloneException() );
		if ( exception instanceof LimitExceededException) {
			status.setStatusCode( SearchResultsStatus.SIZE_LIMIT_EXCEEDED );
		} else {
			status.setStatusCode( SearchResultsStatus.OTHER );
		}
	}

	/**
	 * Builds a fresh exception on each call, keyed by whether the stored error is a size limit,
	 * with the stored error as cause.
	 */
	private PartialResultsException cloneException() {
		if ( exception instanceof LimitExceededException ) {
			return new PartialResultsException( SIZE_LIMIT_KEY, exception );
		} else {
			return new PartialResultsException( UNSPECIFIED_ERROR_KEY, exception );
		}
	}

	/**
	 * The entry's relative name is unescaped before being paired with the search base; the
	 * factory's object is cached and also returned so the iterator can hand it out directly.
	 */
	private Object addResult( SearchResult sr ) throws NamingException {
		String rdn = sr.getName();
		rdn = LdapUtil.unescapeJNDIChars( rdn );
		Attributes attributes = sr.getAttributes();
		Collection erAttributes = LdapUtil.getObjectAttributes( attributes );
		LDAPObject lo = new LDAPObject( searchBase, rdn, erAttributes ); 
		Object o = factory.createObject( lo );
		results.add( o );
		return o;
	}

	private class LDAPSearchResultsIterator implements SearchResultsIterator {
		/**
		 * Position of the next object in the cache; it stays in step because next appends each
		 * newly read object at exactly this position.
		 */
		int index = 0;

		/**
		 * Past the cache this only peeks at the enumeration. Any false answer closes the set, so
		 * an iterator created later sees only cached objects.
		 */
		public boolean hasNext()  throws PartialResultsException {
			boolean next = false;
			try {
				if ( index < results.size() ) {
					next = true;
				} else if ( !isEnumerationRead ) {
					try {
						if ( rawResults.hasMore() ) {
							next = true;
						}
					} catch ( NamingException ne  ) {
						exception = ne;
						throw cloneException();
					}
				} else if ( exception != null ) {
					throw cloneException();  
				}
			} finally {
				if ( !next ) {
					close();
				}
			}
			return next;
		}

		/**
		 * Past the cache, reads one raw entry, advances index and caches the object. When nothing
		 * is left and no error is stored, NoSuchElementException is thrown and close runs.
		 */
		public Object next() throws PartialResultsException {
			Object o = null;
			try {
				if ( index < results.size() ) {
					o = results.elementAt( index++ );
				} else if ( !isEnumerationRead ){
					try {
						SearchResult sr = (SearchResult) rawResults.next();
						indexRead++;
						index++;
						o = addResult( sr );
					} catch ( NamingException ne ) {
						exception = ne;
						throw cloneException();
					}
				} else if ( exception != null ) {
					throw cloneException();
				}
				if ( o == null ) {
					throw new NoSuchElementException();
				}
			} finally {
				if ( o == null ) {
					close();
				}
			}
			return o;
		}

		/**
		 * Removes the object last returned and steps index back, so the next call returns the
		 * element that moved into its place. For example, after two next calls index is 2, entry 1
		 * is removed and index becomes 1.
		 */
		public void remove() {
			if ( index < 1 ) {
				throw new NoSuchElementException();
			}
			int delIndex = index -1;
			if ( delIndex < results.size() ) {
				results.remove( delIndex );
				index--;
			}
		}	
	}
}
