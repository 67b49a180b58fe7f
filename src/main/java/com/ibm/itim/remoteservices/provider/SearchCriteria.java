package com.ibm.itim.remoteservices.provider;

import java.io.Serializable;
import java.util.Collection;

/**
 * What a ServiceProvider search looks for: an LDAP filter, the base to search under and the
 * names of the attributes to return (null for all).
 */
public class SearchCriteria implements Serializable {

	private String filter;

	private String base;

	private Collection searchAttributes;

	public SearchCriteria() {
	}

	public String getFilter() {
		return filter;
	}

	public void setFilter(String filter) {
		this.filter = filter;
	}

	public String getBase() {
		return base;
	}

	public void setBase(String base) {
		this.base = base;
	}

	public Collection getSearchAttributes() {
		return searchAttributes;
	}

	/**
	 * The collection is kept as given, so later changes by the caller show in this search.
	 */
	public void setSearchAttributes(Collection searchAttributes) {
		this.searchAttributes = searchAttributes;
	}

	/**
	 * The DSML provider writes this text to its trace log when a search starts.
	 */
	public String toString() {
		return "filter: " + filter + ", base: " + base + ", attributes: " + searchAttributes;
	}
}
