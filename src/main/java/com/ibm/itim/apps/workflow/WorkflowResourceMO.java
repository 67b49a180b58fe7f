package com.ibm.itim.apps.workflow;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthorizationException;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Locale;

/**
 * An interface for workflow beans that are considered workflow resources.
 * This interface defines common workflow methods that workflow resources
 * understand.
 */
public interface WorkflowResourceMO {

	/**
	 * Retrieves all the work items assigned to this resource. 
	 * 
	 * @return a <code>java.util.Collection</code> of <code>WorkflowActivityMO</code>.
	 * @throws RemoteException
	 * @throws AuthorizationException
	 * @throws ApplicationException
	 */
	Collection getAssignments() throws RemoteException, AuthorizationException, ApplicationException;
	
	/**
	 * Retrieves the work items for all the groups that this resource is assigned to. 
	 * This is done asynchronously meaning that a value is assigned to the property <code>results</code>.
	 * This value can be used later on in other calls.
	 * 
	 * @param results a <code>WorkflowSearchResultsMO</code> which will hold the search results.
	 * @param locale a <code>java.util.Locale</code> which represents locale information
	 * for the operation.
	 * 
	 * @throws RemoteException
	 * @throws AuthorizationException
	 * @throws ApplicationException
	 */
	void getAssignmentGroups(WorkflowSearchResultsMO results, Locale locale) 
	throws RemoteException, AuthorizationException, ApplicationException;
	
	/**
	 * Retrieves the work activities for all the resources that this resource references. 
	 * The function of a particular resource depends on the resource type. This is done 
	 * asynchronously meaning that a value is assigned to the property <code>results</code>.
	 * This value can be used later on in other calls.
	 * 
	 *
	 * @param results a <code>WorkflowSearchResultsMO</code> which will hold the search results.
	 * @param locale a <code>java.util.Locale</code> which represents locale information
	 * for the operation.
	 *
	 * @throws RemoteException
	 * @throws ApplicationException
	 */
	void getAssignments(WorkflowSearchResultsMO results, Locale locale) 
	throws RemoteException, ApplicationException;
	
	/*=====================Specific Methods >>>>>>>*/
	
	/**
	 * Retrieves the work activities for all the resources that this resource references. 
	 * The function of a particular resource depends on the resource type. This is done 
	 * asynchronously meaning that a value is assigned to the property <code>results</code>.
	 * This value can be used later on in other calls.
	 * 
	 *
	 * @param results a <code>WorkflowSearchResultsMO</code> which will hold the search results.
	 * @param type a <code>String</code> which represents the type of activity
	 * @param orderBy <code>String</code> which represents the attribute to order by.
	 * @param locale a <code>java.util.Locale</code> which represents locale information
	 * for the operation.
	 *
	 * @throws RemoteException
	 * @throws AuthorizationException
	 * @throws ApplicationException
	 */
	void getAssignments(WorkflowSearchResultsMO results, String type, String orderBy, Locale locale)
	throws RemoteException, AuthorizationException, ApplicationException;
	
	
}
