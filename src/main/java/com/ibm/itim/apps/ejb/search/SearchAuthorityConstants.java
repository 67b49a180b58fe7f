package com.ibm.itim.apps.ejb.search;

/**
 * Constants shared by the search authority and its helpers.
 */
public interface SearchAuthorityConstants {
}
