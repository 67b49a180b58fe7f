package com.ibm.itim.dataservices.model;

import com.ibm.itim.logging.SystemLog;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The Directory Search parameters
 * 
 */
public class SearchParameters implements Serializable {

    /**
     * The search scope
     */
    public static int ONELEVEL_SCOPE = 1; // javax.naming.directory.SearchControls.ONELEVEL_SCOPE
    
    /**
     * The search scope
     */
    public static int SUBTREE_SCOPE = 2; // javax.naming.directory.SearchControls.SUBTREE_SCOPE;
	
	/**
	 * The return results ordering.
	 */
	public static final int ASCENDING = 0;
	
	/**
	 * The return results ordering.
	 */
	public static final int DESCENDING = 1;
	
	/**
	 * A size limit of 0 means unlimited and a page size of 0 means no paging. The sort order is
	 * either ASCENDING (0) or DESCENDING (1).
	 */
	private long sizeLimit = 0; // default is unlimited
	private int scope;
	private Set attributes;
	private String sortAttribute;
	private int sortOrder = ASCENDING;
	private Locale locale;
	private int pageSize = 0;
	
	/**
	 * Constructor
	 */
	public SearchParameters() {
		scope = ONELEVEL_SCOPE;
		attributes = new HashSet(5);
	}

    public SearchParameters(SearchParameters params) {
    	
    	// A null params argument throws here, before any field is copied.
    	SystemLog.getInstance().logDebug(this, new StringBuffer().append("Copy constructor, sort by:").append(params.sortAttribute).toString());
    	
    	scope = params.scope;
        sizeLimit = params.sizeLimit;
        attributes = new HashSet(params.attributes);
        sortAttribute = params.sortAttribute;
        sortOrder = params.sortOrder;
        locale = params.locale;
        pageSize = params.pageSize;
    }
    
	public long getSizeLimit() { return sizeLimit; }
	public void setSizeLimit(long sizeLimit) { this.sizeLimit = sizeLimit; }
	
	public int getScope() { return scope; }
	public void setScope(int scope) { this.scope = scope; }
	
	public Collection getAttributes() { return attributes; } 
	/**
	 * The previous contents are replaced. Passing null throws NullPointerException after the set
	 * has already been cleared. "erparent" is always added, so the set is never empty after this
	 * call.
	 */
	public void setAttributes(Collection attributes) { 
		this.attributes.clear(); 
		this.attributes.addAll(attributes);
        // Always add the erparent attribute. 
        this.attributes.add("erparent");

    }
	
	public String getSortAttribute() { return sortAttribute; }
	public void setSortAttribute(String sortAttribute) { this.sortAttribute = sortAttribute; }
	
	public int getSortOrder() { return sortOrder; }
	public void setSortOrder(int order) { this.sortOrder = order; }
	
	public Locale getLocale() { return locale; }
	public void setLocale(Locale locale) { this.locale = locale; }
	
	public int getPageSize() { return pageSize; }
	public void setPageSize(int pageSize) { this.pageSize = pageSize; }
}
