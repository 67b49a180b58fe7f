/*
 * Remote interface of a search bean. Apart from search and setSearchResults, no method takes
 * search parameters, so paging, counting, re-sorting and reversing act on results held from an
 * earlier search or setSearchResults call. Every call but dummyTest takes the caller's
 * AuthenticationObject.
 */
package com.ibm.itim.apps.ejb.search;

import com.ibm.itim.apps.ApplicationException;
import java.rmi.RemoteException;
import java.util.Collection;
import javax.ejb.EJBObject;

/**
 * Remote interface of the stateful search authority session bean.
 */
public interface SearchAuthority extends EJBObject {

	public SearchRequest getSearchRequest(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj) throws RemoteException, ApplicationException;

	/**
	 * The overload that takes newPageSize passes a page size along with the count request.
	 */
	public Integer getPageCount(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj) throws RemoteException, ApplicationException;

	public Integer getPageCount(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, Integer newPageSize) throws RemoteException, ApplicationException;

	public java.util.Collection getAll(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj) throws RemoteException, ApplicationException;

	public java.util.Collection getPage(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, Integer newPageNumber) throws RemoteException, ApplicationException;

	public java.util.Collection search(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, SearchRequest searchParms) throws RemoteException, ApplicationException;

	public void dummyTest() throws RemoteException;

	public void reSort(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, String newSortField, Integer newSortOrder) throws RemoteException, ApplicationException;

	public void reverseSearchResults(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj) throws RemoteException, ApplicationException;

	/**
	 * Hands in a ready Collection of results, together with the SearchRequest that describes them,
	 * in place of running search.
	 */
	public void setSearchResults(com.ibm.itim.apps.ejb.home.AuthenticationObject authObj, java.util.Collection searchResult, SearchRequest request) throws RemoteException, ApplicationException;
}
