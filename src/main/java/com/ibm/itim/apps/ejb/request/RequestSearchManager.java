/*
 * Remote client view of a request search session. It counts a user's work items, finds processes,
 * works, activities or assignments, and reads results whole or page by page. It can also count
 * pages, re-sort and reverse results. getPage, getPageCount, getAll, reSort and
 * reverseSearchResults take no search criteria, so they work on results the stateful bean holds
 * from earlier calls on the same instance. Every method except dummyTest takes the caller's
 * AuthenticationObject, and each one can throw RemoteException as an EJBObject call.
 */
package com.ibm.itim.apps.ejb.request;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.authorization.EnroleAuthorizationException;
import com.ibm.itim.dataservices.model.DistinguishedName;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Locale;
import javax.ejb.EJBObject;

/**
 * Remote interface of the stateful request search manager session bean.
 */
public interface RequestSearchManager extends EJBObject {

	/**
	 * A user without administrator rights who asks with another user's DN gets
	 * EnroleAuthorizationException, as RequestSearchManagerTest checks with the administrator's
	 * account DN.
	 */
	public Integer getNumWorks(AuthenticationObject authenticationObject, DistinguishedName processDN_p) throws RemoteException, AppProcessingException, EnroleAuthorizationException;

	public Integer getPageCount(AuthenticationObject authenticationObject) throws RemoteException, ApplicationException;

	public Collection findAllActivities(AuthenticationObject authenticationObject, long assignmentID, Locale locale, boolean sortAscending) throws RemoteException, ApplicationException;

	public Collection findAllProcesses(AuthenticationObject authenticationObject, WorkflowSearchRequest search_request) throws RemoteException, ApplicationException, EnroleAuthorizationException;

	public Collection findAllWorks(AuthenticationObject authenticationObject, DistinguishedName processDN, Locale locale, boolean sortAscending) throws RemoteException, ApplicationException, EnroleAuthorizationException;

	public Collection getAll(AuthenticationObject authenticationObject) throws RemoteException, ApplicationException;

	public Collection getPage(AuthenticationObject authenticationObject, int targetPageNumber) throws RemoteException, ApplicationException;

	public void dummyTest() throws RemoteException;

	public void findAllGroupedWorks(AuthenticationObject authenticationObject, DistinguishedName processDN_p, Locale locale_p) throws RemoteException, ApplicationException, EnroleAuthorizationException;

	public void findAssignmentsByDesignId(AuthenticationObject authenticationObject_p, DistinguishedName processDN_p, String designId_p, String role_p, Locale locale_p) throws RemoteException, ApplicationException, EnroleAuthorizationException;

	public void reSort(AuthenticationObject object, String colName, int pageSize) throws RemoteException, ApplicationException;

	public void reverseSearchResults(AuthenticationObject authenticationObject) throws RemoteException, ApplicationException;
}
