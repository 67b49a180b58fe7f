package com.ibm.itim.apps.ejb.organization;

import com.ibm.itim.dataservices.model.SearchParameters;

import java.io.Serializable;

public class SearchConstraints implements Serializable {
	/**
	 * Static but not final, so assigning these changes them for every user in the JVM.
	 */
	public static int ONELEVEL_SCOPE = SearchParameters.ONELEVEL_SCOPE;
	public static int SUBTREE_SCOPE = SearchParameters.SUBTREE_SCOPE;

	/**
	 * Zero is also the default for an unset sortOrder, so new constraints sort ascending.
	 */
	public static int ASCENDING_SORT = 0;
	public static int DESCENDING_SORT = 1;

	/**
	 * Zero until set; its meaning is left to whoever applies the constraints.
	 */
	private long sizeLimit;
	private String sortAttribute;
	private int sortOrder;
	private int scope;

	/**
	 * Scope defaults to one level; size limit, sort attribute and order stay at their zero or null
	 * defaults.
	 */
	public SearchConstraints() {
		this.scope = ONELEVEL_SCOPE;
	}

	/**
	 * Field-by-field copy; the sort attribute string is shared, which is harmless since strings
	 * are immutable.
	 */
	public SearchConstraints(SearchConstraints copy) {
		this.scope = copy.scope;
		this.sizeLimit = copy.sizeLimit;
		this.sortAttribute = copy.sortAttribute;
		this.sortOrder = copy.sortOrder;
	}

	public long getSizeLimit() {
		return sizeLimit;
	}

	public void setSizeLimit(long sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	public int getScope() {
		return scope;
	}

	/**
	* @param scope should be either ONELEVEL_SCOPE or SUBTREE_SCOPE
	*/
	public void setScope(int scope) {
		// No check is made that the value is one of the two scope constants.
		this.scope = scope;
	}

	public String getSortAttribute() {
		return sortAttribute;
	}

	public void setSortAttribute(String sortAttribute) {
		this.sortAttribute = sortAttribute;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	/**
	* @param sortOrder should be either ASCENDING_SORT or DESCENDING_SORT
	*/
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	/**
	 * Convenience method to set both sort attribute and sort order in a single call.
	 * 
	 * @param sortAttribute attribute to sort the search results
	 * @param sortOrder order to sort the search results. ASCENDING_SORT or DESCENDING_SORT
	 */
	public void setSortConstraints(String sortAttribute, int sortOrder) {
		this.sortAttribute = sortAttribute;
		this.sortOrder = sortOrder;
	}	
}
