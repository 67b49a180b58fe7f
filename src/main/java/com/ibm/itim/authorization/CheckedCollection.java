package com.ibm.itim.authorization;

import com.ibm.itim.dataservices.model.Permission;
import com.ibm.itim.dataservices.model.system.SystemUserEntity;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

/**
 * List whose contents are filtered lazily by permission: rawData holds entries not yet checked,
 * and accessibleData holds the entries that passed the check, in their original order.
 */
public class CheckedCollection implements List, Serializable {

	private Vector accessibleData = new Vector();

	private Vector rawData = new Vector();

	private SystemUserEntity user;

	private Permission permission;

	private ACICache aciCache;

	public CheckedCollection(SystemUserEntity systemUser, Permission perm, Collection col) {
		// The constructor copies the collection, so later removals from rawData leave the caller's
		// collection untouched.
		rawData = new Vector(col);
		user = systemUser;
		permission = perm;
		aciCache = new ACICache(user);
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#add(java.lang.Object)
	 */
	public boolean add(Object object) {
		Vector newObj = new Vector();
		newObj.add(object);
		// The check runs on a one-element Vector, so an object the user cannot access is dropped
		// silently and the call returns false.
		return accessibleData.addAll(aciCache.retainAccessible(newObj, permission));
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#addAll(java.util.Collection)
	 */
	public boolean addAll(Collection col) {
		// don't expect this method to be called
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#clear()
	 */
	public void clear() {
		// Only the checked entries are cleared. rawData and size() are unchanged, so a later
		// subList call checks the raw entries again.
		accessibleData.clear();
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#contains(java.lang.Object)
	 */
	public boolean contains(Object object) {
		// don't expect this method to be called
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#containsAll(java.util.Collection)
	 */
	public boolean containsAll(Collection col) {
		// don't expect this method to be called
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#isEmpty()
	 */
	public boolean isEmpty() {
		// don't expect this method to be called
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#iterator()
	 */
	public Iterator iterator() {
		// Iterates only the entries already checked, not the whole raw list. Call subList first to
		// fill them in.
		return accessibleData.iterator();
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#remove(java.lang.Object)
	 */
	public boolean remove(Object object) {
		// don't expect this method to be called
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#removeAll(java.util.Collection)
	 */
	public boolean removeAll(Collection col) {
		// don't expect this method to be called
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#retainAll(java.util.Collection)
	 */
	public boolean retainAll(Collection col) {
		// don't expect this method to be called
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#size()
	 */
	public int size() {
		// this size is the raw data size
		return rawData.size();
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#toArray()
	 */
	public Object[] toArray() {
		// Like iterator(), this returns only the entries checked so far.
		return accessibleData.toArray();
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#toArray(java.lang.Object[])
	 */
	public Object[] toArray(Object[] objects) {
		// don't expect this method to be called
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.List#add(int, java.lang.Object)
	 */
	public void add(int index, Object element) {
		// don't expect this method to be called.
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.List#addAll(int, java.util.Collection)
	 */
	public boolean addAll(int index, Collection col) {
		// don't expect this method to be called.
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.List#get(int)
	 */
	public Object get(int index) {
		// don't expect this method to be called
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.List#indexOf(java.lang.Object)
	 */
	public int indexOf(Object o) {
		// don't expect this method to be called
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.List#lastIndexOf(java.lang.Object)
	 */
	public int lastIndexOf(Object o) {
		// don't expect this method to be called
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.List#listIterator()
	 */
	public ListIterator listIterator() {
		// don't expect this method to be called
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.List#listIterator(int)
	 */
	public ListIterator listIterator(int index) {
		// don't expect this method to be called
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.List#remove(int)
	 */
	public Object remove(int index) {
		// don't expect this method to be called
		throw new UnsupportedOperationException();
	}

	/* (non-Javadoc)
	 * @see java.util.List#set(int, java.lang.Object)
	 */
	public Object set(int index, Object element) {
		// don't expect this method to be called
		throw new UnsupportedOperationException();
	}

	/**
	 * Returns a list which contains accessible element from fromIndex to
	 * toIndex.<br>
	 *
	 * This method only returns those elements which are
	 * accessible. It means caller should not assume resultant collection size
	 * based on below calculate (toInx - fromInx)
	 *
	 * If toIndex > size(), this method will scan entire list to find next page.
	 * Otherwise, this method iterates list and yield next page
	 *
	 * @see java.util.List#subList(int, int)
	 */
	public List subList(int fromIndex, int toIndex) {
		// The bounds refer to raw positions, and the loop pulls in raw entries until there are
		// enough accessible ones. For example, with 10 raw entries, subList(0,5) checks raw
		// entries 0 to 4. If 2 pass and 3 are removed from rawData, the next pass checks the new
		// positions 2 to 4.
		List result = new Vector();
		// Next accessible data start from here
		int accessibleDataSize = accessibleData.size();
		// Note that this check only cover the scenario which toIndex is greater
		// then raw data list
		if (toIndex > rawData.size()) {
			// go to the end (i.e. raw data point of view) of list
			toIndex = rawData.size();
		}
		// case 1: toIndex > accessibleDataSize
		// case 2: toIndex <= rawData.size()
		while (toIndex > accessibleDataSize && toIndex <= rawData.size()) {
			// iterate remains rawData, check accessibility, return accessible
			// list
			accessibleData.addAll(aciCache.retainAccessible(new Vector(rawData.subList(
					accessibleDataSize, toIndex)), permission));

			// Stop if nothing accessible has been found so far
			if (accessibleData.isEmpty()) {
				// If nothing has passed, the loop stops here. Without this break, toIndex would
				// stay above 0 and the loop would never end.
				break;
			} else {
				// Remove non-matched objects from original results.
				// otherwise, it will give wrong results every time
				rawData.removeAll(aciCache.nonResultReturn());

				// The raw data may have shrunk, so keep toIndex within it.
				if (toIndex > rawData.size()) {
					// toIndex is clamped because the raw subList in the next pass would throw if
					// it ran past the shrunken rawData.
					toIndex = rawData.size();
				}
			}
			// Update accessibleDataSize
			accessibleDataSize = accessibleData.size();
		}
		// here caller has reached to a point from which it should avoid to
		// request accessibleData more.. end of list
		if (toIndex > accessibleDataSize) {
			// The end is clamped to what was found, so a short last page is returned instead of an
			// index exception. A fromIndex past this point still throws.
			toIndex = accessibleDataSize;
		}
		// The result is copied so that callers cannot change accessibleData through a subList
		// view.
		result = new Vector(accessibleData.subList(fromIndex, toIndex));
		return result;
	}

	/**
	 * Returns a number of accessible elements.
	 * @return the accessibleData size
	 */
	public int accessibleCount() {
		// This grows as subList calls check more raw entries.
		return accessibleData.size();
	}

	/**
	 * Returns the number of elements remaining in the raw data.
	 * @return the rawData size
	 */
	public int inAccessibleCount() {
		// Despite the name, this counts every remaining raw entry, including accessible ones that
		// have not been checked yet.
		return rawData.size();
	}

	/**
	 * @return the rawData
	 */
	public Collection getRawData() {
		// The live Vector is returned, so changes made by the caller affect size() and paging.
		return rawData;
	}
}
