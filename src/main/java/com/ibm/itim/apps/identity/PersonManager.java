package com.ibm.itim.apps.identity;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.BulkException;
import com.ibm.itim.apps.BulkRequest;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.Request;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.PersonManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.exception.OrgManagementAuthorizationException;
import com.ibm.itim.apps.exception.RoleChangeNotAllowed;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Person;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.security.auth.Subject;

/**
 * This class manages persons in the directory. Function in this class
 * includes adding, searching, unmanaging, deleting, restoring and suspending
 * persons.
 * 
 */
public class PersonManager {

	private Subject subject;
	private PlatformContextImpl platform;
	
	/**
	 * Constructs a new person manager for the given platform context and user
	 * who is operating on the platform.
	 * 
	 * 
     * @param platform
     *            context of the platform to work on.
     * @param subject
     *            user who is performing the work on the platform.
	 */
	public PersonManager(PlatformContext platform, Subject subject) {
		this.subject = subject;
		this.platform = PlatformContextImplManager.getInstance()
				.get(platform.getID());

	}

	/**
     * Creates a request for adding a person.
     * 
     * @param container the organizational container where the person will be added
     * @param subject  person information
     * @param scheduledTime scheduled time in which date the request is submitted.
     * @return an instance of a request includes information for tracking the submitted requests.
     * @throws RemoteException
     * @throws AuthorizationException
     * @throws SchemaViolationException
     * @throws ApplicationException
    */
	public Request createPerson (final OrganizationalContainerMO container, 
					    		 final Person subject, 
					    		 final Date scheduledTime) 
					    		throws RemoteException, 
					    		 AuthorizationException, 
					    		 SchemaViolationException, 
					    		 ApplicationException {
		try {
			final AuthenticationObject authObj = getAuthenticationObj();
    		DistinguishedName containerDName = container.getDistinguishedName();
    		final Person newPerson = subject;
    		final Date date = scheduledTime;
    		
    		
			Long pID = (Long) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception{
							PersonManagerHome home = (PersonManagerHome) platform.getEJBCache().getHome(
										"enroleejb.PersonManagerHome", PersonManagerHome.class);
				
									com.ibm.itim.apps.ejb.organization.PersonManager manager =null;
									
								try {
									manager = home.create();
				
									synchronized (manager) {
															
										return new Long(manager.addPerson(
												authObj,  // auth object
												newPerson,  // person to be added
												containerDName, // container where the person is added
												date
												));
									}
							} finally {
								try {
									if(manager != null) {
										manager.remove();
									}
								} catch(RemoveException rex) {
									// just ignore this exception
								}
							}
				}
			});
			
			long pid = pID.longValue();
			
			Request request = new Request(platform, this.subject, pid, scheduledTime);  
			return request;
				
		} catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof AppProcessingException) {
                AppProcessingException ae = (AppProcessingException) e;
                if(ae.getMessageId().equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED")){
                	throw new AuthorizationException(ae.getMessageId(),ae);
                }else{
                	throw new ApplicationException(ae.getMessageId(), e);
                }
            } else if (e instanceof SchemaViolationException) {
                throw (SchemaViolationException) e;
            } else if (e instanceof OrgManagementAuthorizationException) {
            	
                throw new ApplicationException(((OrgManagementAuthorizationException) e).getMessageId(), e);
            } else if (e instanceof RoleChangeNotAllowed) {
                throw new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED",e);
            } else if (e instanceof CreateException){
            	throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
            } else {
                throw new ApplicationException(e.getMessage());
            }
        }
	}

	/**
	 * Returns a list of person data objects matching search criteria. The
	 * search criteria include the container to search in, profile name, and
	 * a name value.
	 * 
	 * @param container
	 *                an organization container, inside which to search.
	 * @param profileName
	 *                a profile name to match
	 * @param name
	 *                an optional value to find
	 * @return a collection of person data objects.
	 */
	public Collection getPeople(OrganizationalContainerMO container, String profileName, String name)
			throws RemoteException, ApplicationException {

		boolean subTree = false;

		if (container == null) {
			ContainerManager om = new ContainerManager(platform, subject);
			container = om.getRoot();
			subTree = true;
		}

		return getPeople(container, profileName, name, subTree);
	}

	/**
	 * Returns a list of person data objects matching search criteria. The
	 * search criteria include the container to search in, profile name, and
	 * a name value.
	 * 
	 * @param container
	 *                an organization container, inside which to search.
	 * @param profileName
	 *                a profile name to match
	 * @param name
	 *                an optional value to find 
	 * @param subTree
	 *                <code>true</code> to search in the entire organization
	 *                container hierarchy; <code>false</code> to search only
	 *                one level under the container.
	 * 
	 * @return a collection of person data objects.
	 */
	public Collection getPeople(OrganizationalContainerMO container, String profileName,
			String name, boolean subTree) throws RemoteException,
			ApplicationException {

		if (container == null) {
			throw new ApplicationException("com.ibm.itim.apps.NOT_SUPPORT_ERROR");
		}

		Collection collection = null;
		try {
    		final DistinguishedName containerDN = container.getDistinguishedName();
    		final String tempProfileName  = profileName;
    		final String tempName = name;
    		final AuthenticationObject authObj = getAuthenticationObj();
    		final boolean subtree = subTree;
    		
		    collection = (Collection) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception{
						PersonManagerHome home = (PersonManagerHome) platform.getEJBCache().getHome(
											"enroleejb.PersonManagerHome", PersonManagerHome.class);
						
						com.ibm.itim.apps.ejb.organization.PersonManager manager = null;
						try {
							manager = home.create();
							return manager.getPeopleByName(
										authObj, // auth object
										containerDN, // base dn 
										tempProfileName, // profile name
										tempName, // value of the name attribute
										subtree); // search scope
						} finally {
							try {
								if(manager != null) {
									manager.remove();
								}
							} catch(RemoveException rex) {
								// just ignore this exception
							} 
						}
						
					}
				});
		    
		} catch (Exception e) {
			throw new ApplicationException(e.getMessage());
		} 

		// Make the above list to be proxy objects
		Collection personPOs = new HashSet(collection.size());
		for (Iterator it = collection.iterator(); it.hasNext();) {
			Person next = (Person) it.next();
			DistinguishedName dName = next.getDistinguishedName();
			personPOs.add(new PersonMO(platform, subject, dName));
		}

		return personPOs;
	}

	/**
	 * Returns a list of person data objects matching search criteria. The
	 * search criteria include a parent container, and one or more search
	 * expressions (such as uid=*).
	 * 
	 * @param attributeName
	 *                an attribute name to match
	 * @param attributeValue
	 *                a value of the name attribute to find
	 * @param parent
	 *                an organization container, inside which to search.
	 * 
	 * @return a collection of person data objects.
	 */
	public Collection getPeople(String attributeName, Object attributeValue,
			OrganizationalContainerMO parent) throws RemoteException,
			ApplicationException {
		
		boolean subTree = false;
		if (parent == null) {
			ContainerManager om = new ContainerManager(platform, subject);
			parent = om.getRoot();
			subTree = true;
		}
		
		return getPeople(attributeName, attributeValue, parent, subTree);
	}

	/**
	 * Returns a list of person data objects matching search criteria. The
	 * search criteria include a parent container, and one or more search
	 * expressions (such as cn=*).
	 * 
	 * @param attributeName
	 *                an attribute name to match
	 * @param attributeValue
	 *                a value of the name attribute to find
	 * @param parent
	 *                an organization container, inside which to search.
	 * @param subTree
	 *                <code>true</code> to search in the entire organization
	 *                container hierarchy; <code>false</code> to search only
	 *                one level under the container.
	 * 
	 * @return a collection of person data objects.
	 */
	public Collection getPeople(String attributeName, Object attributeValue,
			OrganizationalContainerMO parent, boolean subTree)
			throws RemoteException, ApplicationException {

		int scope = SearchMO.ONELEVEL_SCOPE; // default one level search

		SearchMO search = new SearchMO(platform, subject);
		if (parent == null) {
			throw new ApplicationException("com.ibm.itim.apps.NOT_SUPPORT_ERROR");
		}

		if (subTree) {
			scope = SearchMO.SUBTREE_SCOPE;
		}
		
		search.setScope(scope);
		search.setContext(parent);

		search.setCategory("Person");
		// set attribute filter
		String filter = new StringBuffer().append("(").append(attributeName)
				.append("=").append(escapeFilterValue(attributeValue.toString())).append(")")
				.toString();
		
		search.setFilter(filter);
		// set sort attribute
		search.setSortAttribute(attributeName);
		SearchResultsMO resultMO = search.execute();

		Collection collection = resultMO.getResults();

		// Make the above list to be proxy objects
		Collection personPOs = new HashSet(collection.size());
		for (Iterator it = collection.iterator(); it.hasNext();) {
			Person next = (Person) it.next();
			DistinguishedName dName = next.getDistinguishedName();
			personPOs.add(new PersonMO(platform, subject, dName));
		}

		return personPOs;
	}

	/**
	 * Populate a SearchResultsMO object with searching result matching a
	 * collection of one or more search criteria from a seach specification. The
	 * search criteria include a parent container, and one or more search
	 * expressions (such as cn=*). An alternate way to get the results as a
	 * paged set of data
	 * 
	 * @param parent
	 *                an organization container, inside which to search.
	 * @param attributeName
	 *                an attribute name to match
	 * @param attributeValue
	 *                a value of the name attribute to find
	 * @param results
	 *                an SearchResultsMO object supplied by the caller, which
	 *                can be used for getting paged data
	 */
	public void getPeople(OrganizationalContainerMO parent,
			String attributeName, Object attributeValue,
			SearchResultsMO results)

			throws RemoteException, ApplicationException {

		boolean subTree = false;
		if (parent == null) {
			ContainerManager om = new ContainerManager(platform,
					subject);
			parent = om.getRoot();
			subTree = true;
		}
		getPeople(parent, attributeName, attributeValue, subTree, results);
	}

	/**
	 * Populate a SearchResultsMO object with searching result matching a
	 * collection of one or more search criteria from a seach specification. The
	 * search criteria include a parent container, and one or more search
	 * expressions (such as uid=*). An alternate way to get the results as a
	 * paged set of data
	 * 
	 * @param parent
	 *                an organization container, inside which to search.
	 * @param attributeName
	 *                an attribute name to match
	 * @param attributeValue
	 *                a value of the name attribute to find
	 * @param subTree
	 *                <code>true</code> to search in the entire organization
	 *                container hierarchy; <code>false</code> to search only
	 *                one level under the container.
	 * @param results
	 *                an SearchResultsMO object supplied by the caller, which
	 *                can be used for getting paged data
	 * 
	 */
	public void getPeople(OrganizationalContainerMO parent,
			String attributeName, Object attributeValue, boolean subTree,
			SearchResultsMO results)

			throws RemoteException, ApplicationException {

		int scope = SearchMO.ONELEVEL_SCOPE; // default one-level search

		SearchMO search = new SearchMO(platform, subject);
		if (parent == null) {
			throw new ApplicationException("com.ibm.itim.apps.NOT_SUPPORT_ERROR");
		}

		if (subTree) {
			scope = SearchMO.SUBTREE_SCOPE;
		}

		search.setContext(parent);

		search.setCategory("Person");

		// set attribute filter
		String filter = new StringBuffer().append("(").append(attributeName)
				.append("=").append(escapeFilterValue(attributeValue.toString())).append(")")
				.toString();
		search.setFilter(filter);

		// set sort attribute
		search.setSortAttribute(attributeName);
		search.setScope(scope);
		search.execute(results);
	}

	/**
	 * Unmanage persons from ITIM. The person entries are kept; their
	 * accounts are not deleted.
	 * 
	 * 
	 * @param collection
	 *                Collection of PersonMO objects to unmanage.
	 * @param scheduledTime
	 *                scheduled time in which date the request is submitted.
	 * @return a request includes information for tracking 
	 *         the submitted request.
	 * 
	 */
	public Request unManage(Collection collection,
			Date scheduledTime) throws RemoteException,
			ApplicationException, AuthorizationException {

		// deleteAccounts is false: the accounts of the people are not deleted.

		boolean deleteAccounts = false;
		try {
			final Collection dNames = getDNamesCollection(collection);
			final AuthenticationObject authObj = getAuthenticationObj();
			final Date date = scheduledTime;
			Long pID = (Long) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception{
					PersonManagerHome home = (PersonManagerHome) platform.getEJBCache().getHome(
										"enroleejb.PersonManagerHome", PersonManagerHome.class);
				
						com.ibm.itim.apps.ejb.organization.PersonManager manager =null;
						try {
				  			manager = home.create();
				
							synchronized (manager) {
									
								return new Long(manager.deletePeople(authObj, // auth object
									dNames,	 // people to unmanage
									 date, // scheduled/ submit time
									deleteAccounts // do not delete the people accounts
									));
							}
				
						} finally {
							try {
								if(manager != null) {
									manager.remove();
								}
							} catch(RemoveException rex) {
								// just ignore this exception
							} 
						}
				}
				});
		
			long pid = pID.longValue();
			
			Request request = new Request(platform, subject, pid, scheduledTime);  
			return request;
				
		} catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof AppProcessingException) {
                AppProcessingException ae = (AppProcessingException) e;

                if(ae.getMessageId().equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED")){
                	throw new AuthorizationException(ae.getMessageId(),ae);
                }else{
                	throw new ApplicationException(ae.getMessageId(), e);
                }
                
            } else if (e instanceof SchemaViolationException) {
                throw (SchemaViolationException) e;
            } else if (e instanceof OrgManagementAuthorizationException) {
                long processID = ((OrgManagementAuthorizationException) e).getProcessID();
                ((OrgManagementAuthorizationException) e).getUnprocessItems();

                Map exMap = new HashMap(1);
                exMap.put(new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"), collection);
                
                BulkException bulkException = new BulkException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", exMap);
                if (processID == 0) {
                    throw bulkException;
                }else{
                    return new BulkRequest(platform, subject, processID, bulkException);	
                }
            } else if (e instanceof CreateException){
            	throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
            } else {
                throw new ApplicationException(e.getMessage());
            }
        }

	}

	/**
	 * Removes persons, and all their accounts, from ITIM.
	 *
	 *
	 * @param collection
	 *                Collection of PersonMO objects to remove.
	 * @param scheduledTime
	 *                scheduled time in which date the request is submitted.
	 * @return a request includes information for tracking 
	 *         the submitted request.
	 * 
	 */
	public Request remove(Collection collection, Date scheduledTime)
			throws RemoteException, ApplicationException,
			BulkException, AuthorizationException {

		// deleteAccounts is true: the accounts of the people are deleted too.

		boolean deleteAccounts = true;
		
		try {
			final Collection dNames = getDNamesCollection(collection);
			final AuthenticationObject authObj = getAuthenticationObj();
			final Date date = scheduledTime;
			Long pID = (Long) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception{
						PersonManagerHome home = (PersonManagerHome) platform.getEJBCache().getHome(
										"enroleejb.PersonManagerHome", PersonManagerHome.class);
						
						com.ibm.itim.apps.ejb.organization.PersonManager manager =null;
						try {
							manager = home.create();
				
							synchronized (manager) {
																
								return new Long(manager.deletePeople(authObj, // auth object
										dNames,	 // people to delete
										 date, // scheduled/ submit time
										deleteAccounts // delete the people accounts
										));
							}
				
					}  finally {
								try {
									if(manager != null) {
										manager.remove();
									}
								} catch(RemoveException rex) {
									// just ignore this exception
								} 
						}
								
				}
			});
		
			long pid = pID.longValue();
			
			Request request = new Request(platform, subject, pid, scheduledTime);  
			return request;
				
		} catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof AppProcessingException) {
                AppProcessingException ae = (AppProcessingException) e;

                if(ae.getMessageId().equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED")){
                	throw new AuthorizationException(ae.getMessageId(),ae);
                }else{
                	throw new ApplicationException(ae.getMessageId(), e);
                }
                
            } else if (e instanceof SchemaViolationException) {
                throw (SchemaViolationException) e;
            } else if (e instanceof OrgManagementAuthorizationException) {
                long processID = ((OrgManagementAuthorizationException) e).getProcessID();
                ((OrgManagementAuthorizationException) e).getUnprocessItems();
                

                Map exMap = new HashMap(1);
                exMap.put(new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"), collection);
                
                BulkException bulkException = new BulkException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", exMap);
                if (processID == 0) {
                    throw bulkException;
                }else{
                    return new BulkRequest(platform, subject, processID, bulkException);	
                }
            } else if (e instanceof CreateException){
            	throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
            } else {
                throw new ApplicationException(e.getMessage());
            }
        }

	}

	/**
	 * Suspends the person(s)
	 * 
	 * @param collection 
	 *            	Collection of PersonMO objects to suspend.
	 *            
	 * @param scheduledTime
	 *                scheduled time in which date the request is submitted.
	 * @return a request includes information for tracking 
	 *         the submitted request.
	 * 
	 */
	public Request suspend(Collection collection, Date scheduledTime)
			throws RemoteException, ApplicationException,
			AuthorizationException {

		try {
			final Collection dNames = getDNamesCollection(collection);
			final AuthenticationObject authObj = getAuthenticationObj();
			final Date date = scheduledTime;
			Long pID = (Long) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception{
						PersonManagerHome home = (PersonManagerHome) platform.getEJBCache().getHome(
										"enroleejb.PersonManagerHome", PersonManagerHome.class);
						
						com.ibm.itim.apps.ejb.organization.PersonManager manager =null;
						try {
							manager = home.create();
				
							synchronized (manager) {
								Boolean withAcct = manager
										.isSuspendRestoreWithAccount(authObj);
				
								// suspend the accounts too unless configured otherwise
								if (withAcct == null) {
									withAcct = new Boolean(true);
								}
								return new Long(manager.suspendPeople(authObj, // auth object
										dNames,	 // people to suspend
										 date, // scheduled/ submit time
										withAcct.booleanValue()// whether to suspend the people accounts
										));
								
							}
				
					} finally {
								try {
									if(manager != null) {
										manager.remove();
									}
								} catch(RemoveException rex) {
									// just ignore this exception
								} 
						}
								
				}
			});
		
			long pid = pID.longValue();
			
			Request request = new Request(platform, subject, pid, scheduledTime);  
			return request;
				
		} catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof AppProcessingException) {
                AppProcessingException ae = (AppProcessingException) e;

                if(ae.getMessageId().equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED")){
                	throw new AuthorizationException(ae.getMessageId(),ae);
                }else{
                	throw new ApplicationException(ae.getMessageId(), e);
                }
                
            } else if (e instanceof SchemaViolationException) {
                throw (SchemaViolationException) e;
            } else if (e instanceof OrgManagementAuthorizationException) {
                long processID = ((OrgManagementAuthorizationException) e).getProcessID();
                ((OrgManagementAuthorizationException) e).getUnprocessItems();
                

                Map exMap = new HashMap(1);
                exMap.put(new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"), collection);
                
                BulkException bulkException = new BulkException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", exMap);
                if (processID == 0) {
                    throw bulkException;
                }else{
                    return new BulkRequest(platform, subject, processID, bulkException);	
                }
            } else if (e instanceof CreateException){
            	throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
            } else {
                throw new ApplicationException(e.getMessage());
            }
        }
		
	}

	/**
	 * Restores the person(s)
	 * 
	 * @param collection 
	 *            	Collection of PersonMO objects to restore.
	 *            
	 * @param scheduledTime
	 *                scheduled time in which date the request is submitted.
	 * @return a request includes information for tracking 
	 *         the submitted request.
	 * 
	 */
	public Request restore(Collection collection, Date scheduledTime)
			throws RemoteException, ApplicationException {

		try {

			final Collection dNames = getDNamesCollection(collection);
			final AuthenticationObject authObj = getAuthenticationObj();
			final Date date = scheduledTime;
			Long pID = (Long) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
				public Object run() throws Exception{
						PersonManagerHome home = (PersonManagerHome) platform.getEJBCache().getHome(
										"enroleejb.PersonManagerHome", PersonManagerHome.class);
						
						com.ibm.itim.apps.ejb.organization.PersonManager manager =null;
						try {
							manager = home.create();
				
							synchronized (manager) {
								Boolean withAcct = manager
								.isSuspendRestoreWithAccount(authObj);

								// do not restore the accounts unless configured otherwise
								if (withAcct == null) {
									withAcct =new Boolean(false);
								}
								return new Long(manager.restorePeople(authObj, // Authentication
										dNames ,	 // people to restore
										 date, // scheduled/ submit time
										withAcct.booleanValue()// whether to restore the people accounts
										));
								
							}
				
					} finally {
								try {
									if(manager != null) {
										manager.remove();
									}
								} catch(RemoveException rex) {
									// just ignore this exception
								} 
						}
								
				}
			});
		
			long pid = pID.longValue();
			
			Request request = new Request(platform, subject, pid, scheduledTime);  
			return request;
				
		} catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            if (e instanceof AppProcessingException) {
                AppProcessingException ae = (AppProcessingException) e;

                if(ae.getMessageId().equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED")){
                	throw new AuthorizationException(ae.getMessageId(),ae);
                }else{
                	throw new ApplicationException(ae.getMessageId(), e);
                }
                
            } else if (e instanceof SchemaViolationException) {
                throw (SchemaViolationException) e;
            } else if (e instanceof OrgManagementAuthorizationException) {
                long processID = ((OrgManagementAuthorizationException) e).getProcessID();
                ((OrgManagementAuthorizationException) e).getUnprocessItems();
                

                Map exMap = new HashMap(1);
                exMap.put(new AuthorizationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"), collection);
                
                BulkException bulkException = new BulkException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED", exMap);
                if (processID == 0) {
                    throw bulkException;
                }else{
                    return new BulkRequest(platform, subject, processID, bulkException);	
                }
            } else if (e instanceof CreateException){
            	throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
            } else {
                throw new ApplicationException(e.getMessage());
            }
        }
	}

	/**
	 * Escapes the filter special characters of an attribute value as
	 * described in RFC 4515, keeping '*' as the wildcard.
	 */
	private static String escapeFilterValue(String value) {
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '\\':
				sb.append("\\5c");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\u0000':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Utility method for create AuthenticationObject object
	 */
	private AuthenticationObject getAuthenticationObj()
			throws ApplicationException {
		return AuthenticationObjectExtractor	.getAuthenticationObject(subject);
	}

	/**
	 * Utility method for getting the distinguished names of the PersonMO objects.
	 */
	private Collection getDNamesCollection(Collection collection) {

		Collection dnames = new HashSet(collection.size());
		Iterator it = collection.iterator();
		PersonMO personMO;
		while (it.hasNext()) {
			personMO = (PersonMO) it.next();
			dnames.add(personMO.getDistinguishedName());
		}
		return dnames;
	}


}
