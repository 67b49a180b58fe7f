package com.ibm.itim.apps.identity;

import com.ibm.itim.apps.ApplicationException;
import com.ibm.itim.apps.AuthenticationObjectExtractor;
import com.ibm.itim.apps.AuthorizationException;
import com.ibm.itim.apps.PlatformContext;
import com.ibm.itim.apps.SchemaViolationException;
import com.ibm.itim.apps.ejb.home.AuthenticationObject;
import com.ibm.itim.apps.ejb.organization.OrganizationManager;
import com.ibm.itim.apps.ejb.organization.OrganizationManagerHome;
import com.ibm.itim.apps.exception.AppProcessingException;
import com.ibm.itim.apps.impl.PlatformContextImpl;
import com.ibm.itim.apps.impl.PlatformContextImplManager;
import com.ibm.itim.apps.search.SearchMO;
import com.ibm.itim.apps.search.SearchResultsMO;
import com.ibm.itim.dataservices.model.DirectoryObject;
import com.ibm.itim.dataservices.model.DistinguishedName;
import com.ibm.itim.dataservices.model.domain.OrganizationalContainer;

import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.security.auth.Subject;

/**
 * This class contains operations for managing containers.
 */
public class ContainerManager {
    
    private Subject subject;
    private PlatformContextImpl platform;
    
    
    /**
     * Principal constructor.
     * @param pc Application's platform context.
     * @param subject Authenticated subject of the caller.
     */
    public ContainerManager(PlatformContext pc, Subject subject) {
        this.subject = subject;
        this.platform = PlatformContextImplManager.getInstance().get(pc.getID());   
    } 
    
    /**
     * Creates an Organizational Container with the given name in the given container MO.
     * @param container Parent container.
     * @param object Organizational Container object to be created.
     * @return The newly created OrganizationalContainerMO object.
     * @exception RemoteException If Remote exceptions happen during interaction with remote service.
     * @exception AuthorizationException If the operation is not allowed for the authenticated user.
     * @exception SchemaViolationException If the object fails schema and attribute constraints.
     * @exception ApplicationException If any other unexpected errors occur. The Exception message provides more details.
     */
    public OrganizationalContainerMO createContainer(OrganizationalContainerMO container, OrganizationalContainer object) 
    throws RemoteException, AuthorizationException, SchemaViolationException, ApplicationException {
        
        try {
            final AuthenticationObject authObj = getAuthenticationObj();
            final DistinguishedName containerDName = container.getDistinguishedName();
            final OrganizationalContainer newObj = object;
            
            DirectoryObject containerObj = (DirectoryObject) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    OrganizationManagerHome home = (OrganizationManagerHome)
                    platform.getEJBCache().getHome("enroleejb.OrganizationManagerHome",
                            organizationManagerHomeClass == null 
                            ? (organizationManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.OrganizationManagerHome"))
                                    : organizationManagerHomeClass); 
                    
                    OrganizationManager manager = null;
                    try {
                        manager = home.create();
                        synchronized (manager) {
                            return manager.addOrgContainer(authObj, containerDName, newObj);
                        }
                    } finally {
                        try {
                            if (manager != null) {
                                manager.remove();
                            }
                        } catch (RemoveException e) {
                            // ignore
                        }
                    }
                }
            });
            
            DistinguishedName newDName = containerObj.getDistinguishedName();
            return new OrganizationalContainerMO(platform, subject, newDName); 
            
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            
            if (e instanceof AppProcessingException) {
                AppProcessingException ae = (AppProcessingException) e;
                if (ae.getMessageId().equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"))
                    throw new AuthorizationException(ae.getMessage(), ae);    
            	throw new ApplicationException(e.getMessage(), e);
            }
            
            else if (e instanceof SchemaViolationException) 
                throw (SchemaViolationException) e;
            
            else if (e instanceof CreateException) 
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
            
            else 
                throw new ApplicationException(e.getMessage());
        }
    } 
    private static Class organizationManagerHomeClass;
    
    /**
     * Returns the root container.
     * @return The root container.
     * @exception RemoteException If Remote exceptions happen during interaction with remote service.
     * @exception ApplicationException If any other unexpected errors occur. The Exception message provides more details.
     */
    public OrganizationalContainerMO getRoot() throws RemoteException, ApplicationException {
        return getRoot(null);
    }
    
    /**
     * Returns the root container for the specified tenant ID
     * @param tenantID Tenant ID.
     * @return Root container.
     * @exception RemoteException If Remote exceptions happen during interaction with remote service.
     * @exception ApplicationException If any other unexpected errors occur. The Exception message provides more details.
     */
    public OrganizationalContainerMO getRoot(String tenantID) throws RemoteException, ApplicationException {
        
        try {
            final AuthenticationObject authObj = getAuthenticationObj();
            final String tennantName = tenantID;
            
            OrganizationalContainer container = (OrganizationalContainer) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    OrganizationManagerHome home = (OrganizationManagerHome)
                    platform.getEJBCache().getHome("enroleejb.OrganizationManagerHome",
                            organizationManagerHomeClass == null 
                            ? (organizationManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.OrganizationManagerHome"))
                                    : organizationManagerHomeClass); 
                    
                    OrganizationManager manager = null;
                    try {
                        
                        manager = home.create();
                        synchronized(manager) { 
                            return manager.getTenantContainer(authObj, tennantName);
                        }
                        
                    } finally {
                        try {
                            if (manager != null) {
                                manager.remove();
                            }
                        } catch (RemoveException e) {
                            // ignore
                        }
                    }
                }
            });
            
            return new OrganizationalContainerMO(platform, subject, container.getDistinguishedName(), true); 
            
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            
            if (e instanceof AppProcessingException) {
                AppProcessingException ae = (AppProcessingException) e;
                if (ae.getMessageId().equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"))
                    throw new AuthorizationException(ae.getMessageId(), ae);    
            	throw new ApplicationException(ae.getMessageId(), ae);
            }
            
            else if (e instanceof CreateException) 
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
            
            else 
                throw new ApplicationException(e.getMessage());
        }
    }
    
    /**
     * Returns the list of containers in the given parent container MO matching the 
     * given container profile name, and the container name. Returns null if the
     * lookup returns no collection.
     * @param profileName Container profile name.
     * @param name Container name.
     * @param parent Parent container to search in.
     * @return Collection of OrganizationalContainerMO objects.
     * @exception RemoteException If Remote exceptions happen during interaction with remote service.
     * @exception ApplicationException If any other unexpected errors occur. The Exception message provides more details.
     */
    public Collection getContainers(String profileName, String name, OrganizationalContainerMO parent) 
    throws RemoteException, ApplicationException {
        
        try {
            final AuthenticationObject authObj = getAuthenticationObj();
            final String profile = profileName;
            DistinguishedName parentDName = null;
            if (parent != null) {
                parentDName = parent.getDistinguishedName();
            }
            final DistinguishedName parentDN = parentDName;
            final String srchName = name;
            
            Collection collection = (Collection) platform.doAs(platform.getSubject(), new PrivilegedExceptionAction() {
                public Object run() throws Exception {
                    OrganizationManagerHome home = (OrganizationManagerHome)
                    platform.getEJBCache().getHome("enroleejb.OrganizationManagerHome",
                            organizationManagerHomeClass == null 
                            ? (organizationManagerHomeClass = classForName("com.ibm.itim.apps.ejb.organization.OrganizationManagerHome"))
                                    : organizationManagerHomeClass); 
                    
                    OrganizationManager manager = null;
                    try {
                        manager = home.create();
                        synchronized (manager) {
                            return manager.getOrgContainerByName(authObj, parentDN, 
                                    profile, srchName);  
                        }
                    } finally {
                        try {
                            if (manager != null) {
                                manager.remove();
                            }
                        } catch (RemoveException e) {
                            // ignore
                        }
                    }
                }
            });
            
            if (collection == null)
                return null;
            
            Collection results = new HashSet(collection.size());
            Iterator it = collection.iterator();
            
            while (it.hasNext()) {
                
                DirectoryObject dirObj = (DirectoryObject) it.next();
                OrganizationalContainerMO mo = new OrganizationalContainerMO(platform, subject, 
                        dirObj.getDistinguishedName());
                results.add(mo);
            }
            return results; 
            
        } catch (PrivilegedActionException pe) {
            Exception e = pe.getException();
            
            if (e instanceof AppProcessingException) {
                AppProcessingException ae = (AppProcessingException) e;
                if (ae.getMessageId().equals("com.ibm.itim.authorization.OPERATION_NOT_ALLOWED"))
                    throw new AuthorizationException(ae.getMessageId(), ae);    
            	throw new ApplicationException(ae.getMessageId(), ae);
            }
            
            else if (e instanceof CreateException) 
                throw new ApplicationException("com.ibm.itim.apps.SESSION_BEAN_CREATION_ERROR", e);
            
            else 
                throw new ApplicationException(e.getMessage());
        }
    }
    
    /**
     * Returns the list of child containers of the given parent container MO with an
     * attribute-value given.
     * @param parent Parent container to search in.
     * @param attributeName Name of the attribute
     * @param attributeValue Value of the attribute
     * @return Collection of OrganizationalContainerMO objects.
     * @exception RemoteException If Remote exceptions happen during interaction with remote service.
     * @exception ApplicationException If any other unexpected errors occur. The Exception message provides more details.
     */
    public Collection getContainers(OrganizationalContainerMO parent, String attributeName, Object attributeValue) 
    throws RemoteException, ApplicationException {
        
        SearchMO searchMO = new SearchMO(this.platform, this.subject);
        searchMO.setContext(parent);
        searchMO.setCategory("OrganizationalContainer");
        String filter = new StringBuffer().append("(").append(attributeName).append("=").
        append(escapeFilterValue(attributeValue.toString())).append(")").toString();
        searchMO.setFilter(filter);
        SearchResultsMO resultMO = searchMO.execute();
        Collection collection = resultMO.getResults();
        Collection pos = new HashSet(collection.size());
        Iterator it = collection.iterator();
        while (it.hasNext()) {
            OrganizationalContainer oc = (OrganizationalContainer)it.next();
            DistinguishedName dName = oc.getDistinguishedName();
            OrganizationalContainerMO ocMO = new OrganizationalContainerMO(this.platform, this.subject, dName);
            pos.add(ocMO);
        }
        return pos;
    }
    
    /**
     * Escapes the characters that have a special meaning in an LDAP filter value.
     */
    private static String escapeFilterValue(String value) {
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\5c"); break;
                case '*': sb.append("\\2a"); break;
                case '(': sb.append("\\28"); break;
                case ')': sb.append("\\29"); break;
                case '\u0000': sb.append("\\00"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
    
    /**
     * @return AuthenticationObject extracted from the subject.
     * @throws ApplicationException if it cannot be extracted.
     */
    private AuthenticationObject getAuthenticationObj () throws ApplicationException {
        
        return AuthenticationObjectExtractor.getAuthenticationObject(subject);
    }
    
    /**
     * Loads a class by name, turning a ClassNotFoundException into a
     * NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
}
