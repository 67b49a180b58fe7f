package com.ibm.itim.apps.provisioning;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.service.ServiceManagerHome;
import com.ibm.itim.apps.identity.ContainerManager;
import com.ibm.itim.apps.identity.OrganizationalContainerMO;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.jaas.spi.PlatformPrincipal;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.Service;
import com.ibm.itim.remoteservices.exception.RemoteServicesException;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.security.auth.Subject;

/**
 * This class allows executing different operations on the Service
 * collection.
 */
@SuppressWarnings("unchecked")
public class ServiceManager {

        
    private Subject subject;
    private PlatformContextImpl platform;

    public ServiceManager(PlatformContext platform, Subject subject) {
    	this.subject = subject;
		this.platform = PlatformContextImplManager.getInstance().get(platform.getID());
    }
    
	
	/*
	* Description
    * Registers a new service in the specified ITIM organizational container.
    * Parameters
    * container - container where the service should be registered
    * service - the service object
    * Throws
    * java.rmi.RemoteException
    * com.ibm.itim.apps.AuthorizationException
    * com.ibm.itim.apps.SchemaViolationException
    * com.ibm.itim.apps.ApplicationException
	*/
	public ServiceMO createService(OrganizationalContainerMO container, final Service service) 
        throws java.rmi.RemoteException,
               com.ibm.itim.apps.AuthorizationException,
               com.ibm.itim.apps.SchemaViolationException,
               com.ibm.itim.apps.ApplicationException
	{
		final com.ibm.itim.apps.ejb.service.ServiceManager serviceManager = getServiceManagerInterface();
        final AuthenticationObject tkn = getSignedToken();
        final DistinguishedName containerDN = container.getDistinguishedName();
        
         try {
			DistinguishedName newDN = (DistinguishedName) platform.doAs(
									platform.getSubject(), 
									new PrivilegedExceptionAction() {
										public Object run() throws Exception {
											synchronized(serviceManager) {
												DistinguishedName rtnValue = serviceManager.addService(tkn, containerDN, service);
												return rtnValue;
											}
										}
									} );
			return new ServiceMO(platform, subject, newDN);
		} catch (PrivilegedActionException pe) {
			Exception e = pe.getException();
			if (e instanceof SchemaViolationException) throw (SchemaViolationException)e;
			if (e instanceof AuthorizationException) throw (AuthorizationException)e;
			if (e instanceof ApplicationException) throw (ApplicationException)e;
			
			throw new ApplicationException(e.getMessage(), e);
		}        
                                
        
	}
    
    /*
    * Description
    * Tests the connection to a service registered in ITIM
    * Parameters
    * container - container of the service
    * service - the service object
    * Returns
    * ServiceTestResult
    * Throws
    * java.rmi.RemoteException
    * com.ibm.itim.apps.ApplicationException
    ****/
    public ServiceTestResult testCommunications(OrganizationalContainerMO container, final Service service) 
        throws java.rmi.RemoteException, com.ibm.itim.apps.ApplicationException 
    {
		boolean success = false;
		ServiceTestResult result = null;
		final com.ibm.itim.apps.ejb.service.ServiceManager serviceManager = getServiceManagerInterface();
		final AuthenticationObject tkn = getSignedToken();
		final String profileName = service.getProfileName();

		try {
			Boolean rtnValues = (Boolean) platform.doAs(
									platform.getSubject(), 
									new PrivilegedExceptionAction() {
										public Object run() throws Exception {
											synchronized(serviceManager) {
												Boolean rtnValue = new Boolean(serviceManager.test(tkn, profileName, service));
												return rtnValue;
											}
										}
									} );
		
			success = rtnValues.booleanValue();
		} catch (PrivilegedActionException pe) {
			Exception e = pe.getException();
			
			if (e instanceof RemoteException) throw (RemoteException)e;
			if ( e instanceof RemoteServicesException) {
				RemoteServicesException re = (RemoteServicesException)e;
				throw new ApplicationException(re.getMessageId(), re.getTokens(), re);
			}
			if (e instanceof ApplicationException) throw (ApplicationException)e;
			
			throw new ApplicationException(e.getMessage(), e);
		}



		if (success) result = new ServiceTestResult(ServiceTestResult.SUCCESS);
		else result = new ServiceTestResult(ServiceTestResult.FAILURE);
		return result;

        
    }
    
    
    /**
	 * @return java.util.Collection
	 * @Description
	 * Retrieves a collection of services
	 **/
	public Collection getServices(OrganizationalContainerMO container, String service)
		throws RemoteException, ApplicationException {
		//Create search criteria
		SearchMO searchMO = new SearchMO(platform, subject);
		searchMO.setCategory("Service");

		String filter = getSearchFilter("erservicename", service);
							
		searchMO.setFilter(filter);
		searchMO.setSortAttribute("erservicename");
		searchMO.setScope(SearchMO.SUBTREE_SCOPE);
		
		if(container == null) {
			container = new ContainerManager(platform, subject).getRoot();
		}
		searchMO.setContext(container);
		
		SearchResultsMO results = searchMO.execute();
		Collection found = results.getResults(); 
		Iterator it = found.iterator();
		Collection rtnServices = new Vector(found.size());
		while(it.hasNext()) {
			Service srv = (Service)it.next();
			rtnServices.add(new ServiceMO(platform, subject, srv.getDistinguishedName()));
		}
		return rtnServices;
	}
    
    /**
	 * @return java.util.Collection
	 * @Description
	 * Retrieves a collection of services
	 **/
	public Collection getServices(OrganizationalContainerMO container, String profileName, String service)
		throws RemoteException, ApplicationException {
		//Create search criteria
		SearchMO searchMO = new SearchMO(platform, subject);
		searchMO.setCategory("Service");
		searchMO.setProfileName(profileName);


		String filter = getSearchFilter("erservicename", service);
							
		searchMO.setFilter(filter);
		searchMO.setSortAttribute("erservicename");
		searchMO.setScope(SearchMO.SUBTREE_SCOPE);
		
		if(container == null) {
			container = new ContainerManager(platform, subject).getRoot();
		}
		searchMO.setContext(container);
		
		SearchResultsMO results = searchMO.execute();
		Collection found = results.getResults(); 
		Iterator it = found.iterator();
		Collection rtnServices = new Vector(found.size());
		while(it.hasNext()) {
			Service srv = (Service)it.next();
			rtnServices.add(new ServiceMO(platform, subject, srv.getDistinguishedName()));
		}
		return rtnServices;
	}    
    
    /**
	 * @return java.util.Collection
	 * @Description
	 * Retrieves a collection of services
	 **/
	public Collection getServices(OrganizationalContainerMO parent, String attributeName, Object attributeValue)
		throws RemoteException, ApplicationException {
		//Create search criteria
		SearchMO searchMO = new SearchMO(platform, subject);
		searchMO.setCategory("Service");



		String filter = getSearchFilter(attributeName, attributeValue.toString());
							
		searchMO.setFilter(filter);
		searchMO.setSortAttribute(attributeName);
		searchMO.setScope(SearchMO.SUBTREE_SCOPE);
		
		if(parent == null) {
			parent = new ContainerManager(platform, subject).getRoot();
		}
		searchMO.setContext(parent);
		
		SearchResultsMO results = searchMO.execute();
		Collection found = results.getResults(); 
		Iterator it = found.iterator();
		Collection rtnServices = new Vector(found.size());
		while(it.hasNext()) {
			Service srv = (Service)it.next();
			rtnServices.add(new ServiceMO(platform, subject, srv.getDistinguishedName()));
		}
		return rtnServices;
	}        
    
    /**
	 * @Description
	 * Searches services by the given attribute and stores the matches in the given search results
	 **/
	public void getServices(OrganizationalContainerMO parent, String attributeName, Object attributeValue, SearchResultsMO results)
		throws RemoteException, ApplicationException {
		//Create search criteria
		SearchMO searchMO = new SearchMO(platform, subject);
		searchMO.setCategory("Service");

		String filter = getSearchFilter(attributeName, attributeValue.toString());						
		searchMO.setFilter(filter);
		searchMO.setSortAttribute(attributeName);
		searchMO.setScope(SearchMO.SUBTREE_SCOPE);
		
		if(parent == null) {
			parent = new ContainerManager(platform, subject).getRoot();
		}
		searchMO.setContext(parent);
		
		searchMO.execute(results);
	}     
    
	private com.ibm.itim.apps.ejb.service.ServiceManager getServiceManagerInterface() 
		throws com.ibm.itim.apps.ApplicationException, java.rmi.RemoteException {
		try {
		    com.ibm.itim.apps.ejb.service.ServiceManager sManager = (com.ibm.itim.apps.ejb.service.ServiceManager)platform.doAs(
                                                                    platform.getSubject(),
                                                                    new PrivilegedExceptionAction() {
                                                                        public Object run() throws Exception {
                                                                            ServiceManagerHome smHome = (ServiceManagerHome)
                                                                        		platform.getEJBCache().getHome("enroleejb.ServiceManagerHome", 
                                                                        				serviceManagerHomeClass == null ? (serviceManagerHomeClass = loadClass("com.ibm.itim.apps.ejb.service.ServiceManagerHome")) : serviceManagerHomeClass);
                                                                            return smHome.create();
                                                                        }
                                                                    } );
            return sManager;
		} catch (PrivilegedActionException pe) {
			Exception e = pe.getException();
			throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
		}
	}
	
	private DistinguishedName getUser() throws com.ibm.itim.apps.ApplicationException {
		PlatformPrincipal user = PlatformPrincipal.getPrincipal(subject);
		if(user != null) {
            return new DistinguishedName(user.getName());
        } else throw new ApplicationException("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED");
	}

	private String getSearchFilter(String attrName, String value) {
		StringBuffer buffer = new StringBuffer("(");
		buffer.append(attrName);
		buffer.append("=");
		buffer.append(escapeFilterValue(value));
		buffer.append(")");
		return buffer.toString();
	}

	private static String escapeFilterValue(String value) {
		if (value == null) {
			return value;
		}
		StringBuffer escaped = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '\\': escaped.append("\\5c"); break;
				case '(': escaped.append("\\28"); break;
				case ')': escaped.append("\\29"); break;
				case '\u0000': escaped.append("\\00"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
	
	private AuthenticationObject getSignedToken() throws com.ibm.itim.apps.ApplicationException {
		return AuthenticationObjectExtractor.getAuthenticationObject(subject);
	}

    // lazily loaded class of the EJB home interface
    static Class serviceManagerHomeClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


	
}
