package com.ibm.itim.authorization;

import com.ibm.itim.dataservices.model.DirectoryObjectEntity;
import com.ibm.itim.dataservices.model.PartialResultsException;
import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.dataservices.model.SearchResults;
import com.ibm.itim.dataservices.model.SearchResultsIterator;
import com.ibm.itim.dataservices.model.SearchResultsStatus;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;
import com.ibm.itim.logging.SystemLog;

import java.util.Collection;
import java.util.Iterator;

/**
 * Provide a way to filter SearchResults based on ACI entries. Permissions
 * are checked through an ACI cache.
 */
public class CheckedSearchResults implements SearchResults {
	private SystemLog log = SystemLog.getInstance();
	private SearchResults results;
	private Permission permission;
	private ACICache aciCache;

	/**
	 * Filter the search results for the specified user.
	 * 
	 * @param results The SearchResults collection to filter.
	 * @param user The logged in user.
	 */
	public CheckedSearchResults(SearchResults results, SystemUserEntity user) {
		this.results = results;
		
		// All we need to know is if the search permission is allowed.
		permission = new Permission();
		// The only right checked is the class-level "search" right.
		permission.getClassRights().add("search");

		aciCache = new ACICache(user);
	}

	/**
	 * Filter the search results using an existing ACI cache. Use this version if you already have an existing ACI cache
	 * 
	 * @param results The SearchResults collection to filter.
	 * @param cache The ACI Cache.
	 */
	public CheckedSearchResults(SearchResults results, ACICache cache) {
		this.results = results;
		
		// All we need to know is if the search permission is allowed.
		permission = new Permission();
		permission.getClassRights().add("search");

		// A shared cache is used as given, so its user decides every check.
		aciCache = cache;
	}

	protected boolean canAccess(DirectoryObjectEntity entity) {
		return aciCache.checkPermission(entity, permission);
	}

	/**
	 * Clears the underlying results.
	 */
	public void clear() {
		log.logDebug(this, "clear()");
		results.clear();
	}

	/**
	 * Closes the underlying results.
	 */
	public void close() {
		log.logDebug(this, "Closing...");
		results.close();
	}

	/**
	 * @see com.ibm.itim.dataservices.model.SearchResults#getStatus()
	 */
	public SearchResultsStatus getStatus() {
		return results.getStatus();
	}

	/**
	 * Reports whether the underlying, unfiltered results are empty.
	 */
	public boolean isEmpty() throws PartialResultsException {
		return results.isEmpty();
	}

	/**
	 * @see com.ibm.itim.dataservices.model.SearchResults#isSorted()
	 */
	public boolean isSorted() throws PartialResultsException {
		return results.isSorted();
	}

	/**
	 * Reports whether the underlying results are closed.
	 */
	public boolean isClosed() throws PartialResultsException {
		return results.isClosed();
	}

	/**
	 * Create a new iterator that checks that the user can access items before
	 * they'll be returned.
	 */
	public SearchResultsIterator iterator() {
		log.logDebug(this, "iterator()");
		// A new filtering iterator wraps each call, so the filtered state is not shared between
		// iterations.
		return new CheckedResultIterator(results.iterator());
	}

	/**
	 * This method returns the size of the original results, not the
	 * filtered list.
	 * 
	 * @see com.ibm.itim.dataservices.model.SearchResults#size()
	 */
	public int size() throws PartialResultsException {
		return results.size();
	}

	/**
	 * This method returns the size of the original results, not the
	 * filtered list.
	 * 
	 * @see com.ibm.itim.dataservices.model.SearchResults#size(SearchResultsStatus)
	 */
	public int size(SearchResultsStatus status) {
		return results.size(status);
	}

	/**
	 * Produce a filtered copy of all the results.
	 * 
	 * @see com.ibm.itim.dataservices.model.SearchResults#toCollection()
	 */
	public Collection toCollection() throws PartialResultsException {
		// Filtering happens once, here. Entries added later through add or addAll are checked as
		// well.
		return new CheckedResultCollection(results.toCollection());
	}

	/**
	 * Produce a filtered copy of all the results.
	 * 
	 * @see com.ibm.itim.dataservices.model.SearchResults#toCollection(SearchResultsStatus)
	 */
	public Collection toCollection(SearchResultsStatus status) {
		return new CheckedResultCollection(results.toCollection(status));
	}

	/**
	 * A collection that holds only the accessible entries of the
	 * rawCollection.
	 */
	private class CheckedResultCollection implements Collection {
		private Collection accessible;

		public CheckedResultCollection(Collection rawCollection) {
			// The accessible entries are computed once, when the collection is built.
			accessible = aciCache.retainAccessible(rawCollection, permission);
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#add(java.lang.Object)
		 */
		public boolean add(Object o) {
			boolean result = false;
			// Anything that is not a DirectoryObjectEntity is rejected and the call returns false.
			if (o instanceof DirectoryObjectEntity) // only entities the user may search are added.
				if (aciCache.checkPermission((DirectoryObjectEntity) o, permission)) {
					accessible.add(o);
					result = true;
				}
			return result;
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#addAll(java.util.Collection)
		 */
		public boolean addAll(Collection c) {
			accessible.addAll(aciCache.retainAccessible(c, permission));
			// This returns true even when nothing was added.
			return true;
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#clear()
		 */
		public void clear() {
			accessible.clear();
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#contains(java.lang.Object)
		 */
		public boolean contains(Object o) {
			return accessible.contains(o);
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#containsAll(java.util.Collection)
		 */
		public boolean containsAll(Collection c) {
			return accessible.containsAll(c);
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#isEmpty()
		 */
		public boolean isEmpty() {
			return accessible.isEmpty();
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#iterator()
		 */
		public Iterator iterator() {
			return accessible.iterator();
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#remove(java.lang.Object)
		 */
		public boolean remove(Object o) {
			return accessible.remove(o);
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#removeAll(java.util.Collection)
		 */
		public boolean removeAll(Collection c) {
			return accessible.removeAll(c);
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#retainAll(java.util.Collection)
		 */
		public boolean retainAll(Collection c) {
			return accessible.retainAll(c);
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#size()
		 */
		public int size() {
			return accessible.size();
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#toArray()
		 */
		public Object[] toArray() {
			return accessible.toArray();
		}

		/* (non-Javadoc)
		 * @see java.util.Collection#toArray(java.lang.Object[])
		 */
		public Object[] toArray(Object[] a) {
			return accessible.toArray(a);
		}

	}
	
	/**
	 * Iterator which checks that elements are accessible prior to returning them.
	 */
	private class CheckedResultIterator implements SearchResultsIterator {
		private SearchResultsIterator iterator;
		private Object nextObject;

		public CheckedResultIterator(SearchResultsIterator it) {
			iterator = it;
		}

		/**
		 * Reads ahead to the next accessible element and stores it in nextObject. Returns false
		 * once the source is used up or null.
		 */
		private boolean fetchNext() throws PartialResultsException {
			nextObject = null;
			// A null element cannot be told apart from the end of the data, so a null entry ends
			// the loop and the iteration with it.
			while (iterator != null && iterator.hasNext() && nextObject == null) {
				Object next = iterator.next();
				if (next instanceof DirectoryObjectEntity) {
					DirectoryObjectEntity entity = (DirectoryObjectEntity) next;
					log.logDebug(this, new StringBuffer("Checking access on ").append(entity.getDistinguishedName()).toString());
					if (canAccess(entity))	// We can access this, it is next.
						nextObject = entity;
				} else {
					log.logDebug(this, new StringBuffer(next.getClass().getName()).append(" is not a DirectoryObjectEntity").toString());
					// Entries that are not DirectoryObjectEntity are passed through without any
					// permission check.
					nextObject = next; // I don't know how to check this, so I'm guessing we can access.
				}
			}
			return nextObject != null;
		}

		/**
		 * Peek and see if there are more elements before we return.
		 */
		public boolean hasNext() throws PartialResultsException {
			// Only a null nextObject triggers a fetch, so repeated hasNext calls do not skip any
			// elements.
			return nextObject != null || fetchNext();
		}

		/**
		 * Return the next element we peeked at and then fetch the next 
		 * value.
		 */
		public Object next() throws PartialResultsException {
			// If hasNext was not called first, this returns null on the first call.
			Object result = nextObject;
			fetchNext();
			return result;
		}

		/**
		 * Removes from the underlying iterator.
		 */
		public void remove() {
			log.logDebug(this, "remove()");
			// The underlying iterator has already moved one element ahead to read the next value,
			// so this may remove an entry other than the last one returned.
			if (iterator != null)
				iterator.remove();
		}
	}
}
